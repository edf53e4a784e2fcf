import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * The one Canvas: its thread runs update() and then paint of the current view each frame, and
 * its static members serve the screens: keys as bits of one int, screen changes, the loading bar
 * and the records kept in a RecordStore. Keys: digit n is 1 << n, * 0x400, # 0x800, UP 0x1000,
 * DOWN 0x2000, LEFT 0x4000, RIGHT 0x8000, left soft 0x10000, right soft 0x20000, FIRE 0x40000.
 */
public final class Controller extends Canvas implements Runnable {
	static Controller instance;
	static GameView view;
	private static MIDlet midlet;
	private static boolean running, halted, nextLevel;
	private static int timerMode = 1, frames, loading = 100;
	// held keys, and the keys that went down or up since the last frame as the input thread saw
	// them (latched) and as this frame sees them
	private static int held, downLatch, upLatch, down, up, inputMask = -1;
	// save values 0..4 (2 highest world reached, 3 and 4 saved world and level) and stats
	// 0 hearts, 1 lives, 2 coins
	private static int[] values = new int[5];
	private static byte[] stats = new byte[3];

	public Controller(MIDlet m) {
		instance = this;
		midlet = m;
		setFullScreenMode(true);
		loadRecords();
		view = new SplashScreen();
	}

	public final void start() {
		running = true;
		new Thread(this).start();
	}

	public final void run() {
		while (running) {
			long start = System.currentTimeMillis();
			if (nextLevel) {
				nextLevel = false;
				((GameScreen) view).reset();
			}
			latchInput();
			view.update();
			frames++;
			repaint();
			serviceRepaints();
			long wait = (timerMode == 2 ? Assets.frameDelay : 1000 / Assets.fps)
					- (System.currentTimeMillis() - start);
			try {
				Thread.sleep(Math.max(wait, 1));
			} catch (InterruptedException e) {
			}
		}
	}

	/**
	 * The keys that went down or up since the last frame are the ones this frame sees.
	 */
	static synchronized void latchInput() {
		down = downLatch;
		up = upLatch;
		downLatch = upLatch = 0;
	}

	protected final void paint(Graphics g) {
		if (loading < 100) {
			fillScreen(g, 0xff000000);
			g.setColor(0xffffff);
			g.drawRect(Assets.screenX + 40, Assets.screenY + (Assets.screenHeight >> 1) - 4,
					Assets.screenWidth - 80, 8);
			g.fillRect(Assets.screenX + 40, Assets.screenY + (Assets.screenHeight >> 1) - 4,
					(Assets.screenWidth - 80) * loading / 100, 8);
		} else
			view.paint(g);
	}

	private static int keyBit(int keyCode) {
		if (keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9)
			return 1 << (keyCode - KEY_NUM0);
		switch (keyCode) {
		case KEY_STAR:
			return 0x400;
		case KEY_POUND:
			return 0x800;
		case -6:
			return 0x10000;
		case -7:
			return 0x20000;
		}
		switch (instance.getGameAction(keyCode)) {
		case UP:
			return 0x1000;
		case DOWN:
			return 0x2000;
		case LEFT:
			return 0x4000;
		case RIGHT:
			return 0x8000;
		case FIRE:
			return 0x40000;
		}
		return 0;
	}

	protected final void keyPressed(int keyCode) {
		int bit = keyBit(keyCode);
		synchronized (Controller.class) {
			held |= bit;
			downLatch |= bit;
		}
	}

	protected final void keyReleased(int keyCode) {
		int bit = keyBit(keyCode);
		synchronized (Controller.class) {
			held &= ~bit;
			upLatch |= bit;
		}
	}

	protected final void hideNotify() {
		halted = true;
		view.hideNotify();
	}

	protected final void showNotify() {
		halted = false;
		view.showNotify();
	}

	public static boolean pressed(int mask) {
		return (down & mask & inputMask) != 0;
	}

	public static boolean isHeld(int mask) {
		return (held & mask & inputMask) != 0;
	}

	public static boolean released(int mask) {
		return (up & mask & inputMask) != 0;
	}

	public static synchronized void resetInput() {
		held = downLatch = upLatch = down = up = 0;
	}

	public static void setInputMask(int mask) {
		inputMask = mask;
	}

	public static void setTimerMode(int mode) {
		timerMode = mode;
	}

	public static int frame() {
		return frames;
	}

	public static boolean isHalted() {
		return halted;
	}

	/**
	 * 0 ends the MIDlet, 2 opens a new menu and 6 a new game.
	 */
	public static void setScreen(int id) {
		switch (id) {
		case 0:
			running = false;
			midlet.notifyDestroyed();
			break;
		case 2:
			view = new MenuScreen();
			break;
		case 6:
			view = new GameScreen();
			break;
		}
	}

	public static void setScreenMode(int n) {
		((SplashScreen) view).setMode(n);
		((SplashScreen) view).applyMode();
	}

	public static void openMenu(int state) {
		((MenuScreen) view).setState(state);
		((MenuScreen) view).enterState();
	}

	public static void setSuspended(boolean suspend) {
		Assets.suspended = suspend;
	}

	/**
	 * The running GameScreen loads the next level at the start of the next frame.
	 */
	public static void startLevel(int unused) {
		nextLevel = true;
	}

	public static void setLoading(int percent) {
		loading = percent;
		instance.repaint();
		instance.serviceRepaints();
	}

	public static void fillScreen(Graphics g, int argb) {
		Assets.fillRect(g, Assets.screenX, Assets.screenY, Assets.screenWidth, Assets.screenHeight, argb);
	}

	public static int getSaveValue(int i) {
		return values[i];
	}

	public static void setRecord(int i, int v) {
		values[i] = v;
	}

	public static byte getSaveStat(int i) {
		return stats[i];
	}

	public static void setStat(int i, int v) {
		stats[i] = (byte) v;
	}

	private static void loadRecords() {
		try {
			RecordStore rs = RecordStore.openRecordStore("save", true);
			if (rs.getNumRecords() > 0) {
				DataInputStream in = new DataInputStream(new ByteArrayInputStream(rs.getRecord(1)));
				for (int i = 0; i < values.length; i++)
					values[i] = in.readInt();
				in.readFully(stats);
			}
			rs.closeRecordStore();
		} catch (Exception e) {
		}
	}

	public static void saveRecords() {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			for (int i = 0; i < values.length; i++)
				out.writeInt(values[i]);
			out.write(stats);
			byte[] data = bytes.toByteArray();
			RecordStore rs = RecordStore.openRecordStore("save", true);
			if (rs.getNumRecords() > 0)
				rs.setRecord(1, data, 0, data.length);
			else
				rs.addRecord(data, 0, data.length);
			rs.closeRecordStore();
		} catch (Exception e) {
		}
	}
}
