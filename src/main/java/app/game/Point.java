package app.game;

public final class Point {

	public int x;
	public int y;
	public int limit;
	public int extra;

	/**
	 * limit always starts at 499 and extra at 0.
	 */
	public Point(int centerX, int centerY) {

		this.x = centerX;
		this.y = centerY;
		this.limit = 499;
	}
}
