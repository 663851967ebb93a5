/*
 * The tests run in name order, so one MIDlet in this JVM goes from its splash (a_) to quitting
 * (z_). z_ must come last because nothing can be played after the MIDlet ends. Every test from c_
 * on reaches the title menu through toTitle or choose, so it can start wherever the previous test
 * left the game. The states checked are 0 splash, 9 music prompt, 2 title, 3 help, 4 about and 45
 * music setting.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

// The start, the title menu and its screens, and 退出 (last: it ends the MIDlet).
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest extends GameHarness {

    // Moves the title menu's cursor with the right key to an item, then selects it with fire.
    private static void choose(int item) {
        toTitle();
        // Only RIGHT is pressed, which relies on the wrap from the last item back to 0. An item
        // number outside the menu would loop here forever.
        while (getInt("cursor") != item) {
            press(RIGHT);
        }
        press(FIRE);
    }

    @Test
    public void a_startShowsSplashThenMusicPromptThenTitle() {
        game();
        // This holds only in the first test to run: game() has just started the MIDlet, and the
        // state leaves 0 once the splash ends.
        assertEquals("splash", 0, state());
        assertTrue("music prompt", waitFor(() -> state() == 9, 5000));
        // Left soft answers 是. The harness's begin answers the same prompt with right soft.
        press(SOFT_L);
        assertTrue("music on after 是", getBool("soundOn"));
        assertTrue("title menu", waitFor(() -> state() == 2, 3000));
    }

    @Test
    public void b_freeModeSmsLimitsWithoutFreeNumber() {
        game();
        assertTrue(getBool("isFreeMode"));
        int[] limits = (int[]) get("smsLimits");
        assertArrayEquals(new int[] {4, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2}, limits);
    }

    @Test
    public void c_titleMenuBrowsesWrappingAndSelects() {
        toTitle();
        set("cursor", 0);
        // The last index comes from the menu strings, so the wrap check holds however many items
        // the menu has.
        int last = GameStrings.mainMenuOptions.length - 1;
        press(LEFT);
        assertEquals("left from the first item wraps", last, getInt("cursor"));
        press(RIGHT);
        assertEquals("right from the last item wraps", 0, getInt("cursor"));
        // Two RIGHT presses from 0 give item 2. Left soft then opens help (state 3) without fire.
        press(RIGHT);
        press(RIGHT);
        assertEquals(2, getInt("cursor"));
        assertEquals("title", 2, state());
        press(SOFT_L);
        assertEquals("left soft selects 游戏帮助", 3, state());
    }

    @Test
    public void d_helpTurnsPagesAndGoesBack() {
        // The help fits one page of 11 lines in the emulator's font; 4 lines a page make it page.
        int lines = getInt("linesPerPage");
        set("linesPerPage", 4);
        // The finally block restores linesPerPage even when an assertion fails, so later tests in
        // this JVM see the game's own page size.
        try {
            choose(2);
            assertEquals(3, state());
            assertTrue(getBool("hasNextPage"));
            // This is ceiling division: 10 lines at 4 a page give (10 - 1) / 4 + 1 = 3 pages.
            int pages = (((String[]) get("helpLines")).length - 1) / 4 + 1;
            for (int p = 1; p <= pages; p++) {
                press(SOFT_L);
                // Each left soft turns one page, and the last turn wraps back: with 3 pages the
                // checks expect 1, 2, then 0.
                assertEquals("page after " + p + " turn(s)", p % pages, getInt("helpPage"));
            }
        } finally {
            set("linesPerPage", lines);
        }
        press(SOFT_R);
        assertTrue("back to the title", waitFor(() -> state() == 2, 3000));
    }

    @Test
    public void e_aboutGoesBack() {
        choose(3);
        assertEquals(4, state());
        assertTrue(((String[]) get("aboutLines")).length > 0);
        press(SOFT_R);
        assertTrue("back to the title", waitFor(() -> state() == 2, 3000));
    }

    @Test
    public void f_musicSettingTogglesAndAPauseStopsIt() {
        choose(4);
        assertEquals(45, state());
        boolean on = getBool("soundOn");
        press(FIRE);
        assertEquals(!on, getBool("soundOn"));
        press(RIGHT);
        assertEquals(on, getBool("soundOn"));
        // Two toggles bring back the starting value. If the music started off, one more fire turns
        // it on, so the player can be checked as STARTED.
        if (!on) {
            press(FIRE);
        }
        javax.microedition.media.Player music = (javax.microedition.media.Player) get("midiPlayer");
        assertEquals("the music plays", javax.microedition.media.Player.STARTED, music.getState());
        // hideNotify is called directly by reflection, in place of the platform calling it when
        // the phone pauses the MIDlet.
        call("hideNotify");     // the phone pauses the game
        assertTrue("the sound is off", !getBool("soundOn"));
        assertTrue("and so is the music", music.getState() != javax.microedition.media.Player.STARTED);
        press(SOFT_R);
        assertEquals("back to the title menu", 2, state());
    }

    @Test
    public void z_quitEndsTheMidlet() {
        choose(5);
        // A null MIDlet context is how the emulator shows that the MIDlet was destroyed. The
        // harness keeps one canvas per JVM, so nothing useful can run after this.
        assertTrue("MIDlet destroyed",
                waitFor(() -> org.microemu.MIDletBridge.getMIDletContext(iApp.instance) == null, 5000));
        assertNull(org.microemu.MIDletBridge.getMIDletContext(iApp.instance));
    }
}
