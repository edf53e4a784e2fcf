/*
 * Walks the menu with keys on one running game, in name order. at() waits until the menu stands
 * still at a given section and item, so each press is judged only after any transition ends.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuJobsTest {
	@BeforeClass
	public static void start() throws Exception {
		Host.startAtMenu();
	}

	static int state() throws Exception {
		return Host.field(Controller.view, "state");
	}

	static boolean at(int section, int item) throws Exception {
		// State 0 is the resting state between transitions; at() gives up after Host.waitFor's ten
		// seconds.
		return Host.waitFor(() -> state() == 0 && Host.field(MenuScreen.class, "currentSection") == section
				&& Host.field(MenuScreen.class, "currentItem") == item);
	}

	@Test
	public void a_theTitleOpensTheItemsAndUpAndDownMoveTheCursorRound() throws Exception {
		assertTrue(at(0, 0));
		Host.press(Canvas.KEY_NUM5);
		assertTrue(at(1, 0));
		Host.press(Canvas.KEY_NUM8);
		assertTrue(at(1, 1));
		// From item 1, two presses of 2 go to item 0 and then wrap round to item 3, the last item.
		Host.press(Canvas.KEY_NUM2);
		Host.press(Canvas.KEY_NUM2);
		assertTrue(at(1, 3));
	}

	@Test
	public void b_helpAndAboutOpenTheirPagesAndTheRightSoftKeyComesBack() throws Exception {
		Host.press(Canvas.KEY_NUM2);
		Host.press(Canvas.KEY_NUM2);
		assertTrue(at(1, 1));
		Host.press(Canvas.KEY_NUM5);
		assertTrue(Host.waitFor(() -> state() == 1));
		// The right soft key closes the page and returns to the item that opened it.
		Host.press(-7);
		assertTrue(at(1, 1));
		Host.press(Canvas.KEY_NUM8);
		Host.press(Canvas.KEY_NUM5);
		assertTrue(Host.waitFor(() -> state() == 2));
		Host.press(-7);
		assertTrue(at(1, 2));
	}

	@Test
	public void c_theRightSoftKeyGoesBackToTheTitle() throws Exception {
		Host.press(-7);
		assertTrue(at(0, 0));
		Host.press(Canvas.KEY_NUM5);
		assertTrue(at(1, 0));
	}

	@Test
	public void d_exitEndsTheProgram() throws Exception {
		Host.press(Canvas.KEY_NUM2);
		assertTrue(at(1, 3));
		Host.press(Canvas.KEY_NUM5);
		// Once exit is confirmed, the frame counter must not advance between two readings 300 ms
		// apart.
		Thread.sleep(300);
		int frame = Controller.frame();
		Thread.sleep(300);
		assertEquals(frame, Controller.frame());
	}
}
