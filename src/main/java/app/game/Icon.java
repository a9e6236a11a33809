/*
 * Draws one sprite frame at the owner's left edge and the current Menu.drawY, sized to that
 * frame's height.
 */
package app.game;

import javax.microedition.lcdui.Graphics;

public final class Icon extends Component {

	public Icon( int sprite, int frame ) {
		this.sprite = sprite;
		this.frame = frame;
	}

	public Icon() {
	}

	private int sprite, frame;

	public final void layout() {
		size = Draw.spriteHeight( sprite, frame );
	}

	public final void paint( Graphics g ) {
		Draw.drawSprite( g, owner.leftEdge, Menu.drawY, sprite, frame, 0 );
	}

}
