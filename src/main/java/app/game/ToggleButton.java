/*
 * A Button with action argument 0 and its own colors, using style 2 whether focused or not.
 */
package app.game;

public final class ToggleButton extends Button {

	public ToggleButton( String label, int action ) {
		super( label, action, 0 );
		this.styleIndex = 2;
		this.textColor = Draw.getColor( 5 );
		this.borderColor = Draw.getColor( 6 );
		this.activeStyle = 2; 
		this.activeColor = Draw.getColor( 7 );
		this.activeBorder = Draw.getColor( 8 );
	}

}
