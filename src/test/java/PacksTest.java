import static org.junit.Assert.*;

import java.io.*;
import java.nio.charset.StandardCharsets;
import org.junit.Test;

/** Reads the packs of src/main/resources directly and checks them against what GameScreen reads. */
public class PacksTest {
    static byte[][] pack(String name) throws IOException {
        try (DataInputStream in = new DataInputStream(PacksTest.class.getResourceAsStream("/" + name))) {
            byte[][] e = new byte[in.readUnsignedShort()][];
            for (int i = 0; i < e.length; i++) e[i] = new byte[in.readInt()];
            for (byte[] b : e) in.readFully(b);
            assertEquals(name + " has trailing bytes", -1, in.read());
            return e;
        }
    }

    /** Spawn types of a level, as parseLevel reads them. */
    static boolean[] types(byte[] d, int id) {
        int cols = d[2] & 255, rows = d[3] & 255, o = 4 + cols * rows, n = d[o++] & 255;
        assertEquals(16, d[0]);
        boolean[] t = new boolean[39];
        for (int i = 0; i < n;) {
            int type = d[o++] & 255, c = d[o++] & 255;
            t[type] = true;
            for (int k = 0; k < c; k++, i++, o += 3)
                assertTrue("spawn in map, level " + id, (d[o] & 255) < cols && (d[o + 1] & 255) < rows);
        }
        assertEquals("spawn data length, level " + id, d.length, o);
        return t;
    }

    @Test
    public void everyLevelHasStartAndGoal() throws IOException {
        byte[][] m = pack("map.pak");
        assertEquals(21, m.length);
        for (int id = 0; id <= 20; id++) {
            boolean[] t = types(m[id], id);
            assertTrue("player start, level " + id, t[0]);
            assertTrue("exit or boss, level " + id, t[22] || t[19] || t[21]);
        }
    }

    static final int[] SCRIPT_LEVEL = {0, 1, 2, 4, 9, 10, 12, 13, 16, 19, 20};

    @Test
    public void scriptsSplitAndMatchTheirLevels() throws IOException {
        byte[][] talk = pack("talk.pak"), m = pack("map.pak");
        assertEquals(12, talk.length);
        for (int s = 0; s < 12; s++) {
            String[] lines = new String(talk[s], StandardCharsets.UTF_8).split("`", -1);
            assertTrue("script " + s, lines.length > 2);
            int moves = 0;
            for (String l : lines) {
                assertFalse("empty line in script " + s, l.isEmpty());
                if (l.equals("8")) moves++;
            }
            if (s == 11) { assertEquals(0, moves); continue; }
            int id = SCRIPT_LEVEL[s];
            assertEquals("moves of script " + s, id == 0 || id == 10 ? 2 : 3, moves);
            boolean[] t = types(m[id], id);
            assertTrue("type 36 in level " + id, t[36]);
            assertTrue("type 37 in level " + id, moves == 2 || t[37]);
        }
    }

    @Test
    public void tilesAndTemplates() throws IOException {
        byte[][] tiles = pack("tiles.pak");
        int n = tiles[0][0] & 255;
        assertEquals(n + 1, tiles.length);
        assertEquals("tile 0 is a crate", 3, tiles[0][1]);
        byte[][] spr = pack("sprite.pak");
        for (int t = 0; t <= 38; t++) {
            DataInputStream d = new DataInputStream(new ByteArrayInputStream(spr[t]));
            int frames = d.readUnsignedByte();
            for (int f = 0; f < frames; f++) {
                int img = d.readUnsignedShort();
                assertTrue(img > 38 && spr[img].length > 0);
                d.skipBytes(2);
            }
            int anims = d.readUnsignedByte();
            assertTrue("anims of " + t, anims >= (t == 0 ? 32 : 5));
            for (int a = 0; a < anims; a++) {
                int len = d.readUnsignedByte();
                assertTrue(len > 0);
                for (int k = 0; k < len; k++) assertTrue(d.readUnsignedByte() < frames);
            }
            assertEquals("boxes of " + t, 7, d.readUnsignedByte());
            d.skipBytes(7 * 5 + 1);
            assertEquals(0, d.available());
        }
    }
}
