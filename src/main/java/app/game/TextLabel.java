/*
 * Shows text wrapped to the owner's view width, one line per font height, and paints it through
 * the owner with its anchor and color.
 */
package app.game;

import javax.microedition.lcdui.Graphics;

public class TextLabel extends Component {

	public String text;

	protected String[] lines;

	private byte anchor;

	protected byte fontSize;

	protected int textColor = Draw.getColor( 12 );

	public TextLabel() {
	}

	public TextLabel( int textId ) {
		// Text ids are resolved with Draw.getString, and anchor defaults to 4.
		this( textId, 4 );
	}

	/**
	 * anchor is passed to drawLines, and the font size defaults to 1.
	 */
	public TextLabel( int textId, int anchor ) {
		this( textId, anchor, 1 );
	}

	public TextLabel( int textId, int anchor, int fontSize ) {
		this( Draw.getString( textId ), anchor, fontSize );
	}

	public TextLabel( String text ) {
		this( text, 4 );
	}

	public TextLabel( String text, int anchor ) {
		this( text, anchor, 1 );
	}

	private TextLabel( String text, int anchor, int fontSize ) {
		this.text = text;
		this.anchor = ( byte ) anchor;
		this.fontSize = ( byte ) fontSize;
	}

	public void layout() {
		// layout must run, with owner set, before paint, because lines stays null until then.
		lines = Draw.wrapText( text, Draw.getFont( fontSize ), owner.viewWidth );
		size = lines.length * Draw.getFontHeight( fontSize );
	}

	public void paint( Graphics g ) {
		owner.drawLines( g, lines, fontSize, anchor, textColor );
	}

}
