package app.game;

import unnamed.HG;

public final class LocalizedText extends TextLabel {

	/**
	 * The text comes from HG.formatString of both ids; flags becomes the label's line setting.
	 */
	public LocalizedText( int i, int j, int flags ) {
		super( HG.formatString( i, j ), flags );
	}

}
