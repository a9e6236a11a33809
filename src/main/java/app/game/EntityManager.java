/*
 * Keeps every live entity in one list ordered for drawing, plus one list per entity class for the
 * game's per-type loops. The constructor creates the lists and then scans the level grid, turning
 * marker cells into traps, units and barracks, and rewriting chain cells as it reads them.
 * addEntity places an entity by its sort key and files it by class, and removeEntity takes it out
 * of every list. After an entity moves, updateOrder shifts it along the draw list, using its
 * cached index as a search hint. isOccupied answers tile queries from the footprints of traps,
 * barracks, units and portals.
 */
package app.game;

import java.util.Vector;

public final class EntityManager {

	/**
	 * Kept in ascending sortKey order. Each entity's index field caches its slot here, but that
	 * cache can go stale after later inserts and removals.
	 */
	public Vector entities;
	public Vector spawners;
	private Vector traps = new Vector();
	public Vector units = new Vector();
	public Vector creatures = new Vector();
	public Vector projectiles;
	public Vector portals, effects;
	LevelGrid map;
	CollisionWorld world;
	/**
	 * Raised once per single unit cell and once per spawner chain, so all units read from one
	 * chain share the same id.
	 */
	public int nextId;
	private boolean editorMode;

	public EntityManager(LevelGrid map, CollisionWorld world, boolean editor) {
		spawners = new Vector();
		projectiles = new Vector();
		portals = new Vector();
		effects = new Vector();
		entities=new Vector();
		this.map = map;
		this.world = world;
		editorMode = editor;
		// spawnFromMap goes through addEntity, so every list must exist before this call; traps,
		// units and creatures are created with their declarations.
		spawnFromMap();
	}

	public final void addEntity(Entity e) {// inserts in draw order and files the entity by type
		// The loop stops at the first element whose key is not smaller, so a new entity goes
		// before equal keys. Keys 10, 20, 30 with a new key of 20 give insertAt 1. An empty list
		// gives 0.
		int key = sortKey(e);
		int insertAt = 0;
		int j = 0;
		for (j = 0; j < entities.size(); j++) {
			if (sortKey((Entity)entities.elementAt(j)) < key) {
				insertAt = j + 1;
			} else {
				insertAt = j;
				j = entities.size();
			}
		}
		entities.insertElementAt(e, insertAt);
		// Only the new entity's index is set; entities shifted right by the insert keep their old
		// index, which updateOrder handles by searching around the hint.
		e.index = insertAt;
		// These are separate checks, so an entity that is an instance of several of these classes
		// is filed in each matching list.
		if (e instanceof Trap) {
			traps.addElement(e);
		}
		if (e instanceof Creature) {
			creatures.addElement(e);
		}
		if (e instanceof Unit) {
			units.addElement(e);
		}
		if (e instanceof Barracks) {
			spawners.addElement(e);
		}
		if (e instanceof Projectile) {
			projectiles.addElement(e);
		}
		if (e instanceof Portal) {
			portals.addElement(e);
		}
		if (e instanceof ParticleField) {
			effects.addElement(e);
		}
	}

	public final void removeEntity(Entity e) {
		// Vector.removeElement ignores an element that is absent, so each list can be tried
		// whatever the entity's class.
		entities.removeElement(e);
		traps.removeElement(e);
		creatures.removeElement(e);
		units.removeElement(e);
		spawners.removeElement(e);
		projectiles.removeElement(e);
		portals.removeElement(e);
		effects.removeElement(e);
	}

	/**
	 * Shows an effect of the given kind (shots, deaths) at x, y: a burst of particles.
	 */
	public final void spawnEffect(int type, int x, int y) {
		addEntity(new ParticleField(x, y));
	}

	private void spawnFromMap() {
		for (int i = 0; i < map.height; i++) {
			for (int j = 0; j < map.width; j++) {
				byte cell = map.getCell(j,i);
				// Cells are in tile units of 7680, and entities are placed at the tile centre:
				// column 2 gives 2*7680+3840 = 19200.
				int centerX = j * 7680 + 3840;
				int centerY = i * 7680 + 3840;

				switch (cell) {
				// Cells 68..77 become traps 1..10; later, 86/87 give 16/17, 94/95 give 18/19,
				// 116/117 give 12/13 and 126 gives 20.
				case 68:
					addEntity(new Trap(centerX, centerY, cell - 67,world));
					break;
				case 69:
					addEntity(new Trap(centerX, centerY, cell - 67,world));
					break;
				case 70:
					addEntity(new Trap(centerX, centerY, cell - 67,world));
					break;
				case 71:
					addEntity(new Trap(centerX, centerY, cell - 67,world));
					break;
				case 72:
					addEntity(new Trap(centerX, centerY, cell - 67,world));
					break;
				case 73:
					addEntity(new Trap(centerX, centerY, cell - 67,world));
					break;
				case 74:
					addEntity(new Trap(centerX, centerY, cell - 67,world));
					break;
				case 75:
					addEntity(new Trap(centerX, centerY, cell - 67,world));
					break;
				case 76:
					addEntity(new Trap(centerX, centerY, cell - 67,world));
					break;
				case 77:
					addEntity(new Trap(centerX, centerY, cell - 67,world));
					break;
				case 83:
				case 84:
				case 85:
				case 91:
				case 92:
				case 93:
					// In editor mode these cells stay in the grid and no unit is made.
					if (!editorMode) {
					// a chain of spawner cells is read in one go and cleared from the map
					Unit unit;
					int chainX = j;
					int chainY = i;
					// Each step sets stop to 1 and a chain value puts it back to 0, so the walk
					// ends at the first other cell or at the grid edge.
					int stop = 0;
					int count = 0;

					// The 83 chain runs right along the row and the 92/93 chain runs down
					// the column; each cell visited is rewritten so the outer scan does not spawn
					// it again.
					if (cell == 83) {
						while (stop == 0) {
							int chainCell = map.getCell(chainX, chainY);
							centerX = chainX * 7680 + 3840;
							centerY = chainY * 7680 + 3840;
							stop = 1;
							switch (chainCell) {
							case 83:
								// Each further 83 cell gets the next unit type, 10, 11 and so
								// on.
								unit = new Unit(centerX, centerY, 10+count,
										nextId, 0,world);
								unit.setCommand(5);
								addEntity(unit);
								count+=1;
								stop = 0;
								break;
							case 84:
								unit = new Unit(centerX, centerY, 12,
										nextId, 0,world);
								unit.setCommand(4);
								addEntity(unit);
								stop = 0;
								break;
							case 85:
								unit = new Unit(centerX, centerY, 12,
										nextId, 0,world);
								unit.setCommand(5);
								addEntity(unit);
								stop = 0;
								break;
							}
							// The write happens even on the step that ends the walk, so the first
							// cell past the chain is also overwritten. The cells array is indexed
							// x first, like getCell.
							map.cells[chainX][chainY] = 82;
							chainX++;
							if (chainX >= map.width) {
								stop = 1;
							}
						}
					}
					// A chain starting on 91 alone matches neither start value, so it spawns
					// nothing here.
					if (cell == 92 || cell == 93) {
						while (stop == 0) {
							int chainCell = map.getCell(chainX, chainY);
							centerX = chainX * 7680 + 3840;
							centerY = chainY * 7680 + 3840;
							stop = 1;
							switch (chainCell) {
							case 91:
								unit = new Unit(centerX, centerY, 20+count,
										nextId, 0,world);
								unit.setCommand(5);
								addEntity(unit);
								count+=1;
								stop = 0;
								break;
							case 92:
								unit = new Unit(centerX, centerY, 22,
										nextId, 0,world);
								unit.setCommand(4);
								addEntity(unit);
								stop = 0;
								break;
							case 93:
								unit = new Unit(centerX, centerY, 22,
										nextId, 0,world);
								unit.setCommand(5);
								addEntity(unit);
								stop = 0;
								break;
							}
							map.cells[chainX][chainY] = 90;
							chainY++;
							if (chainY >= map.height) {
								stop = 1;
							}
						}
					}
					// A cell of 84, 85 or 91 that starts a scan still uses up an id, though it
					// spawns nothing.
					nextId += 1;
										}
					break;
				case 86:
					addEntity(new Trap(centerX, centerY, cell - 70,world));
					break;
				case 87:
					addEntity(new Trap(centerX, centerY, cell - 70,world));

					break;
				case 94:
					addEntity(new Trap(centerX, centerY, cell - 76,world));
					break;
				case 95:
					addEntity(new Trap(centerX, centerY, cell - 76,world));
					break;
				case 96:
				case 97:
				case 98:
				case 99:
					if (!editorMode) {
					// Cells 96..99 make unit types 1..4 with command 4; cells 104..107 below make
					// the same types with command 5.
					Unit unit = new Unit(centerX, centerY, cell - 95,nextId,0,world);
					unit.setCommand(4);
					addEntity(unit);

					nextId += 1;
										}
					break;
				case 104:
				case 105:
				case 106:
				case 107:
					if (!editorMode) {
					Unit unit = new Unit(centerX, centerY, cell - 103,nextId, 0,world);
					unit.setCommand(5);
					addEntity(unit);

					nextId += 1;
										}
					break;
				case 112:
					// Cells 112..114 become barracks types 1..3. Each gets this manager so it can
					// add entities through it.
					addEntity(new Barracks(centerX, centerY, cell - 111,world,this));
					break;
				case 113:
					addEntity(new Barracks(centerX, centerY, cell - 111,world,this));
					break;
				case 114:
					addEntity(new Barracks(centerX, centerY, cell - 111,world,this));
					break;
				case 116:
					addEntity(new Trap(centerX, centerY, cell - 104,world));
					break;
				case 117:
					addEntity(new Trap(centerX, centerY, cell - 104,world));
					break;
				case 126:
					addEntity(new Trap(centerX, centerY, cell - 106,world));
					break;
				default:
					break;
				}
			}
		}
	}

	/**
	 * x and y are tile coordinates. Trap 12 spans three tiles across and trap 10 two tiles up;
	 * barracks 1 and 2 span three across and two up, and barracks 3 its tile and the one to its
	 * left. Units and portals block only their own tile. Each loop ends early by setting i to the
	 * size.
	 */
	public final boolean isOccupied(int x, int y) {
		boolean result = false;
		for (int i = 0; i < traps.size(); i++) {
			int left = 0;
			int right = 0;
			int top = 0;
			Trap t = (Trap) traps.elementAt(i);
			if (t.type == 12) {
				left = -1;
				right = 1;
			}
			if (t.type == 10) {
				top = -1;
			}
			// Example: a type 12 trap at tile (5, 8) blocks x 4..6 on row 8.
			if (x >= t.tileX + left && x <= t.tileX + right
					&& y >= t.tileY + top && y <= t.tileY) {
				result = true;
				i = traps.size();
			}
		}
		for (int i = 0; i < spawners.size(); i++) {
			int left = 0;
			int right = 0;
			int top = 0;
			Barracks t = (Barracks) spawners.elementAt(i);
			switch (t.type) {
			case 1:
				left = -1;
				right = 1;
				top = -1;
				break;
			case 2:
				left = -1;
				right = 1;
				top = -1;
				break;
			case 3:
				left = -1;
				break;
			}
			if (x >= t.tileX + left && x <= t.tileX + right
					&& y >= t.tileY + top && y <= t.tileY) {
				result = true;
				i = spawners.size();
			}
		}
		for (int i = 0; i < units.size(); i++) {
			Unit t = (Unit) units.elementAt(i);
			if (t.tileX == x && t.tileY == y) {
				result = true;
				i = units.size();
			}
		}
		for (int i = 0; i < portals.size(); i++) {
			Portal t = (Portal) portals.elementAt(i);
			if (t.tileX == x && t.tileY == y) {
				result = true;
				i = portals.size();
			}
		}
		return result;
	}

	public static int sortKey(Entity e) {
		// Each layer step adds 100: y 7680, offset 0 and layer 1 give 7780.
		return e.y + e.drawOffsetY + (e.layer * 100);
	}

	// moves the entity up or down the draw order until its sort key fits again
	public final void updateOrder(Entity e, boolean up) {
		int hint, otherKey, currIndex;
		currIndex = -1;
		// The cached index is clamped into the list before the search starts.
		hint = e.index;
		if (hint < 0) {
			hint = 0;
		}
		if (hint > entities.size() - 1) {
			hint = entities.size() - 1;
		}
		if (entities.elementAt(hint) == e) {
			currIndex = hint;
		}
		int k = 0;
		if (currIndex == -1) {
			// Checks hint+k and hint-k for k = 0, 1, 2 and so on, so an entity near its old slot
			// is found in a few steps. The loop ends only if e is in the list.
			while (currIndex == -1) {
				if (hint + k < entities.size()) {
					if (entities.elementAt(hint + k) == e) {
						currIndex = hint + k;
					}
				}
				if (hint - k >= 0) {
					if (entities.elementAt(hint - k) == e) {
						currIndex = hint - k;
					}
				}
				k++;
			}
		}
		int ownKey = sortKey(e);
		// Used when the key has dropped. The entity swaps with its predecessor while its key is
		// smaller, and both cached indices are kept in step. Keys 10, 30 and e at 5 end with e
		// first.
		if (up && currIndex > 0) {
			int low = currIndex;
			e.index = low;
			while (low > 0) {
				Entity other = (Entity) entities.elementAt(low - 1);
				otherKey = sortKey(other);

				if (ownKey < otherKey) {
					entities.setElementAt(other, low);
					other.index += 1;
					entities.setElementAt(e, low - 1);
					e.index -= 1;
					low -= 1;
				} else {
					low = 0;
				}
			}
		} else if (!up && currIndex < entities.size() - 1) {
			int high = currIndex;
			e.index = high;
			while (high < entities.size() - 1) {
				Entity other = (Entity) entities.elementAt(high + 1);
				otherKey = sortKey(other);
				if (ownKey > otherKey) {
					entities.setElementAt(other, high);
					other.index -= 1;
					entities.setElementAt(e, high + 1);
					e.index += 1;
					high += 1;
				} else {
					high = entities.size() - 1;
				}
			}
		}
	}

}
