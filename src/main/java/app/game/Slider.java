/*
 * Adjusts an integer between minValue and maxValue with keys 3 and 4. The value is stored in the
 * HG setting dataKey when that key is non-negative, otherwise in the local current field. It
 * paints a title, a bar and a thumb placed at the value as a percentage of maxValue.
 */
package app.game;

import javax.microedition.lcdui.Graphics;

import unnamed.HG;

public final class Slider extends Component {

	private Slider() {
	}

	public Slider( byte dataKey, int min, int max, int step, 
			int totalSteps, int labelIndex ) {
		this.focusable = true;
		// A non-zero totalSteps replaces step: min 0, max 100 and 4 steps give 25, with integer
		// division truncating.
		if( totalSteps != 0 ) {
			step = ( max - min ) / totalSteps;
		}
		this.dataKey = dataKey;
		this.minValue = min;
		this.maxValue = max;
		this.step = step;
		this.labelId = labelIndex; 
	}

	private byte dataKey;

	private int minValue;

	private int maxValue;

	private int step;

	private int current;

	private int labelId;

	public final void layout() {
		size = Draw.getFontHeight( 2 );
		size += Draw.getBarHeight( 1 );
	}

	public final boolean handleKey( int key ) {
		int value = dataKey >= 0 ? HG.getSetting( dataKey ) : current;
		int previous = value;
		switch( key ) {
		case 3:
			value -= step;
			if( value < minValue ) {
				value = minValue;
			}
			break;

		case 4:
			value += step;
			if( value > maxValue ) {
				value = maxValue;
			}
			break;
		}

		// Nothing is stored unless the key moved the value.
		if( previous != value ) {
			current = value;
			if( current > maxValue ) {
				current = maxValue;
			}
			if( current < minValue ) {
				current = minValue;
			}
			if( dataKey >= 0 ) {
				byte saved = HG.getSetting( dataKey );
				HG.setSetting( dataKey, current );
				// Only a real change to settings 4 or 5 plays a sample. It then sets the paired
				// setting to the minimum of the owner's Slider bound to that key, so at most one
				// of the two is non-zero.
				if( current != saved ) {
					int other = -1;
					// Settings 4 and 5 exclude each other
					switch( dataKey ) {
					case 4:
						other = 5;
						Draw.playSample( dataKey, !owner.hasCloseEntry() ? 
								( HG.showingResults ? 6 : ( !HG.inGame ? 2 : 3 + HG.trackIndex % 3 ) )  : 1 );
						break;
					case 5:
						other = 4;
						if( HG.getSetting( ( byte ) 4 ) > 0 ) {
							Draw.stopPlayback();
						}
						Draw.playSample( dataKey, 10 );
						break;
					}

					if( other != -1 ) {
						for( int i = 0; i < owner.itemCount; i++ ) {
							if( owner.getItem( i ) instanceof Slider ) {
								Slider s = ( Slider ) owner.getItem( i );
								if( s.dataKey == other ) {
									HG.setSetting( s.dataKey, s.minValue );
									return false;
								}
							}
						}
					}
				}
			}
		}
		return false;
	}

	public final void paint( Graphics g ) {
		Menu.drawCenterY = Menu.drawY;
		// The percentage is taken of maxValue, not of the range: value 5 with max 10 gives 50 even
		// when min is above 0.
		int percentValue = ( dataKey >= 0 ? HG.getSetting( dataKey ) : current ) * 100 / maxValue;

		String title;

		title = Draw.formatLabel( Draw.getString( labelId ) );

		owner.drawTitle( g, title, 
				isCurrent() ? 1 : 0, isCurrent() ? Draw.getColor( 19 ) 
						: Draw.getColor( 14 ), Draw.getColor( 20 ), Menu.drawCenterY );

		Menu.drawY += Draw.getFontHeight( 2 );

		int w, x, trackHeight;
		w = owner.viewWidth - 16;

		Draw.drawBar( g, owner.leftEdge, Menu.drawY, 
				owner.rightEdge - owner.leftEdge, 1 );

		trackHeight = Draw.getBarHeight( 3 );
		Draw.drawBar( g, owner.leftEdge + 8, Menu.drawY + Draw.getBarHeight( 1 ) / 2 - trackHeight / 2, 
				owner.rightEdge - owner.leftEdge - 16, 3 );

		// For viewWidth 116, w is 100; at 50 percent x is 48, so the thumb sits at leftEdge plus
		// 54.
		x = ( w - 4 ) * percentValue / 100; 
		Draw.drawSprite( g, owner.leftEdge + x + 8 - 2, Menu.drawY 
				+ Draw.getBarHeight( 1 ) / 2 - trackHeight / 2, 4, 0, 4 );
	}

}
