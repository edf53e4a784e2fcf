import javax.microedition.lcdui.Graphics;

/**
 * A level: the tile map, the actor layers (see GameScreen) and the camera. Tile types: 0 empty,
 * 1..5 solid (2 only lands, so the player can drop through it; the rest block on all sides), 6..10
 * pickups, 11, 14, 15 hurt, 12 and 13 rails; none of 6..15 blocks.
 */
public final class Stage {
	/**
	 * The actor per type, rebuilt by every loadLevel; GameScreen uses [0] and [1] themselves.
	 */
	public static Actor[] templates;
	/**
	 * Frame images: index i is /sprite.pak entry 39 + i, loaded once for all levels.
	 */
	static ImageStrip sprites = new ImageStrip();
	private static int loaded;
	private static final int[] A = new int[4], B = new int[4];
	public int tileWidth, tileHeight, cols, rows, pixelWidth, pixelHeight;
	public Actor[][] layers = new Actor[7][0];
	public Camera[] cameras;
	/**
	 * Tile index per cell, row by row; -1 empty.
	 */
	byte[] map;
	/**
	 * Type and shape per tile index.
	 */
	byte[] tileTypes, tileShapes;
	private ImageStrip tiles;

	/**
	 * Loads level id (world * 10 + level): templates, tiles and map. Returns the spawn data.
	 */
	public byte[] loadLevel(int id) {
		if (tiles == null) {
			Assets.openPack("/tiles.pak");
			byte[] d = Assets.loadData(0);
			tileTypes = new byte[d[0] & 0xff];
			tileShapes = new byte[tileTypes.length];
			tiles = new ImageStrip();
			for (int i = 0; i < tileTypes.length; i++) {
				tileTypes[i] = d[1 + (i << 1)];
				tileShapes[i] = d[2 + (i << 1)];
				tiles.add(Assets.image(i + 1));
			}
			Assets.closePack();
		}
		templates = new Actor[39];
		Assets.openPack("/sprite.pak");
		for (int t = 0; t < templates.length; t++) {
			byte[] d = Assets.loadData(t);
			if (d == null || d.length == 0)
				continue;
			Actor a = templates[t] = new Actor(d);
			a.type = (byte) t;
			for (int k = 0; k < a.frames.length; k += 5) {
				while (loaded <= a.frames[k])
					sprites.add(Assets.image(39 + loaded++));
				a.frames[k + 3] = (short) sprites.width(a.frames[k]);
				a.frames[k + 4] = (short) sprites.height(a.frames[k]);
			}
			a.setAnim(0, 0);
		}
		Assets.closePack();
		return readMap(Assets.readEntry("/map.pak", id));
	}

	/**
	 * Takes the map from a /map.pak entry, empties the layers and returns the rest of the entry.
	 */
	byte[] readMap(byte[] d) {
		tileWidth = d[0] & 0xff;
		tileHeight = d[1] & 0xff;
		cols = d[2] & 0xff;
		rows = d[3] & 0xff;
		pixelWidth = cols * tileWidth;
		pixelHeight = rows * tileHeight;
		map = new byte[cols * rows];
		System.arraycopy(d, 4, map, 0, map.length);
		layers = new Actor[7][0];
		byte[] spawn = new byte[d.length - 4 - map.length];
		System.arraycopy(d, 4 + map.length, spawn, 0, spawn.length);
		return spawn;
	}

	/**
	 * cameras[0] views the whole stage until GameScreen sizes and places it.
	 */
	public void prepare() {
		cameras = new Camera[] { new Camera(pixelWidth, pixelHeight) };
	}

	public void add(int layer, Actor a) {
		Actor[] o = layers[layer], n = new Actor[o.length + 1];
		System.arraycopy(o, 0, n, 0, o.length);
		n[o.length] = a;
		layers[layer] = n;
	}

	/**
	 * Leaves the old array as it was, so a loop over it from the end goes on; an index past the
	 * end (a second removal of the last entry) does nothing.
	 */
	public void removeAt(int layer, int i) {
		Actor[] o = layers[layer];
		if (i < 0 || i >= o.length)
			return;
		Actor[] n = new Actor[o.length - 1];
		System.arraycopy(o, 0, n, 0, i);
		System.arraycopy(o, i + 1, n, i, n.length - i);
		layers[layer] = n;
	}

	public void removeActor(int layer, Actor a) {
		for (int i = layers[layer].length - 1; i >= 0; i--)
			if (layers[layer][i] == a) {
				removeAt(layer, i);
				return;
			}
	}

	/**
	 * The type of the tile at col, row; 0 when empty or off the map.
	 */
	public int getTile(int col, int row) {
		int i = col < 0 || col >= cols || row < 0 || row >= rows ? -1 : map[row * cols + col];
		return i < 0 ? 0 : tileTypes[i];
	}

	public int tileShape(int col, int row) {
		return tileShapes[map[row * cols + col]];
	}

	/**
	 * Puts tile index t (-1 clears) at col, row; off the map does nothing.
	 */
	public void setTile(int t, int col, int row) {
		if (col >= 0 && col < cols && row >= 0 && row < rows)
			map[row * cols + col] = (byte) t;
	}

	/**
	 * -1 open, 0 blocks on all sides, 2 only lands.
	 */
	private int tileMode(int col, int row) {
		int t = getTile(col, row);
		return t < 1 || t > 5 ? -1 : t == 2 ? 2 : 0;
	}

	/**
	 * Fills o with box n of a in stage pixels (n -1: the frame image) and returns its mode.
	 */
	private static int box(Actor a, int n, int[] o) {
		if (n < 0) {
			o[0] = a.x + a.offsetX;
			o[1] = a.y + a.offsetY;
			o[2] = a.w;
			o[3] = a.h;
			return 0;
		}
		o[0] = a.x + a.box.x(n);
		o[1] = a.y + a.box.y(n);
		o[2] = a.box.width(n);
		o[3] = a.box.height(n);
		return a.box.modes[n];
	}

	private static int fdiv(int a, int b) {
		return a >= 0 ? a / b : -1 - (-1 - a) / b;
	}

	/**
	 * Moves a by vx, then vy, with box n (-1: the frame image) against solid tiles and, unless
	 * tilesOnly, against box 0 of the solid actors of layers 0 and 1. Only a solid actor is
	 * stopped. A blocked speed becomes 0 and sets a bit of the result: 2 floor, 4 wall on the
	 * left, 8 wall on the right, 0x80 ceiling. Boxes of mode 2 (mover's or obstacle's) stop only a
	 * landing; what a box already overlaps never stops it; off the map is open.
	 */
	public int collide(Actor a, int n, boolean tilesOnly) {
		if (!a.solid) {
			a.move();
			return 0;
		}
		int mode = box(a, n, A), f = 0, e;
		int d = ((a.fx + a.vx) >> 6) - a.x;
		if (d != 0 && (e = sweep(a, 0, d, mode, tilesOnly)) != d) {
			a.setPosition((a.x + e) << 6, a.fy);
			a.vx = 0;
			f = d > 0 ? 8 : 4;
		} else
			a.setPosition(a.fx + a.vx, a.fy);
		box(a, n, A);
		d = ((a.fy + a.vy) >> 6) - a.y;
		if (d != 0 && (e = sweep(a, 1, d, mode, tilesOnly)) != d) {
			a.setPosition(a.fx, (a.y + e) << 6);
			a.vy = 0;
			f |= d > 0 ? 2 : 0x80;
		} else
			a.setPosition(a.fx, a.fy + a.vy);
		return f;
	}

	/**
	 * How far box A may go by d pixels along axis k (0 x, 1 y) before the first obstacle.
	 */
	private int sweep(Actor a, int k, int d, int mode, boolean tilesOnly) {
		boolean full = k == 0 || d < 0;
		if (full && mode != 0)
			return d;
		int[] size = { tileWidth, tileHeight };
		int lo = Math.min(A[k], A[k] + d), hi = Math.max(A[k], A[k] + d) + A[k + 2];
		for (int i = fdiv(lo, size[k]); i <= fdiv(hi - 1, size[k]); i++)
			for (int j = fdiv(A[1 - k], size[1 - k]); j <= fdiv(A[1 - k] + A[3 - k] - 1, size[1 - k]); j++) {
				int m = k == 0 ? tileMode(i, j) : tileMode(j, i);
				if (m == 0 || m == 2 && !full) {
					B[k] = i * size[k];
					B[1 - k] = j * size[1 - k];
					B[k + 2] = size[k];
					B[3 - k] = size[1 - k];
					d = block(k, d);
				}
			}
		for (int l = 0; l < 2 && !tilesOnly; l++)
			for (int i = layers[l].length - 1; i >= 0; i--) {
				Actor b = layers[l][i];
				if (b != a && b.solid && (box(b, 0, B) == 0 || !full))
					d = block(k, d);
			}
		return d;
	}

	/**
	 * d cut short where box A, moving d along axis k, would first enter box B.
	 */
	private static int block(int k, int d) {
		if (B[1 - k] < A[1 - k] + A[3 - k] && A[1 - k] < B[1 - k] + B[3 - k]) {
			int e = d > 0 ? B[k] - A[k] - A[k + 2] : B[k] + B[k + 2] - A[k];
			if (d > 0 ? e >= 0 && e < d : e <= 0 && e > d)
				return e;
		}
		return d;
	}

	/**
	 * Whether any of n x n points spread evenly over box boxA of a (corners included, n >= 2)
	 * lies on a tile: with solidOnly one that blocks on all sides, else any tile.
	 */
	public boolean hitsTiles(Actor a, int boxA, int n, boolean solidOnly) {
		box(a, boxA, A);
		for (int i = n * n - 1; i >= 0; i--) {
			int c = fdiv(A[0] + (A[2] - 1) * (i % n) / (n - 1), tileWidth);
			int r = fdiv(A[1] + (A[3] - 1) * (i / n) / (n - 1), tileHeight);
			if (solidOnly ? tileMode(c, r) == 0 : getTile(c, r) > 0)
				return true;
		}
		return false;
	}

	/**
	 * Whether box boxA of a overlaps box boxB of any other actor of list.
	 */
	public boolean hitsAny(Actor a, int boxA, Actor[] list, int boxB, boolean solidOnly) {
		for (int i = list.length - 1; i >= 0; i--)
			if (list[i] != a && overlaps(a, boxA, list[i], boxB, solidOnly))
				return true;
		return false;
	}

	/**
	 * Whether the two boxes share a pixel; with solidOnly both actors must also be solid.
	 * Visibility does not count (the player blinks while invulnerable).
	 */
	public static boolean overlaps(Actor a, int boxA, Actor b, int boxB, boolean solidOnly) {
		if (solidOnly && !(a.solid && b.solid))
			return false;
		box(a, boxA, A);
		box(b, boxB, B);
		return A[0] < B[0] + B[2] && B[0] < A[0] + A[2] && A[1] < B[1] + B[3] && B[1] < A[1] + A[3];
	}

	/**
	 * Draws the tiles and then the visible actors of all layers through cameras[0], lower priority
	 * first (the layer order among equals). Counts hurtTimer down, hiding the actor on odd counts.
	 */
	public void paint(Graphics g) {
		Camera c = cameras[0];
		int cx = g.getClipX(), cy = g.getClipY(), cw = g.getClipWidth(), ch = g.getClipHeight();
		int ox = c.screenX - c.x, oy = c.screenY - c.y, n = 0;
		g.clipRect(c.screenX, c.screenY, c.width, c.height);
		// Cleared cells show the sky behind the tiles.
		g.setColor(0x80c8f0);
		g.fillRect(c.screenX, c.screenY, c.width, c.height);
		for (int j = c.y / tileHeight; j < rows && j * tileHeight < c.y + c.height; j++)
			for (int i = c.x / tileWidth; i < cols && i * tileWidth < c.x + c.width; i++)
				if (map[j * cols + i] >= 0)
					tiles.draw(g, map[j * cols + i], ox + i * tileWidth, oy + j * tileHeight);
		for (int l = 0; l < layers.length; l++)
			n += layers[l].length;
		Actor[] all = new Actor[n];
		n = 0;
		for (int l = 0; l < layers.length; l++)
			for (int i = 0; i < layers[l].length; i++) {
				Actor a = layers[l][i];
				if (a.hurtTimer > 0)
					a.hurtTimer--;
				if (a.visible && (a.hurtTimer & 1) == 0) {
					int k = n++;
					for (; k > 0 && all[k - 1].priority > a.priority; k--)
						all[k] = all[k - 1];
					all[k] = a;
				}
			}
		for (int i = 0; i < n; i++)
			sprites.drawTransformed(g, all[i].image, ox + all[i].x + all[i].offsetX, oy + all[i].y
					+ all[i].offsetY, all[i].facing);
		g.setClip(cx, cy, cw, ch);
	}
}
