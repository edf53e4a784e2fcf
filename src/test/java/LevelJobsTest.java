import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class LevelJobsTest {
	static Actor player() throws Exception {
		return (Actor) Host.get(Controller.view, "player");
	}

	static Stage stage() throws Exception {
		return (Stage) Host.get(Controller.view, "stage");
	}

	static void hold(int keyCode, int ms) throws Exception {
		Controller.instance.keyPressed(keyCode);
		Thread.sleep(ms);
		Controller.instance.keyReleased(keyCode);
		Thread.sleep(150);
	}

	@Test
	public void thePlayerWalksToACrateLiftsAndThrowsItAndTheCameraFollows() throws Exception {
		Host.startAtMenu();
		Host.choose(0);
		assertTrue(Host.waitFor(() -> Controller.view instanceof GameScreen));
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
		hold(Canvas.KEY_NUM5, 600);
		assertEquals(0, stage().getTile(10, 16));
		assertTrue(Host.waitFor(() -> stage().layers[4].length == 1));
		Actor crate = stage().layers[4][0];
		Host.press(Canvas.KEY_NUM5);
		int thrownFrom = crate.x;
		assertTrue(Host.waitFor(() -> crate.x > thrownFrom + 32 || stage().layers[4].length == 0));
	}
}
