/*
 * Measures MenuPanel's line wrapping on a panel four small-font x's wide inside its padding.
 * setText recomputes textHeight, and dividing it by the font height gives the line count. The last
 * test feeds keys through a Controller and latches them as frames.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;

import org.junit.BeforeClass;
import org.junit.Test;

public class MenuPanelTest {
	private static int fh;
	private static MenuPanel panel;

	@BeforeClass
	public static void setUp() {
		Host.boot();
		Assets.setFont(8);
		Font f = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		fh = f.getHeight();
		// room for four x's inside a padding of 2 each side
		panel = new MenuPanel(1, 4 * f.charWidth('x') + 4, 50, -1, 0, 0, 2);
	}

	private static int lines(String text) {
		panel.setText(text);
		return panel.textHeight / fh;
	}

	@Test
	public void wrapsAtSpacesAndInsideLongWords() {
		assertEquals(1, lines("xxxx"));
		assertEquals(2, lines("xxx xxx"));
		// Ten x's with no space are cut into lines of 4, 4 and 2.
		assertEquals(3, lines("xxxxxxxxxx"));
		// Four lines means the long word did not join the first x; it was cut into 4, 4 and 1.
		assertEquals(4, lines("x xxxxxxxxx"));
	}

	@Test
	public void eachNewlineEndsALine() {
		assertEquals(0, lines(""));
		assertEquals(2, lines("x\nx"));
		assertEquals(3, lines("x\n\nx"));
		// A trailing newline adds no empty line after it.
		assertEquals(1, lines("x\n"));
		assertEquals(5, lines("\n\n\n\n\n"));
		assertEquals(5 * fh, panel.textHeight);
	}

	@Test
	public void dialogueFinishesOnFireOrFive() {
		Controller keys = new Controller(null);
		panel.setText("x");
		Controller.latchInput();
		assertFalse(panel.isFinished());
		keys.keyPressed(keys.getKeyCode(Canvas.UP));
		Controller.latchInput();
		assertFalse(panel.isFinished());
		keys.keyPressed(Canvas.KEY_NUM5);
		Controller.latchInput();
		assertTrue(panel.isFinished());
		Controller.latchInput();
		// Key 5 is still down, but on this latch it is held rather than pressed, so the panel is
		// not finished.
		assertFalse(panel.isFinished());
		keys.keyPressed(keys.getKeyCode(Canvas.FIRE));
		Controller.latchInput();
		assertTrue(panel.isFinished());
	}
}
