package app.game;

import javax.microedition.lcdui.Graphics;

public class TextLabel extends Component {

	public String text;

	protected String[] lines;

	private byte lineCount;

	protected byte fontSize;

	protected int textColor = Draw.getColor( 12 );

	public TextLabel() {
	}

	public TextLabel( int textId ) {
		this( textId, 4 );
	}

	/**
	 * flags is stored as the anchor passed to drawLines, and the font size defaults to 1.
	 */
	public TextLabel( int textId, int flags ) {
		this( textId, flags, 1 );
	}

	public TextLabel( int textId, int flags, int fontSize ) {
		this( Draw.getString( textId ), flags, fontSize );
	}

	public TextLabel( String text ) {
		this( text, 4 );
	}

	public TextLabel( String text, int flags ) {
		this( text, flags, 1 );
	}

	private TextLabel( String text, int flags, int fontSize ) {
		this.text = text;
		this.lineCount = ( byte ) flags;
		this.fontSize = ( byte ) fontSize;
	}

	/**
	 * Wrapping depends on owner.viewWidth, so layout must run after the owner's width is known.
	 */
	public void layout() {
		lines = Draw.wrapText( text, Draw.getFont( fontSize ), owner.viewWidth );
		size = lines.length * Draw.getFontHeight( fontSize );
	}

	public void paint( Graphics g ) {
		owner.drawLines( g, lines, fontSize, lineCount, textColor );
	}

}
