/*
 * Each test puts the hero into a stage with loadStage, which writes a new hero's stats into
 * savedStats. It then sets fields by reflection to reach the case it wants, plays with key presses
 * and waits on actor fields that the game loop changes. Enemies and props come from actor(kind),
 * the first enabled actor of that kind. Flags set here, such as storySeen, stay set for later
 * tests in the same JVM.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

// Play: moving, jumping, hitting an enemy, touching one, throwing weapons, stage 4's story, a pickup, a box, a platform and a saw, an exit, losing (HP gone) and winning (the boss beaten).
public class PlayTest extends GameHarness {

    // Walks up to the actor and presses fire until its hp drops below the given hp.
    private static boolean hit(Actor enemy, int hp) {
        // The hero walks toward the enemy on whichever side it is until they are under 36 pixels
        // apart on x. That is inside the 40-pixel limit below, so one approach does not at once
        // trigger another.
        hold(enemy.posX > player().posX ? RIGHT : LEFT, () -> Math.abs(enemy.posX - player().posX) < 36, 8000);
        long end = System.currentTimeMillis() + 8000;
        while (enemy.hp >= hp && System.currentTimeMillis() < end) {
            // Before each press, the hero re-approaches if the enemy has drifted over 40 pixels
            // away or the hero is facing away from it.
            if (Math.abs(enemy.posX - player().posX) > 40 || (enemy.posX > player().posX) != player().facingRight) {
                hold(enemy.posX > player().posX ? RIGHT : LEFT, () -> Math.abs(enemy.posX - player().posX) < 36, 2000);
            }
            press(FIRE);
        }
        // Success means hp fell below the value passed in, so passing 1 for a boss at 1 HP asks
        // for a hit that takes it to 0.
        return enemy.hp < hp;
    }

    @Test
    public void heroWalksJumpsAndHitsAnEnemy() {
        loadStage(1, 0);
        Actor hero = player();
        int x = hero.posX;
        int y = hero.posY;
        hold(RIGHT, () -> player().posX > x + 30, 3000);
        assertTrue("walking right moves the hero right", hero.posX > x + 30);
        assertTrue(hero.facingRight);
        // The hero's starting height is waited for again, so the jump starts from the ground.
        waitFor(() -> hero.posY == y, 1000);
        // Screen y grows downward, so posY under y - 10 means at least 10 pixels above the ground.
        assertTrue("jumping leaves the ground", hold(UP, () -> hero.posY < y - 10, 2000));
        assertTrue("and lands again", waitFor(() -> hero.posY == y && !hero.jumping, 3000));

        Actor enemy = actor(1);
        assertNotNull("stage 1 has an enemy (kind 1)", enemy);
        int hp = enemy.hp;
        assertEquals("an enemy starts with full HP", enemy.maxHealth, hp);
        int combo = getInt("comboCount");
        assertTrue("fire hits the enemy: its HP drops", hit(enemy, hp));
        sleep(800);      // the rest of the attack
        // hit stops pressing fire once the HP drops. The 800 ms wait lets any later hits of the
        // same attack be counted before the check for exactly one.
        assertEquals("one press of fire is one hit", combo + 1, getInt("comboCount"));
    }

    @Test
    public void anEnemyTouchedHurtsByItsPowerAndThrownWeaponsHitIt() {
        loadStage(1, 0);
        Actor hero = player();
        Actor enemy = actor(1);
        // With range and reach at 0 the enemy neither moves nor attacks, so any damage comes from
        // touching it.
        enemy.range = 0;     // it stays where it is and does not attack
        enemy.reach = 0;
        int hp = hero.hp;
        assertTrue("walk into the enemy", hold(RIGHT, () -> hero.flashing, 8000));
        // For example, with hp 200, power 30 and defense 10, the hero should be left with 180.
        assertEquals("the touch costs the enemy's power", hp - (enemy.attackPower - hero.defense), hero.hp);
        waitFor(() -> !hero.flashing && !hero.knockedBack, 5000);
        // The hero backs off until more than 70 pixels separate them, and the single RIGHT press
        // below turns him back to face the enemy.
        hold(LEFT, () -> enemy.posX - hero.posX > 70, 5000);
        press(RIGHT);     // in the watermelon's reach, facing the enemy

        int gold = 100;
        hero.money = gold;
        // 35 is the '#' key. This test has not yet set throwWeapon, so the money must not change.
        press(35);
        sleep(1000);
        assertEquals("# with no weapon picked up costs nothing", gold, hero.money);
        // The weapons are tried in the order 2 then 1. Each throw must lower the enemy's HP and
        // take 20, leaving 80 and then 60.
        for (int weapon = 2; weapon >= 1; weapon--) {
            set("throwWeapon", (byte) weapon);
            int before = enemy.hp;
            press(35);
            assertTrue("weapon " + weapon + " thrown hits the enemy", waitFor(() -> enemy.hp < before, 3000));
            gold -= 20;
            assertEquals("each throw costs 20", gold, hero.money);
            sleep(1000);
        }
    }

    @Test
    public void aRedBottleShowsItsBannerAndRaisesMaxHp() {
        loadStage(14, 0);      // a red bottle (Item 33) ahead of the entry
        Actor hero = player();
        int max = hero.maxHealth;
        assertTrue("walking into the bottle picks it up", hold(RIGHT, () -> getBool("redPotionNotice"), 6000));
        sleep(250);
        assertTrue("得到红魔瓶 stays up", getBool("noticeActive") && getBool("redPotionNotice") && getInt("frameCounter") > 2);
        // The higher max HP arrives after the banner, so it is waited for rather than checked at
        // once.
        assertTrue("max HP +50 once the bottle reaches the HUD", waitFor(() -> hero.maxHealth == max + 50, 3000));
    }

    @Test
    public void formOneTakesHoldOfABoxAndPushesAndPullsIt() {
        ((boolean[]) get("storySeen"))[2] = true;      // stage 6's story seen
        // Since storySeen[2] was set before loading, the stage starts in play without its story.
        loadStage(6, 0);
        Actor hero = player();
        ((boolean[]) get("formUnlocked"))[0] = true;
        set("currentForm", (byte) 1);
        // Kind 120 is the box here and the platform in stage 13, so what it is depends on the
        // stage.
        Actor box = actor(120);
        assertNotNull("stage 6 has a box (map code 36)", box);
        // 42 is the '*' key, which should turn the hero into currentForm, set to 1 just above.
        press(42);
        assertTrue("* turns the hero into form 1", waitFor(() -> hero.form == 1 && !hero.transforming, 3000));
        // Screen 27 is the save offer met on the way. Right soft dismisses it before the walk goes
        // on.
        assertTrue("on the way, stage 6 offers a save at its save point", hold(RIGHT, () -> screen() == 27, 5000));
        press(SOFT_R);
        assertTrue("walks up to the box", hold(RIGHT, () -> hero.posX + 12 >= box.posX - 16, 5000));
        // RIGHT is held 300 ms more with a condition that never holds, to show the box blocks
        // further walking.
        hold(RIGHT, () -> false, 300);
        // The hero's right edge, posX plus half his width, must stay left of posX - 16 on the box.
        assertTrue("the box stops the walk", hero.posX + hero.width / 2 < box.posX - 16);
        press(FIRE);
        assertTrue("fire takes hold of the box", hero.holdingBox);
        assertEquals(46, hero.animation);
        int x = box.posX;
        // A push must move the box more than 20 pixels right. The pull below must bring it left of
        // where it started, with the hold kept.
        hold(RIGHT, () -> box.posX > x + 20, 3000);
        assertTrue("right pushes it", box.posX > x + 20);
        hold(LEFT, () -> box.posX < x, 3000);
        assertTrue("left pulls it", box.posX < x && hero.holdingBox);
    }

    @Test
    public void aPlatformCarriesTheHeroAndASawHurtsHim() {
        loadStage(13, 0);
        Actor hero = player();
        Actor platform = actor(120);
        assertNotNull("stage 13 has a moving platform (map code 17)", platform);
        assertTrue("walk under it", hold(RIGHT, () -> hero.posX > platform.posX + 16, 8000));
        // An idle platform below y 260 has come down within the hero's jump.
        assertTrue("it comes down", waitFor(() -> platform.idle && platform.posY > 260, 8000));
        press(UP);
        // The hero has landed when his posY equals the platform's and he is neither jumping nor
        // falling.
        assertTrue("jump onto it", waitFor(() -> hero.posY == platform.posY && !hero.jumping && !hero.falling, 3000));
        assertTrue("it carries the hero up", waitFor(() -> hero.posY < 220 && hero.posY == platform.posY, 5000));

        // Reloading replaces the stage's actors, so hero and platform above no longer take part;
        // player() is read afresh below.
        loadStage(16, 0);
        Actor saw = actor(11);
        assertNotNull("stage 16 has a saw (map code 44)", saw);
        int hp = player().hp;
        hold(RIGHT, () -> player().posX > 180, 5000);
        assertTrue("the saw runs into the hero", waitFor(() -> player().flashing, 5000));
        assertTrue("and hurts him", player().hp < hp);
    }

    @Test
    public void stageFoursStoryShowsEachLine() {
        loadStage(4, 0);
        // A 5 ms tick makes the story's waits before each line pass quickly. The finally block
        // sets the game's 50 back.
        tick(5);
        java.util.List<String> seen = new java.util.ArrayList<>();
        boolean[] storySeen = (boolean[]) get("storySeen");
        try {
            long end = System.currentTimeMillis() + 60000;
            while (!storySeen[1] && System.currentTimeMillis() < end) {
                if (screen() == 10) {
                    // Only the first wrapped line of each message is recorded, which is what the
                    // check below compares.
                    String line = ((String[]) get("messageLines"))[0];
                    if (!seen.contains(line)) {
                        seen.add(line);
                    }
                    press(FIRE);
                }
                sleep(20);
            }
        } finally {
            tick(50);
        }
        assertTrue("the story ends", storySeen[1]);
        for (int line = 11; line <= 16; line++) {
            String text = GameStrings.dialogueScripts[2][line];
            assertTrue("the boss says " + text, seen.contains(ImageLoader.wrapText(text, 208)[0]));
        }
    }

    @Test
    public void anExitLoadsTheNextStage() {
        loadStage(1, 0);
        // Requiring exit[0] > 2 leaves room for the start column two tiles to the left.
        int[] exit = cell(48);
        assertTrue("stage 1 has an exit (code 48)", exit != null && exit[0] > 2);
        // Tiles are 16 pixels wide, so this puts the hero at the centre of the tile two left of
        // the exit. For example, an exit in column 10 gives posX 136.
        player().posX = (exit[0] - 2) * 16 + 8;
        assertTrue("walking into the exit loads stage 2",
                hold(RIGHT, () -> getInt("stage") == 2, 5000));
        assertTrue(waitFor(() -> state() == 8 && player() != null, 10000));
    }

    @Test
    public void heroWithoutHpLosesTheGame() {
        loadStage(1, 0);
        // HP is cleared directly, without damage; the loop alone must notice it and show screen
        // 21.
        player().hp = 0;
        assertTrue("游戏失败", waitFor(() -> screen() == 21, 5000));
        assertTrue("then the title", waitFor(() -> state() == 2, 8000));
    }

    @Test
    public void beatingTheBossWinsTheGame() {
        boolean[] storySeen = (boolean[]) get("storySeen");
        // Marking the boss's story as seen lets the stage start in play.
        storySeen[3] = true;      // the boss's story seen
        loadStage(25, 0);
        Actor boss = actor(15);
        assertNotNull("stage 25 has the boss (kind 15)", boss);
        // At 1 HP the boss needs a single landed hit to be beaten.
        boss.hp = 1;
        assertTrue("fire hits the boss", hit(boss, 1));
        assertTrue("游戏胜利", waitFor(() -> screen() == 22, 5000));
        assertTrue("then the title", waitFor(() -> state() == 2, 8000));
    }
}
