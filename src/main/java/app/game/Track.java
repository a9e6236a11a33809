/*
 * Plain data that Sequence fills from the level file and HG reads each frame. HG treats a Track as
 * finished once timer is at or below zero and no active flag is set.
 */
package app.game;

/**
 * One step of a Sequence: a countdown before it starts, the bonus it gives, the strength of its
 * creatures and up to seven wave rows of ten shorts (delay, current wait, then the counts).
 */
public final class Track {

	public int phase;

	public int score;

	public int timer;

	public int strength;

	public int y;

	public short[][] waves = new short[7][10];

	public boolean[] active = new boolean[7];

	public Track(int phase, int score, int timer, int strength, int y) {
		this.phase = phase;
		this.score = score;
		this.timer = timer;
		this.strength = strength;
		this.y = y;
	}
}
