package app.game;

import unnamed.HG;

public final class LocalizedText extends TextLabel {

	/**
	 * The text comes from HG.formatString of both ids; anchor places the label's lines.
	 */
	public LocalizedText( int textId, int valueKind, int anchor ) {
		super( HG.formatString( textId, valueKind ), anchor );
	}

}
