/*
 * Drives the lander MIDlet through the emulator host, in name order: menu, flight under gravity
 * and thrust, a landing on the pad, a crash, saving and continuing, high scores, instructions and
 * exit. The level canvas is fetched anew from the MIDlet's gameScreen field on every call rather
 * than cached. Its fields, such as shipY, fuel and the speeds, are read and written by name. All
 * tests share one running MIDlet, so each begins from the screen the previous one left.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Part 006: the lander, with the FullCanvas stand-in, through the host's keys. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LandingTest {
    /**
     * Negative key codes for up, left, right and the right soft key, as the canvas receives them.
     */
    static final int UP = -1, LEFT = -3, RIGHT = -4, SOFT_RIGHT = -7;
    static Landing midlet;

    @BeforeClass
    public static void start() {
        midlet = (Landing) Emu.start("Landing");
    }

    static List menu() {
        Emu.waitFor("the menu", () -> Emu.current() instanceof List);
        return (List) Emu.current();
    }

    static TerrainLevel game() {
        return Emu.get(midlet, "gameScreen");
    }

    static int get(String name) {
        return Emu.<Integer>get(game(), name);
    }

    static void newGame() {
        menu();
        Emu.choose("New game");
        Emu.waitFor("the game", () -> Emu.current() instanceof TerrainLevel);
        Emu.key('5'); // any key starts the loop
    }

    /** Holds the ship still just above the ground at column x. */
    static void hover(int x, int verticalSpeed) {
        TerrainLevel g = game();
        // Ship positions are held in thousandths of a pixel: column 78 becomes 78000, and y is set
        // one pixel plus the ship's height above the surface at x, so the ship starts just clear
        // of the ground.
        Emu.set(g, "shipX", x * 1000);
        Emu.set(g, "shipY", g.getSurfaceY(x) - (g.getShipHeight() + 1) * 1000);
        Emu.set(g, "horizontalSpeed", 0);
        // A vertical speed of 0 gives the slow landing and 3000 gives the crash in the tests
        // below.
        Emu.set(g, "verticalSpeed", verticalSpeed);
    }

    @Test
    public void job1LogoThenMenu() {
        assertEquals("Mars", menu().getTitle());
        assertEquals("New game", menu().getString(0));
    }

    @Test
    public void job2FallsUnderGravityAndKeysBurnFuel() {
        newGame();
        int y = get("shipY");
        Emu.sleep(300);
        assertTrue("falls", get("shipY") > y);
        int fuel = get("fuel");
        int speed = get("verticalSpeed");
        Emu.hold(UP, 300);
        // Thrust must hold back the fall: after 300 ms of UP the speed stays below its old value
        // plus 300.
        assertTrue(get("verticalSpeed") < speed + 300);
        assertTrue(get("fuel") < fuel);
        Emu.hold(LEFT, 300);
        assertTrue(get("horizontalSpeed") < 0);
        Emu.hold(RIGHT, 600);
        assertTrue(get("horizontalSpeed") > 0);
        assertTrue(game().getSpeedText().startsWith("speed"));
        // With a single unit of fuel, thrust must stop the tank at 0 rather than take it below.
        Emu.set(game(), "fuel", 1);
        Emu.hold(UP, 300);
        assertEquals("an empty tank stays empty", 0, get("fuel"));
    }

    @Test
    public void job3SlowLandingOnPadScoresAndGoesOn() {
        newGame();
        Emu.set(game(), "fuel", 10);
        // Column 78 is over the landing pad, and the fuel is set low so the refill can be checked
        // exactly.
        hover(78, 0);
        Emu.waitFor("the Landed alert", () -> Emu.current() instanceof Alert);
        assertEquals("Landed", ((Alert) Emu.current()).getTitle());
        // The alert shows before the level's new state is set: the count, the score, then the fuel.
        Emu.waitFor("the landing counted", () -> get("landingCount") == 1);
        // The refill in integer arithmetic: the 10 units left plus 170 / 3 = 56 give 66.
        Emu.waitFor("the refill", () -> get("fuel") == 10 + 170 / 3);
        assertTrue(game().getScore() > 0);
        Emu.button("SOFT2");
        Emu.waitFor("the next level", () -> Emu.current() instanceof TerrainLevel);
        Emu.sleep(300);
        assertTrue("OK leads to the next level, not the menu", Emu.current() instanceof TerrainLevel);
        // Paints the next level into a 176 by 220 image and reads its bottom 14 rows, y 206 to
        // 219; each pixel must be opaque black.
        javax.microedition.lcdui.Image shot = javax.microedition.lcdui.Image.createImage(176, 220);
        game().paint(shot.getGraphics());
        int[] below = new int[176 * 14];
        shot.getRGB(below, 0, 176, 0, 206, 176, 14);
        for (int pixel : below) {
            assertEquals("the rows below the level are cleared", 0xFF000000, pixel);
        }
        Emu.key('5');
        // The paused flag sits on the level's loop object and is read by name.
        assertFalse("a key plays on", Emu.<Boolean>get(Emu.get(game(), "loop"), "paused"));
    }

    static void dismiss() {
        // Dismisses the alert the way the display does when its dismiss command fires.
        Emu.display().commandAction(Alert.DISMISS_COMMAND, Emu.current());
    }

    @Test
    public void job4CrashEndsGameAndAnnouncesTopScore() {
        Emu.waitFor("the game", () -> Emu.current() instanceof TerrainLevel);
        Emu.key('5');
        // Falling at 3000 near column 10 is expected to crash.
        hover(10, 3000);
        Emu.waitFor("the game-over alert", () -> Emu.current() instanceof Alert
                && "Game over!".equals(((Alert) Emu.current()).getTitle()));
        // The score of the ended game is stored as the top score.
        assertEquals(game().getScore(), LanderGameCanvas.getHighScore());
        dismiss();
        assertNotEquals("no stale Continue", "Continue", menu().getString(0));
    }

    @Test
    public void job5RightSoftSavesAndContinueResumes() {
        newGame();
        Emu.set(game(), "fuel", 99);
        // The right soft key saves and returns to the menu; fuel is then set to 1, so Continue
        // must bring back the saved 99 from the record.
        Emu.key(SOFT_RIGHT);
        assertEquals("Continue", menu().getString(0));
        assertTrue(LanderGameCanvas.hasSavedGame());
        Emu.set(game(), "fuel", 1);
        Emu.choose("Continue");
        Emu.waitFor("the game", () -> Emu.current() instanceof TerrainLevel);
        assertEquals("restored from the saved record", 99, get("fuel"));
        Emu.key(SOFT_RIGHT);
        menu();
    }

    @Test
    public void job6HighScoresAlert() {
        menu();
        Emu.choose("High scores");
        Emu.waitFor("the top score", () -> Emu.current() instanceof Alert);
        assertTrue(((Alert) Emu.current()).getString().contains("" + LanderGameCanvas.getHighScore()));
        dismiss();
    }

    @Test
    public void job7InstructionsWithBack() {
        menu();
        Emu.choose("Instructions");
        Emu.waitFor("the form", () -> Emu.current() instanceof Form);
        Emu.command("Back");
        menu();
    }

    @Test
    public void job8Exit() {
        menu();
        Emu.choose("Exit");
        Emu.waitFor("the MIDlet to end", Emu::ended);
    }
}
