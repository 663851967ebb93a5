/*
 * Checks the game's helper rules against one running game, started once in startGame and shared by
 * every test. wrapText must lose no characters, keep each line within the width and fill each line
 * before breaking, with '\n' and ASCII ',' forcing breaks. rectsOverlap must need a shared area
 * larger than its margin, and a non-looping sprite animation must time each frame by column 6 of
 * its frames table. Each map test calls loadRulesMap itself, so the shared map state does not
 * depend on the order the tests run in.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import org.junit.BeforeClass;
import org.junit.Test;

// The rules the screens rest on: text wrapping, rectangle overlap, sprite playback, the map loader
// and the camera's bounds. The MIDlet runs (for the font, images and resources) but is left idle.
public class RulesTest extends GameHarness {

    @BeforeClass
    public static void startGame() {
        game();
    }

    @Test
    public void wrapTextBreaksAtWidthNewlineAndComma() {
        Font font = GameCanvas.gameFont;
        String text = "很久以前，黑风山的魔王为祸四方，后来被一位高人封印在了山下。";
        int width = 100;
        // The line count depends on the font's metrics, so the test checks properties of the lines
        // rather than fixed strings.
        String[] lines = ImageLoader.wrapText(text, width);
        assertTrue(lines.length > 1);
        assertEquals("no text lost", text, String.join("", lines));
        for (int i = 0; i < lines.length; i++) {
            assertTrue("line " + i + " fits", font.stringWidth(lines[i]) <= width);
            if (i + 1 < lines.length) {
                // Adding the next line's first character must overflow the width, so no line is
                // broken early.
                assertTrue("line " + i + " is full", font.stringWidth(lines[i] + lines[i + 1].charAt(0)) > width);
            }
        }
        assertArrayEquals(new String[] {"甲乙", "丙"}, ImageLoader.wrapText("甲乙\n丙", 200));
        // Two newlines in a row give an empty line, so blank lines survive.
        assertArrayEquals(new String[] {"甲", "", "乙"}, ImageLoader.wrapText("甲\n\n乙", 200));
        assertArrayEquals("',' ends an entry", new String[] {"甲", "乙"}, ImageLoader.wrapText("甲,乙", 200));
        // A ',' directly followed by '\n' makes one break, not two.
        assertArrayEquals("',' then '\\n': one break", new String[] {"甲", "乙"}, ImageLoader.wrapText("甲,\n乙", 200));
    }

    @Test
    public void wrapTextEntryFillingALineAddsNoEmptyLine() {
        // the ',' is not drawn: an entry as wide as the line must not be followed by an empty line
        int width = GameCanvas.gameFont.stringWidth("甲乙");
        // The width is exactly that of "甲乙", so the entry fills its line and the ',' is not
        // counted against it.
        assertArrayEquals(new String[] {"甲乙", "丙"}, ImageLoader.wrapText("甲乙,丙", width));
    }

    @Test
    public void rectsOverlapNeedsSharedArea() {
        // Arguments are x, y, w, h of each rectangle, then the margin; 0-10 and 5-15 share a 5 by
        // 5 area.
        assertTrue(ImageLoader.rectsOverlap(0, 0, 10, 10, 5, 5, 10, 10, 0));
        assertTrue("inside", ImageLoader.rectsOverlap(0, 0, 10, 10, 2, 2, 3, 3, 0));
        // Touching at x = 10 shares no area, so ranges are treated as half-open.
        assertFalse("edges touching on x", ImageLoader.rectsOverlap(0, 0, 10, 10, 10, 0, 10, 10, 0));
        assertFalse("edges touching on y", ImageLoader.rectsOverlap(0, 0, 10, 10, 0, 10, 10, 10, 0));
        // The x ranges overlap, but y 0-10 and 20-30 do not, and both axes must overlap.
        assertFalse("overlap on x only", ImageLoader.rectsOverlap(0, 0, 10, 10, 5, 20, 10, 10, 0));
        assertFalse("either order", ImageLoader.rectsOverlap(5, 20, 10, 10, 0, 0, 10, 10, 0));
        assertTrue("overlap 5 > margin 4", ImageLoader.rectsOverlap(0, 0, 10, 10, 5, 5, 10, 10, 4));
        assertFalse("overlap 5, margin 5", ImageLoader.rectsOverlap(0, 0, 10, 10, 5, 5, 10, 10, 5));
    }

    @Test
    public void nonLoopingSpriteHoldsItsLastFrameAndFinishes() {
        ActorTemplate t = new ActorTemplate("/spr/light1.sprite", "/spr/light1.png");
        short[][] frames = ((short[][][]) get(t, "frames"))[0];
        assertFalse("light1's animation 0 is non-looping (the hit spark)", ((boolean[]) get(t, "loops"))[0]);
        int last = frames.length - 1;
        t.setAnimation(0);
        int start = 0;     // the update at which the current frame was entered
        int twos = 0;
        for (int u = 1; u <= 40; u++) {
            int frame = t.frame;
            t.update();
            if (t.frame != frame) {
                // When the frame changes at update u, the old frame has lasted u - start updates,
                // exactly its column-6 count, and the new frame starts at frameTick 0.
                assertEquals("frame " + frame + " lasts its ticks", frames[frame][6], u - start);
                assertEquals("frame " + t.frame + " entered", 0, t.frameTick);
                start = u;
            } else {
                assertEquals(u - start, t.frameTick);
            }
            // finished turns true once the last frame has run for its own count, and stays true
            // because the frame is held.
            boolean end = t.frame == last && u - start >= frames[last][6];
            assertEquals("finished after update " + u, end, t.finished);
            if (t.frame == last && t.frameTick == 2) {
                twos++;
            }
        }
        assertEquals("holds the last frame", last, t.frame);
        assertEquals("frameTick reads 2 once on the last frame", 1, twos);
        // Setting the same animation again restarts it, resetting frame, frameTick and finished.
        t.setAnimation(0);
        assertEquals(0, t.frame);
        assertEquals(0, t.frameTick);
        assertFalse(t.finished);
    }

    // src/test/resources/map/rules.map: 20x24 tiles of 16; back -1 in rows 22-23, back(0,0)=5;
    // front (2,1)=7, (1,2)=9, (19,23)=48; messages "hi" at cell 22, "exit here" at cell 456.
    private static void loadRulesMap() {
        call("loadMap", "/map/rules.map", "/map/map_1.png");
    }

    @Test
    public void loadMapReadsLayoutAndMessages() {
        loadRulesMap();
        assertEquals(20, getInt("mapCols"));
        assertEquals(24, getInt("mapHeight"));
        assertEquals(16, getInt("tileWidth"));
        assertEquals(16, getInt("tileHeight"));
        byte[][] back = (byte[][]) get("backLayer");
        byte[][] front = (byte[][]) get("tileMap");
        // Layers are indexed [column][row]: 20 columns, each of 24 rows.
        assertEquals("[tx][ty]", 20, back.length);
        assertEquals(24, back[0].length);
        assertEquals(5, back[0][0]);
        assertEquals(0, back[1][0]);
        assertEquals(0, back[5][21]);
        assertEquals(-1, back[5][22]);
        assertEquals(-1, back[19][23]);
        assertEquals("front (2,1)", 7, front[2][1]);
        assertEquals("front (1,2)", 9, front[1][2]);
        assertEquals(0, front[1][1]);
        // (19, 23) is the bottom-right cell of the 20 by 24 grid.
        assertEquals("the last cell", 48, front[19][23]);
        Image tiles = ImageLoader.load("/map/map_1.png");
        // tileCount counts whole 16-pixel tiles in the tileset; integer division drops any partial
        // edge.
        assertEquals((tiles.getWidth() / 16) * (tiles.getHeight() / 16), getInt("tileCount"));

        assertTrue(getBool("hasMapMessages"));
        assertArrayEquals(new int[] {22, 456}, (int[]) get("infoValues"));
        assertArrayEquals(new String[] {"hi", "exit here"}, (String[]) get("infoLines"));
        // findMessage returns the index of a value in infoValues (456 is at 1), or -1 for a value
        // not listed, such as 23.
        assertEquals(1, call("findMessage", 456));
        assertEquals(-1, call("findMessage", 23));
    }

    @Test
    public void cameraStaysWithinTheMap() {
        loadRulesMap();     // 320 x 384 px: the camera can go 80 px right and 64 px down
        assertEquals(0, getInt("cameraX"));
        assertEquals(0, getInt("cameraY"));
        for (int i = 0; i < 30; i++) {
            // 80 is not a multiple of 7, since 11 steps reach 77, so the next step must stop at
            // -80 rather than overshoot to -84.
            call("scrollCamera", 0, 7, 7, true, false, false);
            assertTrue(getInt("cameraX") >= -80);
        }
        assertEquals("right edge", -80, getInt("cameraX"));
        // At the edge scrollCamera returns false, as the camera cannot move further.
        assertEquals(false, call("scrollCamera", 0, 7, 7, true, false, false));
        for (int i = 0; i < 30; i++) {
            call("scrollCamera", 0, 7, 7, false, false, false);
            assertTrue(getInt("cameraX") <= 0);
        }
        assertEquals("left edge", 0, getInt("cameraX"));
        assertEquals(false, call("scrollCamera", 0, 7, 7, false, false, false));
        for (int i = 0; i < 30; i++) {
            // With first argument 1 the camera moves vertically: the last flag scrolls down, the
            // fifth scrolls up; 64 is likewise reached by clamping, since 9 steps of 7 give 63.
            call("scrollCamera", 1, 7, 7, false, false, true);
            assertTrue(getInt("cameraY") >= -64);
        }
        assertEquals("bottom edge", -64, getInt("cameraY"));
        for (int i = 0; i < 30; i++) {
            call("scrollCamera", 1, 7, 7, false, true, false);
            assertTrue(getInt("cameraY") <= 0);
        }
        assertEquals("top edge", 0, getInt("cameraY"));
    }
}
