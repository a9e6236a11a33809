package app.game;

import javax.microedition.lcdui.Graphics;

public final class Icon extends Component {

	/**
	 * The two values are passed on unchanged as the sprite id and frame for size and drawing.
	 */
	public Icon( int resourceId, int alpha ) {
		left = resourceId;
		top = alpha;
	}

	public Icon() {
	}

	private int left, top;

	public final void layout() {
		size = Draw.spriteHeight( left, top );
	}

	public final void paint( Graphics g ) {
		int y = Menu.drawY;
		Draw.drawSprite( g, owner.leftEdge, y, left, top, 0 );
	}

}
