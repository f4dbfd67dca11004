/*
 * Builds and recycles list-row buttons for puzzle groups, one per name in the items array, with a
 * padlock sprite on rows whose group the settings report as unavailable. getView either builds a
 * new button or retitles a recycled one, then hands it to updateView, which finds, creates, shows
 * or hides the lock. The lock is found by being child 0 of the button and carrying the shared
 * LOCK_MARK object as user data. The lock's horizontal place comes from LOCK_X_OFFSET, chosen by
 * the game's type index.
 */
package by.briretor.kakuro.adapter;

import android.content.Context;

import by.briretor.kakuro.resource.Game;
import by.briretor.kakuro.resource.atlas.TextureMap;
import by.briretor.kakuro.scene.item.Button;
import by.briretor.kakuro.settings.SettingsManager;

import org.andengine.entity.IEntity;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.shape.RectangularShape;
import org.andengine.entity.sprite.Sprite;
import org.andengine.opengl.font.Font;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

public class PuzzlesAdapter extends BaseAdapter<String> {

    /**
     * Identity tag put in the lock sprite's user data; getLock compares with == so only sprites
     * tagged here count as locks.
     */
    private final static Object LOCK_MARK = new Object();
    /**
     * Holds two entries, so the type index read in the constructor must be 0 or 1 or setLock
     * throws ArrayIndexOutOfBoundsException.
     */
    public final static float[] LOCK_X_OFFSET = new float[]{60f, 100f};
    private final int index;
    private final Scene scene;
    private final Font font;
    private final ITextureRegion itemNormal;
    private final ITextureRegion itemPressed;
    private final VertexBufferObjectManager vboManager;
    private final SettingsManager settings;
    private final ITextureRegion lockRegion;

    public PuzzlesAdapter(Game game, String[] groupNames) {
        super(groupNames);

        this.index = game.getTypeIndex();
        this.vboManager = game.getEngine().getVertexBufferObjectManager();
        this.scene = game.getSceneManager().getRootScene();

        TextureMap textureMap = game.getTextureMap();
        this.font = textureMap.getFont("Berlin Sans FB.ttf");

        this.itemNormal = textureMap.get("list_item_normal.png");
        this.itemPressed = textureMap.get("list_item_pressed.png");

        this.settings = SettingsManager.getInstance(game.getContext());

        this.lockRegion = textureMap.get("locked.png");
        // Moves the lock texture's top down one texel and shortens it by one, so the sprite drawn
        // from it leaves out the region's top row.
        lockRegion.setTextureY(lockRegion.getTextureY() + 1);
        lockRegion.setTextureHeight(lockRegion.getHeight() - 1);

    }

    private Sprite getLock(Button btn) {
        final Sprite lock;
        // Only child 0 is checked, which matches setLock inserting the lock at index 0; a lock at
        // any other child index is not found.
        if (btn.getChildCount() < 1) {
            lock = null;
        } else {
            IEntity entity = btn.getChild(0);
            if (!(entity instanceof Sprite)) {
                lock = null;
            } else if (entity.getUserData() == LOCK_MARK) {
                lock = (Sprite) entity;
            } else {
                lock = null;
            }
        }
        return lock;
    }

    private void setLock(Button btn) {
        final Sprite lock;
        lock = new Sprite(0, 0, lockRegion, vboManager);
        lock.setUserData(LOCK_MARK);
        // Attaching at index 0 keeps the lock first among the button's children, where getLock
        // looks for it.
        btn.attachChild(lock, 0);
        // Centres the lock vertically: a button 80 high with a lock 40 high gives y = (80 - 40) /
        // 2 = 20.
        lock.setPosition(LOCK_X_OFFSET[index], (btn.getHeight() - lock.getHeight()) / 2f);
    }

    /**
     * Available rows hide their lock and stop its updates. Unavailable rows show their lock, and
     * get one if they have none yet.
     */
    public void updateView(RectangularShape convertView, boolean available) {
        // Shapes that are not Button are left untouched.
        if (convertView instanceof Button) {
            Button convertButton = (Button) convertView;
            if (available) {
                Sprite lock = getLock(convertButton);
                if(lock != null) {
                    lock.setVisible(false);
                    lock.setIgnoreUpdate(true);
                }
            } else {
                Sprite lock = getLock(convertButton);
                if (lock == null) {
                    // The new sprite starts visible, so no show call is needed here.
                    setLock(convertButton);
                } else {
                    lock.setVisible(true);
                    lock.setIgnoreUpdate(false);
                }
            }
        }
    }

    @Override
    public RectangularShape getView(Context context, int pos, RectangularShape convertView) {
        boolean available = settings.isPuzzleGroupAvailable(pos);
        String pName = getItem(pos);
        if (convertView == null) {
            // Touch-area registration is turned off for these rows.
            convertView = new Button.Builder(context, scene, vboManager)
                    .setRegisterTouchArea(false)
                    .setNormalTextureRegion(itemNormal)
                    .setPressedTextureRegion(itemPressed)
                    .setText(font, pName)
                    .build();
        } else {
            ((Button) convertView).setText(pName);
        }
        updateView(convertView, available);
        return convertView;
    }

    @Override
    public int getCount(){
        return items.length;
    }
}
