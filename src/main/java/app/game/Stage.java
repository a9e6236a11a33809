/*
 * Collects spawn points as the level file is read, counting each group's kind 1 points in
 * groupSizes. It also turns spawn requests into Creatures handed to the EntityManager given at
 * construction, optionally adding them to HG's enemy count.
 */
package app.game;

import java.util.Vector;

import unnamed.HG;

/**
 * The stage of a level that Sequence spawns into: its spawn points, how many of them
 * each generator group has, the collision world and the kills counted for the tally.
 */
public final class Stage {

	public Vector spawnPoints = new Vector();

	public int[] groupSizes = new int[7];

	public int layer;

	public CollisionWorld collisions;

	public int hpScale;

	public int[] kills = new int[5];

	private EntityManager manager;

	public Stage(EntityManager manager, CollisionWorld collisions, int hpScale) {
		this.manager = manager;
		this.collisions = collisions;
		this.hpScale = hpScale;
	}

	public final void addSpawnPoint(SpawnPoint point) {
		spawnPoints.addElement(point);
		// Only kind 1 points add to a group's size, and groupSizes has seven slots, so group must
		// be 0 to 6.
		if (point.kind == 1) {
			groupSizes[point.group]++;
		}
	}

	/**
	 * Puts a creature of the given type at x, y walking along dirX, dirY; its hit points grow with
	 * hpScale and strength. Counted creatures (counted) make up HG.enemyCount.
	 */
	public final void spawn(int x, int y, int type, int hpScale, int strength, int dirX, int dirY, int offX, int offY, int speedScale, boolean counted) {
		Creature creature = new Creature(x, y, type, hpScale, strength, offX, offY, speedScale, manager.creatures.size());
		// The footprint starts 1920 left of x, so its 3840 span is centred on the creature, one
		// layer above the stage's.
		creature.footprint = new Bounds(x - 1920, y, 3840, 1920, layer + 1, false);
		creature.setInput(dirX, dirY);
		manager.addEntity(creature);
		if (counted) {
			HG.enemyCount++;
		}
	}
}
