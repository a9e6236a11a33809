package app.game;

import javax.microedition.lcdui.Graphics;

public final class MultiLineText extends TextLabel {

	public MultiLineText( int textId, int sprite, int frame, int minWidth ) {
		this( textId, sprite, frame );
		this.minWidth = minWidth;
	}

	private MultiLineText( int textId, int sprite, int frame ) {
		super( textId );
		this.sprite = sprite;
		this.frame = frame;
	}

	private int sprite;

	private int frame;

	private int indent;

	private int minWidth;

	private int narrowLines;

	/**
	 * With a sprite and enough room beside it, the first narrowLines lines wrap beside the sprite and
	 * the rest use full width; otherwise the sprite sits above the text.
	 */
	public final void layout() {
		int lineHeight = Draw.getFontHeight( fontSize );
		int buttonWidth = 0, buttonHeight = 0;

		// Check for a button contained in this line of text
		if( Draw.hasSprite( sprite ) ) {
			buttonWidth = Draw.spriteWidth( sprite, frame );
			buttonHeight = Draw.spriteHeight( sprite, frame );
			// Text should be placed to the right of the button
			indent = Math.max( buttonWidth + 5, minWidth );

			// If the contained button is very big, don't use nested wrapping 
			narrowLines = owner.viewWidth - buttonWidth - 5 > 40 ? 
					buttonHeight / lineHeight + 1 : 0;
		} else {
			// No button, plain text
			indent = 0;
			narrowLines = 0;
		}

		lines = Draw.wrapTextAround( text, Draw.getFont( fontSize ), 
				owner.viewWidth, narrowLines, indent );

		if( narrowLines == 0 ) {
			size = lines.length * lineHeight + buttonHeight;
			if( Draw.hasSprite( sprite ) ) {
				// Spacing below the button
				size += 5;
			}
		} else {
			size = Math.max( lines.length * lineHeight, buttonHeight );
		}
	}

	public final void paint( Graphics g ) {
		int lineHeight = Draw.getFontHeight( fontSize );

		int buttonHeight = 0;
		if( Draw.hasSprite( sprite ) ) {
			buttonHeight = Draw.spriteHeight( sprite, frame );
		}

		// Button with the text wrapped beside it
		if( narrowLines != 0 ) {
			int x = Menu.drawX;
			int y = Menu.drawY;

			// Align the button vertically
			if( buttonHeight < lines.length * lineHeight ) {
				y += ( narrowLines * lineHeight - buttonHeight ) / 2;
			} else {
				// When the sprite is taller, the text is moved down instead of the sprite,
				// changing the shared drawY.
				Menu.drawY += ( buttonHeight - lines.length * lineHeight ) / 2;
			}

			Draw.drawSprite( g, x, y, sprite, frame, 20 );
			Menu.drawX += indent;
			owner.drawLineRange( g, lines, 0, narrowLines, 1, 4, 0, textColor, 
					0 );
			// Restores drawX so the remaining lines start at the left edge.
			Menu.drawX -= indent;
			Menu.drawY += narrowLines * lineHeight;

		} else if( Draw.hasSprite( sprite ) ) {
			// Draw the button centered above the text
			int x = Menu.drawX + Menu.drawWidth / 2;
			int y = Menu.drawY;
			Draw.drawSprite( g, x, y, sprite, frame, 17 );
			Menu.drawY += buttonHeight + 5;
		}

		// Draw normal lines (all, if none are narrow)
		owner.drawLineRange( g, lines, narrowLines, 
				lines.length, 1, 4, 0, textColor, 0 );
	}

}
