/*
 * Provides a ButtonSprite that plays a click sound, can block touches, and keeps an optional
 * centred label and icon in step with itself. Instances come only from the nested Builder. It
 * picks a constructor from the textures given, adds the label and icon as children, and attaches
 * the button and registers its touch area. Modifier, visibility and enabled changes on the button
 * are passed on to its children.
 */
package by.briretor.kakuro.scene.item;

import android.content.Context;

import by.briretor.kakuro.sound.SoundPlayer;

import org.andengine.entity.Entity;
import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.sprite.ButtonSprite;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.font.Font;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.texture.region.ITiledTextureRegion;
import org.andengine.opengl.texture.region.TiledTextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.util.color.Color;

public class Button extends ButtonSprite {
	
	private static final float DISABLED_ALPHA = 0.3f;	
	private static final float ENABLED_ALPHA = 1.0f;		
	
	private final Context ctx;
	private Text textSprite;
	private Sprite iconSprite;
	/**
	 * When false, touches are refused before ButtonSprite sees them, so no press state or click
	 * follows.
	 */
	private boolean clickable = true;
	
	private Button(Context ctx, float pX, float pY, ITextureRegion pNormalTextureRegion, ITextureRegion pPressedTextureRegion, 
			ITextureRegion pDisabledTextureRegion, VertexBufferObjectManager pVertexBufferObjectManager, 
			OnClickListener pOnClickListener) {
		super(pX, pY, pNormalTextureRegion, pPressedTextureRegion, pDisabledTextureRegion, pVertexBufferObjectManager, pOnClickListener);
		this.ctx = ctx;
	}  
	
	private Button(Context ctx, float pX, float pY, ITextureRegion pNormalTextureRegion, ITextureRegion pPressedTextureRegion, 
			VertexBufferObjectManager pVertexBufferObjectManager, OnClickListener pOnClickListener) {
		super(pX, pY, pNormalTextureRegion, pPressedTextureRegion, pVertexBufferObjectManager, pOnClickListener);
		this.ctx = ctx;
	}        
	
	private Button(Context ctx, float pX, float pY, ITiledTextureRegion pTiledTextureRegion, 
			VertexBufferObjectManager pVertexBufferObjectManager, OnClickListener pOnClickListener) {
		super(pX, pY, pTiledTextureRegion, pVertexBufferObjectManager, pOnClickListener);
		this.ctx = ctx;
	}
	

	@Override
	public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
		return clickable ? super.onAreaTouched(pSceneTouchEvent, pTouchAreaLocalX, pTouchAreaLocalY) : false;
	}


	/**
	 * Each child gets its own deep copy, so the label and icon run the same animation as the
	 * button without sharing one modifier instance.
	 */
	@Override
	public void registerEntityModifier(IEntityModifier pEntityModifier) {
		super.registerEntityModifier(pEntityModifier);
		int n = getChildCount();
		for (int i = 0; i < n; i++) {
			IEntity child = getChild(i);
			child.registerEntityModifier(pEntityModifier.deepCopy());
		}
	}


	@Override
	public void setVisible(boolean pVisible) {
		super.setVisible(pVisible);
		if (textSprite != null) {
			textSprite.setVisible(pVisible);
		}
	}
	

	public void setClickable(boolean clickable) {
		this.clickable = clickable;
	}
	

	/**
	 * These set the tile directly from ButtonSprite's state indices, for showing a state without a
	 * touch.
	 */
	public void setPressed() {
		setCurrentTileIndex(State.PRESSED.getTiledTextureRegionIndex());
    }
	
	public void setNormal() {
		setCurrentTileIndex(State.NORMAL.getTiledTextureRegionIndex());
    }


	/**
	 * Fades every child, label and icon alike, to 30% when disabled and back to full when enabled.
	 * The catch ends the loop if the child count drops during it.
	 */
	@Override
	public void setEnabled(boolean pEnabled) {
		super.setEnabled(pEnabled);
		IEntity entity;
		int n = getChildCount();
		for (int i = 0; i < n; i++) {
			try {
				entity = getChild(i);
				entity.setAlpha(pEnabled ? ENABLED_ALPHA : DISABLED_ALPHA);
			} catch (IndexOutOfBoundsException e) {
				break;
			}
		}
	}


	/**
	 * The text setters need a button built with both text and font. Otherwise textSprite is null.
	 */
	public void setTextColor(Color color) {
		textSprite.setColor(color);
	}
	

	public void setTextScale(float scale) {
		textSprite.setScale(scale);
	}
	
	/**
	 * Re-centres using the new label size. It does not redo the builder's shrink-to-fit.
	 */
	public void setText(String text) {
				
		textSprite.setText(text);		
		float tx = (getWidth() - textSprite.getWidth()) / 2;
		float ty = (getHeight() - textSprite.getHeight()) / 2;		
		textSprite.setPosition(tx, ty);
	}
	

	public void setIconScale(float scale) {
		if (iconSprite != null) {
			iconSprite.setScale(scale);
		}
	}


	/**
	 * Runs on each click alongside the listener passed to the constructor.
	 */
	@Override
	protected void onClick(ButtonSprite pButtonSprite, float pTouchAreaLocalX, float pTouchAreaLocalY) {
		SoundPlayer.getInstance(ctx).playClick();
	}



	public static class Builder {
		private final Context ctx;
		private final Scene scene;
		private final VertexBufferObjectManager vboManager;
		
		private Font font;
		private String text;		
		private ITextureRegion normalTextureRegion;
		private ITextureRegion pressedTextureRegion;
		private ITextureRegion disabledTextureRegion;
		private ITextureRegion icon;
		private float iconMarginX;
		private TiledTextureRegion tiledTextureRegion;
		private float x;
		private float y;
		private Entity parent;
		private OnClickListener onClickListener;
		private Color color = Color.BLACK;
		private int paddingLeft;
		private int paddingTop;
		private int paddingRight;
		private int paddingBottom;
		/**
		 * Defaults to true, so built buttons receive touches unless told otherwise.
		 */
		private boolean register = true;
		
		

		public Builder(Context ctx, Scene scene, VertexBufferObjectManager manager) {
			this.ctx = ctx;
			this.scene = scene;
			this.vboManager = manager;
		}
		
		public Builder setRegisterTouchArea(boolean register) {
			this.register = register;
			return this;
		}
		
		public Builder setParent(Entity parent) {
			this.parent = parent;
			return this;
		}
    	
		public Builder setOnClickListener(OnClickListener listener) {
			this.onClickListener = listener;
			return this;
		}
		
		public Builder setNormalTextureRegion(ITextureRegion normal) {
			this.normalTextureRegion = normal;
			return this;
		}
		
		public Builder setPressedTextureRegion(ITextureRegion pressed) {
			this.pressedTextureRegion = pressed;
			return this;
		}
		
		public Builder setDisabledTextureRegion(ITextureRegion disabled) {
			this.disabledTextureRegion = disabled;
			return this;
		}
		
		public Builder setText(Font f, String text) {
			this.font = f;
			this.text = text;
			return this;
		}		
		
		public Builder setIcon(ITextureRegion icon) {
			this.icon = icon;
			return this;
		}
		
		public Builder setIconMarginX(float margin) {
			this.iconMarginX = margin;
			return this;
		}
		
		public Builder setPosition(float x, float y) {
			this.x = x;
			this.y = y;
			return this;
		}
		
		public Builder setColor(Color color) {
			this.color = color;
			return this;
		}
    	
		public Builder setPadding(int left, int top, int right, int bottom) {
			paddingLeft = left;
			paddingTop = top;
			paddingRight = right;
			paddingBottom = bottom;
			return this;
		} 		
		
		/**
		 * Needs either a tiled region, or both the normal and pressed regions, and throws
		 * otherwise. A tiled region wins over separate ones, and the disabled region is used only
		 * when given.
		 */
		public Button build() {
			if (tiledTextureRegion == null && (normalTextureRegion == null || pressedTextureRegion == null)) {
				throw new RuntimeException("no textures set");
			}
			
			Button button;    
			if (tiledTextureRegion != null) {
				button = new Button(ctx, x, y, tiledTextureRegion, vboManager, onClickListener);
			} else if (disabledTextureRegion != null) {    			
	    		button = new Button(ctx, x, y, normalTextureRegion, pressedTextureRegion, disabledTextureRegion,
	    				vboManager, onClickListener);
	    	} else {
	    		button = new Button(ctx, x, y, normalTextureRegion, pressedTextureRegion,
	    				vboManager, onClickListener);
	    	}
			
			// Scaling from the top-left keeps the button's position fixed when it is scaled.
			button.setScaleCenter(0, 0);
			
			// The label is centred in the button. If it is wider than the button minus the left
			// and right padding, it shrinks about its own centre to fit. Example: button 200,
			// padding 10 and 10, label 240, giving scale 180 / 240 = 0.75.
			if (text != null && font != null) {	
				Text label = new Text(0, 0, font, text, vboManager);

				float tx = (button.getWidth() - label.getWidth()) / 2;
				float ty = (button.getHeight() - label.getHeight()) / 2;

				button.attachChild(label);				
				label.setPosition(tx, ty);
				label.setColor(color);

				if (label.getWidthScaled() > button.getWidthScaled() - paddingLeft - paddingRight) {        				
					label.setScale((button.getWidthScaled() - paddingLeft - paddingRight) / label.getWidthScaled());
					label.setScaleCenter(label.getWidth() / 2, label.getHeight() / 2);
				}    				

				button.textSprite = label;
			}

			if (icon != null) {
				button.iconSprite = new Sprite(0, 0, icon, vboManager);				
				
				// The icon is centred and then shifted right by the margin, or left if the margin
				// is negative.
				float sx = (button.getWidth() - button.iconSprite.getWidth()) / 2 + iconMarginX;
				float sy = (button.getHeight() - button.iconSprite.getHeight()) / 2;						
				
				button.attachChild(button.iconSprite);
				button.iconSprite.setPosition(sx, sy);
			}
			
			if (parent != null) {
				parent.attachChild(button);
			}
			// Touch areas are registered on the scene even when no parent is set.
			if (register) {
				scene.registerTouchArea(button);
			}

			return button;
		}
	}
}
