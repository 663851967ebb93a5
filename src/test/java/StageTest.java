/*
 * Loads each of stages 0 to 25 and checks that the hero's start cell in the front layer holds the
 * entry marker for the current entry point. It then walks a fixed route of exits from stage 0 to
 * stage 25, placing the hero on each exit cell and waiting for the next stage to finish loading.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

// The game data: every stage loads with its entry, and the exits lead from stage 0 to stage 25.
public class StageTest extends GameHarness {

    // The entry marker loadStage looks for: 39/40 in stages 0-4, 54/55/56 in stages 5-25.
    private static int marker(int stage, int entryPoint) {
        // For example, stage 3 with entry point 1 looks for 40, and stage 7 with entry point 2
        // looks for 56.
        return stage < 5 ? 39 + entryPoint : 54 + entryPoint;
    }

    private static void assertEntryFound(int stage) {
        byte[][] front = (byte[][]) get("tileMap");
        assertEquals("stage " + stage + " starts the hero on its entry marker",
                marker(stage, getInt("entryPoint")), front[getInt("playerCol")][getInt("playerRow")]);
    }

    @Test
    public void everyStageLoadsWithItsEntry() {
        tick(10);
        for (int stage = 0; stage < 26; stage++) {
            loadStage(stage, 0);
            assertEntryFound(stage);
        }
    }

    @Test
    public void theExitsLeadFromStageZeroToTheBoss() {
        tick(10);
        boolean[] storySeen = (boolean[]) get("storySeen");
        for (int i = 0; i < 4; i++) {
            storySeen[i] = true;     // the stories seen, so that the exits are open
        }
        int[] path = {0, 1, 2, 3, 4, 6, 8, 9, 13, 15, 16, 17, 18, 20, 21, 22, 23, 24, 25};
        loadStage(0, 0);
        for (int i = 1; i < path.length; i++) {
            int from = path[i - 1];
            // Exits are code 48 in stages 0-4, code 13 in stage 13 and code 12 elsewhere; from
            // stage 9 the code is 12.
            int code = from < 5 ? 48 : from == 13 ? 13 : 12;
            int[] cell = cell(code);
            assertTrue("stage " + from + " has exit " + code, cell != null);
            // The hero is put at the centre of the exit cell horizontally, with feet on its bottom
            // edge: cell (3, 5) gives x 56 and y 96.
            player().posX = cell[0] * 16 + 8;
            player().posY = (cell[1] + 1) * 16;
            int to = path[i];
            assertTrue("exit " + code + " of stage " + from + " loads stage " + to,
                    waitFor(() -> getInt("stage") == to && state() == 8 && !getBool("wipeActive"), 10000));
            assertEntryFound(to);
        }
    }
}
