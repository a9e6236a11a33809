/*
 * Copies HG.inGame into MenuState.mode as 1 or 0 each time apply runs.
 */
package app.game;

import unnamed.HG;

/**
 * Fits the main menu to the game's state before it is shown.
 */
public final class MenuHooks {

	public static void apply(Menu menu) {
		MenuState.mode = HG.inGame ? 1 : 0;
	}
}
