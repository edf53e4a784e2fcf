import javax.microedition.midlet.MIDlet;

/**
 * Runs MicroEmulator headless in the test's JVM (each test class has its own JVM), as a 240x320
 * phone with its records in memory. boot() starts this empty MIDlet, which only sets up the device
 * for images and fonts; start() starts the game through its MIDlet.
 */
public class Host extends MIDlet {
	private static boolean booted;

	static void boot() {
		run("Host");
	}

	static void start() {
		run("GameMIDlet");
	}

	/** Starts the game and passes the splash's two frames with a key each. */
	static void startAtMenu() throws Exception {
		start();
		press(javax.microedition.lcdui.Canvas.KEY_NUM5);
		press(javax.microedition.lcdui.Canvas.KEY_NUM5);
		org.junit.Assert.assertTrue(waitFor(() -> Controller.view instanceof MenuScreen));
	}

	/** From the title or the items, confirms the item at index, once the menu stands still. */
	static void choose(int index) throws Exception {
		waitFor(() -> field(Controller.view, "state") == 0);
		if (field(MenuScreen.class, "currentSection") == 0)
			press(javax.microedition.lcdui.Canvas.KEY_NUM5);
		waitFor(() -> field(Controller.view, "state") == 0);
		while (field(MenuScreen.class, "currentItem") != index)
			press(javax.microedition.lcdui.Canvas.KEY_NUM8);
		press(javax.microedition.lcdui.Canvas.KEY_NUM5);
	}

	private static synchronized void run(String midlet) {
		if (booted)
			return;
		booted = true;
		System.setProperty("java.awt.headless", "true");
		org.microemu.app.Headless.main(new String[] { "--rms", "memory", "--resizableDevice", "240",
				"320", "--appclassloader", "system", midlet });
	}

	interface Condition {
		boolean holds() throws Exception;
	}

	/** Waits up to ten seconds of game frames for the condition. */
	static boolean waitFor(Condition c) throws Exception {
		for (int i = 0; i < 400; i++) {
			if (c.holds())
				return true;
			Thread.sleep(25);
		}
		return c.holds();
	}

	/** Presses and releases a key code as the phone would, two frames apart. */
	static void press(int keyCode) throws InterruptedException {
		Controller.instance.keyPressed(keyCode);
		Thread.sleep(120);
		Controller.instance.keyReleased(keyCode);
		Thread.sleep(120);
	}

	/** Reads a field of the object (or, given a class, a static field) that the tests look into. */
	static Object get(Object o, String name) throws Exception {
		Class c = o instanceof Class ? (Class) o : o.getClass();
		java.lang.reflect.Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o instanceof Class ? null : o);
	}

	static int field(Object o, String name) throws Exception {
		return ((Number) get(o, name)).intValue();
	}

	/** Calls a method, found by its name, that the tests drive directly. */
	static void call(Object o, String name, Object... args) throws Exception {
		Class c = o instanceof Class ? (Class) o : o.getClass();
		for (java.lang.reflect.Method m : c.getDeclaredMethods())
			if (m.getName().equals(name)) {
				m.setAccessible(true);
				m.invoke(o instanceof Class ? null : o, args);
				return;
			}
		throw new NoSuchMethodException(name);
	}

	protected void startApp() {
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
	}
}
