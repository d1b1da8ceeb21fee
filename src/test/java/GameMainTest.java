/*
 * Plays the basketball MIDlet through the emulator in ordered jobs. NAME_ASCENDING sorts
 * job5PauseAndMenuContinue before job5bAFoul, since 'P' comes before 'b'. Each job starts on the
 * screen the previous one left: the title, the menu or a running GameCanvas. All jobs share the
 * GameMain in main, read its and the canvas's fields directly, and write fields such as nTime,
 * nHalf and the scores to force halftime, wins and losses instead of playing them out.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Part 005: the basketball game, with its MIDlet GameMain, through the host's keys. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameMainTest {
    /**
     * Negative codes the host sends for the left arrow and the two soft keys.
     */
    static final int LEFT = -3, SOFT_LEFT = -6, SOFT_RIGHT = -7;
    /**
     * Set once in start and shared by every job.
     */
    static GameMain main;

    @BeforeClass
    public static void start() {
        main = (GameMain) Emu.start("GameMain");
    }

    static List menu() {
        Emu.waitFor("the menu", () -> Emu.current() instanceof List);
        return (List) Emu.current();
    }

    /**
     * Returns only once nGameState is PLAY, so key presses that follow land in live play.
     */
    static GameCanvas play() {
        Emu.waitFor("the game", () -> Emu.current() instanceof GameCanvas);
        GameCanvas g = main.gameCanvas;
        Emu.waitFor("play", () -> g.nGameState == GameCanvas.PLAY);
        return g;
    }

    static void startGame() {
        // From the title, key '5' opens the menu first; the first row is then chosen by its own
        // text, "Start Game" before a match and "Continue" during one.
        if (!(Emu.current() instanceof List)) {
            Emu.key('5');
        }
        Emu.choose(menu().getString(0));
    }

    @Test
    public void job1TitleThenSelectOpensMenu() {
        assertTrue(Emu.current() instanceof TitleCanvas);
        // -5 is the host's select key, which leaves the title for the menu.
        Emu.key(-5);
        assertEquals("Start Game", menu().getString(0));
    }

    @Test
    public void job2SoundToggleFormsAndBack() {
        // Choosing the row flips soundFlag and relabels row 1, so the next choose must use the new
        // "OFF" label.
        Emu.choose("Sound : ON");
        assertFalse(main.soundFlag);
        assertEquals("Sound : OFF", menu().getString(1));
        Emu.choose("Sound : OFF");
        assertTrue(main.soundFlag);
        for (String item : new String[] {"About", "Key Map", "Contact Us"}) {
            Emu.choose(item);
            Emu.waitFor(item, () -> Emu.current() instanceof Form);
            Emu.command("Back");
            menu();
        }
        // Back on the menu itself returns to the title.
        Emu.command("Back");
        Emu.waitFor("the title", () -> Emu.current() instanceof TitleCanvas);
    }

    @Test
    public void job3StartGameLoadsThenBracketReadyPlay() {
        startGame();
        // Checked straight after choose's 150 ms pause, while loading still runs; once the canvas
        // shows, loading must be null and loadingCount back at 0.
        assertNotNull("the loading animation runs", main.loading);
        Emu.waitFor("the game", () -> Emu.current() instanceof GameCanvas);
        assertNull(main.loading);
        assertEquals(0, main.loadingCount);
        assertEquals(1, main.gameCanvas.nLevel);
        play();
    }

    @Test
    public void job4MoveJumpClocksAndHalftime() {
        GameCanvas g = play();
        int x = g.nHoleX;
        Emu.key(LEFT);
        Emu.sleep(300);
        assertTrue("moves", g.nHoleX < x);
        int time = g.nTime;
        Emu.sleep(700);
        assertTrue("the clock runs", g.nTime < time);
        Emu.key('5');
        // Read right after the key's 240 ms of press and release, while the hole player is still
        // in one of the two jump states.
        assertTrue(g.nHoleState == GameCanvas.AJUMP || g.nHoleState == GameCanvas.DJUMP);
        // Zeroing the clock ends the first half at once; play resumes with nHalf at 1.
        g.nTime = 0;
        Emu.waitFor("halftime", () -> g.nGameState == GameCanvas.HALFTIME);
        Emu.waitFor("the second half", () -> g.nGameState == GameCanvas.PLAY && g.nHalf == 1);
    }

    @Test
    public void job5PauseAndMenuContinue() {
        GameCanvas g = play();
        // The right soft key toggles pause; the frozen nTime over 600 ms shows the clock stops.
        Emu.key(SOFT_RIGHT);
        assertEquals(GameCanvas.PAUSE, g.nGameState);
        int time = g.nTime;
        Emu.sleep(600);
        assertEquals(time, g.nTime);
        Emu.key(SOFT_RIGHT);
        assertEquals(GameCanvas.PLAY, g.nGameState);
        Emu.key(SOFT_LEFT);
        assertEquals("Continue", menu().getString(0));
        Emu.choose("Continue");
        play();
    }

    @Test
    public void job5bAFoulGivesTwoFreeThrowsEvenWhenTheGaugeRunsOut() {
        GameCanvas g = play();
        // Sets the fields so the game sees a foul. The waits then follow the free throw, the gauge
        // running out into a shot, bFreeCount dropping and returning for a second throw, and
        // finally a dribbled ball back in play.
        g.bFreeCount = true;
        g.nHoleState = GameCanvas.ATTACK;
        main.gameTimer.count = 5;
        g.nBlackState = GameCanvas.CHARGE;
        Emu.waitFor("the free throw", () -> g.nHoleState == GameCanvas.FREE);
        Emu.waitFor("the gauge to run out", () -> g.nBallState == GameCanvas.SHOOT);
        Emu.waitFor("a second throw to follow", () -> !g.bFreeCount);
        Emu.waitFor("the second throw", () -> g.bFreeCount);
        Emu.waitFor("the ball in play", () -> g.nHoleState != GameCanvas.FREE && g.nHoleState != GameCanvas.GOAL
                && g.nHoleState != GameCanvas.NOGOAL && g.nBallState == GameCanvas.DRIBBL);
    }

    @Test
    public void job6WonMatchBonusThenNextRound() {
        GameCanvas g = play();
        // Second half, clock at zero and a 20-0 lead make the timer end the match as a win.
        g.nHalf = 1;
        g.nMyScore = 20;
        g.nComScore = 0;
        g.nTime = 0;
        Emu.waitFor("the win", () -> g.nGameState == GameCanvas.WIN);
        // The timer sets the win, plays its sound, then adds the score.
        Emu.waitFor("the score counted", () -> main.totalScore == 20);
        Emu.waitFor("the bonus game", () -> g.nGameState == GameCanvas.BONUS);
        // Ending the bonus game's clock moves on to level 2 in play.
        g.nTime = 0;
        Emu.waitFor("the next round", () -> g.nLevel == 2 && g.nGameState == GameCanvas.PLAY);
    }

    @Test
    public void job7LostMatchCountsOnceThenScoreBoard() {
        GameCanvas g = play();
        int before = main.totalScore;
        g.nHalf = 1;
        // A 7-30 loss; the total must grow by exactly 7, and the new total must top the table as
        // rank 1 in scores[0].
        g.nMyScore = 7;
        g.nComScore = 30;
        g.nTime = 0;
        Emu.waitFor("the score board", () -> Emu.current() instanceof ScoreBoard);
        assertEquals("the lost match counts once", before + 7, main.totalScore);
        assertEquals(1, main.rank);
        assertEquals(main.totalScore, main.scores[0]);
        assertEquals(1, main.scoreBoard.rank);
        Emu.command("Back");
        Emu.waitFor("the title", () -> Emu.current() instanceof TitleCanvas);
    }

    @Test
    public void job8HighScoresFromMenu() {
        // Key '5' on the title, where job7 left off, opens the menu.
        Emu.key('5');
        Emu.choose("High Scores");
        Emu.waitFor("the score board", () -> Emu.current() instanceof ScoreBoard);
        Emu.command("Back");
        menu();
    }

    @Test
    public void job9Exit() {
        Emu.choose("Exit");
        // Emu.ended is true once the emulator's launcher is the current MIDlet again.
        Emu.waitFor("the MIDlet to end", Emu::ended);
    }
}
