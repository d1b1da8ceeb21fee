/*
 * Plays the pitfall MIDlet through the emulator host's keys and commands, with tests run in name
 * order against one shared MIDlet. They cover the splash screens, running and jumping, a hole, a
 * treasure and fire, pause and resume, confirming a new game, the high score table, options, help,
 * the patch row and exit. toMenu and newGame bring the game to a known point from wherever the
 * last test stopped. standOn rewrites the scene fields by name to put the figure beside a chosen
 * object.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Displayable;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Part 003: the jobs of pitfall, played through the host's key and command path. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PitfallTest {
    static pitfall midlet;

    @BeforeClass
    public static void start() {
        midlet = (pitfall) Emu.start("pitfall");
    }

    static void toMenu() {
        // Menu is given only while a live, unpaused game shows; after a game over the menu is
        // already showing or on its way.
        if (Emu.current() == midlet.thisgame && midlet.lives > 0 && !midlet.gamePaused) {
            Emu.command("Menu");
        }
        Emu.waitFor("the menu", () -> Emu.current() == midlet.menu);
    }

    static void newGame() {
        toMenu();
        Emu.choose(GameText.New_Game);
        // While a game is paused, New game asks first on the quit screen, and Yes confirms.
        if (Emu.current() instanceof quit) {
            Emu.command(GameText.Yes);
        }
        Emu.waitFor("the game", () -> Emu.current() == midlet.thisgame && !midlet.gamePaused);
    }

    static int field(String name) {
        return Emu.<Integer>get(midlet.thisgame, name);
    }

    /** Puts the figure on a scene with just these objects, standing at x on the ground. */
    static void standOn(int level, int objects, int x) {
        Emu.set(midlet.thisgame, "levnum", level);
        // The level data is loaded first and the object mask is written after it; the tests pass
        // single bits: 0x1 for the ladder hole, 0x8000 for a treasure and 0x4000 for fire.
        midlet.thisgame.GetLevData(level);
        Emu.set(midlet.thisgame, "levobjects", objects);
        Emu.set(midlet.thisgame, "xpos", x);
        // y 68 stands on the ground and state 0 is standing, the state job02 waits for after a
        // landing.
        Emu.set(midlet.thisgame, "ypos", 68);
        Emu.set(midlet.thisgame, "state", 0);
    }

    @Test
    public void job01SplashesInTurnThenMenu() {
        Displayable first = Emu.current();
        assertTrue(first instanceof splash);
        // The first splash is held 2300 ms before a key is sent, and the key must bring on a
        // second splash.
        Emu.sleep(2300);
        Emu.key('5');
        Emu.waitFor("the second splash", () -> Emu.current() instanceof splash && Emu.current() != first);
        toMenu();
        assertEquals(GameText.New_Game, midlet.menu.getString(0));
    }

    @Test
    public void job02NewGameRunsJumpsAndChangesScene() {
        newGame();
        // A new game starts at 2000 points with three lives; falling into the hole costs 100 and
        // leaves 1900.
        assertEquals(2000, midlet.score);
        assertEquals(3, midlet.lives);
        assertTrue(midlet.time >= midlet.start_time);
        int x = field("xpos");
        Emu.hold('6', 300);
        assertTrue("runs right", field("xpos") > x);
        // Press and release are sent separately, so 5 stays down until the jump state, 2, shows.
        Emu.display().keyPressed('5');
        Emu.waitFor("a jump", () -> field("state") == 2);
        Emu.display().keyReleased('5');
        Emu.waitFor("landing", () -> field("state") == 0);
        int level = field("levnum");
        // x 170 is at the right edge, so running right changes levnum.
        Emu.set(midlet.thisgame, "xpos", 170);
        Emu.hold('6', 400);
        assertNotEquals("the scene changes at the edge", level, field("levnum"));
    }

    @Test
    public void job03HazardsAndTreasureScore() {
        newGame();
        standOn(1, 0x1, 84); // the ladder hole
        Emu.waitFor("a fall into the hole", () -> midlet.score == 1900);
        newGame();
        standOn(6, 0x8000, 165); // a treasure of level 6
        Emu.waitFor("the treasure", () -> midlet.score > 2000);
        newGame();
        int lives = midlet.lives;
        standOn(61, 0x4000, 165); // fire
        Emu.waitFor("a life lost", () -> midlet.lives == lives - 1);
    }

    @Test
    public void job04MenuPausesAndContinueResumes() {
        newGame();
        Emu.command("Menu");
        toMenu();
        assertTrue(midlet.gamePaused);
        assertEquals(GameText.Continue, midlet.menu.getString(0));
        long start = midlet.start_time;
        Emu.sleep(1000);
        Emu.choose(GameText.Continue);
        Emu.waitFor("the game", () -> Emu.current() == midlet.thisgame);
        // start_time is moved forward by the paused time: after a 1000 ms pause it must be at
        // least 900 later, which leaves 100 ms of slack.
        assertTrue("the pause is not counted", midlet.start_time >= start + 900);
    }

    @Test
    public void job05NewGameWhilePausedAsksToConfirm() {
        Emu.command("Menu");
        toMenu();
        Emu.choose(GameText.New_Game);
        Emu.waitFor("the quit screen", () -> Emu.current() instanceof quit);
        Emu.command(GameText.No);
        toMenu();
        Emu.choose(GameText.New_Game);
        Emu.command(GameText.Yes);
        Emu.waitFor("a new game", () -> Emu.current() == midlet.thisgame && midlet.score == 2000);
    }

    @Test
    public void job06GameOverStoresHighScore() {
        newGame();
        midlet.score = 7777;
        midlet.lives = 1;
        // With one life and 7777 points, the fire ends the game, and 7777 must become the first
        // entry of the table.
        standOn(61, 0x4000, 165);
        Emu.waitFor("game over", () -> Emu.current() == midlet.menu);
        assertEquals(7777, midlet.high.getValue(0));
    }

    @Test
    public void job07OptionsSoundResetAndHighScores() {
        toMenu();
        Emu.choose(GameText.Options);
        int sound = midlet.sound;
        // The row's label follows the current setting: Sound_On while sound is 1 and Sound_Off
        // otherwise.
        Emu.choose(sound == 1 ? GameText.Sound_On : GameText.Sound_Off);
        assertEquals(1 - sound, midlet.sound);
        // getSoundOption is called by name to read the stored setting back, showing it was written
        // as soon as it changed.
        assertEquals("saved at once", 1 - sound, Emu.call(midlet, "getSoundOption"));
        Emu.choose(GameText.High_Scores);
        assertTrue(Emu.current() instanceof NewHighScore);
        Emu.command(GameText.Back);
        Emu.choose(GameText.Reset_High_Scores);
        Emu.command(GameText.Yes);
        // After the reset, the first entry holds 100.
        assertEquals(100, midlet.high.getValue(0));
        Emu.command(GameText.Back);
        toMenu();
    }

    @Test
    public void job08HelpAndAboutForms() {
        toMenu();
        Emu.choose(GameText.Help);
        assertTrue(Emu.current() instanceof ShowInfo);
        Emu.command(GameText.Back);
        toMenu();
        Emu.choose(GameText.About);
        assertTrue(GameText.ABOUTTEXT[0].startsWith("Version: 1.0.0"));
        Emu.command(GameText.Back);
        toMenu();
    }

    @Test
    public void job09PatchRowAfter25000() {
        midlet.score = 26000;
        // init rebuilds the menu with the Patch row for a score above 25000, and 26000 qualifies.
        midlet.menu.init(midlet);
        Emu.choose(GameText.Patch);
        assertTrue(Emu.current() instanceof Patch);
        Emu.command(GameText.Back);
        toMenu();
    }

    @Test
    public void job10ExitEndsTheMidlet() {
        toMenu();
        Emu.choose(GameText.Exit);
        Emu.waitFor("the MIDlet to end", Emu::ended);
    }
}
