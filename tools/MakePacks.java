import java.awt.image.BufferedImage;
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import javax.imageio.ImageIO;

/**
 * Writes the data packs of src/main/resources with placeholder art (each image one flat colour).
 * Run from the project root: java tools/MakePacks.java
 * Pack format: big-endian u16 count, count x s32 lengths, then the entries back to back.
 */
public class MakePacks {
    static final String OUT = "src/main/resources/";

    public static void main(String[] a) throws Exception {
        Files.createDirectories(Paths.get(OUT));
        imgmain(); menu(); other(); talk(); tiles(); sprites(); maps();
    }

    // ---------------------------------------------------------------- helpers
    static byte[] png(int w, int h, int rgb) {
        try {
            BufferedImage im = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
            for (int y = 0; y < h; y++) for (int x = 0; x < w; x++) im.setRGB(x, y, rgb);
            ByteArrayOutputStream o = new ByteArrayOutputStream();
            ImageIO.write(im, "png", o);
            return o.toByteArray();
        } catch (IOException e) { throw new UncheckedIOException(e); }
    }

    static byte[] txt(String s) { return s.getBytes(StandardCharsets.UTF_8); }

    static void pack(String name, List<byte[]> e) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(b);
        d.writeShort(e.size());
        for (byte[] x : e) d.writeInt(x == null ? 0 : x.length);
        for (byte[] x : e) if (x != null) d.write(x);
        Files.write(Paths.get(OUT + name), b.toByteArray());
        System.out.println(name + ": " + e.size() + " entries, " + b.size() + " bytes");
    }

    static List<byte[]> list(int n) {
        List<byte[]> l = new ArrayList<>();
        for (int i = 0; i < n; i++) l.add(new byte[0]);
        return l;
    }

    // ---------------------------------------------------------------- imgmain.pak
    static void imgmain() throws IOException {
        List<byte[]> l = list(69);
        l.set(67, png(120, 64, 0x1E50A0)); // splash 0 on white
        l.set(68, png(112, 48, 0xF0C020)); // splash 1 on black
        pack("imgmain.pak", l);
    }

    // ---------------------------------------------------------------- menu.pak
    static final String HELP =
        "MENU\nUp/2 and Down/8 choose. Fire/5 or the left soft key selects. The right soft key goes back.\n\n"
        + "PLAY\nLeft/4 and Right/6 walk. Up/2 jumps; 1 jumps left, 3 jumps right.\n"
        + "Down/8 crouches. Press Down/8 on a thin floor to drop through it.\n"
        + "Fire/5 (or 0, 7, 9) lifts the crate or stunned foe in front of you. "
        + "Fire/5 again throws it; 0, 7 or 9 tosses it up.\n"
        + "Above a fan, hold Up/2 to float higher.\n"
        + "Springs bounce you; hold Up/2 on one for a higher jump.\n"
        + "Coins: 50 give a bonus life. Reach the gold door or beat the boss.\n"
        + "After a lost life you float in: steer with Left/Right and hold Fire/5 to drop.\n\n"
        + "KEYS IN PLAY\nLeft soft key: pause (then left soft key: menu, right soft key: play on).\n"
        + "Right soft key: suspend and resume.";
    static final String ABOUT =
        "Crate Trail\n\nLift crates, throw them at foes and find the gold door through two worlds.\n\n"
        + "Placeholder art: every picture is one flat colour.\n\nVersion 1.0";

    static void menu() throws IOException {
        List<byte[]> l = list(23);
        l.set(0, png(64, 24, 0x2060C0));   // footer logo, bottom-right of help/about page
        l.set(1, png(48, 18, 0xC03030));   // soft key label bottom-right (back)
        l.set(2, png(240, 320, 0x78C8F0)); // background
        l.set(3, png(200, 12, 0x3050A0));  // frame 0: top/bottom bar, width = dialog width
        l.set(4, png(10, 280, 0x3050A0));  // frame 1: side bar, height = page height
        int[] lab = {0xFFFFFF, 0xF0A020, 0x40B040, 0x4080F0, 0xA060E0, 0xE06090, 0xC03030,
                     0x808080, 0x30A0A0, 0xA0A030, 0x606060};
        int[] lw = {120, 96, 96, 104, 72, 72, 64, 64, 88, 88, 64};
        for (int i = 0; i < 11; i++) l.set(5 + i, png(lw[i], 18, lab[i])); // item labels 0..10
        l.set(16, png(14, 22, 0xF0D040));  // side ornament
        l.set(17, png(140, 26, 0x1E3C78)); // highlight row
        l.set(19, png(240, 64, 0x3C9040)); // bottom layer (grass)
        l.set(20, png(48, 18, 0x30A030));  // soft key label bottom-left (select)
        l.set(21, txt(ABOUT));
        l.set(22, txt(HELP));
        pack("menu.pak", l);
    }

    // ---------------------------------------------------------------- else.pak
    static void other() throws IOException {
        List<byte[]> l = list(33);
        for (int i = 0; i < 10; i++) l.set(i, png(8, 12, 0x303030 + i * 0x141414)); // digits 0-9
        l.set(10, png(8, 12, 0x40C040)); // world 1 label
        l.set(11, png(8, 12, 0x4040E0)); // world 2 label
        l.set(12, png(8, 12, 0xE04040)); // spare
        l.set(13, png(96, 28, 0x2060C0)); // logo while suspended
        l.set(14, png(176, 64, 0xB02020)); // game over
        l.set(15, png(56, 18, 0x30A030)); // pause: right soft key label (play on)
        l.set(16, png(200, 120, 0x203040)); // pause background
        int[] por = {0xE0A060, 0xD07070, 0x70A0D0, 0x90C060, 0xB080D0};
        for (int i = 0; i < 5; i++) {
            l.set(17 + 2 * i, png(48, 56, por[i]));        // portrait
            l.set(18 + 2 * i, png(12, 12, 0xFFFFFF - i * 0x101010)); // hint overlay
        }
        l.set(27, png(240, 24, 0x283C64)); // HUD strip
        l.set(28, png(12, 12, 0xE03050)); // heart
        l.set(29, png(96, 18, 0xF0C040)); // title banner over the dialogue panel
        l.set(30, png(12, 80, 0x6A4A2A)); // panel side piece
        l.set(31, png(216, 6, 0x8A6A3A)); // panel edge strip
        l.set(32, png(56, 18, 0xC03030)); // pause: left soft key label (menu)
        pack("else.pak", l);
    }

    // ---------------------------------------------------------------- talk.pak
    // Lines "0".."5" pick the side panel, "8" runs the next scripted move.
    static final String[] TALK = {
        // 0: world 1 level 1 (two moves)
        "0`Pip: What a fine morning for a walk.`8`1`Elder: Pip! The road east is full of crates.`"
        + "1`Elder: Stand by a crate and press Fire or 5 to lift it. Press Fire again to throw it.`"
        + "0`Pip: And the gold door at the end takes me on?`1`Elder: Yes. Off you go, I must fly.`8`0`Pip: Here I go!",
        // 1: world 1 level 2 (three moves)
        "0`Pip: Someone is coming down.`8`1`Elder: Careful, the green ones push crates around.`8`"
        + "2`Scout: I will keep watch back here.`1`Elder: Springs throw you high. Look for coins up there.`8`0`Pip: Thanks, both of you!",
        // 2: world 1 level 3
        "0`Pip: It is getting windy.`8`1`Elder: Birds fly in from the right and drop bombs.`8`"
        + "2`Scout: A thrown bomb clears a whole stack of crates.`1`Elder: Good luck, Pip.`8`0`Pip: See you soon.",
        // 3: world 1 level 5
        "0`Pip: What is that noise?`8`1`Elder: Shooters ahead. Jump their shots.`8`"
        + "2`Scout: Throw a crate at them twice to stun them.`1`Elder: The logs roll you off. Keep moving.`8`0`Pip: Right.",
        // 4: world 1 level 10, the first boss
        "0`Pip: This place is too quiet.`8`1`Elder: The big red one guards the way out.`8`"
        + "2`Scout: Throw crates or its own shots back at it.`3`Boss: Nobody passes me!`8`0`Pip: We will see about that.",
        // 5: world 2 level 1 (two moves)
        "0`Pip: A new land at last.`8`1`Elder: The second world is harder. Watch the hopping nests.`"
        + "0`Pip: I am ready.`1`Elder: Then go. I will meet you later.`8`0`Pip: Onward!",
        // 6: world 2 level 3
        "0`Pip: The ground is hot here.`8`1`Elder: Red and purple floors burn. Jump over them.`8`"
        + "2`Scout: A fan below you lets you float. Hold Up.`1`Elder: Keep going.`8`0`Pip: Up and away.",
        // 7: world 2 level 4
        "0`Pip: Rails!`8`1`Elder: Ride the cart over the spikes.`8`"
        + "2`Scout: It stops only where the rails end.`1`Elder: Jump off in time.`8`0`Pip: Got it.",
        // 8: world 2 level 7
        "0`Pip: Clouds that move?`8`1`Elder: They carry you across. Do not fall.`8`"
        + "2`Scout: Coins are up high again.`1`Elder: Take care.`8`0`Pip: I will.",
        // 9: world 2 level 10, the last boss
        "0`Pip: Here is the last guard.`8`1`Elder: It runs fast and drops bombs.`8`"
        + "2`Scout: Jump over it, then throw the bombs back.`4`Boss: Turn back, little one!`8`0`Pip: Not today.",
        // 10: world 2 level 11, the ending
        "0`Pip: It is over. The road is free.`8`1`Elder: You did it, Pip.`8`"
        + "2`Scout: Everyone is coming home.`1`Elder: Rest now. I will fly ahead.`8`0`Pip: Thank you!",
        // 11: closing script (phase 3)
        "0`Pip: What a trip.`1`Elder: The crates are back in their places.`"
        + "2`Scout: And the coins are ours.`5`Thank you for playing Crate Trail.`0`Pip: See you next time!"
    };

    static void talk() throws IOException {
        List<byte[]> l = new ArrayList<>();
        for (String s : TALK) l.add(txt(s));
        pack("talk.pak", l);
    }

    // ---------------------------------------------------------------- tiles.pak
    // index: {type, shape, colour}
    static final int[][] TILES = {
        {3, 0, 0xA06428}, // 0 crate (must be type 3)
        {1, 0, 0x5A3C1E}, // 1 ground
        {2, 0, 0xC8A064}, // 2 thin floor (lands only)
        {4, 0, 0x787878}, // 3 heavy crate
        {5, 0, 0xC83232}, // 4 bomb crate
        {6, 0, 0xFFDC28}, // 5 coin
        {7, 0, 0xFF9628}, // 6 ten coins
        {8, 0, 0xFF6496}, // 7 heart
        {9, 0, 0xDC28DC}, // 8 full hearts
        {10, 0, 0x28DCDC}, // 9 life
        {11, 0, 0x8C1414}, // 10 spikes
        {14, 0, 0x6E28A0}, // 11 thorns
        {15, 0, 0xF05014}, // 12 lava
        {12, 0, 0x46464B}, // 13 rail
        {13, 0, 0x5A5A64}, {13, 1, 0x5F5F69}, {13, 2, 0x64646E}, {13, 3, 0x696973}, // 14..17 turns
        {1, 0, 0x8C5A46}, // 18 brick
        {0, 0, 0x6496C8}, // 19 scenery (not solid)
        {0, 0, 0xB4DCF0}, // 20 sky: fills every empty cell, so each frame repaints the whole view
    };

    static void tiles() throws IOException {
        List<byte[]> l = new ArrayList<>();
        byte[] t = new byte[1 + 2 * TILES.length];
        t[0] = (byte) TILES.length;
        for (int i = 0; i < TILES.length; i++) { t[1 + 2 * i] = (byte) TILES[i][0]; t[2 + 2 * i] = (byte) TILES[i][1]; }
        l.add(t);
        for (int[] x : TILES) l.add(png(16, 16, x[2]));
        pack("tiles.pak", l);
    }

    // ---------------------------------------------------------------- sprite.pak
    // per type: w, h, image offset x, offset y, colour, priority; box 0/1 = image rect (1 px in at the sides);
    // ground foes are 26 high, so a crate thrown standing (bottom 23 px above the feet) hits them
    static final int[][] SPR = {
        {16, 28, -8, 0, 0x2850DC, 5},    // 0 player
        {16, 4, -8, -5, 0x282828, 4},    // 1 shadow
        {12, 6, -6, -3, 0xFFF050, 9},    // 2 stars
        {16, 16, -8, 0, 0xA06428, 3},    // 3 crate
        {16, 16, -8, 0, 0x787878, 3},    // 4 heavy crate
        {14, 14, -7, 0, 0x301818, 3},    // 5 bomb
        {14, 14, -7, 0, 0x30C030, 8},    // 6 bonus life
        {16, 12, -8, 0, 0x96E632, 3},    // 7 spring
        {20, 12, -10, 0, 0x8C3CB4, 4},   // 8 flyer
        {16, 26, -8, 0, 0xF08C1E, 4},    // 9 bouncer
        {14, 26, -7, 0, 0xDC2828, 4},    // 10 hopper
        {16, 26, -8, 0, 0x1E6E1E, 4},    // 11 pusher
        {16, 26, -8, 0, 0x8C1E3C, 4},    // 12 jumper
        {16, 26, -8, 0, 0x1E8C8C, 4},    // 13 patroller
        {16, 16, -8, -8, 0x643C1E, 4},   // 14 crate layer
        {16, 24, -8, -15, 0x6E6E1E, 4},  // 15 shooter
        {8, 6, -4, -3, 0xF0F0F0, 6},     // 16 shot
        {16, 12, -8, 0, 0x1E1E78, 4},    // 17 bird
        {16, 16, -8, 0, 0x3C3C3C, 4},    // 18 spike ball
        {40, 40, -20, 0, 0xB41E1E, 4},   // 19 boss 1
        {12, 12, -6, 0, 0xFF8CB4, 6},    // 20 boss 1 shot
        {40, 32, -20, 0, 0x5A1E8C, 4},   // 21 boss 2
        {32, 32, -16, 0, 0xFFC800, 0},   // 22 exit
        {12, 12, -6, 0, 0xFF6414, 4},    // 23 hanging fruit
        {32, 8, -16, 0, 0xA0DCFF, 1},    // 24 fan
        {32, 8, -16, 0, 0xD2B48C, 1},    // 25 rising platform
        {32, 8, -16, 0, 0xBDB76B, 1},    // 26 rising platform, fragile
        {16, 8, -8, 0, 0xC0C0C0, 2},     // 27 spike trap
        {16, 16, -8, 0, 0x501414, 2},    // 28 thorn bush
        {32, 8, -16, 0, 0xFA8072, 1},    // 29 bouncy platform
        {32, 8, -16, 0, 0xF5DEB3, 1},    // 30 hanging platform
        {32, 16, -16, 0, 0xA0522D, 1},   // 31 rolling log
        {48, 8, -24, 0, 0xF8F8FF, 1},    // 32 cloud
        {24, 12, -12, 0, 0x4682B4, 1},   // 33 cart
        {8, 16, -4, 0, 0xDC1E1E, 1},     // 34 cart stop
        {32, 16, -16, 0, 0x3C2814, 1},   // 35 nest
        {20, 28, -10, 0, 0xFFA0C8, 6},   // 36 elder
        {20, 28, -10, 0, 0xC8A0FF, 6},   // 37 scout
        {24, 24, -12, 0, 0x50E6E6, 6},   // 38 hover friend
    };

    /** Animation lengths of the player, anims 0..31 (frame counts the code switches on). */
    static final int[] PLAYER_ANIMS = {8, 32, 4, 4, 4, 4, 2, 3, 2, 3, 4, 4, 4, 3, 4, 4,
                                       4, 4, 4, 4, 2, 2, 4, 4, 6, 3, 4, 3, 6, 4, 8, 8};

    /** Other types: lengths of anims 0..4, with these overrides ({type, anim, length}). */
    static final int[][] ANIM_FIX = {
        {7, 0, 5}, {7, 1, 5}, {12, 0, 10}, {15, 0, 30}, {17, 1, 8}, {19, 0, 20}, {19, 1, 6},
        {19, 4, 6}, {21, 0, 16}, {21, 1, 6}, {21, 3, 8}, {36, 1, 6}, {37, 1, 6}, {25, 1, 6}, {26, 1, 6}};

    static final String LAND_ONLY = ",22,24,25,26,29,30,31,32,33,34,35,", ITEMS = ",3,4,5,6,7,20,23,";

    static void sprites() throws IOException {
        List<byte[]> l = list(39);
        List<byte[]> imgs = new ArrayList<>();
        for (int t = 0; t < SPR.length; t++) {
            int[] s = SPR[t];
            int w = s[0], h = s[1], ox = s[2], oy = s[3], c = s[4];
            int dark = (c >> 1) & 0x7F7F7F;
            // frame images: 0 main colour, 1 darker, 2 (bomb) explosion
            int base = 39 + imgs.size();
            imgs.add(png(w, h, c));
            imgs.add(png(w, h, dark | 0x101010));
            boolean bomb = t == 5;
            if (bomb) imgs.add(png(24, 24, 0xFFA000));
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            DataOutputStream d = new DataOutputStream(b);
            d.writeByte(bomb ? 3 : 2);
            for (int f = 0; f < 2; f++) { d.writeShort(base + f); d.writeByte(ox); d.writeByte(oy); }
            if (bomb) { d.writeShort(base + 2); d.writeByte(-12); d.writeByte(-5); }
            int[] lens;
            if (t == 0) lens = PLAYER_ANIMS;
            else {
                lens = new int[] {4, 4, 7, 4, 4};
                for (int[] f : ANIM_FIX) if (f[0] == t) lens[f[1]] = f[2];
            }
            d.writeByte(lens.length);
            for (int a = 0; a < lens.length; a++) {
                d.writeByte(lens[a]);
                for (int k = 0; k < lens[a]; k++)
                    d.writeByte(bomb && a == 2 ? 2 : bomb && a == 0 ? 0 : (k / 2) & 1);
            }
            int[][] boxes;
            if (t == 0) boxes = new int[][] {
                {-6, 0, 14, 28, 0},  // 0 body
                {-6, 0, 14, 28, 0},  // 1 collision
                {8, 16, 4, 8, 0},    // 2 lift probe ahead, low
                {8, 2, 4, 8, 0},     // 3 lift probe ahead, high
                {-6, 28, 14, 2, 0},  // 4 feet
                {-6, 28, 3, 2, 0},   // 5 foot at the -x side
                {4, 28, 3, 2, 0}};   // 6 foot at the +x side
            else {
                // box 0: hit box, and how the actor blocks others in layers 0/1 (2: only from above);
                // box 1: own collision box (2 for loose items, as finishThrow restores it)
                int[] body = {ox + 1, oy, w - 2, h, LAND_ONLY.indexOf("," + t + ",") >= 0 ? 2 : 0};
                // the door's box 0 is a flat line at its foot: it blocks nothing, so nobody stands on
                // the door instead of walking into it (box 1 is what advanceLevel tests)
                if (t == 22) body = new int[] {ox + 1, oy + h, w - 2, 0, 2};
                boxes = new int[][] {body, {ox + 1, oy, w - 2, h, ITEMS.indexOf("," + t + ",") >= 0 ? 2 : 0},
                                     {ox + w, oy + h + 1, 4, 4, 0}, body, body, body, body};
            }
            d.writeByte(boxes.length);
            for (int[] x : boxes) { d.writeByte(x[0]); d.writeByte(x[1]); d.writeByte(x[2]); d.writeByte(x[3]); d.writeByte(x[4]); }
            d.writeByte(s[5]);
            l.set(t, b.toByteArray());
        }
        l.addAll(imgs);
        pack("sprite.pak", l);
    }

    // ---------------------------------------------------------------- map.pak
    static final int E = 0xFF, CR = 0, G = 1, P = 2, HC = 3, BC = 4, CN = 5, C10 = 6, HT = 7, FH = 8,
        LF = 9, SP = 10, TH = 11, LV = 12, RL = 13, T0 = 14, BR = 18, DC = 19, SKY = 20;

    static int cols, rows;
    static int[] map;
    static List<int[]> spawn;

    static void f(int x0, int y0, int x1, int y1, int k) {
        for (int y = y0; y <= y1; y++) for (int x = x0; x <= x1; x++) map[y * cols + x] = k;
    }

    static void s(int type, int x, int y, int flags) { spawn.add(new int[] {type, x, y, flags}); }

    static void init(int c, int r) {
        cols = c; rows = r; map = new int[c * r]; Arrays.fill(map, E); spawn = new ArrayList<>();
    }

    /** Wide level: 19 rows, ground on rows 17-18, start at column 2, gold door near the end. */
    static void wide(int c) {
        init(c, 19);
        f(0, 17, c - 1, 18, G);
        s(0, 2, 16, 0);
        s(22, c - 5, 16, 0);
    }

    /**
     * Tall level: 15 columns, ground on the last two rows, thin floors every 3 rows with a 3-tile
     * gap on alternate sides (gapSide -1 alternates, 0 always left, 1 always right); door on top.
     */
    static void tall(int r, int gapSide) {
        init(15, r);
        f(0, r - 2, 14, r - 1, G);
        s(0, 2, r - 3, 0);
        int i = 0;
        for (int y = r - 5; y >= 5; y -= 3, i++) {
            f(0, y, 14, y, P);
            int side = gapSide < 0 ? i & 1 : gapSide;
            f(side == 0 ? 1 : 10, y, side == 0 ? 3 : 13, y, E);
        }
        s(22, 6, 4, 0);
        f(2, 2, 12, 2, CN);
    }

    /**
     * Extra features: tokens separated by spaces. eT,x[,y[,param[,dir]]] spawns type T (y 16); p x,w
     * is a sunk spike strip (row 17 spikes over solid row 18); c x,y,n a row of coins; t x,y,n,k a
     * row of n tiles k.
     */
    static void add(String spec) {
        for (String tok : spec.trim().split(" +")) {
            char op = tok.charAt(0);
            String[] p = tok.substring(1).split(",");
            int[] v = new int[5];
            for (int i = 0; i < p.length; i++) v[i] = Integer.parseInt(p[i]);
            switch (op) {
            case 'e': s(v[0], v[1], p.length > 2 ? v[2] : 16, v[3] << 2 | v[4]); break;
            case 'p': f(v[0], 17, v[0] + v[1] - 1, 17, SP); break;
            case 'c': f(v[0], v[1], v[0] + v[2] - 1, v[1], CN); break;
            case 't': f(v[0], v[1], v[0] + v[2] - 1, v[1], v[3]); break;
            default: throw new IllegalArgumentException(tok);
            }
        }
    }

    /**
     * Boss arena: 30 x 19 with ground wider than the view on both sides, so a boss that leaves the
     * view (and turns there) stays over ground; the boss spawns at once, which freezes the camera
     * with the view on columns 6.5 to 21.5. Crates to throw, ledges for the helpers.
     */
    static void arena() {
        init(30, 19);
        f(0, 17, 29, 18, G);
        s(0, 12, 16, 0);
        add("t8,16,2,0 t20,16,2,0 t9,15,1,3 t20,15,1,3 t11,12,5,2 t12,11,3,0 t11,11,1,7 t7,6,3,2 t19,6,3,2 c10,3,8");
    }

    // Helpers of the scripted moves: 36 lands in front of the start; 37 lands behind it.
    static final String TWO = "e36,7,0 ", THREE = "e36,7,0 e37,0,0 ";

    // Tall levels: floors on rows 2 mod 3 (rows 5, 8, ...), so rows 1 mod 3 stand on a floor and rows
    // 0 mod 3 are free air. Tall heights are 40, 43, 46 or 49.
    static final String[] LEVELS = {
        /* 0 */ "W60 " + TWO + "t10,16,2,0 t14,14,5,2 c14,13,5 c20,15,3 e9,24 p30,2 e10,36,16,4,3 t40,16,1,3 t44,15,1,7"
            + " e13,48,16,3,3 t52,16,1,0",
        /* 1 */ "W64 " + THREE + "t12,16,1,0 t16,16,1,0 e11,20,16,0,3 t26,16,1,10 e12,30,16,3,3 e7,38 t40,11,6,2 c40,10,6"
            + " t43,9,1,9 p46,2 e9,50 t55,16,1,0 t56,16,1,0 t56,15,1,0",
        /* 2 */ "W70 " + THREE + "e13,16,16,4,3 e8,20,0,10,3 t22,13,6,2 c23,12,4 e23,30,12 e28,35 t40,16,2,4 t41,15,1,4"
            + " e8,45,0,10,3 p50,2 c50,14,3 e10,58,16,3,3 t62,16,1,0",
        /* 3 */ "T40,-1 e24,10,37 e25,11,37,19 e29,6,21 e17,12,28,0,3 t1,25,1,9 e23,7,12 t13,13,1,7",
        /* 4 */ "W70 " + THREE + "e15,20,16,0,3 t27,13,8,2 c28,12,6 e14,28,9,4,1 e18,36,13,3,1 e31,42 t44,16,1,0"
            + " t45,16,1,3 e35,48 e10,52,16,3,3 p58,2 t61,16,1,8",
        /* 5 */ "T43,1 e26,12,40,28 e30,10,29,41 e32,5,24,1,3 e27,6,37,20,2 e9,8,37 t9,19,1,9 e12,4,31,3,0",
        /* 6 */ "W60 t4,16,2,0 t10,16,1,3 e33,12,14,4,1 t12,14,21,13 t33,14,1,15 t33,15,1,13 t33,16,1,16 t34,16,4,13"
            + " p15,16 e34,20,15 c14,10,16 t40,16,2,11 t46,16,2,12 e11,50,16,0,3",
        /* 7 */ "T46,-1 e17,3,37 e24,9,43 e29,6,33 e23,10,27 e17,12,19,0,3 e28,6,31 t1,16,1,7 e10,8,10,3,3",
        /* 8 */ "W80 e3,10 e4,12 e5,14 e7,16 t18,12,6,2 c18,11,6 e11,22,16,0,3 e12,30,16,3,3 e13,38,16,4,3 p44,2"
            + " e10,50,16,3,3 e28,56 e9,62 t66,16,3,0 t68,15,1,0 e24,70",
        /* 9 */ "A e36,14,0 e37,20,0 e38,16,3 e19,19,16,0,3",
        /* 10 */ "W64 " + TWO + "e35,14 e10,22,16,3,3 t26,14,5,2 c26,13,5 p32,2 e12,40,16,4,3 e35,46 t50,16,1,4 t54,16,2,0"
            + " e9,56",
        /* 11 */ "T43,1 e25,12,40,27 e24,9,40 e17,4,28 e29,6,30 e23,8,18 e30,11,24,34 t2,13,1,9",
        /* 12 */ "W70 " + THREE + "t14,17,4,12 e24,20 t28,17,3,11 e15,36,16,0,3 e18,44,13,3,1 t47,16,1,0 e11,50,16,0,3"
            + " e13,58,16,4,3 t62,16,1,8",
        /* 13 */ "W64 " + THREE + "e33,14,14,4,1 t14,14,21,13 t35,14,1,15 t35,15,1,13 t35,16,1,16 t36,16,3,13 p17,16"
            + " e34,24,15 t40,16,2,0 e12,46,16,3,3 e8,50,0,10,3",
        /* 14 */ "T49,-1 e26,2,46,25 e24,9,46 e27,7,37,10,2 e17,11,25,0,3 e32,4,30,1,0 e10,10,22,3,3 e27,6,16,10,2 e23,8,12",
        /* 15 */ "W70 e33,10,14,2,1 t10,14,30,13 t40,14,1,15 t40,15,1,13 t40,16,1,16 t41,16,3,13 p13,25 e34,22,15"
            + " e34,32,15 c12,10,26 e10,50,16,3,3 e15,56,16,0,3",
        /* 16 */ "W72 " + THREE + "p14,20 t15,14,2,2 t20,14,2,2 t25,14,2,2 t30,14,2,2 c15,13,2 c25,13,2 e32,14,11,1,0"
            + " e17,40,15,0,3 e35,46 e11,52,16,0,3 t64,16,1,0",
        /* 17 */ "T46,-1 e30,10,36,34 e26,11,43,26 e17,12,22,0,3 e28,8,25 e27,6,16,20,2 e18,3,10,4,1 e23,4,30 t13,7,1,9",
        /* 18 */ "W84 e9,12 e10,18,16,3,3 e11,24,16,0,3 e12,30,16,3,3 e13,36,16,4,3 e15,42,16,0,3 e8,46,0,8,3"
            + " e18,50,13,3,1 e28,54 e27,58,16,5,2 e31,62 e7,66 t68,11,6,2 c68,10,6 t70,16,1,5 e23,72,12 e35,76",
        /* 19 */ "A e36,14,0 e37,20,0 e38,16,3 e21,19,16,0,3",
        /* 20 */ "W24 e36,7,0 e37,0,0 e38,12,10 t8,13,8,2 c8,12,8",
    };

    static byte[] level(int id) {
        String spec = LEVELS[id];
        int sp = spec.indexOf(' ');
        String head = sp < 0 ? spec : spec.substring(0, sp);
        if (head.charAt(0) == 'W') wide(Integer.parseInt(head.substring(1)));
        else if (head.charAt(0) == 'A') arena();
        else { String[] h = head.substring(1).split(","); tall(Integer.parseInt(h[0]), Integer.parseInt(h[1])); }
        if (sp > 0) add(spec.substring(sp + 1));
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        b.write(16); b.write(16); b.write(cols); b.write(rows);
        for (int v : map) b.write(v == E ? SKY : v);
        if (spawn.size() > 255) throw new IllegalStateException("too many spawns in " + id);
        b.write(spawn.size());
        // groups by type, in ascending type order
        for (int t = 0; t <= 38; t++) {
            int n = 0;
            for (int[] e : spawn) if (e[0] == t) n++;
            if (n == 0) continue;
            b.write(t); b.write(n);
            for (int[] e : spawn) if (e[0] == t) {
                if (e[1] >= cols || e[2] >= rows) throw new IllegalStateException("spawn off map in " + id);
                b.write(e[1]); b.write(e[2]); b.write(e[3]);
            }
        }
        return b.toByteArray();
    }

    static void maps() throws IOException {
        List<byte[]> l = new ArrayList<>();
        for (int id = 0; id <= 20; id++) l.add(level(id));
        pack("map.pak", l);
    }
}
