/*
 * Drives a full save and reload through the game's own input. The values the record holds are set
 * to distinct values, the save is confirmed, and then they are wiped before 继续游戏 so that the final
 * asserts can only pass if they came back from the record.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;
import org.junit.Test;

// Saving at a save point, and 继续游戏 from the title reading the save record back.
public class SaveTest extends GameHarness {
    private static final int STAGE = 11;     // a stage (5-24) whose map has a save point (code 34)

    @Test
    public void savePointSavesAndContinueResumes() throws Exception {
        toTitle();
        assertFalse("a fresh install has no save", getBool("hasSave"));
        set("cursor", 1);
        // Cursor 1 is the continue entry, and without a save the state stays 2.
        press(FIRE);
        assertEquals("没有存档: continue does nothing", 2, state());

        loadStage(STAGE, 0);
        Actor hero = player();
        assertTrue("walk into the save zone (Item 35)",
                hold(RIGHT, () -> (Boolean) call("isInSaveZone", hero.posX, hero.posY), 5000));
        // FIRE is pressed only once the hero is standing still, with none of the jump, fall,
        // knockback or transform flags set.
        waitFor(() -> !hero.jumping && !hero.falling && !hero.knockedBack && !hero.transforming, 1000);
        // what the save record holds besides the stage
        boolean[] storySeen = {true, true, false, true};
        boolean[] formUnlocked = {true, false, true};
        // Values are copied into the arrays get returns, so the game keeps its own array objects.
        System.arraycopy(storySeen, 0, get("storySeen"), 0, 4);
        System.arraycopy(formUnlocked, 0, get("formUnlocked"), 0, 3);
        set("currentForm", (byte) 3);
        set("throwWeapon", (byte) 2);
        hero.hp = 123;
        hero.money = 77;
        press(FIRE);
        assertEquals("是否存档？", 27, screen());
        press(SOFT_L);
        assertEquals("saved, back to play", 11, screen());
        // The position is taken after saving, so it can be compared with where continue places the
        // hero.
        int savedX = hero.posX;
        int savedY = hero.posY;

        // With false the store is not created, and openRecordStore throws if the save did not make
        // it.
        RecordStore rs = RecordStore.openRecordStore("devil", false);
        assertEquals(1, rs.getNumRecords());
        assertEquals("the record is 49 bytes", 49, rs.getRecord(1).length);
        rs.closeRecordStore();

        toTitle();
        assertTrue(getBool("hasSave"));
        System.arraycopy(new boolean[4], 0, get("storySeen"), 0, 4);
        System.arraycopy(new boolean[3], 0, get("formUnlocked"), 0, 3);
        set("currentForm", (byte) 0);
        set("throwWeapon", (byte) 0);
        set("cursor", 1);
        press(FIRE);
        assertTrue("继续游戏 loads the saved stage",
                waitFor(() -> state() == 8 && getInt("stage") == STAGE && player() != null, 10000));
        Actor back = player();
        assertNotNull(back);
        assertArrayEquals(storySeen, (boolean[]) get("storySeen"));
        assertArrayEquals(formUnlocked, (boolean[]) get("formUnlocked"));
        assertEquals(3, getInt("currentForm"));
        assertEquals(2, getInt("throwWeapon"));
        assertEquals("HP", 123, back.hp);
        assertEquals("money", 77, back.money);
        // Only the 16-pixel tile must match, not the pixel position; for example a saved x of 200
        // is tile 12.
        assertEquals("at the save point's tile", savedX / 16, back.posX / 16);
        assertEquals(savedY / 16, back.posY / 16);
    }
}
