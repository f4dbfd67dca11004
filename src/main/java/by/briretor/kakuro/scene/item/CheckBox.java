/*
 * Draws a two-state check box as a four-tile sprite, with an optional text label attached as a
 * child, and sets the tile on every state change. A touch down shows the pressed tile. A release
 * inside flips the checked flag, notifies the listener and plays a click. A cancel or a drag
 * outside drops the pressed look without flipping. The nested Builder collects textures, text,
 * position and parent, then creates the box, attaches it and by default registers it with the
 * scene.
 */
package by.briretor.kakuro.scene.item;

import android.content.Context;

import by.briretor.kakuro.sound.SoundPlayer;

import org.andengine.entity.Entity;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.sprite.TiledSprite;
import org.andengine.entity.text.Text;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.font.Font;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.texture.region.TiledTextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.util.color.Color;

public class CheckBox extends TiledSprite
{
	public interface OnCheckStateListener
	{
		public void onCheckStateChanged(CheckBox checkBox, boolean checked);
	}

	/**
	 * Each index is the tile position of that look in the region built by the constructor, so this
	 * order must match the order of regions passed there.
	 */
	private enum State
	{
		NORMAL_UNCHECKED(0),
		PRESSED_UNCHECKED(1),
		NORMAL_CHECKED(2),
		PRESSED_CHECKED(3);

		final int index;

		private State(int index)
		{
			this.index = index;
		}
	}

	private final Context ctx;
	private OnCheckStateListener listener;
	private State state = State.NORMAL_UNCHECKED;
	private Text textSprite;

	/**
	 * The box takes its size from the normal-unchecked region, and the four regions become tiles 0
	 * to 3 in State order.
	 */
	private CheckBox(Context ctx, float pX, float pY, ITextureRegion textureNormalUnchecked,
			ITextureRegion texturePressedUnchecked, ITextureRegion textureNormalChecked,
			ITextureRegion texturePressedChecked, VertexBufferObjectManager pVertexBufferObjectManager)
	{
		super(pX, pY, textureNormalUnchecked.getWidth(), textureNormalUnchecked.getHeight(),
				new TiledTextureRegion(textureNormalUnchecked.getTexture(), new ITextureRegion[] {
						textureNormalUnchecked, texturePressedUnchecked,
						textureNormalChecked, texturePressedChecked }), pVertexBufferObjectManager);

		this.ctx = ctx;
	}

	/**
	 * Always returns true, so the event counts as handled. A move that stays inside the box
	 * matches none of the branches and changes nothing.
	 */
	@Override
	public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX,
			float pTouchAreaLocalY)
	{
		if (pSceneTouchEvent.isActionDown())
		{
			setPressed(true);
		}
		else if (pSceneTouchEvent.isActionCancel()
				|| !contains(pSceneTouchEvent.getX(), pSceneTouchEvent.getY()))
		{
			// Drops a pressed look and keeps the checked flag as it was before the press, e.g.
			// PRESSED_CHECKED becomes NORMAL_CHECKED; there is no listener call and no sound.
			setChecked(state == State.PRESSED_CHECKED || state == State.NORMAL_CHECKED);
		}
		else if (pSceneTouchEvent.isActionUp()
				&& (state == State.PRESSED_CHECKED || state == State.PRESSED_UNCHECKED))
		{
			setPressed(false);
		}
		return true;
	}

	/**
	 * Sets the look directly, dropping any pressed look, with no listener call and no sound.
	 */
	public void setChecked(boolean checked)
	{
		if (checked)
		{
			state = State.NORMAL_CHECKED;
		}
		else
		{
			state = State.NORMAL_UNCHECKED;
		}
		setCurrentTileIndex(state.index);
	}

	/**
	 * Pressing moves a normal state to its pressed twin; releasing a pressed state flips the
	 * checked flag, tells the listener, then plays the click. Any other combination keeps the
	 * state but still refreshes the tile.
	 */
	private void setPressed(boolean pressed)
	{
		switch (state)
		{
		case NORMAL_UNCHECKED:
			if (pressed)
			{
				state = State.PRESSED_UNCHECKED;
			}
			break;
		case PRESSED_UNCHECKED:
			if (!pressed)
			{
				state = State.NORMAL_CHECKED;
				if (listener != null)
				{
					listener.onCheckStateChanged(this, true);
				}
				SoundPlayer.getInstance(ctx).playClick();
			}
			break;
		case NORMAL_CHECKED:
			if (pressed)
			{
				state = State.PRESSED_CHECKED;
			}
			break;
		case PRESSED_CHECKED:
			if (!pressed)
			{
				state = State.NORMAL_UNCHECKED;
				if (listener != null)
				{
					listener.onCheckStateChanged(this, false);
				}
				SoundPlayer.getInstance(ctx).playClick();
			}
			break;
		}
		setCurrentTileIndex(state.index);
	}

	/**
	 * A hidden box reports no hit, so onAreaTouched treats every event on it other than a touch
	 * down as a touch outside.
	 */
	@Override
	public boolean contains(float pX, float pY)
	{
		return isVisible() ? super.contains(pX, pY) : false;
	}

	/**
	 * Scales only the label; does nothing when the box was built without text.
	 */
	public void setTextScale(float scale)
	{
		if (textSprite != null)
		{
			textSprite.setScale(scale);
		}
	}

	/**
	 * Collects the settings for one check box; all four texture regions are required, and the rest
	 * are optional.
	 */
	public static class Builder
	{
		private final Context ctx;
		private final Scene scene;
		private final VertexBufferObjectManager vboManager;

		private float x;
		private float y;
		private Entity parent;
		private OnCheckStateListener listener;
		private ITextureRegion normalUncheckedRegion;
		private ITextureRegion pressedUncheckedRegion;
		private ITextureRegion normalCheckedRegion;
		private ITextureRegion pressedCheckedRegion;
		private String text;
		private Color color = Color.BLACK;
		private Font font;
		private float textLeftMargin;
		private boolean register = true;

		public Builder(Context ctx, Scene scene, VertexBufferObjectManager vboManager)
		{
			this.scene = scene;
			this.vboManager = vboManager;
			this.ctx = ctx;
		}

		public Builder setRegisterTouchArea(boolean register)
		{
			this.register = register;
			return this;
		}

		public Builder setTextLeftMargin(float textLeftMargin)
		{
			this.textLeftMargin = textLeftMargin;
			return this;
		}

		public Builder setParent(Entity parent)
		{
			this.parent = parent;
			return this;
		}

		public Builder setOnCheckStateListener(OnCheckStateListener listener)
		{
			this.listener = listener;
			return this;
		}

		public Builder setNormalUncheckedTextureRegion(ITextureRegion region)
		{
			this.normalUncheckedRegion = region;
			return this;
		}

		public Builder setPressedUncheckedTextureRegion(ITextureRegion region)
		{
			this.pressedUncheckedRegion = region;
			return this;
		}

		public Builder setNormalCheckedTextureRegion(ITextureRegion region)
		{
			this.normalCheckedRegion = region;
			return this;
		}

		public Builder setPressedCheckedTextureRegion(ITextureRegion region)
		{
			this.pressedCheckedRegion = region;
			return this;
		}

		public Builder setText(Font font, String text)
		{
			this.font = font;
			this.text = text;
			return this;
		}

		public Builder setPosition(float x, float y)
		{
			this.x = x;
			this.y = y;
			return this;
		}

		public Builder setColor(Color color)
		{
			this.color = color;
			return this;
		}

		public CheckBox build()
		{
			if (normalUncheckedRegion == null || normalCheckedRegion == null
					|| pressedUncheckedRegion == null || pressedCheckedRegion == null)
			{
				throw new RuntimeException("no textures set");
			}

			CheckBox check = new CheckBox(ctx, x, y, normalUncheckedRegion, pressedUncheckedRegion,
					normalCheckedRegion, pressedCheckedRegion, vboManager);
			// Scaling then grows the box, label included, from its top-left corner.
			check.setScaleCenter(0, 0);
			check.listener = this.listener;
			if (this.text != null && font != null)
			{
				check.textSprite = new Text(0, 0, font, text, vboManager);
				// Centres the label in the part of the box right of the margin; e.g. width 200,
				// margin 40 and text width 60 give 40 + (200 - 40 - 60) / 2 = 90.
				float x = textLeftMargin + (check.getWidth() - textLeftMargin - check.textSprite.getWidth()) / 2;
				float y = (check.getHeight() - check.textSprite.getHeight()) / 2;
				check.attachChild(check.textSprite);
				check.textSprite.setPosition(x, y);
				check.textSprite.setColor(this.color);
			}
			if (parent != null)
			{
				parent.attachChild(check);
			}

			if (register)
			{
				scene.registerTouchArea(check);
			}

			return check;
		}
	}
}
