/*
 * Plays the invaders GameScreen through the emulator, reading and writing its public fields to set
 * up kills, hits, wave ends and game over. Jobs run in name order on the one screen g. newGame
 * presses '2' only when no game is running, then waits for intDeathWait to reach 0, so every job
 * acts on a live game. holdFire clears alien shots for jobs that need a quiet screen, and each
 * such job puts the returned rate back before it ends.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Part 008: the invaders game started from its MIDlet and played through the host's keys. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class InvadersAppTest {
    /**
     * FIRE here is -5, the host's select key.
     */
    static final int LEFT = -3, RIGHT = -4, FIRE = -5;
    static GameScreen g;

    @BeforeClass
    public static void start() {
        Emu.start("InvadersApp");
        g = (GameScreen) Emu.current();
    }

    static void newGame() {
        if (!g.booGameStarted) {
            Emu.key('2');
        }
        Emu.waitFor("a game", () -> g.booGameStarted && g.intDeathWait == 0);
    }

    /** Stops the aliens firing and clears their shots in flight; returns the fire rate to restore. */
    static int holdFire() {
        int rate = g.intAlienFireRate;
        g.intAlienFireRate = 1000000;
        // Slot 2 of a bullet is its live flag; zeroing it removes every alien shot in flight.
        for (int[] b : g.alienbullet) {
            b[2] = 0;
        }
        return rate;
    }

    @Test
    public void job2KeyTwoStartsFromTheTitleWithBannerAndFormation() {
        assertFalse("the title waits for a key", g.booGameStarted);
        // After 300 ms with no key, the title is still waiting.
        Emu.sleep(300);
        assertFalse(g.booGameStarted);
        newGame();
        assertEquals("LEVEL 1", g.strMessage);
        // A fresh wave is the full formation: aliens per row times rows.
        assertEquals(g.intNoAliens * g.intAlienRows, g.intAliensLeft);
    }

    @Test
    public void job3MoveAndAtMostTwoShots() {
        newGame();
        int x = g.intImgShipX;
        Emu.hold(LEFT, 300);
        assertTrue(g.intImgShipX < x);
        x = g.intImgShipX;
        Emu.hold(RIGHT, 300);
        assertTrue(g.intImgShipX > x);
        // Four presses, yet only two flags are set; the speed is then put back to 8 for later
        // jobs.
        g.intBulletSpeed = 0; // shots stay on screen while more are tried
        for (int i = 0; i < 4; i++) {
            Emu.key(FIRE);
        }
        int live = 0;
        for (int[] b : g.bullet) {
            live += b[2];
        }
        assertEquals(2, live);
        g.intBulletSpeed = 8;
    }

    @Test
    public void job4ShotKillsAlienHitsCostLivesBasesErode() {
        newGame();
        int left = g.intAliensLeft;
        int score = g.intScore;
        // Up to 30 shots, 440 ms apart, until one alien dies for 10 points.
        for (int i = 0; i < 30 && g.intAliensLeft == left; i++) {
            Emu.key(FIRE);
            Emu.sleep(200);
        }
        assertEquals(left - 1, g.intAliensLeft);
        assertEquals(score + 10, g.intScore);
        int lives = g.intNoLives;
        // A live alien bullet placed 4 px right of and 5 px above the ship costs one life.
        g.alienbullet[0][0] = g.intImgShipX + 4;
        g.alienbullet[0][1] = g.intImgShipY - 5;
        g.alienbullet[0][2] = 1;
        Emu.waitFor("a life lost", () -> g.intNoLives == lives - 1);
        // Each base part holds x, y and an alive flag; a bullet dropped on its spot clears the
        // flag.
        int[] part = g.base[0][0][0];
        g.alienbullet[1][0] = part[0];
        g.alienbullet[1][1] = part[1];
        g.alienbullet[1][2] = 1;
        Emu.waitFor("the base eroded", () -> part[2] == 0);
    }

    @Test
    public void job4bDeadAlienBulletLeavesBasesAlone() {
        newGame();
        int[] part = g.base[1][0][0];
        int speed = g.intAlienBulletSpeed;
        // holdFire leaves bullet 2's live flag at 0; with speed 0 it sits on the part, which must
        // stay at 1.
        int rate = holdFire();
        g.alienbullet[2][0] = part[0];
        g.alienbullet[2][1] = part[1];
        g.intAlienBulletSpeed = 0;
        Emu.sleep(300);
        assertEquals(1, part[2]);
        g.intAlienFireRate = rate;
        g.intAlienBulletSpeed = speed;
    }

    @Test
    public void job5ClearingWaveStartsNext() {
        newGame();
        int level = g.intLevel;
        // Clearing every alien's flag and the count lets the game start the next wave with "WAVE
        // n".
        for (int[][] column : g.alien) {
            for (int[] a : column) {
                a[2] = 0;
            }
        }
        g.intAliensLeft = 0;
        Emu.waitFor("the next wave", () -> g.intLevel == level + 1);
        assertEquals("WAVE " + (level + 1), g.strMessage);
    }

    @Test
    public void job6BonusLifeAfter500() {
        newGame();
        int rate = holdFire();
        // One kill on top of a counter of 500 brings the bonus life and its message.
        g.intScoreCounter = 500;
        int lives = g.intNoLives;
        int left = g.intAliensLeft;
        for (int i = 0; i < 30 && g.intAliensLeft == left; i++) {
            Emu.key(FIRE);
            Emu.sleep(200);
        }
        Emu.waitFor("the bonus message", () -> "BONUS LIFE!".equals(g.strMessage));
        assertEquals(lives + 1, g.intNoLives);
        g.intAlienFireRate = rate;
    }

    @Test
    public void job7GameOverAtBottomOnlyForLiveAliensThenKeyTwoRestarts() {
        newGame();
        // Only dead aliens are moved below the screen, then alien[0][0] is killed and moved too;
        // 1.5 s later the game must still be running.
        for (int[][] column : g.alien) {
            for (int[] a : column) {
                if (a[2] == 0) {
                    a[1] = g.intScreenHeight + 50;
                }
            }
        }
        g.alien[0][0][2] = 0;
        g.alien[0][0][1] = g.intScreenHeight + 50;
        Emu.sleep(1500);
        assertFalse("a dead alien at the bottom ends nothing", g.booGameOver);
        int hi = g.intHiScore;
        // One life left and a bullet on the ship end the game; '2' then starts over at score 0
        // with the high score unchanged.
        g.intNoLives = 1;
        g.alienbullet[0][0] = g.intImgShipX + 4;
        g.alienbullet[0][1] = g.intImgShipY - 5;
        g.alienbullet[0][2] = 1;
        Emu.waitFor("game over", () -> g.booGameOver);
        Emu.key('2');
        Emu.waitFor("a new game", () -> g.booGameStarted && g.intScore == 0);
        assertEquals(hi, g.intHiScore);
    }
}
