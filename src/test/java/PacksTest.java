/*
 * Builds a GameScreen for each level in turn after setting the static world and level it loads
 * from, then inspects the fields it filled through reflection. Ids 0 to 9 are world 0; ids 10 to
 * 20 are world 1, levels 0 to 10.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** Every level of the packs through GameScreen's own loading: its player, its goal, its script. */
public class PacksTest {
	@BeforeClass
	public static void boot() {
		Host.boot();
		new Controller(null);
	}

	@Test
	public void everyLevelLoadsWithAPlayerAGoalAndTheHelpersOfItsScript() throws Exception {
		for (int id = 0; id <= 20; id++) {
			GameScreen.world = (byte) (id < 10 ? 0 : 1);
			GameScreen.level = (byte) (id < 10 ? id : id - 10);
			GameScreen game = new GameScreen();
			assertNotNull("player of level " + id, Host.get(game, "player"));
			boolean goal = false;
			for (short[] spawn : (short[][]) Host.get(game, "spawnList"))
				goal |= spawn[0] == 22 || spawn[0] == 19 || spawn[0] == 21;
			assertTrue("exit or boss of level " + id, goal);
			// Only a level that opens in phase 1 has its script checked.
			if (GameScreen.phase != 1)
				continue;
			int moves = 0;
			for (String line : (String[]) Host.get(game, "dialogLines")) {
				assertFalse("empty line in the script of level " + id, line.length() == 0);
				if (line.equals("8"))
					moves++;
			}
			// Level 0 needs two lines reading "8", every other level three; a level with three
			// also needs secondSprite set.
			assertEquals("moves of level " + id, GameScreen.level == 0 ? 2 : 3, moves);
			assertNotNull("type 36 of level " + id, Host.get(game, "trackedSprite"));
			assertTrue("type 37 of level " + id, moves == 2 || Host.get(game, "secondSprite") != null);
		}
	}
}
