/*
 * Draws the animated backdrop behind the menus: a globe, a decorative overlay, a footer pinned to
 * the screen bottom, and flowers run by a FlowerController, while the scene also serves as a
 * full-screen touch area that forwards touches to the flowers. Navigation calls rotateForward or
 * rotateBackward, which always blow the flowers and cycle currentGlobePartIndex, and snap the
 * globe to a 60-degree boundary only when the release properties allow a full globe. replaceGlobe
 * swaps the placeholder sprite for a GlobeSprite built from four quadrant textures. The rotation
 * modifiers toggle the globe's ignore-update flag, which GlobeSprite uses to hide quadrants lying
 * off screen while at rest.
 */
package by.briretor.kakuro.scene;

import android.content.Context;

import by.briretor.kakuro.Log;
import by.briretor.kakuro.navigation.NavigationController;
import by.briretor.kakuro.resource.Game;
import by.briretor.kakuro.scene.decor.FlowerController;
import by.briretor.kakuro.settings.ReleaseProperties;

import org.andengine.entity.Entity;
import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.RotationModifier;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.sprite.Sprite;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.util.modifier.ease.IEaseFunction;

public class DecorScene extends BaseScene implements Scene.ITouchArea {

    private Entity globe;
    /**
     * Step counter kept in 0..3 by the wraps in rotateForward and rotateBackward; showOnly uses it
     * as an index into the parts array.
     */
    private int currentGlobePartIndex = 0;
    private FlowerController flowerController;
    private final boolean hasFullGlobe;

    private static final int GLOBE_PARTS = 4;
    private static final float GLOBE_X_OFFSET = -0.34f; // share of globe width
    private static final float SECTOR = 60f;

    public DecorScene(final Game game, final int width, final int height, final float scale) {
        super(game, width, height, scale);

        final Context ctx = game.getContext().getApplicationContext();
        ReleaseProperties releaseProperties = ReleaseProperties.getInstance(ctx);
        hasFullGlobe = releaseProperties.hasFullGlobe();

        globe = new Sprite(0, 0, textureMap.get("globe_part.png"), vboManager);
        globe.setScaleCenter(0, 0);
        globe.setScale(scale);
        attachChild(globe);

        final Sprite decorOverlay = new Sprite(0, 0, textureMap.get("decor_overlay.png"), vboManager);
        decorOverlay.setScaleCenter(0, 0);
        decorOverlay.setScale(scale);
        attachChild(decorOverlay);

        final Sprite decorFooter = new Sprite(0, 0, textureMap.get("decor_footer.png"), vboManager);
        decorFooter.setScaleCenter(0, 0);
        decorFooter.setScale(scale);
        // Pins the footer to the bottom edge: with height 800 and a scaled footer height of 100 it
        // sits at y 700.
        decorFooter.setPosition(0, height - decorFooter.getHeightScaled());
        attachChild(decorFooter);

        sceneManager.getRootScene().registerTouchArea(this);

        flowerController = new FlowerController(ctx, game, this);
        flowerController.addFlowers();
    }

    public void replaceGlobe() {
        globe.setVisible(false);
        globe.setIgnoreUpdate(true);
        globe.detachSelf();

        globe = new GlobeSprite(width, height, vboManager);

        // init globe parts
        // each texture region is shrunk by 1 pixel on every side
        ITextureRegion textureRegion = textureMap.get("globe_texture_part_1.png");
        // Starts one texel in and drops two per axis, so a 256-wide region becomes 254 wide
        // starting at x+1.
        textureRegion.setTexturePosition(textureRegion.getTextureX() + 1, textureRegion.getTextureY() + 1);
        textureRegion.setTextureSize(textureRegion.getWidth() - 2, textureRegion.getHeight() - 2);
        // The four parts form a 2x2 grid offset by part 1's size: 1 top left, 2 top right, 3
        // bottom left, 4 bottom right.
        final Sprite globePart_1 = new Sprite(0, 0, textureRegion, vboManager);
        globe.attachChild(globePart_1);

        textureRegion = textureMap.get("globe_texture_part_2.png");
        textureRegion.setTexturePosition(textureRegion.getTextureX() + 1, textureRegion.getTextureY() + 1);
        textureRegion.setTextureSize(textureRegion.getWidth() - 2, textureRegion.getHeight() - 2);
        final Sprite globePart_2 = new Sprite(globePart_1.getWidth(), 0, textureRegion, vboManager);
        globe.attachChild(globePart_2);

        textureRegion = textureMap.get("globe_texture_part_3.png");
        textureRegion.setTexturePosition(textureRegion.getTextureX() + 1, textureRegion.getTextureY() + 1);
        textureRegion.setTextureSize(textureRegion.getWidth() - 2, textureRegion.getHeight() - 2);
        final Sprite globePart_3 = new Sprite(0, globePart_1.getHeight(), textureRegion, vboManager);
        globe.attachChild(globePart_3);

        textureRegion = textureMap.get("globe_texture_part_4.png");
        textureRegion.setTexturePosition(textureRegion.getTextureX() + 1, textureRegion.getTextureY() + 1);
        textureRegion.setTextureSize(textureRegion.getWidth() - 2, textureRegion.getHeight() - 2);
        final Sprite globePart_4 = new Sprite(globePart_1.getWidth(), globePart_1.getHeight(), textureRegion, vboManager);
        globe.attachChild(globePart_4);

        ((GlobeSprite) globe).setGlobeParts(new Sprite[] { globePart_1, globePart_2, globePart_4, globePart_3 });

        // The parts array is ordered 1, 2, 4, 3, clockwise around the grid, matching
        // PARTS_INDEXES. A z-index of -1 plus sortChildren draws the new globe behind the overlay
        // and footer, which keep z-index 0; attached last without the sort, it would draw on top.
        globe.setZIndex(-1);
        globe.setScaleCenter(0, 0);
        globe.setScale(scale);
        // Shifts the globe left by 34% of its full scaled width: two parts 256 wide at scale 1
        // give x = 512 * -0.34 = -174.08.
        globe.setPosition(scale * (globePart_1.getWidth() + globePart_2.getWidth()) * GLOBE_X_OFFSET, 0);
        // The pivot is the corner where the four parts meet, scaled like the sprite.
        globe.setRotationCenter(globePart_1.getWidth() * scale, globePart_1.getHeight() * scale);

        attachChild(globe);
        sortChildren();
    }

    public void rotateForward(float duration) {
        // Only a full globe turns; the flowers and the part index advance either way. Forward
        // turns the globe right, decreasing its rotation, and blows the flowers left.
        if (hasFullGlobe) {
            globe.clearEntityModifiers();
            RotateToTheRightModifier.register(duration, globe);
        }

        flowerController.blowToTheLeft(duration);

        currentGlobePartIndex++;
        if (currentGlobePartIndex >= GLOBE_PARTS) {
            currentGlobePartIndex = 0;
        }
    }

    public void rotateBackward(float duration) {
        if (hasFullGlobe) {
            globe.clearEntityModifiers();
            RotateToTheLeftModifier.register(duration, globe);
        }

        flowerController.blowToTheRight(duration);

        currentGlobePartIndex--;
        if (currentGlobePartIndex < 0) {
            currentGlobePartIndex = GLOBE_PARTS - 1;
        }
    }

    @Override
    protected void onManagedUpdate(final float pSecondsElapsed) {
        super.onManagedUpdate(pSecondsElapsed);
        flowerController.onManagedUpdate(pSecondsElapsed);
    }

    public FlowerController getFlowerController() {
        return flowerController;
    }

    @Override
    public boolean contains(float pX, float pY) {
        // Covers the whole width-by-height area in local coordinates, so any touch inside the
        // screen region is offered to this area.
        return pX >= 0 && pX < width && pY >= 0 && pY < height;
    }

    @Override
    public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
        flowerController.onAreaTouched(pTouchAreaLocalX, pTouchAreaLocalY);
        // Returning false leaves the touch unconsumed, so other touch areas on the root scene
        // still get it.
        return false;
    }

    @Deprecated
    public void setGlobeVisible(final boolean visible) {
        // Showing hides only the quadrants that do not overlap the screen; hiding leaves just the
        // part at currentGlobePartIndex visible.
        if (visible) {
            ((GlobeSprite) globe).manageInvisibleParts();
        } else {
            ((GlobeSprite) globe).showOnly(currentGlobePartIndex);
        }
    }

    private static class GlobeSprite extends Entity {

        private static final String TAG = GlobeSprite.class.getSimpleName();

        /**
         * Maps a position in the parts array to the texture number of that quadrant, used only in
         * log output.
         */
        private static final int[] PARTS_INDEXES = new int[] { 1, 2, 4, 3 }; // sorted indexes according to initial view
        private Sprite[] parts;
        /**
         * Unattached rectangle the size of the screen at the origin, used only as a collision box
         * to test which parts overlap the visible area.
         */
        private final Rectangle screen;

        public GlobeSprite(float width, float height, VertexBufferObjectManager vboManager) {
            screen = new Rectangle(0, 0, width, height, vboManager);
        }

        public void setGlobeParts(final Sprite[] parts) {
            this.parts = parts;
        }

        private void manageInvisibleParts() {
            int visible = 0;
            for (int i = 0; i < parts.length; i++) {
                final Sprite part = parts[i];
                final boolean collides = screen.collidesWith(part);
                if (collides) {
                    visible++;
                }
                part.setVisible(collides);
            }
            Log.d(TAG, "visible globe parts = " + visible);
        }

        @Override
        public void setIgnoreUpdate(boolean pIgnoreUpdate) {
            super.setIgnoreUpdate(pIgnoreUpdate);
            if (pIgnoreUpdate) {
                manageInvisibleParts();
            } else {
                for (final Sprite sprite : parts) {
                    sprite.setVisible(true);
                }
                Log.d(TAG, "visible globe parts = " + parts.length);
            }
        }

        public void showOnly(final int currentGlobePartIndex) {
            if (currentGlobePartIndex >= 0 && currentGlobePartIndex < parts.length) {
                for (int i = 0; i < parts.length; i++) {
                    final Sprite part = parts[i];
                    part.setVisible(i == currentGlobePartIndex);
                }
                Log.d(TAG, "only one globe part is visible = " + PARTS_INDEXES[currentGlobePartIndex]);
            } else {
                Log.e(TAG, "showOnly, incorrect index " + currentGlobePartIndex);
            }
        }
    }

    private static class RotateToTheRightModifier extends GlobeRotationModifier {

        private static final String TAG = RotateToTheRightModifier.class.getSimpleName();

        public static void register(final float duration, final IEntity globe) {
            // Java's % keeps the sign, so the angle stays within (-360, 360) and the remainder may
            // be negative. When more than half a sector past a boundary on the negative side, the
            // target skips one sector further: -100 gives remainder -40, 20 < 30, target -180; -70
            // gives target -120; 0 gives -60.
            float fromRotation = globe.getRotation() % 360;
            final float toRotation;
            final float remainder = fromRotation % SECTOR;
            if (SECTOR + remainder < SECTOR / 2) {
                toRotation = fromRotation - SECTOR * 2 - remainder;
            } else {
                toRotation = fromRotation - SECTOR - remainder;
            }
            // An entity that ignores updates does not run its modifiers, so the flag is cleared
            // before registering; on a GlobeSprite this also makes every part visible.
            globe.setIgnoreUpdate(false);
            globe.registerEntityModifier(new RotateToTheRightModifier(duration, fromRotation, toRotation));
        }

        private RotateToTheRightModifier(float pDuration, float pFromRotation, float pToRotation) {
            super(pDuration, pFromRotation, pToRotation, NavigationController.getEaseFunction());
            setAutoUnregisterWhenFinished(true);
            Log.d(TAG, "start: " + pFromRotation + ", end: " + pToRotation);
        }
    }

    private static class RotateToTheLeftModifier extends GlobeRotationModifier {

        private static final String TAG = RotateToTheLeftModifier.class.getSimpleName();

        public static void register(final float duration, final IEntity globe) {
            float fromRotation = globe.getRotation() % 360;
            // Rounds up to the next multiple of 60: 0 goes to 60, and 100 (remainder 40) goes to
            // 120.
            final float toRotation = fromRotation + SECTOR - (fromRotation % SECTOR);
            globe.setIgnoreUpdate(false);
            globe.registerEntityModifier(new RotateToTheLeftModifier(duration, fromRotation, toRotation));
        }

        private RotateToTheLeftModifier(float pDuration, float pFromRotation, float pToRotation) {
            super(pDuration, pFromRotation, pToRotation, NavigationController.getEaseFunction());
            setAutoUnregisterWhenFinished(true);
            Log.d(TAG, "start: " + pFromRotation + ", end: " + pToRotation);
        }
    }

    private static abstract class GlobeRotationModifier extends RotationModifier {
        public GlobeRotationModifier(final float pDuration, final float pFromRotation, final float pToRotation, final IEaseFunction func) {
            super(pDuration, pFromRotation, pToRotation, func);
        }

        @Override
        protected final void onModifierFinished(IEntity pItem) {
            super.onModifierFinished(pItem);
            pItem.setIgnoreUpdate(true);
        }
    }
}
