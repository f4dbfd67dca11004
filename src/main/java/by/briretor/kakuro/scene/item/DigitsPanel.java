/*
 * Shows a row of nine digit buttons with a small notes button on the left and turns touches on the
 * row into digit selection. The panel is the only touch area and maps each touch to a column, the
 * notes button included. Each DigitButton keeps its current and previous state, so a press can be
 * undone by reverting. In normal mode a release selects one digit at a time; in notes mode several
 * stay selected.
 */
package by.briretor.kakuro.scene.item;

import android.view.MotionEvent;

import by.briretor.kakuro.Log;
import by.briretor.kakuro.resource.Game;
import by.briretor.kakuro.resource.atlas.TextureMap;
import by.briretor.kakuro.scene.item.DigitsPanel.DigitButton.State;

import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.font.Font;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.util.color.Color;

public class DigitsPanel extends Rectangle
{
	private static final String TAG = DigitsPanel.class.getSimpleName();

	public interface DigitSelectedListener
	{
		public void onDigitSelected(int digit);

		public void onDigitUnselected(int digit);

		/**
		 * Fired on a touch down in the notes column; the panel does not change its own mode here,
		 * only setMode does.
		 */
		void onNotesModeChanged();
	}

	public enum Mode
	{
		NOTES, NORMAL
	}

	public static class DigitButton
	{
		/**
		 * The distance the label moves while pressed, picked by the typeIndex passed in, so
		 * typeIndex has to be 0 or 1.
		 */
		private static final float[] TEXT_MARGIN = { 25.0f, 45.0f };

		public enum State
		{
			NORMAL, PRESSED, SELECTED
		}

		private State state = State.NORMAL;
		private State prevState = State.NORMAL;

		private final int typeIndex;
		private final Text text;
		private final Sprite normal;
		private final Sprite pressed;
		private final Sprite selected;

		public DigitButton(Text text, Sprite normal, Sprite pressed, Sprite selected, int typeIndex)
		{
			this.typeIndex = typeIndex;
			this.text = text;
			this.normal = normal;
			this.pressed = pressed;
			this.selected = selected;
		}

		@Override
		public String toString()
		{
			return "State: " + state;
		}

		/**
		 * Does nothing for the current state. Otherwise swaps the visible sprite, makes the label
		 * white only for SELECTED, and offsets it by the margin on entering PRESSED and back on
		 * leaving, so presses never drift.
		 */
		public void setState(State state)
		{
			if (this.state != state)
			{
				switch (this.state)
				{
				case PRESSED:
					pressed.setVisible(false);
					text.setPosition(text.getX(), text.getY() + TEXT_MARGIN[typeIndex]);
					switch (state)
					{
					case SELECTED:
						selected.setVisible(true);
						text.setColor(Color.WHITE);
						break;
					case NORMAL:
						normal.setVisible(true);
						break;
					}
					break;
				case SELECTED:
					selected.setVisible(false);
					text.setColor(Color.BLACK);
					switch (state)
					{
					case PRESSED:
						pressed.setVisible(true);
						text.setPosition(text.getX(), text.getY() - TEXT_MARGIN[typeIndex]);
						break;
					case NORMAL:
						normal.setVisible(true);
						break;
					}
					break;
				case NORMAL:
					normal.setVisible(false);
					switch (state)
					{
					case PRESSED:
						pressed.setVisible(true);
						text.setPosition(text.getX(), text.getY() - TEXT_MARGIN[typeIndex]);
						break;
					case SELECTED:
						selected.setVisible(true);
						text.setColor(Color.WHITE);
						break;
					}
				}
				// Remembering the state being left is what lets revertState undo a press.
				prevState = this.state;
				this.state = state;
			}
		}

		public State getState()
		{
			return state;
		}

		public State getPrevState()
		{
			return prevState;
		}

		public void revertState()
		{
			setState(prevState);
		}
	}

	private static final int DIGITS = 9;
	/**
	 * Negative, so neighbouring buttons overlap by 3.5 units instead of being spaced apart.
	 */
	private static final float DIGITS_PADDING = -7.0f / 2;
	private static final int NO_INDEX = -1;

	private final DigitButton[] buttons = new DigitButton[DIGITS];
	private final TextureMap textureMap;
	private DigitSelectedListener listener;
	private final VertexBufferObjectManager vboManager;
	/**
	 * The width of one touch column: the layout step times the game scale.
	 */
	private float buttonWidth;
	/**
	 * The index of the button currently shown pressed by a touch, or NO_INDEX when there is none.
	 */
	private int index = NO_INDEX;
	private final float scale;
	private Button smallButtonNotes;
	private Mode mode = Mode.NORMAL;
	/**
	 * Starts false, so a release cannot select a digit until setEnabled(true).
	 */
	private boolean enabled = false;

	public DigitsPanel(Game game, float pX, float pY, float pWidth, float pHeight)
	{
		super(pX, pY, pWidth, pHeight, game.getEngine().getVertexBufferObjectManager());

		game.getSceneManager().getRootScene().registerTouchArea(this);
		textureMap = game.getTextureMap();
		vboManager = game.getEngine().getVertexBufferObjectManager();
		this.setColor(Color.TRANSPARENT);
		
		scale = game.getScale();
		buildNumberButtons(scale, game);
	}

	private void buildNumberButtons(float scale, Game game)
	{
		int typeIndex = game.getTypeIndex();
		ITextureRegion normal = textureMap.get("btn_number_normal_narrow.png");
		ITextureRegion pressed = textureMap.get("btn_number_pressed_narrow.png");
		ITextureRegion selected = textureMap.get("btn_number_selected_narrow.png");

		// E.g. a button 80 wide at scale 1.5 gives (80 - 3.5) * 1.5 = 114.75 per column.
		buttonWidth = (normal.getWidth() + DIGITS_PADDING) * scale;

		Font font = textureMap.getFont("Berlin Sans FB.ttf");
		float x = getWidth() - normal.getWidth();
		// Lays the buttons out right to left from the panel's right edge, so digit 9 is rightmost
		// and buttons[i] shows digit i + 1.
		for (int i = DIGITS - 1; i >= 0; i--)
		{
			Sprite normalSprite = new Sprite(x, 0, normal, vboManager);
			this.attachChild(normalSprite);

			Sprite selectedSprite = new Sprite(x, 0, selected, vboManager);
			selectedSprite.setVisible(false);
			this.attachChild(selectedSprite);

			Sprite pressedSprite = new Sprite(x, normal.getHeight() - pressed.getHeight(), pressed,
					vboManager);
			pressedSprite.setVisible(false);
			this.attachChild(pressedSprite);

			Text textSprite = new Text(0, 0, font, String.valueOf(i + 1), vboManager);
			textSprite.setColor(Color.BLACK);
			float textX = (normalSprite.getWidth() - textSprite.getWidth()) / 2;
			float textY = (normalSprite.getHeight() - textSprite.getHeight()) / 2;
			textSprite.setPosition(x + textX, textY);
			this.attachChild(textSprite);

			buttons[i] = new DigitButton(textSprite, normalSprite, pressedSprite, selectedSprite, typeIndex);
			x -= normal.getWidth() + DIGITS_PADDING;
		}

		smallButtonNotes = new Button.Builder(game.getContext(), game.getSceneManager()
				.getRootScene(), vboManager).setNormalTextureRegion(normal)
				.setPressedTextureRegion(selected).setPosition(1.0f, 0).setIcon(
						textureMap.get("notes_icon_small.png"))
				.setParent(this).setRegisterTouchArea(false).build();
	}

	@Override
	public boolean contains(float x, float y)
	{
		boolean inside = true;
		if (x < this.getX() || y < this.getY())
		{
			inside = false;
		}
		else
		{
			float[] xy = this.convertSceneToLocalCoordinates(x, y);
			if (xy[0] > this.getWidth() || xy[1] > this.getHeight())
			{
				inside = false;
			}
		}
		return inside;
	}

	@Override
	public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX,
			float pTouchAreaLocalY)
	{
		MotionEvent motionEvent = pSceneTouchEvent.getMotionEvent();
		float x;
		int pointerId = motionEvent.getPointerId(0);
		if (pointerId >= 0 && pointerId < motionEvent.getPointerCount())
		{
			x = motionEvent.getX(pointerId) - this.getX();
		}
		else
		{
			x = motionEvent.getX() - this.getX();
		}
		// column under the touch; column 0 is the notes button, the rest are digits
		int current = Math.round((float) Math.floor((x
				- (smallButtonNotes.getX() * scale)) / buttonWidth));
		// E.g. with the notes button at x 1, scale 1 and columns 80 wide, a touch at x 170 gives
		// floor(169 / 80) = 2, which becomes buttons[1], digit 2. Anything left of column 1,
		// negatives included, lands here.
		if (current < 1)
		{
			// The notes column only reacts to a touch down; a digit still drawn pressed goes back
			// to its state before the press.
			if (listener != null && pSceneTouchEvent.isActionDown())
			{
				listener.onNotesModeChanged();
			}
			if (index != NO_INDEX)
			{
				buttons[index].revertState();
				index = NO_INDEX;
			}
			return true;
		}
		else
		{
			current--;
		}
		
		// Touches right of the last column count as digit 9.
		if (current >= DIGITS)
		{
			current = DIGITS - 1;
		}
		Log.d(TAG, "touch event: " + pSceneTouchEvent.getAction() + ", index = " + current);

		// An outside or cancelled touch drops the press without selecting anything.
		if (pSceneTouchEvent.isActionOutside() || pSceneTouchEvent.isActionCancel()
				|| !this.contains(pSceneTouchEvent.getX(), pSceneTouchEvent.getY()))
		{
			if (index != NO_INDEX)
			{
				buttons[index].revertState();
				index = NO_INDEX;
			}
			return true;
		}

		if (pSceneTouchEvent.isActionDown())
		{
			if (index != NO_INDEX)
			{
				buttons[index].revertState();
			}
			buttons[current].setState(State.PRESSED);
			index = current;
		}
		else if (pSceneTouchEvent.isActionMove())
		{
			// Sliding onto another column moves the pressed look there; staying on the same column
			// keeps it.
			if (index != current)
			{
				if (index != NO_INDEX)
				{
					buttons[index].revertState();
				}
				buttons[current].setState(State.PRESSED);
				index = current;
			}
		}
		else if (pSceneTouchEvent.isActionUp())
		{
			Log.d(TAG, "pressed: " + (index + 1));
			if (index != NO_INDEX)
			{
				// A button that was NORMAL before the press is being selected; one that was
				// SELECTED is being unselected.
				if (buttons[index].getPrevState() == State.NORMAL)
				{
					// Normal mode allows a single selection, so every button not NORMAL, the
					// pressed one included, is reset first; notes mode keeps earlier selections.
					if (mode != Mode.NOTES)
					{
						for (int i = 0; i < buttons.length; i++)
						{
							DigitButton button = buttons[i];
							if (button.getState() != DigitButton.State.NORMAL)
							{
								button.setState(DigitButton.State.NORMAL);
							}
						}
					}
					// When disabled, the press is simply undone and the listener hears nothing.
					if (enabled)
					{
						buttons[index].setState(State.SELECTED);
						if (listener != null)
						{
							listener.onDigitSelected(index + 1);
						}
					}
					else
					{
						buttons[index].setState(State.NORMAL);
					}
				}
				else
				{
					buttons[index].setState(State.NORMAL);
					if (listener != null)
					{
						listener.onDigitUnselected(index + 1);
					}
				}
			}
			index = NO_INDEX;
		}
		return true;
	}

	public void clearSelection()
	{
		for (DigitButton button : buttons)
		{
			button.setState(State.NORMAL);
		}
	}

	/**
	 * Only acts in normal mode and for digits 1 to 9; e.g. select(3) selects buttons[2] and sets
	 * all others to NORMAL.
	 */
	public void select(int digit)
	{
		if (mode == Mode.NORMAL)
		{
			int index = digit - 1;
			if (index >= 0 && index < buttons.length)
			{
				for (int i = 0; i < buttons.length; i++)
				{
					buttons[i].setState(i == index ? State.SELECTED : State.NORMAL);
				}
			}
		}
	}

	/**
	 * Clears every selection and disables the panel until setEnabled(true) is called again.
	 */
	@Override
	public void reset()
	{
		clearSelection();
		enabled = false;
	}

	/**
	 * Switching to notes shows the notes button pressed and clears all selections; switching back
	 * only restores the notes button and keeps any selection.
	 */
	public void setMode(Mode mode)
	{
		switch (mode)
		{
		case NORMAL:
			smallButtonNotes.setNormal();
			break;
		case NOTES:
			smallButtonNotes.setPressed();
			clearSelection();
			break;
		}
		this.mode = mode;
	}

	public void setSelectionListener(DigitSelectedListener listener)
	{
		this.listener = listener;
	}

	/**
	 * Only acts in notes mode; entry i selects or clears the button for digit i + 1.
	 */
	public void select(boolean[] notes)
	{
		if (mode == Mode.NOTES)
		{
			for (int i = 0; i < notes.length; i++)
			{
				buttons[i].setState(notes[i] ? State.SELECTED : State.NORMAL);
			}
		}
	}

	public void setEnabled(boolean enabled)
	{
		this.enabled = enabled;
	}
}
