/*
 * A bare holder whose only state is the untyped members Vector.
 */
package app.game;

import java.util.Vector;

/**
 * The members (Cells) that a structure unit shows around it.
 */
public final class Squad {

	public Vector members = new Vector();
}
