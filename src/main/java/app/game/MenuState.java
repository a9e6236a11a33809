/*
 * Holds one static menu mode, written by MenuHooks.apply and shared through the class.
 */
package app.game;

/**
 * Mode of the main menu: 1 while a level is running, so the menu offers to continue it.
 */
public final class MenuState {

	public static int mode;
}
