/*
 * Checks the asset layer against packs made on the fly. setUp boots the headless device and writes
 * two pack files beside the test classes, so "/a.pak" and "/b.pak" resolve as classpath resources.
 * The tests then read entries by index, decode an image and split strings. They also look up
 * integer sines and draw images into a 40 x 40 white canvas, measuring the box of the pixels that
 * changed.
 */
import static org.junit.Assert.*;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class AssetsTest {
	@BeforeClass
	public static void setUp() throws Exception {
		Host.boot();
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// An all-black 3 x 5 PNG becomes entry 2 of a.pak, so Assets.image(2) can be checked by
		// its size alone.
		ImageIO.write(new BufferedImage(3, 5, BufferedImage.TYPE_INT_RGB), "png", png);
		// Entry 1 is empty, and loadData must return it as a zero-length array, not null.
		writePack("a.pak", new byte[][] { { 1, 2, 3 }, {}, png.toByteArray(), { 9 } });
		writePack("b.pak", new byte[][] { { 7, 7 } });
	}

	/** Writes a pack to the root of the test classes: u16 count, s32 lengths, the entries. */
	private static void writePack(String name, byte[][] entries) throws Exception {
		// The class file sits at the root of the default package, so its directory is the root
		// that the "/a.pak" resource path looks in.
		File f = new File(new File(AssetsTest.class.getResource("/AssetsTest.class").toURI()).getParentFile(), name);
		DataOutputStream out = new DataOutputStream(new FileOutputStream(f));
		out.writeShort(entries.length);
		for (byte[] e : entries)
			out.writeInt(e.length);
		for (byte[] e : entries)
			out.write(e);
		out.close();
	}

	@Test
	public void readsEntriesOfPacks() {
		Assets.openPack("/a.pak");
		assertArrayEquals(new byte[] { 1, 2, 3 }, Assets.loadData(0));
		assertEquals(0, Assets.loadData(1).length);
		// Reading b.pak by name in between, then a.pak's entry 3 again, checks that readEntry
		// leaves the pack opened by openPack in place.
		assertArrayEquals(new byte[] { 7, 7 }, Assets.readEntry("/b.pak", 0));
		assertArrayEquals(new byte[] { 9 }, Assets.loadData(3));
		// Index 4 is one past a.pak's four entries.
		assertNull(Assets.loadData(4));
		Image img = Assets.image(2);
		assertEquals(3, img.getWidth());
		assertEquals(5, img.getHeight());
		assertArrayEquals(new byte[] { 9 }, Assets.readEntry("/a.pak", 3));
		assertNull(Assets.readEntry("/a.pak", 4));
		Assets.closePack();
		assertNull(Assets.loadData(0));
	}

	@Test
	public void splitKeepsEmptyPieces() {
		assertArrayEquals(new String[] { "", "a", "", "b", "" }, Assets.split("`a``b`", '`'));
		assertArrayEquals(new String[] { "" }, Assets.split("", '`'));
		assertArrayEquals(new String[] { "ab" }, Assets.split("ab", '`'));
	}

	@Test
	public void sinTakesSixtyFourthsOfADegree() {
		assertEquals(0, Trig.sin(0));
		assertEquals(64, Trig.sin(90 << 6));
		assertEquals(0, Trig.sin(180 << 6));
		assertEquals(-64, Trig.sin(270 << 6));
		// -90 << 6 shifts back to -90, which % 360 keeps negative, so sin adds 360 and reads 270
		// degrees: the lower half, sign -1, and 270 % 180 = 90 as the index, giving -64.
		assertEquals(-64, Trig.sin(-90 << 6));
		assertEquals(64, Trig.sin(450 << 6));
		assertEquals(32, Trig.sin(30 << 6));
	}

	/** The box {x, y, w, h} of the non-white pixels of a 40x40 canvas. */
	private static int[] drawn(Image canvas) {
		int[] px = new int[1600];
		canvas.getRGB(px, 0, 40, 0, 0, 40, 40);
		// The box starts out inverted, so a canvas with no changed pixel yields a width and height
		// of -40.
		int x0 = 40, y0 = 40, x1 = -1, y1 = -1;
		for (int i = 0; i < px.length; i++)
			if ((px[i] & 0xffffff) != 0xffffff) {
				x0 = Math.min(x0, i % 40);
				y0 = Math.min(y0, i / 40);
				x1 = Math.max(x1, i % 40);
				y1 = Math.max(y1, i / 40);
			}
		return new int[] { x0, y0, x1 - x0 + 1, y1 - y0 + 1 };
	}

	private static int[] place(int x, int y, int w, int h, int transform, int anchor) {
		Image canvas = Image.createImage(40, 40);
		// Draws six by four black pixels (all zero, no alpha processing) into the box x, y, w, h.
		Assets.drawImage(canvas.getGraphics(), Image.createRGBImage(new int[24], 6, 4, false), x, y, w, h,
				transform, anchor);
		return drawn(canvas);
	}

	@Test
	public void drawImagePlacesByAnchorInTheBox() {
		// Anchor 3 is HCENTER | VCENTER: x = 10 + (10 - 6) / 2 = 12, y = 10 + (10 - 4) / 2 = 13.
		assertArrayEquals(new int[] { 12, 13, 6, 4 }, place(10, 10, 10, 10, 0, 3));
		assertArrayEquals(new int[] { 10, 10, 6, 4 }, place(10, 10, 10, 10, 0, 20));
		assertArrayEquals(new int[] { 10, 16, 6, 4 }, place(10, 10, 10, 10, 0, 36));
		// Anchor 40 is BOTTOM | RIGHT: x = 20 - 6 = 14, y = 20 - 4 = 16.
		assertArrayEquals(new int[] { 14, 16, 6, 4 }, place(10, 10, 10, 10, 0, 40));
		assertArrayEquals(new int[] { 10, 13, 6, 4 }, place(10, 10, 10, 10, 0, 6));
		assertArrayEquals(new int[] { 14, 13, 6, 4 }, place(10, 10, 10, 10, 0, 10));
		assertArrayEquals(new int[] { 12, 10, 6, 4 }, place(10, 10, 10, 10, 0, 17));
		// A zero-sized box centres the image on its corner: 20 - 6 / 2 = 17 and 20 - 4 / 2 = 18.
		assertArrayEquals(new int[] { 17, 18, 6, 4 }, place(20, 20, 0, 0, 0, 3));
		// a quarter turn swaps the sides
		assertArrayEquals(new int[] { 13, 12, 4, 6 }, place(10, 10, 10, 10, 5, 3));
	}

	@Test
	public void drawTransformedTwoMirrors() {
		Image canvas = Image.createImage(40, 40);
		ImageStrip strip = new ImageStrip();
		strip.add(Image.createRGBImage(new int[] { 0xff0000, 0x0000ff, 0x0000ff }, 3, 1, false));
		strip.drawTransformed(canvas.getGraphics(), 0, 5, 7, 2);
		int[] px = new int[3];
		canvas.getRGB(px, 0, 3, 5, 7, 3, 1);
		// The strip's one frame is read back at (5, 7), and blue, blue, red is the source reversed
		// left to right.
		assertArrayEquals(new int[] { 0x0000ff, 0x0000ff, 0xff0000 },
				new int[] { px[0] & 0xffffff, px[1] & 0xffffff, px[2] & 0xffffff });
	}
}
