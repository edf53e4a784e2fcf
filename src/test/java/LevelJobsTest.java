/*
 * Plays one running game through its level rules. Tests run in name order because each starts
 * where the last one stopped: the player's position, the stage's tiles and layers, and the static
 * score fields all carry over. Most tests press keys and wait on the game thread. The later ones
 * halt play and call GameScreen's private rules by reflection, on actors copied from
 * Stage.templates.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LevelJobsTest {
	static Actor player() throws Exception {
		return (Actor) Host.get(Controller.view, "player");
	}

	static Stage stage() throws Exception {
		return (Stage) Host.get(Controller.view, "stage");
	}

	/**
	 * Keeps a key down for ms milliseconds, then allows 150 ms for the release to be latched.
	 */
	static void hold(int keyCode, int ms) throws Exception {
		Controller.instance.keyPressed(keyCode);
		Thread.sleep(ms);
		Controller.instance.keyReleased(keyCode);
		Thread.sleep(150);
	}

	@Test
	public void a_thePlayerWalksToACrateLiftsAndThrowsItAndTheCameraFollows() throws Exception {
		Host.startAtMenu();
		Host.choose(0);
		assertTrue(Host.waitFor(() -> Controller.view instanceof GameScreen));
		// Each pass presses 5 to move the opening dialogue on, until play starts in phase 0.
		assertTrue(Host.waitFor(() -> {
			Host.press(Canvas.KEY_NUM5);
			return GameScreen.phase == 0;
		}));
		int x = player().x;
		hold(Canvas.KEY_NUM6, 4000);
		// Stopped by the crate tiles at column 10, with the view scrolled after the player.
		assertTrue(player().x > x);
		assertTrue(stage().cameras[0].x > 0);
		assertEquals(3, stage().getTile(10, 16));
		// Holding 5 next to the crate clears its tile and puts a crate actor into layer 4.
		hold(Canvas.KEY_NUM5, 600);
		assertEquals(0, stage().getTile(10, 16));
		assertTrue(Host.waitFor(() -> stage().layers[4].length == 1));
		Actor crate = stage().layers[4][0];
		Host.press(Canvas.KEY_NUM5);
		int thrownFrom = crate.x;
		// Passes once the thrown crate is more than 32 px past where it left, or has already left
		// layer 4.
		assertTrue(Host.waitFor(() -> crate.x > thrownFrom + 32 || stage().layers[4].length == 0));
	}

	/** Puts the player at column col on the ground of a wide level, with the view on it. */
	static void placeAt(int col) throws Exception {
		GameScreen game = (GameScreen) Controller.view;
		// Puts the view's left edge 96 px left of the column. For column 19, scrollX = 304 - 96 =
		// 208, and the player's x becomes 312 px, stored as 312 << 6 = 19968.
		game.scrollX = col * 16 - 96;
		stage().cameras[0].scrollTo(game.scrollX, stage().cameras[0].y);
		player().setPosition((col * 16 + 8) << 6, player().fy);
	}

	@Test
	public void b_coinsAreTakenAndAFoeHurts() throws Exception {
		// Waits until the crate from the first test has left layer 4.
		assertTrue(Host.waitFor(() -> stage().layers[4].length == 0));
		placeAt(19);
		int coins = GameScreen.coins;
		hold(Canvas.KEY_NUM6, 1500);
		assertEquals(coins + 3, GameScreen.coins);
		assertEquals(0, stage().getTile(21, 15));
		// Keeps walking on past the coins until a foe costs a heart, then lets go.
		Controller.instance.keyPressed(Canvas.KEY_NUM6);
		assertTrue(Host.waitFor(() -> GameScreen.hearts < 3));
		Controller.instance.keyReleased(Canvas.KEY_NUM6);
	}

	@Test
	public void c_aLostLifeDropsThePlayerInAgainAndFiveLetsItFall() throws Exception {
		// Waits for the player to settle after the earlier hit before forcing the last heart off.
		assertTrue(Host.waitFor(() -> player().behaviors[2] == 0 && (player().vars[0] & 7341568) == 0));
		int lives = GameScreen.lives;
		GameScreen.hearts = 1;
		Host.call(Controller.view, "loseHeart");
		// With one heart left, loseHeart costs a life and refills three hearts. The flag bit 4096
		// in vars[2] is awaited, and holding 5 clears it again.
		assertTrue(Host.waitFor(() -> (player().vars[2] & 4096) != 0));
		assertEquals(lives - 1, GameScreen.lives);
		assertEquals(3, GameScreen.hearts);
		Controller.instance.keyPressed(Canvas.KEY_NUM5);
		assertTrue(Host.waitFor(() -> (player().vars[2] & 4096) == 0));
		Controller.instance.keyReleased(Canvas.KEY_NUM5);
		assertTrue(Host.waitFor(() -> player().vars[0] == 1));
	}

	@Test
	public void d_theDoorEndsTheLevel() throws Exception {
		placeAt(53);
		Controller.instance.keyPressed(Canvas.KEY_NUM6);
		// Walking right from column 53 reaches the door, which moves the level index to 1.
		assertTrue(Host.waitFor(() -> GameScreen.level == 1));
		Controller.instance.keyReleased(Canvas.KEY_NUM6);
		// Two frames on, the frame after advanceLevel's has loaded the next level.
		int frame = Controller.frame();
		assertTrue(Host.waitFor(() -> Controller.frame() > frame + 1));
	}

	@Test
	public void e_aBossKnockedOutEndsTheWorld() throws Exception {
		GameScreen.level = 9;
		Controller.setScreen(6);
		assertTrue(Host.waitFor(() -> {
			Host.press(Canvas.KEY_NUM5);
			return GameScreen.phase == 0;
		}));
		Actor boss = (Actor) Host.get(Controller.view, "boss");
		boss.attrs[5] = 1;
		// A thrown crate (layer 4, vars[0] 2) where the boss stands.
		Actor crate = Stage.templates[3].copy();
		crate.vars[0] = 2;
		crate.setPosition(boss.fx, boss.fy + (8 << 6));
		stage().add(4, crate);
		// Phase 2 is awaited once the crate lies on the boss. Pressing 5 then rolls the world to 1
		// with the level back at 0, and saves 1 as record 2.
		assertTrue(Host.waitFor(() -> GameScreen.phase == 2));
		Host.press(Canvas.KEY_NUM5);
		assertTrue(Host.waitFor(() -> GameScreen.world == 1 && GameScreen.level == 0));
		assertEquals(1, Controller.getSaveValue(2));
	}

	/** Halts play, so that a rule is driven directly on the running level. */
	static void halt() throws Exception {
		// hideNotify stops the game's tick, and the sleep lets a frame already under way finish
		// before a rule is called.
		Controller.instance.hideNotify();
		Thread.sleep(150);
	}

	@Test
	public void f_aShooterFiresOneMissileAndABossShotParksAtTheNearEdgeOfTheView() throws Exception {
		assertTrue(Host.waitFor(() -> {
			Host.press(Canvas.KEY_NUM5);
			return GameScreen.phase == 0;
		}));
		halt();
		Actor shooter = Stage.templates[15].copy();
		shooter.setPosition(player().fx + (40 << 6), player().fy);
		int missiles = stage().layers[5].length;
		// Calls the shooter's update at most 40 times, stopping as soon as layer 5 grows; exactly
		// one missile must be added.
		for (int i = 0; i < 40 && stage().layers[5].length == missiles; i++)
			Host.call(Controller.view, "updateSpriteStates", shooter);
		assertEquals(missiles + 1, stage().layers[5].length);
		// A boss shot's second bounce, off the left edge of a view scrolled to the right, parks it there.
		Camera camera = stage().cameras[0];
		camera.scrollTo(stage().pixelWidth, camera.y);
		Actor shot = Stage.templates[20].copy();
		shot.setAnim(1, 0);
		shot.vars[4] = 1;
		shot.vx = -256;
		// Placed so that box 0's left edge is 2 px inside the view's left edge, with vx -256
		// carrying it further left.
		shot.setPosition((camera.x + 2 - shot.box.x(0)) << 6, (camera.y + 40) << 6);
		Host.call(Controller.view, "updateSpriteStates", shot);
		assertEquals(0, shot.anim);
		// After one update the shot is back in animation 0 and stays in the left half of the view.
		assertTrue(shot.x < camera.x + (camera.width >> 1));
		// Resumes the play halted at the start of this test.
		Controller.instance.showNotify();
	}

	@Test
	public void g_aFoeMeetingTheCrouchOnceTheHeldItemIsGoneIsKnockedOff() throws Exception {
		halt();
		// The held bomb has gone off (heldItem null) while the player stays crouched with it.
		assertEquals(null, Host.get(Controller.view, "heldItem"));
		int state = player().vars[0];
		// The player's state is set to 8192 only for this contact and put back before play
		// resumes.
		player().vars[0] = 8192;
		Actor foe = Stage.templates[8].copy();
		foe.setPosition(player().fx, player().fy);
		// Even with no held item, the contact must set the foe's state to 6.
		Host.call(Controller.view, "handleContact", foe, false);
		assertEquals(6, foe.vars[0]);
		player().vars[0] = state;
		Controller.instance.showNotify();
	}
}
