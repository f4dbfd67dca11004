/*
 * Loads Kakuro puzzles from a packed archive inside the APK through a native library and decodes
 * them into PuzzleModel grids. initialize must run first: it parses the per-group puzzle metadata
 * (an offset and length for each puzzle) into map, then gives the APK path and the archive's
 * position to native code. loadPuzzle looks up a puzzle's metadata, fetches its bytes natively,
 * and decodes them with the small or big cell format, chosen by the group's grid size. Positions
 * no record sets become solid cells. destroyAsync releases the native side on a background thread,
 * and the synchronized methods and destroyAsync share one monitor when this object is the
 * singleton.
 */
package by.briretor.kakuro.puzzle;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.os.AsyncTask;
import android.util.SparseArray;

import by.briretor.kakuro.Log;
import by.briretor.kakuro.parser.PuzzleParser;
import by.briretor.kakuro.parser.PuzzleParserFactory;
import by.briretor.kakuro.puzzle.PuzzleModel.Cell;
import by.briretor.kakuro.puzzle.PuzzleModel.EmptyCell;
import by.briretor.kakuro.puzzle.PuzzleModel.HintCell;
import by.briretor.kakuro.puzzle.PuzzleModel.SolidCell;
import by.briretor.kakuro.resource.Game;
import by.briretor.kakuro.serialization.proto.PuzzleMetaInfoProto.PuzzleMetaInfo;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.lang.reflect.Array;
import java.util.Arrays;
import java.util.List;

import org.andengine.engine.Engine.EngineLock;

public class PuzzleManager {

    static {
        // Loaded once when the class initializes, so the native methods declared at the bottom are
        // bound before any instance exists.
        System.loadLibrary("kakuro");
    }

    private final static String TAG = PuzzleManager.class.getSimpleName();

    /**
     * Parallel arrays indexed alike: IDS[i] is a group id whose grids are WIDTHS[i] columns by
     * HEIGHTS[i] rows. IDS must stay sorted ascending because loadPuzzle finds the index with
     * Arrays.binarySearch; for example group 187 gives index 5, a 12 by 18 grid.
     */
    private final static int[] IDS = new int[]{25, 36, 64, 100, 144, 187, 221, 225};
    private final static int[] WIDTHS = new int[]{6, 7, 9, 11, 13, 12, 14, 16};
    private final static int[] HEIGHTS = new int[]{6, 7, 9, 11, 13, 18, 18, 16};

    /**
     * Maps a group id to that group's puzzle metadata in order, and a puzzle id is an index into
     * that list. Set by loadMapping; volatile so a map assigned on one thread is seen by readers
     * such as getPuzzlesCount that do not synchronize.
     */
    private volatile SparseArray<List<PuzzleMetaInfo>> map;
    private final static String ARCHIVE_FILE = "puzzles/puzzles.jet";

    private Context ctx;
    private final String apkFilePath;

    private static PuzzleManager instance;

    /**
     * Creates the single instance on the first call; later calls return it and ignore their ctx
     * argument.
     */
    public static synchronized PuzzleManager getInstance(Context ctx) {
        if (instance == null) {
            instance = new PuzzleManager(ctx);
        }
        return instance;
    }

    /**
     * Keeps the application context rather than the caller's, and resolves the installed APK path
     * (sourceDir) that loadArchive passes to native code. A missing package becomes an unchecked
     * exception, since nothing can be loaded without that path.
     */
    public PuzzleManager(Context ctx) {
        this.ctx = ctx.getApplicationContext();
        PackageManager packMgmr = ctx.getPackageManager();
        String packageName = ctx.getPackageName();
        ApplicationInfo applicationInfo;
        try {
            applicationInfo = packMgmr.getApplicationInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            throw new RuntimeException("Unable to locate assets, aborting...");
        }
        apkFilePath = applicationInfo.sourceDir;
    }

    // Decodes cells of puzzles up to 16x16; the top two bits of each short give the cell type.
    private void parseSmall(DataInputStream dis, Cell[][] cells) throws IOException {
        while (dis.available() > 0) {
            short value = dis.readShort();
            // An arithmetic shift of the sign-extended short leaves -2..1 from the top two bits:
            // 11 is -1 (both hints plus an extra byte), 10 is -2 (vertical hint), 00 is 0 (answer
            // cell), 01 is 1 (horizontal hint).
            byte type = (byte) (value >> 14);
            byte y = 0;
            byte x = 0;

            Cell cell = null;

            switch (type) {
                case -1: {
                    byte extra = dis.readByte();
                    byte vHint = (byte) (extra & 0x3F);
                    // The six-bit horizontal hint is split: the low four bits of the short are its
                    // high part and the extra byte's top two bits are its low part. Example: value
                    // 0xC345 with extra 0x8A gives column 3, row 4, vertical hint 10 and
                    // horizontal hint 5<<2|2 = 22.
                    byte hHint = (byte) ((value & 0x000F) << 2 | ((extra >> 6) & 0x03));
                    y = (byte) ((value >> 4) & 0x0F);
                    x = (byte) ((value >> 8) & 0x0F);
                    cell = new HintCell();
                    ((HintCell) cell).setVerticalHint(vHint);
                    ((HintCell) cell).setHorizontalHint(hHint);
                    break;
                }
                case -2: {
                    // Single-hint records need no extra byte: the hint is in bits 0-5, the row in
                    // bits 6-9 and the column in bits 10-13.
                    byte vertHint = (byte) (value & 0x3F);
                    y = (byte) ((value >> 6) & 0x0F);
                    x = (byte) ((value >> 10) & 0x0F);
                    cell = new HintCell();
                    ((HintCell) cell).setVerticalHint(vertHint);
                    break;
                }
                case 0: {
                    // Answer digit in bits 0-3, row in bits 4-7, column in bits 8-11.
                    byte answer = (byte) (value & 0x0F);
                    y = (byte) ((value >> 4) & 0x0F);
                    x = (byte) ((value >> 8) & 0x0F);
                    cell = new EmptyCell(answer);
                    break;
                }
                case 1: {
                    byte horHint = (byte) (value & 0x3F);
                    y = (byte) ((value >> 6) & 0x0F);
                    x = (byte) ((value >> 10) & 0x0F);
                    cell = new HintCell();
                    ((HintCell) cell).setHorizontalHint(horHint);
                    break;
                }
            }

            // Four-bit coordinates reach 0..15; the cell is stored at row y, column x.
            cells[y][x] = cell;
        }
    }

    // Decodes cells of puzzles larger than 16 in either dimension, using 5-bit coordinates.
    private void parseBig(DataInputStream dis, Cell[][] cells) throws IOException {
        while (dis.available() > 0) {
            short value = dis.readShort();
            byte type = (byte) (value >> 14);
            byte y = 0;
            byte x = 0;
            byte extra = 0;

            Cell cell = null;

            switch (type) {
                case -1: {
                    extra = dis.readByte();
                    byte vHint = (byte) (extra & 0x3F);
                    byte hHint = (byte) ((value & 0x000F) << 2 | ((extra >> 6) & 0x03));
                    // The five-bit row (bits 4-8) and column (bits 9-13) reach 31, which leaves
                    // only four bits of the short for the high part of the horizontal hint.
                    y = (byte) ((value >> 4) & 0x1F);
                    x = (byte) ((value >> 9) & 0x1F);
                    cell = new HintCell();
                    ((HintCell) cell).setVerticalHint(vHint);
                    ((HintCell) cell).setHorizontalHint(hHint);
                    break;
                }
                case -2: {
                    extra = dis.readByte();
                    byte vertHint = (byte) (extra & 0x3F);
                    // Single-hint records here also read an extra byte. The five-bit row is split
                    // between the short's low three bits and the extra byte's top two bits, the
                    // column sits in bits 3-7, and the hint is the extra byte's low six bits.
                    // Example: value 0x8013 with extra 0x87 gives column 2, row 3<<2|2 = 14 and
                    // vertical hint 7.
                    y = (byte) ((value & 0x0007) << 2 | ((extra >> 6) & 0x03));
                    x = (byte) ((value >> 3) & 0x1F);
                    cell = new HintCell();
                    ((HintCell) cell).setVerticalHint(vertHint);
                    break;
                }
                case 0: {
                    byte answer = (byte) (value & 0x0F);
                    y = (byte) ((value >> 4) & 0x1F);
                    x = (byte) ((value >> 9) & 0x1F);
                    cell = new EmptyCell(answer);
                    break;
                }
                case 1: {
                    extra = dis.readByte();
                    byte horHint = (byte) (extra & 0x3F);
                    y = (byte) ((value & 0x0007) << 2 | ((extra >> 6) & 0x03));
                    x = (byte) ((value >> 3) & 0x1F);
                    cell = new HintCell();
                    ((HintCell) cell).setHorizontalHint(horHint);
                    break;
                }
            }

            // Records whose coordinates fall outside the grid are logged and dropped instead of
            // throwing.
            if (y < cells.length && x < cells[y].length) {
                cells[y][x] = cell;
            } else {
                Log.e(TAG, "error at " + value + " and " + extra);
            }
        }
    }

    /**
     * Returns null when the mapping is missing or empty, the group is unknown, puzzleId is past
     * the end of the group's list, or the bytes end mid-record (readShort or readByte then throws
     * EOFException). It is synchronized so it never overlaps initialize.
     */
    public synchronized PuzzleModel loadPuzzle(int groupId, int puzzleId) {
        if (map == null || map.size() == 0) {
            Log.e(TAG, "no mapping");
            return null;
        }

        List<PuzzleMetaInfo> puzzles = map.get(groupId);
        if (puzzles == null || puzzles.isEmpty() || puzzles.size() <= puzzleId) {
            Log.w(TAG, "no puzzle with id " + puzzleId + " in list");
            return null;
        }

        PuzzleMetaInfo puzzle = puzzles.get(puzzleId);
        int offset = puzzle.getOffset();
        int length = puzzle.getLength();
        Log.d(TAG, puzzleId + " puzzle, offset: " + offset + ", length: " + length);
        // Starting from the negated clock and adding the clock later leaves the elapsed
        // milliseconds.
        long time = -System.currentTimeMillis();
        byte[] bytes = getBytesNative(offset, length);

        int index = Arrays.binarySearch(IDS, groupId);
        int width = WIDTHS[index];
        int height = HEIGHTS[index];
        Cell[][] cells = (Cell[][]) Array.newInstance(Cell.class, height, width);
        DataInputStream dis = new DataInputStream(new ByteArrayInputStream(bytes));
        try {
            // A dimension of exactly 16 still uses the small format, since its four-bit
            // coordinates cover 0..15; only the two 18-row groups, 187 and 221, take the big path.
            if (width > 16 || height > 16) {
                parseBig(dis, cells);
            } else {
                parseSmall(dis, cells);
            }
        } catch (IOException e) {
            Log.e(TAG, "Error occured during parse", e);
            return null;
        }

        // Positions that no record wrote are still null and become solid cells, so every entry of
        // the returned grid is non-null.
        for (int i = 0; i < cells.length; i++) {
            for (int j = 0; j < cells[0].length; j++) {
                Cell cell = cells[i][j];
                if (cell == null) {
                    cells[i][j] = new SolidCell();
                }
            }
        }

        time += System.currentTimeMillis();
        Log.d(TAG, "puzzle loaded in " + time + " ms");
        return new PuzzleModel(groupId, puzzleId, width, height, cells);
    }

    /**
     * Holds the engine lock for the whole load and releases it on each return path. The mapping
     * must load before the archive, and either step failing returns false. A second call reuses a
     * mapping that is already loaded but unpacks the archive again.
     */
    public synchronized boolean initialize(Game resourceHolder) {
        final EngineLock lock = resourceHolder.getEngine().getEngineLock();
        lock.lock();
        long time = -System.currentTimeMillis();
        if (!loadMapping()) {
            Log.d(TAG, "can't load mapping");
            lock.unlock();
            return false;
        }
        time += System.currentTimeMillis();
        Log.d(TAG, "mapping loaded in " + time + " ms");

        time = -System.currentTimeMillis();
        if (!loadArchive()) {
            Log.d(TAG, "can't load archive");
            lock.unlock();
            return false;
        }
        time += System.currentTimeMillis();
        Log.d(TAG, "archive loaded in " + time + " ms");
        lock.unlock();
        return true;
    }

    private boolean loadArchive() {
        AssetFileDescriptor descriptor;
        try {
            // openFd reports where the asset lies inside the APK file, which lets native code read
            // it straight from apkFilePath. Android's openFd fails for a compressed asset, and
            // that case also returns false here.
            descriptor = ctx.getAssets().openFd(ARCHIVE_FILE);
        } catch (IOException e) {
            return false;
        }
        int offset = (int) descriptor.getStartOffset();
        int length = (int) descriptor.getLength();
        try {
            // Only the two numbers are needed, so the descriptor is released at once.
            descriptor.close();
        } catch (IOException e) {
            // the offset and length are already read
        }
        return unpackNative(apkFilePath, offset, length);
    }

    /**
     * Reads map without synchronization; an unknown group counts as zero puzzles.
     */
    public int getPuzzlesCount(int groupId) {
        List<PuzzleMetaInfo> puzzles = map.get(groupId);
        return puzzles == null ? 0 : puzzles.size();
    }

    /**
     * Parses only when no non-empty mapping exists yet; the result counts as loaded only when it
     * is non-null and non-empty.
     */
    private boolean loadMapping() {
        if (map == null || map.size() == 0) {
            PuzzleParser parser = PuzzleParserFactory.newProtoParser(ctx.getApplicationContext());
            map = parser.parse();
            return map != null && map.size() != 0;
        }
        return true;
    }

    /**
     * Runs destroyNative off the calling thread. It locks the singleton, which is the monitor the
     * synchronized methods hold when this object is the singleton, so it waits for a loadPuzzle or
     * initialize already in progress.
     */
    public void destroyAsync() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                synchronized (instance) {
                    PuzzleManager.this.destroyNative();
                    Log.d(TAG, "destroyed");
                }
                return null;
            }
        }.execute();
    }

    // Reads the archive embedded in the APK at the given offset into native memory.
    private native boolean unpackNative(String apkfile, int fileoffset, int filelength);

    /**
     * offset and length come from a puzzle's metadata; the returned bytes are the encoded cell
     * records that loadPuzzle parses.
     */
    private native byte[] getBytesNative(int offset, int length);

    private native boolean destroyNative();
}
