import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

// 新游戏: the intro, the opening scene read a while and skipped with 0, then stage 0's story played with fire into play.
public class NewGameTest extends GameHarness {

    @Test
    public void newGameRunsIntroOpeningAndStoryIntoPlay() {
        toTitle();
        set("cursor", 0);
        press(FIRE);
        assertTrue("intro text", waitFor(() -> state() == 47, 3000));
        int scrolled = getInt("storyScroll");
        assertTrue("8 held speeds the intro on to the opening scene",
                hold(DOWN, () -> state() == 49, 20000));
        assertTrue(scrolled < getInt("storyScroll"));
        // 5 ms ticks speed up the scene; 50 ms are restored before 0 is pressed.
        tick(5);
        while (getInt("sceneStep") < 5) {
            press(FIRE);     // read some lines of the opening scene, then skip the rest
        }
        tick(50);
        press(KEY0);
        assertTrue("0 skips to stage 0", waitFor(() -> state() == 8 && getInt("stage") == 0, 10000));

        // The story may show screen 24 before its first line (screen 10).
        assertTrue("stage 0's story starts", waitFor(() -> screen() == 24 || screen() == 10, 5000));
        tick(5);     // the story waits 30 ticks before a line can be moved on; shorten the ticks
        try {
            assertTrue("a line opens", waitFor(() -> screen() == 10, 10000));
            int line = getInt("sceneStep");
            int phase = getInt("phase");
            boolean[] storySeen = (boolean[]) get("storySeen");
            long end = System.currentTimeMillis() + 60000;
            boolean advanced = false;
            while (!storySeen[0] && System.currentTimeMillis() < end) {
                if (screen() == 10) {
                    press(FIRE);
                }
                // Any change of phase or line after fire counts as progress.
                advanced |= getInt("phase") != phase || getInt("sceneStep") != line;
                sleep(20);
            }
            assertTrue("fire moves the dialogue on", advanced);
            assertTrue("the story ends", storySeen[0]);
            assertEquals("in play", 11, screen());
            assertEquals(0, getInt("stage"));
        } finally {
            // Restored even on failure, since later tests in this JVM need 50 ms ticks.
            tick(50);
        }
    }
}
