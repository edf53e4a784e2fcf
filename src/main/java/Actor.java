/**
 * One actor of a level. Positions fx, fy and speeds vx, vy are in 1/64 px; x and y are whole
 * pixels (fx >> 6, fy >> 6). facing is a transform index 0..7 (ImageStrip.transforms); the boxes
 * and the frame offsets follow it. Frames and animations are shared by the copies of a template.
 */
public final class Actor {
	public short x, y;
	public int fx, fy, vx, vy;
	public byte type, param, dir, baseDir, facing;
	public byte[] attrs;
	public short[] behaviors;
	public int[] vars;
	public boolean visible = true, solid = true, pushable;
	public int priority;
	/**
	 * 10 after a hit; Stage.paint counts it down once a frame and blinks the actor while it runs.
	 */
	public int hurtTimer;
	public int counter;
	public int anim, frame;
	/**
	 * Top-left of the current frame image from x, y at the current facing.
	 */
	public int offsetX, offsetY;
	public Box box;
	/**
	 * Per frame: image index in Stage.sprites, then x, y, width, height of the image at facing 0.
	 */
	short[] frames;
	byte[][] anims;
	/**
	 * Current frame image index and its size at the current facing.
	 */
	int image, w, h;

	private Actor() {
	}

	/**
	 * A template from its /sprite.pak entry. Image sizes are 0 until Stage fills them in.
	 */
	Actor(byte[] d) {
		int o = 1, n = d[0] & 0xff;
		frames = new short[n * 5];
		for (int i = 0; i < n * 5; i += 5, o += 4) {
			frames[i] = (short) ((((d[o] & 0xff) << 8) | (d[o + 1] & 0xff)) - 39);
			frames[i + 1] = d[o + 2];
			frames[i + 2] = d[o + 3];
		}
		anims = new byte[d[o++] & 0xff][];
		for (int i = 0; i < anims.length; i++) {
			anims[i] = new byte[d[o++] & 0xff];
			System.arraycopy(d, o, anims[i], 0, anims[i].length);
			o += anims[i].length;
		}
		box = new Box(d[o++] & 0xff);
		for (int i = 0; i < box.modes.length; i++, o += 5) {
			box.rects[i << 2] = d[o];
			box.rects[(i << 2) + 1] = d[o + 1];
			box.rects[(i << 2) + 2] = d[o + 2] & 0xff;
			box.rects[(i << 2) + 3] = d[o + 3] & 0xff;
			box.modes[i] = d[o + 4];
		}
		priority = d[o] & 0xff;
	}

	/**
	 * Own attrs, behaviors, vars and boxes; frames, animations and images are shared.
	 */
	public Actor copy() {
		Actor a = new Actor();
		a.x = x;
		a.y = y;
		a.fx = fx;
		a.fy = fy;
		a.vx = vx;
		a.vy = vy;
		a.type = type;
		a.param = param;
		a.dir = dir;
		a.baseDir = baseDir;
		a.facing = facing;
		if (attrs != null)
			System.arraycopy(attrs, 0, a.attrs = new byte[attrs.length], 0, attrs.length);
		if (behaviors != null)
			System.arraycopy(behaviors, 0, a.behaviors = new short[behaviors.length], 0, behaviors.length);
		if (vars != null)
			System.arraycopy(vars, 0, a.vars = new int[vars.length], 0, vars.length);
		a.visible = visible;
		a.solid = solid;
		a.pushable = pushable;
		a.priority = priority;
		a.hurtTimer = hurtTimer;
		a.counter = counter;
		a.box = box.copy();
		a.frames = frames;
		a.anims = anims;
		a.setAnim(anim, frame);
		return a;
	}

	public int width() {
		return w;
	}

	public int height() {
		return h;
	}

	public void setPosition(int fx, int fy) {
		this.fx = fx;
		this.fy = fy;
		x = (short) (fx >> 6);
		y = (short) (fy >> 6);
	}

	public void move() {
		setPosition(fx + vx, fy + vy);
	}

	public void translate(int dx, int dy) {
		setPosition(fx + dx, fy + dy);
	}

	/**
	 * Composes facing with transform t; the boxes and the frame offset turn with it.
	 */
	public void transform(int t) {
		facing = Box.compose(facing, t);
		box.transform(t);
		setAnim(anim, frame);
	}

	public void setAnim(int a, int f) {
		anim = a;
		frame = f;
		int k = (anims[a][f] & 0xff) * 5;
		int[] r = { frames[k + 1], frames[k + 2], frames[k + 3], frames[k + 4] };
		Box.map(r, 0, facing);
		image = frames[k];
		offsetX = r[0];
		offsetY = r[1];
		w = r[2];
		h = r[3];
	}

	/**
	 * Starts animation a from its first frame, unless it is already playing.
	 */
	public void playAnim(int a) {
		if (anim != a)
			setAnim(a, 0);
	}

	/**
	 * One frame on, from the last back to the first.
	 */
	public void animate() {
		setAnim(anim, (frame + 1) % anims[anim].length);
	}

	/**
	 * One frame back, from the first to the last.
	 */
	public void stepBack() {
		setAnim(anim, (frame + anims[anim].length - 1) % anims[anim].length);
	}

	/**
	 * One frame on without looping: false while it advances, true when called on the last frame,
	 * where it stays. Each frame, the last included, shows for one update.
	 */
	public boolean playOnce() {
		if (frame >= anims[anim].length - 1)
			return true;
		setAnim(anim, frame + 1);
		return false;
	}
}
