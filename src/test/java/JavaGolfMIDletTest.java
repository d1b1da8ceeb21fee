/*
 * Drives the golf MIDlet end to end through the emulator host, which is started once before all
 * tests. The tests press keys and poll the MIDlet's and canvas's fields until the expected screen
 * number shows. They run in name order, and each picks up where the previous one left the game:
 * main menu, options and help pages, a career hole, the in-game menu, the saved round, a water
 * drop, practice, the player menu, versus and two-player rounds, then exit. Helpers wrap the
 * recurring steps: waiting for a screen, choosing a menu entry, reaching the course, swinging and
 * holing out. Some tests write fields directly to force a lie, a score or a hole list, and then
 * let the game's own screens handle the result.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Part 007: the golf game, with its data files, through the host's keys. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class JavaGolfMIDletTest {
    /**
     * Shared by every test: the fixed method order runs them all against one running MIDlet, so
     * each test relies on the state the one before it left.
     */
    static JavaGolfMIDlet m;
    static GolfCourseCanvas c;

    @BeforeClass
    public static void start() {
        m = (JavaGolfMIDlet) Emu.start("JavaGolfMIDlet");
        // The canvas is read once, so every test assumes the MIDlet keeps this same canvas object
        // for the whole run.
        c = m.canvas;
    }

    static void screen(int s) {
        // The description carries the screen actually showing, so a timeout reads like "screen 6
        // (at 4)" and tells where the game stopped.
        Emu.waitFor("screen " + s + " (at " + m.screenId + ")", () -> m.screenId == s);
    }

    /** Scrolls the menu onto entry n, as a key does from the entry before it, and chooses it with 5. */
    static void choose(int n) {
        // The low byte of scrollPosition is a scroll fraction, and zero means the menu is not
        // mid-scroll, so the write below does not land inside a running scroll.
        Emu.waitFor("a resting menu", () -> (m.scrollPosition & 255) == 0);
        // Sets the position to the entry before n plus 32 in the fraction byte, so the menu
        // finishes the scroll onto n itself; with 7 items and n 0 this is (6 << 8) + 32 = 1568,
        // which wraps from the last entry to the first.
        m.scrollPosition = (((n + m.itemCount - 1) % m.itemCount) << 8) + 32;
        // Waiting for exactly n << 8, a zero fraction, means 5 is pressed only after the menu has
        // settled on n.
        Emu.waitFor("entry " + n, () -> m.scrollPosition == n << 8);
        Emu.key('5');
    }

    /** From the main menu, through the loading, the hole intro or the player's turn, to the course view. */
    static void toCourse() {
        Emu.waitFor("the course", () -> {
            // Screens 34, 21 and 36 each wait for a key, so 5 goes out on every poll while one of
            // them shows; the wait ends on either course view, 13 or 14.
            if (m.screenId == 34 || m.screenId == 21 || m.screenId == 36) {
                Emu.key('5');
            }
            return m.screenId == 13 || m.screenId == 14;
        });
    }

    /** Swings: power bar, power, accuracy; waits for the ball to come to rest. */
    static void swing() {
        Emu.key('5');
        screen(16);
        // The pauses let the bar move between presses, so the presses that set power and accuracy
        // fall at different points on it.
        Emu.sleep(600);
        Emu.key('5');
        Emu.sleep(200);
        Emu.key('5');
        Emu.sleep(200);
        Emu.key('5');
        // Any screen other than 16 and 17 counts as the ball at rest.
        Emu.waitFor("the ball at rest", () -> m.screenId != 16 && m.screenId != 17);
    }

    @Test
    public void job1SplashesThenMainMenu() {
        Emu.waitFor("the main menu", () -> {
            // Every screen below 4 is passed with 5 until the main menu, screen 4, shows.
            if (m.screenId < 4) {
                Emu.key('5');
            }
            return m.screenId == 4;
        });
        // Seven entries; choose wraps its scroll position with this count.
        assertEquals(7, m.itemCount);
    }

    @Test
    public void job2OptionsAboutHelpPage44() {
        screen(4);
        choose(6);
        screen(6);
        // The option bits are read before toggling: bit 1 is checked for units and bit 16 for
        // sound, so each toggle is tested against its own bit.
        int options = m.options;
        choose(1);
        Emu.waitFor("units toggled", () -> (m.options & 1) != (options & 1));
        choose(3);
        Emu.waitFor("sound toggled", () -> (m.options & 16) != (options & 16));
        choose(4);
        // Options entry 4 opens help page 40; each 5 moves on to pages 41 to 43, and the 5 on 43
        // returns to options, screen 6.
        screen(40);
        for (int page = 41; page <= 43; page++) {
            Emu.key('5');
            screen(page);
        }
        Emu.key('5');
        screen(6);
        choose(0);
        screen(4);
        choose(5);
        // Main entry 5 shows screen 110, which * leaves; entry 3 shows page 44, which 5 leaves.
        screen(110);
        Emu.key('*');
        screen(4);
        choose(3);
        screen(44);
        Emu.key('5');
        screen(4);
    }

    @Test
    public void job3CareerHoleAimClubSwing() {
        screen(4);
        choose(0);
        toCourse();
        // Slot 0 is the career player; the versus, two-player and practice tests expect slots 2, 3
        // and 4.
        assertEquals(0, c.currentPlayer);
        int hole = m.currentHole[0];
        short aim = c.aimAngles[0];
        Emu.hold('6', 400);
        assertNotEquals("aimed", aim, c.aimAngles[0]);
        int club = c.clubChoices[0];
        Emu.key('8');
        Emu.waitFor("another club", () -> c.clubChoices[0] != club);
        int x = c.ballX[0], y = c.ballY[0];
        swing();
        assertTrue("the ball moved", c.ballX[0] != x || c.ballY[0] != y);
        // strokes holds 18 holes per row, and row 0 is career, so index hole alone is this
        // player's count; one swing on a fresh hole gives 1.
        assertEquals(1, m.strokes[hole]);
        c.remainingDistance = -2; // a ball checked by the trees past its last unit
        c.shotHeight = 300;
        // A flight step with the distance already below zero and the ball 300 high must return
        // false and bring the height straight to 0.
        assertFalse(c.updateBallFlight());
        assertEquals("the ball lands", 0, c.shotHeight);
    }

    /** Holes out the current player's balls where they lie, as the shot result does, and goes on. */
    static void holeOut(int... balls) {
        for (int b : balls) {
            // The ball is put on the flag coordinates, and shot result screen 24 is then shown so
            // the game scores the hole itself; b is a player row, such as 3 and 5 for the
            // two-player round.
            c.ballX[b] = c.flagX;
            c.ballY[b] = c.flagY;
        }
        m.setScreen(24);
        screen(24);
        Emu.key('5');
    }

    @Test
    public void job4InGameMenuScorecardViewAndMainMenu() {
        Emu.waitFor("play", () -> {
            // The in-game menu, 22, is skipped because a 5 there would choose an entry; every
            // other screen is pressed through until a course view shows.
            if (m.screenId != 13 && m.screenId != 14 && m.screenId != 22) {
                Emu.key('5');
            }
            return m.screenId == 13 || m.screenId == 14;
        });
        // 13 and 14 are the two course views, and entry 3 of the in-game menu is expected to
        // switch to the other one.
        int other = m.screenId == 13 ? 14 : 13;
        Emu.key('#');
        screen(22);
        // Entry 4 opens scorecard 23, and 5 returns to the menu.
        choose(4);
        screen(23);
        Emu.key('5');
        screen(22);
        choose(3);
        screen(other);
        Emu.key('#');
        screen(22);
        choose(5);
        screen(4);
        // Leaving to the main menu keeps the round under way; -1 marks a finished round, as the
        // round-end tests show.
        assertNotEquals("the round is kept", -1, m.currentHole[0]);
    }

    @Test
    public void job5RoundIsSavedAndResumes() throws Exception {
        screen(4);
        int hole = m.currentHole[0];
        int x = c.ballX[0];
        m.saveGame();
        // The store is opened without create, so saveGame must have made it; record 1 holds the
        // round and must exceed 500 bytes.
        javax.microedition.rms.RecordStore store = javax.microedition.rms.RecordStore.openRecordStore("TigerW2004", false);
        assertTrue(store.getRecordSize(1) > 500);
        store.closeRecordStore();
        choose(0);
        toCourse();
        assertEquals(hole, m.currentHole[0]);
        assertEquals("resumed where the ball lay", x, c.ballX[0]);
    }

    @Test
    public void job5bBallInWaterDropMenuAndDropAddsAStroke() {
        toCourse();
        int hole = m.currentHole[0];
        short before = m.strokes[hole];
        // lieType 3 is a ball in water; result screen 24 then leads to drop menu 25, whose entry 1
        // drops the ball.
        c.lieType = 3;
        m.setScreen(24);
        screen(24);
        Emu.key('5');
        screen(25);
        choose(1);
        Emu.waitFor("the dropped ball", () -> m.screenId != 25);
        assertEquals("a ball in water costs a stroke", before + 1, m.strokes[hole]);
        // The dropped ball lies on player 0's safeX and safeY.
        assertEquals(c.safeX[0], c.ballX[0]);
        assertEquals(c.safeY[0], c.ballY[0]);
        toCourse();
    }

    @Test
    public void job6PracticeOutOfBoundsAddsNoStroke() {
        Emu.key('#');
        screen(22);
        choose(5);
        screen(4);
        // Main entry 1 opens modes, 7, and its entry 1 opens grid 10.
        choose(1);
        screen(7);
        choose(1);
        screen(10);
        // A slideProgress of 256 is the grid pane fully open and 0 fully shut; keys are sent only
        // once it is open.
        Emu.waitFor("the grid", () -> m.slideProgress == 256);
        // 6 moves to cell 1 and 5 selects it.
        Emu.key('6');
        Emu.key('5');
        assertEquals(1, m.selectedCell);
        Emu.key('#');
        Emu.waitFor("the pane shut", () -> m.slideProgress == 0);
        choose(0);
        toCourse();
        assertEquals(4, c.currentPlayer);
        // 71 is 3 * 18 + 17, the last hole on row 3, which belongs to the two-player mode; a
        // practice ball going out must leave it unchanged.
        short before = m.strokes[71];
        // -100 << 8 is -25600, which puts the ball left of the course in x units scaled by 256;
        // lieType -2 goes with it as the out-of-bounds case.
        c.ballX[4] = -100 << 8;
        c.aimAngles[4] = 0;
        c.lieType = -2;
        m.setScreen(24);
        screen(24);
        Emu.key('5');
        Emu.waitFor("the replay", () -> m.screenId == 21 || m.screenId == 13 || m.screenId == 14);
        assertEquals("no stroke on another mode's row", before, m.strokes[71]);
    }

    @Test
    public void job7PlayerMenuBuySkillStatsReset() {
        Emu.key('#');
        Emu.waitFor("a menu", () -> m.screenId == 22 || m.screenId == 18);
        // # opens either menu 22 or 18, and setScreen(4) goes straight to the main menu from
        // whichever one shows.
        m.setScreen(4);
        screen(4);
        choose(2);
        screen(8);
        // 5000 points are set so that one skill level can be bought; entry 1 opens screen 31, and
        // its entry 1 buys the level.
        m.points = 5000;
        int level = c.skillLevels[0];
        choose(1);
        screen(31);
        choose(1);
        Emu.waitFor("a level bought", () -> c.skillLevels[0] == level + 1);
        screen(8);
        // Entry 5 shows stats, 30, which * leaves; entry 6 asks to reset, 27, and its entry 1
        // confirms, leaving the skill at 0 or 1.
        choose(5);
        screen(30);
        Emu.key('*');
        screen(8);
        choose(6);
        screen(27);
        choose(1);
        Emu.waitFor("reset", () -> c.skillLevels[0] == 0 || c.skillLevels[0] == 1);
    }

    @Test
    public void job7bVersusTheComputerToTheResult() {
        m.setScreen(4);
        screen(4);
        choose(1);
        screen(7);
        choose(4);
        toCourse();
        assertEquals(2, c.currentPlayer);
        // rounds is read before the round, so the win shows as one more.
        int wins = m.rounds;
        // The round is cut short to the hole under way.
        for (int h = 0; h < 18; h++) {
            // Row 2's hole flags start at 2 * 18 = 36; only the hole under way is flagged 1, so
            // holing it ends the round.
            m.holeStatus[36 + h] = (byte) (h == m.currentHole[2] ? 1 : 0);
        }
        holeOut(2);
        // After holing out, 38 and then 39 show the round's result, and the round is marked over
        // with -1.
        screen(38);
        Emu.key('5');
        screen(39);
        assertEquals(-1, m.currentHole[2]);
        assertEquals("a win over the computer golfer", wins + 1, m.rounds);
        Emu.key('5');
        screen(4);
    }

    @Test
    public void job7cTwoPlayersPickOneHoleAndPlayItOut() {
        choose(1);
        screen(7);
        choose(5);
        screen(11);
        Emu.waitFor("the grid", () -> m.slideProgress == 256);
        // Seventeen pairs of 5 and 6 walk the grid from the first cell to cell 17; the round is
        // then expected to start on hole 17.
        for (int h = 0; h < 17; h++) {
            Emu.key('5');
            Emu.key('6');
        }
        Emu.key('#');
        Emu.waitFor("the pane shut", () -> m.slideProgress == 0);
        choose(0);
        toCourse();
        assertEquals(3, c.currentPlayer);
        assertEquals(17, m.currentHole[3]);
        // P1 (row 3) holes out one over par, P2 (row 5) three over.
        m.strokes[3 * 18 + 17] = (short) (m.pars[17] + 1);
        m.strokes[5 * 18 + 17] = (short) (m.pars[17] + 3);
        // The player on row 5 is three over par and the one on row 3 is one over, so 3 - 1 = 2
        // gives "P1 Wins by 2".
        holeOut(3, 5);
        screen(38);
        Emu.key('5');
        screen(39);
        assertEquals(-1, m.currentHole[3]);
        // The result text is filled in while the result screen shows, so the test waits for chars
        // to be set.
        Emu.waitFor("the winner", () -> m.items[1].chars != null);
        assertEquals("P1 Wins by 2", new String(m.items[1].chars));
        Emu.key('5');
        screen(4);
    }

    @Test
    public void job8ModesRangeAndExit() {
        m.setScreen(7);
        screen(7);
        choose(3);
        // Modes entry 3 opens the range, shown as screen 9 or 32; main entry 4 then ends the
        // MIDlet.
        Emu.waitFor("the range menu", () -> m.screenId == 9 || m.screenId == 32);
        m.setScreen(4);
        screen(4);
        choose(4);
        Emu.waitFor("the MIDlet to end", Emu::ended);
    }
}
