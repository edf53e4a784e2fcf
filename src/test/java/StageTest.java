import static org.junit.Assert.*;

import org.junit.Test;

/**
 * Stage, Actor and Box on a small map and a small template made here; no images are needed.
 */
public class StageTest {
	/**
	 * 16-px tiles, 4 x 3: tile indices 0 crate (type 3), 1 ground (1), 2 ledge (2, lands only).
	 * Row 2 is ground, cell (3, 1) a wall, cell (1, 0) the ledge; spawn bytes 9, 8 follow.
	 */
	private static Stage stage() {
		Stage s = new Stage();
		s.tileTypes = new byte[] { 3, 1, 2 };
		s.tileShapes = new byte[3];
		byte[] spawn = s.readMap(new byte[] { 16, 16, 4, 3, -1, 2, -1, -1, -1, -1, -1, 1, 1, 1,
				1, 1, 9, 8 });
		assertArrayEquals(new byte[] { 9, 8 }, spawn);
		return s;
	}

	/**
	 * One frame (image entry 39 at -2, -16), animation 0 of three frames, animation 1 of one;
	 * boxes 0 and 1 at -4, -8, 8 x 8 (mode 0), priority 5. The frame image is 8 x 16.
	 */
	private static Actor actor(int x, int y) {
		Actor a = new Actor(new byte[] { 1, 0, 39, -2, -16, 2, 3, 0, 0, 0, 1, 0, 2, -4, -8, 8, 8,
				0, -4, -8, 8, 8, 0, 5 });
		a.frames[3] = 8;
		a.frames[4] = 16;
		a.setAnim(0, 0);
		a.setPosition(x << 6, y << 6);
		return a;
	}

	@Test
	public void collideLandsOnTheGroundAndStopsAtAWall() {
		Stage s = stage();
		Actor a = actor(8, 30);
		a.vx = 32;
		a.vy = 256;
		int f = s.collide(a, 1, false);
		assertEquals(2, f);
		assertEquals(0, a.vy);
		assertEquals(32, a.y);
		assertEquals(32, a.vx);
		a = actor(40, 32);
		a.vx = 640;
		f = s.collide(a, 1, false);
		assertEquals(8, f & 0x8e);
		assertEquals(0, a.vx);
		assertEquals(44, a.x);
		// A lands-only box passes the wall; a mode-0 box moving up stops under it (0x80).
		a = actor(40, 32);
		a.box.modes[1] = 2;
		a.vx = 640;
		assertEquals(0, s.collide(a, 1, false));
		assertEquals(50, a.x);
		a = actor(56, 44);
		a.vy = -512;
		assertEquals(0x80, s.collide(a, 1, true));
		assertEquals(0, a.vy);
		assertEquals(40, a.y);
	}

	@Test
	public void collideLandsOnALedgeFromAboveOnlyAndOnSolidActorsUnlessTilesOnly() {
		Stage s = stage();
		Actor a = actor(24, 20);
		a.vy = -640;
		assertEquals(0, s.collide(a, 1, false));
		assertEquals(10, a.y);
		a.setPosition(24 << 6, -4 << 6);
		a.vy = 512;
		assertEquals(2, s.collide(a, 1, false));
		assertEquals(0, a.y);
		Actor crate = actor(8, 32);
		s.add(1, crate);
		a = actor(8, 16);
		a.vy = 640;
		assertEquals(0, s.collide(a, 1, true));
		a = actor(8, 16);
		a.vy = 640;
		assertEquals(2, s.collide(a, 1, false));
		assertEquals(24, a.y);
		// A mover that is not solid passes everything.
		a = actor(8, 16);
		a.solid = false;
		a.vy = 2048;
		assertEquals(0, s.collide(a, 1, false));
		assertEquals(48, a.y);
	}

	@Test
	public void overlapsNeedsSharedPixelsAndSolidActorsWithSolidOnly() {
		Actor a = actor(10, 10), b = actor(17, 10), c = actor(18, 10);
		assertTrue(Stage.overlaps(a, 0, b, 0, true));
		assertFalse(Stage.overlaps(a, 0, c, 0, false));
		b.solid = false;
		assertFalse(Stage.overlaps(a, 0, b, 0, true));
		assertTrue(Stage.overlaps(a, 0, b, 0, false));
		b.visible = false;
		assertTrue(Stage.overlaps(b, 1, a, 1, false));
	}

	@Test
	public void tilesOffTheMapAreEmptyAndSetTileZeroPutsACrate() {
		Stage s = stage();
		assertEquals(0, s.getTile(-1, 2));
		assertEquals(0, s.getTile(4, 2));
		assertEquals(0, s.getTile(0, 3));
		assertEquals(1, s.getTile(0, 2));
		assertEquals(2, s.getTile(1, 0));
		s.setTile(0, 2, 0);
		assertEquals(3, s.getTile(2, 0));
		s.setTile(-1, 2, 0);
		assertEquals(0, s.getTile(2, 0));
		s.setTile(0, 5, 5);
		// The lands-only ledge is no solid hit; any tile is.
		Actor a = actor(24, 12);
		assertFalse(s.hitsTiles(a, 0, 3, true));
		assertTrue(s.hitsTiles(a, 0, 3, false));
		a.setPosition(4 << 6, 36 << 6);
		assertTrue(s.hitsTiles(a, 0, 3, true));
		// Off the left edge nothing holds the actor up.
		a = actor(-20, 40);
		a.vy = 2048;
		assertEquals(0, s.collide(a, 1, false));
		assertEquals(72, a.y);
	}

	@Test
	public void removeAtDuringAReverseLoopKeepsTheLoopGoing() {
		Stage s = stage();
		Actor a = actor(0, 0), b = actor(0, 0), c = actor(0, 0);
		s.add(1, a);
		s.add(1, b);
		s.add(1, c);
		Actor[] old = s.layers[1];
		int seen = 0;
		for (int i = old.length - 1; i >= 0; i--, seen++)
			if (old[i] != a) {
				s.add(4, old[i]);
				s.removeAt(1, i);
			}
		assertEquals(3, seen);
		assertArrayEquals(new Actor[] { a }, s.layers[1]);
		assertArrayEquals(new Actor[] { c, b }, s.layers[4]);
		s.removeActor(4, c);
		assertArrayEquals(new Actor[] { b }, s.layers[4]);
		assertTrue(s.hitsAny(b, 0, s.layers[1], 0, true));
		assertFalse(s.hitsAny(a, 0, s.layers[1], 0, true));
	}

	@Test
	public void playOnceEndsOnTheLastFrameAndStaysThere() {
		Actor a = actor(0, 0);
		assertFalse(a.playOnce());
		assertFalse(a.playOnce());
		assertEquals(2, a.frame);
		assertTrue(a.playOnce());
		assertTrue(a.playOnce());
		assertEquals(2, a.frame);
		a.animate();
		assertEquals(0, a.frame);
		a.stepBack();
		assertEquals(2, a.frame);
		a.playAnim(0);
		assertEquals(2, a.frame);
		a.playAnim(1);
		assertTrue(a.playOnce());
	}

	@Test
	public void transformMirrorsBoxesAndOffsetsOfTheCopyOnly() {
		Actor t = actor(0, 0), a = t.copy();
		a.box.rects[2] = 6;
		a.transform(2);
		assertEquals(2, a.facing);
		assertEquals(-2, a.box.x(0));
		assertEquals(-4, a.box.x(1));
		assertEquals(-8, a.box.y(1));
		assertEquals(-6, a.offsetX);
		assertEquals(-16, a.offsetY);
		assertEquals(-4, t.box.x(0));
		a.transform(3);
		assertEquals(1, a.facing);
		assertEquals(0, a.offsetY);
		a.transform(1);
		assertEquals(0, a.facing);
		assertEquals(-4, a.box.x(0));
		a.transform(5);
		assertEquals(16, a.width());
		assertEquals(8, a.height());
		assertEquals(0, a.offsetX);
		assertEquals(-2, a.offsetY);
	}
}
