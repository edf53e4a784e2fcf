/**
 * A view of the stage: x, y, width, height in stage pixels, drawn at screenX, screenY.
 * boundWidth is the width actors are kept inside (GameScreen.clampToView); it follows the view.
 */
public final class Camera {
	public int x, y, width, height, boundWidth, screenX, screenY;
	private final int stageWidth, stageHeight;

	Camera(int stageWidth, int stageHeight) {
		this.stageWidth = width = boundWidth = stageWidth;
		this.stageHeight = height = stageHeight;
	}

	public void setSize(int w, int h) {
		width = boundWidth = w;
		height = h;
	}

	public void setScreenPos(int x, int y) {
		screenX = x;
		screenY = y;
	}

	/**
	 * Moves the view's top-left to x, y, kept inside the stage (at 0 when the stage is smaller).
	 */
	public void scrollTo(int x, int y) {
		this.x = Math.max(0, Math.min(x, stageWidth - width));
		this.y = Math.max(0, Math.min(y, stageHeight - height));
	}
}
