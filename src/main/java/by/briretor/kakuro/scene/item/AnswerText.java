/*
 * Draws the contents of one puzzle cell: either a centred answer or up to nine small pencil-mark
 * digits in a 3x3 grid. The answer Text and each note Text are made lazily on first use and
 * attached as children. Notes are hidden and shown by toggling visibility and updates, not by
 * detaching them.
 */
package by.briretor.kakuro.scene.item;

import android.graphics.PointF;

import org.andengine.entity.Entity;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.entity.text.Text;
import org.andengine.opengl.font.Font;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.util.color.Color;

public class AnswerText extends Entity {
	
	private static final float NOTE_FONT_SCALE = 0.35f;
	
	private static final int ROWS = 3;
	private static final int COLS = 3;
	
	/**
	 * Nudges applied to both the answer and the notes, in pixels.
	 */
	private static final float ANSWER_TEXT_X_OFFSET = -2;
	private static final float ANSWER_TEXT_Y_OFFSET = -3;
	
	private final float width;
	private final float height;
	private final Font font;
	private final VertexBufferObjectManager vboManager;
	
	private final PointF point = new PointF();
	
	private Text answer;
	private Text[] notes = new Text[9];
	

	public AnswerText(float pX, float pY, float width, float height, Font font, VertexBufferObjectManager vboManager) {
		super(pX, pY);
		this.width = width;
		this.height = height;
		this.font = font;
		this.vboManager = vboManager;
	}


	/**
	 * Modifiers and colour go only to the answer text, and only once setText has created it.
	 * Before that, they are dropped.
	 */
	@Override
	public void registerEntityModifier(IEntityModifier pEntityModifier) {
		if (answer != null) {
			answer.registerEntityModifier(pEntityModifier);
		}
	}


	@Override
	public void setColor(Color pColor) {
		if (answer != null) {
			answer.setColor(pColor);
		}
	}
	
	
	public void setText(String pText) {		
		if (answer == null) {
			answer = new Text(0, 0, font, " ", vboManager);
			answer.setColor(Color.BLACK);
			attachChild(answer);
		}
				
		answer.setText(pText);
		
		// Centres using the new text's size, so each call re-centres for text of a different
		// length.
		float answerX = (width - answer.getWidth()) / 2 + ANSWER_TEXT_X_OFFSET;
		float answerY = (height - answer.getHeight()) / 2 + ANSWER_TEXT_Y_OFFSET;		
		answer.setPosition(answerX, answerY);
	}
	
	
	/**
	 * Gives the corner that centres an item of the given size in slot pos, counted row by row.
	 * Example: pos 4 is row 1, column 1, the middle slot. The result is the shared point field, so
	 * read it before the next call.
	 */
	private PointF getPosition(int pos, float pWidth, float pHeight) {
	
		float slotWidth = width / COLS;
		float slotHeight = height / ROWS;
		
		int row = pos / ROWS;
		int col = pos % COLS;
		
		point.x = col * slotWidth + (slotWidth - pWidth) / 2;
		point.y = row * slotHeight + (slotHeight - pHeight) / 2;
		
		return point;
	}
	
	/**
	 * Accepts digits 1..9 and ignores others. The note is built once, scaled to 35%, and placed
	 * using its unscaled size. Later calls just show it again.
	 */
	public void showNote(int number) {	
		if (number > 0 && number <= notes.length) {
			Text note = notes[number-1];
			if (note == null) {
				note = new Text(0, 0, font, String.valueOf(number), vboManager);
				notes[number-1] = note;
				note.setColor(Color.BLACK);
				note.setScale(NOTE_FONT_SCALE);
				attachChild(note);
				PointF xy = getPosition(number-1, note.getWidth(), note.getHeight());
				note.setPosition(
						xy.x + ANSWER_TEXT_X_OFFSET, 
						xy.y + ANSWER_TEXT_Y_OFFSET);
			}
			note.setIgnoreUpdate(false);
			note.setVisible(true);			
		}		
	}

	/**
	 * Hides without detaching, so showNote can reuse the same Text.
	 */
	public void hideNote(int number) {
		if (number > 0 && number <= notes.length) {
			Text note = notes[number-1];
			if (note != null) {
				note.setIgnoreUpdate(true);
				note.setVisible(false);	
			}
		}		
	}
	
		
	public void clearNotes() {
		for (Text note : notes) {
			if (note != null) {
				note.setIgnoreUpdate(true);
				note.setVisible(false);	
			}		
		}				
	}

}
