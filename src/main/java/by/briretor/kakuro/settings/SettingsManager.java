/*
 * Keeps the game's persistent state in one shared-preferences file behind a lazily created
 * singleton: audio and tutorial flags, counters, difficulty, hint counts, per-group puzzle
 * progress and the in-progress puzzle. Construction first resolves a per-install token, importing
 * another package's preferences when running as the PREMIUM build, and seeds new-install defaults
 * only when a fresh token has to be generated. That token then keys the encoded availability
 * strings for puzzle groups. Saving a puzzle updates savedModel at once and writes its answers and
 * notes as JSON on a single background thread, while load() rebuilds the model from PuzzleManager
 * and replays that JSON onto it.
 */
package by.briretor.kakuro.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import by.briretor.kakuro.Log;
import by.briretor.kakuro.R;
import by.briretor.kakuro.puzzle.PuzzleManager;
import by.briretor.kakuro.puzzle.PuzzleModel;
import by.briretor.kakuro.puzzle.PuzzleModel.Cell;
import by.briretor.kakuro.puzzle.PuzzleModel.Cell.CellType;
import by.briretor.kakuro.puzzle.PuzzleModel.EmptyCell;
import by.briretor.kakuro.puzzle.PuzzleValidator;
import by.briretor.kakuro.puzzle.PuzzleValidator.CheckResult;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Getters read prefs directly rather than caching values, so a value written through any setter is
 * seen by the next read; only the token, its UUID and savedModel are held in fields.
 */
public class SettingsManager {
    private static final String TAG = SettingsManager.class.getSimpleName();
    private static SettingsManager instance;

    /**
     * The %d is filled with getSecureId(groupIndex), not the group index itself, so the stored key
     * differs from one install to another.
     */
    private static final String PUZZLE_GROUP_AVAILBILITY = "puzzle_group_availability_%d";
    /**
     * Legacy per-group puzzle key without difficulty; getPuzzleNumber still reads it once and
     * moves its value to the difficulty-specific key.
     */
    private static final String PUZZLE_NUMBER_KEY_FORMAT = "puzzle_%d";
    /**
     * The first %d is the Difficulty index and the second the group id, e.g. MEDIUM and group 4
     * give "puzzle_difficulty_1_id_4".
     */
    private static final String PUZZLE_NUMBER_KEY_WITH_DIFFICULTY_FORMAT =
            "puzzle_difficulty_%d_id_%d";

    private static final String FULLSCREEN_AD_ENABLED = "fullscreen_ad_enabled";
    private static final String INSTALL_REFFERER = "install_refferer";
    private static final String AD_ENABLED = "ad_enabled";
    private static final String SAVED_ANSWERS = "saved_answers";
    private static final String SAVED_PUZZLE_ID = "saved_puzzle_id";
    private static final String SAVED_GROUP_ID = "saved_group_id";
    private static final String SAVED_TIMEOUT = "saved_timeout";
    private static final String SAVED_ELAPSED_TIME = "saved_elapsed_time";
    private static final String PREFS_FILE = "game_preferences";
    private static final String MUSIC_KEY = "music";
    private static final String TUTORIAL_KEY = "step_by_step_tutorial";
    private static final String ZOOM_TUTORIAL_KEY = "zoom_tutorial";
    private static final String TOP_BAR_TUTORIAL_KEY = "top_bar_tutorial";
    private static final String SOUNDS_KEY = "sounds";
    private static final String X_KEY = "x";
    private static final String Y_KEY = "y";
    private static final String NOTES_KEY = "notes";
    private static final String VALUE_KEY = "answer";
    private static final String RESTORED_TRANSACTIONS_KEY = "transactions_restored";

    private static final String RECENT_RANK = "recent_rank";
    private static final String VOTE_OFFERED_COUNT = "vote_offered_count";
    private static final String VOTE_OFFER_ACCEPTED = "vote_offer_accepted";
    private static final String EXITS_COUNT = "exits_count";
    private static final String HIGHEST_SCORE = "highest_score";
    private static final String UNIQUE_TOKEN = "unique_token";
    private static final String SUBMIT_SCORE = "submit_score";
    private static final String TEMPORARY_PUZZLE_UNLOCK = "temporary_puzzle_unlock";
    private static final String FULL_VERSION_OFFERED_KEY = "full_version_offered";
    private static final String FREEMIUM_UNLOCKED = "freemium_unlocked";
    private static final String DIFFICULTY_LEVEL = "difficulty_level";

    private static final String SHARE_COUNTER = "share_counter";
    private static final String SHARED_FACEBOOK = "shared_fb";
    private static final String SHARED_TWITTER = "shared_tw";

    private static final String MONETIZE_HINTS = "monetize_hints";
    private static final String HINTS_COUNT = "hints_count";
    private static final String DEFAULT_HINTS_COUNT = "default_hints_count";
    private static final String HINTS_USED = "hints_used";
    /**
     * checkToken picks one of these two at random for a new install; DEFAULT_HINTS_COUNT_1 is also
     * the fallback when no default was stored.
     */
    private static final int DEFAULT_HINTS_COUNT_1 = 3;
    private static final int DEFAULT_HINTS_COUNT_2 = 10;

    /**
     * Maps store product id strings to puzzle group indexes 1 to 7, the same range
     * getFirstUnavailablePuzzleGroup scans.
     */
    private enum PuzzlePurchaseId {
        PUZZLES_6x6("by.briretor.kakuro.puzzle.iap.6x6", 1),
        PUZZLES_8x8("by.briretor.kakuro.puzzle.iap.8x8", 2),
        PUZZLES_10x10("by.briretor.kakuro.puzzle.iap.10x10", 3),
        PUZZLES_12x12("by.briretor.kakuro.puzzle.iap.12x12", 4),
        PUZZLES_11x17("by.briretor.kakuro.puzzle.iap.11x17", 5),
        PUZZLES_13x17("by.briretor.kakuro.puzzle.iap.13x17", 6),
        PUZZLES_15x15("by.briretor.kakuro.puzzle.iap.15x15", 7);

        final String id;
        final int index;

        PuzzlePurchaseId(String id, int index) {
            this.id = id;
            this.index = index;
        }
    }

    /**
     * Written by save() on the caller's thread and by load() and removeSavedGame(); volatile so a
     * reader on another thread sees the latest reference.
     */
    private volatile PuzzleModel savedModel;
    private final SharedPreferences prefs;
    /**
     * Parsed from token in the constructor; its high 64 bits feed getSecureId.
     */
    private final UUID uuid;
    /**
     * Read from prefs, imported, or newly generated by checkToken; getSecureString encodes it and
     * isSecureAvailable compares against it.
     */
    private final String token;
    /**
     * One worker thread, so queued saves run in the order they were queued.
     */
    private final ExecutorService gameSaver = Executors.newSingleThreadExecutor();
    private final Context ctx;

    /**
     * Only one listener is held; setting a new one replaces the old, and null turns notifications
     * off.
     */
    private OnPuzzleAvailailityChangedListener puzzleAvailailityChangedListener;
    private final ReleaseProperties.Version version;


    /**
     * Each index is the value DIFFICULTY_LEVEL stores and the number embedded in the puzzle-number
     * key.
     */
    public enum Difficulty {
        EASY(0),
        MEDIUM(1),
        HARD(2);

        private final int index;

        Difficulty(int index) {
            this.index = index;
        }

        public int getIndex() {
            return index;
        }
    }

    /**
     * Runs at most once per prefs file: the flag is committed first, then each of groups 1 to 7
     * that is not yet available is unlocked with sendStatistics false.
     */
    private void doTemporaryPuzzleUnlock() {
        boolean unlocked = prefs.getBoolean(TEMPORARY_PUZZLE_UNLOCK, false);
        if (!unlocked) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean(TEMPORARY_PUZZLE_UNLOCK, true);
            editor.commit();

            //unlock premium groups of puzzles if needed
            for (int i = 1; i < 8; i++) {
                if (!isPuzzleGroupAvailable(i)) {
                    setPuzzleGroupAvailable(i, true, false);
                }
            }
        }
    }

    /**
     * Scans groups 1 to 7 in order and returns the first one isPuzzleGroupAvailable rejects, or -1
     * when all are available; group 0 is never returned, and under PREMIUM the result is always
     * -1.
     */
    public int getFirstUnavailablePuzzleGroup() {
        for (int i = 1; i < 8; i++) {
            if (!isPuzzleGroupAvailable(i)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Only for the PREMIUM build: opens the other package's context and copies every Boolean,
     * Float, Integer, Long and String entry of its same-named prefs file into this one, skipping
     * other value types such as string sets. Returns true only when there was at least one entry
     * to copy; a package that cannot be opened is logged and gives false.
     */
    private boolean tryToImport() {
        boolean result = false;
        if (version == ReleaseProperties.Version.PREMIUM) {
            //import prefs from free version
            Context freeVersionContext = null;

            try {
                freeVersionContext = ctx
                        .createPackageContext("by.briretor.kakuro.free",
                                Context.CONTEXT_IGNORE_SECURITY);
            } catch (Exception e) {
                Log.e(TAG, "can't create another app context - package not found", e);
                return result;
            }

            if (freeVersionContext != null) {
                SharedPreferences freePrefs = freeVersionContext
                        .getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
                if (freePrefs != null) {
                    Map<String, ?> prefsMap = freePrefs.getAll();
                    if (prefsMap != null && !prefsMap.isEmpty()) {
                        SharedPreferences.Editor editor = prefs.edit();
                        for (Map.Entry<String, ?> e : prefsMap.entrySet()) {
                            Object v = e.getValue();
                            String key = e.getKey();
                            if (v instanceof Boolean) {
                                editor.putBoolean(key, (Boolean) v);
                            } else if (v instanceof Float) {
                                editor.putFloat(key, (Float) v);
                            } else if (v instanceof Integer) {
                                editor.putInt(key, (Integer) v);
                            } else if (v instanceof Long) {
                                editor.putLong(key, (Long) v);
                            } else if (v instanceof String) {
                                editor.putString(key, ((String) v));
                            }
                        }
                        // apply() updates the in-memory prefs before returning, so checkToken can
                        // read the imported token right after this call.
                        editor.apply();
                        result = true;
                    } else {
                        Log.e(TAG, "free prefs are empty");
                    }
                } else {
                    Log.e(TAG, "free prefs are null");
                }
            } else {
                Log.e(TAG, "can't create another app context - context is null");
            }

        }
        return result;
    }

    public boolean isAdEnabled() {
        return prefs.getBoolean(AD_ENABLED, false);
    }

    /**
     * Only reached from checkToken's new-token path; installs that keep or import a token keep
     * their own ad flags, and isAdEnabled reads a missing key as false.
     */
    private void enableAdForNewInstallation() {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(AD_ENABLED, true);
        editor.putBoolean(FULLSCREEN_AD_ENABLED, true);
        editor.apply();
    }

    /**
     * Resolves the token in three steps: the stored value, else one imported by tryToImport, else
     * a fresh random UUID. Only the fresh-UUID path seeds new-install defaults: ads on, both
     * tutorials not passed, the hint monetization flag on and a default hint count. If an import
     * succeeded but carried no token, the imported values for those keys are overwritten by these
     * defaults.
     */
    private String checkToken() {
        String token = prefs.getString(UNIQUE_TOKEN, null);
        if (token == null) {
            if (tryToImport()) {
                token = prefs.getString(UNIQUE_TOKEN, null);
                if (token != null) {
                    //token is imported
                    return token;
                }
            }
            //token is completely new
            token = UUID.randomUUID().toString();
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(UNIQUE_TOKEN, token);
            editor.apply();

            //enable ads only for new installations
            enableAdForNewInstallation();
            //start with new tutorial
            setTutorialPassed(false);
            // Tutorial getters read a missing key as passed, so writing false here and just above
            // is what makes new installs see both tutorials; installs without these keys skip
            // them.
            setToolbarTutorialPassed(false);
            //enable hints monetization
            setMonetizeHints(true);

            // Math.random() returns a value in [0, 1), so about half of new installs store 3
            // default hints and half store 10; getDefaultHintsCount then returns the stored
            // choice.
            if (Math.random() > 0.5) {
                setInteger(DEFAULT_HINTS_COUNT, DEFAULT_HINTS_COUNT_1);
            } else {
                setInteger(DEFAULT_HINTS_COUNT, DEFAULT_HINTS_COUNT_2);
            }
        }
        return token;
    }

    /**
     * Synchronized so that concurrent first calls build only one instance; once it exists, later
     * calls ignore their ctx argument.
     */
    public static synchronized SettingsManager getInstance(Context ctx) {
        if (instance == null) {
            instance = new SettingsManager(ctx);
        }
        return instance;
    }

    /**
     * Order matters: version and ctx must be set before checkToken, because tryToImport reads
     * both, and prefs must be set because checkToken reads and writes through it; uuid can only be
     * built once the token exists. UUID.fromString throws IllegalArgumentException for a string
     * not in UUID form.
     */
    private SettingsManager(Context ctx) {
        version = ReleaseProperties.getInstance(ctx).getVersion();
        this.ctx = ctx.getApplicationContext();
        prefs = ctx.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
        token = checkToken();
        uuid = UUID.fromString(token);
    }

    /**
     * Returns the stored puzzle number for the group under the current difficulty, or -1 if none.
     * When that key is unset it falls back to the legacy key, copies a found value to the current
     * difficulty's key and writes -1 to the legacy key so the move happens only once. Example:
     * legacy "puzzle_4" = 12 at EASY becomes "puzzle_difficulty_0_id_4" = 12.
     */
    public int getPuzzleNumber(int groupId) {
        Difficulty difficulty = getDifficultyLevel();
        String key =
                String.format(PUZZLE_NUMBER_KEY_WITH_DIFFICULTY_FORMAT, difficulty.getIndex(),
                        groupId);
        int id = prefs.getInt(key, -1);
        if (id < 0) {
            //check old config option
            key = String.format(PUZZLE_NUMBER_KEY_FORMAT, groupId);
            id = prefs.getInt(key, -1);
            if (id != -1) {
                setPuzzleNumber(groupId, id);
                setInteger(key, -1);
            }
        }
        return id;
    }

    /**
     * Writes only under the current difficulty's key, so each difficulty keeps its own position
     * per group, and changing difficulty changes which key this touches.
     */
    public void setPuzzleNumber(int groupId, int num) {
        SharedPreferences.Editor editor = prefs.edit();

        Difficulty difficulty = getDifficultyLevel();
        String key =
                String.format(PUZZLE_NUMBER_KEY_WITH_DIFFICULTY_FORMAT, difficulty.getIndex(),
                        groupId);

        editor.putInt(key, num);
        editor.apply();
    }

    /**
     * Walks cells row by row and records only empty cells with an answer (a value other than -1)
     * or with notes; an answer takes precedence over notes. Each record holds y as the row, x as
     * the column and notes as the zero-based indexes of set flags, e.g. flags set at 0 and 4 give
     * [0,4]. Returns null instead of "[]" when nothing qualifies, which makes saveSync remove
     * SAVED_ANSWERS.
     */
    private String toJSON(PuzzleModel model) throws JSONException {
        int height = model.getHeight();
        int width = model.getWidth();
        Cell[][] cells = model.getCells();
        JSONArray array = new JSONArray();
        for (int i = 0; i < height; i++) {
            for (int j = 0; j < width; j++) {
                Cell cell = cells[i][j];
                if (cell.getType() == CellType.EMPTY) {
                    EmptyCell empty = (EmptyCell) cell;
                    int answer = empty.getValue();
                    JSONObject obj = null;
                    if (answer != -1) {
                        obj = new JSONObject();
                        obj.put(VALUE_KEY, answer);
                    } else {
                        if (empty.hasNotes()) {
                            boolean[] notesFlags = empty.getNotes();
                            JSONArray notes = new JSONArray();
                            for (int k = 0; k < notesFlags.length; k++) {
                                if (notesFlags[k]) {
                                    notes.put(k);
                                }
                            }
                            obj = new JSONObject();
                            obj.put(NOTES_KEY, notes);
                        }
                    }
                    if (obj != null) {
                        obj.put(Y_KEY, i);
                        obj.put(X_KEY, j);
                        array.put(obj);
                    }
                }
            }
        }
        return array.length() == 0 ? null : array.toString();
    }

    public boolean hasSavedGame() {
        return savedModel != null;
    }

    public PuzzleModel getSavedModel() {
        return savedModel;
    }

    /**
     * Replays records written by toJSON onto the model's cells; a null model or null data does
     * nothing. Records pointing past the grid or at a cell that is not an EmptyCell are skipped. A
     * malformed record throws JSONException after the earlier records have already been applied.
     */
    private void fromJSON(PuzzleModel model, String data) throws JSONException {
        if (model != null && data != null) {
            Cell[][] cells = model.getCells();
            JSONArray array = new JSONArray(data);
            int length = array.length();
            for (int i = 0; i < length; i++) {
                JSONObject obj = array.getJSONObject(i);
                int x = obj.getInt(X_KEY);
                int y = obj.getInt(Y_KEY);

                if (y < cells.length && x < cells[y].length) {
                    Cell cell = cells[y][x];
                    if (cell instanceof EmptyCell) {
                        EmptyCell emptyCell = (EmptyCell) cell;
                        if (obj.has(VALUE_KEY)) {
                            emptyCell.setValue(obj.getInt(VALUE_KEY));
                        } else if (obj.has(NOTES_KEY)) {
                            JSONArray notes = obj.getJSONArray(NOTES_KEY);
                            for (int j = 0; j < notes.length(); j++) {
                                int noteIndex = notes.getInt(j);
                                // toJSON stored flag index k and it comes back here as k + 1, so
                                // stored index 0 becomes setNote(1, true).
                                emptyCell.setNote(noteIndex + 1, true);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Clears the in-memory model and the three saved-game keys; hint timeout, elapsed time and
     * hints used are left as they are.
     */
    public void removeSavedGame() {
        savedModel = null;
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove(SAVED_ANSWERS);
        editor.remove(SAVED_GROUP_ID);
        editor.remove(SAVED_PUZZLE_ID);
        editor.apply();
    }

    /**
     * savedModel changes before the write is queued, so hasSavedGame and getSavedModel reflect the
     * new model while the write is still pending. The same object is serialized later on the
     * worker thread, so edits made to it before the task runs appear in the stored JSON.
     */
    public void save(final PuzzleModel model) {
        savedModel = model;
        gameSaver.submit(new Runnable() {
            @Override
            public void run() {
                saveSync(model);
            }
        });
    }

    /**
     * Synchronized so only one write runs at a time. commit() is
     * synchronous, which is acceptable off the UI thread. The group and puzzle ids are written
     * even if serialization failed.
     */
    private synchronized void saveSync(PuzzleModel model) {
        SharedPreferences.Editor editor = prefs.edit();
        String data = null;
        try {
            data = toJSON(model);
        } catch (JSONException e) {
            Log.e(TAG, "can't serialize to JSON", e);
        }

        editor.putInt(SAVED_GROUP_ID, model.getGroupId());
        editor.putInt(SAVED_PUZZLE_ID, model.getPuzzleId());

        if (data != null) {
            editor.putString(SAVED_ANSWERS, data);
        } else {
            editor.remove(SAVED_ANSWERS);
        }
        editor.commit();
    }

    /**
     * Restores a game only when both ids are stored; otherwise savedModel becomes null. The puzzle
     * comes fresh from PuzzleManager, and the saved answers and notes are then replayed onto it.
     * If PuzzleManager returns null the method returns at once and savedModel keeps its previous
     * value.
     */
    public void load() {
        if (prefs.contains(SAVED_GROUP_ID) && prefs.contains(SAVED_PUZZLE_ID)) {
            final int groupId = prefs.getInt(SAVED_GROUP_ID, 0);
            final int puzzleId = prefs.getInt(SAVED_PUZZLE_ID, 0);
            PuzzleModel loadedModel =
                    PuzzleManager.getInstance(ctx).loadPuzzle(groupId, puzzleId);
            if (loadedModel != null) {
                savedModel = loadedModel;
            } else {
                return;
            }

            if (prefs.contains(SAVED_ANSWERS)) {
                String data = prefs.getString(SAVED_ANSWERS, null);
                try {
                    fromJSON(savedModel, data);

                    PuzzleValidator validator = new PuzzleValidator();
                    CheckResult result = validator.validate(savedModel);

                    // A replayed game that already validates as SOLVED is discarded through
                    // removeSavedGame, which also sets savedModel back to null.
                    if (result == CheckResult.SOLVED) {
                        removeSavedGame();
                        Log.w(TAG, "game loaded but it was already solved");
                    }

                } catch (JSONException e) {
                    Log.w(TAG, "can't load save", e);
                    // Only the answers are dropped; the ids stay, so the next load restores the
                    // puzzle with no saved entries.
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.remove(SAVED_ANSWERS);
                    editor.commit();
                }
            }
        } else {
            savedModel = null;
        }
    }

    public void removeHintTimeout() {
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove(SAVED_TIMEOUT);
        editor.apply();
    }

    /**
     * getSavedHintTimeout reports -1 when nothing is stored, which is the state removeHintTimeout
     * brings back.
     */
    public void saveHintTimeout(float timeout) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putFloat(SAVED_TIMEOUT, timeout);
        editor.apply();
    }

    public void setSavedElapsedTime(int elapsed) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(SAVED_ELAPSED_TIME, elapsed);
        editor.apply();
        Log.d(TAG, "elapsed saved - " + elapsed + " ms");
    }

    public float getSavedHintTimeout() {
        return prefs.getFloat(SAVED_TIMEOUT, -1.f);
    }

    public int getSavedElapsedTime() {
        return prefs.getInt(SAVED_ELAPSED_TIME, 0);
    }

    private void setBoolean(String key, boolean value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    public void setSoundsEnabled(boolean enabled) {
        setBoolean(SOUNDS_KEY, enabled);
    }

    public void setMusicEnabled(boolean enabled) {
        setBoolean(MUSIC_KEY, enabled);
    }

    public boolean isMusicEnabled() {
        return prefs.getBoolean(MUSIC_KEY, true);
    }

    public boolean isSoundsEnabled() {
        return prefs.getBoolean(SOUNDS_KEY, true);
    }

    //availability string is the token XORed with the id and Base64-encoded
    private boolean isSecureAvailable(String encoded, int id) {
        boolean available = false;
        try {
            byte[] bytes = Base64.decode(encoded, 0);
            if (bytes != null) {
                for (int i = 0; i < bytes.length; i++) {
                    bytes[i] ^= id;
                }
                String token = new String(bytes);
                available = this.token.equals(token);
            }
        } catch (Exception ex) {
            Log.e(TAG, "can't decode availability string", ex);
        }
        return available;
    }

    /**
     * XORs the given array in place, so the caller's bytes are changed, then Base64-encodes with
     * flag 0, the same flag isSecureAvailable decodes with.
     */
    private String getSecureString(byte[] bytes, int id) {
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] ^= id;
        }
        String encoded = Base64.encodeToString(bytes, 0);
        return encoded;
    }

    private String getSecureString(int id) {
        // String.getBytes() returns a new array, so the in-place XOR in the overload never touches
        // token.
        byte[] bytes = token.getBytes();
        return getSecureString(bytes, id);
    }

    /**
     * The cast keeps the low 32 bits of the UUID's high half, and subtracting the group index
     * gives each group its own id, e.g. a truncated value of 1000 gives 997 for group 3.
     */
    private int getSecureId(int index) {
        return (int) uuid.getMostSignificantBits() - index;
    }

    /**
     * PREMIUM builds and group 0 are always available without reading prefs; any other group needs
     * the key built from its secure id to hold a string that matches this install's token.
     */
    public boolean isPuzzleGroupAvailable(int groupIndex) {
        if (version == ReleaseProperties.Version.PREMIUM || groupIndex == 0) {
            return true;
        }

        int id = getSecureId(groupIndex);
        String stored = prefs.getString(String.format(PUZZLE_GROUP_AVAILBILITY, id), null);
        boolean available = false;
        if (stored == null) {
            available = false;
        } else {
            available = isSecureAvailable(stored, id);
        }
        return available;
    }

    /**
     * Writes or removes the encoded entry only when the requested state differs from the current
     * one, and only then calls the listener. Under PREMIUM the current state is always true, so a
     * request to make a group available writes nothing and fires no callback.
     */
    public void setPuzzleGroupAvailable(int groupIndex, boolean available,
            boolean sendStatistics) {

        boolean prevAvailability = isPuzzleGroupAvailable(groupIndex);
        if (prevAvailability != available) {
            int id = getSecureId(groupIndex);
            SharedPreferences.Editor editor = prefs.edit();
            if (available) {
                String secureString = getSecureString(id);
                editor.putString(String.format(PUZZLE_GROUP_AVAILBILITY, id), secureString);
            } else {
                editor.remove(String.format(PUZZLE_GROUP_AVAILBILITY, id));
            }
            editor.apply();

            if (puzzleAvailailityChangedListener != null) {
                puzzleAvailailityChangedListener.onPuzzleAvailabilityChanged(groupIndex, available);
            }
        }
    }

    public void setPuzzleGroupAvailable(int groupIndex, boolean available) {
        setPuzzleGroupAvailable(groupIndex, available, true);
    }

    /**
     * A missing key reads as passed; checkToken writes false for new installs so that they see the
     * tutorial.
     */
    public boolean isTutorialPassed() {
        return prefs.getBoolean(TUTORIAL_KEY, true);
    }

    public void setTutorialPassed(boolean passed) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(TUTORIAL_KEY, passed);
        editor.apply();
    }

    public void setZoomControlsTutorialPassed(boolean passed) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(ZOOM_TUTORIAL_KEY, passed);
        editor.apply();
    }

    /**
     * Unlike the other two tutorial flags this one reads a missing key as false, so the zoom
     * tutorial counts as not passed until it is set.
     */
    public boolean isZoomTutorialPassed() {
        return prefs.getBoolean(ZOOM_TUTORIAL_KEY, false);
    }

    public boolean isToobarTutorialPassed() {
        return prefs.getBoolean(TOP_BAR_TUTORIAL_KEY, true);
    }

    public void setToolbarTutorialPassed(boolean passed) {
        setBoolean(TOP_BAR_TUTORIAL_KEY, passed);
    }

    public void setTransactionsRestored() {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(RESTORED_TRANSACTIONS_KEY, true);
        editor.apply();
    }

    public boolean isTransactionsRestored() {
        return prefs.getBoolean(RESTORED_TRANSACTIONS_KEY, false);
    }

    /**
     * Linear search over the seven products; a null or unknown id gives -1.
     */
    public static int getPuzzlesIndexFromProductId(String id) {
        int ret = -1;
        if (id != null) {
            for (PuzzlePurchaseId purchase : PuzzlePurchaseId.values()) {
                if (purchase.id.equals(id)) {
                    ret = purchase.index;
                    break;
                }
            }
        }
        return ret;
    }

    /**
     * Reverse lookup; any index outside 1 to 7, group 0 included, gives null.
     */
    public static String getProductIdFromPuzzlesIndex(int index) {
        String ret = null;

        for (PuzzlePurchaseId purchase : PuzzlePurchaseId.values()) {
            if (purchase.index == index) {
                ret = purchase.id;
                break;
            }
        }

        return ret;
    }

    public void setOnPuzzleAvailailityChangedListener(
            OnPuzzleAvailailityChangedListener listener) {
        this.puzzleAvailailityChangedListener = listener;
    }

    public int getVoteOfferedCount() {
        return prefs.getInt(VOTE_OFFERED_COUNT, 0);
    }

    private void setInteger(String key, int value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(key, value);
        editor.apply();
    }

    public void incrementVoteOfferedCount() {
        // A missing key counts as 0, so the first call stores 1; the same read-then-store pattern
        // is used by the other increment methods.
        setInteger(VOTE_OFFERED_COUNT, getVoteOfferedCount() + 1);
    }

    public int getExitsCount() {
        return prefs.getInt(EXITS_COUNT, 0);
    }

    public void incrementExitsCount() {
        setInteger(EXITS_COUNT, getExitsCount() + 1);
    }

    public boolean isVoteOfferAccepted() {
        return prefs.getBoolean(VOTE_OFFER_ACCEPTED, false);
    }

    public void setVoteOfferAccepted() {
        setBoolean(VOTE_OFFER_ACCEPTED, true);
    }

    public void setHighestScore(int score) {
        setInteger(HIGHEST_SCORE, score);
    }

    public int getHighestScore() {
        // -1 means no score has been stored.
        return prefs.getInt(HIGHEST_SCORE, -1);
    }

    public void setInstallReferrer(String referrerString) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(INSTALL_REFFERER, referrerString);
        editor.apply();
    }

    public String getInstallReferrer() {
        return prefs.getString(INSTALL_REFFERER, null);
    }

    public int getRecentRank(int defaultValue) {
        return prefs.getInt(RECENT_RANK, defaultValue);
    }

    public void setRecentRank(int rank) {
        setInteger(RECENT_RANK, rank);
    }

    public boolean isSubmitScore() {
        return prefs.getBoolean(SUBMIT_SCORE, false);
    }

    public void setSubmitScore(boolean submit) {
        setBoolean(SUBMIT_SCORE, submit);
    }

    public String getToken() {
        return token;
    }

    public void incrementFullVersionOfferedCount() {
        setInteger(FULL_VERSION_OFFERED_KEY, getFullVersionOfferedCount() + 1);
    }

    public int getFullVersionOfferedCount() {
        return prefs.getInt(FULL_VERSION_OFFERED_KEY, 0);
    }

    public boolean isFreemiumUnlocked() {
        return prefs.getBoolean(FREEMIUM_UNLOCKED, false);
    }

    /**
     * Stores the flag, clears AD_ENABLED and marks every group named in the puzzle_group_names
     * resource available, with sendStatistics false; group 0 is already always available, so that
     * step changes nothing. These later steps do not depend on the argument.
     */
    public void setFreemiumUnlocked(boolean unlocked) {
        setBoolean(FREEMIUM_UNLOCKED, unlocked);
        //disable ad
        setBoolean(AD_ENABLED, false);
        //set all puzzle groups available
        String[] groups = ctx.getResources().getStringArray(R.array.puzzle_group_names);
        for (int i = 0; i < groups.length; i++) {
            setPuzzleGroupAvailable(i, true, false);
        }
    }

    public void setDifficultyLevel(Difficulty difficulty) {
        setInteger(DIFFICULTY_LEVEL, difficulty.getIndex());
    }

    /**
     * Steps EASY to MEDIUM to HARD and stays at HARD; because puzzle numbers are keyed by
     * difficulty, each step makes getPuzzleNumber and setPuzzleNumber use a different set of keys.
     */
    public void increaseDifficultyLevel() {
        Difficulty difficulty = getDifficultyLevel();
        switch (difficulty) {
            case EASY:
                setDifficultyLevel(Difficulty.MEDIUM);
                break;
            case MEDIUM:
                setDifficultyLevel(Difficulty.HARD);
                break;
            case HARD:
                break;
            default:
                break;
        }
    }

    /**
     * A missing key or any stored index other than 0, 1 or 2 maps to EASY.
     */
    public Difficulty getDifficultyLevel() {
        int index = prefs.getInt(DIFFICULTY_LEVEL, Difficulty.EASY.getIndex());
        Difficulty difficulty = null;
        if (index == Difficulty.EASY.getIndex()) {
            difficulty = Difficulty.EASY;
        } else if (index == Difficulty.MEDIUM.getIndex()) {
            difficulty = Difficulty.MEDIUM;
        } else if (index == Difficulty.HARD.getIndex()) {
            difficulty = Difficulty.HARD;
        } else {
            difficulty = Difficulty.EASY;
        }
        return difficulty;
    }

    public boolean isSharedFacebook() {
        return prefs.getBoolean(SHARED_FACEBOOK, false);
    }

    public void setSharedFacebook() {
        setBoolean(SHARED_FACEBOOK, true);
    }

    public boolean isSharedTwitter() {
        return prefs.getBoolean(SHARED_TWITTER, false);
    }

    public void setSharedTwitter() {
        setBoolean(SHARED_TWITTER, true);
    }

    public int getShareCounter() {
        return prefs.getInt(SHARE_COUNTER, 0);
    }

    public void incShareCounter() {
        setInteger(SHARE_COUNTER, getShareCounter() + 1);
    }

    public boolean isFullscreenAdsEnabled() {
        // Only enableAdForNewInstallation sets this to true; setFreemiumUnlocked clears AD_ENABLED
        // but leaves this flag as it is.
        return prefs.getBoolean(FULLSCREEN_AD_ENABLED, false);
    }

    public void setMonetizeHints(boolean monetize) {
        setBoolean(MONETIZE_HINTS, monetize);
    }

    public boolean isMonetizeHints() {
        //hints monetization is disabled
        return false;
    }

    public int getHintsCount() {
        // Falls back to the per-install default when no count was ever stored, so a new install's
        // first read gives 3 or 10.
        return prefs.getInt(HINTS_COUNT, getDefaultHintsCount());
    }

    public int getDefaultHintsCount() {
        // Gives 3 when no default was stored, as for installs that kept or imported a token.
        return prefs.getInt(DEFAULT_HINTS_COUNT, DEFAULT_HINTS_COUNT_1);
    }

    public void setHintsCount(int hints) {
        setInteger(HINTS_COUNT, hints);
    }

    public int getSavedHintUsed() {
        return prefs.getInt(HINTS_USED, 0);
    }

    public void setSavedHintsUsed(int hintsUsed) {
        setInteger(HINTS_USED, hintsUsed);
    }

    /**
     * setPuzzleGroupAvailable calls it on the caller's thread after the change is queued to prefs,
     * passing the group index and its new state.
     */
    public interface OnPuzzleAvailailityChangedListener {
        void onPuzzleAvailabilityChanged(int groupIndex, boolean available);
    }
}
