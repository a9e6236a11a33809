/*
 * Drives the game from static state: startApp starts a LoadTask and a frame thread, and frame()
 * does nothing but wait while a task exists. After that each frame runs exactly one of the
 * more-games screen, the menu, the results tally or the level. A level is built from its text file
 * into an EntityManager, Stage, Sequence and Spawner. updateLevel then steps the Sequence,
 * spawners, units, creatures, projectiles, portals and particle fields in that order. frame,
 * keyEvent, tap and paint are synchronized on the class, so input and painting never see a frame
 * half done. Settings live in record 1 and best scores in record 2 of the record store "game".
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import app.game.*;

/**
 * The MIDlet: loads the game, runs its frame on a thread of its own, paints the menus and the
 * level, hands keys and taps on, and keeps settings and scores in a record store.
 */
public final class HG extends MIDlet implements Runnable {

	// Actions of Buttons and soft keys, as the menu screens (/mt) name them.
	private static final int OPEN = 1, START = 2, RESUME = 3, EXIT = 4, BACK = 5, QUIT = 6, RESTART = 7;

	public static HG instance;

	/**
	 * staticSprites copies menuShown at the start of every frame; hardMode is read from setting 3
	 * each time a level is built.
	 */
	public static boolean assetsLoaded, inGame, showingResults, hardMode, staticSprites;

	/**
	 * Flipped by onAlternateAction; while false, centreCamera leaves the camera where it is.
	 */
	public static boolean followCamera = true;

	// Camera position in world units (7680 make one tile); zoomScale is a tile's size in pixels.
	public static int cameraX, cameraY, zoomScale = 16;

	// Half the width and height of the on-screen command buttons, from their top left corner.
	public static int panelX, panelY, panelWidth, panelHeight;

	/**
	 * The unit the player steers and commands. It is chosen when a level is built and changed by
	 * select, by taps and by upgrades; it stays null when the level has no units.
	 */
	public static Unit player;

	/**
	 * While in a unit's range this creature is shot first; otherwise each unit picks the nearest
	 * creature itself.
	 */
	public static Creature selected;

	public static Sequence sequence;

	public static TileMap tileMap;

	public static EntityManager entityManager, effects;

	/**
	 * enemyCount counts creatures spawned as counted and goes down on every death; the level is
	 * lost once it is above enemyMax. portalLevel is set to the level number when it is built.
	 */
	public static int enemyCount, enemyMax, portalLevel;

	/**
	 * Best score per level, indexed by the level number, saved as eleven ints in record 2.
	 */
	public static int[] levelScores = new int[11];

	// frameTime is the length of the current frame in ms; tick runs with the game, elapsed with the
	// menus.
	public static int frameTime = 50, tick, elapsed;

	// trackIndex is the Track of the Sequence now running, currentLevel the map (1, 2).
	public static int trackIndex, currentLevel;

	/**
	 * One byte per setting key, written whole to record 1 on every change.
	 */
	private static byte[] settings;

	/**
	 * Created when the first load finishes and null before that.
	 */
	private static Menu menu;

	/**
	 * menuShown pauses the level: frame only scrolls the menu while it is true. Clearing running
	 * ends the frame loop after the current frame.
	 */
	private static boolean menuShown, running;

	/**
	 * The load in progress. While it is non-null, frames only wait for it, keys and taps are
	 * ignored, and paint shows the loading text.
	 */
	private static LoadTask task;

	private static Screen screen;

	private static CollisionWorld world;

	private static Stage stage;

	private static Spawner spawner;

	private static ButtonPanel panel;

	private static Tally tally;

	/**
	 * Non-null while the end-of-level tally is on screen; frame then advances the tally and keys
	 * can only close it.
	 */
	private static ScrollPanel results;

	private static boolean won;

	/**
	 * money comes from kills and finished tracks and pays for upgrades. lastScore is the score of
	 * the level just closed. held is the direction code of the key now down, 0 when none.
	 */
	private static int money, lastScore, held;

	protected void startApp() {
		// The platform may call startApp again after pauseApp; this guard keeps a resume from
		// creating a second screen, load and frame thread.
		if (instance == null) {
			instance = this;
			screen = new Screen();
			Display.getDisplay(this).setCurrent(screen);
			// Sequence 0 makes runTask build no level, so this first load only runs setup.
			task = new LoadTask(0, 0);
			task.start();
			// running must be true before the thread starts, or run would leave its loop at once.
			running = true;
			new Thread(this).start();
		}
	}

	protected void pauseApp() {
		// Pausing in a level opens menu 10, the same one the soft keys open, so play does not go
		// on unseen after a resume.
		if (inGame && !menuShown) {
			showMenu(10);
		}
	}

	protected void destroyApp(boolean unconditional) {
		running = false;
		Draw.stopPlayback();
	}

	public void run() {
		long last = System.currentTimeMillis();
		while (running) {
			long now = System.currentTimeMillis();
			// Frame length is clamped to 10..100 ms, so a 400 ms stall counts as only 100 ms and
			// no step jumps too far.
			frameTime = (int) Math.max(10, Math.min(100, now - last));
			last = now;
			frame();
			screen.repaint();
			screen.serviceRepaints();
			try {
				// Sleeps what is left of a 50 ms frame but never less than 5 ms: a frame that took
				// 30 ms sleeps 20, one that took 60 sleeps 5.
				Thread.sleep(Math.max(5, 50 - (System.currentTimeMillis() - now)));
			} catch (InterruptedException e) {
			}
		}
	}

	// ---- called by LoadTask

	/**
	 * First step of loading the game: the settings and scores.
	 */
	public static void setup() {
		settings = readRecord(1);
		// A missing or unreadable record gives null and the defaults are used; they are not stored
		// until a setting changes.
		if (settings == null) {
			settings = Menu.defaultSettings();
		}
		loadProgress();
	}

	/**
	 * Sequence 0 loads the game only; any other sequence is a level to build. Returns the level, or
	 * -1 when there is none.
	 */
	public static int runTask(int sequence) throws IOException {
		// Zero and negative numbers are not levels: only the load steps around runTask run.
		if (sequence <= 0) {
			return -1;
		}
		buildLevel(sequence);
		return sequence;
	}

	/**
	 * Last step of a load: time spent loading does not count as a frame.
	 */
	public static void teardown() {
		// Resetting to 50 keeps the first game frame after a load from being taken as a long one.
		frameTime = 50;
	}

	// ---- settings and scores

	public static byte getSetting(byte key) {
		// No range check: key must be an index of the settings array.
		return settings[key];
	}

	public static void setSetting(int key, int value) {
		settings[key] = (byte) value;
		writeRecord(1, settings);
	}

	public static void loadProgress() {
		byte[] data = readRecord(2);
		if (data != null) {
			try {
				DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
				// Reads eleven ints; a short or broken record ends in the IOException, and scores
				// not yet read keep their current values.
				for (int i = 0; i < levelScores.length; i++) {
					levelScores[i] = in.readInt();
				}
			} catch (IOException e) {
			}
		}
	}

	private static void saveProgress() {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		try {
			for (int i = 0; i < levelScores.length; i++) {
				out.writeInt(levelScores[i]);
			}
		} catch (IOException e) {
		}
		// Even when a write fails, whatever bytes were written are stored.
		writeRecord(2, bytes.toByteArray());
	}

	private static byte[] readRecord(int id) {
		try {
			RecordStore store = RecordStore.openRecordStore("game", true);
			try {
				// Record ids start at 1, so record id exists only once the store holds at least id
				// records; otherwise this gives null.
				return store.getNumRecords() >= id ? store.getRecord(id) : null;
			} finally {
				// The store is closed on every path, including a failed read.
				store.closeRecordStore();
			}
		} catch (Exception e) {
			// Any store error reads as no record.
			return null;
		}
	}

	private static void writeRecord(int id, byte[] data) {
		try {
			RecordStore store = RecordStore.openRecordStore("game", true);
			try {
				// Pads with empty records until id exists, so setRecord has a record to replace;
				// writing record 2 into an empty store also creates record 1.
				while (store.getNumRecords() < id) {
					store.addRecord(new byte[0], 0, 0);
				}
				store.setRecord(id, data, 0, data.length);
			} finally {
				store.closeRecordStore();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * String textId followed by a value: valueKind 0 the score of the level just played, 1 its best
	 * score.
	 */
	public static String formatString(int textId, int valueKind) {
		// Example: textId 5 with valueKind 1 on level 2 gives string 5 followed by levelScores[2],
		// say 1200.
		return Draw.getString(textId) + (valueKind == 0 ? lastScore : levelScores[currentLevel]);
	}

	// ---- menus

	public static Menu currentMenu() {
		// Callers get null while the level or the results are showing, even though menu itself
		// still exists.
		return menuShown ? menu : null;
	}

	public static boolean isPaused() {
		return menuShown;
	}

	private static void showMenu(int id) {
		menu.showScreen(id, -1, false);
		menuShown = true;
	}

	/**
	 * Back from a menu with no history: into the level if one runs, else to the main menu.
	 */
	public static void closeMenu() {
		// In a level the menu only hides and keeps its state for the next showMenu; outside one
		// the menu itself closes.
		if (inGame) {
			menuShown = false;
		} else {
			menu.close();
		}
	}

	public static void runCommand(int cmd, int arg) {
		// Same as performAction; both names take the same ids.
		performAction(cmd, arg);
	}

	public static void performAction(int id, int arg) {
		switch (id) {
			case OPEN:
				// OPEN shows menu arg; START loads level arg; RESTART loads the current level
				// again through a new LoadTask.
				menu.show(arg, -1);
				break;
			case START:
				startLevel(arg);
				break;
			case RESUME:
				closeMenu();
				break;
			case EXIT:
				// notifyDestroyed does not call destroyApp, so the loop and sound are stopped here
				// first.
				running = false;
				Draw.stopPlayback();
				instance.notifyDestroyed();
				break;
			case BACK:
				menu.popState();
				break;
			case QUIT:
				menu.close();
				break;
			case RESTART:
				startLevel(currentLevel);
				break;
			case 24577:
				Menu.moreGamesCommand(1);
				break;
			case 24578:
				Menu.moreGamesCommand(0);
				break;
		}
	}

	/**
	 * '#': the camera follows the player's unit, or stays where it is.
	 */
	public static void onAlternateAction() {
		followCamera = !followCamera;
		centreCamera();
	}

	/**
	 * '*': the living creature nearest the player's unit becomes the units' target.
	 */
	public static void onSpecialAction() {
		selected = null;
		if (player != null) {
			// Integer.MAX_VALUE lets any distance qualify, so this finds the nearest living
			// creature anywhere, or null when there is none.
			selected = nearest(player.x, player.y, Integer.MAX_VALUE);
		}
	}

	// ---- the frame

	private static synchronized void frame() {
		// tick grows on every frame, also during loads and menus.
		tick += frameTime;
		staticSprites = menuShown;
		if (task != null) {
			// A task that ends without reaching 100, for example by an exception, also ends the
			// wait; finishLoad then treats it as failed.
			if (task.progress == 100 || !task.isAlive()) {
				finishLoad();
			}
			// No other update runs on the frame a load finishes.
			return;
		}
		// Only one branch runs per frame, in this order, so a shown menu freezes the level and the
		// tally.
		if (Menu.isMoreGamesActive()) {
			Menu.moreGamesTick();
		} else if (menuShown) {
			menu.updateScroll();
		} else if (results != null) {
			tally.advance();
		} else if (inGame) {
			updateLevel();
		}
	}

	private static void finishLoad() {
		// Both are read before task is dropped, which makes frame, keys and taps live again.
		boolean loaded = task.progress == 100;
		boolean isLevel = task.sequence > 0;
		task = null;
		// The first load ever: build menu 7 and show it.
		if (menu == null) {
			menu = new Menu(7);
			menuShown = true;
			Draw.playSample(4, 2);
		} else if (isLevel && loaded) {
			inGame = true;
			menuShown = false;
			Draw.playSample(4, 3 + trackIndex % 3);
			ButtonPanel.playEventSound(1);
		} else {
			menu.close();
			menuShown = true;
		}
	}

	private static void startLevel(int n) {
		// State is cleared before the load starts, so nothing of the old level or its results runs
		// while the new one loads.
		inGame = false;
		menuShown = false;
		results = null;
		task = new LoadTask(n, 0);
		task.start();
	}

	/**
	 * Builds level n from its file /l<n>: map rows up to a blank line, then records of numbers, one
	 * a line ('#' starts a comment): 1 group x y dirX dirY (a spawn point), 2 phase score timer strength y
	 * (a Track), 3 row wait c1 c2 c3 c4 big m sp ex (a wave row of that Track), 4 wave kind a b c d
	 * (a Spawner patch).
	 */
	private static void buildLevel(int n) throws IOException {
		// The map must end at an empty line: rows counts lines up to the first empty one.
		String[] lines = Draw.readLines("/l" + n);
		int rows = 0;
		while (lines[rows].length() > 0) {
			rows++;
		}
		String[] map = new String[rows];
		System.arraycopy(lines, 0, map, 0, rows);
		currentLevel = n;
		portalLevel = n;
		trackIndex = 0;
		tick = 0;
		enemyCount = 0;
		selected = null;
		// A value above zero in setting 3 means hard mode, which scales later tracks by 1500
		// instead of 1000.
		hardMode = getSetting((byte) 3) > 0;
		// CreatureStats.levels puts level 1 at row 0, so level 2 reads row 1 for its creature
		// limit and its starting money.
		enemyMax = CreatureStats.levels[n - 1][0];
		money = CreatureStats.levels[n - 1][1];
		LevelGrid raw = new LevelGrid(map);
		world = new CollisionWorld();
		entityManager = new EntityManager(raw, world, false);
		// effects and entityManager are the same manager.
		effects = entityManager;
		tileMap = new TileMap(raw);
		stage = new Stage(entityManager, world, 10);
		sequence = new Sequence(stage);
		spawner = new Spawner(entityManager);
		// Starts after the empty line that ended the map.
		for (int i = rows + 1; i < lines.length; i++) {
			int[] v = numbers(lines[i]);
			// A line with no numbers, blank or comment only, gives kind 0 and is skipped, as are
			// unknown kinds.
			switch (v.length > 0 ? v[0] : 0) {
				case 1:
					// Tile numbers become world units at the tile centre: tile 2 gives 2 * 7680 +
					// 3840 = 19200.
					stage.addSpawnPoint(new SpawnPoint(1, v[1], v[2] * 7680 + 3840, v[3] * 7680 + 3840, v[4], v[5]));
					break;
				case 2:
					sequence.addItem(v[1], v[2], v[3], v[4], v[5]);
					break;
				case 3:
					sequence.setItemValues(v[1], v[2], v[3], v[4], v[5], v[6], v[7], v[8], v[9], v[10]);
					break;
				case 4:
					spawner.addPatch(v[1], v[2], v[3], v[4], v[5], v[6]);
					break;
			}
		}
		// Patch set 0 belongs to the first track; updateLevel applies the next index each time a
		// track ends.
		spawner.applyPatches(0);
		player = null;
		// Going backward, the lowest-indexed unit with type below 10 is taken; when there is none,
		// the last unit in the list is. Example: types 12, 3, 5 give the type 3 unit.
		for (int i = entityManager.units.size() - 1; i >= 0; i--) {
			Unit u = (Unit) entityManager.units.elementAt(i);
			if (u.type < 10 || player == null) {
				player = u;
			}
		}
		centreCamera();
		panel = new ButtonPanel();
		panelHeight = 9;
		panelWidth = Draw.screenWidth / 2;
		panelX = 0;
		// The buttons take a 2 * panelHeight strip above a line of small text at the bottom and
		// span 2 * panelWidth, the screen width. Example: 320 high with a 12 pixel font gives 320
		// - 18 - 12 - 2 = 288.
		panelY = Draw.screenHeight - 2 * panelHeight - Draw.getFontHeight(1) - 2;
	}

	private static int[] numbers(String line) {
		Vector found = new Vector();
		int i = 0;
		// Stops at '#', so the rest of the line is a comment.
		while (i < line.length() && line.charAt(i) != '#') {
			int start = i;
			// A run of '-' and digits is one number; any other character separates numbers, so "3
			// -1,4" gives 3, -1 and 4.
			while (i < line.length() && (line.charAt(i) == '-' || Character.isDigit(line.charAt(i)))) {
				i++;
			}
			if (i > start) {
				found.addElement(new Integer(Integer.parseInt(line.substring(start, i))));
			} else {
				// Skips one separator character.
				i++;
			}
		}
		int[] v = new int[found.size()];
		for (int j = 0; j < v.length; j++) {
			v[j] = ((Integer) found.elementAt(j)).intValue();
		}
		return v;
	}

	private static void updateLevel() {
		sequence.tick();
		Track track = (Track) sequence.items.elementAt(trackIndex);
		// A track is over once its countdown has run out and no wave row is still active. advance
		// then moves to the next track, scaled by 1500 in hard mode and by 1000 otherwise.
		if (track.timer <= 0 && !isActive(track)) {
			if (sequence.advance(hardMode ? 1500 : 1000)) {
				money += sequence.getCurrentScore();
				spawner.applyPatches(trackIndex);
				ButtonPanel.playEventSound(1);
			} else if (enemyCount == 0) {
				finishLevel(true);
				return;
			}
		}
		spawner.update();
		for (int i = entityManager.spawners.size() - 1; i >= 0; i--) {
			((Barracks) entityManager.spawners.elementAt(i)).update();
		}
		updateUnits();
		updateCreatures();
		updateProjectiles();
		updatePortals();
		// A field is removed once its last particle is gone; walking backward keeps indexes right
		// after a removal.
		for (int i = entityManager.effects.size() - 1; i >= 0; i--) {
			ParticleField field = (ParticleField) entityManager.effects.elementAt(i);
			field.update();
			if (field.particles.size() == 0) {
				entityManager.removeEntity(field);
			}
		}
		for (int i = 0; i < panel.timers.length; i++) {
			// Cooldowns count down by frameTime and stop at 0: with 30 left and a 50 ms frame, min
			// takes 30, not 50.
			panel.timers[i] -= Math.min(panel.timers[i], frameTime);
		}
		// Checked after all updates: with enemyMax 20, the 21st counted creature alive ends the
		// level as lost.
		if (enemyCount > enemyMax) {
			finishLevel(false);
		}
	}

	private static boolean isActive(Track track) {
		for (int i = 0; i < track.active.length; i++) {
			if (track.active[i]) {
				return true;
			}
		}
		return false;
	}

	/**
	 * True when footprint b stands on a wall or in another's footprint, or when the step from one
	 * point to the other leaves the map (creatures walk in from outside it).
	 */
	private static boolean blocked(Bounds b, int fromX, int fromY, int toX, int toY) {
		// A step that starts outside the map is never stopped by the map's edge, so creatures can
		// walk in; a step from inside to outside is stopped.
		return !tileMap.isReachable(b) || world.findOverlap(b) >= 0 || inMap(fromX, fromY) && !inMap(toX, toY);
	}

	private static boolean inMap(int x, int y) {
		return x >= 0 && y >= 0 && x < tileMap.width * 7680 && y < tileMap.height * 7680;
	}

	private static void updateUnits() {
		for (int i = entityManager.units.size() - 1; i >= 0; i--) {
			Unit u = (Unit) entityManager.units.elementAt(i);
			if (u == player && held != 0) {
				// Held codes become a push: 3 gives x -1, 4 x +1, 2 y -1, 5 y +1. With no key held
				// the push is left as it was.
				u.setPush(held == 3 ? -1 : held == 4 ? 1 : 0, held == 2 ? -1 : held == 5 ? 1 : 0);
			}
			// Push is per 100 ms: a push of 200 over a 50 ms frame is a step of 100 world units.
			int stepX = u.pushX * frameTime / 100;
			int stepY = u.pushY * frameTime / 100;
			if (stepX != 0 || stepY != 0) {
				// The footprint is shifted to the new spot only for the test and then shifted
				// back; move() then acts on skipMove.
				u.footprint.translate(stepX, stepY);
				u.skipMove = blocked(u.footprint, u.x, u.y, u.x + stepX, u.y + stepY);
				u.footprint.translate(-stepX, -stepY);
				entityManager.updateOrder(u, u.move());
			} else {
				u.move();
			}
			// Units on hold fire (command 4) never shoot; otherwise only types below 10 and types
			// 12 and 22 do.
			if (u.command != 4 && (u.type < 10 || u.type == 12 || u.type == 22)) {
				u.shotTimer -= frameTime;
				if (u.shotTimer <= 0) {
					u.shotTimer = 0;
					// The selected creature wins while in range; otherwise the nearest within
					// rangeSq is taken. Both are squared tenths of a tile.
					Creature target = selected != null && distance(u.x, u.y, selected) <= u.rangeSq ? selected : nearest(u.x, u.y, u.rangeSq);
					if (target != null) {
						Projectile shot = new Projectile(u.x, u.y, u.z, u, target, distance(u.x, u.y, target), u.rangeSq + 1);
						entityManager.addEntity(shot);
						u.onFire(shot);
					}
				}
			}
		}
	}

	private static void updateCreatures() {
		// Backward, so removing a creature does not skip the next one.
		for (int i = entityManager.creatures.size() - 1; i >= 0; i--) {
			Creature c = (Creature) entityManager.creatures.elementAt(i);
			// A dead creature stays, animating, until its timeLeft runs out.
			if (!c.alive) {
				c.timeLeft -= frameTime;
				c.updateAnimation();
				if (c.timeLeft <= 0) {
					entityManager.removeEntity(c);
				}
				continue;
			}
			int fromX = c.x;
			int fromY = c.y;
			int dirX = c.signX();
			int dirY = c.signY();
			c.advance();
			// The move is made first and tested afterwards. On a block, turn 0 turns heading (1,0)
			// to (0,1), turn 1 to (0,-1) and turn 2 to (-1,0), so two times in three it turns
			// aside and once it turns back.
			if (blocked(c.footprint, fromX, fromY, c.x, c.y)) {
				// turn aside, one way or the other, or now and then back
				int turn = Draw.random(3);
				int newX = turn == 2 ? -dirX : turn == 0 ? dirY : -dirY;
				int newY = turn == 2 ? -dirY : turn == 0 ? dirX : -dirX;
				c.setVelocity(0, 0);
				c.setInput(newX, newY);
				c.steer(dirX, dirY, newX, newY);
			}
			entityManager.updateOrder(c, c.y < fromY);
			if (c.poisonTicks > 0) {
				// Poison hurts once for each 500 ms mark crossed: from 1200 to 1150 stays in the
				// same half-second, while 1020 to 970 goes from 2 to 1 and costs poisonLevel hit
				// points. frameTime is at most 100, so at most one mark is crossed per frame.
				int before = c.poisonTicks / 500;
				c.poisonTicks -= frameTime;
				if (c.poisonTicks / 500 != before) {
					c.hp -= c.poisonLevel;
				}
			}
			if (c.hp <= 0) {
				c.die();
				enemyCount--;
				// The reward is column 2 of the creature's row in CreatureStats.table; types start
				// at 1, at row 0.
				money += CreatureStats.table[c.type - 1][2];
				// slotIndex maps a type to one of the five kill slots of the tally, or -1 when the
				// type is not counted there.
				int slot = Sequence.slotIndex[c.type];
				if (slot >= 0) {
					stage.kills[slot]++;
				}
				ButtonPanel.playEventSound(10);
			}
		}
	}

	private static void updateProjectiles() {
		for (int i = entityManager.projectiles.size() - 1; i >= 0; i--) {
			Projectile p = (Projectile) entityManager.projectiles.elementAt(i);
			if (p.exploded) {
				// An exploded shot stays until its blast time runs out.
				p.blastLeft -= frameTime;
				if (p.blastLeft <= 0) {
					entityManager.removeEntity(p);
				}
				continue;
			}
			Creature target = p.target;
			p.flightLeft -= frameTime;
			int left = Math.max(0, p.flightLeft);
			p.targetX = target.x;
			p.targetY = target.y;
			// Each frame it covers frameTime / (left + frameTime) of the remaining gap, so it
			// meets the target exactly as flightLeft reaches 0, even if the target moves. Example:
			// 100 ms left after a 50 ms frame with a gap of 3000 moves 3000 * 50 / 150 = 1000.
			p.x += (target.x - p.x) * frameTime / (left + frameTime);
			p.y += (target.y - p.y) * frameTime / (left + frameTime);
			p.tileX = p.x / 7680;
			p.tileY = p.y / 7680;
			// On landing it hits the target and, when splashArea is above zero, every living
			// creature within it, measured in squared tenths of a tile.
			if (left == 0) {
				p.exploded = true;
				p.landed = true;
				p.active = false;
				for (int j = entityManager.creatures.size() - 1; j >= 0; j--) {
					Creature c = (Creature) entityManager.creatures.elementAt(j);
					if (c.alive && (c == target || p.splashArea > 0 && distance(p.x, p.y, c) <= p.splashArea)) {
						c.takeHit(p);
					}
				}
			}
		}
	}

	/**
	 * An open portal of types 1 to 3 gives its power to the first soldier on its tile; type 4 lets
	 * a creature through. Either way it closes.
	 */
	private static void updatePortals() {
		for (int i = entityManager.portals.size() - 1; i >= 0; i--) {
			Portal portal = (Portal) entityManager.portals.elementAt(i);
			// Portals still opening or closing are left alone.
			if (portal.opening || portal.closing) {
				continue;
			}
			if (portal.type == 4) {
				// Type 4 spawns one counted creature of type 3 at the portal, walking left or
				// right at random (dir -1 or 1), with the strength of the current track.
				int dir = Draw.random(2) * 2 - 1;
				Track track = (Track) sequence.items.elementAt(trackIndex);
				stage.spawn(portal.x, portal.y, 3, stage.hpScale, track.strength, dir, 0, 0, 0, 100, true);
				portal.closing = true;
			}
			// Stops at the first soldier (type below 10) on the portal's tile. A type 4 portal is
			// already closing, so no unit ever gets its effect.
			for (int j = 0; j < entityManager.units.size() && !portal.closing; j++) {
				Unit u = (Unit) entityManager.units.elementAt(j);
				if (u.type < 10 && u.tileX == portal.tileX && u.tileY == portal.tileY) {
					u.setEffect(portal.type, portal.level);
					portal.closing = true;
				}
			}
			if (portal.closing) {
				portal.timer = 500;
			}
		}
	}

	/**
	 * Squared distance in tenths of a tile.
	 */
	private static int distance(int x, int y, Entity b) {
		// Each axis is cut to tenths of a tile before squaring, truncating toward zero: half a
		// tile (3840) is 5, squared 25, and one tile is 100.
		int dx = (b.x - x) * 10 / 7680;
		int dy = (b.y - y) * 10 / 7680;
		return dx * dx + dy * dy;
	}

	private static Creature nearest(int x, int y, int within) {
		Creature found = null;
		for (int i = 0; i < entityManager.creatures.size(); i++) {
			Creature c = (Creature) entityManager.creatures.elementAt(i);
			int d = distance(x, y, c);
			// Type 7 is never picked. The bound shrinks to each distance found and uses <=, so on
			// a tie the later creature in the list wins.
			if (c.alive && c.type != 7 && d <= within) {
				found = c;
				within = d;
			}
		}
		return found;
	}

	private static void finishLevel(boolean win) {
		won = win;
		inGame = false;
		showingResults = true;
		tally = new Tally(stage);
		// The results panel is 160 pixels wide and 60 shorter than the screen.
		results = new ScrollPanel(160, Draw.screenHeight - 60);
		results.addText(Draw.getString(win ? 27 : 28), new int[] { 1, 0, 0, 2, 1, Draw.getColor(19), Draw.getColor(20) });
		results.addTally(tally, new int[3]);
		ButtonPanel.playEventSound(win ? 2 : 3);
		Draw.playSample(4, 6);
	}

	/**
	 * Select on the tally: the first press counts the rest at once, the next keeps a won level's
	 * score and shows the level-over menu.
	 */
	private static void closeResults() {
		if (!tally.done) {
			tally.finish();
			return;
		}
		// A lost level scores 0, so it never replaces a best score.
		lastScore = won ? tally.total : 0;
		// Only a better score is written to the store.
		if (lastScore > levelScores[currentLevel]) {
			levelScores[currentLevel] = lastScore;
			saveProgress();
		}
		results = null;
		showingResults = false;
		showMenu(11);
	}

	/**
	 * The command buttons: 0 fire at will, 1 hold fire, 2 march, 3 upgrade. ButtonPanel refuses a
	 * button while it or its pair is cooling down.
	 */
	private static void command(int button, int x, int y) {
		int before = panel.timers[button];
		panel.tap(button, x, y);
		// The command counts only if tap started a cooldown, seen as the button's timer going up;
		// a refused tap leaves the timer as it was.
		if (player == null || panel.timers[button] <= before) {
			return;
		}
		switch (button) {
			case 0:
				// Per the button list: 0 sets command 5, 1 sets command 4, 2 sets command 2.
				player.setCommand(5);
				break;
			case 1:
				player.setCommand(4);
				break;
			case 2:
				player.setCommand(2);
				break;
			case 3:
				// The upgrade replaces the unit with a new one a level higher, 1920 up, keeping
				// its command. The old footprint leaves the collision world so it no longer blocks
				// anything.
				if (player.canUpgradeTo(2) && money >= player.nextPrice()) {
					money -= player.nextPrice();
					Unit better = new Unit(player.x, player.y - 1920, player.type, player.owner, player.level + 1, world);
					better.setCommand(player.command);
					world.remove(player.footprint);
					entityManager.removeEntity(player);
					entityManager.addEntity(better);
					player = better;
					ButtonPanel.playEventSound(4);
				}
				break;
		}
	}

	private static void centreCamera() {
		if (followCamera && player != null) {
			// Puts the player mid-screen: half the screen in pixels times 7680 / zoomScale world
			// units per pixel. Example: 240 wide at zoom 16 gives 120 * 7680 / 16 = 57600.
			cameraX = player.x - Draw.screenWidth / 2 * 7680 / zoomScale;
			cameraY = player.y - Draw.screenHeight / 2 * 7680 / zoomScale;
		}
	}

	// ---- input

	static synchronized void keyEvent(int keyCode, boolean repeated) {
		// Keys are ignored while a load runs.
		if (task != null) {
			return;
		}
		int code = gameCode(keyCode);
		if (Menu.isMoreGamesActive()) {
			if (!repeated) {
				// Select is passed on as the soft key code 7 there.
				Menu.handleMoreGamesKey(code == 6 ? 7 : code);
			}
		} else if (menuShown) {
			menu.handleKey(code, repeated, repeated);
		} else if (results != null) {
			// Any key from select upward (6, 7, 8, 15, 16), if not a repeat, closes the results or
			// counts the rest of the tally at once.
			if (!repeated && code >= 6) {
				closeResults();
			}
		} else if (inGame) {
			playKey(keyCode, code, repeated);
		}
	}

	private static void playKey(int keyCode, int code, boolean repeated) {
		// Number keys are matched by their raw code before game actions; the point handed to
		// command lies just inside the panel's corner.
		switch (keyCode) {
			case Canvas.KEY_NUM1:
				command(0, panelX + 1, panelY + 1);
				return;
			case Canvas.KEY_NUM3:
				command(1, panelX + 1, panelY + 1);
				return;
			case Canvas.KEY_NUM7:
				command(2, panelX + 1, panelY + 1);
				return;
			case Canvas.KEY_NUM9:
				command(3, panelX + 1, panelY + 1);
				return;
			case Canvas.KEY_NUM0:
				sequence.hurry();
				return;
		}
		// Direction keys set held, and Screen.keyReleased clears it.
		if (code >= 2 && code <= 5) {
			held = code;
		} else if (code == 6 && !repeated && entityManager.units.size() > 0) {
			// Select takes the next unit, wrapping at the end; if the player is not in the list,
			// indexOf gives -1 and the first unit is taken.
			int next = (entityManager.units.indexOf(player) + 1) % entityManager.units.size();
			player = (Unit) entityManager.units.elementAt(next);
			centreCamera();
		} else if (code == 7 || code == 8) {
			// held is cleared so no direction counts as held when play resumes.
			held = 0;
			showMenu(10);
		} else if (code == 15 || code == 16) {
			Menu.onSpecialKey(code);
		}
	}

	/**
	 * The game's own key codes: 2 up, 5 down, 3 left, 4 right, 6 select, 7 and 8 the soft keys,
	 * 15 '*' and 16 '#'.
	 */
	private static int gameCode(int keyCode) {
		switch (keyCode) {
			// The soft keys are matched by their raw codes -6 and -7, before any game action.
			case -6:
				return 7;
			case -7:
				return 8;
			case Canvas.KEY_STAR:
				return 15;
			case Canvas.KEY_POUND:
				return 16;
		}
		try {
			switch (screen.getGameAction(keyCode)) {
				case Canvas.UP:
					return 2;
				case Canvas.DOWN:
					return 5;
				case Canvas.LEFT:
					return 3;
				case Canvas.RIGHT:
					return 4;
				case Canvas.FIRE:
					return 6;
			}
		} catch (IllegalArgumentException e) {
		}
		return 0;
	}

	/**
	 * A tap on the buttons gives their command; a tap on the map takes the unit on that tile as
	 * the player's, or makes the creature nearest to it the target.
	 */
	private static synchronized void tap(int x, int y) {
		if (!inGame || menuShown || task != null || results != null) {
			return;
		}
		// The panel's width is cut into four buttons: with panelX 0 and panelWidth 120, x 130
		// gives 130 * 4 / 240 = 2, march. Edges of the panel do not count.
		if (x > panelX && y > panelY && x < panelX + 2 * panelWidth && y < panelY + 2 * panelHeight) {
			command((x - panelX) * 4 / (2 * panelWidth), x, y);
			return;
		}
		// Turns screen pixels back into world units, the inverse of centreCamera's scale.
		int worldX = cameraX + x * 7680 / zoomScale;
		int worldY = cameraY + y * 7680 / zoomScale;
		for (int i = 0; i < entityManager.units.size(); i++) {
			Unit u = (Unit) entityManager.units.elementAt(i);
			// The unit's row is taken from y - 1920, not from y.
			if (u.tileX == worldX / 7680 && (u.y - 1920) / 7680 == worldY / 7680) {
				player = u;
				return;
			}
		}
		// 100 squared tenths is one tile from the tapped point; with no creature that near,
		// selected becomes null and the target is cleared.
		selected = nearest(worldX, worldY, 100);
	}

	// ---- painting

	private static synchronized void paint(Graphics g) {
		Draw.resetClip(g);
		if (task != null) {
			g.setColor(0);
			g.fillRect(0, 0, screen.getWidth(), screen.getHeight());
			g.setColor(0xffffff);
			g.drawString("Loading...", screen.getWidth() / 2, screen.getHeight() / 2, Graphics.TOP | Graphics.HCENTER);
			return;
		}
		if (Menu.isMoreGamesActive()) {
			Menu.drawMoreGames(g);
			return;
		}
		// The level is drawn behind a menu that is not opaque.
		if (tileMap != null && (!menuShown || !menu.opaque)) {
			drawLevel(g);
		}
		if (menuShown) {
			if (menu.opaque) {
				Menu.drawBackground(g);
			}
			Menu.drawMenu(g, menu);
			Menu.drawChrome(g, menu);
		}
	}

	private static void drawLevel(Graphics g) {
		Draw.fillBackground(g, 0);
		// World units per pixel: 480 at zoom 16.
		int step = 7680 / zoomScale;
		// Starts one tile before the camera's tile so that a tile partly on screen is drawn; stops
		// at the screen's edge or the map's end.
		for (int ty = Math.max(0, cameraY / 7680 - 1); ty < tileMap.height && ty * 7680 < cameraY + Draw.screenHeight * step; ty++) {
			for (int tx = Math.max(0, cameraX / 7680 - 1); tx < tileMap.width && tx * 7680 < cameraX + Draw.screenWidth * step; tx++) {
				int sx = (tx * 7680 - cameraX) / step;
				int sy = (ty * 7680 - cameraY) / step;
				Draw.drawSprite(g, sx, sy, 12, tileMap.getCell(tx, ty), 20);
				if (tileMap.getOverlay(tx, ty) != 0) {
					Draw.drawSprite(g, sx, sy, 13, tileMap.getOverlay(tx, ty), 20);
				}
			}
		}
		for (int i = 0; i < entityManager.entities.size(); i++) {
			((Entity) entityManager.entities.elementAt(i)).draw(g, cameraX, cameraY);
		}
		if (player != null) {
			Draw.drawSprite(g, (player.x - cameraX) / step, (player.y - cameraY) / step, 142, 0, 17);
		}
		int white = 0xffffff;
		// Tracks are shown counted from 1, as in 1/5.
		Draw.drawString(g, 2, 1, Draw.getString(30) + (trackIndex + 1) + "/" + sequence.count, 1, 20, 1, white, 0);
		int seconds = sequence.getRemainingSeconds();
		if (seconds > 0) {
			Draw.drawString(g, 2, 1 + Draw.getFontHeight(1), Draw.getString(29) + seconds, 1, 20, 1, white, 0);
		}
		Draw.drawNumber(g, Draw.screenWidth - 2, 2, money, 24);
		Draw.drawString(g, Draw.screenWidth - 2, 4 + Draw.spriteHeight(Draw.DIGITS), enemyCount + "/" + enemyMax, 1, 24, 1, white, 0);
		for (int i = 0; i < 4; i++) {
			// Four buttons, each half of panelWidth wide, greyed while cooling down.
			int x = panelX + i * panelWidth / 2;
			g.setColor(panel.timers[i] > 0 ? 0x404040 : Draw.getColor(13));
			g.fillRect(x + 1, panelY, panelWidth / 2 - 2, 2 * panelHeight);
			Draw.drawString(g, x + panelWidth / 4, panelY + panelHeight, Draw.getString(36 + i), 0, 3, 0, Draw.getColor(14), 0);
		}
		if (!menuShown) {
			Scroller.drawRightKey(g, 4);
		}
		if (results != null) {
			// The frame is 168 wide, 4 pixels beyond each side of the 160 wide results panel.
			Draw.drawPanel(g, Draw.screenWidth / 2 - 84, 26, 168, results.height + 8, 135, Draw.getColor(25));
			results.paint(g, Draw.screenWidth / 2, 30, 1);
		}
	}

	/**
	 * The Canvas the game draws on; it hands everything to HG.
	 */
	private static final class Screen extends Canvas {

		Screen() {
			// Full screen so that screenWidth and screenHeight cover the whole display for the
			// panel and the camera.
			setFullScreenMode(true);
		}

		protected void paint(Graphics g) {
			HG.paint(g);
		}

		protected void keyPressed(int keyCode) {
			keyEvent(keyCode, false);
		}

		protected void keyRepeated(int keyCode) {
			keyEvent(keyCode, true);
		}

		protected void keyReleased(int keyCode) {
			// Releasing any key stops the held direction, even a key that never set it.
			held = 0;
		}

		protected void pointerPressed(int x, int y) {
			tap(x, y);
		}
	}
}
