import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

// Play: moving, jumping, hitting an enemy, an exit, losing (HP gone) and winning (the boss beaten).
public class PlayTest extends GameHarness {

    // Walks up to the actor and presses fire until its HP (maxSpeedX) drops below hp.
    private static boolean hit(Actor enemy, int hp) {
        hold(enemy.posX > player().posX ? RIGHT : LEFT, () -> Math.abs(enemy.posX - player().posX) < 36, 8000);
        long end = System.currentTimeMillis() + 8000;
        while (enemy.maxSpeedX >= hp && System.currentTimeMillis() < end) {
            if (Math.abs(enemy.posX - player().posX) > 40 || (enemy.posX > player().posX) != player().facingRight) {
                hold(enemy.posX > player().posX ? RIGHT : LEFT, () -> Math.abs(enemy.posX - player().posX) < 36, 2000);
            }
            press(FIRE);
        }
        return enemy.maxSpeedX < hp;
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
        waitFor(() -> hero.posY == y, 1000);
        assertTrue("jumping leaves the ground", hold(UP, () -> hero.posY < y - 10, 2000));
        assertTrue("and lands again", waitFor(() -> hero.posY == y && !hero.jumping, 3000));

        Actor enemy = actor(1);
        assertNotNull("stage 1 has an enemy (kind 1)", enemy);
        int hp = enemy.maxSpeedX;
        assertEquals("an enemy starts with full HP", enemy.maxHealth, hp);
        assertTrue("fire hits the enemy: its HP drops", hit(enemy, hp));
    }

    @Test
    public void anExitLoadsTheNextStage() {
        loadStage(1, 0);
        int[] exit = cell(48);
        assertTrue("stage 1 has an exit (code 48)", exit != null && exit[0] > 2);
        player().posX = (exit[0] - 2) * 16 + 8;
        assertTrue("walking into the exit loads stage 2",
                hold(RIGHT, () -> getInt("stage") == 2, 5000));
        assertTrue(waitFor(() -> state() == 8 && player() != null, 10000));
    }

    @Test
    public void heroWithoutHpLosesTheGame() {
        loadStage(1, 0);
        player().maxSpeedX = 0;
        assertTrue("游戏失败", waitFor(() -> screen() == 21, 5000));
        assertTrue("then the title", waitFor(() -> state() == 2, 8000));
    }

    @Test
    public void beatingTheBossWinsTheGame() {
        boolean[] unlocked = (boolean[]) get("unlocked");
        unlocked[3] = true;      // the boss's story seen
        loadStage(25, 0);
        Actor boss = actor(15);
        assertNotNull("stage 25 has the boss (kind 15)", boss);
        boss.maxSpeedX = 1;
        assertTrue("fire hits the boss", hit(boss, 1));
        assertTrue("游戏胜利", waitFor(() -> screen() == 22, 5000));
        assertTrue("then the title", waitFor(() -> state() == 2, 8000));
    }
}
