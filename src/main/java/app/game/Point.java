package app.game;

public final class Point {

	public int x;
	public int y;
	public int timer;
	public int frame;

	/**
	 * timer always starts at 499 and frame at 0.
	 */
	public Point(int centerX, int centerY) {

		this.x = centerX;
		this.y = centerY;
		this.timer = 499;
	}
}
