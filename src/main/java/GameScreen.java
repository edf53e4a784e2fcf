/*
 * Runs one level of the game: reset loads the level's dialogue script, images, map and spawn
 * table, builds actor templates and places the camera, then update is called each frame and paint
 * draws the result. update first handles the pause, game-over and suspended overlays, then the
 * phase: normal play, opening dialogue with scripted moves, victory pose, or closing dialogue.
 * During play it spawns actors as the camera reaches them and updates scenery, items, missiles,
 * enemies, thrown items and the player in a fixed order, then scrolls. Actors live in stage layers
 * by role: 0 scenery, 1 loose items, 2 enemies, 3 the player, 4 carried, thrown and bonus actors,
 * 5 missiles, 6 the shadow and shots. The player's state is one bit in player.vars[0], with
 * allowed-action flags in vars[1] and event bits in vars[2], which setState and the small flag and
 * event helpers maintain.
 */
import java.io.UnsupportedEncodingException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One instance serves level after level: reset rebuilds the per-level fields, while the static
 * counters carry the score and position between levels.
 */
public final class GameScreen implements GameView {
	/**
	 * 0 while playing, 2 while the pause overlay is up, 3 once the last life is lost; update and
	 * paint branch on it before anything else.
	 */
	public byte state = 0;
	/**
	 * Static, so the static advanceLevel and the per-frame code share it: 0 normal play, 1 opening
	 * dialogue, 2 victory pose after the boss falls, 3 closing dialogue on level 10. reset leaves
	 * it at 0 or 1.
	 */
	public static byte phase = 0;
	/**
	 * Integer milliseconds per frame. paint divides the bomb countdown by it so the digit shown
	 * drops about once a second; at 20 fps it is 50.
	 */
	private static final int frameMs = 1000 / Assets.fps;
	/**
	 * Kept across resets; reset loads a new level into it by the number world * 10 + level.
	 */
	private Stage stage = new Stage();
	private Camera camera;
	/**
	 * Target top-left of the view in map pixels, moved toward the player by scrollCamera and
	 * handed to scrollTo.
	 */
	public int scrollX, scrollY;
	/**
	 * wide means the map is wider than tall, so it scrolls sideways and spawns are ordered by x;
	 * otherwise it scrolls vertically by y. scrolling is true only on frames of the centred
	 * vertical scroll, and the bonus pickup rises with the view then.
	 */
	public boolean wide, centered, scrolling, inputEnabled;
	private Image logo, pauseBg, pauseTitle, pauseMenu, gameOverImage;
	/**
	 * Dialogue art, loaded only for levels with a script and dropped again by releaseAssets once
	 * the opening script ends.
	 */
	private ImageStrip panel, iconStrip, titleBanner;
	/**
	 * Entries of one script split on backticks; showNextLine walks them through scriptPos.
	 */
	private String dialogLines[];
	private ImageStrip hud, digits;
	/**
	 * Shows one dialogue line at a time; created by initTextBox and null during play after
	 * releaseAssets.
	 */
	public MenuPanel textBox;
	/**
	 * scriptPos is the index of the next dialogLines entry. sidePanel picks the portrait in
	 * drawDialogue: 0 on the left, 1 to 4 on the right, 5 and 8 none.
	 */
	public byte scriptPos, sidePanel;
	/**
	 * Set by an "8" script line; while true, update runs the move numbered by moveIndex instead of
	 * advancing the text.
	 */
	public boolean inScriptedMove;
	public byte moveIndex;
	/**
	 * Set by spawnSprites for types 36, 37 and 38 so that the scripted moves and the hover loop in
	 * update can drive them.
	 */
	public Actor trackedSprite, secondSprite, hoverSprite;
	public int idleTicks;
	/**
	 * Static so they survive reset; advanceLevel stores hearts, lives and coins through Controller
	 * before the next level starts.
	 */
	public static byte lives = 4, coins = 0, hearts = 3, world = 0, level = 0;

	/**
	 * The stage template for type 0 itself, not a copy; its vars hold the state bit (0), the
	 * allowed-action flags (1) and the event bits (2).
	 */
	private Actor player;
	/**
	 * Template 1, kept in layer 6 and moved onto the player each frame by updateShadow.
	 */
	private Actor shadow;
	/**
	 * heldItem is the layer-4 actor the player carries, or null. boss is set by spawnSprites for
	 * placement mode 5, and while it is set scrollCamera leaves the view alone.
	 */
	private Actor heldItem, boss;
	/**
	 * Indexed by actor type; spawning copies from these, so a change to a prototype reaches every
	 * later copy.
	 */
	private Actor[] prototypes;
	/**
	 * Counts play frames; several sine motions sample tick and tick - 1 to get a per-frame
	 * velocity.
	 */
	private int tick = 0;
	/**
	 * Frames a lit bomb (kind 3) burns before it explodes; its vars[1] counts up to this.
	 */
	private static final int lifetime = 5 * frameMs;
	/**
	 * Subtracted from scrollY on each frame of the centred vertical scroll; the bonus pickup
	 * drifts by the same amount then.
	 */
	private static int scrollSpeed = 0;
	/**
	 * Rows of {type, dir, x px, y px, param}, sorted by parseLevel in the order the camera reaches
	 * them.
	 */
	private byte[] levelData;
	private short[][] spawnList;
	/**
	 * The scenery actor the player stands on or rides this frame; updateScenery clears and
	 * rebuilds it, and updatePlayerMove may set it when landing on a moving platform.
	 */
	public Actor lockedPlatform;

	public GameScreen() {
		reset();
	}

	/**
	 * Rebuilds everything for the current world and level. The steps depend on each other: images
	 * are read while /else.pak is open, the level is loaded and parsed before sprites are set up,
	 * and the camera is placed before the first spawnSprites so its range test uses the real view.
	 */
	public final void reset() {
		// Per-level references are cleared; the static score counters are left as they are.
		camera = null;
		tick = 0;
		spawnCursor = 0;
		player = null;
		shadow = null;
		heldItem = null;
		boss = null;
		prototypes = null;
		state = 0;
		phase = 0;
		inputEnabled = true;
		inScriptedMove = false;
		moveIndex = 0;
		// Only these levels have an opening script; on any other level phase stays 0 and play
		// starts at once. The opening scripts use entries 0 to 10 in this order, and entry 11 is
		// the closing script that update starts on level 10.
		if (world == 0) {
			switch (level) {
			case 0:
				loadScript(0);
				phase = 1;
				break;
			case 1:
				loadScript(1);
				phase = 1;
				break;
			case 2:
				loadScript(2);
				phase = 1;
				break;
			case 4:
				loadScript(3);
				phase = 1;
				break;
			case 9:
				loadScript(4);
				phase = 1;
				break;
			}
		} else {
			switch (level) {
			case 0:
				loadScript(5);
				phase = 1;
				break;
			case 2:
				loadScript(6);
				phase = 1;
				break;
			case 3:
				loadScript(7);
				phase = 1;
				break;
			case 6:
				loadScript(8);
				phase = 1;
				break;
			case 9:
				loadScript(9);
				phase = 1;
				break;
			case 10:
				loadScript(10);
				phase = 1;
				break;
			}
		}
		// inputEnabled stays false while a script runs and is set again when dialogue ends.
		if (phase == 1)
			inputEnabled = false;
		Controller.resetInput();
		// Loading progress is reported as 5, 20, 70, 80, 90 and 100 while the steps finish.
		Controller.setLoading(5);
		// Image reads between here and closePack come from this pack, so loadExtraAssets has to
		// run before the pack is closed.
		Assets.openPack("/else.pak");
		if (phase == 1)
			loadExtraAssets();
		// HUD and overlay images survive reset, so they are read only on the first call.
		if (logo == null) {
			logo = Assets.image(13);
			pauseBg = Assets.image(16);
			pauseTitle = Assets.image(32);
			pauseMenu = Assets.image(15);
			gameOverImage = Assets.image(14);
			hud = new ImageStrip();
			hud.add(Assets.image(27));
			hud.add(Assets.image(28));
			digits = new ImageStrip();
			// Thirteen digit frames; paint draws frame n for a value n and frame world + 10 as the
			// world mark.
			for (int i = 0; i < 13; i++)
				digits.add(Assets.image(i));
		}
		Assets.closePack();
		// Needs panel from loadExtraAssets, hence the same phase test.
		if (phase == 1)
			initTextBox();
		Controller.setLoading(20);
		// The level number is world * 10 + level; for example world 1 level 3 loads level 13.
		levelData = stage.loadLevel(world * 10 + level);
		centered = false;
		Controller.setLoading(70);
		// wide must be known before parseLevel, which picks its sort column from it.
		if (stage.pixelWidth > stage.pixelHeight)
			wide = true;
		else
			wide = false;
		parseLevel(levelData);
		Controller.setLoading(80);
		// Reads spawnList to place the player, so it has to follow parseLevel.
		initSprites();
		Controller.setLoading(90);
		stage.prepare();
		camera = stage.cameras[0];
		// The view sits under the HUD strip and is that much shorter than the screen.
		camera.setSize(Assets.screenWidth, Assets.screenHeight - hud.height(0));
		camera.setScreenPos(Assets.screenX, Assets.screenY + hud.height(0));
		if (centered) {
			if (!wide) {
				scrollX = stage.pixelWidth - camera.width >> 1;
				scrollY = stage.pixelHeight - camera.height;
			}
		} else {
			// Horizontal maps start with the player 2/5 of the way across the view and the view at
			// the map bottom; e.g. player.x 300 with a 240 px view gives scrollX 204. Vertical
			// maps centre the map horizontally and the player vertically.
			if (wide) {
				scrollX = player.x - camera.width * 2 / 5;
				scrollY = stage.pixelHeight - camera.height;
			} else {
				scrollX = stage.pixelWidth - camera.width >> 1;
				scrollY = player.y - camera.height / 2;
			}
		}
		stage.cameras[0].scrollTo(scrollX, scrollY);
		// First spawn pass, now that the camera is in place.
		spawnSprites();
		Controller.setLoading(100);
	}

	/**
	 * Reads the ten icon frames 17 to 26, the title banner 29 and the two panel pieces 30 and 31;
	 * it must run while /else.pak is open. The iconStrip test skips the reads until releaseAssets
	 * clears these fields again.
	 */
	private final void loadExtraAssets() {
		if (iconStrip == null) {
			iconStrip = new ImageStrip();
			for (int i = 0; i < 10; i++)
				iconStrip.add(Assets.image(17 + i));
			titleBanner = new ImageStrip();
			titleBanner.add(Assets.image(29));
			panel = new ImageStrip();
			for (int i = 0; i < 2; i++)
				panel.add(Assets.image(30 + i));
		}
	}

	/**
	 * Builds the dialogue box in the strip between the two panel end pieces: its width is the
	 * screen width minus two end widths and two pixels. A five-line string is set first only to
	 * measure textHeight, and textY centres that height inside the panel, so the box keeps one
	 * position whatever line is shown. Example: panel heights 60 and 4 with textHeight 45 give
	 * textY (60 - 8 - 45) / 2 = 3. It ends by showing the first script line.
	 */
	private final void initTextBox() {
		scriptPos = 0;
		sidePanel = 0;
		idleTicks = 0;
		textBox = new MenuPanel(1, Assets.screenWidth - ((panel.width(0) + 1) << 1),
				panel.height(0) - ((panel.height(1) + 1) << 1), 0xFFFEF9BD, 0,
				0xFF382212, 2);
		Assets.setFont(8);
		textBox.setText("\n\n\n\n\n");
		textY = ((panel.height(0) - (panel.height(1) << 1) - textBox.textHeight) >> 1);
		showNextLine();
	}

	/**
	 * Called when the opening script ends. drawDialogue is not reached while phase is 0, and the
	 * null iconStrip makes loadExtraAssets read the art again on the next scripted level.
	 */
	private final void releaseAssets() {
		iconStrip = null;
		titleBanner = null;
		panel = null;
		textBox = null;
		dialogLines = null;
	}

	public final void onIdle(int i) {
	}

	/**
	 * Sets up the player from the first type-0 spawn row, then makes a prototype of every non-null
	 * template from index 1 up. reset reads player right after, so a level needs a type-0 row.
	 */
	private final void initSprites() {
		prototypes = new Actor[Stage.templates.length];
		for (int i = 0; i < spawnList.length; i++) {
			if (spawnList[i][0] != 0)
				continue;
			setupPlayer();
			// Direction 3 asks for facing 2; transform(2) flips the facing, so the player is
			// flipped only when its current facing disagrees with the row.
			if (spawnList[i][1] == 3) {
				if (player.facing == 0)
					player.transform(2);
			} else if (player.facing == 2)
				player.transform(2);
			// Centred on the tile in x, with the bottom of its collision box on the tile's bottom
			// edge; << 6 turns pixels into the 1/64-pixel units setPosition takes.
			player.setPosition((spawnList[i][2] + (stage.tileWidth >> 1)) << 6, (spawnList[i][3]
					+ stage.tileHeight - player.box.y(0) - player.box.height(0)) << 6);
			break;
		}
		// Index 1 (the shadow template) is passed too; initSpriteType has no case for it and only
		// records it in prototypes.
		for (int i = 1; i < Stage.templates.length; i++)
			if (Stage.templates[i] != null)
				initSpriteType(i);
	}

	/**
	 * Fills the player's arrays before setState(1) runs, since setState writes vars[0] and
	 * vars[1]. attrs[0] picks the knockback side, attrs[1] = 10 counts the rise when dying, and
	 * attrs[2] and attrs[3] place its shot 10 px above its origin. behaviors[0] = 30 and
	 * behaviors[1] = 10 are the stun and knockback timers and behaviors[2] the invulnerability
	 * timer. The shadow goes to layer 6, where the shots also live.
	 */
	private final void setupPlayer() {
		player = Stage.templates[0];
		player.attrs = new byte[4];
		player.attrs[0] = 0;
		player.attrs[1] = 10;
		player.attrs[2] = 0;
		player.attrs[3] = -10;
		player.behaviors = new short[3];
		player.behaviors[0] = 30;
		player.behaviors[1] = 10;
		player.behaviors[2] = 0;
		player.vars = new int[4];
		player.vars[0] = 1;
		player.vars[1] = 6421;
		player.vars[2] = 0;
		player.visible = true;
		player.pushable = true;
		player.solid = true;
		setState(1);
		stage.add(3, player);
		shadow = Stage.templates[1];
		shadow.visible = false;
		stage.add(6, shadow);
	}

	/**
	 * Fills a template's arrays by type; spawned actors are copies. As used in this class:
	 * attrs[0] is the kind (0 scenery for layer 0, 4 or 7 enemy for layer 2, others items for
	 * layer 1), attrs[1] damage dealt, attrs[2] and attrs[3] shot offset, attrs[4] nonzero keeps
	 * hitEnemies off it, attrs[5] hit points, attrs[6] the change at 1 hp, attrs[8] placement
	 * mode. behaviors[n] is the behavior code run while vars[0] is n, with behaviors[3] and
	 * behaviors[4] also read by moveSprite as wall and ledge rules.
	 */
	private final void initSpriteType(int i) {
		prototypes[i] = Stage.templates[i];
		prototypes[i].type = (byte) i;
		switch (i) {
		// Type 2 is the shot sprite; vars[0] holds the owner id that updateShots and removeShot
		// match.
		case 2:
			prototypes[i].vars = new int[1];
			prototypes[i].vars[0] = 0;
			break;
		// Types 3 and 4 are the throwable blocks that tryLiftAt makes from tiles 3 and 4; attrs[1]
		// is their damage, 1 and 3.
		case 3:
			prototypes[i].vars = new int[2];
			prototypes[i].vars[0] = 0;
			prototypes[i].vars[1] = 0;
			prototypes[i].attrs = new byte[2];
			prototypes[i].attrs[0] = 1;
			prototypes[i].attrs[1] = 1;
			break;
		case 4:
			prototypes[i].vars = new int[2];
			prototypes[i].vars[0] = 0;
			prototypes[i].vars[1] = 0;
			prototypes[i].attrs = new byte[2];
			prototypes[i].attrs[0] = 2;
			prototypes[i].attrs[1] = 3;
			break;
		// Type 5 is the bomb that tile 5 turns into, with vars[1] counting toward lifetime. Its
		// behaviors stay all 0 here; onTrigger and spawnProjectiles give copies codes 9 or 51.
		case 5:
			prototypes[i].vars = new int[11];
			prototypes[i].vars[0] = 0;
			prototypes[i].vars[1] = 0;
			prototypes[i].attrs = new byte[9];
			prototypes[i].attrs[0] = 3;
			prototypes[i].attrs[1] = 3;
			prototypes[i].behaviors = new short[7];
			break;
		// Type 6 is copied by spawnBonus and by the extra-life pickup in collectItems.
		case 6:
			prototypes[i].vars = new int[2];
			prototypes[i].vars[0] = 0;
			prototypes[i].vars[1] = 0;
			prototypes[i].attrs = new byte[2];
			prototypes[i].attrs[0] = 0;
			prototypes[i].attrs[1] = 0;
			break;
		// Type 7 has kind 6, so in layer 1 updateLooseItems treats it as a bounce pad;
		// spawnSprites starts it at animation frame 4.
		case 7:
			prototypes[i].vars = new int[2];
			prototypes[i].vars[0] = 0;
			prototypes[i].vars[1] = 0;
			prototypes[i].attrs = new byte[2];
			prototypes[i].attrs[0] = 6;
			prototypes[i].attrs[1] = 3;
			break;
		// Type 8 enters at the right edge near the view top (mode 2) and flies at 6 px a frame
		// (384 / 64) with a sine bob: vars[3] is the frequency and vars[4] the amplitude.
		// Triggered within half a tile horizontally, it drops a bomb.
		case 8:
			prototypes[i].attrs = new byte[9];
			prototypes[i].attrs[0] = 4;
			prototypes[i].attrs[1] = 0;
			prototypes[i].attrs[2] = 0;
			prototypes[i].attrs[3] = 0;
			prototypes[i].attrs[4] = 0;
			prototypes[i].attrs[5] = 1;
			prototypes[i].attrs[6] = 0;
			prototypes[i].attrs[7] = 0;
			prototypes[i].attrs[8] = 2;
			prototypes[i].behaviors = new short[7];
			prototypes[i].behaviors[0] = 8;
			prototypes[i].behaviors[1] = 8;
			prototypes[i].behaviors[2] = 8;
			prototypes[i].behaviors[3] = 82;
			prototypes[i].behaviors[4] = 92;
			prototypes[i].behaviors[5] = 70;
			prototypes[i].behaviors[6] = 100;
			prototypes[i].vars = new int[11];
			prototypes[i].vars[0] = 0;
			prototypes[i].vars[1] = 0;
			prototypes[i].vars[2] = 384;
			prototypes[i].vars[3] = 1920;
			prototypes[i].vars[4] = 8;
			prototypes[i].vars[5] = 0;
			prototypes[i].vars[6] = stage.tileWidth >> 1;
			prototypes[i].vars[7] = Assets.screenHeight;
			prototypes[i].vars[8] = Assets.screenHeight;
			prototypes[i].vars[9] = 0;
			break;
		// Type 9 idles (behavior 1) until the player is within two tiles, then bounces (behavior
		// 7) with a takeoff speed of 16 px a frame. When knocked out it leaves a type 3 block
		// behind, see hitEnemies.
		case 9:
			prototypes[i].attrs = new byte[9];
			prototypes[i].attrs[0] = 4;
			prototypes[i].attrs[1] = 0;
			prototypes[i].attrs[2] = 0;
			prototypes[i].attrs[3] = 0;
			prototypes[i].attrs[4] = 0;
			prototypes[i].attrs[5] = 1;
			prototypes[i].attrs[6] = 0;
			prototypes[i].attrs[7] = 0;
			prototypes[i].attrs[8] = 0;
			prototypes[i].behaviors = new short[7];
			prototypes[i].behaviors[0] = 1;
			prototypes[i].behaviors[1] = 7;
			prototypes[i].behaviors[2] = 7;
			prototypes[i].behaviors[3] = 80;
			prototypes[i].behaviors[4] = 90;
			prototypes[i].behaviors[5] = 70;
			prototypes[i].behaviors[6] = 100;
			prototypes[i].vars = new int[11];
			prototypes[i].vars[0] = 0;
			prototypes[i].vars[1] = 0;
			prototypes[i].vars[2] = 0;
			prototypes[i].vars[3] = 1024;
			prototypes[i].vars[4] = 0;
			prototypes[i].vars[5] = 0;
			prototypes[i].vars[6] = 2 * stage.tileWidth;
			prototypes[i].vars[7] = Assets.screenHeight;
			prototypes[i].vars[8] = Assets.screenHeight;
			prototypes[i].vars[9] = 0;
			break;
		// Type 10 patrols (behavior 2 once triggered) with wall rule 82 and ledge rule 92, so it
		// hops at walls and edges; attrs[5] = 2 with attrs[6] = 1 means one hit of damage 1 stuns
		// it into a throwable layer-1 item.
		case 10:
			prototypes[i].attrs = new byte[9];
			prototypes[i].attrs[0] = 4;
			prototypes[i].attrs[1] = 3;
			prototypes[i].attrs[2] = 5;
			prototypes[i].attrs[3] = -18;
			prototypes[i].attrs[4] = 0;
			prototypes[i].attrs[5] = 2;
			prototypes[i].attrs[6] = 1;
			prototypes[i].attrs[7] = 0;
			prototypes[i].attrs[8] = 0;
			prototypes[i].behaviors = new short[7];
			prototypes[i].behaviors[0] = 3;
			prototypes[i].behaviors[1] = 2;
			prototypes[i].behaviors[2] = 2;
			prototypes[i].behaviors[3] = 82;
			prototypes[i].behaviors[4] = 92;
			prototypes[i].behaviors[5] = 70;
			prototypes[i].behaviors[6] = 100;
			prototypes[i].vars = new int[11];
			prototypes[i].vars[0] = 0;
			prototypes[i].vars[1] = 0;
			prototypes[i].vars[2] = 192;
			prototypes[i].vars[3] = 1024;
			prototypes[i].vars[4] = 0;
			prototypes[i].vars[5] = 0;
			prototypes[i].vars[6] = 3 * stage.tileWidth;
			prototypes[i].vars[7] = 3 * stage.tileWidth;
			prototypes[i].vars[8] = 3 * stage.tileWidth;
			prototypes[i].vars[9] = 0;
			break;
		// Type 11 uses wall rule 81, which also kicks tile-3 blocks and type 3 items ahead of it.
		case 11:
			prototypes[i].attrs = new byte[9];
			prototypes[i].attrs[0] = 4;
			prototypes[i].attrs[1] = 3;
			prototypes[i].attrs[2] = 12;
			prototypes[i].attrs[3] = -16;
			prototypes[i].attrs[4] = 0;
			prototypes[i].attrs[5] = 3;
			prototypes[i].attrs[6] = 1;
			prototypes[i].attrs[7] = 0;
			prototypes[i].attrs[8] = 0;
			prototypes[i].behaviors = new short[7];
			prototypes[i].behaviors[0] = 2;
			prototypes[i].behaviors[1] = 2;
			prototypes[i].behaviors[2] = 2;
			prototypes[i].behaviors[3] = 81;
			prototypes[i].behaviors[4] = 90;
			prototypes[i].behaviors[5] = 70;
			prototypes[i].behaviors[6] = 100;
			prototypes[i].vars = new int[11];
			prototypes[i].vars[0] = 0;
			prototypes[i].vars[1] = 0;
			prototypes[i].vars[2] = 256;
			prototypes[i].vars[3] = 1024;
			prototypes[i].vars[4] = 0;
			prototypes[i].vars[5] = 0;
			prototypes[i].vars[6] = 0;
			prototypes[i].vars[7] = 0;
			prototypes[i].vars[8] = 0;
			prototypes[i].vars[9] = 0;
			break;
		case 12:
			prototypes[i].attrs = new byte[9];
			prototypes[i].attrs[0] = 4;
			prototypes[i].attrs[1] = 3;
			prototypes[i].attrs[2] = 0;
			prototypes[i].attrs[3] = -14;
			prototypes[i].attrs[4] = 0;
			prototypes[i].attrs[5] = 3;
			prototypes[i].attrs[6] = 1;
			prototypes[i].attrs[7] = 0;
			prototypes[i].attrs[8] = 0;
			prototypes[i].behaviors = new short[7];
			prototypes[i].behaviors[0] = 10;
			prototypes[i].behaviors[1] = 10;
			prototypes[i].behaviors[2] = 10;
			prototypes[i].behaviors[3] = 80;
			prototypes[i].behaviors[4] = 90;
			prototypes[i].behaviors[5] = 70;
			prototypes[i].behaviors[6] = 100;
			prototypes[i].vars = new int[11];
			prototypes[i].vars[0] = 0;
			prototypes[i].vars[1] = 0;
			prototypes[i].vars[2] = 192;
			prototypes[i].vars[3] = 1024;
			prototypes[i].vars[4] = 0;
			prototypes[i].vars[5] = 0;
			prototypes[i].vars[6] = 0;
			prototypes[i].vars[7] = 0;
			prototypes[i].vars[8] = 0;
			prototypes[i].vars[9] = 0;
			break;
		// Type 13 creeps at 1 px a frame; attrs[6] = 2 makes hitEnemies switch it to behavior 11
		// at 8 px a frame once it is down to 1 hp.
		case 13:
			prototypes[i].attrs = new byte[9];
			prototypes[i].attrs[0] = 4;
			prototypes[i].attrs[1] = 3;
			prototypes[i].attrs[2] = 0;
			prototypes[i].attrs[3] = 0;
			prototypes[i].attrs[4] = 0;
			prototypes[i].attrs[5] = 2;
			prototypes[i].attrs[6] = 2;
			prototypes[i].attrs[7] = 0;
			prototypes[i].attrs[8] = 0;
			prototypes[i].behaviors = new short[7];
			prototypes[i].behaviors[0] = 3;
			prototypes[i].behaviors[1] = 3;
			prototypes[i].behaviors[2] = 3;
			prototypes[i].behaviors[3] = 80;
			prototypes[i].behaviors[4] = 91;
			prototypes[i].behaviors[5] = 70;
			prototypes[i].behaviors[6] = 100;
			prototypes[i].vars = new int[11];
			prototypes[i].vars[0] = 0;
			prototypes[i].vars[1] = 0;
			prototypes[i].vars[2] = 64;
			prototypes[i].vars[3] = 0;
			prototypes[i].vars[4] = 0;
			prototypes[i].vars[5] = 0;
			prototypes[i].vars[6] = 0;
			prototypes[i].vars[7] = 0;
			prototypes[i].vars[8] = 0;
			prototypes[i].vars[9] = 0;
			break;
		// Type 14 travels a back-and-forth path (behavior 12) at a quarter tile a frame, in 1/64
		// px; spawnSprites sets its leg length from param.
		case 14:
			prototypes[i].attrs = new byte[9];
			prototypes[i].attrs[0] = 4;
			prototypes[i].attrs[1] = 3;
			prototypes[i].attrs[2] = 0;
			prototypes[i].attrs[3] = 0;
			prototypes[i].attrs[4] = 0;
			prototypes[i].attrs[5] = 1;
			prototypes[i].attrs[6] = 0;
			prototypes[i].attrs[7] = 0;
			prototypes[i].attrs[8] = 0;
			prototypes[i].behaviors = new short[7];
			prototypes[i].behaviors[0] = 12;
			prototypes[i].behaviors[1] = 12;
			prototypes[i].behaviors[2] = 12;
			prototypes[i].behaviors[3] = 80;
			prototypes[i].behaviors[4] = 91;
			prototypes[i].behaviors[5] = 70;
			prototypes[i].behaviors[6] = 100;
			prototypes[i].vars = new int[11];
			prototypes[i].vars[0] = 0;
			prototypes[i].vars[1] = 0;
			prototypes[i].vars[2] = (stage.tileWidth / 4) << 6;
			prototypes[i].vars[3] = 0;
			prototypes[i].vars[4] = 0;
			prototypes[i].vars[5] = 0;
			prototypes[i].vars[6] = 0;
			prototypes[i].vars[7] = 0;
			prototypes[i].vars[8] = 0;
			prototypes[i].vars[9] = 0;
			break;
		// Type 15 is a turret (behavior 13) firing type 16. behaviors[6] = 101 keeps hitEnemies
		// from knocking it flying out of layer 1, and tryLiftAt never picks it up.
		case 15:
			prototypes[i].attrs = new byte[9];
			prototypes[i].attrs[0] = 4;
			prototypes[i].attrs[1] = 3;
			prototypes[i].attrs[2] = 0;
			prototypes[i].attrs[3] = -16;
			prototypes[i].attrs[4] = 0;
			prototypes[i].attrs[5] = 2;
			prototypes[i].attrs[6] = 1;
			prototypes[i].attrs[7] = 0;
			prototypes[i].attrs[8] = 0;
			prototypes[i].behaviors = new short[7];
			prototypes[i].behaviors[0] = 13;
			prototypes[i].behaviors[1] = 13;
			prototypes[i].behaviors[2] = 13;
			prototypes[i].behaviors[3] = 80;
			prototypes[i].behaviors[4] = 91;
			prototypes[i].behaviors[5] = 70;
			prototypes[i].behaviors[6] = 101;
			prototypes[i].vars = new int[11];
			prototypes[i].vars[0] = 0;
			prototypes[i].vars[1] = 0;
			prototypes[i].vars[2] = 0;
			prototypes[i].vars[3] = 0;
			prototypes[i].vars[4] = 0;
			prototypes[i].vars[5] = 0;
			prototypes[i].vars[6] = 0;
			prototypes[i].vars[7] = 0;
			prototypes[i].vars[8] = 0;
			prototypes[i].vars[9] = 0;
			break;
		// Type 16 is the turret shot: behavior 4 flies straight at 6 px a frame, and attrs[4] = 1
		// keeps hitEnemies from damaging it.
		case 16:
			prototypes[i].attrs = new byte[9];
			prototypes[i].attrs[0] = 4;
			prototypes[i].attrs[1] = 0;
			prototypes[i].attrs[2] = 0;
			prototypes[i].attrs[3] = 0;
			prototypes[i].attrs[4] = 1;
			prototypes[i].attrs[5] = 0;
			prototypes[i].attrs[6] = 0;
			prototypes[i].attrs[7] = 0;
			prototypes[i].attrs[8] = 0;
			prototypes[i].behaviors = new short[7];
			prototypes[i].behaviors[0] = 4;
			prototypes[i].behaviors[1] = 4;
			prototypes[i].behaviors[2] = 4;
			prototypes[i].behaviors[3] = 80;
			prototypes[i].behaviors[4] = 90;
			prototypes[i].behaviors[5] = 70;
			prototypes[i].behaviors[6] = 100;
			prototypes[i].vars = new int[11];
			prototypes[i].vars[0] = 0;
			prototypes[i].vars[1] = 0;
			prototypes[i].vars[2] = 384;
			prototypes[i].vars[3] = 0;
			prototypes[i].vars[4] = 0;
			prototypes[i].vars[5] = 0;
			prototypes[i].vars[6] = 0;
			prototypes[i].vars[7] = 0;
			prototypes[i].vars[8] = 0;
			prototypes[i].vars[9] = 0;
			break;
		// Type 17 faces and bobs toward the player in state 0, plays a wind-up once its centre
		// point is in view within a screen width and a tile height, then accelerates by 2 px a
		// frame every frame (behavior 16).
		case 17:
			prototypes[i].attrs = new byte[9];
			prototypes[i].attrs[0] = 4;
			prototypes[i].attrs[1] = 3;
			prototypes[i].attrs[2] = 0;
			prototypes[i].attrs[3] = 0;
			prototypes[i].attrs[4] = 0;
			prototypes[i].attrs[5] = 1;
			prototypes[i].attrs[6] = 0;
			prototypes[i].attrs[7] = 0;
			prototypes[i].attrs[8] = 0;
			prototypes[i].behaviors = new short[7];
			prototypes[i].behaviors[0] = 14;
			prototypes[i].behaviors[1] = 15;
			prototypes[i].behaviors[2] = 16;
			prototypes[i].behaviors[3] = 80;
			prototypes[i].behaviors[4] = 91;
			prototypes[i].behaviors[5] = 70;
			prototypes[i].behaviors[6] = 100;
			prototypes[i].vars = new int[11];
			prototypes[i].vars[0] = 0;
			prototypes[i].vars[1] = 0;
			prototypes[i].vars[2] = 128;
			prototypes[i].vars[3] = 1920;
			prototypes[i].vars[4] = 4;
			prototypes[i].vars[5] = 0;
			prototypes[i].vars[6] = Assets.screenWidth;
			prototypes[i].vars[7] = stage.tileHeight;
			prototypes[i].vars[8] = stage.tileHeight;
			prototypes[i].vars[9] = 0;
			break;
		// Type 18 moves back and forth like type 14 but without touching tiles (behavior 21), at 1
		// px a frame.
		case 18:
			prototypes[i].attrs = new byte[9];
			prototypes[i].attrs[0] = 4;
			prototypes[i].attrs[1] = 0;
			prototypes[i].attrs[2] = 0;
			prototypes[i].attrs[3] = 0;
			prototypes[i].attrs[4] = 2;
			prototypes[i].attrs[5] = 0;
			prototypes[i].attrs[6] = 0;
			prototypes[i].attrs[7] = 0;
			prototypes[i].attrs[8] = 0;
			prototypes[i].behaviors = new short[7];
			prototypes[i].behaviors[0] = 21;
			prototypes[i].behaviors[1] = 21;
			prototypes[i].behaviors[2] = 21;
			prototypes[i].behaviors[3] = 80;
			prototypes[i].behaviors[4] = 90;
			prototypes[i].behaviors[5] = 70;
			prototypes[i].behaviors[6] = 100;
			prototypes[i].vars = new int[11];
			prototypes[i].vars[0] = 0;
			prototypes[i].vars[1] = 0;
			prototypes[i].vars[2] = 64;
			prototypes[i].vars[3] = 64;
			prototypes[i].vars[4] = 0;
			prototypes[i].vars[5] = 0;
			prototypes[i].vars[6] = 0;
			prototypes[i].vars[7] = 0;
			prototypes[i].vars[8] = 0;
			prototypes[i].vars[9] = 0;
			break;
		// Type 19 is a boss (placement mode 5) with 6 hit points; behavior 40 cycles wind-up,
		// shot, jump and landing.
		case 19:
			prototypes[i].attrs = new byte[9];
			prototypes[i].attrs[0] = 4;
			prototypes[i].attrs[1] = 0;
			prototypes[i].attrs[2] = 0;
			prototypes[i].attrs[3] = 0;
			prototypes[i].attrs[4] = 0;
			prototypes[i].attrs[5] = 6;
			prototypes[i].attrs[6] = 0;
			prototypes[i].attrs[7] = 0;
			prototypes[i].attrs[8] = 5;
			prototypes[i].behaviors = new short[7];
			prototypes[i].behaviors[0] = 40;
			prototypes[i].behaviors[1] = 40;
			prototypes[i].behaviors[2] = 40;
			prototypes[i].behaviors[3] = 80;
			prototypes[i].behaviors[4] = 90;
			prototypes[i].behaviors[5] = 70;
			prototypes[i].behaviors[6] = 100;
			prototypes[i].vars = new int[11];
			prototypes[i].vars[0] = 0;
			prototypes[i].vars[1] = 0;
			prototypes[i].vars[2] = 192;
			prototypes[i].vars[3] = 1408;
			prototypes[i].vars[4] = 0;
			prototypes[i].vars[5] = 0;
			prototypes[i].vars[6] = 0;
			prototypes[i].vars[7] = 0;
			prototypes[i].vars[8] = 0;
			prototypes[i].vars[9] = 0;
			break;
		// Type 20 is boss 19's shot; its kind 5 lets it be lifted once it lands as a layer-1 item.
		case 20:
			prototypes[i].attrs = new byte[9];
			prototypes[i].attrs[0] = 5;
			prototypes[i].attrs[1] = 1;
			prototypes[i].attrs[2] = 0;
			prototypes[i].attrs[3] = 0;
			prototypes[i].attrs[4] = 2;
			prototypes[i].attrs[5] = 0;
			prototypes[i].attrs[6] = 0;
			prototypes[i].attrs[7] = 0;
			prototypes[i].attrs[8] = 0;
			prototypes[i].behaviors = new short[7];
			prototypes[i].behaviors[0] = 41;
			prototypes[i].behaviors[1] = 41;
			prototypes[i].behaviors[2] = 41;
			prototypes[i].behaviors[3] = 80;
			prototypes[i].behaviors[4] = 90;
			prototypes[i].behaviors[5] = 70;
			prototypes[i].behaviors[6] = 100;
			prototypes[i].vars = new int[11];
			prototypes[i].vars[0] = 0;
			prototypes[i].vars[1] = 0;
			prototypes[i].vars[2] = 0;
			prototypes[i].vars[3] = 0;
			prototypes[i].vars[4] = 0;
			prototypes[i].vars[5] = 0;
			prototypes[i].vars[6] = 0;
			prototypes[i].vars[7] = 0;
			prototypes[i].vars[8] = 0;
			prototypes[i].vars[9] = 0;
			break;
		// Type 21 is the other boss, with 8 hit points; behavior 50 dashes across and throws bombs
		// at the map centre.
		case 21:
			prototypes[i].attrs = new byte[9];
			prototypes[i].attrs[0] = 4;
			prototypes[i].attrs[1] = 0;
			prototypes[i].attrs[2] = 0;
			prototypes[i].attrs[3] = 0;
			prototypes[i].attrs[4] = 0;
			prototypes[i].attrs[5] = 8;
			prototypes[i].attrs[6] = 0;
			prototypes[i].attrs[7] = 0;
			prototypes[i].attrs[8] = 5;
			prototypes[i].behaviors = new short[7];
			prototypes[i].behaviors[0] = 50;
			prototypes[i].behaviors[1] = 50;
			prototypes[i].behaviors[2] = 50;
			prototypes[i].behaviors[3] = 80;
			prototypes[i].behaviors[4] = 90;
			prototypes[i].behaviors[5] = 70;
			prototypes[i].behaviors[6] = 100;
			prototypes[i].vars = new int[11];
			prototypes[i].vars[0] = 0;
			prototypes[i].vars[1] = 0;
			prototypes[i].vars[2] = 640;
			prototypes[i].vars[3] = 0;
			prototypes[i].vars[4] = 0;
			prototypes[i].vars[5] = 0;
			prototypes[i].vars[6] = 0;
			prototypes[i].vars[7] = 0;
			prototypes[i].vars[8] = 0;
			prototypes[i].vars[9] = 0;
			break;
		// Type 22 is the level exit: updateScenery calls advanceLevel when the grounded player's
		// box 1 touches it.
		case 22:
			prototypes[i].attrs = new byte[9];
			prototypes[i].attrs[0] = 0;
			prototypes[i].attrs[1] = 0;
			prototypes[i].attrs[2] = 0;
			prototypes[i].attrs[3] = 0;
			prototypes[i].attrs[4] = 2;
			prototypes[i].attrs[5] = 0;
			prototypes[i].attrs[6] = 0;
			prototypes[i].attrs[7] = 0;
			prototypes[i].attrs[8] = 0;
			prototypes[i].behaviors = new short[7];
			prototypes[i].behaviors[0] = 1;
			prototypes[i].behaviors[1] = 1;
			prototypes[i].behaviors[2] = 1;
			prototypes[i].behaviors[3] = 80;
			prototypes[i].behaviors[4] = 90;
			prototypes[i].behaviors[5] = 70;
			prototypes[i].behaviors[6] = 100;
			prototypes[i].vars = new int[11];
			prototypes[i].vars[0] = 0;
			prototypes[i].vars[1] = 0;
			prototypes[i].vars[2] = 0;
			prototypes[i].vars[3] = 0;
			prototypes[i].vars[4] = 0;
			prototypes[i].vars[5] = 0;
			prototypes[i].vars[6] = 0;
			prototypes[i].vars[7] = 0;
			prototypes[i].vars[8] = 0;
			prototypes[i].vars[9] = 0;
			break;
		// Type 23 idles until the player is within a tile horizontally, then falls (behavior 20)
		// and becomes a liftable kind-7 item in layer 1 on landing.
		case 23:
			prototypes[i].attrs = new byte[9];
			prototypes[i].attrs[0] = 7;
			prototypes[i].attrs[1] = 3;
			prototypes[i].attrs[2] = 0;
			prototypes[i].attrs[3] = 0;
			prototypes[i].attrs[4] = 1;
			prototypes[i].attrs[5] = 0;
			prototypes[i].attrs[6] = 0;
			prototypes[i].attrs[7] = 0;
			prototypes[i].attrs[8] = 0;
			prototypes[i].behaviors = new short[7];
			prototypes[i].behaviors[0] = 1;
			prototypes[i].behaviors[1] = 20;
			prototypes[i].behaviors[2] = 20;
			prototypes[i].behaviors[3] = 80;
			prototypes[i].behaviors[4] = 90;
			prototypes[i].behaviors[5] = 70;
			prototypes[i].behaviors[6] = 100;
			prototypes[i].vars = new int[11];
			prototypes[i].vars[0] = 0;
			prototypes[i].vars[1] = 0;
			prototypes[i].vars[2] = 0;
			prototypes[i].vars[3] = 0;
			prototypes[i].vars[4] = 0;
			prototypes[i].vars[5] = 0;
			prototypes[i].vars[6] = stage.tileWidth;
			prototypes[i].vars[7] = Assets.screenHeight;
			prototypes[i].vars[8] = Assets.screenHeight;
			prototypes[i].vars[9] = 0;
			break;
		// Type 24 lifts the player: updateScenery raises event 128 when one is under the player,
		// and that event puts the player into the floating state.
		case 24:
			prototypes[i].attrs = new byte[9];
			prototypes[i].attrs[0] = 0;
			prototypes[i].attrs[1] = 0;
			prototypes[i].attrs[2] = 0;
			prototypes[i].attrs[3] = 0;
			prototypes[i].attrs[4] = 2;
			prototypes[i].attrs[5] = 0;
			prototypes[i].attrs[6] = 0;
			prototypes[i].attrs[7] = 0;
			prototypes[i].attrs[8] = 0;
			prototypes[i].behaviors = new short[7];
			prototypes[i].behaviors[0] = 1;
			prototypes[i].behaviors[1] = 1;
			prototypes[i].behaviors[2] = 1;
			prototypes[i].behaviors[3] = 80;
			prototypes[i].behaviors[4] = 90;
			prototypes[i].behaviors[5] = 70;
			prototypes[i].behaviors[6] = 100;
			prototypes[i].vars = new int[11];
			prototypes[i].vars[0] = 0;
			prototypes[i].vars[1] = 0;
			prototypes[i].vars[2] = 0;
			prototypes[i].vars[3] = 0;
			prototypes[i].vars[4] = 0;
			prototypes[i].vars[5] = 0;
			prototypes[i].vars[6] = 0;
			prototypes[i].vars[7] = 0;
			prototypes[i].vars[8] = 0;
			prototypes[i].vars[9] = 0;
			break;
		// Types 25 and 26 serve twice: spawnSprites turns the placed copy into an invisible
		// emitter (behavior 18), and the copies it emits use these values, swaying with frequency
		// vars[2] and amplitude vars[4] and crumbling vars[5] frames after being stood on, 12 for
		// type 25 and 4 for type 26.
		case 25:
			prototypes[i].attrs = new byte[9];
			prototypes[i].attrs[0] = 0;
			prototypes[i].attrs[1] = 0;
			prototypes[i].attrs[2] = 0;
			prototypes[i].attrs[3] = 0;
			prototypes[i].attrs[4] = 2;
			prototypes[i].attrs[5] = 0;
			prototypes[i].attrs[6] = 0;
			prototypes[i].attrs[7] = 0;
			prototypes[i].attrs[8] = 0;
			prototypes[i].behaviors = new short[7];
			prototypes[i].behaviors[0] = 17;
			prototypes[i].behaviors[1] = 17;
			prototypes[i].behaviors[2] = 17;
			prototypes[i].behaviors[3] = 80;
			prototypes[i].behaviors[4] = 90;
			prototypes[i].behaviors[5] = 70;
			prototypes[i].behaviors[6] = 100;
			prototypes[i].vars = new int[11];
			prototypes[i].vars[0] = 0;
			prototypes[i].vars[1] = 0;
			prototypes[i].vars[2] = 1280;
			prototypes[i].vars[3] = 0;
			prototypes[i].vars[4] = 4;
			prototypes[i].vars[5] = 12;
			prototypes[i].vars[6] = 0;
			prototypes[i].vars[7] = 0;
			prototypes[i].vars[8] = 0;
			prototypes[i].vars[9] = 0;
			break;
		case 26:
			prototypes[i].attrs = new byte[9];
			prototypes[i].attrs[0] = 0;
			prototypes[i].attrs[1] = 0;
			prototypes[i].attrs[2] = 0;
			prototypes[i].attrs[3] = 0;
			prototypes[i].attrs[4] = 2;
			prototypes[i].attrs[5] = 0;
			prototypes[i].attrs[6] = 0;
			prototypes[i].attrs[7] = 0;
			prototypes[i].attrs[8] = 0;
			prototypes[i].behaviors = new short[7];
			prototypes[i].behaviors[0] = 17;
			prototypes[i].behaviors[1] = 17;
			prototypes[i].behaviors[2] = 17;
			prototypes[i].behaviors[3] = 80;
			prototypes[i].behaviors[4] = 90;
			prototypes[i].behaviors[5] = 70;
			prototypes[i].behaviors[6] = 100;
			prototypes[i].vars = new int[11];
			prototypes[i].vars[0] = 0;
			prototypes[i].vars[1] = 0;
			prototypes[i].vars[2] = 1280;
			prototypes[i].vars[3] = 0;
			prototypes[i].vars[4] = 4;
			prototypes[i].vars[5] = 4;
			prototypes[i].vars[6] = 0;
			prototypes[i].vars[7] = 0;
			prototypes[i].vars[8] = 0;
			prototypes[i].vars[9] = 0;
			break;
		case 27:
			prototypes[i].attrs = new byte[9];
			prototypes[i].attrs[0] = 4;
			prototypes[i].attrs[1] = 0;
			prototypes[i].attrs[2] = 0;
			prototypes[i].attrs[3] = 0;
			prototypes[i].attrs[4] = 2;
			prototypes[i].attrs[5] = 0;
			prototypes[i].attrs[6] = 0;
			prototypes[i].attrs[7] = 0;
			prototypes[i].attrs[8] = 0;
			prototypes[i].behaviors = new short[7];
			prototypes[i].behaviors[0] = 19;
			prototypes[i].behaviors[1] = 19;
			prototypes[i].behaviors[2] = 19;
			prototypes[i].behaviors[3] = 80;
			prototypes[i].behaviors[4] = 90;
			prototypes[i].behaviors[5] = 70;
			prototypes[i].behaviors[6] = 100;
			prototypes[i].vars = new int[11];
			prototypes[i].vars[0] = 0;
			prototypes[i].vars[1] = 0;
			prototypes[i].vars[2] = 0;
			prototypes[i].vars[3] = 0;
			prototypes[i].vars[4] = 0;
			prototypes[i].vars[5] = 0;
			prototypes[i].vars[6] = 0;
			prototypes[i].vars[7] = 0;
			prototypes[i].vars[8] = 0;
			prototypes[i].vars[9] = 0;
			break;
		case 28:
			prototypes[i].attrs = new byte[9];
			prototypes[i].attrs[0] = 4;
			prototypes[i].attrs[1] = 0;
			prototypes[i].attrs[2] = 0;
			prototypes[i].attrs[3] = 0;
			prototypes[i].attrs[4] = 2;
			prototypes[i].attrs[5] = 0;
			prototypes[i].attrs[6] = 0;
			prototypes[i].attrs[7] = 0;
			prototypes[i].attrs[8] = 0;
			prototypes[i].behaviors = new short[7];
			prototypes[i].behaviors[0] = 1;
			prototypes[i].behaviors[1] = 1;
			prototypes[i].behaviors[2] = 1;
			prototypes[i].behaviors[3] = 80;
			prototypes[i].behaviors[4] = 90;
			prototypes[i].behaviors[5] = 70;
			prototypes[i].behaviors[6] = 100;
			prototypes[i].vars = new int[11];
			prototypes[i].vars[0] = 0;
			prototypes[i].vars[1] = 0;
			prototypes[i].vars[2] = 0;
			prototypes[i].vars[3] = 0;
			prototypes[i].vars[4] = 0;
			prototypes[i].vars[5] = 0;
			prototypes[i].vars[6] = 0;
			prototypes[i].vars[7] = 0;
			prototypes[i].vars[8] = 0;
			prototypes[i].vars[9] = 0;
			break;
		// Type 29 plays its crumble animation once stood on (behavior 22).
		case 29:
			prototypes[i].attrs = new byte[9];
			prototypes[i].attrs[0] = 0;
			prototypes[i].attrs[1] = 0;
			prototypes[i].attrs[2] = 0;
			prototypes[i].attrs[3] = 0;
			prototypes[i].attrs[4] = 2;
			prototypes[i].attrs[5] = 0;
			prototypes[i].attrs[6] = 0;
			prototypes[i].attrs[7] = 0;
			prototypes[i].attrs[8] = 0;
			prototypes[i].behaviors = new short[7];
			prototypes[i].behaviors[0] = 22;
			prototypes[i].behaviors[1] = 22;
			prototypes[i].behaviors[2] = 22;
			prototypes[i].behaviors[3] = 80;
			prototypes[i].behaviors[4] = 90;
			prototypes[i].behaviors[5] = 70;
			prototypes[i].behaviors[6] = 100;
			prototypes[i].vars = new int[11];
			prototypes[i].vars[0] = 0;
			prototypes[i].vars[1] = 0;
			prototypes[i].vars[2] = 0;
			prototypes[i].vars[3] = 0;
			prototypes[i].vars[4] = 0;
			prototypes[i].vars[5] = 0;
			prototypes[i].vars[6] = 0;
			prototypes[i].vars[7] = 0;
			prototypes[i].vars[8] = 0;
			prototypes[i].vars[9] = 0;
			break;
		// Type 30 hangs from a line that paint draws and moves up and down (behavior 23) at 4 px a
		// frame over param tiles.
		case 30:
			prototypes[i].attrs = new byte[9];
			prototypes[i].attrs[0] = 0;
			prototypes[i].attrs[1] = 0;
			prototypes[i].attrs[2] = 0;
			prototypes[i].attrs[3] = 0;
			prototypes[i].attrs[4] = 2;
			prototypes[i].attrs[5] = 0;
			prototypes[i].attrs[6] = 0;
			prototypes[i].attrs[7] = 0;
			prototypes[i].attrs[8] = 0;
			prototypes[i].behaviors = new short[7];
			prototypes[i].behaviors[0] = 23;
			prototypes[i].behaviors[1] = 23;
			prototypes[i].behaviors[2] = 23;
			prototypes[i].behaviors[3] = 80;
			prototypes[i].behaviors[4] = 90;
			prototypes[i].behaviors[5] = 70;
			prototypes[i].behaviors[6] = 100;
			prototypes[i].vars = new int[11];
			prototypes[i].vars[0] = 0;
			prototypes[i].vars[1] = 0;
			prototypes[i].vars[2] = 0;
			prototypes[i].vars[3] = 256;
			prototypes[i].vars[4] = 0;
			prototypes[i].vars[5] = 0;
			prototypes[i].vars[6] = 0;
			prototypes[i].vars[7] = 0;
			prototypes[i].vars[8] = 0;
			prototypes[i].vars[9] = 0;
			break;
		// Type 31 is a conveyor: standing on it sets event 1024 or 512 depending on which half the
		// player is on, and updatePlayerMove turns those into a push.
		case 31:
			prototypes[i].attrs = new byte[9];
			prototypes[i].attrs[0] = 0;
			prototypes[i].attrs[1] = 0;
			prototypes[i].attrs[2] = 0;
			prototypes[i].attrs[3] = 0;
			prototypes[i].attrs[4] = 2;
			prototypes[i].attrs[5] = 0;
			prototypes[i].attrs[6] = 0;
			prototypes[i].attrs[7] = 0;
			prototypes[i].attrs[8] = 0;
			prototypes[i].behaviors = new short[7];
			prototypes[i].behaviors[0] = 24;
			prototypes[i].behaviors[1] = 24;
			prototypes[i].behaviors[2] = 24;
			prototypes[i].behaviors[3] = 80;
			prototypes[i].behaviors[4] = 90;
			prototypes[i].behaviors[5] = 70;
			prototypes[i].behaviors[6] = 100;
			prototypes[i].vars = new int[11];
			prototypes[i].vars[0] = 0;
			prototypes[i].vars[1] = 0;
			prototypes[i].vars[2] = 0;
			prototypes[i].vars[3] = 0;
			prototypes[i].vars[4] = 0;
			prototypes[i].vars[5] = 0;
			prototypes[i].vars[6] = 0;
			prototypes[i].vars[7] = 0;
			prototypes[i].vars[8] = 0;
			prototypes[i].vars[9] = 0;
			break;
		// Type 32 has placement code 3: leaving the view sideways wraps it to the other side
		// instead of removing it.
		case 32:
			prototypes[i].attrs = new byte[9];
			prototypes[i].attrs[0] = 0;
			prototypes[i].attrs[1] = 0;
			prototypes[i].attrs[2] = 0;
			prototypes[i].attrs[3] = 0;
			prototypes[i].attrs[4] = 2;
			prototypes[i].attrs[5] = 0;
			prototypes[i].attrs[6] = 0;
			prototypes[i].attrs[7] = 0;
			prototypes[i].attrs[8] = 3;
			prototypes[i].behaviors = new short[7];
			prototypes[i].behaviors[0] = 4;
			prototypes[i].behaviors[1] = 4;
			prototypes[i].behaviors[2] = 4;
			prototypes[i].behaviors[3] = 80;
			prototypes[i].behaviors[4] = 90;
			prototypes[i].behaviors[5] = 70;
			prototypes[i].behaviors[6] = 100;
			prototypes[i].vars = new int[11];
			prototypes[i].vars[0] = 0;
			prototypes[i].vars[1] = 0;
			prototypes[i].vars[2] = 0;
			prototypes[i].vars[3] = 0;
			prototypes[i].vars[4] = 0;
			prototypes[i].vars[5] = 0;
			prototypes[i].vars[6] = 0;
			prototypes[i].vars[7] = 0;
			prototypes[i].vars[8] = 0;
			prototypes[i].vars[9] = 0;
			break;
		// Type 33 is the rail cart of behavior 25.
		case 33:
			prototypes[i].attrs = new byte[9];
			prototypes[i].attrs[0] = 0;
			prototypes[i].attrs[1] = 0;
			prototypes[i].attrs[2] = 0;
			prototypes[i].attrs[3] = 0;
			prototypes[i].attrs[4] = 2;
			prototypes[i].attrs[5] = 0;
			prototypes[i].attrs[6] = 0;
			prototypes[i].attrs[7] = 0;
			prototypes[i].attrs[8] = 0;
			prototypes[i].behaviors = new short[7];
			prototypes[i].behaviors[0] = 25;
			prototypes[i].behaviors[1] = 25;
			prototypes[i].behaviors[2] = 25;
			prototypes[i].behaviors[3] = 80;
			prototypes[i].behaviors[4] = 90;
			prototypes[i].behaviors[5] = 70;
			prototypes[i].behaviors[6] = 100;
			prototypes[i].vars = new int[11];
			prototypes[i].vars[0] = 0;
			prototypes[i].vars[1] = 0;
			prototypes[i].vars[2] = 0;
			prototypes[i].vars[3] = 0;
			prototypes[i].vars[4] = 0;
			prototypes[i].vars[5] = 0;
			prototypes[i].vars[6] = 0;
			prototypes[i].vars[7] = 0;
			prototypes[i].vars[8] = 0;
			prototypes[i].vars[9] = 0;
			break;
		// Type 34 is the buffer that stops a rail cart in checkRailTurn.
		case 34:
			prototypes[i].attrs = new byte[9];
			prototypes[i].attrs[0] = 0;
			prototypes[i].attrs[1] = 0;
			prototypes[i].attrs[2] = 0;
			prototypes[i].attrs[3] = 0;
			prototypes[i].attrs[4] = 2;
			prototypes[i].attrs[5] = 0;
			prototypes[i].attrs[6] = 0;
			prototypes[i].attrs[7] = 0;
			prototypes[i].attrs[8] = 0;
			prototypes[i].behaviors = new short[7];
			prototypes[i].behaviors[0] = 1;
			prototypes[i].behaviors[1] = 1;
			prototypes[i].behaviors[2] = 1;
			prototypes[i].behaviors[3] = 80;
			prototypes[i].behaviors[4] = 90;
			prototypes[i].behaviors[5] = 70;
			prototypes[i].behaviors[6] = 100;
			prototypes[i].vars = new int[11];
			prototypes[i].vars[0] = 0;
			prototypes[i].vars[1] = 0;
			prototypes[i].vars[2] = 0;
			prototypes[i].vars[3] = 0;
			prototypes[i].vars[4] = 0;
			prototypes[i].vars[5] = 0;
			prototypes[i].vars[6] = 0;
			prototypes[i].vars[7] = 0;
			prototypes[i].vars[8] = 0;
			prototypes[i].vars[9] = 0;
			break;
		// Type 35 is a nest (behavior 26) that releases one hopper; blasts switch it to animation
		// 1.
		case 35:
			prototypes[i].attrs = new byte[9];
			prototypes[i].attrs[0] = 0;
			prototypes[i].attrs[1] = 0;
			prototypes[i].attrs[2] = 0;
			prototypes[i].attrs[3] = 0;
			prototypes[i].attrs[4] = 2;
			prototypes[i].attrs[5] = 0;
			prototypes[i].attrs[6] = 0;
			prototypes[i].attrs[7] = 0;
			prototypes[i].attrs[8] = 0;
			prototypes[i].behaviors = new short[7];
			prototypes[i].behaviors[0] = 26;
			prototypes[i].behaviors[1] = 26;
			prototypes[i].behaviors[2] = 26;
			prototypes[i].behaviors[3] = 80;
			prototypes[i].behaviors[4] = 90;
			prototypes[i].behaviors[5] = 70;
			prototypes[i].behaviors[6] = 100;
			prototypes[i].vars = new int[11];
			prototypes[i].vars[0] = 0;
			prototypes[i].vars[1] = 0;
			prototypes[i].vars[2] = 0;
			prototypes[i].vars[3] = 0;
			prototypes[i].vars[4] = 0;
			prototypes[i].vars[5] = 0;
			prototypes[i].vars[6] = 3 * stage.tileWidth;
			prototypes[i].vars[7] = Assets.screenHeight;
			prototypes[i].vars[8] = Assets.screenHeight;
			prototypes[i].vars[9] = 0;
			break;
		// Types 36 and 37 are the scripted arrivals: spawned just above the view and lowered at
		// vars[3] = 15 px a frame by update's scripted moves.
		case 36:
			prototypes[i].attrs = new byte[9];
			prototypes[i].attrs[0] = 4;
			prototypes[i].attrs[1] = 0;
			prototypes[i].attrs[2] = 0;
			prototypes[i].attrs[3] = 0;
			prototypes[i].attrs[4] = 2;
			prototypes[i].attrs[5] = 0;
			prototypes[i].attrs[6] = 0;
			prototypes[i].attrs[7] = 0;
			prototypes[i].attrs[8] = 0;
			prototypes[i].behaviors = new short[7];
			prototypes[i].behaviors[0] = 1;
			prototypes[i].behaviors[1] = 1;
			prototypes[i].behaviors[2] = 1;
			prototypes[i].behaviors[3] = 80;
			prototypes[i].behaviors[4] = 90;
			prototypes[i].behaviors[5] = 70;
			prototypes[i].behaviors[6] = 100;
			prototypes[i].vars = new int[11];
			prototypes[i].vars[0] = 0;
			prototypes[i].vars[1] = 0;
			prototypes[i].vars[2] = 0;
			prototypes[i].vars[3] = 960;
			prototypes[i].vars[4] = 0;
			prototypes[i].vars[5] = 0;
			prototypes[i].vars[6] = 0;
			prototypes[i].vars[7] = 0;
			prototypes[i].vars[8] = 0;
			prototypes[i].vars[9] = 0;
			break;
		case 37:
			prototypes[i].attrs = new byte[9];
			prototypes[i].attrs[0] = 4;
			prototypes[i].attrs[1] = 0;
			prototypes[i].attrs[2] = 0;
			prototypes[i].attrs[3] = 0;
			prototypes[i].attrs[4] = 2;
			prototypes[i].attrs[5] = 0;
			prototypes[i].attrs[6] = 0;
			prototypes[i].attrs[7] = 0;
			prototypes[i].attrs[8] = 0;
			prototypes[i].behaviors = new short[7];
			prototypes[i].behaviors[0] = 1;
			prototypes[i].behaviors[1] = 1;
			prototypes[i].behaviors[2] = 1;
			prototypes[i].behaviors[3] = 80;
			prototypes[i].behaviors[4] = 90;
			prototypes[i].behaviors[5] = 70;
			prototypes[i].behaviors[6] = 100;
			prototypes[i].vars = new int[11];
			prototypes[i].vars[0] = 0;
			prototypes[i].vars[1] = 0;
			prototypes[i].vars[2] = 0;
			prototypes[i].vars[3] = 960;
			prototypes[i].vars[4] = 0;
			prototypes[i].vars[5] = 0;
			prototypes[i].vars[6] = 0;
			prototypes[i].vars[7] = 0;
			prototypes[i].vars[8] = 0;
			prototypes[i].vars[9] = 0;
			break;
		// Type 38 is hoverSprite; update bobs it with vars[3] as frequency and vars[4] as
		// amplitude, and it shares the nest behavior 26 with type 35.
		case 38:
			prototypes[i].attrs = new byte[9];
			prototypes[i].attrs[0] = 4;
			prototypes[i].attrs[1] = 0;
			prototypes[i].attrs[2] = 0;
			prototypes[i].attrs[3] = 0;
			prototypes[i].attrs[4] = 2;
			prototypes[i].attrs[5] = 0;
			prototypes[i].attrs[6] = 0;
			prototypes[i].attrs[7] = 0;
			prototypes[i].attrs[8] = 0;
			prototypes[i].behaviors = new short[7];
			prototypes[i].behaviors[0] = 26;
			prototypes[i].behaviors[1] = 26;
			prototypes[i].behaviors[2] = 26;
			prototypes[i].behaviors[3] = 80;
			prototypes[i].behaviors[4] = 90;
			prototypes[i].behaviors[5] = 70;
			prototypes[i].behaviors[6] = 100;
			prototypes[i].vars = new int[11];
			prototypes[i].vars[0] = 0;
			prototypes[i].vars[1] = 0;
			prototypes[i].vars[2] = 0;
			prototypes[i].vars[3] = 640;
			prototypes[i].vars[4] = 3;
			prototypes[i].vars[5] = 0;
			prototypes[i].vars[6] = 0;
			prototypes[i].vars[7] = 0;
			prototypes[i].vars[8] = 0;
			prototypes[i].vars[9] = 0;
			break;
		}
	}

	/**
	 * Format: byte 0 is the total row count, then groups of a type byte, a count byte and that
	 * many (tile x, tile y, flags) triples; the low two flag bits are the direction and the upper
	 * six the param. Byte 0 must equal the sum of the group counts. Example with 16 px tiles: type
	 * 9, count 1, then 5, 3, 0x0D gives the row {9, 1, 80, 48, 3}.
	 */
	private void parseLevel(byte[] data) {
		int off = 0;
		off++;
		int spriteCount = data[0] & 0xff;
		spawnList = new short[spriteCount][];
		int i = 0;
		while (i < spriteCount) {
			int type = data[off++] & 0xff;
			int configCount = data[off++] & 0xff;
			for (int k = 0, x, y, flags, dir; k < configCount; k++) {
				x = (data[off++] & 0xff) * stage.tileWidth;
				y = (data[off++] & 0xff) * stage.tileHeight;
				dir = (flags = data[off++] & 0xff) & 3;
				spawnList[i] = new short[] { (short) type, (short) dir, (short) x, (short) y, (short) (flags >>> 2) };
				i++;
			}
		}
		// Sorted in the order the camera reaches the rows: ascending x for horizontal maps,
		// descending y for vertical ones, which only scroll up. spawnSprites' early return and
		// cursor rely on this.
		if (wide)
			sortByColumn(spawnList, 2, true);
		else
			sortByColumn(spawnList, 3, false);
	}

	/**
	 * Runs once a frame. Overlays come first: pause (state 2) quits or resumes, game over (state
	 * 3) waits for a key, and while suspended only the resume key is read. Otherwise the phase
	 * decides the frame. The numbers passed to Controller.pressed and isHeld are key masks.
	 */
	public final void update() {
		if (state == 2) {
			if (Controller.pressed(65536)) {
				Controller.setScreen(2);
				return;
			}
			if (Controller.pressed(131072)) {
				state = 0;
				Controller.setSuspended(false);
				return;
			}
		} else if (state == 3) {
			if (Controller.pressed(262176)) {
				Controller.setScreen(2);
				return;
			}
		} else if (Assets.suspended) {
			if (Controller.pressed(131072)) {
				state = 0;
				Controller.setSuspended(false);
			}
			return;
		} else if (state == 0) {
			if (Controller.pressed(131072)) {
				Controller.setSuspended(true);
				return;
			}
			if (Controller.pressed(65536)) {
				state = 2;
				return;
			}
			if (phase == 0) {
				// After dialogue the view sits raised by the panel height; it slides back by a
				// quarter of the gap each frame, then half, then the rest, so a 10 px gap closes
				// as 2, 2, 1, 1, 1, 1, 1, 1, and play waits until it is 0.
				if (Assets.screenY + hud.height(0) - camera.screenY != 0) {
					int speed;
					if ((speed = (Assets.screenY + hud.height(0) - camera.screenY) >> 2) == 0) {
						if ((speed = (Assets.screenY + hud.height(0) - camera.screenY) >> 1) == 0)
							speed = (Assets.screenY + hud.height(0) - camera.screenY);
					}
					camera.screenY += speed;
					return;
				}
				if (!Controller.isHalted()) {
					spawnSprites();
					updateScenery();
					updateLooseItems();
					updateMissiles();
					// The order is load-bearing: updateScenery clears lockedPlatform and events
					// 128, 512 and 1024 and sets them again, and updatePlayer reads them on the
					// same frame. scrollCamera runs last so spawning next frame sees the final
					// camera.
					updateEnemies();
					updateCarried();
					updatePlayer();
					scrollCamera();
					tick++;
				}
			} else if (phase == 1) {
				updatePlayerMove();
				// In dialogue the view is raised by the panel height so the panel does not cover
				// it, using the same easing as in play.
				if (Assets.screenY + hud.height(0) - panel.height(0) - camera.screenY != 0) {
					int speed;
					if ((speed = (Assets.screenY + hud.height(0) - panel.height(0) - camera.screenY) >> 2) == 0) {
						if ((speed = (Assets.screenY + hud.height(0) - panel.height(0) - camera.screenY) >> 1) == 0)
							speed = (Assets.screenY + hud.height(0) - panel.height(0) - camera.screenY);
					}
					camera.screenY += speed;
					return;
				}
				// The velocity is the difference of two sine samples, so the position itself
				// follows vars[4] times a sine of the frame count.
				if (hoverSprite != null) {
					hoverSprite.vy = (Trig.sin(Controller.frame() * hoverSprite.vars[3])
							- Trig.sin((Controller.frame() - 1) * hoverSprite.vars[3]))
							* (hoverSprite.vars[4]);
					hoverSprite.move();
				}
				// Scripted moves, one per "8" line in the script. moveIndex counts those lines,
				// so their order in the script must match these cases. Level 0 has its own
				// sequence.
				if (inScriptedMove) {
					if (level == 0) {
						switch (moveIndex) {
						case 1:
							trackedSprite.vy = (trackedSprite.vars[3]);
							if ((stage.collide(trackedSprite, 1, true) & 2) != 0)
								if (trackedSprite.playOnce()) {
									trackedSprite.setAnim(1, 0);
									inScriptedMove = false;
								}
							break;
						case 2:
							if (trackedSprite.playOnce()) {
								trackedSprite.vy = -(trackedSprite.vars[3]);
								trackedSprite.move();
								if ((trackedSprite.y + trackedSprite.offsetY + trackedSprite
										.height()) < camera.y) {
									trackedSprite = null;
									inScriptedMove = false;
								}
							}
							break;
						}
						return;
					}
					switch (moveIndex) {
					case 1:
						trackedSprite.vy = (trackedSprite.vars[3]);
						if ((stage.collide(trackedSprite, 1, true) & 2) != 0)
							if (trackedSprite.playOnce()) {
								trackedSprite.setAnim(1, 0);
								inScriptedMove = false;
							}
						break;
					case 2:
						secondSprite.vy = (secondSprite.vars[3]);
						if ((stage.collide(secondSprite, 1, true) & 2) != 0) {
							secondSprite.setAnim(1, 0);
							inScriptedMove = false;
						}
						break;
					case 3:
						if (trackedSprite.playOnce()) {
							trackedSprite.vy = -(trackedSprite.vars[3]);
							trackedSprite.move();
							if ((trackedSprite.y + trackedSprite.offsetY + trackedSprite
									.height()) < camera.y) {
								trackedSprite = null;
								inScriptedMove = false;
							}
						}
						break;
					}
					return;
				}
				// idleTicks drives the blinking hint in drawDialogue, and any listed key restarts
				// it.
				if (!(Controller.isHalted()))
					idleTicks++;
				if (Controller.pressed(295008))
					idleTicks = 0;
				// When the current line is fully shown the next one is fetched, and running out
				// ends the script. On level 10 the closing script 11 starts at once in phase 3 and
				// the dialogue art is kept for it.
				if (textBox.isFinished()) {
					if (!showNextLine()) {
						inputEnabled = true;
						phase = 0;
						if (level == 10) {
							phase = 3;
							loadScript(11);
							initTextBox();
							return;
						}
						releaseAssets();
					}
				}
			} else if (phase == 2) {
				// Victory: a key press moves on; meanwhile scenery, missiles and thrown items keep
				// running, but enemies and player movement do not.
				if (Controller.pressed(262176))
					advanceLevel();
				updateScenery();
				updateMissiles();
				updateCarried();
				playVictoryAnim();
				tick++;
			} else if (phase == 3) {
				// Closing dialogue: the view eases toward the raised position and the victory pose
				// keeps playing; when the script runs out the level advances.
				int speed;
				if (hoverSprite != null) {
					hoverSprite.vy = (Trig.sin(Controller.frame() * hoverSprite.vars[3])
							- Trig.sin((Controller.frame() - 1) * hoverSprite.vars[3]))
							* (hoverSprite.vars[4]);
					hoverSprite.move();
				}
				if ((speed = (Assets.screenY + hud.height(0) - panel.height(0) - camera.screenY) >> 2) == 0) {
					if ((speed = (Assets.screenY + hud.height(0) - panel.height(0) - camera.screenY) >> 1) == 0)
						speed = (Assets.screenY + hud.height(0) - panel.height(0) - camera.screenY);
				}
				camera.screenY += speed;
				playVictoryAnim();
				if (textBox.isFinished())
					if (!showNextLine())
						advanceLevel();
			}
		}
	}

	/**
	 * Leaves the view alone during the drop-in, after death and while a boss exists. Horizontal
	 * maps move scrollX a quarter of the way toward the player minus 2/5 of the view, and Math.max
	 * with camera.x keeps it from going back left; vertical maps do the same toward the player
	 * centred, and Math.min stops it going down. Example: camera.x and scrollX 100, target 140,
	 * gives scrollX 110.
	 */
	private final void scrollCamera() {
		scrolling = false;
		if (!(hasEvents(4096)) && hearts > 0 && boss == null) {
			if (centered) {
				if (!wide) {
					scrolling = true;
					scrollX = stage.pixelWidth - camera.width >> 1;
					scrollY -= scrollSpeed;
				}
			} else if (wide) {
				scrollY = stage.pixelHeight - camera.height;
				scrollX = Math.max(
						camera.x,
						scrollX
								+ ((player.x - camera.width * 2 / 5 - scrollX) >> 2));
			} else {
				scrollX = stage.pixelWidth - camera.width >> 1;
				scrollY = Math.min(
						camera.y,
						scrollY
								+ ((player.y - camera.height / 2 - scrollY) >> 2));
			}
			stage.cameras[0].scrollTo(scrollX, scrollY);
		}
	}

	private int spawnCursor;

	/**
	 * Walks spawnList from spawnCursor and spawns each row once, stopping at the first row still
	 * beyond the margin: 48 px past the right edge on horizontal maps, 48 px above the top on
	 * vertical ones. Since the list is sorted, the rows after it are farther still. Type-0 rows
	 * are the player and are skipped.
	 */
	private final void spawnSprites() {
		for (int i = spawnCursor; i < spawnList.length; i++) {
			if (spawnList[i][0] == 0)
				continue;
			if (wide)
				if (spawnList[i][2] + (stage.tileWidth >> 1) > camera.x + camera.width
						+ 48)
					return;
			if (!wide)
				if (spawnList[i][3] + (stage.tileHeight >> 1) < camera.y - 48)
					return;
			// The cursor moves before the actor is built, so a row is never spawned twice even if
			// the camera comes back.
			spawnCursor = i + 1;
			Actor actor = prototypes[spawnList[i][0]].copy();
			actor.param = (byte) spawnList[i][4];
			// vars[1] keeps the index into the sorted spawnList. updateEnemies uses it to find the
			// spawn point again, and it is the id that ties an actor to its shot in layer 6.
			actor.vars[1] = i;
			actor.dir = actor.baseDir = (byte) spawnList[i][1];
			// Kinds 4 and 7 are enemies for layer 2; kind 0 is scenery for layer 0; any other kind
			// is an item for layer 1.
			if (actor.attrs[0] == 4 || actor.attrs[0] == 7) {
				// Type 14's direction picks one of its transforms, type 27 has its own table, and
				// for the rest direction 3 just flips the facing.
				if (actor.type == 14)
					switch (spawnList[i][1]) {
					case 0:
						actor.transform(4);
						break;
					case 2:
						actor.transform(7);
						break;
					case 3:
						actor.transform(2);
						break;
					}
				else if (actor.type == 27)
					switch (spawnList[i][1]) {
					case 0:
						actor.transform(1);
						break;
					case 1:
						actor.transform(5);
						break;
					case 3:
						actor.transform(6);
						break;
					}
				else if (spawnList[i][1] == 3)
					actor.transform(2);
				switch (actor.attrs[8]) {
				// Enters at the right edge of the view near its top, whatever the map position.
				// vars[5] is the x past which updateEnemies stops recycling it.
				case 2:
					actor.setPosition((camera.x + camera.width - actor.offsetX) << 6,
							(camera.y + 8 - actor.offsetY) << 6);
					actor.vars[5] = (actor.x + actor.param * stage.tileWidth);
					break;
				// Mode 4 is placed a tile right of its row and is not solid; updateEnemies puts it
				// back here while its spawn point is still near the view.
				case 4:
					actor.solid = false;
					actor.setPosition((spawnList[i][2] + stage.tileWidth) << 6,
							(spawnList[i][3]) << 6);
					break;
				// Mode 5 marks the boss; while boss is set, scrollCamera stops moving the view.
				case 5:
					boss = actor;
					switch (actor.type) {
					case 19:
						actor.setPosition(
								(spawnList[i][2] + (stage.tileWidth >> 1) + 7) << 6,
								(spawnList[i][3] + stage.tileHeight - actor.box.y(0) - actor.box
										.height(0)) << 6);
						break;
					case 21:
						actor.setPosition(
								(spawnList[i][2] + (stage.tileWidth >> 1)) << 6,
								(spawnList[i][3] + stage.tileHeight - actor.box.y(0) - actor.box
										.height(0)) << 6);
						break;
					}
					break;
				// Mode 7 sits on top of its row's tile instead of inside it.
				case 7:
					actor.setPosition((spawnList[i][2] + stage.tileWidth) << 6,
							(spawnList[i][3] - actor.box.y(0) - actor.box.height(0)) << 6);
					break;
				default:
					switch (actor.type) {
					case 14:
						// Type 14's param sets its path leg in tiles; types 10, 12, 13 and 18
						// below take their turning distance from param the same way.
						actor.vars[4] = (actor.param * stage.tileWidth);
						actor.setPosition(
								(spawnList[i][2] + (stage.tileWidth >> 1)) << 6,
								(spawnList[i][3] + (stage.tileHeight >> 1)) << 6);
						break;
					case 23:
						actor.setPosition(
								(spawnList[i][2] + (stage.tileWidth >> 1) - 1) << 6,
								(spawnList[i][3] + stage.tileHeight - actor.box.y(0) - actor.box
										.height(0)) << 6);
						break;
					case 27:
						actor.setPosition(
								(spawnList[i][2] + (stage.tileWidth >> 1)) << 6,
								(spawnList[i][3] + (stage.tileHeight >> 1)) << 6);
						break;
					// Types 36 and 37 start just above the view top, out of sight, for the
					// scripted moves to lower.
					case 36:
						trackedSprite = actor;
						actor.setPosition(
								(spawnList[i][2] + (stage.tileWidth >> 1)) << 6,
								(camera.y - actor.offsetY - actor.height()) << 6);
						break;
					case 37:
						secondSprite = actor;
						actor.setPosition(
								(spawnList[i][2] + (stage.tileWidth >> 1)) << 6,
								(camera.y - actor.offsetY - actor.height()) << 6);
						break;
					case 38:
						hoverSprite = actor;
						actor.setPosition(
								(spawnList[i][2] + (stage.tileWidth >> 1)) << 6,
								(spawnList[i][3] + stage.tileHeight - actor.box.y(0) - actor.box
										.height(0)) << 6);
						break;
					default:
						actor.setPosition((spawnList[i][2] + (stage.tileWidth >> 1)) << 6,
								(spawnList[i][3] + stage.tileHeight - actor.box.y(0) - actor.box
										.height(0)) << 6);
						switch (actor.type) {
						case 10:
						case 12:
						case 13:
						case 18:
							actor.vars[4] = actor.param * stage.tileWidth;
						}
						break;
					}
					break;
				}
				stage.add(2, actor);
			} else {
				if (actor.attrs[0] == 0) {
					if (spawnList[i][1] == 3)
						actor.transform(2);
					switch (actor.type) {
					// Type 35 keeps param in vars[5] (behavior 26 releases its hopper only while
					// that is 0) and falls through to the placement of 22 and 31, one tile right
					// of the row.
					case 35:
						actor.vars[5] = actor.param;
					case 22:
					case 31:
						actor.setPosition((spawnList[i][2] + stage.tileWidth) << 6,
								(spawnList[i][3] + stage.tileHeight - actor.box.y(0) - actor.box
										.height(0)) << 6);
						break;
					case 24:
						actor.setPosition((spawnList[i][2] + (stage.tileWidth << 1)) << 6,
								(spawnList[i][3] + stage.tileHeight - actor.box.y(0) - actor.box
										.height(0)) << 6);
						break;
					// Emitter setup. Param bits 3 to 5 are the rise speed n in px a frame and bits
					// 0 to 2 are k - 1, with k the spacing in tiles; vars[4] = (k * tileHeight /
					// n) << 1 frames between platforms. Example: param 0x12 with 16 px tiles gives
					// n 2, k 3, vars[3] 128 and vars[4] 48. n must be nonzero. vars[5] starts
					// equal to vars[4], so the first platform appears on the first update.
					case 25:
					case 26:
						actor.visible = false;
						actor.pushable = false;
						actor.solid = false;
						actor.vars[3] = (actor.param & 0x38) >> 3 << 6;
						actor.vars[4] = ((actor.param & 7) + 1)
								* stage.tileHeight
								/ ((actor.param & 0x38) >> 3) << 1;
						actor.vars[5] = actor.vars[4];
						actor.behaviors[0] = 18;
						actor.behaviors[1] = 18;
						actor.behaviors[2] = 18;
						actor.setPosition((spawnList[i][2] + (stage.tileWidth >> 1)) << 6,
								(spawnList[i][3] + (stage.tileHeight >> 1)) << 6);
						break;
					case 29:
						actor.setPosition((spawnList[i][2] + stage.tileWidth) << 6,
								(spawnList[i][3] - actor.box.y(0)) << 6);
						break;
					// Type 30: param bit 0x20 starts it moving (animation 1), and the low five
					// bits are its travel in tiles.
					case 30:
						if ((actor.param & 0x20) == 0)
							actor.setAnim(0, 0);
						else
							actor.setAnim(1, 0);
						actor.vars[4] = Math
								.abs((actor.param & 0x1f) * stage.tileWidth);
						actor.setPosition((spawnList[i][2] + stage.tileWidth) << 6,
								(spawnList[i][3] - actor.box.y(0)) << 6);
						break;
					// Type 32 moves at param pixels a frame; type 33 uses param for both of its
					// rail speeds.
					case 32:
						actor.vars[2] = actor.param << 6;
						actor.setPosition(
								(spawnList[i][2] + (stage.tileWidth >> 1)) << 6,
								(spawnList[i][3] + stage.tileHeight - actor.box.y(0) - actor.box
										.height(0)) << 6);
						break;
					case 33:
						actor.vars[2] = actor.vars[3] = actor.param << 6;
						actor.setPosition(
								(spawnList[i][2] + (stage.tileWidth >> 1)) << 6,
								(spawnList[i][3] + (stage.tileHeight >> 1)) << 6);
						break;
					default:
						actor.setPosition((spawnList[i][2] + (stage.tileWidth >> 1)) << 6,
								(spawnList[i][3] + stage.tileHeight - actor.box.y(0) - actor.box
										.height(0)) << 6);
						break;
					}
					stage.add(0, actor);
				} else {
					if (actor.type == 7)
						actor.setAnim(0, 4);
					// Items start in state 3, resting in layer 1.
					actor.vars[0] = 3;
					actor.setPosition((spawnList[i][2] + (stage.tileWidth >> 1)) << 6,
							(spawnList[i][3] + stage.tileHeight - actor.box.y(0) - actor.box
									.height(0)) << 6);
					stage.add(1, actor);
				}
			}
		}
	}

	/**
	 * Enters from the right edge at mid height drifting 2 px a frame left; state 6 in
	 * updateCarried bobs it and gives a life, or full hearts at 9 lives, when touched.
	 */
	private final void spawnBonus() {
		Actor actor = prototypes[6].copy();
		actor.setPosition((camera.x + camera.width - actor.offsetX) << 6, (camera.y + (camera.height >> 1)) << 6);
		actor.vars[0] = 6;
		actor.vx = -128;
		stage.add(4, actor);
	}

	/**
	 * Each time the one-shot animation 31 ends, the player flips and it restarts, so the pose
	 * keeps turning around.
	 */
	private final void playVictoryAnim() {
		player.playAnim(31);
		if (player.playOnce()) {
			player.transform(2);
			player.setAnim(player.anim, 0);
		}
	}

	/**
	 * Event 4096 marks the respawn drop-in after a lost life; until it clears, normal movement is
	 * skipped.
	 */
	private final void updatePlayer() {
		if (hasEvents(4096))
			updateDropIn();
		else
			updatePlayerMove();
	}

	/**
	 * The respawned player floats in the view at 4 px a frame, bouncing between its top and bottom
	 * while steered sideways, until the hold key lands it on a spot clear of tiles and layer 0 and
	 * 1 actors. Event 8192 then plays the landing animation, after which both events clear and the
	 * player falls in state 128.
	 */
	private final void updateDropIn() {
		if (hasEvents(8192)) {
			if (player.playOnce()) {
				clearEvents(12288);
				setState(128);
				player.setAnim(29, 0);
			}
		} else {
			// Vertical speed flips only at the view edges and keeps its value in between.
			if (bottomEdge(player) >= camera.y + camera.height)
				player.vy = -256;
			else if (topEdge(player) <= camera.y)
				player.vy = 256;

			if (Controller.pressed(16400))
				player.vx = -256;
			else if (Controller.pressed(32832))
				player.vx = 256;
			int overlap;
			// clampToView's sign tells which side was crossed; the player is sent back in at 4 px
			// a frame.
			if ((overlap = clampToView(player)) < 0)
				player.vx = -256;
			else if (overlap > 0)
				player.vx = 256;
			player.move();
			// Lands only when the player box overlaps no solid tile and no actor in layers 0 and
			// 1.
			if (Controller.isHeld(262176)) {
				if (!stage.hitsTiles(player, 0, 3, true))
					if (!stage.hitsAny(player, 0, stage.layers[1], 0, true))
						if (!stage.hitsAny(player, 0, stage.layers[0], 0, true)) {
							player.vx = 0;
							player.vy = 0;
							player.playOnce();
							addEvents(8192);
						}
			}
		}
	}

	/**
	 * The player's frame: timers, death check, gravity, input, conveyor push, platform lock, view
	 * clamp, collision, pickups and hazards, then shadow, state machine and held item. stepState
	 * runs after collide, and its landing and falling checks read the vy that collide leaves.
	 */
	private final void updatePlayerMove() {
		player.visible = true;
		// behaviors[2] counts invulnerability frames (30 after a hit) and the player blinks on odd
		// ticks while it runs. loseHeart and checkFallOnPlayer do nothing until it reaches 0.
		if (--player.behaviors[2] < 0)
			player.behaviors[2] = 0;
		else if (player.behaviors[2] > 0)
			if (tick % 2 == 1)
				player.visible = false;
		// Falling below the view kills the player; event 32768 gives the death hop in stepState
		// its bigger kick.
		if (!(hasState(4194304)) && fellBelowView()) {
			addEvents(32768);
			setState(4194304);
		}
		// Gravity: 2 px a frame added each frame, in 1/64 px units.
		player.vy += 128;
		// inputEnabled is false while dialogue plays, so the player cannot be controlled until the
		// script ends.
		if (inputEnabled)
			handleInput();
		// Conveyor push set by updateScenery, applied only when event 1 is clear; setState sets
		// event 1 in the airborne and hurt states. It adds 2 px a frame each frame.
		if (hasEvents(512) && !(hasEvents(1))) {
			player.vx -= 128;
		} else if (hasEvents(1024) && !(hasEvents(1)))
			player.vx += 128;
		Actor platforms[] = stage.layers[0];
		// If updateScenery locked nothing, look for a moving platform the player is falling onto:
		// its top, measured from vars[9] (its y before it moved this frame), must be at or below
		// the player's feet. The player is then snapped onto that top.
		if (lockedPlatform == null) {
			for (int i = platforms.length - 1; i >= 0; i--) {
				if (platforms[i].type == 25 || platforms[i].type == 26
						|| platforms[i].type == 30 || platforms[i].type == 33)
					if (Stage.overlaps(player, 0, platforms[i], 1, false))
						if ((platforms[i].vars[9] + platforms[i].box.y(0)) >= (player.y
								+ player.box.y(0) + player.box.height(0))) {
							lockedPlatform = platforms[i];
							player.setPosition(player.fx,
									(lockedPlatform.y + lockedPlatform.box
											.y(0) - player.box.y(0) - player.box
											.height(0)) << 6);
							break;
						}
			}
		}
		// Adds the correction that keeps the player inside the view horizontally.
		player.vx += clampToView(player);
		stage.collide(player, 1, false);
		if (!(hasState(4194304)))
		{
			collectItems();
			checkHurtTiles();
			if (lockedPlatform != null && (lockedPlatform.type == 25
					|| lockedPlatform.type == 26 || lockedPlatform.type == 30
					|| lockedPlatform.type == 33))
				pushOutOfSolids(player, false);
			else
				pushOutOfSolids(player, true);
			// Event 128, set when a type 24 is under the player, switches to the floating state,
			// first ending a stun (states 512 or 1048576, mask 1049088) and its shot.
			if (!(hasState(4194304)) && !(hasState(Integer.MIN_VALUE)))
				if (hasEvents(128)) {
					if (hasState(1049088)) {
						removeShot(-1);
						player.behaviors[0] = 30;
					}
					setState(Integer.MIN_VALUE);
				}
		}
		updateShadow();
		stepState();
		positionHeldItem();
	}

	/**
	 * Maps keys to states, gated by the allowed-action flags that setState writes into vars[1].
	 * Example: state 1 writes 6421 = 4096|2048|256|64|16|4|1, so lift (4096), jump (16), state 8
	 * (256), walking (4) and turning (1) respond while throwing (8192) does not. Each action
	 * checks heldItem to pick the carrying twin.
	 */
	private final void handleInput() {
		// Three throw states: 536870912 in the air, 67108864 from state 8192, 134217728 otherwise;
		// finishThrow places the item differently for each.
		if (Controller.pressed(262176))
			if (hasFlags(8192))
				if (hasEvents(1))
					setState(536870912);
				else if (player.vars[0] == 8192)
					setState(67108864);
				else
					setState(134217728);
		// A second key gives 268435456 or, in the air, 1073741824, which finishThrow pops straight
		// up.
		if (Controller.pressed(641))
			if (hasFlags(8192)) {
				if (hasEvents(1))
					setState(1073741824);
				else
					setState(268435456);
			}
		if (Controller.pressed(4100))
			if (hasFlags(8192))
				if (hasEvents(1))
					setState(1073741824);
		// tryLift picks the airborne or grounded lift state only if it finds something to lift.
		if (Controller.isHeld(262817))
			if (hasFlags(4096)) {
				if (hasEvents(1))
					tryLift(16777216);
				else
					tryLift(8388608);
			}
		// Key 4100: with flag 16 it jumps, turning a pending pad bounce (event 262144) into the
		// high bounce (524288); with flag 512 it enters state 16 or 32768; with flag 128 it
		// cancels this frame's gravity.
		if (Controller.isHeld(4100))
			if (hasFlags(16)) {
				if (hasEvents(262144)) {
					addEvents(524288);
					clearEvents(262144);
				}
				if (heldItem == null)
					setState(64);
				else
					setState(131072);
			} else if (hasFlags(512)) {
				if (heldItem == null)
					setState(16);
				else
					setState(32768);
			} else if (hasFlags(128))
				player.vy -= 128;
		if (Controller.isHeld(8448))
			if (hasFlags(256)) {
				if (heldItem == null)
					setState(8);
				else
					setState(16384);
			} else if (hasFlags(128))
				player.vy += 128;
		// Only allowed when canDropThrough finds nothing solid under either foot.
		if (Controller.pressed(8448)) {
			if (hasFlags(1024)) {
				if (canDropThrough()) {
					// Event 16394 is not used; event 16384 tells setState(128) to start the fall
					// animation at frame 0.
					addEvents(16384);
					if (heldItem == null)
						setState(128);
					else
						setState(262144);
					// Drops the player 1 px so the fall starts through the surface that
					// canDropThrough has just checked.
					player.translate(0, 64);
				}
			}
		}
		// Sideways: flag 4 walks at 3 px a frame (192), and flag 32 steers in the air and drops
		// the stored direction events 8 and 16 (mask 24).
		if (Controller.isHeld(16400)) {
			if (hasFlags(4)) {
				if (heldItem == null)
					setState(32);
				else
					setState(65536);
				player.vx = -192;
			} else if (hasFlags(32)) {
				player.vx = -192;
				clearEvents(24);
			}
			// Flag 1 allows turning, which also clears flag 8; otherwise flag 8 returns the player
			// to state 16 or 32768 unless the down key is held.
			if (player.facing == 0 && hasFlags(1)) {
				player.transform(2);
				clearFlags(8);
			} else if (hasFlags(8))
				if (!Controller.isHeld(8448)) {
					if (heldItem == null)
						setState(16);
					else
						setState(32768);
				}
		} else if (Controller.isHeld(32832)) {
			if (hasFlags(4)) {
				if (heldItem == null)
					setState(32);
				else
					setState(65536);
				player.vx = 192;
			} else if (hasFlags(32)) {
				player.vx = 192;
				clearEvents(24);
			}
			if (player.facing == 2 && hasFlags(1)) {
				player.transform(2);
				clearFlags(8);
			} else if (hasFlags(8))
				if (!Controller.isHeld(8448)) {
					if (heldItem == null)
						setState(16);
					else
						setState(32768);
				}
		}
		// Keys 2 and 8 jump sideways: event 8 or 16 remembers the direction, and stepState keeps
		// the 3 px a frame drift while airborne.
		if (Controller.isHeld(2)) {
			if (hasFlags(16)) {
				if (hasEvents(262144)) {
					addEvents(524288);
					clearEvents(262144);
				}
				if (heldItem == null)
					setState(64);
				else
					setState(131072);
				player.vx = -192;
				addEvents(8);
			} else if (hasFlags(512)) {
				if (heldItem == null)
					setState(16);
				else
					setState(32768);
			} else if (hasFlags(32)) {
				player.vx = -192;
				clearEvents(16);
			}
			if (player.facing == 0)
				player.transform(2);
		} else if (Controller.isHeld(8)) {
			if (hasFlags(16)) {
				if (hasEvents(262144)) {
					addEvents(524288);
					clearEvents(262144);
				}
				if (heldItem == null)
					setState(64);
				else
					setState(131072);
				player.vx = 192;
				addEvents(16);
			} else if (hasFlags(512)) {
				if (heldItem == null)
					setState(16);
				else
					setState(32768);
			} else if (hasFlags(32)) {
				player.vx = 192;
				clearEvents(8);
			}
			if (player.facing == 2)
				player.transform(2);
		}
		// On release of the walk keys: flag 2 stops into state 1 or 2048, flag 64 stops the air
		// drift, and flag 512 sets flag 8.
		if (Controller.released(49232)) {
			if (hasFlags(2)) {
				if (heldItem == null)
					setState(1);
				else
					setState(2048);
			} else if (hasFlags(64)) {
				player.vx = 0;
			} else if (hasFlags(512)) {
				addFlags(8);
			}
		}
		// A pending pad bounce jumps the player on its own, at the lower bounce speed, unless it
		// is in the airborne lift state.
		if ((!(hasState(16777216)))
				&& hasEvents(262144))
			if (heldItem == null)
				setState(64);
			else
				setState(131072);
	}

	/**
	 * Frame logic of the state in vars[0]; changes go through setState so flags and animation
	 * follow. Grounded states go to 128, or 262144 while carrying, when vy turns positive, and
	 * falling states land when vy reads 0 after collide.
	 */
	private final void stepState() {
		switch (player.vars[0]) {
		case Integer.MIN_VALUE:
			player.vx = 0;
			player.animate();
			if (hasEvents(128)) {
				// Floats with a sine wobble plus a constant 2 px a frame upward while event 128
				// holds, then falls.
				player.vy = (Trig.sin(tick * 1920) - Trig.sin((tick - 1) * 1920)) * 6 - 128;
				break;
			}
			player.vy = 0;
			setState(128);
			break;
		case 1:
			player.vx = 0;
			player.animate();
			if (player.vy > 0)
				setState(128);
			else if (atLedge())
				setState(2);
			break;
		case 2:
			player.vx = 0;
			player.animate();
			if (player.vy > 0)
				setState(128);
			else if ((!(atLedge())))
				setState(1);
			break;
		case 4:
			player.vx = 0;
			player.animate();
			if (player.vy > 0)
				setState(128);
			break;
		case 8:
			player.vx = 0;
			if (player.playOnce())
				setState(4);
			break;
		case 16:
			player.vx = 0;
			if (player.playOnce())
				setState(1);
			break;
		case 32:
			player.vx = 0;
			player.animate();
			if (player.vy > 0)
				setState(128);
			break;
		case 64: {
			if (hasEvents(8))
				player.vx = -192;
			else if (hasEvents(16))
				player.vx = 192;
			else
				player.vx = 0;
			player.playOnce();
			if (player.vy >= 0)
				setState(128);
		}
			break;
		case 128: {
			if (hasEvents(8))
				player.vx = -192;
			else if (hasEvents(16))
				player.vx = 192;
			else
				player.vx = 0;
			player.playOnce();
			if (player.vy == 0)
				setState(256);
		}
			break;
		case 256:
			player.vx = 0;
			if (player.playOnce())
				setState(1);
			break;
		case 512:
			updateShots(player, -1);
			player.vx = 0;
			// Stun: counts behaviors[0] down from 30 (31 frames), then removes the player's shot
			// and stands up.
			if (--player.behaviors[0] < 0) {
				removeShot(-1);
				player.behaviors[0] = 30;
				setState(1);
			}
			break;
		case 1024:
			// Knockback lasts 11 frames (behaviors[1] from 10 to -1) before falling.
			if (--player.behaviors[1] < 0) {
				player.behaviors[1] = 10;
				setState(128);
			}
			break;
		case 2048:
			player.vx = 0;
			player.animate();
			if (player.vy > 0)
				setState(262144);
			else if (atLedge())
				setState(4096);
			break;
		case 4096:
			player.vx = 0;
			player.animate();
			if ((!(atLedge())))
				setState(2048);
			else if (player.vy > 0)
				setState(262144);
			break;
		case 8192:
			player.vx = 0;
			if (player.vy > 0)
				setState(262144);
			break;
		case 16384:
			player.vx = 0;
			if (player.playOnce())
				setState(8192);
			break;
		case 32768:
			player.vx = 0;
			if (player.playOnce())
				setState(2048);
			break;
		case 65536:
			player.vx = 0;
			player.animate();
			if (player.vy > 0)
				setState(262144);
			break;
		case 131072:
			if (hasEvents(8))
				player.vx = -192;
			else if (hasEvents(16))
				player.vx = 192;
			else
				player.vx = 0;
			player.playOnce();
			if (player.vy >= 0)
				setState(262144);
			break;
		case 262144:
			if (hasEvents(8))
				player.vx = -192;
			else if (hasEvents(16))
				player.vx = 192;
			else
				player.vx = 0;
			player.playOnce();
			if (player.vy == 0)
				setState(524288);
			break;
		case 524288:
			player.vx = 0;
			if (player.playOnce())
				setState(2048);
			break;
		case 1048576:
			updateShots(player, -1);
			player.vx = 0;
			if (--player.behaviors[0] < 0) {
				removeShot(-1);
				player.behaviors[0] = 30;
				setState(2048);
			}
			break;
		case 2097152:
			if (--player.behaviors[1] < 0) {
				player.behaviors[1] = 10;
				setState(262144);
			}
			break;
		case 4194304:
			// Death: ten frames rising at 2 px a frame, then one kick of 12 px a frame, or 24
			// after falling out of the view, then gravity until it is below the view.
			if (player.attrs[1] > 0) {
				player.attrs[1]--;
				player.vy = -128;
			} else if (player.attrs[1] == 0) {
				player.attrs[1]--;
				if (hasEvents(32768)) {
					player.vy = -1536;
					clearEvents(32768);
				} else
					player.vy = -768;
			}
			if (fellBelowView())
			{
				// Each death costs a life, and going below 0 means game over. Otherwise the player
				// respawns a third of the way across the view, just above its top, moving right at
				// 4 px a frame with full hearts, in the drop-in.
				lives--;
				if (lives < 0) {
					state = 3;
					return;
				}
				addEvents(4096);
				player.setAnim(28, 0);
				player.vx = 256;
				player.vy = 0;
				player.pushable = true;
				player.solid = true;
				hearts = 3;
				player.attrs[1] = 10;
				player.setPosition((camera.x + camera.width / 3)
						<< 6, (camera.y - player.box.y(0) - player.box
						.height(0)) << 6);
				if (player.facing == 2)
					player.transform(2);
			}
			break;
		case 8388608:
			player.vx = 0;
			if (player.playOnce())
				setState(2048);
			break;
		case 16777216:
			player.vx = 0;
			player.vy = -128;
			if (player.playOnce()) {
				player.vy = 0;
				setState(262144);
			}
			break;
		case 33554432:
			player.vx = 0;
			if (player.playOnce())
				setState(4);
			break;
		case 67108864:
		case 134217728:
		case 268435456:
			player.vx = 0;
			if (player.playOnce())
				setState(1);
			break;
		case 536870912:
		case 1073741824:
			player.vx = 0;
			player.vy = -128;
			if (player.playOnce()) {
				player.vy = 0;
				setState(128);
			}
			break;
		}
	}

	private final void setState(int state) {
		int lastState = player.vars[0];
		player.vars[0] = state;
		// Each state from 2048 up to 2097152 is the state 11 bits lower while the player holds an
		// item (1 << 11 = 2048, 1024 << 11 = 2097152). The lower state uses the even animation
		// number and its twin the next odd one, which positionHeldItem keys on. Callers pick the
		// twin by testing heldItem == null.
		switch (state) {
		case Integer.MIN_VALUE:
			addEvents(1);
			// Floating: flags 225, and finishThrow releases whatever is held.
			setFlags(225);
			finishThrow();
			player.setAnim(26, 0);
			break;
		case 1:
			clearEvents(1);
			setFlags(6421);
			player.vx = 0;
			player.setAnim(0, 0);
			break;
		case 2:
			clearEvents(1);
			setFlags(6421);
			player.vx = 0;
			player.setAnim(2, 0);
			break;
		case 4:
			clearEvents(1);
			setFlags(5641);
			player.setAnim(4, 0);
			break;
		case 8:
			clearEvents(1);
			setFlags(0);
			player.vx = 0;
			player.setAnim(6, 0);
			break;
		case 16:
			clearEvents(1);
			setFlags(0);
			player.vx = 0;
			player.setAnim(8, 0);
			break;
		case 32:
			clearEvents(1);
			setFlags(4375);
			player.playAnim(10);
			break;
		case 64:
			addEvents(1);
			setFlags(4193);
			// Jump speed depends on how it began: 11 px a frame for a pad bounce, 21 for a bounce
			// with the jump key, 16 for a plain jump.
			if (hasEvents(262144)) {
				clearEvents(262144);
				player.vy = -704;
			} else if (hasEvents(524288)) {
				clearEvents(524288);
				player.vy = -1344;
			} else
				player.vy = -1024;
			player.setAnim(12, 0);
			break;
		case 128:
			addEvents(1);
			setFlags(4193);
			// The fall animation depends on the state left: 14 after a jump, 18 from state 4, 16
			// otherwise; event 16384 (drop-through) starts it at frame 0, else at frame 1.
			if (lastState == 64)
				player.setAnim(14, 0);
			else if (lastState == 4) {
				if (hasEvents(16384)) {
					player.setAnim(18, 0);
					clearEvents(16384);
				} else
					player.setAnim(18, 1);
			} else {
				if (hasEvents(16384)) {
					player.setAnim(16, 0);
					clearEvents(16384);
				} else
					player.setAnim(16, 1);
			}
			break;
		case 256:
			clearEvents(25);
			setFlags(277);
			player.vx = 0;
			player.setAnim(20, 0);
			break;
		case 512:
			setFlags(0);
			player.vx = 0;
			player.setAnim(22, 0);
			// The shot in layer 6 with id -1 belongs to the player.
			spawnShot(player, -1);
			break;
		case 1024:
			// A hit gives 30 frames of invulnerability and knocks the player back. player.attrs[0]
			// == 0 sends it toward -x; handleContact and checkHurtTiles choose the side.
			player.behaviors[2] = 30;
			addEvents(1);
			setFlags(0);
			if (player.attrs[0] == 0)
				player.vx = -256;
			else
				player.vx = 256;
			player.vy = -768;
			player.setAnim(22, 0);
			break;
		case 2048:
			clearEvents(1);
			setFlags(10517);
			// Event 4 (set when lifting anything but kinds 1 and 2) swaps flag 256 for 1024, so
			// the down key drops through instead of entering state 16384.
			if (hasEvents(4)) {
				clearFlags(256);
				addFlags(1024);
			}
			player.vx = 0;
			player.setAnim(1, 0);
			break;
		case 4096:
			clearEvents(1);
			setFlags(10517);
			if (hasEvents(4)) {
				clearFlags(256);
				addFlags(1024);
			}
			player.vx = 0;
			player.setAnim(3, 0);
			break;
		case 8192:
			clearEvents(1);
			setFlags(9737);
			player.setAnim(5, 0);
			break;
		case 16384:
			clearEvents(1);
			setFlags(0);
			player.vx = 0;
			player.setAnim(7, 0);
			break;
		case 32768:
			clearEvents(1);
			setFlags(0);
			player.vx = 0;
			player.setAnim(9, 0);
			break;
		case 65536:
			clearEvents(1);
			setFlags(8471);
			if (hasEvents(4)) {
				clearFlags(256);
				addFlags(1024);
			}
			player.playAnim(11);
			break;
		case 131072:
			addEvents(1);
			setFlags(8289);
			// Carrying jump: event 2 (a kind-4 item in hand) lowers each speed by 4 px a frame: 7
			// instead of 11, 17 instead of 21, 12 instead of 16.
			if (hasEvents(262144)) {
				clearEvents(262144);
				if (hasEvents(2))
					player.vy = -448;
				else
					player.vy = -704;
			} else if (hasEvents(524288)) {
				clearEvents(524288);
				if (hasEvents(2))
					player.vy = -1088;
				else
					player.vy = -1344;
			} else if (hasEvents(2))
				player.vy = -768;
			else
				player.vy = -1024;
			player.setAnim(13, 0);
			break;
		case 262144:
			addEvents(1);
			setFlags(8289);
			if (lastState == 131072) {
				player.setAnim(15, 0);
			} else if (lastState == 8192) {
				if (hasEvents(16384)) {
					player.setAnim(19, 0);
					clearEvents(16384);
				} else
					player.setAnim(19, 1);
			} else {
				if (hasEvents(16384)) {
					player.setAnim(17, 0);
					clearEvents(16384);
				} else
					player.setAnim(17, 1);
			}
			break;
		case 524288:
			clearEvents(25);
			setFlags(277);
			if (hasEvents(4)) {
				clearFlags(256);
				addFlags(1024);
			}
			player.vx = 0;
			player.setAnim(21, 0);
			break;
		case 1048576:
			setFlags(0);
			player.vx = 0;
			player.setAnim(23, 0);
			spawnShot(player, -1);
			break;
		case 2097152:
			player.behaviors[2] = 30;
			addEvents(1);
			setFlags(0);
			if (player.attrs[0] == 0)
				player.vx = -256;
			else
				player.vx = 256;
			player.vy = -768;
			player.setAnim(23, 0);
			break;
		case 4194304:
			addEvents(1);
			setFlags(0);
			finishThrow();
			player.vx = 0;
			player.vy = 0;
			// Dying empties the hearts and clears pushable and solid.
			hearts = 0;
			player.pushable = false;
			player.solid = false;
			player.setAnim(30, 0);
			break;
		case 8388608:
			clearEvents(1);
			setFlags(8192);
			player.setAnim(24, 0);
			break;
		case 16777216:
			addEvents(1);
			setFlags(8192);
			player.setAnim(24, 0);
			break;
		case 33554432:
			clearEvents(1);
			setFlags(0);
			finishThrow();
			player.vx = 0;
			player.setAnim(27, 0);
			break;
		case 67108864:
		case 134217728:
		case 268435456:
			clearEvents(1);
			setFlags(0);
			finishThrow();
			player.vx = 0;
			player.setAnim(25, 0);
			break;
		case 536870912:
		case 1073741824:
			addEvents(1);
			setFlags(0);
			finishThrow();
			player.vx = 0;
			player.setAnim(25, 0);
			break;
		}
	}

	/**
	 * The shadow copies the player's position and facing and shows only while event 2 is set and
	 * the state is 2048, 65536, 131072 or 262144 (mask 460800).
	 */
	private final void updateShadow() {
		shadow.setPosition(player.fx, player.fy);
		if (player.facing != shadow.facing)
			shadow.transform(2);
		if (hasEvents(2)) {
			if (hasState(460800)) {
				shadow.playAnim(0);
				shadow.visible = true;
				shadow.animate();
				return;
			}
		}
		shadow.visible = false;
	}

	/**
	 * Returns the velocity correction, in 1/64 px, that keeps the actor's box 0 inside the view
	 * after this frame's vx, or 0. Example: box.x -6, fx + vx at 96 px, camera.x 100: the left
	 * edge would land at 90, so it returns (106 << 6) - 6144 = 640, a 10 px push right. The right
	 * side uses boundWidth.
	 */
	private final int clampToView(Actor a) {
		if (a.fx + a.vx + (a.box.x(0) << 6) < camera.x << 6)
			return ((camera.x - a.box.x(0)) << 6)
					- (a.fx + a.vx);
		else if (a.fx + a.vx + ((a.box.x(0) + a.box.width(0)) << 6) > (camera.x + camera.boundWidth) << 6)
			return ((camera.x + camera.boundWidth - a.box.x(0) - a.box.width(0)) << 6)
					- (a.fx + a.vx);
		return 0;
	}

	/**
	 * A test with a side effect: once more than 16 px below the view, the player is pinned 14 px
	 * below its bottom.
	 */
	private final boolean fellBelowView() {
		if ((player.y - 14 - 2) > camera.y + camera.height) {
			player.setPosition(player.fx, (camera.y + camera.height + 14) << 6);
			return true;
		}
		return false;
	}

	/**
	 * Tries grab box 2 first, then box 3.
	 */
	private final void tryLift(int newState) {
		if (tryLiftAt(2))
			setState(newState);
		else if (tryLiftAt(3))
			setState(newState);
	}

	/**
	 * A layer-1 actor overlapping the box, other than type 15, is lifted: moved to layer 4 at
	 * priority 8 with vars[0] = 1. Failing that, a tile 3, 4 or 5 under the box's top-left corner
	 * is cleared and replaced by a new copy of the matching prototype. Events 2 and 4 record what
	 * was lifted for setState and updateShadow.
	 */
	private final boolean tryLiftAt(int box) {
		Actor sprites[] = stage.layers[1];
		for (int i = sprites.length - 1; i >= 0; i--) {
			if (Stage.overlaps(player, box, sprites[i], 0, true) && sprites[i].type != 15) {
				heldItem = sprites[i];
				heldItem.vars[0] = 1;
				switch (heldItem.attrs[0]) {
				case 1:
				case 2:
					clearEvents(6);
					break;
				case 3:
					addEvents(4);
					clearEvents(2);
					break;
				case 4:
					// A stunned enemy loses the shot shown on it.
					removeShot(sprites[i].vars[1]);
					addEvents(6);
					heldItem.setAnim(1, 1);
					break;
				case 5:
				case 6:
					sprites[i].setAnim(0, 0);
					addEvents(4);
					clearEvents(2);
					break;
				case 7:
					addEvents(4);
					clearEvents(2);
					heldItem.setAnim(1, 0);
					break;
				}
				sprites[i].priority = 8;
				stage.add(4, sprites[i]);
				// Removal uses the index into the array read at the top of the method.
				stage.removeAt(1, i);
				return true;
			}
		}
		int x, y;
		x = player.x + player.box.x(box);
		y = player.y + player.box.y(box);
		switch (tileAt(x, y)) {
		case 3:
			clearEvents(6);
			stage.setTile(-1, x / stage.tileWidth, y / stage.tileHeight);
			heldItem = prototypes[3].copy();
			heldItem.priority = 8;
			stage.add(4, heldItem);
			heldItem.vars[0] = 1;
			return true;
		case 4:
			clearEvents(6);
			stage.setTile(-1, x / stage.tileWidth, y / stage.tileHeight);
			heldItem = prototypes[4].copy();
			heldItem.priority = 8;
			stage.add(4, heldItem);
			heldItem.vars[0] = 1;
			return true;
		case 5:
			addEvents(4);
			clearEvents(2);
			stage.setTile(-1, x / stage.tileWidth, y / stage.tileHeight);
			heldItem = prototypes[5].copy();
			heldItem.priority = 8;
			stage.add(4, heldItem);
			heldItem.vars[0] = 1;
			return true;
		}
		return false;
	}

	/**
	 * Releases heldItem in a way that depends on the state being entered; in every case heldItem
	 * ends as null. Called from setState after vars[0] already holds the new state.
	 */
	private final void finishThrow() {
		clearEvents(6);
		if (heldItem == null)
			return;
		heldItem.visible = true;
		if (heldItem.attrs[0] == 3)
			if (heldItem.anim != 2)
				heldItem.playAnim(1);
		// Placement depends on the state just entered: 33554432 and the floating state raise the
		// item over the head, 4194304, 268435456 and 1073741824 pop it up, and the three throw
		// states send it forward or set it down beside the player.
		switch (player.vars[0]) {
		case Integer.MIN_VALUE:
		case 33554432:
			heldItem.setPosition((player.x + (player.facing == 0 ? -1 : 1)) << 6,
					(player.y + ((28 - heldItem.box.height(0)) >> 1) - stage.tileHeight - 1) << 6);
			switch (heldItem.attrs[0]) {
			case 6:
			case 3:
			case 2:
				heldItem.vars[0] = 2;
				heldItem.vx = 0;
				heldItem.vy = 0;
				break;
			case 7:
				heldItem.setAnim(2, 0);
			case 5:
			case 4:
			case 1:
				heldItem.vars[0] = 4;
				heldItem.vx = 0;
				heldItem.vy = -768;
				break;
			}
			break;
		case 4194304:
		case 268435456:
		case 1073741824:
			heldItem.setPosition((player.x + (player.facing == 0 ? -1 : 1)) << 6,
					(player.y + ((28 - heldItem.box.height(0)) >> 1) - stage.tileHeight - 1) << 6);
			heldItem.vars[0] = 2;
			switch (heldItem.attrs[0]) {
			case 6:
			case 3:
			case 2:
				heldItem.vx = 0;
				heldItem.vy = -768;
				stage.collide(heldItem, 1, true);
				pushOutOfSolids(heldItem, true);
				heldItem.vx = 0;
				heldItem.vy = -768;
				break;
			case 7:
				heldItem.setAnim(2, 0);
			case 5:
			case 4:
			case 1:
				heldItem.vx = 0;
				heldItem.vy = -768;
				break;
			}
			break;
		case 67108864:
			heldItem.vars[0] = 2;
			switch (heldItem.attrs[0]) {
			case 1:
				if (player.facing == 0) {
					heldItem.setPosition(((rightEdge(player) + 1 + heldItem.box.x(0)
							+ heldItem.box.width(0)) << 6),
							(player.y + ((28 - heldItem.box.height(0)) >> 1)) << 6);
					// Kind 1 flies forward at 12 px a frame.
					heldItem.vx = 768;
				} else {
					heldItem.setPosition(((leftEdge(player) - 1 + heldItem.box.x(0)) << 6),
							(player.y + ((28 - heldItem.box.height(0)) >> 1)) << 6);
					heldItem.vx = -768;
				}
				heldItem.vy = 0;
				break;
			case 2:
				heldItem.setPosition((player.x + (player.facing == 0 ? -1 : 1)) << 6,
						(player.y + ((28 - heldItem.box.height(0)) >> 1) - stage.tileHeight) << 6);
				if (player.facing == 0)
					heldItem.vx = (rightEdge(player) + 1 - leftEdge(heldItem)) << 6;
				else
					heldItem.vx = (leftEdge(player) - 1 - rightEdge(heldItem)) << 6;
				heldItem.vy = ((player.y + ((28 - heldItem.box.height(0)) >> 1) - stage.tileHeight - heldItem.y)) << 6;
				// The item is given the exact offset to the spot beside the player and collide is
				// used as a probe with box mode 1 set to 0; if any of bits 4, 8 or 128 come back,
				// it is pushed clear and tossed the other way at 5 px a frame instead. Box mode 1
				// is set back to 2 afterwards.
				heldItem.box.modes[1] = 0;
				if ((stage.collide(heldItem, 1, true) & 0x8c) != 0) {
					pushOutOfSolids(heldItem, true);
					heldItem.vx = player.facing == 0 ? -320 : 320;
					heldItem.vy = -768;
				} else
					heldItem.vx = heldItem.vy = 0;
				heldItem.box.modes[1] = 2;
				break;
			}
			break;
		case 134217728:
		case 536870912:
			heldItem.vars[0] = 2;
			switch (heldItem.attrs[0]) {
			case 1:
			case 4:
			case 5:
			case 7:
				if (player.facing == 0) {
					heldItem.setPosition(((rightEdge(player) + 1 + heldItem.box.x(0)
							+ heldItem.box.width(0)) << 6),
							(player.y + ((28 - heldItem.box.height(0)) >> 1) - stage.tileHeight - 1) << 6);
					heldItem.vx = 768;
				} else {
					heldItem.setPosition(((leftEdge(player) - 1 + heldItem.box.x(0)) << 6),
							(player.y + ((28 - heldItem.box.height(0)) >> 1) - stage.tileHeight - 1) << 6);
					heldItem.vx = -768;
				}
				heldItem.vy = 0;
				break;
			case 2:
			case 3:
			case 6:
				heldItem.setPosition((player.x + (player.facing == 0 ? -1 : 1)) << 6,
						(player.y + ((28 - heldItem.box.height(0)) >> 1) - stage.tileHeight) << 6);
				if (player.facing == 0)
					heldItem.vx = (rightEdge(player) + 1 - leftEdge(heldItem)) << 6;
				else
					heldItem.vx = (leftEdge(player) - 1 - rightEdge(heldItem)) << 6;
				heldItem.vy = ((player.y + ((28 - heldItem.box.height(0)) >> 1) - stage.tileHeight - heldItem.y)) << 6;
				heldItem.box.modes[1] = 0;
				if ((stage.collide(heldItem, 1, true) & 0x8c) != 0) {
					pushOutOfSolids(heldItem, true);
					heldItem.vx = player.facing == 0 ? -320 : 320;
					heldItem.vy = -768;
				} else
					heldItem.vx = heldItem.vy = 0;
				heldItem.box.modes[1] = 2;
				// A bomb set down this way can hit an enemy at once.
				if (heldItem.attrs[0] == 3)
					hitEnemies(heldItem);
				break;
			}
			break;
		}
		heldItem = null;
	}

	/**
	 * Pins the held item to the player by animation and frame; odd animations are the carrying
	 * twins. left and right lie 6 and 7 px from the centre, the carrying spot is 10 px beyond one
	 * of them, and the frame parity adds a 2 px bob. Animation 24 is the lift: hidden for two
	 * frames, then it swings across the player to the carrying side.
	 */
	private final void positionHeldItem() {
		if (heldItem == null)
			return;
		int left, right, top;
		left = player.x - 6;
		right = player.x + 7;
		top = player.y + 8 - (heldItem.box.height(0) >> 1);
		switch (player.anim) {
		case 1:
			if ((player.frame % 32) < 16)
				heldItem.setPosition(((player.facing == 0 ? left - 10 : right + 10)) << 6, (top) << 6);
			else
				heldItem.setPosition(((player.facing == 0 ? left - 10 : right + 10)) << 6,
						(top + 2) << 6);
			break;

		case 3:
			if ((player.frame % 2) == 0)
				heldItem.setPosition(((player.facing == 0 ? left - 10 : right + 10)) << 6, (top) << 6);
			else
				heldItem.setPosition(((player.facing == 0 ? left - 10 : right + 10)) << 6,
						(top + 2) << 6);
			break;

		case 5:
			heldItem.setPosition(((player.facing == 0 ? right : left)) << 6, (top) << 6);
			break;

		case 7:
			switch (player.frame) {
			case 0:
				heldItem.setPosition(((player.facing == 0 ? left - 10 : right + 10)) << 6, (top) << 6);
				break;

			case 1:
				heldItem.setPosition(((player.facing == 0 ? left - 5 : right + 5)) << 6,
						((top - 4) << 6));
				break;

			case 2:
				heldItem.setPosition((player.x) << 6, ((top - 12) << 6));
				break;
			}
			break;

		case 9:
			switch (player.frame) {
			case 0:
				heldItem.setPosition(((player.facing == 0 ? right : left)) << 6, (top) << 6);
				break;

			case 1:
				heldItem.setPosition((player.x) << 6, ((top - 12) << 6));
				break;

			case 2:
				heldItem.setPosition(((player.facing == 0 ? left - 5 : right + 5)) << 6,
						((top - 4) << 6));
				break;
			}
			break;

		case 11:
			if ((player.frame % 4) < 2)
				heldItem.setPosition(((player.facing == 0 ? left - 10 : right + 10)) << 6, (top) << 6);
			else
				heldItem.setPosition(((player.facing == 0 ? left - 10 : right + 10)) << 6,
						(top + 2) << 6);
			break;

		case 13:
			switch (player.frame) {
			case 0:
				heldItem.setPosition(((player.facing == 0 ? left - 10 : right + 10)) << 6, (top) << 6);
				break;

			case 1:
				heldItem.setPosition(((player.facing == 0 ? left - 10 : right + 10)) << 6,
						(top + 2) << 6);
				break;

			case 2:
				heldItem.setPosition(((player.facing == 0 ? left - 10 : right + 10)) << 6,
						(top + 6) << 6);
				break;
			}
			break;

		case 15:
		case 17:
			if ((player.frame) % 2 == 0)
				heldItem.setPosition(((player.facing == 0 ? left - 10 : right + 10)) << 6,
						(top + 2) << 6);
			else
				heldItem.setPosition(((player.facing == 0 ? left - 10 : right + 10)) << 6,
						(top - 2) << 6);
			break;

		case 19:
			switch (player.frame) {
			case 0:
				heldItem.setPosition(((player.facing == 0 ? right : left)) << 6, (top) << 6);
				break;

			case 1:
				heldItem.setPosition((player.x) << 6, ((top - 12) << 6));
				break;

			case 2:
				heldItem.setPosition(((player.facing == 0 ? left - 5 : right + 5)) << 6,
						((top - 4) << 6));
				break;
			case 3:
				heldItem.setPosition(((player.facing == 0 ? left - 10 : right + 10)) << 6,
						((top - 2) << 6));
				break;
			}
			break;

		case 21:
			if (player.frame == 0)
				heldItem.setPosition(((player.facing == 0 ? left - 10 : right + 10)) << 6, (top) << 6);
			else
				heldItem.setPosition(((player.facing == 0 ? left - 10 : right + 10)) << 6,
						(top + 2) << 6);
			break;

		case 23:
			heldItem.visible = true;
			heldItem.setPosition(((player.facing == 0 ? left - 16 : right + 16)) << 6, (top) << 6);
			break;

		case 24: {
			switch (player.frame) {
			case 0:
			case 1:
				heldItem.visible = false;
				break;
			case 2:
				heldItem.visible = true;
				heldItem.setPosition(((player.facing == 0 ? right + 10 : left - 10)) << 6, (top) << 6);
				break;
			case 3:
				heldItem.visible = true;
				heldItem.setPosition(((player.facing == 0 ? right + 2 : left - 2)) << 6, (top) << 6);
				break;
			case 4:
				heldItem.visible = true;
				heldItem.setPosition((player.x) << 6, (top) << 6);
				break;
			case 5:
				heldItem.visible = true;
				heldItem.setPosition(((player.facing == 0 ? left - 2 : right + 2)) << 6, (top) << 6);
				break;
			}
		}
			break;
		}
		if (heldItem.facing != player.facing)
			heldItem.transform(2);
	}

	/**
	 * Samples six points on the player box (both sides at the top, the centre height and the
	 * bottom); each pickup tile 6 to 10 under one is cleared and applied. Tile 6 is 1 coin, 7 is
	 * 10 coins, 8 a heart up to 3, 9 full hearts, 10 a life.
	 */
	private final void collectItems() {
		int pts[][] = {
				{ leftEdge(player), topEdge(player) },
				{ leftEdge(player), player.y },
				{ leftEdge(player), bottomEdge(player) },
				{ rightEdge(player), topEdge(player) },
				{ rightEdge(player), player.y },
				{ rightEdge(player), bottomEdge(player) }
		};
		for (int i = 0; i < pts.length; i++) {
			int x = pts[i][0] / stage.tileWidth;
			int y = pts[i][1] / stage.tileHeight;
			int tile = tileAt(pts[i][0], pts[i][1]);
			if (tile >= 6)
				if (tile <= 10) {
					stage.setTile(-1, x, y);
					switch (tile) {
					case 6:
						coins++;
						// Each 50 coins calls spawnBonus and keeps the remainder; coins stays
						// below 60, so a byte is enough.
						if (coins / 50 != 0) {
							spawnBonus();
							coins %= 50;
						}
						break;
					case 7:
						coins += 10;
						// Example: 45 coins + 10 makes 55, so a bonus spawns and 5 remain.
						if (coins / 50 != 0) {
							spawnBonus();
							coins %= 50;
						}
						break;
					case 8:
						hearts++;
						if (hearts > 3)
							hearts = 3;
						break;
					case 9:
						hearts = 3;
						break;
					case 10: {
						// At 9 lives the tile refills the hearts instead; the prototype-6 copy
						// only flies off as a show (state 4 just moves).
						if (lives < 9)
							lives++;
						else
							hearts = 3;
						Actor up = prototypes[6].copy();
						up.setPosition((x * stage.tileWidth + (stage.tileWidth >> 1)) << 6,
								((y + 1) * stage.tileHeight - up.offsetY - up.height()) << 6);
						up.vars[0] = 4;
						up.vx = 768;
						up.vy = -768;
						stage.add(4, up);
					}
						break;
					}
				}
		}
	}

	/**
	 * Tiles 11, 14 and 15 under any corner of the player box cost a heart, with knockback against
	 * the facing. Skipped while stunned, hurt or dying (mask 7341568 = states 512, 1024, 1048576,
	 * 2097152 and 4194304).
	 */
	private final void checkHurtTiles() {
		if (hasState(7341568))
			return;
		int pts[][] = {
				{ leftEdge(player), topEdge(player) },
				{ leftEdge(player), bottomEdge(player) },
				{ rightEdge(player), topEdge(player) },
				{ rightEdge(player), bottomEdge(player) }
		};
		for (int i = 0; i < pts.length; i++) {
			int tile = tileAt(pts[i][0], pts[i][1]);
			if (tile == 11 || tile == 14 || tile == 15) {
				player.attrs[0] = player.facing == 0 ? (byte) 0 : (byte) 1;
				loseHeart();
				return;
			}
		}
	}

	/**
	 * Updates layer 1 from the end so removals do not skip entries. Kind 3 (bomb) counts its fuse
	 * once lit and moves to layer 4 to explode; kinds 4, 5 and 7 fall and keep their shot on them;
	 * kind 6 is a bounce pad that sets event 262144 and flag 16 when the player's box 4 touches
	 * it.
	 */
	private final void updateLooseItems() {
		Actor sprites[] = stage.layers[1];
		for (int i = sprites.length - 1; i >= 0; i--) {
			boolean removed = false;
			switch (sprites[i].attrs[0]) {
			case 3:
				if (sprites[i].anim == 1) {
					sprites[i].animate();
					sprites[i].vars[1]++;
					if (sprites[i].vars[1] >= lifetime) {
						sprites[i].vars[0] = 5;
						sprites[i].setAnim(2, 0);
						sprites[i].priority = 8;
						stage.add(4, sprites[i]);
						stage.removeAt(1, i);
						removed = true;
					}
				}
				break;
			case 4:
			case 5:
			case 7:
				sprites[i].vy += 128;
				stage.collide(sprites[i], 1, true);
				updateShots(sprites[i], sprites[i].vars[1]);
				break;
			case 6:
				if (Stage.overlaps(player, 4, sprites[i], 0, false)) {
					addEvents(262144);
					addFlags(16);
					sprites[i].setAnim(1, 0);
				}
				switch (sprites[i].anim) {
				case 0:
					sprites[i].playOnce();
					break;
				case 1:
					if (sprites[i].playOnce()) {
						sprites[i].setAnim(0, 0);
					}
					break;
				}
				break;
			}
			// removed skips the offscreen removal for an actor already moved to layer 4 this
			// frame.
			if (isOffscreen(sprites[i], true) && !removed) {
				stage.removeAt(1, i);
			}
		}
	}

	/**
	 * Handles layer 4 by vars[0]: 1 carried, 2 thrown, 3 landed (moved back to layer 1), 4 flying
	 * off without collision, 5 exploding, 6 bonus. Carried items are never culled offscreen.
	 */
	private final void updateCarried() {
		Actor sprites[] = stage.layers[4];
		for (int i = sprites.length - 1; i >= 0; i--) {
			switch (sprites[i].vars[0]) {
			case 1:
				switch (sprites[i].attrs[0]) {
				case 3:
					if (sprites[i].anim == 1) {
						sprites[i].animate();
						sprites[i].vars[1]++;
						if (sprites[i].vars[1] >= lifetime) {
							// A lit bomb that burns out in hand is let go and explodes on the
							// spot, which hurts the player through handleContact.
							heldItem = null;
							clearEvents(6);
							sprites[i].vars[0] = 5;
							sprites[i].setAnim(2, 1);
							handleContact(sprites[i], true);
							hitEnemies(sprites[i]);
						}
					}
					break;
				}
				break;
			case 2:
				switch (sprites[i].attrs[0]) {
				case 1:
					sprites[i].move();
					checkFallOnPlayer(sprites[i]);
					hitHangingPlatforms(sprites[i]);
					break;
				case 2:
				case 6:
					// Kinds 2 and 6 fall at 3 px a frame per frame and rejoin layer 1 on landing;
					// one falling onto the player can stun it.
					sprites[i].vy += 192;
					if ((stage.collide(sprites[i], 1, true) & 2) != 0) {
						sprites[i].vars[0] = 3;
						sprites[i].priority = 3;
						stage.add(1, sprites[i]);
						stage.removeAt(4, i);
					}
					checkFallOnPlayer(sprites[i]);
					break;
				case 3:
					if (sprites[i].anim == 1) {
						sprites[i].animate();
						sprites[i].vars[1]++;
						if (sprites[i].vars[1] >= lifetime) {
							sprites[i].vars[0] = 5;
							sprites[i].setAnim(2, 1);
							handleContact(sprites[i], true);
							hitEnemies(sprites[i]);
							break;
						}
					}

					sprites[i].vy += 192;
					if ((stage.collide(sprites[i], 1, true) & 2) != 0) {
						sprites[i].vars[0] = 3;
						sprites[i].priority = 3;
						stage.add(1, sprites[i]);
						stage.removeAt(4, i);
					}
					break;
				case 4:
				case 7:
					sprites[i].move();
					break;
				case 5:
					sprites[i].animate();
					sprites[i].move();
					break;
				}
				// Any thrown item damages the enemies it touches.
				hitEnemies(sprites[i]);
				break;
			case 4:
				sprites[i].move();
				switch (sprites[i].attrs[0]) {
				case 5:
					sprites[i].animate();
					break;
				}
				break;
			case 5:
				handleContact(sprites[i], true);
				hitEnemies(sprites[i]);
				// The blast hits nests on frame 1 and sets off bombs and bomb tiles on frame 5.
				if (sprites[i].frame == 1)
					blastNests(sprites[i]);
				if (sprites[i].frame == 5)
					explodeAround(sprites[i]);
				if (sprites[i].playOnce())
					stage.removeAt(4, i);
				break;
			case 6:
				// The bonus bobs on a sine wave and, during the centred scroll, also rises with
				// the view.
				sprites[i].vy = ((Trig.sin(tick * 1280) - Trig.sin((tick - 1) * 1280)) * 12)
						+ (scrolling ? (-scrollSpeed << 6) : 0);
				sprites[i].move();
				if (Stage.overlaps(player, 0, sprites[i], 0, false)) {
					// Touching it gives a life, or full hearts at 9 lives, and sends it flying
					// off.
					if (lives < 9) {
						lives++;
					} else
						hearts = 3;
					sprites[i].vars[0] = 4;
					sprites[i].vx = 768;
					sprites[i].vy = -768;
				}
				break;
			}
			if (sprites[i].vars[0] != 1)
				if (isOffscreen(sprites[i], true))
					stage.removeAt(4, i);
		}
	}

	/**
	 * Sets each bomb in layer 1 that overlaps the blast and is not already exploding to its last
	 * fuse frame, so it explodes on the next update, then turns bomb tiles (5) under the blast box
	 * into lit bombs.
	 */
	private final void explodeAround(Actor source) {
		Actor sprites[] = stage.layers[1];
		for (int i = sprites.length - 1; i >= 0; i--) {
			if (sprites[i].type == 5)
				if (sprites[i].vars[0] != 5)
					if (Stage.overlaps(source, 0, sprites[i], 0, true)) {
						sprites[i].vars[1] = lifetime;
						sprites[i].setAnim(1, 0);
					}
		}
		int left, right, top, bottom;
		left = leftEdge(source);
		right = rightEdge(source);
		top = topEdge(source);
		bottom = bottomEdge(source);
		// Steps a tile at a time but clamps to the far edge and stops there, so both edges are
		// tested; e.g. left 10, right 40 with 16 px tiles tests x 10, 26 and 40.
		for (int x = left; x <= right; x = Math.min(x + stage.tileWidth, right)) {
			for (int y = top; y <= bottom; y = Math.min(y + stage.tileHeight, bottom)) {
				int tile = tileAt(x, y);
				int tx, ty;
				tx = x / stage.tileWidth;
				ty = y / stage.tileHeight;
				if (tile == 5) {
					stage.setTile(-1, tx, ty);
					Actor actor = prototypes[5].copy();
					actor.vars[1] = lifetime;
					actor.setAnim(1, 0);
					actor.setPosition(((tx * stage.tileWidth) + (stage.tileWidth >> 1)) << 6,
							((ty * stage.tileHeight) + (stage.tileHeight >> 1)) << 6);
					stage.add(1, actor);
				}
				if (y == bottom)
					break;
			}
			if (x == right)
				break;
		}
	}

	/**
	 * Nests (type 35) in their idle animation switch to animation 1 when a blast touches them.
	 */
	private final void blastNests(Actor bullet) {
		Actor sprites[] = stage.layers[0];
		for (int i = sprites.length - 1; i >= 0; i--) {
			if (sprites[i].type == 35)
				if (sprites[i].anim == 0)
					if (Stage.overlaps(bullet, 0, sprites[i], 0, true)) {
						sprites[i].setAnim(1, 0);
					}
		}
	}

	/**
	 * Applies a hit. Stunned enemies lying in layer 1 (kind 4, behaviors[6] 100) are knocked
	 * flying back into layer 2. Layer-2 enemies with attrs[4] 0 lose source.attrs[1] hit points:
	 * at 0 they fly off (state 6), at exactly 1 those with attrs[6] 1 become stunned items and
	 * those with 2 speed up. Example: a type 10 with 2 hp hit by a type 3 block (damage 1) drops
	 * to 1 and is stunned into layer 1.
	 */
	private final void hitEnemies(Actor source) {
		Actor items[] = stage.layers[1];
		for (int i = items.length - 1; i >= 0; i--) {
			if (items[i].attrs[0] == 4)
				if (Stage.overlaps(source, 0, items[i], 0, true))
					if (items[i].behaviors[6] == 100) {
						items[i].vars[0] = 6;
						items[i].attrs[7] = source.facing == 0 ? (byte) 1
								: (byte) 0;
						removeShot(items[i].vars[1]);
						stage.add(2, items[i]);
						stage.removeAt(1, i);
					}
		}
		Actor enemies[] = stage.layers[2];
		for (int i = enemies.length - 1; i >= 0; i--) {
			if (enemies[i].attrs[4] != 0) {
				continue;
			}
			if (Stage.overlaps(source, 0, enemies[i], 0, true)) {
				boolean hurt = true;
				switch (source.attrs[0]) {
				case 0:
					enemies[i].attrs[5] -= source.attrs[1];
					break;
				case 1:
				case 5:
					enemies[i].attrs[5] -= source.attrs[1];
					source.vars[0] = 4;
					source.vx = source.facing == 0 ? -768 : 768;
					source.vy = -768;
					break;
				case 2:
					enemies[i].attrs[5] -= source.attrs[1];
					break;
				// A bomb damages only an enemy whose hurtTimer is 0, and not while it rests; its
				// first hit starts its explosion.
				case 3:
					if (enemies[i].hurtTimer > 0
							|| source.vars[0] == 3) {
						hurt = false;
					} else {
						enemies[i].attrs[5] -= source.attrs[1];
						if (source.vars[0] != 5) {
							source.setAnim(2, 1);
							source.vars[0] = 5;
						}
					}
					break;
				case 4:
					enemies[i].attrs[5] -= source.attrs[1];
					break;
				case 6:
					enemies[i].attrs[5] -= source.attrs[1];
					break;
				case 7:
					enemies[i].attrs[5] -= source.attrs[1];
					break;
				}
				if (enemies[i].attrs[5] <= 0
						&& enemies[i].vars[0] != 6) {
					enemies[i].vars[0] = 6;
					enemies[i].attrs[7] = source.facing == 0 ? (byte) 1
							: (byte) 0;
					// A knocked-out type 9 leaves a type 3 block where it was.
					if (enemies[i].type == 9) {
						enemies[i].setAnim(2, 0);
						Actor item = prototypes[3].copy();
						item.vars[0] = 0;
						item.setPosition(enemies[i].fx,
								enemies[i].fy);
						stage.add(1, item);
					}
				} else if (hurt) {
					enemies[i].hurtTimer = 10;
					if (enemies[i].attrs[5] == 1) {
						if (enemies[i].attrs[6] == 1) {
							enemies[i].vx = 0;
							enemies[i].vy = 0;
							enemies[i].vars[0] = 0;
							enemies[i].setAnim(1, 0);
							spawnShot(enemies[i], enemies[i].vars[1]);
							enemies[i].priority = 3;
							stage.add(1, enemies[i]);
							stage.removeAt(2, i);
						} else if (enemies[i].attrs[6] == 2) {
							enemies[i].setAnim(1, 0);
							enemies[i].behaviors[0] = 11;
							enemies[i].behaviors[1] = 11;
							enemies[i].behaviors[2] = 11;
							enemies[i].vars[2] = 512;
						}
					}
				}
			}
		}
	}

	/**
	 * A thrown kind-1 item hitting a hanging platform (type 30) that is still starts it moving and
	 * bounces off; only the first such platform counts.
	 */
	private final void hitHangingPlatforms(Actor bullet) {
		Actor sprites[] = stage.layers[0];
		for (int i = sprites.length - 1; i >= 0; i--) {
			if (sprites[i].type == 30)
				if (sprites[i].anim == 0)
					if (Stage.overlaps(bullet, 0, sprites[i], 0, false)) {
						sprites[i].setAnim(1, 0);
						bullet.vars[0] = 4;
						bullet.vx = bullet.facing == 0 ? -768 : 768;
						bullet.vy = -768;
						return;
					}
		}
	}

	/**
	 * Updates layer 0 and works out how the player relates to it. lockedPlatform and events 128,
	 * 512 and 1024 are cleared first so they reflect only this frame's contacts. Moving platforms
	 * store their x and y in vars[6] and vars[9] before they move, so the player can follow the
	 * change.
	 */
	private final void updateScenery() {
		lockedPlatform = null;
		clearEvents(1536);
		clearEvents(128);
		Actor sprites[] = stage.layers[0];
		for (int i = sprites.length - 1; i >= 0; i--) {
			if (lockedPlatform == null)
				if (sprites[i].type == 25 || sprites[i].type == 26
						|| sprites[i].type == 29
						|| sprites[i].type == 30
						|| sprites[i].type == 31
						|| sprites[i].type == 32
						|| sprites[i].type == 33)
					if (Stage.overlaps(player, 4, sprites[i], 1, false))
						lockedPlatform = sprites[i];
			if (sprites[i].type == 22)
				if (!(hasEvents(1))) {
					if (Stage.overlaps(player, 1, sprites[i], 1, false))
						advanceLevel();
				}
			if (sprites[i].type == 25 || sprites[i].type == 26
					|| sprites[i].type == 30
					|| sprites[i].type == 33) {
				sprites[i].vars[9] = sprites[i].y;
				sprites[i].vars[6] = sprites[i].x;
			}
			byte ret = updateSpriteStates(sprites[i]);
			// An overlapping scenery actor shoves the player by its own vx through one collide
			// with borrowed velocities, after which the player's velocity is restored.
			if (Stage.overlaps(player, 0, sprites[i], 0, true)) {
				int vx = player.vx, vy = player.vy;
				if (sprites[i].vx != 0)
					player.vx = sprites[i].vx;
				player.vy = 0;
				stage.collide(player, 1, false);
				player.vx = vx;
				player.vy = vy;
			}
			if (lockedPlatform == sprites[i])
				switch (lockedPlatform.type) {
				case 25:
				case 26: {
					// Marks the platform as stood on, which starts its crumble count, and moves
					// the player by the platform's x change and onto its top.
					sprites[i].vars[7] = 1;
					int vx = player.vx, vy = player.vy;
					player.vx = ((sprites[i].x - sprites[i].vars[6]) << 6);
					player.vy = ((lockedPlatform.y + lockedPlatform.box.y(0)
							- player.y - player.box.y(0) - player.box.height(0)) << 6);
					stage.collide(player, 1, false);
					player.vx = vx;
					player.vy = vy;
				}
					break;
				case 29:
					if (sprites[i].anim == 0)
						if (player.vy >= 0)
							sprites[i].setAnim(1, 0);
					break;
				// Type 33 starts moving on the first landing, then falls through to carry the
				// player like types 30 and 32.
				case 33:
					if (lockedPlatform.anim == 0)
						if (player.vy >= 0)
							lockedPlatform.setAnim(1, 0);
				case 30:
				case 32: {
					int vx = player.vx, vy = player.vy;
					player.vx = lockedPlatform.vx;
					player.vy = ((lockedPlatform.y + lockedPlatform.box.y(0)
							- player.y - player.box.y(0) - player.box.height(0)) << 6);
					stage.collide(player, 1, false);
					player.vx = vx;
					player.vy = vy;
				}
					break;
				case 31:
					if (player.x >= sprites[i].x) {
						addEvents(1024);
					} else
						addEvents(512);
					break;
				}
			// A type 24 inside the view, below the player and overlapping it sideways, lifts the
			// player unless hurt or dying (mask 6292480 = states 1024, 2097152 and 4194304).
			if (!(isOutsideView(sprites[i])) && sprites[i].type == 24)
				if (!(hasState(6292480)))
					if (!(isOutsideView(player)))
						if (sprites[i].y > player.y)
							if (leftEdge(sprites[i]) < rightEdge(player))
								if (rightEdge(sprites[i]) > leftEdge(player))
									addEvents(128);
			if (isOffscreen(sprites[i], true)
					|| ret == 1) {
				// Wrapping actors (attrs[8] 3) that are not below the view move to the opposite
				// side of it instead of being removed.
				if (sprites[i].attrs[8] == 3
						&& (sprites[i].y + sprites[i].offsetY) <= camera.y
								+ camera.height) {
					if (sprites[i].x > camera.x)
						sprites[i].setPosition(
								(camera.x - sprites[i].offsetX - sprites[i]
										.width()) << 6,
								sprites[i].fy);
					else
						sprites[i].setPosition((camera.x + camera.width
								- sprites[i].offsetX) << 6,
								sprites[i].fy);
				} else
					stage.removeAt(0, i);
			}
		}
	}

	/**
	 * Runs each enemy, checks contact with the player and moves those whose behavior returned 2
	 * into layer 1. Those that finished (1) or left the view go by placement mode: 2 returns at
	 * the view edge until the camera passes vars[5], 5 (boss) brings victory when knocked out, 4
	 * goes back to its spawn point while it is near, 7 is removed only once its spawn point is far
	 * left and below, and the rest are removed.
	 */
	private final void updateEnemies() {
		Actor sprites[] = stage.layers[2];
		for (int i = sprites.length - 1; i >= 0; i--) {
			byte ret = updateSpriteStates(sprites[i]);
			// Knocked-out enemies (state 6) no longer hurt.
			if (sprites[i].vars[0] != 6)
				handleContact(sprites[i], true);
			if (ret != 1 && !isOffscreen(sprites[i], true)) {
				if (ret == 2) {
					sprites[i].priority = 3;
					stage.add(1, sprites[i]);
					stage.removeAt(2, i);
				}
			} else if (sprites[i].attrs[8] == 2
					&& camera.x + camera.width - sprites[i].offsetX
							- sprites[i].width() <= sprites[i].vars[5]) {
				sprites[i].vars[0] = 0;
				sprites[i].vx = 0;
				sprites[i].vy = 0;
				sprites[i].setAnim(0, 0);
				sprites[i].transform(2);
				if (sprites[i].facing == 0)
					sprites[i].setPosition((camera.x - sprites[i].offsetX - sprites[i]
							.width()) << 6,
							(camera.y - sprites[i].offsetY + 8) << 6);
				else
					sprites[i].setPosition((camera.x + camera.width - sprites[i].offsetX) << 6,
							(camera.y - sprites[i].offsetY + 8) << 6);
			} else if (sprites[i].attrs[8] == 5) {
				if (sprites[i].vars[0] == 6) {
					// Victory waits until the player is grounded; the player then stops colliding
					// and holds its pose.
					if (!(hasEvents(1)) && phase != 2) {
						phase = 2;
						player.setAnim(31, 0);
						player.behaviors[2] = 0;
						player.visible = true;
						player.solid = false;
					}
				} else
					switch (sprites[i].type) {
					// Bosses bounce back into play: type 19 reverses, and type 21 counts the pass
					// in vars[4].
					case 19:
						sprites[i].vars[5] = 0;
						sprites[i].vx = -sprites[i].vx;
						sprites[i].vy = -sprites[i].vy;
						sprites[i].transform(2);
						break;
					case 21:
						sprites[i].vars[4]++;
						sprites[i].transform(2);
						break;
					}
			} else if (sprites[i].attrs[8] != 7
					|| spawnList[sprites[i].vars[1]][2] + stage.tileWidth < camera.x - 48
					&& spawnList[sprites[i].vars[1]][3] - sprites[i].box.y(0)
							- sprites[i].box.height(0) > camera.y + camera.height + 48) {
				if (sprites[i].attrs[8] == 4
						&& (spawnList[sprites[i].vars[1]][2] + stage.tileWidth >= camera.x - 48
								|| spawnList[sprites[i].vars[1]][3] <= camera.y + camera.height + 48)) {
					sprites[i].vx = 0;
					sprites[i].vy = 0;
					sprites[i].solid = false;
					if (spawnList[sprites[i].vars[1]][1] == 1 && sprites[i].facing == 2
							|| spawnList[sprites[i].vars[1]][1] == 3 && sprites[i].facing == 0) {
						sprites[i].transform(2);
					}
					sprites[i].setAnim(0, 0);
					sprites[i].setPosition((spawnList[sprites[i].vars[1]][2] + stage.tileWidth) << 6,
							spawnList[sprites[i].vars[1]][3] << 6);
				} else
					stage.removeAt(2, i);
			}
		}
	}

	/**
	 * On overlap with the player: in states 8192 or 16384 (mask 24576) the actor is beaten unless
	 * attrs[4] is 2, flying off if behaviors[6] is 100 and otherwise stunned into layer 1, and the
	 * player enters state 33554432, which lets go of what it held. Otherwise the player is knocked
	 * back away from the actor and loses a heart.
	 */
	private final void handleContact(Actor actor, boolean fromSide) {
		if (Stage.overlaps(player, 0, actor, 0, true)) {
			if (hasState(24576) && actor.attrs[4] != 2) {
				actor.attrs[5] = 0;
				if (actor.behaviors[6] == 100) {
					actor.vars[0] = 6;
					actor.attrs[7] = player.facing == 0 ? (byte) 1
							: (byte) 0;
				} else {
					actor.vars[0] = 0;
					actor.setAnim(1, 0);
					spawnShot(actor, actor.vars[1]);
					actor.priority = 3;
					stage.add(1, actor);
					stage.removeActor(2, actor);
				}
				setState(33554432);
				return;
			}
			if (fromSide)
				player.attrs[0] = player.x < actor.x ? (byte) 0
						: (byte) 1;
			else
				player.attrs[0] = player.facing == 0 ? (byte) 0 : (byte) 1;
			loseHeart();
		}
	}

	/**
	 * Ignored during invulnerability and in the stunned, hurt and dying states. Example: at 3
	 * hearts a hit leaves 2 and knocks the player back; at 1 heart a hit leads to the dying state.
	 */
	private final void loseHeart() {
		if (player.behaviors[2] == 0)
			if (!(hasState(7341568))) {
				hearts--;
				if (hearts > 0)
					if (heldItem == null)
						setState(1024);
					else
						setState(2097152);
				else
					setState(4194304);
			}
	}

	/**
	 * Runs one actor's behavior. In state 0 it waits for a trigger: in view (type 17: its centre
	 * point) and within vars[6] px horizontally and vars[7] px (actor below the player) or vars[8]
	 * px (above) vertically; then onTrigger runs and state 1 begins. The code run is
	 * behaviors[vars[0]]. Returns 0 to keep the actor, 1 to remove it, 2 to move it into layer 1.
	 */
	private final byte updateSpriteStates(Actor actor) {
		byte ret = 0;
		if (actor.vars[0] == 0)
			if (actor.type != 17 && !(isOutsideView(actor))
					|| actor.type == 17 && isPointInView(actor))
				if (Math.abs(player.x - actor.x) <= actor.vars[6])
					if (Math.abs(actor.y - player.y) <= (actor.y > player.y ? actor.vars[7]
							: actor.vars[8])) {
						onTrigger(actor);
						actor.vars[0] = 1;
					}
		switch (actor.behaviors[actor.vars[0]]) {
		case 1:
			actor.animate();
			break;
		case 2:
			actor.animate();
			actor.vx = (actor.facing == 0 ? actor.vars[2] : -actor.vars[2]);
			moveSprite(actor);
			break;
		// Patrols and turns after vars[4] px: vars[5] adds the speed each frame. Example: vars[2]
		// 192 and vars[4] 48 px turn it every 16 frames (48 * 64 / 192).
		case 3:
			actor.animate();
			actor.vx = (actor.facing == 0 ? actor.vars[2] : -actor.vars[2]);
			moveSprite(actor);
			actor.vars[5] += actor.vars[2];
			if (actor.vars[5] >= (actor.vars[4] << 6)) {
				actor.vars[5] = 0;
				actor.transform(2);
			}
			break;
		case 4:
			actor.animate();
			actor.vx = (actor.facing == 0 ? actor.vars[2] : -actor.vars[2]);
			actor.vy = 0;
			actor.move();
			break;
		// Waits vars[4] frames hidden at the view's top right, then drops in until fully inside,
		// and switches to state 2 when its animation ends.
		case 6:
			if (actor.vars[4] > 0) {
				actor.vars[4]--;
				actor.setPosition((camera.x + camera.width - actor.offsetX
						- actor.width()) << 6,
						(camera.y - actor.offsetY - actor.height()) << 6);
				actor.visible = false;
				actor.solid = false;
			} else {
				actor.visible = true;
				actor.solid = true;
				if (!isInsideView(actor)) {
					actor.vx = 0;
					actor.vy = actor.vars[3];
					actor.move();
				}
				if (actor.playOnce()) {
					actor.vars[0] = 2;
					actor.setAnim(1, 0);
				}
			}
			break;
		// Bounces: each landing sets vy to -vars[3].
		case 7:
			actor.animate();
			if ((stage.collide(actor, 1, false) & 2) != 0) {
				actor.vy = -actor.vars[3];
				actor.setAnim(1, 0);
			}
			actor.vy += 128;
			break;
		case 8:
			actor.animate();
			actor.vx = ((actor.facing == 0 ? actor.vars[2] : -actor.vars[2]));
			actor.vy = ((Trig.sin((tick * actor.vars[3]))
					- Trig.sin((tick - 1) * actor.vars[3])) * actor.vars[4]);
			actor.move();
			break;
		// Falling bomb: explodes on landing or on touching the player outside the drop-in, sets
		// off nearby bombs on frame 5 and is removed when its animation ends.
		case 9:
			if (actor.anim == 1) {
				actor.animate();
				actor.vy += 128;
				if ((stage.collide(actor, 1, true) & 2) != 0
						|| !hasEvents(4096)
						&& Stage.overlaps(actor, 0, player, 0, true)) {
					actor.setAnim(2, 1);
				}
				break;
			}
			if (actor.frame == 5)
				explodeAround(actor);
			if (actor.playOnce())
				ret = 1;
			break;
		// Hopper: jumps from a standstill, counts horizontal travel in vars[5] and turns on
		// landing after vars[4] px, or on hitting a wall while falling at its takeoff x (vars[9]).
		case 10: {
			switch (actor.anim) {
			case 0:
				if (actor.playOnce()) {
					actor.vy = -actor.vars[3];
					actor.vars[9] = actor.x;
					actor.setAnim(2, 0);
				}
				break;
			case 2:
			case 3:
				int f;
				actor.vx = actor.facing == 0 ? actor.vars[2] : -actor.vars[2];
				actor.vy += 128;
				if (actor.vy > 0)
					actor.setAnim(3, 0);
				f = stage.collide(actor, 1, false);
				actor.vars[5] += Math.abs(actor.vx);
				if ((f & 2) != 0) {
					if (actor.vars[5] >= (actor.vars[4] << 6)) {
						actor.vars[5] = 0;
						actor.transform(2);
					}
					actor.setAnim(0, 0);
				}
				if ((f & 0xc) != 0)
					if (actor.vy > 0)
						if (actor.x == actor.vars[9]) {
							actor.vars[5] = 0;
							actor.transform(2);
						}
				break;
			}
		}
			break;
		case 11:
			actor.vx = (actor.facing == 0 ? actor.vars[2] : -actor.vars[2]);
			moveSprite(actor);
			break;
		// Back-and-forth path: reverses dir every vars[4] px. Going against baseDir it writes tile
		// value 0 into its cell, and going with baseDir it clears a tile 3 there.
		case 12: {
			actor.animate();
			actor.vars[5] += actor.vars[2];
			if (actor.vars[5] >= (actor.vars[4] << 6)) {
				actor.vars[5] = 0;
				switch (actor.dir) {
				case 0:
					actor.dir = 2;
					break;
				case 1:
					actor.dir = 3;
					break;
				case 2:
					actor.dir = 0;
					break;
				case 3:
					actor.dir = 1;
					break;
				}
			}
			int cx, cy;
			cx = (actor.x / stage.tileWidth);
			cy = (actor.y / stage.tileHeight);
			int tile = tileAt(actor.fx >> 6, actor.fy >> 6);
			if (actor.dir == actor.baseDir) {
				if (tile == 3)
					stage.setTile(-1, cx, cy);
			} else {
				if (tile != 3)
					stage.setTile(0, cx, cy);
			}
			switch (actor.dir) {
			case 0:
				actor.vx = 0;
				actor.vy = actor.vars[2];
				break;
			case 1:
				actor.vx = actor.vars[2];
				actor.vy = 0;
				break;
			case 2:
				actor.vx = 0;
				actor.vy = -actor.vars[2];
				break;
			case 3:
				actor.vx = -actor.vars[2];
				actor.vy = 0;
				break;
			}
			actor.move();
		}
			break;
		// Turret: faces the player and fires a type 16 shot 22 px ahead each time its wind-up
		// animation ends.
		case 13:
			faceTowardHero(actor);
			switch (actor.anim) {
			case 0:
				if (actor.playOnce()) {
					Actor shot = prototypes[16].copy();
					if (shot.facing != actor.facing)
						shot.transform(2);
					if (shot.facing == 0)
						shot.setPosition((actor.x + 22) << 6,
								(actor.y - 5) << 6);
					else
						shot.setPosition((actor.x - 22) << 6,
								(actor.y - 5) << 6);
					stage.add(5, shot);
					actor.setAnim(2, 0);
				}
				break;
			case 2:
				if (actor.playOnce())
					actor.setAnim(0, 0);
				break;
			}
			break;
		case 14:
			faceTowardHero(actor);
			actor.animate();
			actor.vy = ((Trig.sin((tick * actor.vars[3]))
					- Trig.sin((tick - 1) * actor.vars[3])) * actor.vars[4]);
			actor.move();
			break;
		case 15:
			faceTowardHero(actor);
			if (actor.playOnce()) {
				actor.vx = actor.vy = 0;
				actor.vars[0] = 2;
				actor.setAnim(2, 0);
			}
			break;
		case 16:
			actor.animate();
			actor.vx += (actor.facing == 0 ? actor.vars[2] : -actor.vars[2]);
			actor.move();
			break;
		// Sways by a sine of tick (frequency vars[2], amplitude vars[4]); once stood on (vars[7] >
		// 0) it counts vars[5] down and crumbles below 0.
		case 17:
			switch (actor.anim) {
			case 0:
				if (actor.vars[7] > 0)
					actor.vars[5]--;
				if (actor.vars[5] < 0)
					actor.setAnim(1, 0);
				actor.animate();
				actor.vx = ((Trig.sin((tick * actor.vars[2]))
						- Trig.sin((tick - 1) * actor.vars[2])) * actor.vars[4]);
				actor.move();
				break;
			case 1:
				if (actor.playOnce())
					ret = 1;
				break;
			}
			break;
		// Emitter: every vars[4] frames adds a copy of its own type rising at vars[3].
		case 18:
			actor.vars[5]++;
			if (actor.vars[5] >= actor.vars[4]) {
				actor.vars[5] = 0;
				Actor particle = prototypes[actor.type].copy();
				particle.setPosition(actor.fx, actor.fy);
				particle.vx = 0;
				particle.vy = -actor.vars[3];
				stage.add(0, particle);
			}
			break;
		// Plays animation 1 once every param frames.
		case 19:
			switch (actor.anim) {
			case 0:
				actor.vars[5]++;
				if (actor.vars[5] > actor.param) {
					actor.setAnim(1, 0);
					actor.vars[5] = 0;
				}
				actor.animate();
				break;
			case 1:
				if (actor.playOnce())
					actor.setAnim(0, 0);
				break;
			}
			break;
		case 20:
			actor.vy += 128;
			if ((stage.collide(actor, 1, true) & 2) != 0)
				ret = 2;
			break;
		case 21:
			actor.animate();
			actor.vars[5] += actor.vars[2];
			if (actor.vars[5] >= (actor.vars[4] << 6)) {
				actor.vars[5] = 0;
				switch (actor.dir) {
				case 0:
					actor.dir = 2;
					break;
				case 1:
					actor.dir = 3;
					break;
				case 2:
					actor.dir = 0;
					break;
				case 3:
					actor.dir = 1;
					break;
				}
			}
			switch (actor.dir) {
			case 0:
				actor.vx = 0;
				actor.vy = actor.vars[2];
				break;
			case 1:
				actor.vx = actor.vars[2];
				actor.vy = 0;
				break;
			case 2:
				actor.vx = 0;
				actor.vy = -actor.vars[2];
				break;
			case 3:
				actor.vx = -actor.vars[2];
				actor.vy = 0;
				break;
			}
			actor.move();
			break;
		// Crumble and restore: animation 1, then 2, then back to idle; updateScenery starts it.
		case 22:
			switch (actor.anim) {
			case 1:
				if (actor.playOnce())
					actor.setAnim(2, 0);
				break;
			case 2:
				if (actor.playOnce())
					actor.setAnim(0, 0);
				break;
			}
			break;
		// Moves up and down over vars[4] px, flipping baseDir at each end.
		case 23:
			switch (actor.anim) {
			case 1:
				actor.animate();
				actor.vars[5] += actor.vars[3];
				if (actor.vars[5] >= (actor.vars[4] << 6)) {
					actor.vars[5] = 0;
					switch (actor.baseDir) {
					case 0:
						actor.baseDir = 2;
						break;
					case 2:
						actor.baseDir = 0;
						break;
					}
				}
				switch (actor.baseDir) {
				case 0:
					actor.vy = actor.vars[3];
					break;
				case 2:
					actor.vy = -actor.vars[3];
					break;
				}
				actor.move();
				break;
			}
			break;
		// Conveyor animation runs forward or backward by which side of it the player stands on.
		case 24:
			if (lockedPlatform == actor) {
				if (player.x >= actor.x) {
					actor.animate();
				} else
					actor.stepBack();
			}
			break;
		// Rail cart: runs while over rail tiles 12 or 13; otherwise animation 3 falls under
		// gravity.
		case 25: {
			switch (actor.anim) {
			case 1:
			case 2:
				int tile;
				if ((tile = tileAt(actor.x, actor.y)) != 12
						&& tile != 13)
					actor.setAnim(3, 0);
				else {
					if (actor.anim == 1)
						actor.animate();
					else if (actor.anim == 2)
						if (actor.playOnce())
							actor.setAnim(1, 0);
					// Runs checkRailTurn once per tile of travel: with 16-px tiles and vars[2] = 256
					// (4 px a frame) it fires every 4 frames. Type 33 sets vars[2] from param, so
					// param must lie in 1..tileHeight; otherwise this divides or takes a remainder
					// by zero.
					if (actor.counter
							% (stage.tileHeight / (actor.vars[2] >> 6)) == 0)
						checkRailTurn(actor);
					switch (actor.dir) {
					case 0:
						if (actor.facing == 2)
							actor.transform(2);
						actor.vx = 0;
						actor.vy = actor.vars[3];
						break;
					case 1:
						if (actor.facing == 2)
							actor.transform(2);
						actor.vx = actor.vars[2];
						actor.vy = 0;
						break;
					case 2:
						if (actor.facing == 0)
							actor.transform(2);
						actor.vx = 0;
						actor.vy = -actor.vars[3];
						break;
					case 3:
						if (actor.facing == 0)
							actor.transform(2);
						actor.vx = -actor.vars[2];
						actor.vy = 0;
						break;
					}
				}
				actor.move();
				actor.counter++;
				break;
			case 3:
				actor.vy += 128;
				actor.move();
				break;
			}
		}
			break;
		// Nest: once triggered and while vars[5] is 0, releases one type 10 hopper leaping up at
		// 12 px a frame, then sets vars[5].
		case 26:
			switch (actor.anim) {
			case 0:
				if (actor.vars[5] == 0)
					if (actor.vars[0] == 1) {
						actor.vars[5] = 1;
						Actor particle = prototypes[10].copy();
						particle.setPosition(actor.x << 6, actor.y << 6);
						if (player.x < actor.x)
							particle.transform(2);
						particle.behaviors[0] = 27;
						particle.behaviors[1] = 27;
						particle.behaviors[2] = 27;
						particle.vars[0] = 1;
						particle.vars[1] = actor.vars[1];
						particle.vy = -768;
						particle.vars[2] = 320;
						particle.setAnim(2, 0);
						stage.add(2, particle);
					}
				break;
			case 1:
				actor.playOnce();
				break;
			}
			break;
		// The released hopper arcs, and once it starts to fall it walks like behavior 2.
		case 27:
			actor.move();
			actor.animate();
			actor.vy += 128;
			if (actor.vy >= 0) {
				actor.behaviors[0] = 2;
				actor.behaviors[1] = 2;
				actor.behaviors[2] = 2;
			}
			break;
		// Boss 19: wind-up then a shot, then a jump using vars[2] and vars[3]; on landing it winds
		// up again if vars[5] is 0, else animation 4 jumps again, until updateEnemies clears
		// vars[5] at a view edge.
		case 40:
			switch (actor.anim) {
			case 0:
				if (actor.playOnce()) {
					actor.setAnim(1, 0);
					spawnProjectiles(actor);
				}
				break;
			case 1:
				if (actor.playOnce()) {
					actor.setAnim(2, 0);
					actor.vars[5] = 1;
					actor.vx = actor.facing == 0 ? actor.vars[2] : -actor.vars[2];
					actor.vy = -actor.vars[3];
					actor.move();
				}
				break;
			case 2:
				actor.vy += 128;
				actor.move();
				if (actor.vy >= 0)
					actor.setAnim(3, 0);
				break;
			case 3:
				actor.vy += 128;
				if ((stage.collide(actor, -1, true) & 2) != 0) {
					if (actor.vars[5] == 0)
						actor.setAnim(0, 0);
					else
						actor.setAnim(4, 0);
				}
				break;
			case 4:
				if (actor.playOnce()) {
					actor.setAnim(2, 0);
					actor.vx = actor.facing == 0 ? actor.vars[2] : -actor.vars[2];
					actor.vy = -actor.vars[3];
					actor.move();
				}
				break;
			}
			break;
		// Boss 19's shot: bounces off floors and view edges; after two edge hits, if no item was
		// in layers 1 or 4 when it was fired (vars[5] 0), it parks at the nearer edge and falls to
		// become an item.
		case 41:
			switch (actor.anim) {
			case 0:
				actor.vy += 128;
				if ((stage.collide(actor, -1, false) & 2) != 0)
					ret = 2;
				break;
			case 1: {
				actor.animate();
				if (actor.vars[4] < 2) {
					if (clampToView(actor) != 0) {
						actor.vars[4]++;
						actor.vx = -actor.vx;
					}
					if (actor.vars[4] == 2 && actor.vars[5] == 0) {
						actor.vx = 0;
						actor.vy = 0;
						if (actor.x < camera.x + (camera.width >> 1))
							actor.setPosition(
									(camera.x - actor.offsetX) << 6,
									actor.fy);
						else
							actor.setPosition(
									(camera.x + camera.width - actor.offsetX - actor
											.width()) << 6,
									actor.fy);
						actor.setAnim(0, 0);
					}
				}
				int vx = actor.vx, vy = actor.vy;
				if ((stage.collide(actor, -1, false) & 2) != 0) {
					actor.vx = vx;
					actor.vy = -vy;
				}
			}
				break;
			}
			break;
		// Boss 21: winds up facing the player, then runs; on its second pass (vars[4] 1) it throws
		// bombs on crossing the map centre, and from the third pass it stops there and starts
		// over.
		case 50:
			switch (actor.anim) {
			case 0:
				faceTowardHero(actor);
				if (actor.playOnce())
					actor.setAnim(1, 0);
				break;
			case 1:
				if (actor.playOnce())
					actor.setAnim(2, 0);
				break;
			case 2:
				actor.animate();
				actor.vx = actor.facing == 0 ? actor.vars[2] : -actor.vars[2];
				actor.move();
				if (actor.vars[4] >= 2) {
					if (actor.facing == 0 && actor.x >= (stage.pixelWidth >> 1)
							|| actor.facing == 2 && actor.x <= (stage.pixelWidth >> 1)) {
						actor.vars[4] = 0;
						actor.vars[5] = 0;
						actor.setAnim(3, 0);
						actor.vx = 0;
					}
					break;
				}
				if (actor.vars[4] == 1 && actor.vars[5] == 0
						&& (actor.facing == 0 && actor.x >= (stage.pixelWidth >> 1)
								|| actor.facing == 2 && actor.x <= (stage.pixelWidth >> 1))) {
					spawnProjectiles(actor);
					actor.vars[5] = 1;
				}
				break;
			case 3:
				if (actor.playOnce())
					actor.setAnim(0, 0);
				break;
			}
			break;
		// Boss bomb: animation 0 falls and becomes an item on landing or at a view edge, or
		// explodes on the player; animation 1 explodes on landing, on the player or at an edge.
		case 51:
			switch (actor.anim) {
			case 0:
				actor.vy += 128;
				if ((stage.collide(actor, 1, true) & 2) != 0
						|| clampToView(actor) != 0)
					ret = 2;
				else if (!(hasEvents(4096)))
					if (Stage.overlaps(actor, 0, player, 0, true))
						actor.setAnim(2, 1);
				break;
			case 1:
				actor.animate();
				actor.vy += 128;
				if ((stage.collide(actor, 1, true) & 2) != 0
						|| !hasEvents(4096)
						&& Stage.overlaps(actor, 0, player, 0, true)
						|| clampToView(actor) != 0) {
					actor.setAnim(2, 1);
				}
				break;
			case 2:
				if (actor.frame == 1)
					blastNests(actor);
				if (actor.frame == 5)
					explodeAround(actor);
				if (actor.playOnce())
					ret = 1;
				break;
			}
			break;
		// Knocked out: drifts in the hitter's facing direction and rises, at 12 px a frame each
		// way, until culled.
		case 100:
			actor.vx = actor.attrs[7] == 1 ? 768 : -768;
			actor.vy = -768;
			actor.move();
			break;
		}
		return ret;
	}

	/**
	 * On a junction tile (13) the tile shape sets the new dir from the current one; a buffer (type
	 * 34) touching box 2 of a running cart stops it with animation 2.
	 */
	private final void checkRailTurn(Actor a) {
		if (tileAt(a.x, a.y) == 13) {
			switch (stage.tileShape(a.x / stage.tileWidth, a.y
					/ stage.tileHeight)) {
			case 0:
				a.dir = (byte) (a.dir == 1 ? 2 : 3);
				break;
			case 1:
				a.dir = (byte) (a.dir == 1 ? 0 : 3);
				break;
			case 2:
				a.dir = (byte) (a.dir == 3 ? 2 : 1);
				break;
			case 3:
				a.dir = (byte) (a.dir == 3 ? 0 : 1);
				break;
			}
		}
		Actor sprites[] = stage.layers[0];
		for (int i = sprites.length - 1; i >= 0; i--) {
			if (sprites[i].type == 34)
				if (a.anim == 1)
					if (Stage.overlaps(a, 2, sprites[i], 0, false)) {
						a.setAnim(2, 0);
						return;
					}
		}
	}

	/**
	 * Type 19 aims one shot at the player, covering a sixth of the gap per frame; if both parts
	 * are under 1 px it goes straight at 10 px a frame. vars[5] records whether any item was in
	 * layers 1 or 4. Type 21 throws two bombs in opposite directions; with both layers empty the
	 * second starts in animation 0, which turns into an item on landing.
	 */
	private final void spawnProjectiles(Actor a) {
		switch (a.type) {
		case 19: {
			Actor shot = prototypes[20].copy();
			if (a.facing == 0)
				shot.setPosition((a.x + 4) << 6, (a.y - 16) << 6);
			else {
				shot.setPosition((a.x - 4) << 6, (a.y - 16) << 6);
				shot.transform(2);
			}
			shot.vx = (player.fx - shot.fx) / 6;
			shot.vy = (player.fy - shot.fy) / 6;
			if (Math.abs(shot.vx) < 64
					&& Math.abs(shot.vy) < 64) {
				if (a.facing == 0)
					shot.vx = 640;
				else
					shot.vx = -640;
			}
			shot.setAnim(1, 0);
			shot.move();
			if (stage.layers[1].length == 0
					&& stage.layers[4].length == 0)
				shot.vars[5] = 0;
			else
				shot.vars[5] = 1;
			stage.add(5, shot);
		}
			break;
		case 21:
			Actor shot = prototypes[5].copy();
			if (shot.facing != a.facing)
				shot.transform(2);
			shot.setPosition(a.fx, a.fy);
			shot.behaviors[0] = 51;
			shot.behaviors[1] = 51;
			shot.behaviors[2] = 51;
			shot.attrs[1] = 1;
			shot.vars[2] = 256;
			shot.vars[3] = 1280;
			shot.vx = shot.facing == 0 ? shot.vars[2] : -shot.vars[2];
			shot.vy = -shot.vars[3];
			shot.priority = 10;
			shot.setAnim(1, 0);
			stage.add(5, shot);
			shot = prototypes[5].copy();
			if (shot.facing == a.facing)
				shot.transform(2);
			shot.setPosition(a.fx, a.fy);
			shot.behaviors[0] = 51;
			shot.behaviors[1] = 51;
			shot.behaviors[2] = 51;
			shot.attrs[1] = 1;
			shot.vars[2] = 256;
			shot.vars[3] = 1280;
			shot.vx = shot.facing == 0 ? shot.vars[2] : -shot.vars[2];
			shot.vy = -shot.vars[3];
			shot.priority = 10;
			shot.setAnim(1, 0);
			if (stage.layers[1].length == 0
					&& stage.layers[4].length == 0)
				shot.setAnim(0, 0);
			else
				shot.setAnim(1, 0);
			stage.add(5, shot);
			break;
		}
	}

	/**
	 * Walks an actor under gravity and applies its wall rule (behaviors[3]) and ledge rule
	 * (behaviors[4]); returns collide's flags. Rule 81 first kicks a tile-3 block at head or foot
	 * height ahead, or a type 3 item it would touch next frame, and turns around after a kick.
	 */
	private final int moveSprite(Actor actor) {
		if (actor.behaviors[3] == 81) {
			int x;
			int ey[] = new int[] {
					(actor.y + (stage.tileHeight >> 1)),
					(actor.y - (stage.tileHeight >> 1)) };
			x = actor.facing == 0 ? (rightEdge(actor) + (actor.vx >> 6))
					: (leftEdge(actor) + (actor.vx >> 6));
			for (int i = 0, ftx, fty; i < ey.length; i++) {
				ftx = x / stage.tileWidth;
				fty = ey[i] / stage.tileHeight;
				if (tileAt(x, ey[i]) == 3) {
					stage.setTile(-1, (ftx), (fty));
					Actor item = prototypes[3].copy();
					item.vars[0] = 2;
					item.setPosition(
							(ftx * stage.tileWidth - item.offsetX) << 6,
							(fty * stage.tileHeight - item.offsetY) << 6);
					item.vx = actor.facing == 0 ? 768 : -768;
					item.priority = 8;
					stage.add(4, item);
					actor.transform(2);
					break;
				}
			}
			// Moves by vx only to test the next position; the translate below undoes it.
			actor.translate(actor.vx, 0);
			Actor sprites[] = stage.layers[1];
			for (int i = sprites.length - 1; i >= 0; i--) {
				if (sprites[i].type == 3)
					if (Stage.overlaps(actor, 0, sprites[i], 0, false)) {
						sprites[i].vars[0] = 2;
						sprites[i].vx = actor.facing == 0 ? 768
								: -768;
						sprites[i].priority = 8;
						stage.add(4, sprites[i]);
						stage.removeAt(1, i);
						actor.transform(2);
						break;
					}
			}
			actor.translate(-actor.vx, 0);
		}
		actor.vy += 128;
		int f;
		// Wall rules: 80 and 81 turn; 82 jumps when grounded and turns if it meets the wall again
		// at the x it jumped from.
		if (((f = stage.collide(actor, 1, false)) & 0xc) != 0)
			switch (actor.behaviors[3]) {
			case 80:
			case 81:
				actor.vars[5] = 0;
				actor.transform(2);
				break;
			case 82:
				if ((actor.vy > 0))
					if (actor.x == actor.vars[9]) {
						actor.vars[5] = 0;
						actor.transform(2);
					}
				if ((f & 2) != 0) {
					actor.vy = -actor.vars[3];
					actor.vars[9] = actor.x;
				}
				break;
			}
		int tile;
		// Ledge: box 2 over a tile value of 0 or less (-1 is off-map) or a pickup tile, with no
		// layer 0 or 1 actor there; 91 turns, 92 jumps, 90 skips the test.
		if ((f & 2) != 0)
			if (actor.behaviors[4] != 90) {
				if ((tile = tileAt(actor.x + actor.box.x(2),
						actor.y + actor.box.y(2))) <= 0
						|| (tile >= 6 && tile <= 10)) {
					if (!(stage.hitsAny(actor, 2, stage.layers[1], 0,
							false)))
						if (!(stage.hitsAny(actor, 2, stage.layers[0], 0,
								false)))
							switch (actor.behaviors[4]) {
							case 91:
								actor.vars[5] = 0;
								actor.transform(2);
								break;
							case 92:
								actor.vy = -actor.vars[3];
								break;
							}
				}
			}
		return f;
	}

	private final void faceTowardHero(Actor actor) {
		if (actor.x < player.x && actor.facing == 2
				|| actor.x > player.x && actor.facing == 0)
			actor.transform(2);
	}

	/**
	 * Type 8 drops a bomb that falls and explodes, 9 and 17 start animation 1, and type 10 turns
	 * to the player and speeds up to 5 px a frame.
	 */
	private final void onTrigger(Actor actor) {
		switch (actor.type) {
		case 8: {
			Actor shot = prototypes[5].copy();
			if (shot.facing != actor.facing)
				shot.transform(2);
			shot.setPosition(actor.fx, (actor.y + 6) << 6);
			shot.behaviors[0] = 9;
			shot.behaviors[1] = 9;
			shot.behaviors[2] = 9;
			shot.priority = 13;
			shot.setAnim(1, 0);
			stage.add(5, shot);
			actor.setAnim(1, actor.frame);
		}
			break;
		case 9:
			actor.setAnim(1, 0);
			break;
		case 10:
			actor.setAnim(2, 0);
			faceTowardHero(actor);
			actor.vars[2] = 320;
			break;
		case 17:
			actor.setAnim(1, 0);
			break;
		}
	}

	/**
	 * Layer-5 projectiles run their behavior and can hurt the player; they are removed on 1 or
	 * offscreen, and left as layer-1 items on 2.
	 */
	private final void updateMissiles() {
		Actor sprites[] = stage.layers[5];
		for (int i = sprites.length - 1; i >= 0; i--) {
			byte ret = updateSpriteStates(sprites[i]);
			handleContact(sprites[i], true);
			if (ret == 1 || isOffscreen(sprites[i], true)) {
				stage.removeAt(5, i);
			} else if (ret == 2) {
				sprites[i].priority = 3;
				stage.add(1, sprites[i]);
				stage.removeAt(5, i);
			}
		}
	}

	private final void pushOutOfSolids(Actor actor, boolean upward) {
		boolean collision = false;
		int step = upward ? -1 : 1;
		Actor sprites[] = stage.layers[1];
		// Repeats until the actor is clear: it rises 1 px for each overlapping layer-1 actor, and
		// for tiles it moves up when upward is true and down when false. It only ends once a
		// clear position is reached.
		do {
			collision = false;
			for (int i = sprites.length - 1; i >= 0; i--) {
				if (Stage.overlaps(actor, 0, sprites[i], 0, true)) {
					actor.translate(0, -64);
					collision = true;
				}
			}
			if (stage.hitsTiles(actor, 0, 3, true)) {
				actor.translate(0, step << 6);
				collision = true;
			}
		} while (collision);
	}

	/**
	 * Whether the player stands at a ledge. Fails when the tile under the centre foot is solid;
	 * off-map (-1) counts as solid and pickups 6..10 count as empty. Returning true may also flip
	 * the player.
	 */
	private final boolean atLedge() {
		short x = player.x;
		int footY = bottomEdge(player) + 1;
		int tile;
		if ((tile = tileAt(x, footY)) != 0 && (tile < 6 || tile > 10))
			return false;
		boolean flip = false;
		boolean frontSolid = false;
		if ((tile = tileAt(player.facing == 0 ? leftEdge(player) : rightEdge(player), footY)) != 0
				&& (tile < 6 || tile > 10))
			frontSolid = true;
		else
			flip = true;
		boolean backSolid = false;
		if ((tile = tileAt(player.facing == 0 ? rightEdge(player) : leftEdge(player), footY)) != 0
				&& (tile < 6 || tile > 10))
			backSolid = true;
		if (frontSolid && backSolid) {
			return false;
		}
		// Actors in layers 1 and 0 count as ground too, so an item or platform at the edge can
		// rule out a ledge.
		Actor sprites1[] = stage.layers[1], sprites0[] = stage.layers[0], all[] = new Actor[sprites1.length
				+ sprites0.length];
		System.arraycopy(sprites1, 0, all, 0, sprites1.length);
		System.arraycopy(sprites0, 0, all, sprites1.length, sprites0.length);
		for (int i = all.length - 1; i >= 0; i--) {
			if (Stage.overlaps(player, 5, all[i], 0, false)) {
				if (frontSolid) {
					return false;
				}
				for (int k = all.length - 1; k >= 0; k--) {
					if (Stage.overlaps(player, 6, all[k], 0, false)) {
						return false;
					}
					flip = true;
				}
				break;
			}
			flip = false;
		}
		if (backSolid) {
			for (int i = all.length - 1; i >= 0; i--) {
				if (Stage.overlaps(player, 6, all[i], 0, false)) {
					return false;
				}
				flip = true;
			}
		}
		if (flip)
			player.transform(2);
		return true;
	}

	/**
	 * A falling kind-1 or kind-2 item landing on a player who is not invulnerable, and not in
	 * states 512, 1024, 1048576, 2097152, 4194304 or 33554432 (mask 40896000), stuns it in state
	 * 512 or 1048576. A kind-1 item is caught instead when the lift key is held with empty hands.
	 */
	private final void checkFallOnPlayer(Actor source) {
		if (player.behaviors[2] == 0)
			if (!(hasState(40896000))) {
				if (source.vy >= 0)
					if (Stage.overlaps(player, 0, source, 0, false)) {
						if (source.attrs[0] == 1) {
							if (Controller.isHeld(262176))
								if (heldItem == null) {
									heldItem = source;
									heldItem.vars[0] = 1;
									clearEvents(6);
									if (hasEvents(1))
										setState(16777216);
									else
										setState(8388608);
									return;
								}
							source.vars[0] = 4;
							source.vx = source.facing == 0 ? -768
									: 768;
							source.vy = -768;
							if (heldItem == null)
								setState(512);
							else
								setState(1048576);
						} else {
							if (source.attrs[0] == 2) {
								if (heldItem == null)
									setState(512);
								else
									setState(1048576);
							}
						}
					}
			}
	}

	/**
	 * Adds a type 2 shot to layer 6 at the actor's attrs[2], attrs[3] offset, mirrored when facing
	 * 2; the player passes -1 and other actors their spawn index.
	 */
	private final void spawnShot(Actor actor, int id) {
		Actor shot = prototypes[2].copy();
		shot.vars[0] = id;
		if (actor.facing == 0)
			shot.setPosition((actor.x + actor.attrs[2]) << 6,
					(actor.y + actor.attrs[3]) << 6);
		else {
			shot.transform(2);
			shot.setPosition((actor.x - actor.attrs[2] - 1) << 6,
					(actor.y + actor.attrs[3]) << 6);
		}
		stage.add(6, shot);
	}

	/**
	 * Keeps each shot with this id on its owner and animating; shots of any id are culled when
	 * offscreen, without the top margin.
	 */
	private final void updateShots(Actor actor, int id) {
		Actor shots[] = stage.layers[6];
		for (int i = shots.length - 1; i >= 0; i--) {
			if (shots[i].type == 2)
				if (shots[i].vars[0] == id) {
					shots[i].animate();
					if (actor.facing == 0)
						shots[i].setPosition(
								(actor.x + actor.attrs[2]) << 6,
								(actor.y + actor.attrs[3]) << 6);
					else
						shots[i].setPosition(
								(actor.x - actor.attrs[2] - 1) << 6,
								(actor.y + actor.attrs[3]) << 6);
				}
			if (isOffscreen(shots[i], false))
				stage.removeAt(6, i);
		}
	}

	/**
	 * Removes only the first shot with this id.
	 */
	private final void removeShot(int id) {
		Actor shots[] = stage.layers[6];
		for (int i = shots.length - 1; i >= 0; i--) {
			if (shots[i].type == 2)
				if (shots[i].vars[0] == id) {
					stage.removeAt(6, i);
					return;
				}
		}
	}

	/**
	 * Fails on tile 1, 3 or 4 one pixel below either foot corner, or on any layer 0 or 1 actor
	 * touching box 4.
	 */
	private final boolean canDropThrough() {
		int tx, ty;
		int tile;
		tx = rightEdge(player);
		ty = bottomEdge(player) + 1;
		if ((tile = tileAt(tx, ty)) == 1 || tile == 3 || tile == 4)
			return false;
		if ((tile = tileAt(leftEdge(player), ty)) == 1 || tile == 3
				|| tile == 4)
			return false;
		Actor sprites1[] = stage.layers[1], sprites0[] = stage.layers[0], all[] = new Actor[sprites1.length
				+ sprites0.length];
		System.arraycopy(sprites1, 0, all, 0, sprites1.length);
		System.arraycopy(sprites0, 0, all, sprites1.length, sprites0.length);
		for (int i = all.length - 1; i >= 0; i--) {
			if (Stage.overlaps(player, 4, all[i], 0, true)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * withTop = true also culls above the view; the margin is 48 px on each tested side.
	 */
	private final boolean isOffscreen(Actor a, boolean withTop) {
		if (withTop) {
			if (a.x + a.offsetX + a.width() < camera.x
					- 48 || a.x + a.offsetX > camera.x
					+ camera.width + 48 || a.y + a.offsetY
					+ a.height() < camera.y - 48 || a.y + a.offsetY > camera.y
					+ camera.height + 48)
				return true;
		} else {
			if (a.x + a.offsetX + a.width() < camera.x
					- 48 || a.x + a.offsetX > camera.x
					+ camera.width + 48 || a.y + a.offsetY > camera.y
					+ camera.height + 48)
				return true;
		}
		return false;
	}

	/**
	 * Strict test against the view with no margin.
	 */
	private boolean isOutsideView(Actor a) {
		if (a.x + a.offsetX + a.width() < camera.x
				|| a.x + a.offsetX > camera.x + camera.width
				|| a.y + a.offsetY + a.height() < camera.y
				|| a.y + a.offsetY > camera.y + camera.height)
			return true;
		return false;
	}

	/**
	 * True only when the whole box lies inside the view.
	 */
	private boolean isInsideView(Actor a) {
		if (a.x + a.offsetX >= camera.x
				&& a.x + a.offsetX + a.width() <= camera.x + camera.width
				&& a.y + a.offsetY >= camera.y
				&& a.y + a.offsetY + a.height() <= camera.y + camera.height)
			return true;
		return false;
	}

	private boolean isPointInView(Actor a) {
		if (a.x >= camera.x && a.x <= camera.x + camera.width
				&& a.y >= camera.y && a.y <= camera.y
				+ camera.height)
			return true;
		return false;
	}

	/**
	 * vars[0] holds one state bit, so a mask tests several states at once.
	 */
	private final boolean hasState(int mask) {
		if ((player.vars[0] & mask) != 0)
			return true;
		return false;
	}

	/**
	 * Replaces the whole allowed-action set.
	 */
	private final void setFlags(int mask) {
		player.vars[1] = mask;
	}

	private final void addFlags(int mask) {
		player.vars[1] |= mask;
	}

	private final void clearFlags(int mask) {
		player.vars[1] &= ~mask;
	}

	private final boolean hasFlags(int mask) {
		if ((player.vars[1] & mask) != 0)
			return true;
		return false;
	}

	/**
	 * Event bits in vars[2]; setFlags does not touch them, so they persist across state changes
	 * until cleared.
	 */
	private final void addEvents(int mask) {
		player.vars[2] |= mask;
	}

	private final void clearEvents(int mask) {
		player.vars[2] &= ~mask;
	}

	private final boolean hasEvents(int mask) {
		if ((player.vars[2] & mask) != 0)
			return true;
		return false;
	}

	/**
	 * Returns -1 outside the map, which callers treat as a tile value of its own.
	 */
	private final int tileAt(int x, int y) {
		if (x >= 0)
			if (x / stage.tileWidth < stage.cols)
				if (y >= 0)
					if (y / stage.tileHeight < stage.rows)
						return stage.getTile(
								x / stage.tileWidth, y
						/ stage.tileHeight);
		return -1;
	}

	/**
	 * Edges are inclusive pixels of box 0, so right and bottom subtract 1.
	 */
	private static int leftEdge(Actor actor) {
		return actor.x + actor.box.x(0);
	}

	private static int rightEdge(Actor actor) {
		return actor.x + actor.box.x(0) + actor.box.width(0) - 1;
	}

	private static int topEdge(Actor actor) {
		return actor.y + actor.box.y(0);
	}

	private static int bottomEdge(Actor actor) {
		return actor.y + actor.box.y(0) + actor.box.height(0) - 1;
	}

	/**
	 * Draws the stage, then a countdown over each lit bomb in layers 1 and 4, (lifetime - vars[1])
	 * / frameMs + 1, e.g. 3 with frameMs 50 after 120 frames; then lines from the view top to each
	 * type 30 platform, the dialogue and the HUD. The pause and game-over overlays return early;
	 * the suspended logo is drawn last.
	 */
	public final void paint(Graphics g) {
		stage.paint(g);
		Actor sprites[] = stage.layers[1];
		for (int i = sprites.length - 1; i >= 0; i--) {
			if (sprites[i].attrs[0] == 3)
				if (sprites[i].anim == 1)
					if (lifetime > sprites[i].vars[1])
						digits.drawRegion(g,
								((lifetime - sprites[i].vars[1])
										/ frameMs + 1),
								camera.screenX + sprites[i].x - camera.x - (digits.width(0) >> 1),
								camera.screenY + sprites[i].y - camera.y + sprites[i].box.y(0)
										- (digits.height(0) << 1),
								digits.width(0), digits.height(0), 0, 17);
		}
		Actor carried[] = stage.layers[4];
		for (int i = carried.length - 1; i >= 0; i--) {
			if (carried[i].attrs[0] == 3)
				if (carried[i].anim == 1)
					if (lifetime > carried[i].vars[1])
						digits.drawRegion(g,
								((lifetime - carried[i].vars[1])
										/ frameMs + 1),
								camera.screenX + carried[i].x - camera.x - (digits.width(0) >> 1),
								camera.screenY + carried[i].y - camera.y + carried[i].box.y(0)
										- (digits.height(0) << 1),
								digits.width(0), digits.height(0), 0, 17);
		}
		Actor platforms[] = stage.layers[0];
		for (int i = platforms.length - 1; i >= 0; i--) {
			if (platforms[i].type == 30) {
				g.setColor(-1);
				g.drawLine(camera.screenX - camera.x + platforms[i].x,
						camera.screenY,
						camera.screenX - camera.x + platforms[i].x,
						platforms[i].y + platforms[i].offsetY - camera.y + camera.screenY);
			}
		}
		if (phase == 1 || phase == 3)
			drawDialogue(g);
		hud.draw(g, 0, Assets.screenX, Assets.screenY);
		// Hearts sit 28 px apart, the first 9 px from the screen's left edge.
		for (int i = 1; i <= hearts; i++) {
			hud.draw(g, 1, Assets.screenX - 19 + (28 * i),
					Assets.screenY + 10);
		}
		// Coins as two digits at x 129 and 139; lives is clamped at 0 because it reaches -1 on
		// game over.
		digits.drawRegion(g, coins / 10, Assets.screenX + 129, Assets.screenY,
				digits.width(0), hud.height(0), 0, 3);
		digits.drawRegion(g, coins % 10, Assets.screenX + 139, Assets.screenY,
				digits.width(0), hud.height(0), 0, 3);
		digits.drawRegion(g, Math.max(lives, 0), Assets.screenX + 189, Assets.screenY,
				digits.width(0), hud.height(0), 0, 3);
		if (world >= 0) {
			digits.drawRegion(g, world + 10, Assets.screenX + 202, Assets.screenY,
					digits.width(0), hud.height(0), 0, 3);
			digits.drawRegion(g, level + 1, Assets.screenX + 223, Assets.screenY,
					digits.width(0), hud.height(0), 0, 3);
		}
		if (state == 2) {
			Assets.drawImage(g, pauseBg, Assets.screenX, Assets.screenY, Assets.screenWidth,
					Assets.screenHeight, 0, 3);
			Assets.drawImage(g, pauseTitle, Assets.screenX, Assets.screenY, Assets.screenWidth,
					Assets.screenHeight, 0, 36);
			Assets.drawImage(g, pauseMenu, Assets.screenX, Assets.screenY, Assets.screenWidth,
					Assets.screenHeight, 0, 40);
			return;
		} else if (state == 3) {
			Assets.drawImage(g, gameOverImage, Assets.screenX, Assets.screenY, Assets.screenWidth,
					Assets.screenHeight, 0, 3);
			return;
		} else if (Assets.suspended) {
			Assets.drawImage(g, logo, Assets.screenX, Assets.screenY, Assets.screenWidth,
					Assets.screenHeight, 0, 40);
		}
	}

	/**
	 * Portrait: sidePanel 0 on the left, 1 to 4 on the right, using even icon frames. While
	 * playing with idleTicks under 49, the next odd frame is overlaid on two of every four frames.
	 * Then come the panel ends and middle, the title banner (mirrored for the right-side
	 * portraits, none for 5 and 8), the dark backing and the text.
	 */
	private final void drawDialogue(Graphics g) {
		switch (sidePanel) {
		case 0:
			iconStrip.draw(g, 0, Assets.screenX + 5,
					Assets.screenY + Assets.screenHeight - panel.height(0) - iconStrip.height(0));
			break;
		case 1:
			iconStrip.draw(g, 2, Assets.screenX + Assets.screenWidth
					- iconStrip.width(2) - 5,
					Assets.screenY + Assets.screenHeight - panel.height(0) - iconStrip.height(2));
			break;
		case 2:
			iconStrip.draw(g, 4, Assets.screenX + Assets.screenWidth
					- iconStrip.width(4) - 5,
					Assets.screenY + Assets.screenHeight - panel.height(0) - iconStrip.height(4));
			break;
		case 3:
			iconStrip.draw(g, 6, Assets.screenX + Assets.screenWidth
					- iconStrip.width(6) - 5,
					Assets.screenY + Assets.screenHeight - panel.height(0) - iconStrip.height(6));
			break;
		case 4:
			iconStrip.draw(g, 8, Assets.screenX + Assets.screenWidth
					- iconStrip.width(8) - 5,
					Assets.screenY + Assets.screenHeight - panel.height(0) - iconStrip.height(8));
			break;
		}
		if (state == 0 && idleTicks < 49)
			if (Controller.frame() % 4 > 1)
				switch (sidePanel) {
				case 0:
					iconStrip.draw(g, 1, Assets.screenX + 5 + 14,
							Assets.screenY + Assets.screenHeight - panel.height(0) - iconStrip.height(0) + 26);
					break;
				case 1:
					iconStrip.draw(g, 3, Assets.screenX + Assets.screenWidth - iconStrip
							.width(2) - 5 + 11,
							Assets.screenY + Assets.screenHeight - panel.height(0) - iconStrip.height(2) + 36);
					break;
				case 2:
					iconStrip.draw(g, 5, Assets.screenX + Assets.screenWidth - iconStrip
							.width(4) - 5 + 15,
							Assets.screenY + Assets.screenHeight - panel.height(0) - iconStrip.height(4) + 21);
					break;
				case 3:
					iconStrip.draw(g, 7, Assets.screenX + Assets.screenWidth - iconStrip
							.width(6) - 5 + 10,
							Assets.screenY + Assets.screenHeight - panel.height(0) - iconStrip.height(6) + 32);
					break;
				case 4:
					iconStrip.draw(g, 9, Assets.screenX + Assets.screenWidth - iconStrip
							.width(8) - 5 + 16,
							Assets.screenY + Assets.screenHeight - panel.height(0) - iconStrip.height(8) + 18);
					break;
				}
		panel.draw(g, 0, (Assets.screenX + Assets.screenWidth) - panel.width(0),
				(Assets.screenY + Assets.screenHeight) - panel.height(0));
		panel.draw(g, 1, (Assets.screenX + panel.width(0)),
				(Assets.screenY + Assets.screenHeight) - panel.height(0));
		panel.draw(g, 1, (Assets.screenX + panel.width(0)),
				(Assets.screenY + Assets.screenHeight) - panel.height(1));
		panel.drawTransformed(g, 0, (Assets.screenX), (Assets.screenY + Assets.screenHeight) - panel.height(0),
				2);
		if (sidePanel == 0) {
			titleBanner.drawTransformed(g, 0, (Assets.screenX)
					+ ((Assets.screenWidth - titleBanner.width(0)) >> 1),
					(Assets.screenY + Assets.screenHeight) - panel.height(0)
							- titleBanner.height(0) + 5,
					0);
		} else if (sidePanel < 5)
			titleBanner.drawTransformed(g, 0, (Assets.screenX)
					+ ((Assets.screenWidth - titleBanner.width(0)) >> 1),
					(Assets.screenY + Assets.screenHeight) - panel.height(0)
							- titleBanner.height(0) + 5, 2);
		Assets.fillRect(g, (Assets.screenX)
				+ panel.width(0), (Assets.screenY + Assets.screenHeight) - panel.height(0) + panel.height(1),
				panel.width(1), panel.height(0) - (panel.height(1) << 1), 0xFF382212);
		textBox.paint(g, (Assets.screenX)
				+ panel.width(0), (Assets.screenY + Assets.screenHeight) - panel.height(0) + panel.height(1) + textY);
	}

	/**
	 * World 0 has levels 0 to 9 and world 1 levels 0 to 10; finishing a world restores hearts and
	 * at least 4 lives and records the highest world reached. After world 1 the saved position
	 * goes back to the start and screen 2 is shown; otherwise position and stats are saved and the
	 * next level starts. Example: world 0 level 9 becomes world 1 level 0.
	 */
	private static void advanceLevel() {
		level++;
		if (world == 0 && level > 9 || world == 1 && level > 10) {
			level = 0;
			hearts = 3;
			if (lives < 4)
				lives = 4;
			world++;
			if (world > Controller.getSaveValue(2))
				Controller.setRecord(2, world);
		}
		if (world > 1) {
			world = 0;
			Controller.setRecord(3, 0);
			Controller.setRecord(4, 0);
			Controller.saveRecords();
			Controller.setScreen(2);
			return;
		} else {
			Controller.setRecord(3, world);
			Controller.setRecord(4, level);
		}
		Controller.setStat(0, hearts);
		Controller.setStat(1, lives);
		Controller.setStat(2, coins);
		Controller.saveRecords();
		Controller.startLevel(0);
	}

	/**
	 * Entry idx of /talk.pak decoded as UTF-8 and split on backticks; if the encoding is refused,
	 * the previous lines stay.
	 */
	private final void loadScript(int idx) {
		try {
			dialogLines = Assets.split(new String(Assets.readEntry("/talk.pak", idx), "UTF-8"), '`');
		} catch (UnsupportedEncodingException e) {
		}
	}

	/**
	 * Null past the end is what ends the script.
	 */
	private final String getLine(int idx) {
		return idx < dialogLines.length ? dialogLines[idx] : null;
	}

	/**
	 * Lines "0" to "5" only set the portrait and are skipped over; "8" starts the next scripted
	 * move with an empty box; anything else is shown. Returns false once the lines run out.
	 */
	private boolean showNextLine() {
		String line;
		while (true) {
			line = getLine(scriptPos++);
			if (line == null)
				return false;

			if (line.equals("0"))
				sidePanel = 0;
			else if (line.equals("1"))
				sidePanel = 1;
			else if (line.equals("2"))
				sidePanel = 2;
			else if (line.equals("3"))
				sidePanel = 3;
			else if (line.equals("4"))
				sidePanel = 4;
			else if (line.equals("5"))
				sidePanel = 5;
			else
				break;
		}
		if (line.equals("8")) {
			inScriptedMove = true;
			moveIndex++;
			sidePanel = 8;
			textBox.setText("");
			return true;
		}
		textBox.setText(line);
		return true;
	}

	private int textY;

	public final void hideNotify() {
	}

	public final void showNotify() {
	}

	// Bubble sort of spawn entries on the given column, ascending or descending.
	private static short[][] sortByColumn(short a[][], int column, boolean ascending) {
		// Swaps whole rows in place; the array returned is the one passed in.
		if (ascending) {
			for (int i = 0; i < a.length - 1; i++)
				for (int k = 0; k < a.length - i - 1; k++)
					if (a[k][column] > a[k + 1][column]) {
						short[] tmp = a[k];
						a[k] = a[k + 1];
						a[k + 1] = tmp;
					}
			return a;
		} else {
			for (int i = 0; i < a.length - 1; i++)
				for (int k = 0; k < a.length - i - 1; k++)
					if (a[k][column] < a[k + 1][column]) {
						short[] tmp = a[k];
						a[k] = a[k + 1];
						a[k + 1] = tmp;
					}
			return a;
		}
	}
}
