/*
 * The base of menu items: layout sets size, and by default the other hooks do nothing, and items
 * are enabled and not focusable.
 */
package app.game;

import javax.microedition.lcdui.Graphics;

public abstract class Component {

	public void layout() {
	}

	public boolean focusable = false;

	/**
	 * owner must be set before this is called.
	 */
	public final boolean isCurrent() {
		return this == owner.getSelectedItem();
	}

	public boolean handleKey( int key ) {
		return false;
	}

	public boolean enabled = true;

	public boolean activate() {
		return false;
	}

	public void paint( Graphics g ) {
	}

	public Menu owner;

	public int size = 0;

}
