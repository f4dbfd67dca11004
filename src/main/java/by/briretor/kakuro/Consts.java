/*
 * Compile-time constants shared across the app: a debug switch, purchase SKU ids with the hint
 * counts they grant, store links, package names, and the cell count of each puzzle board size.
 */
package by.briretor.kakuro;

public class Consts {

	/**
	 * KakuroActivity.onCreate reads this to choose between verbose and no AndEngine debug logging.
	 */
	public static final boolean DEBUG = false;
	
	public static final int FULL_UNLOCK = 100501;
	public static final String SKU_UNLOCK = "by.briretor.kakuro.noads";
	
	/**
	 * Hints granted per purchase. HintsStore maps each SKU below to one of these counts and falls
	 * back to HINTS_1_COUNT for any other SKU.
	 */
	public static final int HINTS_1_COUNT = 5;
	public static final int HINTS_2_COUNT = 15;
	public static final int HINTS_3_COUNT = 30;
	
	public static final String SKU_HINTS_1 = "by.briretor.kakuro.hints1"; // 5 hints
	public static final String SKU_HINTS_2 = "by.briretor.kakuro.hints2"; // 15 hints
	public static final String SKU_HINTS_3 = "by.briretor.kakuro.hints3"; // 30 hints
	
	public static final int EXTRA_HINTS_START = 400000;
	/**
	 * Always 1000 above EXTRA_HINTS_START, so with the start at 400000 this is 401000.
	 */
	public static final int EXTRA_HINTS_END = EXTRA_HINTS_START + 1000;

	public static final String SCORELOOP_SECRET = "YOUR_SCORELOOP_SECRET";
	
	public static final String CRITTERCISM_APP_ID = "YOUR_CRITTERCISM_APP_ID";
	
	/**
	 * Both premium links end with the same referrer parameter that REFERRER holds. The
	 * free-version links below have no referrer.
	 */
	public static final String GOOGLE_PLAY_PREMIUM_URL_GP = "market://details?id=by.briretor.kakuro.full&referrer=from_free_version";
	public static final String GOOGLE_PLAY_PREMIUM_URL_WEB = "https://play.google.com/store/apps/details?id=by.briretor.kakuro.full&referrer=from_free_version";
	
	private static final String REFERRER = "&referrer=from_free_version";	
	public static final String GOOGLE_PLAY_URL = "market://details?id=by.briretor.kakuro.free";
	public static final String GOOGLE_PLAY_URL_WEB = "https://play.google.com/store/apps/details?id=by.briretor.kakuro.free";
	
	public static final String GOOGLE_PLAY_PUBLIC_KEY = "YOUR_GOOGLE_PLAY_PUBLIC_KEY";
	
	public static final String AMAZON_STORE_URL = "http://www.amazon.com/gp/mas/dl/android?p=by.briretor.kakuro";
	
	public static final String FREE_PACKAGE_NAME = "by.briretor.kakuro.free";
	public static final String PREMIUM_PACKAGE_NAME = "by.briretor.kakuro.full";
	
	public static final int PUZZLES_ALL = 100500;
	/**
	 * Each size constant is the board's cell count, width times height. For example, 11x17 gives
	 * 187 and 15x15 gives 225.
	 */
	public static final int PUZZLES_6x6 = 6 * 6;
	public static final int PUZZLES_8x8 = 8 * 8;
	public static final int PUZZLES_10x10 = 10 * 10;
	public static final int PUZZLES_12x12 = 12 * 12;
	public static final int PUZZLES_15x15 = 15 * 15;
	public static final int PUZZLES_11x17 = 11 * 17;
	public static final int PUZZLES_13x17 = 13 * 17;
	
}
