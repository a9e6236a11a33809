/*
 * An empty item whose size is amount, or amount tenths of a font height.
 */
package app.game;

public final class Spacer extends Component {

	public Spacer() {
	}

	public Spacer( int amount, int relativeSize ) {
		size = amount;
		if( relativeSize != -1 ) {
			size = size * Draw.getFontHeight( relativeSize ) / 10;
		}
	}

}
