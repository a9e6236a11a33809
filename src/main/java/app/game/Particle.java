/*
 * A plain state holder whose constructor gives each particle a random start; its public fields are
 * stepped by its owner.
 */
package app.game;

/**
 * One speck of a ParticleField: thrown up from a tile's height with a random push, pulled down by
 * gravity.
 */
public final class Particle {

	public int x;

	public int y;

	public int z;

	public int velX;

	public int velY;

	public int velZ;

	public int gravity;

	public int frame;

	public Particle(int x, int y) {
		this.x = x;
		this.y = y;
		this.z = 7680;
		// Ranges: velX -960..960, velY -480..480, velZ 1920..3839, frame 0..3.
		this.velX = Draw.random(1921) - 960;
		this.velY = Draw.random(961) - 480;
		this.velZ = 1920 + Draw.random(1920);
		this.gravity = 768;
		this.frame = Draw.random(4);
	}
}
