/*
 * A mutable box whose public corners CollisionWorld places and compares.
 */
package app.game;

/**
 * An axis-aligned box in world units on one collision layer. The constructor takes the left bottom
 * corner; moveTo places the bottom edge's middle on a point, the way entities stand on their feet.
 */
public final class Bounds {

	public int x1;

	public int y1;

	public int x2;

	public int y2;

	public int layer;

	public boolean solid;

	/**
	 * x1 and y1 are inclusive and x2 and y2 exclusive, so boxes that only share an edge never
	 * overlap.
	 */
	public Bounds(int x, int y, int w, int h, int layer, boolean solid) {
		this.x1 = x;
		this.y1 = y - h;
		this.x2 = x + w;
		this.y2 = y;
		this.layer = layer;
		this.solid = solid;
	}

	public final void moveTo(int x, int y) {
		int w = x2 - x1;
		int h = y2 - y1;
		// Integer halving puts an odd width's extra unit on the right; e.g. w 7 at x 10 gives x1 7
		// and x2 14.
		x1 = x - w / 2;
		x2 = x1 + w;
		y2 = y;
		y1 = y - h;
	}

	public final void translate(int dx, int dy) {
		x1 += dx;
		x2 += dx;
		y1 += dy;
		y2 += dy;
	}

	public final boolean overlaps(Bounds b) {
		// Boxes on different layers never overlap, whatever their coordinates.
		return layer == b.layer && x1 < b.x2 && b.x1 < x2 && y1 < b.y2 && b.y1 < y2;
	}
}
