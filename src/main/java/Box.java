/**
 * The collision and probe boxes of an actor: box i is the rectangle x(i), y(i), width(i),
 * height(i) in pixels from the actor's x, y. modes[i] 0 blocks on all sides; 2 only lands (blocks
 * downward motion onto a top and passes sideways and upward).
 */
public final class Box {
	/**
	 * Rows of a transform matrix per transform index (the MIDP Sprite constants): x' = a * x + b *
	 * y, y' = c * x + d * y, rotations clockwise with y down.
	 */
	static final byte[] matrix = { 1, 0, 0, 1, 1, 0, 0, -1, -1, 0, 0, 1, -1, 0, 0, -1, 0, 1, 1, 0,
			0, -1, 1, 0, 0, 1, -1, 0, 0, -1, -1, 0 };
	public byte[] modes;
	/**
	 * x, y, width, height per box.
	 */
	int[] rects;

	Box(int count) {
		rects = new int[count << 2];
		modes = new byte[count];
	}

	public int x(int i) {
		return rects[i << 2];
	}

	public int y(int i) {
		return rects[(i << 2) + 1];
	}

	public int width(int i) {
		return rects[(i << 2) + 2];
	}

	public int height(int i) {
		return rects[(i << 2) + 3];
	}

	Box copy() {
		Box b = new Box(modes.length);
		System.arraycopy(rects, 0, b.rects, 0, rects.length);
		System.arraycopy(modes, 0, b.modes, 0, modes.length);
		return b;
	}

	void transform(int t) {
		for (int i = 0; i < rects.length; i += 4)
			map(rects, i, t);
	}

	/**
	 * Moves the rectangle r[o..o+3] by transform t about the origin; a mirror gives x' = -x - w.
	 */
	static void map(int[] r, int o, int t) {
		int a = matrix[t << 2], b = matrix[(t << 2) + 1], c = matrix[(t << 2) + 2], d = matrix[(t << 2) + 3];
		int x = r[o], y = r[o + 1], w = r[o + 2], h = r[o + 3];
		r[o] = Math.min(a * x + b * y, a * (x + w) + b * (y + h));
		r[o + 1] = Math.min(c * x + d * y, c * (x + w) + d * (y + h));
		r[o + 2] = Math.abs(a * w + b * h);
		r[o + 3] = Math.abs(c * w + d * h);
	}

	/**
	 * The transform index of doing f, then t.
	 */
	static byte compose(int f, int t) {
		f <<= 2;
		t <<= 2;
		int a = matrix[t] * matrix[f] + matrix[t + 1] * matrix[f + 2];
		int b = matrix[t] * matrix[f + 1] + matrix[t + 1] * matrix[f + 3];
		int c = matrix[t + 2] * matrix[f] + matrix[t + 3] * matrix[f + 2];
		int d = matrix[t + 2] * matrix[f + 1] + matrix[t + 3] * matrix[f + 3];
		byte i = 0;
		while (matrix[i << 2] != a || matrix[(i << 2) + 1] != b || matrix[(i << 2) + 2] != c
				|| matrix[(i << 2) + 3] != d)
			i++;
		return i;
	}
}
