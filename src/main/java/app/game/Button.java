/*
 * A focusable menu entry that, when enabled, hands its action id and argument to HG.performAction.
 * It paints a bar header and then its label. The label's style, color and outline depend on
 * whether it has focus and whether it is enabled. Subclasses change the protected style and color
 * fields to restyle it.
 */
package app.game;

import javax.microedition.lcdui.Graphics;

import unnamed.HG;

public class Button extends Component {

	public Button() {
		focusable = true;
	} 

	public Button( int labelIndex, int action, int arg ) {
		this( Draw.getString( labelIndex ), action, arg );
	}

	public Button( String label, int action, int arg ) {
		this();
		// The label goes through Draw.formatLabel once, here, rather than on every paint.
		this.label = Draw.formatLabel( label );
		actionId = action;
		actionArg = arg;
	}

	private int actionId;

	protected int actionArg;

	protected String label;

	protected int styleIndex = 0;

	protected int textColor = Draw.getColor( 14 );

	protected int borderColor = Draw.getColor( 15 );

	protected int activeStyle = 2;

	protected int activeColor = Draw.getColor( 19 );

	protected int activeBorder = Draw.getColor( 20 );

	public void layout() {
		size = Draw.getBarHeight( 1 );
	}

	/**
	 * It returns true only after the action is dispatched; a disabled button does nothing and
	 * returns false.
	 */
	public boolean activate() {
		if( enabled ) {
			HG.performAction( actionId, actionArg );
			return true;
		}
		return false;
	}

	public void paint( Graphics g ) {
		paintHeader( g );
		paintLabel( g );
	}

	/**
	 * It draws the bar 8 pixels wider than the draw area on each side. It then narrows the shared
	 * Menu area by 4 on each side, so later painting sees the new values: drawX 10 and width 100
	 * give a bar from 2, 116 wide, then drawX 14 and width 92.
	 */
	public static void paintHeader( Graphics g ) {
		Draw.drawBar( g, Menu.drawX - 8, Menu.drawY, 
				Menu.drawWidth + 16, 1 );
		Menu.drawX += 4;
		Menu.drawWidth -= 8;
		Menu.drawCenterY = Menu.drawY + Menu.drawHeight / 2;
	}

	protected final void paintLabel( Graphics g ) {
		int style, color, outline;
		// A disabled item uses style 0, no outline and fixed color 16 when current or 17
		// otherwise; an enabled one uses the active fields only while current.
		if( isCurrent() ) {
			if( !enabled ) {
				style = 0;
				color = Draw.getColor( 16 );
				outline = 0;
			} else {
				style = activeStyle;
				color = activeColor;
				outline = activeBorder;	
			}
		} else {
			if( !enabled ) {
				style = 0;
				color = Draw.getColor( 17 );
				outline = 0;
			} else {
				style = styleIndex;
				color = textColor;
				outline = borderColor;	
			}
		}
		drawLabel( g, style, color, outline );
	}

	protected void drawLabel( Graphics g, int style, int color, int outline ) {
		owner.drawTextItem( g, label, 3, style, color, 
				outline, isCurrent() );
	}

}
