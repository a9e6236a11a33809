/*
 * Runs the game MIDlet in a headless MicroEmulator and checks it through JUnit tests run in name
 * order. Each test relies on the menu, level and record-store state left by the one before it. A
 * one-time class setup writes a temporary descriptor, boots the emulator and waits for the first
 * menu. The helpers send key codes, step past the end-of-level count, and poll game state while
 * holding the HG class monitor.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileWriter;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.app.Headless;

import app.game.*;

/**
 * The game as its users run it: the MIDlet started in MicroEmulator (headless, record stores in
 * memory) and driven with its own keys. The tests follow one another like a session of play.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameTest {

	private static final int DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, RIGHT_SOFT = -7;

	@BeforeClass
	public static void start() throws Exception {
		// The emulator starts only when no HG instance exists, so a MIDlet already running in this
		// JVM is reused.
		if (HG.instance == null) {
			File jad = File.createTempFile("game", ".jad");
			jad.deleteOnExit();
			FileWriter out = new FileWriter(jad);
			// The descriptor names unnamed.HG as the MIDlet class and sets the version, 9.8.7,
			// that the first test reads back from the screen opened from the main menu.
			out.write("MIDlet-1: Wave Guard,,unnamed.HG\nMIDlet-Name: Wave Guard\nMIDlet-Vendor: app\nMIDlet-Version: 9.8.7\n");
			out.close();
			// Record stores live in memory, so saved settings and scores begin empty and last only
			// for this JVM.
			Headless.main(new String[] { "--usesystemclassloader", "--rms", "memory", "--propertiesjad", jad.getPath(), "unnamed.HG" });
		}
		// Polls up to 200 times at 50 ms, about 10 seconds; if no menu appears, the first test
		// fails on its null check.
		for (int i = 0; i < 200 && HG.currentMenu() == null; i++) {
			Thread.sleep(50);
		}
	}

	private static void keys(int... codes) {
		for (int i = 0; i < codes.length; i++) {
			HG.keyEvent(codes[i], false);
		}
	}

	/**
	 * Fire finishes the count, and once it is done goes on to the level-over menu.
	 */
	private static void closeTally() {
		keys(FIRE);
		// A null menu means the first Fire only finished the count, so a second Fire moves on to
		// the menu.
		if (menu() == null) {
			keys(FIRE);
		}
	}

	private static Menu menu() {
		return HG.currentMenu();
	}

	private static boolean waitFor(long ms, java.util.concurrent.Callable<Boolean> what) throws Exception {
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			// Each check holds the HG class monitor, which the tests also take before reading
			// entity lists and tracks.
			synchronized (HG.class) {
				if (what.call().booleanValue()) {
					return true;
				}
			}
			// Re-checks every 20 ms and returns false once ms has passed, so the calling assert
			// fails.
			Thread.sleep(20);
		}
		return false;
	}

	@Test
	public void a_mainMenuOpensItsScreensAndGoesBack() {
		Menu main = menu();
		assertNotNull(main);
		// no level runs, so Continue is gone; more games comes third
		assertEquals(6, main.itemCount);
		assertTrue(main.getItem(1) instanceof ToggleButton);
		// Four Downs from the first item reach the fifth, which opens the screen whose labels are
		// checked.
		keys(DOWN, DOWN, DOWN, DOWN, FIRE);
		assertEquals("(c) 2010", ((TextLabel) menu().getItem(0)).text);
		assertEquals("9.8.7", ((TextLabel) menu().getItem(3)).text);
		keys(RIGHT_SOFT);
		assertEquals(6, menu().itemCount);
		assertTrue(menu().getItem(1) instanceof ToggleButton);
	}

	@Test
	public void b_settingsSliderIsKeptInTheRecordStore() {
		HG.performAction(1, 8);
		// Two Rights set setting 4 to 20; then Down and Right set setting 5 to 10, which resets
		// setting 4 to 0.
		keys(RIGHT, RIGHT);
		assertEquals(20, HG.getSetting((byte) 4));
		keys(DOWN, RIGHT);
		assertEquals(10, HG.getSetting((byte) 5));
		assertEquals("music and sound exclude each other", 0, HG.getSetting((byte) 4));
		// setup reloads the settings, so reading 10 again shows the value came back from the
		// record store.
		HG.setup();
		assertEquals(10, HG.getSetting((byte) 5));
		keys(LEFT, RIGHT_SOFT);
	}

	@Test
	public void c_moreGamesBrowsesShowsTextAndLeaves() {
		HG.performAction(24578, 0);
		assertTrue(Menu.isMoreGamesActive());
		keys(RIGHT, FIRE);
		assertTrue("the exit text shows before the link opens", Menu.isMoreGamesActive());
		keys(FIRE, RIGHT_SOFT, RIGHT_SOFT);
		assertFalse(Menu.isMoreGamesActive());
	}

	@Test
	public void d_levelTwoIsLockedUntilALevelHasAScore() {
		HG.performAction(1, 12);
		Menu select = menu();
		assertFalse(((Button) select.getItem(select.itemCount - 1)).enabled);
		keys(RIGHT_SOFT);
	}

	@Test
	public void e_aLevelPlaysWavesUnitsFireAndCreaturesDie() throws Exception {
		HG.performAction(1, 12);
		keys(FIRE);
		assertTrue(waitFor(5000, () -> HG.inGame && HG.currentMenu() == null));
		synchronized (HG.class) {
			assertEquals(3, HG.entityManager.units.size());
			assertEquals(2, HG.entityManager.spawners.size());
			assertEquals(3, HG.sequence.count);
			assertSame(HG.entityManager, HG.effects);
		}
		// The level state has to be read while holding the HG.class lock.
		keys(Canvas.KEY_NUM0);
		assertTrue(waitFor(10000, () -> HG.entityManager.creatures.size() > 0));
		assertTrue(waitFor(10000, () -> HG.entityManager.projectiles.size() > 0));
		assertTrue(waitFor(30000, () -> {
			for (int i = 0; i < HG.entityManager.creatures.size(); i++) {
				if (!((Creature) HG.entityManager.creatures.elementAt(i)).alive) {
					return true;
				}
			}
			return false;
		}));
	}

	@Test
	public void f_pauseStopsTheLevelAndResumes() throws Exception {
		Creature walker = null;
		synchronized (HG.class) {
			// Pausing and choosing a creature share one lock, so no game step runs in between; the
			// last living creature found is the one kept.
			keys(RIGHT_SOFT);
			for (int i = 0; i < HG.entityManager.creatures.size(); i++) {
				Creature c = (Creature) HG.entityManager.creatures.elementAt(i);
				if (c.alive) {
					walker = c;
				}
			}
		}
		assertTrue(HG.isPaused());
		assertNotNull(walker);
		int x = walker.x;
		int y = walker.y;
		Thread.sleep(300);
		// Over 300 ms with no movement, the level is shown to be frozen.
		assertTrue(x == walker.x && y == walker.y);
		assertTrue(HG.staticSprites);
		keys(RIGHT_SOFT);
		assertFalse(HG.isPaused());
		Creature moved = walker;
		assertTrue(waitFor(2000, () -> moved.x != x || moved.y != y));
	}

	@Test
	public void g_theLastWaveEndsOnTheTallyAndKeepsTheScore() throws Exception {
		synchronized (HG.class) {
			// Zeroing every track timer, clearing its seven active flags, and setting hp to 0 for
			// all creatures except type 7 lets the last wave end.
			for (int i = 0; i < HG.sequence.count; i++) {
				Track track = (Track) HG.sequence.items.elementAt(i);
				track.timer = 0;
				track.active = new boolean[7];
			}
			for (int i = 0; i < HG.entityManager.creatures.size(); i++) {
				Creature c = (Creature) HG.entityManager.creatures.elementAt(i);
				if (c.type != 7) {
					c.hp = 0;
				}
			}
		}
		assertTrue(waitFor(5000, () -> !HG.inGame));
		closeTally();
		assertNotNull(menu());
		assertTrue(HG.levelScores[1] > 0);
		assertEquals("Score: " + HG.levelScores[1], HG.formatString(20, 0));
		// The score is cleared in memory, so loadProgress must restore it from the record store.
		HG.levelScores[1] = 0;
		HG.loadProgress();
		assertTrue("saved in the record store", HG.levelScores[1] > 0);
		HG.performAction(1, 12);
		Menu select = menu();
		assertTrue(((Button) select.getItem(select.itemCount - 1)).enabled);
	}

	@Test
	public void h_tooManyCreaturesLoseTheLevel() throws Exception {
		int best = HG.levelScores[1];
		keys(FIRE);
		assertTrue(waitFor(5000, () -> HG.inGame && HG.currentMenu() == null));
		// With a limit of -1, any creature count is over the limit.
		HG.enemyMax = -1;
		assertTrue(waitFor(2000, () -> !HG.inGame));
		closeTally();
		assertEquals("Score: 0", HG.formatString(20, 0));
		// A lost level keeps the best score stored earlier.
		assertEquals(best, HG.levelScores[1]);
	}
}
