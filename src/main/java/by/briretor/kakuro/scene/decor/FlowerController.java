/*
 * Runs a looping animation of flower sprites that fall from fixed spots and grow back there, for a
 * decor layer. addFlowers builds one Flower per parsed point, all drawn through a single
 * SpriteGroup. The scene must call onManagedUpdate each frame, which drives every flower through
 * the GROWING, READY, FALLING and FALLEN states. startFalling and stopFalling set a shared flag
 * that the update loop and touch handler both check. The decor scene's updates are switched on by
 * startFalling and off again once falling has stopped and the last falling flower has landed.
 */
package by.briretor.kakuro.scene.decor;

import android.content.Context;
import android.graphics.Point;

import by.briretor.kakuro.Log;
import by.briretor.kakuro.parser.FlowersMapParser;
import by.briretor.kakuro.resource.Game;
import by.briretor.kakuro.scene.BaseScene;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import javax.microedition.khronos.opengles.GL10;

import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.entity.modifier.MoveModifier;
import org.andengine.entity.modifier.RotationModifier;
import org.andengine.entity.modifier.ScaleModifier;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.sprite.batch.SpriteGroup;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.util.modifier.IModifier;
import org.andengine.util.modifier.ease.EaseBackOut;
import org.andengine.util.modifier.ease.EaseLinear;

public class FlowerController {

	private static final String TAG = FlowerController.class.getSimpleName();	
	
	/** lower bound of the falling area, relative to the screen height */
	private static final float MAX_Y_RATIO = 0.65f;
	/**
	 * Fall time in seconds is 16 plus or minus 2, so it lies in 14..18.
	 */
	private static final float FALL_TIME = 16.0f;
	private static final float FLOWER_ROTATIONS = 360 * 8;
	private static final float FALL_TIME_RANDOM = 4.0f;
	/**
	 * Milliseconds between timed falls range from 500 to 1000.
	 */
	private static final int MAX_FALL_TIME_INTERVAL = 1000;
	private static final int MIN_FALL_TIME_INTERVAL = 500;
	/**
	 * Caps how many flowers fall at once: 10 points allow Math.round(9.0) = 9.
	 */
	private static final float MAX_FALLING_FLOWERS_RATIO = 0.9f;
	
	private static final float GROWTH_TIME = 5.0f;
	/**
	 * Half-side of the square hit box around a flower, in unscaled units.
	 */
	private static final float TOUCHED_AREA = 50.0f;
	/**
	 * Seconds between reshuffles of the flower list.
	 */
	private static final float SHUFFLE_TIMEOUT = 1.0f;
	
	private final BaseScene scene;
	private final Context ctx;
	private final Game game;
	private final float touchArea;
	private final float maxY;
	private final float maxX;
	/**
	 * Wall-clock time in milliseconds before which no timed fall may start.
	 */
	private long nextFallTime;
	/**
	 * Volatile so that a write from another thread is seen by the update loop.
	 */
	private volatile boolean falling = false;
	private boolean registered;
	/**
	 * Counts flowers that have started falling but have not yet been regrown; unregister waits for
	 * it to reach zero.
	 */
	private int fallingFlowers;
	private int maxFallingFlowers;
		
	private List<Flower> flowers;
	/**
	 * Starts at the timeout so that the first update shuffles at once.
	 */
	private float ellapsed = SHUFFLE_TIMEOUT;
	private static Random r = new Random();
	

	public FlowerController(Context ctx, Game game, BaseScene scene) {
		this.ctx = ctx;
		this.game = game;
		this.scene = scene;
		maxY = game.getHeight() * MAX_Y_RATIO;
		maxX = game.getWidth();
		touchArea =  game.getScale() * TOUCHED_AREA;
	}
	
	
	private void register() {
		if (!registered) {
			game.getSceneManager().getDecorScene().setIgnoreUpdate(false);
			registered = true;
		}
	}

	private void unregister() {
		if (registered) {
			game.getSceneManager().getDecorScene().setIgnoreUpdate(true);
			registered = false;
		}
	}	
	
	
	/**
	 * Must run before onManagedUpdate or onAreaTouched, which read the list it creates. Each point
	 * marks a flower centre in unscaled asset units. Subtracting half the region size turns it
	 * into a top-left corner, and scaling moves that into screen units. Every flower starts READY.
	 * If parsing returns null, nothing is built and the list stays null.
	 */
	public void addFlowers() {
		float scale = game.getScale();		
		FlowersMapParser mp = new FlowersMapParser(ctx.getAssets(), game.getBasePath());		
		List<Point> flowerPoints= mp.parse();
		if (flowerPoints == null) {
			Log.w(TAG, "can't create flowers, no parsed points");
			return;
		}

		maxFallingFlowers = Math.round(flowerPoints.size() * MAX_FALLING_FLOWERS_RATIO);
		ITextureRegion flowerRegion = game.getTextureMap().get("flower.png");
		float sdx = flowerRegion.getWidth() / 2f;
		float sdy = flowerRegion.getHeight() / 2f;
		VertexBufferObjectManager vboManager = game.getEngine().getVertexBufferObjectManager();
		
		flowers = new ArrayList<Flower>();
		
		Sprite f;
		float x;
		float y;
		// The group's capacity equals the point count, so all flowers fit in one batch.
		SpriteGroup sg = new SpriteGroup(flowerRegion.getTexture(), flowerPoints.size(), vboManager);
		
		for (Point p : flowerPoints) {
			x = (p.x - sdx) * scale;
			y = (p.y - sdy) * scale;

			f = new Sprite(x, y, flowerRegion, vboManager);
			f.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
			f.setScale(scale);
			sg.attachChild(f);
			// The computed x and y are kept as the home spot that grow() returns the sprite to.
			flowers.add(new Flower(f, maxX, maxY, x, y, scale));
		}		

		scene.attachChild(sg);	
		Collections.shuffle(flowers);
		
		Log.d(TAG, flowerPoints.size() + " flowers created");
	}
	
	public void stopFalling() {
		falling = false;
	}
	
	public void startFalling() {
		register();
		falling = true;
	}	
	
	/**
	 * The loop walks the list in order, and a timed fall takes the first READY flower it meets.
	 * Shuffling every second therefore picks a random flower. Once one falls, nextFallTime moves
	 * 500..1000 ms ahead, so at most one timed fall starts per frame.
	 */
	public void onManagedUpdate(float pSecondsElapsed) {
    	ellapsed += pSecondsElapsed;
    	if (ellapsed >= SHUFFLE_TIMEOUT) {
    		ellapsed = 0;
    		Collections.shuffle(flowers, r);
    	}
    	
    	Flower flower;
    	for (int i = 0; i < flowers.size(); i++) {
    		flower = flowers.get(i);
    		switch (flower.state) {
				case GROWING:
					if (flower.isRipe()) {
						flower.ready();
					}
					break;
					
				case READY:
					if (falling && fallingFlowers < maxFallingFlowers && (System.currentTimeMillis() >= nextFallTime)) {
						fallingFlowers++;
						flower.fall();
						// Example: nextFloat 0.4 gives 500 + round(0.4 * 500) = 700 ms.
						long interval = MIN_FALL_TIME_INTERVAL + Math.round((r.nextFloat() * (MAX_FALL_TIME_INTERVAL - MIN_FALL_TIME_INTERVAL)));
						nextFallTime = System.currentTimeMillis() + interval;
					}
					break;
					
				case FALLING:
					// A flower that leaves the bounds before its move ends is regrown here.
					if (flower.isFallen()) {
						fallingFlowers--;
						flower.grow();
						if (!falling && fallingFlowers == 0) {
							unregister();
						}
					} else {
						flower.manageFalling();
					}
					break;
					
				// The move modifier's finish listener sets FALLEN, so this handles flowers that
				// reach the end of their path.
				case FALLEN:
					fallingFlowers--;
					flower.grow();
					if (!falling && fallingFlowers == 0) {
						unregister();
					}					
					break;
			}
		}
	}
	
	/**
	 * Both deprecated methods have empty bodies, so calls have no effect.
	 */
	@Deprecated
	public void blowToTheRight(float duration) {
	}
	
	@Deprecated
	public void blowToTheLeft(float duration) {
	}
	
	
	/**
	 * Only works while falling is on. It drops every READY flower whose top-left corner lies
	 * within touchArea of the touch on both axes. It does not check the fall cap or change the
	 * timer.
	 */
	public void onAreaTouched(float pTouchAreaLocalX, float pTouchAreaLocalY) {
		if (falling) {
			for (Flower flower : flowers) {
				if (flower.isReady()) {
					float fx = flower.sprite.getX();
					float fy = flower.sprite.getY();
					if (Math.abs(fx-pTouchAreaLocalX) < touchArea && Math.abs(fy-pTouchAreaLocalY) < touchArea) {
						fallingFlowers++;
						flower.fall();
					}
				}
			}
		}
	}
	
	/**
	 * Stores one sprite, its home spot and its state. It also listens to its own move modifier to
	 * learn when a fall has run its course.
	 */
	private static class Flower implements IModifier.IModifierListener<IEntity> {
		
		private static final float OPACITY_CHANGE_MIN_Y_RATIO = 0.75f; 
		private final float scale;		
		private final float maxX;
		private final float maxY;		
		private final Sprite sprite;
		private final float x;
		private final float y;
		
		private ScaleModifier grow;			
		/**
		 * Starts READY, so a flower can fall before it has ever grown.
		 */
		private State state = State.READY;		
		
		public Flower(Sprite sprite, float maxX, float maxY, float x, float y, float scale) {
			this.scale = scale;
			this.maxX = maxX;
			this.maxY = maxY;			
			this.sprite = sprite;
			this.x = x;
			this.y = y;
		}

		
		@Override
		public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {			
			// nothing
		}

		@Override
		public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
			state = State.FALLEN;
		}		
		
		
		/**
		 * Drifts the sprite sideways by up to a quarter of the screen width either way while
		 * moving it linearly down to maxY. The spin ends at 720 + 2880 * (0.5 - r) degrees, that
		 * is -720..2160. Clearing modifiers first stops a grow still running from a touch fall.
		 */
		void fall() {
			state = State.FALLING;
			float fallTime = FALL_TIME + FALL_TIME_RANDOM * (0.5f - r.nextFloat());
			IEntityModifier entityModifier = new MoveModifier(
					fallTime, 
					sprite.getX(), 
					sprite.getX() + maxX/2f * (0.5f - r.nextFloat()),
					sprite.getY(),
					maxY, 
					EaseLinear.getInstance());
			entityModifier.setAutoUnregisterWhenFinished(true);
			// Only the move modifier has this listener, so its end alone sets FALLEN.
			entityModifier.addModifierListener(this);
			IEntityModifier rotateModifier = new RotationModifier(
					fallTime,
					sprite.getRotation(),
					360*2 + FLOWER_ROTATIONS * (0.5f - r.nextFloat()));
			rotateModifier.setAutoUnregisterWhenFinished(true);			
			
			sprite.clearEntityModifiers();
			sprite.registerEntityModifier(rotateModifier);
			sprite.registerEntityModifier(entityModifier);
		}
		
		/**
		 * True once the sprite is past the fall line or fully off either side. The right edge
		 * counts as soon as its left side reaches maxX.
		 */
		public boolean isFallen() {
			return state == State.FALLING 
					&& ((sprite.getY() >= maxY) 
							|| (sprite.getX() <= -sprite.getWidth())
							|| sprite.getX() >= maxX);
		}
		
		
		/**
		 * Puts the sprite back home at scale 0 and full opacity. It then scales up to the stored
		 * scale over 5 seconds, with a back-out ease that overshoots a little before settling.
		 */
		public void grow() {
			state = State.GROWING;
			sprite.setScale(0);
			sprite.setAlpha(1.0f);
			sprite.setPosition(x, y);
			grow = new ScaleModifier(GROWTH_TIME, 0, scale, EaseBackOut.getInstance());
			grow.setAutoUnregisterWhenFinished(true);
			sprite.clearEntityModifiers();
			sprite.registerEntityModifier(grow);
		}
		
		public boolean isRipe() {
			// A null grow also counts as ripe, so a GROWING flower without a modifier moves on at
			// once.
			return state == State.GROWING && (grow == null || grow.isFinished());
		}
		
		public void ready() {
			state = State.READY;
			grow = null;
		}
		
		public boolean isReady() {
			return state == State.READY;
		}		
		
		/**
		 * Fades from opaque at 75% of maxY to transparent at maxY. Example: with maxY 800, the
		 * fade starts at 600, and at y 700 alpha is 1 - 100 / 200 = 0.5.
		 */
		private void manageOpacity() {
			float y = sprite.getY(); 
			if (y > maxY * OPACITY_CHANGE_MIN_Y_RATIO) {
				float alpha = 1.0f -((y - (maxY * OPACITY_CHANGE_MIN_Y_RATIO)) / (maxY * (1-OPACITY_CHANGE_MIN_Y_RATIO)));
				sprite.setAlpha(alpha);
			}
		}
		
		public void manageFalling() {
			if (state ==  State.FALLING) {
				manageOpacity();
			}
		}		
		
	}
	
	private static enum State {

		GROWING,

		READY,

		FALLING,

		FALLEN;

	}


}
