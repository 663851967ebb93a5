/*
 * Each test loads stage 1 at entry point 0 through the harness, drives the canvas only with key
 * presses, and after each press reads its private fields by reflection. The screen numbers checked
 * are values of gameScreen: 16 the system menu, 14 settings, 15 help, 20 status and 11 play.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

// The system menu (left soft in play) with its four choices, and the status screen (right soft).
public class InGameMenuTest extends GameHarness {

    @Test
    public void systemMenuChoices() {
        loadStage(1, 0);
        press(SOFT_L);
        assertEquals("system menu", 16, screen());
        // The selection opens on choice 0, so the DOWN presses below count positions from there.
        assertEquals(0, getInt("pauseSelection"));

        press(DOWN);
        assertEquals(1, getInt("pauseSelection"));
        press(FIRE);
        assertEquals("游戏设置", 14, screen());
        boolean on = getBool("soundOn");
        press(FIRE);
        assertEquals("fire toggles the music", !on, getBool("soundOn"));
        press(LEFT);
        assertEquals(on, getBool("soundOn"));
        press(SOFT_R);
        assertEquals(16, screen());

        press(DOWN);
        press(FIRE);
        assertEquals("游戏帮助", 15, screen());
        assertEquals(0, getInt("pauseHelpScroll"));
        // The check is <= rather than == because the scroll keeps changing while DOWN is held and
        // can pass -20 between polls.
        assertTrue("8 scrolls the text up", hold(DOWN, () -> getInt("pauseHelpScroll") <= -20, 3000));
        int low = getInt("pauseHelpScroll");
        assertTrue("2 scrolls it back", hold(UP, () -> getInt("pauseHelpScroll") == 0, 3000));
        // With no key held, a 200 ms wait would show any further step past the top.
        sleep(200);
        assertEquals("not past the top", 0, getInt("pauseHelpScroll"));
        assertTrue(low < 0);
        press(SOFT_R);
        assertEquals(16, screen());

        // The selection is 2 after the two DOWN presses, so two UP presses reach 0 with no wrap.
        press(UP);
        press(UP);
        assertEquals(0, getInt("pauseSelection"));
        press(FIRE);
        assertEquals("继续游戏", 11, screen());

        press(SOFT_L);
        press(UP);
        // After the menu is reopened, one UP from choice 0 lands on 3, the last of the four.
        assertEquals("up from the first choice wraps", 3, getInt("pauseSelection"));
        press(FIRE);
        assertTrue("返回菜单", waitFor(() -> state() == 2, 5000));
    }

    @Test
    public void statusScreenChoosesAmongFormsGained() {
        loadStage(1, 0);
        // This is the canvas's own array, so writing its elements changes what the status screen
        // offers.
        boolean[] formUnlocked = (boolean[]) get("formUnlocked");
        formUnlocked[0] = true;
        formUnlocked[1] = false;
        formUnlocked[2] = true;
        set("currentForm", (byte) 0);
        press(SOFT_R);
        assertEquals("status screen", 20, screen());
        // With formUnlocked[0] and [2] set and [1] clear, RIGHT goes 0 -> 1 -> 3 -> 1: form 2 is
        // skipped and 0 never comes back.
        press(RIGHT);
        assertEquals(1, getInt("currentForm"));
        press(RIGHT);
        assertEquals("form 2 not gained: skipped", 3, getInt("currentForm"));
        press(RIGHT);
        assertEquals("wraps", 1, getInt("currentForm"));
        press(LEFT);
        assertEquals(3, getInt("currentForm"));
        press(SOFT_L);
        assertEquals("back to play", 11, screen());
    }
}
