/*
 * Keeps every registered footprint in one list and answers whether a box collides with any solid
 * one by a linear scan.
 */
package app.game;

import java.util.Vector;

/**
 * The level's collision world: the footprints of the units, buildings and obstacles that stand in
 * it.
 */
public final class CollisionWorld {

	/**
	 * Kept in registration order, so the index that findOverlap returns shifts when an earlier
	 * footprint is removed.
	 */
	private Vector bounds = new Vector();

	/**
	 * Adds a footprint of almost a tile across and a quarter tile deep at the entity's feet, so
	 * entities a tile apart never touch.
	 */
	public final Bounds register(Entity entity) {
		Bounds b = new Bounds(0, 0, 7680 - 2, 1920, entity.layer, true);
		b.moveTo(entity.x, entity.y);
		bounds.addElement(b);
		return b;
	}

	/**
	 * Returns the index of the first other solid footprint that overlaps b, or -1 when the place
	 * is free.
	 */
	public final int findOverlap(Bounds b) {
		for (int i = 0; i < bounds.size(); i++) {
			Bounds other = (Bounds) bounds.elementAt(i);
			// Skipping b itself lets a registered footprint test its own place; boxes that are not
			// solid never block.
			if (other != b && other.solid && other.overlaps(b)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Takes the footprint out of the world again.
	 */
	public final void remove(Bounds b) {
		bounds.removeElement(b);
	}
}
