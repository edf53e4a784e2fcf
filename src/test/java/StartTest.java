/*
 * Starts the program through Host, checks that Controller.view becomes a SplashScreen, then
 * presses key 5 twice and expects a MenuScreen.
 */
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class StartTest {
	@Test
	public void theMidletShowsTheSplashWhichHandsOnToTheMenu() throws Exception {
		Host.start();
		// waitFor returns a boolean, so the test fails when the splash never appears instead of
		// hanging.
		assertTrue(Host.waitFor(() -> Controller.view instanceof SplashScreen));
		Host.press(Canvas.KEY_NUM5);
		Host.press(Canvas.KEY_NUM5);
		assertTrue(Host.waitFor(() -> Controller.view instanceof MenuScreen));
	}
}
