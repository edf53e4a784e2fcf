/*
 * Plays one game from the menu through its screens, in name order, with each test starting where
 * the last one stopped. Keys are pressed as the phone would, and the tests wait on the game
 * thread. Static GameScreen fields and records are set directly to jump ahead to later levels and
 * saved states.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlayJobsTest {
	@BeforeClass
	public static void start() throws Exception {
		Host.startAtMenu();
	}

	static GameScreen game() {
		return (GameScreen) Controller.view;
	}

	static void toMenu() throws Exception {
		// The first press of the left soft key pauses, and the second, from the pause, brings back
		// the menu.
		Host.press(-6);
		Host.press(-6);
		assertTrue(Host.waitFor(() -> Controller.view instanceof MenuScreen));
	}

	@Test
	public void a_newGameRunsTheFirstLevelsDialogueThenPlay() throws Exception {
		Host.choose(0);
		assertTrue(Host.waitFor(() -> Controller.view instanceof GameScreen));
		assertEquals(1, GameScreen.phase);
		assertTrue(Host.waitFor(() -> {
			Host.press(Canvas.KEY_NUM5);
			return GameScreen.phase == 0;
		}));
		assertEquals(0, GameScreen.world);
		assertEquals(0, GameScreen.level);
	}

	@Test
	public void b_theLeftSoftKeyPausesTheRightSuspendsAndHidingHalts() throws Exception {
		Host.press(-6);
		assertEquals(2, game().state);
		// The right soft key resumes from the pause; pressed again during play, it suspends, and
		// tick stops.
		Host.press(-7);
		assertEquals(0, game().state);
		Host.press(-7);
		assertTrue(Assets.suspended);
		int tick = Host.field(game(), "tick");
		Thread.sleep(200);
		assertEquals(tick, Host.field(game(), "tick"));
		Host.press(-7);
		assertFalse(Assets.suspended);
		// Hidden (a call comes in), play halts until the canvas shows again.
		Controller.instance.hideNotify();
		int halted = Host.field(game(), "tick");
		Thread.sleep(200);
		assertEquals(halted, Host.field(game(), "tick"));
		Controller.instance.showNotify();
		assertTrue(Host.waitFor(() -> Host.field(game(), "tick") > halted));
	}

	@Test
	public void c_aFinishedLevelIsSavedAndContinueResumesIt() throws Exception {
		// advanceLevel moves to level 1's opening script (phase 1) and saves 1 as record 4.
		Host.call(GameScreen.class, "advanceLevel");
		assertTrue(Host.waitFor(() -> GameScreen.level == 1 && GameScreen.phase == 1));
		assertEquals(1, Controller.getSaveValue(4));
		toMenu();
		// Setting the level back to 0 shows that choosing item 0 resumes from the saved record,
		// not from the static field.
		GameScreen.level = 0;
		Host.choose(0);
		assertTrue(Host.waitFor(() -> Controller.view instanceof GameScreen));
		assertEquals(1, GameScreen.level);
	}

	@Test
	public void d_losingTheLastLifeEndsTheGameAndFireGoesToTheMenu() throws Exception {
		assertTrue(Host.waitFor(() -> {
			Host.press(Canvas.KEY_NUM5);
			return GameScreen.phase == 0;
		}));
		GameScreen.lives = 0;
		GameScreen.hearts = 1;
		Host.call(game(), "loseHeart");
		// With no lives left, the game reaches state 3, from which fire returns to the menu.
		assertTrue(Host.waitFor(() -> game().state == 3));
		Host.press(Canvas.KEY_NUM5);
		assertTrue(Host.waitFor(() -> Controller.view instanceof MenuScreen));
	}

	@Test
	public void e_levelSelectOpensOnceTheFirstWorldIsDone() throws Exception {
		// Record 2 at 1 marks the first world done, which lets menu item 2 open the level select
		// (state 5).
		Controller.setRecord(2, 1);
		Controller.setScreen(2);
		Host.choose(2);
		assertTrue(Host.waitFor(() -> Host.field(Controller.view, "state") == 5));
		Host.press(Canvas.KEY_NUM4);
		Host.press(Canvas.KEY_NUM5);
		assertTrue(Host.waitFor(() -> Controller.view instanceof GameScreen));
		assertEquals(1, GameScreen.world);
		assertEquals(0, GameScreen.level);
	}

	@Test
	public void f_theLastLevelsClosingScriptEndsTheGameAndClearsTheSavedPlace() throws Exception {
		GameScreen.world = 1;
		// Level 10 of world 1 is the highest id PacksTest loads. Pressing 5 runs its closing
		// script (phase 3) and then returns to the menu, with record 2 set to 2 and record 4
		// cleared.
		GameScreen.level = 10;
		Controller.setScreen(6);
		assertTrue(Host.waitFor(() -> {
			Host.press(Canvas.KEY_NUM5);
			return GameScreen.phase == 3;
		}));
		assertTrue(Host.waitFor(() -> {
			Host.press(Canvas.KEY_NUM5);
			return Controller.view instanceof MenuScreen;
		}));
		assertEquals(2, Controller.getSaveValue(2));
		assertEquals(0, Controller.getSaveValue(4));
	}
}
