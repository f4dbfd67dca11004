/*
 * Loads image assets into texture atlases and fonts into font textures, and stores them by asset
 * file name for later lookup. Each public image loader hands one nested class's size tables and
 * file list to loadDesriptions, which packs the images into a newly built atlas, records each
 * region in nameToRegionMap and loads the atlas. loadFonts fills nameToFontMap in a similar way.
 * The AssetsType index given to the constructor picks the column of every two-entry size table, so
 * it sets atlas dimensions and font pixel sizes. get and getFont return null until the matching
 * load method has run, and a later load of the same name replaces the earlier entry.
 */
package by.briretor.kakuro.resource.atlas;

import android.content.Context;
import android.graphics.Color;

import by.briretor.kakuro.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.andengine.opengl.font.Font;
import org.andengine.opengl.font.FontFactory;
import org.andengine.opengl.font.FontManager;
import org.andengine.opengl.texture.TextureManager;
import org.andengine.opengl.texture.TextureOptions;
import org.andengine.opengl.texture.atlas.ITextureAtlas;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.andengine.opengl.texture.atlas.bitmap.BuildableBitmapTextureAtlas;
import org.andengine.opengl.texture.atlas.bitmap.source.IBitmapTextureAtlasSource;
import org.andengine.opengl.texture.atlas.buildable.builder.BlackPawnTextureAtlasBuilder;
import org.andengine.opengl.texture.atlas.buildable.builder.ITextureAtlasBuilder;
import org.andengine.opengl.texture.bitmap.BitmapTexture;
import org.andengine.opengl.texture.region.ITextureRegion;

public class TextureMap {
	/**
	 * Drawn at 0,0 in every atlas that loadDesriptions builds, but never put into nameToRegionMap,
	 * so get cannot return it.
	 */
	private static final String BLANK_TEXTURE = "blank.png";
	
	private final TextureManager textureManager;
	/**
	 * Keys are the description strings, which are asset file names, so callers look up regions
	 * with the public constants of the nested classes. A ConcurrentHashMap lets other threads read
	 * without an outside lock.
	 */
	private final ConcurrentHashMap<String, ITextureRegion> nameToRegionMap;
	private final ConcurrentHashMap<String, Font> nameToFontMap;

	private final FontManager fontManager;
	private final Context ctx;
	/**
	 * Fully qualified because the nested class Game below hides the simple name Game inside this
	 * class. Its index selects column 0 or 1 of every size array, so any other value throws
	 * ArrayIndexOutOfBoundsException on the first load call.
	 */
	private final by.briretor.kakuro.resource.Game.AssetsType type;
	
	/**
	 * Only stores its arguments; no texture or font exists until a load method is called.
	 */
	public TextureMap(FontManager fontManager, TextureManager textureManager, Context ctx, by.briretor.kakuro.resource.Game.AssetsType type) {
		nameToFontMap = new ConcurrentHashMap<String, Font>();
		nameToRegionMap = new ConcurrentHashMap<String, ITextureRegion>();
		
		this.fontManager = fontManager;
		this.textureManager = textureManager;
		this.ctx = ctx;
		this.type = type;
	}
	
	/**
	 * Returns null for a name that has not been loaded yet, and for the blank image. A null name
	 * throws NullPointerException, because ConcurrentHashMap rejects null keys.
	 */
	public ITextureRegion get(final String name) {
		return nameToRegionMap.get(name);
	}	
	
	/**
	 * Builds one atlas per call, in this order: create the atlas, register the blank image and
	 * each described image, attach the listener, pack with build, then load. Regions only get
	 * positions during build, so load must come after it. For example, the Menu tables with
	 * type.index 1 give a 2048x2048 atlas that holds 13 menu images plus the blank.
	 */
	private void loadDesriptions(int[] widths, int[] heights, String[] descriptions, BitmapTexture.BitmapTextureFormat bitmapFormat, ITextureAtlas.ITextureAtlasStateListener<IBitmapTextureAtlasSource> listener) {
		
		// Size comes from the arrays at type.index, for example 1024x1024 for index 0. BILINEAR
		// filtering smooths the regions when they are scaled.
		final BuildableBitmapTextureAtlas atlas = new BuildableBitmapTextureAtlas(textureManager, widths[type.index], heights[type.index], bitmapFormat, TextureOptions.BILINEAR);

		// blank region placed at the atlas origin
		BitmapTextureAtlasTextureRegionFactory.createFromAsset(atlas.getBitmapTextureAtlas(), ctx, BLANK_TEXTURE, 0, 0);
		
		for (int i = 0; i < descriptions.length; i++) {
			// The region is stored before packing and only receives its place in the atlas during
			// build. If two descriptions share a name, the later put wins.
			nameToRegionMap.put(descriptions[i], BitmapTextureAtlasTextureRegionFactory.createFromAsset(atlas, ctx, descriptions[i]));
		}
		
		// A null listener leaves the atlas without one; loadDecorAndSplash and loadGlobePart
		// always pass null.
		if (listener != null) {
			atlas.setTextureAtlasStateListener(listener);
		}
		
		try {
			// The three 2s are border spacing, spacing between sources and padding around each
			// source, in pixels. If the images do not fit in the chosen size, build throws
			// TextureAtlasBuilderException.
			atlas.build(new BlackPawnTextureAtlasBuilder<IBitmapTextureAtlasSource, BitmapTextureAtlas>(2, 2, 2));
		} catch (ITextureAtlasBuilder.TextureAtlasBuilderException e) {
			// On a build failure the stack trace is printed and execution still goes on to load.
			e.printStackTrace();
		}
		
		// Hands the atlas to the TextureManager for upload; onLoadedToHardware reaches the
		// listener only after that upload.
		atlas.load();
	}
	
///////////////////////// DecorAndSplash ///////////////////////////
	
	public static class DecorAndSplash {
		public static final String FLOWER = "flower.png";
		public static final String DECOR_OVERLAY = "decor_overlay.png";
		public static final String DECOR_FOOTER = "decor_footer.png";
		
		/**
		 * Column 0 gives a 1024 atlas and column 1 a 2048 atlas, chosen by type.index.
		 */
		private static final int[] MAP_WIDTH = {1024, 2048};
		private static final int[] MAP_HEIGHT = {1024, 2048};
		
		private static final String[] DESCRIPTIONS = { 
			DECOR_OVERLAY, DECOR_FOOTER, FLOWER
		};		
	}
	
	/**
	 * Adds the splash logo, whose file name comes from a string resource, to the three fixed
	 * names, so four images go into one RGBA_8888 atlas. The logo's region is stored under that
	 * resource string, not under a constant here.
	 */
	public void loadDecorAndSplash() {
		List<String> list = new ArrayList<String>();
		Collections.addAll(list, DecorAndSplash.DESCRIPTIONS);
		list.add(ctx.getString(R.string.splash_screen_logo));
		// A zero-length array makes toArray allocate a new array of exactly the list's size, four
		// entries here.
		String[] descriptions = {};
		descriptions = list.toArray(descriptions);		
		loadDesriptions(DecorAndSplash.MAP_WIDTH, DecorAndSplash.MAP_HEIGHT, descriptions, BitmapTexture.BitmapTextureFormat.RGBA_8888, null);
	}
	
	
///////////////////////// GlobePart ///////////////////////////
	public static class GlobePart {
		public static final String GLOBE_PART = "globe_part.png";
		
		private static final int[] MAP_WIDTH = {1024, 2048};
		private static final int[] MAP_HEIGHT = {1024, 2048};
		
		private static final String[] DESCRIPTIONS = { 
			GLOBE_PART
		};
	}	
	
	/**
	 * RGB_565 keeps no alpha channel and uses 16 bits per pixel, half of RGBA_8888.
	 */
	public void loadGlobePart() {
		loadDesriptions(GlobePart.MAP_WIDTH, GlobePart.MAP_HEIGHT, GlobePart.DESCRIPTIONS, BitmapTexture.BitmapTextureFormat.RGB_565, null);
	}
	
///////////////////////// GlobePart1 ///////////////////////////
	public static class GlobePart1 {
		public static final String GLOBE_PART_1 = "globe_texture_part_1.png";
		
		private static final int[] MAP_WIDTH = {1024, 2048};
		private static final int[] MAP_HEIGHT = {1024, 2048};
		
		private static final String[] DESCRIPTIONS = { 
			GLOBE_PART_1
		};
	}		
	
	
///////////////////////// GlobePart2 ///////////////////////////
	public static class GlobePart2 {
		public static final String GLOBE_PART_2 = "globe_texture_part_2.png";
		
		private static final int[] MAP_WIDTH = {1024, 2048};
		private static final int[] MAP_HEIGHT = {1024, 2048};
		
		private static final String[] DESCRIPTIONS = { 
			GLOBE_PART_2
		};
	}		

	
///////////////////////// GlobePart3 ///////////////////////////
	public static class GlobePart3 {
		public static final String GLOBE_PART_3 = "globe_texture_part_3.png";
		
		private static final int[] MAP_WIDTH = {1024, 2048};
		private static final int[] MAP_HEIGHT = {1024, 2048};
		
		private static final String[] DESCRIPTIONS = { 
			GLOBE_PART_3
		};
	}	
	
	
///////////////////////// GlobePart4 ///////////////////////////
	public static class GlobePart4 {
		public static final String GLOBE_PART_4 = "globe_texture_part_4.png";
		
		private static final int[] MAP_WIDTH = {1024, 2048};
		private static final int[] MAP_HEIGHT = {1024, 2048};
		
		private static final String[] DESCRIPTIONS = { 
			GLOBE_PART_4
		};
	}	
	
	/**
	 * Builds four separate atlases, one image each, in order part 1 to 4. The same listener is
	 * attached to all four, so its callbacks may arrive up to four times, once per atlas.
	 */
	public void loadGlobe(AbstractTextureAtlasListener listener) {
		loadDesriptions(GlobePart1.MAP_WIDTH, GlobePart1.MAP_HEIGHT, GlobePart1.DESCRIPTIONS, BitmapTexture.BitmapTextureFormat.RGB_565, listener);
		loadDesriptions(GlobePart2.MAP_WIDTH, GlobePart2.MAP_HEIGHT, GlobePart2.DESCRIPTIONS, BitmapTexture.BitmapTextureFormat.RGB_565, listener);
		loadDesriptions(GlobePart3.MAP_WIDTH, GlobePart3.MAP_HEIGHT, GlobePart3.DESCRIPTIONS, BitmapTexture.BitmapTextureFormat.RGB_565, listener);
		loadDesriptions(GlobePart4.MAP_WIDTH, GlobePart4.MAP_HEIGHT, GlobePart4.DESCRIPTIONS, BitmapTexture.BitmapTextureFormat.RGB_565, listener);
	}	

////////////////////////// MENU ////////////////////////////	
	public static class Menu {

		public static final String MENU_BACKGROUND = "menu_background.png";
		
		public static final String MENU_BACKGROUND_BIGGER = "menu_background_bigger.png";
		
		public static final String MENU_BUTTON_NORMAL = "menu_button_normal.png";

		public static final String MENU_BUTTON_PRESSED = "menu_button_pressed.png";

		public static final String MENU_ARROW_UP = "arrow_up.png";
		public static final String MENU_ARROW_DOWN = "arrow_down.png";
		
		public static final String MENU_ARROW_UP_PRESSED = "arrow_up_pressed.png";
		public static final String MENU_ARROW_UP_DISABLED = "arrow_up_disabled.png";
		public static final String MENU_ARROW_DOWN_PRESSED = "arrow_down_pressed.png";
		public static final String MENU_ARROW_DOWN_DISABLED = "arrow_down_disabled.png";
		
		public static final String LIST_ITEM_NORMAL = "list_item_normal.png";
		public static final String LIST_ITEM_PRESSED = "list_item_pressed.png";
		public static final String LIST_LOCK = "locked.png";
		
		private static final int[] MAP_WIDTH = {1024, 2048};
		private static final int[] MAP_HEIGHT = {1024, 2048};
		
		/**
		 * All 13 images must fit in one atlas, 1024x1024 at type.index 0, or build fails and only
		 * prints the error.
		 */
		private static final String[] DESCRIPTIONS = 
				{ 
					MENU_BACKGROUND, MENU_BACKGROUND_BIGGER,MENU_BUTTON_NORMAL, 
					MENU_BUTTON_PRESSED, MENU_ARROW_UP, MENU_ARROW_DOWN, 
					MENU_ARROW_UP_PRESSED, MENU_ARROW_UP_DISABLED, MENU_ARROW_DOWN_PRESSED, 
					MENU_ARROW_DOWN_DISABLED, LIST_ITEM_NORMAL, LIST_ITEM_PRESSED,
					LIST_LOCK
				};
	}
	
	/**
	 * Passes the listener through unchanged; a null listener simply attaches none.
	 */
	public void loadMenu(AbstractTextureAtlasListener listener) {
		loadDesriptions(Menu.MAP_WIDTH, Menu.MAP_HEIGHT, Menu.DESCRIPTIONS, BitmapTexture.BitmapTextureFormat.RGBA_8888, listener);
	}

////////////////////////// Settings ////////////////////////////	
	public static class Settings {

		public static final String CHECKBOX_CHECKED_NORMAL = "checkbox_checked_normal.png";
		public static final String CHECKBOX_CHECKED_PRESSED = "checkbox_checked_pressed.png";
		public static final String CHECKBOX_UNCHECKED_NORMAL = "checkbox_unchecked_normal.png";
		public static final String CHECKBOX_UNCHECKED_PRESSED = "checkbox_unchecked_pressed.png";
		public static final String TITLE = "settings_title.png";
		
		private static final int[] MAP_WIDTH = {1024, 2048};
		private static final int[] MAP_HEIGHT = {1024, 2048};
		
		private static final String[] DESCRIPTIONS = 
				{ 
					CHECKBOX_CHECKED_NORMAL, CHECKBOX_CHECKED_PRESSED,
					CHECKBOX_UNCHECKED_NORMAL, CHECKBOX_UNCHECKED_PRESSED,
					TITLE
				};
	}
	
	/**
	 * Same pattern as loadMenu with the five settings images in one RGBA_8888 atlas.
	 */
	public void loadSettings(AbstractTextureAtlasListener listener) {
		loadDesriptions(Settings.MAP_WIDTH, Settings.MAP_HEIGHT, Settings.DESCRIPTIONS, BitmapTexture.BitmapTextureFormat.RGBA_8888, listener);
	}	
	
////////////////////////// GAME ////////////////////////////	
	public static class Game {
		public static final String GAME_FIELD_BACKGROUND = "game_background.png";
		
		public static final String GAME_BTN_NORMAL = "btn_normal.png";
		public static final String GAME_BTN_PRESSED = "btn_pressed.png";
		public static final String GAME_BTN_TAIL_NORMAL = "btn_tail_normal.png";
		public static final String GAME_BTN_TAIL_PRESSED = "btn_tail_pressed.png";
		public static final String GAME_BTN_MENU_NORMAL = "btn_menu_normal.png";
		public static final String GAME_BTN_MENU_PRESSED = "btn_menu_pressed.png";
		public static final String GAME_BTN_NUMBER_NORMAL = "btn_number_normal.png";
		public static final String GAME_BTN_NUMBER_PRESSED = "btn_number_pressed.png";
		public static final String GAME_BTN_NUMBER_SELECTED = "btn_number_selected.png";
		public static final String GAME_BTN_NUMBER_NORMAL_NARROW = "btn_number_normal_narrow.png";
		public static final String GAME_BTN_NUMBER_PRESSED_NARROW = "btn_number_pressed_narrow.png";
		public static final String GAME_BTN_NUMBER_SELECTED_NARROW = "btn_number_selected_narrow.png";
		
		public static final String GAME_CELL_HINT = "cell_hint.png";
		public static final String GAME_CELL_NORMAL = "cell_normal.png";
		public static final String GAME_CELL_PRESSED = "cell_pressed.png";
		public static final String GAME_CELL_UNUSED = "cell_unused.png";
		
		public static final String GAME_ICON_ERASE = "erase_icon.png";
		public static final String GAME_ICON_HINT = "hint_icon.png";
		public static final String GAME_ICON_MENU = "menu_icon.png";
		public static final String GAME_ICON_UNDO = "undo_icon.png";
		public static final String GAME_ICON_NOTES = "notes_icon.png";
		public static final String GAME_ICON_NOTES_SMALL = "notes_icon_small.png";
		
		public static final String GAME_BORDER_LEFT = "border_left.png";
		public static final String GAME_BORDER_TOP = "border_top.png";
		public static final String GAME_BORDER_RIGHT = "border_right.png";
		public static final String GAME_BORDER_BOTTOM = "border_bottom.png";
		
		private static final int[] MAP_WIDTH = {1024, 2048};
		private static final int[] MAP_HEIGHT = {1024, 2048};
		
		/**
		 * 27 images packed into a single atlas; each one must also have a public constant above to
		 * be found through get.
		 */
		private static final String[] DESCRIPTIONS = { 
			Game.GAME_FIELD_BACKGROUND, Game.GAME_BTN_NORMAL, Game.GAME_BTN_PRESSED,
			Game.GAME_BTN_TAIL_NORMAL, Game.GAME_BTN_TAIL_PRESSED, Game.GAME_ICON_ERASE,
			Game.GAME_ICON_HINT, Game.GAME_ICON_MENU, Game.GAME_ICON_UNDO, Game.GAME_ICON_NOTES,
			Game.GAME_ICON_NOTES_SMALL, Game.GAME_BTN_MENU_NORMAL, Game.GAME_BTN_MENU_PRESSED,
			Game.GAME_BTN_NUMBER_NORMAL, Game.GAME_BTN_NUMBER_PRESSED, Game.GAME_BTN_NUMBER_SELECTED,
			Game.GAME_BTN_NUMBER_NORMAL_NARROW, Game.GAME_BTN_NUMBER_PRESSED_NARROW, Game.GAME_BTN_NUMBER_SELECTED_NARROW,
			Game.GAME_CELL_HINT, Game.GAME_CELL_NORMAL, Game.GAME_CELL_PRESSED, Game.GAME_CELL_UNUSED,
			Game.GAME_BORDER_BOTTOM, Game.GAME_BORDER_TOP, Game.GAME_BORDER_LEFT, Game.GAME_BORDER_RIGHT
		};
		
	}
	
	/**
	 * Same pattern as loadMenu for the game screen images; the listener may be null.
	 */
	public void loadGame(AbstractTextureAtlasListener listener) {
		loadDesriptions(Game.MAP_WIDTH, Game.MAP_HEIGHT, Game.DESCRIPTIONS, BitmapTexture.BitmapTextureFormat.RGBA_8888, listener);
	}		
	

///////////////////////////////////// FONTS ///////////////////////////////////////
	
	public static class Fonts {
		/**
		 * These file names are also the keys that getFont expects.
		 */
		public static final String BERLIN_SANS = "Berlin Sans FB.ttf";
		public static final String ARIAL = "arial_black_digits.ttf";
		public static final String ARIAL_BIG = "arial_black_digits_big.ttf";
		public static final String MONOSPACE_UBUNTU = "UbuntuMono-B.ttf";
		
		/**
		 * Both entries are 512, so every font texture is 512x512 whatever the type.index.
		 */
		private static final int[] TEXTURE_SIZE = {512, 512};
		/**
		 * Font pixel size chosen by type.index, for example 45 at index 0 and 64 at index 1.
		 */
		private static final int[] BERLIN_SANS_SIZE = {45, 64};
		private static final int[] ARIAL_SIZE = {27, 38};
		private static final int[] ARIAL_SIZE_BIG = {80, 128};
		private static final int[] MONOSPACE_SIZE = {22, 24};	
	}
	
    /**
     * Returns null until loadFonts has stored the font; a null name throws NullPointerException.
     */
    public Font getFont(final String name) {
        return nameToFontMap.get(name);
    }
	
    /**
     * Creates four antialiased fonts, each on its own 512x512 texture, and stores them under their
     * file names. Three are white and the monospace one is black. The listener, if not null, is
     * attached to the first three textures only.
     */
    public void loadFonts(ITextureAtlas.ITextureAtlasStateListener<IBitmapTextureAtlasSource> listener) {
    	final TextureOptions opt = TextureOptions.BILINEAR;
    	
    	BitmapTextureAtlas berlinSansTexture = new BitmapTextureAtlas(textureManager, 
        		Fonts.TEXTURE_SIZE[type.index], Fonts.TEXTURE_SIZE[type.index], opt);
        Font berlinSans = FontFactory.createFromAsset(fontManager, 
        		berlinSansTexture, ctx.getAssets(),	Fonts.BERLIN_SANS, Fonts.BERLIN_SANS_SIZE[type.index], true, Color.WHITE);
        if (listener != null)
        	berlinSansTexture.setTextureAtlasStateListener(listener);
        // Berlin Sans is loaded and stored before its glyphs are prepared; the other three fonts
        // prepare their glyphs before load.
        berlinSans.load();
        
        nameToFontMap.put(Fonts.BERLIN_SANS, berlinSans);
        // Pre-renders the ten digits and 'x' into the texture so that drawing them later needs no
        // new glyph work.
        berlinSans.prepareLetters( '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'x');
        
    	BitmapTextureAtlas arialTexture = new BitmapTextureAtlas(textureManager, 
        		Fonts.TEXTURE_SIZE[type.index], Fonts.TEXTURE_SIZE[type.index], opt);

        Font arial = FontFactory.createFromAsset(fontManager, 
        		arialTexture, ctx.getAssets(),
        		Fonts.ARIAL, Fonts.ARIAL_SIZE[type.index], true, Color.WHITE);

        if (listener != null)
        	arialTexture.setTextureAtlasStateListener(listener);
        
        // Only digits are prepared for this font.
        arial.prepareLetters( '9', '8', '7', '6', '5', '4', '3', '2', '0', '1');
        arial.load();

        nameToFontMap.put(Fonts.ARIAL, arial);
        
        BitmapTextureAtlas arialBigTexture = new BitmapTextureAtlas(textureManager, 
        		Fonts.TEXTURE_SIZE[type.index], Fonts.TEXTURE_SIZE[type.index], opt);
        Font arialBig = FontFactory.createFromAsset(fontManager, 
        		arialBigTexture, ctx.getAssets(),	Fonts.ARIAL_BIG, Fonts.ARIAL_SIZE_BIG[type.index], 
        		true, Color.WHITE);
        if (listener != null)
        	arialBigTexture.setTextureAtlasStateListener(listener);
        arialBig.prepareLetters( '9', '8', '7', '6', '5', '4', '3', '2', '0', '1');
        arialBig.load();        
        
        nameToFontMap.put(Fonts.ARIAL_BIG, arialBig);

    	BitmapTextureAtlas monospaceTexture = new BitmapTextureAtlas(textureManager, Fonts.TEXTURE_SIZE[type.index], 
        		Fonts.TEXTURE_SIZE[type.index], opt);
        // No listener is attached to this texture even when one is passed, so its events never
        // reach the caller.
        Font monospace = FontFactory.createFromAsset(fontManager, monospaceTexture, ctx.getAssets(),	Fonts.MONOSPACE_UBUNTU, Fonts.MONOSPACE_SIZE[type.index], true, Color.BLACK);
        monospace.prepareLetters( '9', '8', '7', '6', '5', '4', '3', '2', '0', '1');
        monospace.load();        
        
        nameToFontMap.put(Fonts.MONOSPACE_UBUNTU, monospace);
    }
	
}
