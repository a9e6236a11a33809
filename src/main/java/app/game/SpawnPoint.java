/*
 * A plain record of six ints, set by the constructor and read directly.
 */
package app.game;

/**
 * A point of the stage that Sequence reads: kind 1 is a spawn point of generator group, and
 * dirX, dirY is the way its creatures walk into the map.
 */
public final class SpawnPoint {

	public int kind;

	public int group;

	public int x;

	public int y;

	public int dirX;

	public int dirY;

	public SpawnPoint(int kind, int group, int x, int y, int dirX, int dirY) {
		this.kind = kind;
		this.group = group;
		this.x = x;
		this.y = y;
		this.dirX = dirX;
		this.dirY = dirY;
	}
}
