/*
 * Runs the game classes with JUnit alone, setting HG's static fields first because Sequence,
 * Creature and the spawns read and change them. Each test builds its own CollisionWorld and a 7 by
 * 6 map walled by '0' cells, then checks one stage of play: units from the map, spawning, track
 * advance, barracks, hits and the tally.
 */
package app.game;

import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

import unnamed.HG;

/**
 * The level's world without the emulator: map to entities, waves to creatures, barracks to units,
 * hits and the tally.
 */
public class WorldTest {

	private static final int TILE = 7680;

	private CollisionWorld world;

	private LevelGrid raw;

	@Before
	public void setUp() {
		// HG's state is static and shared between tests, so it is reset before each one.
		HG.frameTime = 50;
		HG.trackIndex = 0;
		HG.currentLevel = 1;
		HG.enemyCount = 0;
		world = new CollisionWorld();
		raw = new LevelGrid(new String[] {
			"0000000",
			"0$p$$$0",
			"0$$$$$0",
			"0SU$D$0",
			"0h$$`$0",
			"0000000" });
	}

	@Test
	public void mapFillsTheEntityManager() {
		EntityManager em = new EntityManager(raw, world, false);
		// These checks fix the order in which the EntityManager takes units from the map letters.
		assertEquals(4, em.units.size());
		Unit wall = (Unit) em.units.elementAt(0);
		Unit gun = (Unit) em.units.elementAt(1);
		assertEquals(10, wall.type);
		assertEquals(12, gun.type);
		assertEquals(5, gun.command);
		assertEquals(4, ((Unit) em.units.elementAt(3)).command);
		// the chain is cleared from the map, one cell past its end too
		assertEquals(0x52, raw.getCell(1, 3));
		assertEquals(0x52, raw.getCell(3, 3));
		assertEquals(1, em.spawners.size());
		assertTrue(em.isOccupied(4, 3));
		assertTrue(em.isOccupied(3, 1));
		assertFalse(em.isOccupied(3, 2));
		TileMap map = new TileMap(raw);
		assertTrue(map.isBlocked(0, 0));
		assertFalse(map.isBlocked(3, 2));
	}

	/**
	 * A stage with one spawn point at the left of row 3, walking right, and one track whose first
	 * row holds the given count of single creatures and one creature of type 3.
	 */
	private Sequence oneTrack(EntityManager em, int timer, int singles) {
		Stage stage = new Stage(em, world, 10);
		// Unlike the level file, the test gives world units: the centre of column 0, row 3, facing
		// +x.
		stage.addSpawnPoint(new SpawnPoint(1, 0, TILE / 2, 3 * TILE + TILE / 2, 1, 0));
		Sequence seq = new Sequence(stage);
		seq.addItem(1, 0, timer, 10, 0);
		// Row 0: wait 1000, the given count of singles, and a 1 in the position buildLevel's
		// record 3 calls big.
		seq.setItemValues(0, 1000, singles, 0, 0, 0, 1, 0, 0, 0);
		return seq;
	}

	@Test
	public void sequenceSpawnsBehindItsPointUnlessTheSpotIsTaken() {
		EntityManager em = new EntityManager(raw, world, true);
		Sequence seq = oneTrack(em, 50, 1);
		// a creature of type 3 needs the tile ahead of its place free
		int spawnX = TILE / 2 - 2 * TILE;
		new Trap(spawnX + TILE, 3 * TILE + TILE / 2, 1, world);
		Track track = (Track) seq.items.elementAt(0);
		seq.tick();
		assertEquals(0, em.creatures.size());
		// Ticks until the singles are spent, at most 200 frames of 50 ms.
		for (int i = 0; i < 200 && track.waves[0][2] > 0; i++) {
			seq.tick();
		}
		assertEquals(1, em.creatures.size());
		Creature c = (Creature) em.creatures.elementAt(0);
		assertEquals(spawnX, c.x);
		assertTrue(c.type == 1 || c.type == 2);
		assertEquals(1, HG.enemyCount);
		assertEquals("the blocked creature keeps its count", 1, track.waves[0][6]);
	}

	@Test
	public void everyPickSpawnsAndAFootprintBelowTheSpotDoesNotBlock() {
		EntityManager em = new EntityManager(raw, world, true);
		Sequence seq = oneTrack(em, 0, 0);
		// stands in the row below the tile ahead, its top on that tile's bottom edge
		new Trap(TILE / 2 - TILE, 4 * TILE + 1920, 1, world);
		Track track = (Track) seq.items.elementAt(0);
		for (int i = 0; i < 20; i++) {
			// Every round resets the wait and puts one type 3 creature back, so each tick must add
			// exactly one creature.
			track.waves[0][1] = 0;
			track.waves[0][6] = 1;
			seq.tick();
			assertEquals(i + 1, em.creatures.size());
		}
	}

	@Test
	public void advanceScalesTheNextTrackAndStopsAtTheLast() {
		Sequence seq = new Sequence(new Stage(null, world, 10));
		seq.addItem(1, 0, 0, 10, 0);
		seq.addItem(2, 30, 4500, 12, 0);
		seq.setItemValues(0, 1000, 3, 1, 0, 0, 0, 0, 0, 0);
		// With 1500, counts 3 and 1 of the first track come out as 5 and 2 in the next one.
		assertTrue(seq.advance(1500));
		assertEquals(1, HG.trackIndex);
		Track next = (Track) seq.items.elementAt(1);
		assertEquals(5, next.waves[0][2]);
		assertEquals(2, next.waves[0][3]);
		assertEquals(30, seq.getCurrentScore());
		// A timer of 4500 ms reads as 5 seconds.
		assertEquals(5, seq.getRemainingSeconds());
		// No third track: advance gives false and trackIndex stays at 1.
		assertFalse(seq.advance(1000));
		assertEquals(1, HG.trackIndex);
	}

	@Test
	public void barracksSpawnAUnitOnceItsExitIsFree() {
		EntityManager em = new EntityManager(raw, world, true);
		Spawner spawner = new Spawner(em);
		spawner.addPatch(1, 1, 1, 0, 0, 0);
		spawner.addPatch(1, 3, 1, 0, 0, 0);
		spawner.applyPatches(0);
		for (int i = 0; i < 301; i++) {
			spawner.update();
		}
		Barracks barracks = (Barracks) em.spawners.elementAt(0);
		assertTrue(barracks.emitting);
		assertEquals(1, spawner.spawned[0]);
		// While this unit's footprint is in the world the barracks spawns nothing but keeps
		// emitting.
		Unit blocker = new Unit(2 * TILE + TILE / 2, TILE + 5760, 1, 0, 0, world);
		for (int i = 0; i < 25; i++) {
			barracks.update();
		}
		assertEquals(0, em.units.size());
		assertTrue(barracks.emitting);
		world.remove(blocker.footprint);
		for (int i = 0; i < 40 && em.units.size() == 0; i++) {
			barracks.update();
		}
		assertEquals(1, em.units.size());
		Unit marching = (Unit) em.units.elementAt(0);
		assertEquals(2, marching.command);
		marching.move();
		assertFalse("a step keeps the unit in its row", em.isOccupied(barracks.tileX, barracks.tileY + 1));
	}

	@Test
	public void hitsFollowResistanceAndPoisonKeepsTheStrongerLevel() {
		Unit grenadier = new Unit(TILE, TILE, 3, 0, 0, world);
		Unit poisoner = new Unit(TILE, TILE, 4, 0, 0, world);
		Creature c = new Creature(3 * TILE, TILE, 2, 10, 10, 0, 0, 100, 0);
		int hp = c.hp;
		c.takeHit(new Projectile(grenadier.x, grenadier.y, TILE, grenadier, c, 1, 2));
		// 4 damage scaled by 120 / 100 is still 4 in integer arithmetic.
		assertEquals(hp - 4 * 120 / 100, c.hp);
		c.poisonLevel = 5;
		c.takeHit(new Projectile(poisoner.x, poisoner.y, TILE, poisoner, c, 1, 2));
		// The poison hit sets 3000 ms of poison but keeps the stronger level 5 already there.
		assertEquals(3000, c.poisonTicks);
		assertEquals(5, c.poisonLevel);
		Creature escort = new Creature(3 * TILE, TILE, 7, 10, 10, 0, 0, 100, 0);
		escort.takeHit(new Projectile(grenadier.x, grenadier.y, TILE, grenadier, escort, 1, 2));
		assertEquals(1, escort.hp);
	}

	@Test
	public void tallyScoresKillsByCreatureType() {
		Stage stage = new Stage(null, world, 10);
		stage.kills[0] = 2;
		stage.kills[1] = 1;
		Tally tally = new Tally(stage);
		// One advance counts one kill of slot 0; finish counts the rest.
		tally.advance();
		assertEquals(1, tally.counts[0]);
		tally.finish();
		assertTrue(tally.done);
		assertEquals(2, tally.counts[0]);
		// Slot 1 is scored with table row 2, that is creature type 3.
		assertEquals(2 * CreatureStats.table[0][2] + CreatureStats.table[2][2], tally.total);
	}
}
