/*
 * Turns game, tutorial, sharing, billing and ad occurrences into analytics events. Each public
 * method picks an event name from the constants and passes it to an onEvent overload, either
 * alone, with one action string, or with a fresh HashMap of string parameters. The activity
 * methods go to the session hooks instead. Numbers are flattened with String.valueOf and flags to
 * yes or no; the class holds no state and every method is static.
 */
package by.briretor.kakuro;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class StatisticsFacade {
    /**
     * Event sent by onLoadingError; the failed task's name travels under the failed_task key.
     */
    private static final String LOADING_ERROR_EVENT = "loading_error";
	private static final String LOADING_ERROR_FAILED_TASK_PARAM = "failed_task";

    private static final String OLD_OPENGLES_EVENT = "opengles_too_old";

    /**
     * Keys shared by the resume_game and new_game events; the group key is also reused by
     * locked_puzzle_selected.
     */
    private static final String GROUP_ID_PARAM = "group_id";
    private static final String PUZZLE_ID_PARAM = "puzzle_id";
	private static final String LOCKED_PUZZLE_RESULT_PARAM = "decision";
	private static final String IN_APP_BILLING_SUPPORTED = "billing_supported";
	private static final String IS_IN_APP_BILLING_SUPPORTED_PARAM = "is_billing_supported";
	/**
	 * Key named agree, reused by both the vote offer and the install full version events.
	 */
	private static final String VOTE_OFFER_PARAM = "agree";
	private static final String PROVIDER_PARAM = "provider";
	private static final String INSTALL_REFERRER_PARAM = "referrer";
	private static final String TUTORIAL_SKIPPED_AT_STEP = "skipped_at_step";

    private static final String RESUME_EVENT = "resume_game";
    private static final String NEW_GAME_EVENT = "new_game";
    private static final String LOCKED_PUZZLE_SELECTED = "locked_puzzle_selected";
    private static final String BILLING_ERROR = "billing_error";
    private static final String PUZZLE_BOARD_PURCHASED = "in_app_purchase";
    private static final String SUBMIT_SCORE_EVENT = "submit_score";
    private static final String SHOW_SCORE_EVENT = "show_score";
    private static final String INSTALL_REFERRER_EVENT = "install_referrer";
    private static final String VOTE_OFFER_EVENT = "vote_offer";
    private static final String SHARE_EVENT = "share_pressed";
    private static final String SHARE_SUCCEED_EVENT = "share_succeed";
    private static final String INSTALL_FULL_VERSION_EVENT = "install_full_version";
    private static final String TUTORIAL_FINISHED = "tutorial_finished";
    private static final String TUTORIAL_SKIPPED = "tutorial_skipped";
    private static final String FULLSCREEN_AD_SHOWN = "fullscreen_ad_shown";
    private static final String HINT_EVENT = "hint_pressed";

    // Hint events
    public static final String START_HINT_PURCHASE = "start_purchase";
    public static final String START_HINT_PURCHASE_ERROR = "error_exception";
    public static final String START_HINT_PURCHASE_NO_BILLING = "error_no_billing";
    public static final String START_HINT_PURCHASE_STARTED = "started";
    public static final String HINT_PURCHASED = "purchased";
    public static final String HINT_USED = "used";
    public static final String HINT_PURCHASE_PRESSED = "hint_purchase_pressed";
    public static final String NEW_HINT = "new_hint";
    public static final String NO_HINT_USED = "no_hint_used";
    public static final String RUN_OUT_OF_HINTS = "run_out_of_hints";
    public static final String HINT_GAINED = "gained";

    /**
     * Forwards the activity to the session start hook; onActivityStop is its counterpart for the
     * stop hook.
     */
    public static void onActivityStart(Activity activity) {
        onStartSession(activity);
    }

    public static void onActivityStop(Activity activity) {
        onStopSession(activity);
    }

    public static void onOpenGLESTooOld() {
        onEvent(OLD_OPENGLES_EVENT);
    }

    public static void onInAppPurchase() {
        onEvent(PUZZLE_BOARD_PURCHASED);
    }

    /**
     * Ids are sent as decimal strings, so group 2, puzzle 15 becomes group_id=2 and puzzle_id=15
     * under resume_game.
     */
    public static void onGameResumed(int puzzleGroupId, int puzzleId) {
        Map<String, String> parameters = new HashMap<String, String>();
        parameters.put(GROUP_ID_PARAM, String.valueOf(puzzleGroupId));
        parameters.put(PUZZLE_ID_PARAM, String.valueOf(puzzleId));
        onEvent(RESUME_EVENT, parameters);
    }

    /**
     * Same two parameters as onGameResumed, but under the new_game event name.
     */
    public static void onNewGameStarted(int puzzleGroupId, int puzzleId) {
        Map<String, String> parameters = new HashMap<String, String>();
        parameters.put(GROUP_ID_PARAM, String.valueOf(puzzleGroupId));
        parameters.put(PUZZLE_ID_PARAM, String.valueOf(puzzleId));
        onEvent(NEW_GAME_EVENT, parameters);
    }

    /**
     * The user's choice is flattened to yes or no, so declining in group 3 yields decision=no and
     * group_id=3.
     */
    public static void onLockedPuzzleClicked(int puzzleGroupId, boolean answeredYes) {
        Map<String, String> parameters = new HashMap<String, String>();
        parameters.put(LOCKED_PUZZLE_RESULT_PARAM, answeredYes ? "yes" : "no");
        parameters.put(GROUP_ID_PARAM, String.valueOf(puzzleGroupId));
        onEvent(LOCKED_PUZZLE_SELECTED, parameters);
    }

    public static void onBillingError() {
        onEvent(BILLING_ERROR);
    }

    /**
     * Reports billing availability as is_billing_supported=yes or no under the billing_supported
     * event.
     */
    public static void onInAppBillingSupported(boolean supported) {
        Map<String, String> parameters = new HashMap<String, String>();
        parameters.put(IS_IN_APP_BILLING_SUPPORTED_PARAM, supported ? "yes" : "no");
        onEvent(IN_APP_BILLING_SUPPORTED, parameters);
    }

    /**
     * The name is stored as given; HashMap allows a null value, so a null name still produces an
     * event.
     */
    public static void onLoadingError(String failedTaskName) {
        Map<String, String> parameters = new HashMap<String, String>();
        parameters.put(LOADING_ERROR_FAILED_TASK_PARAM, failedTaskName);
        onEvent(LOADING_ERROR_EVENT, parameters);
    }

    public static void onSubmitScore() {
        onEvent(SUBMIT_SCORE_EVENT);
    }

    public static void onShowScore() {
        onEvent(SHOW_SCORE_EVENT);
    }

    /**
     * Forwards the raw referrer string, unparsed, under the referrer key.
     */
    public static void onInstallReferrer(String referrerString) {
        Map<String, String> parameters = new HashMap<String, String>();
        parameters.put(INSTALL_REFERRER_PARAM, referrerString);
        onEvent(INSTALL_REFERRER_EVENT, parameters);
    }

    /**
     * true maps to agree=yes, false to agree=no.
     */
    public static void onVoteOffer(boolean voted) {
        Map<String, String> parameters = new HashMap<String, String>();
        parameters.put(VOTE_OFFER_PARAM, voted ? "yes" : "no");
        onEvent(VOTE_OFFER_EVENT, parameters);
    }

    /**
     * The literal is a String, so this resolves to the two-String public overload rather than the
     * Map one; onNoHintPressed sends false under the same hint_pressed name.
     */
    public static void onHintPressed() {
        onEvent(HINT_EVENT, "true");
    }

    public static void onSharePressed() {
        onEvent(SHARE_EVENT, "pressed");
    }

    /**
     * Uses the same agree key as onVoteOffer, so both events share one yes/no parameter name.
     */
    public static void onInstallFullVersion(boolean voted) {
        Map<String, String> parameters = new HashMap<String, String>();
        parameters.put(VOTE_OFFER_PARAM, voted ? "yes" : "no");
        onEvent(INSTALL_FULL_VERSION_EVENT, parameters);
    }

    public static void onTutorialFinished() {
        onEvent(TUTORIAL_FINISHED, "true");
    }

    /**
     * The step index goes out as a decimal string, so step 4 gives skipped_at_step=4.
     */
    public static void onTutorialSkipped(int atStep) {
        Map<String, String> parameters = new HashMap<String, String>();
        parameters.put(TUTORIAL_SKIPPED_AT_STEP, String.valueOf(atStep));
        onEvent(TUTORIAL_SKIPPED, parameters);
    }

    // Analytics backend hooks; no backend is attached, so these do nothing.
    private static void onStartSession(Activity activity) {
    }

    private static void onStopSession(Activity activity) {
    }

    /**
     * Every event built with a parameter map ends here; each caller allocates a new map per call,
     * so nothing is shared between events.
     */
    private static void onEvent(String category, Map<String, String> parameters) {
    }

    /**
     * Reached by events that carry no parameters, such as billing_error or submit_score.
     */
    private static void onEvent(String category) {
    }

    /**
     * The provider name is passed through as is under the provider key.
     */
    public static void onShareSucceed(String provider) {
        Map<String, String> parameters = new HashMap<String, String>();
        parameters.put(PROVIDER_PARAM, provider);
        onEvent(SHARE_SUCCEED_EVENT, parameters);
    }

    /**
     * Sends the fixed action shown through the two-String overload.
     */
    public static void onFullscreenAdShown() {
        onEvent(FULLSCREEN_AD_SHOWN, "shown");
    }

    public static void onNoHintPressed() {
        onEvent(HINT_EVENT, "false");
    }

    /**
     * Public overloads taking a category, an action and optionally a label and a numeric value;
     * the two-String form is the one the hint, share, tutorial and ad methods above reach.
     */
    public static void onEvent(String category, String action, String label, long value) {
    }

    public static void onEvent(String category, String action, String label) {
    }

    public static void onEvent(String category, String action) {
    }
}
