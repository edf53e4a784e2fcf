/*
 * Drives Controller's static input and record state through a Controller made without a MIDlet.
 * Key events set bits that latchInput turns into pressed, held and released states, one latch per
 * frame. Saved records are read back by a second constructor call.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;

public class ControllerTest {
	private static Controller canvas;

	@BeforeClass
	public static void boot() {
		Host.boot();
		canvas = new Controller(null);
	}

	@Test
	public void aKeyIsPressedForOneFrameHeldUntilReleasedThenReleasedForOneFrame() {
		// The mask is shared static state, so each test sets it itself.
		Controller.setInputMask(-1);
		canvas.keyPressed(Canvas.KEY_NUM5);
		Controller.latchInput();
		assertTrue(Controller.pressed(0x20));
		assertFalse(Controller.pressed(0x10));
		Controller.latchInput();
		assertFalse(Controller.pressed(0x20));
		// From the second latch on, key 5 no longer counts as pressed, only as held.
		assertTrue(Controller.isHeld(0x40020));
		canvas.keyReleased(Canvas.KEY_NUM5);
		Controller.latchInput();
		assertTrue(Controller.released(0x20));
		assertFalse(Controller.isHeld(0x20));
	}

	@Test
	public void arrowsSoftKeysAndTheInputMask() {
		Controller.setInputMask(-1);
		canvas.keyPressed(canvas.getKeyCode(Canvas.UP));
		canvas.keyPressed(-7);
		Controller.latchInput();
		assertTrue(Controller.isHeld(0x1000));
		assertTrue(Controller.pressed(0x20000));
		Controller.setInputMask(0x20000);
		// With the mask narrowed, bit 0x1000 no longer reads as held although the key is still
		// down.
		assertFalse(Controller.isHeld(0x1000));
		Controller.resetInput();
		assertFalse(Controller.pressed(-1));
		// Restored so that a later test in this JVM sees every key.
		Controller.setInputMask(-1);
	}

	@Test
	public void recordsAreKeptAcrossARestart() {
		assertEquals(0, Controller.getSaveValue(3));
		Controller.setRecord(2, 1);
		Controller.setRecord(4, 7);
		Controller.setStat(1, 5);
		Controller.saveRecords();
		Controller.setRecord(2, 0);
		Controller.setStat(1, 0);
		// A new Controller reloads what saveRecords stored in the in-memory record store,
		// replacing the values zeroed since.
		new Controller(null);
		assertEquals(1, Controller.getSaveValue(2));
		assertEquals(7, Controller.getSaveValue(4));
		assertEquals(5, Controller.getSaveStat(1));
	}
}
