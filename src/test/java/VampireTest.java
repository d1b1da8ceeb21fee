/*
 * Plays the vampire MIDlet through the emulator host by sending key codes and reading the canvas's
 * screen number, menu row, sprites and map fields, many of them reached by name. Tests run in name
 * order on one canvas: splash and menu, options and saved settings, help, the cut scene, walking,
 * jumping, pickups and bat form, climbing a ladder, a slope at the map bottom, the end of a
 * sublevel, death and continue, the sun ray, the in-game menu, saved progress and exit. Several
 * tests set health, positions or tiles directly to reach a case at once, and some restore them
 * afterwards.
 */
import static org.junit.Assert.*;

import java.util.Enumeration;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Part 002: the vampire platformer, through the host's keys (soft keys as -6/-7). */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class VampireTest {
    /**
     * Negative codes for the direction keys and the two soft keys, as the canvas's key handler
     * receives them.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, SOFT_LEFT = -6, SOFT_RIGHT = -7;
    static mainCanvas c;

    @BeforeClass
    public static void start() {
        Emu.start("Vampire");
        Emu.waitFor("the canvas", () -> Emu.current() instanceof mainCanvas);
        c = (mainCanvas) Emu.current();
    }

    static int screen() {
        return c.screenType;
    }

    static void screen(int s) {
        Emu.waitFor("screen " + s, () -> screen() == s);
    }

    static Sprite player() {
        return Emu.get(c, "playerSprite");
    }

    static int level() {
        return Emu.<Integer>get(c, "level");
    }

    static int sublevel() {
        return Emu.<Integer>get(c, "sublevel");
    }

    /** Picks menu row n (0 first) of the menu on screen. */
    static void pick(int n) {
        // n must be a row that DOWN steps can reach, or the loop keeps pressing; SOFT_RIGHT then
        // selects it.
        while (c.menuSelect != n) {
            Emu.key(DOWN);
        }
        Emu.key(SOFT_RIGHT);
    }

    static void toMenu() {
        Emu.waitFor("the main menu", () -> screen() == mainCanvas.screen_menu);
    }

    /** From the main menu: play, skip the cut scene, wait for the level. */
    static Sprite play() {
        toMenu();
        pick(0);
        Emu.waitFor("the cut scene", () -> screen() != mainCanvas.screen_menu);
        // SOFT_LEFT skips the cut scene.
        Emu.key(SOFT_LEFT);
        screen(mainCanvas.screen_play);
        Emu.waitFor("the player", () -> player() != null);
        return player();
    }

    static Sprite find(int type) {
        // Returns the first sprite of the given type in the manager's list; the tests use 25 for
        // stakes, 19 for the bat and 101 for a thrown stake.
        for (Enumeration<?> e = Emu.<GraphicObjectManager>get(c, "spriteManager").spriteVector.elements(); e.hasMoreElements();) {
            Sprite s = (Sprite) e.nextElement();
            if (s.type == type) {
                return s;
            }
        }
        return null;
    }

    @Test
    public void job01SplashTitleMainMenu() {
        Emu.waitFor("the splash", () -> screen() == mainCanvas.screen_ngame || screen() == mainCanvas.screen_intro
                || screen() == mainCanvas.screen_menu);
        // -5 is pressed twice to pass the splash and title screens.
        Emu.key(-5);
        Emu.key(-5);
        toMenu();
        assertEquals(4, c.numMenuItems);
    }

    @Test
    public void job02OptionsSoundResetSaved() throws Exception {
        toMenu();
        boolean sound = Emu.get(c, "game_sound");
        // Main row 2 opens options, 48, and its row 0 toggles the sound.
        pick(2);
        screen(48);
        pick(0);
        assertEquals(!sound, Emu.<Boolean>get(c, "game_sound"));
        Emu.set(c, "level", 3);
        // Options row 1 asks to reset, 45; SOFT_RIGHT confirms and puts the level back to 1, and
        // SOFT_LEFT leaves.
        pick(1);
        screen(45);
        Emu.key(SOFT_RIGHT);
        assertEquals(1, level());
        Emu.key(SOFT_LEFT);
        toMenu();
        // The field is set back to its old value, and readRecords must reload the toggled value
        // from the store.
        Emu.set(c, "game_sound", sound);
        Emu.call(c, "readRecords");
        assertEquals("kept in store r", !sound, Emu.<Boolean>get(c, "game_sound"));
        Emu.set(c, "game_sound", true);
    }

    @Test
    public void job03HelpPagesScrollAndBack() {
        toMenu();
        pick(1);
        // Main row 1 opens screen 39, whose row 0 is help; DOWN there scrolls menuStart.
        screen(39);
        pick(0);
        screen(mainCanvas.screen_help);
        int start = Emu.<Integer>get(c, "menuStart");
        Emu.key(DOWN);
        assertTrue(Emu.<Integer>get(c, "menuStart") > start);
        Emu.key(SOFT_LEFT);
        screen(39);
        Emu.key(SOFT_LEFT);
        toMenu();
    }

    @Test
    public void job04CutSceneThenLevel() {
        toMenu();
        pick(0);
        Emu.waitFor("the cut scene", () -> screen() != mainCanvas.screen_menu);
        Emu.key(SOFT_RIGHT);
        Emu.key(SOFT_LEFT);
        screen(mainCanvas.screen_play);
        assertNotNull(find(25));
    }

    @Test
    public void job05WalkJumpScrollPickupsAndBite() {
        Sprite p = player();
        // The world x is the view offset plus the sprite's screen x, since walking can move either
        // one.
        int x = Emu.<Integer>get(c, "ofsX") + p.xPos;
        Emu.hold(RIGHT, 700);
        assertTrue("walks and scrolls", Emu.<Integer>get(c, "ofsX") + p.xPos > x);
        int y = worldY(p);
        Emu.key(UP);
        Emu.waitFor("a jump above where she stood", () -> worldY(p) < y);
        Sprite stakes = find(25);
        // Moving the stakes onto the player picks them up, giving 5.
        if (stakes != null) {
            stakes.setPosition(p.xPos, p.yPos);
            Emu.waitFor("the stakes", () -> Emu.<Integer>get(c, "stakes") == 5);
        }
        Emu.waitFor("on the ground", () -> p.state != mainCanvas.state_up);
        Emu.key('5');
        Emu.waitFor("a stake thrown", () -> find(101) != null);
        Sprite bat = find(19);
        // Moving the bat onto the player turns her into bat form.
        bat.setPosition(p.xPos, p.yPos);
        Emu.waitFor("bat form", () -> c.batMode);
    }

    static int worldY(Sprite p) {
        return Emu.<Integer>get(c, "ofsY") + p.yPos;
    }

    /** The column of the map window under the middle of the player. */
    static int column(Sprite p) {
        // Adds 8, half a 16-pixel tile, then divides by 16: world x 40 gives (40 + 8) >> 4 = 3.
        return (p.xPos + Emu.<Integer>get(c, "ofsX") + 8) >> 4;
    }

    /** The first ladder column of the map window that reaches up to row 8. */
    static int ladder() {
        int[][] tiles = Emu.get(c, "tileArray");
        for (int col = 0; col < c.mapBuffer.length; col++) {
            // mapBuffer is indexed column first and row second; a tile whose tileArray entry has 6
            // at index 1 counts as a ladder.
            if (tiles[c.mapBuffer[col][8]][1] == 6) {
                return col;
            }
        }
        return -1;
    }

    @Test
    public void job05bClimbsTheLadderOntoThePlatform() {
        Emu.waitFor("her own form", () -> !c.batMode);
        Sprite p = player();
        p.health = 100;
        // Climbing starts from a position of 0, 4 or 12 within a tile.
        for (int i = 0; i < 60 && (column(p) != ladder() || (p.xPos + Emu.<Integer>get(c, "ofsX") & 15) == 8); i++) {
            Emu.hold(column(p) <= ladder() ? RIGHT : LEFT, 100);
        }
        Emu.hold(UP, 2000);
        Emu.hold(RIGHT, 600);
        // Row 8 starts at y 128, and she stands 32 above it: 8 * 16 - 32 = 96.
        assertEquals("on the platform", 8 * 16 - 32, worldY(p));
        assertTrue("beside the ladder", column(p) > ladder());
    }

    @Test
    public void job05cASlopeAtTheMapBottomMovesThePlayerNotTheView() {
        screen(mainCanvas.screen_play);
        Emu.key(SOFT_RIGHT);
        screen(21);
        Sprite p = player();
        int ofsX = Emu.get(c, "ofsX"), ofsY = Emu.get(c, "ofsY"), y = p.yPos;
        // The map is 256 pixels high, so bottom is the largest view offset; a view 176 high would
        // give 80.
        int bottom = 256 - Emu.<Integer>get(c, "gameHeight");
        Emu.set(c, "ofsX", 4);
        Emu.set(c, "ofsY", bottom);
        int above = Emu.<Integer>get(c, "midPosition") - 32;
        p.yPos = above;
        // With the view at the map bottom it cannot scroll, so the slope's 12-pixel drop goes to
        // the player, from midPosition - 32 to 12 lower.
        Emu.call(c, "adjustOnSlope", 2, 5); // a down slope under her feet
        assertEquals("the view stays at the map bottom", bottom, (int) Emu.<Integer>get(c, "ofsY"));
        assertEquals(above + 12, p.yPos);
        // Restores the view and the player so the next tests play on from where they were.
        Emu.set(c, "ofsX", ofsX);
        Emu.set(c, "ofsY", ofsY);
        p.yPos = y;
        Emu.key(SOFT_LEFT);
        screen(mainCanvas.screen_play);
    }

    @Test
    public void job06SublevelEndsAtEndTile() {
        int sub = sublevel();
        player().health = 100;
        // The player's row and the row above are set to tile 3 in every column, so the end tile
        // meets her wherever she stands.
        int row = worldY(player()) >> 4;
        for (int[] column : c.mapBuffer) {
            column[row - 1] = 3;
            column[row] = 3;
        }
        Emu.waitFor("the next sublevel", () -> sublevel() == sub + 1);
    }

    @Test
    public void job07DeathContinueRestartsSublevel() {
        Emu.waitFor("the cut scene", () -> screen() != mainCanvas.screen_play);
        Emu.key(SOFT_LEFT);
        screen(mainCanvas.screen_play);
        int sub = sublevel();
        // Zero health leads to continue screen 31, and SOFT_RIGHT must restart the same sublevel.
        player().health = 0;
        Emu.waitFor("continue?", () -> screen() == 31);
        Emu.key(SOFT_RIGHT);
        screen(mainCanvas.screen_play);
        assertEquals(sub, sublevel());
    }

    @Test
    public void job07bSunRayGrowsDownToThePlayer() {
        screen(mainCanvas.screen_play);
        Sprite p = player();
        p.health = 100;
        // A type 700 sprite, frame 1, is placed 8 to the left of the player at y 0 with a 32 by 16
        // box; it must grow down until her health drops from 100 to 85 or less, and lastDir is
        // then true.
        Sprite ray = new Sprite(700, 16, 16);
        ray.frame = 1;
        ray.setCollisionRectangle(0, 0, 32, 16);
        ray.setPosition(p.xPos - 8, 0);
        Emu.<GraphicObjectManager>get(c, "spriteManager").spriteVector.addElement(ray);
        Emu.waitFor("the ray to burn the player", () -> p.health <= 85);
        assertTrue(ray.lastDir);
    }

    @Test
    public void job08InGameMenuSoundAndResume() {
        screen(mainCanvas.screen_play);
        Emu.key(SOFT_RIGHT);
        screen(21);
        boolean sound = Emu.get(c, "game_sound");
        // In-game menu row 1 toggles the sound and SOFT_LEFT resumes; row 2 leaves for the main
        // menu.
        pick(1);
        assertEquals(!sound, Emu.<Boolean>get(c, "game_sound"));
        Emu.key(SOFT_LEFT);
        screen(mainCanvas.screen_play);
        Emu.key(SOFT_RIGHT);
        screen(21);
        pick(2);
        toMenu();
    }

    @Test
    public void job09ProgressPersists() throws Exception {
        toMenu();
        // The fields are overwritten with level 3 and sublevel 1, and readRecords must restore the
        // saved level 1 and sublevel 2.
        Emu.set(c, "level", 3);
        Emu.set(c, "sublevel", 1);
        Emu.call(c, "readRecords");
        assertEquals(1, level());
        assertEquals("the sublevel reached is kept", 2, sublevel());
    }

    @Test
    public void job10ExitShowsCreditsThenEnds() {
        toMenu();
        // Main row 3 shows the credits, screen 4, and SOFT_RIGHT there ends the MIDlet.
        pick(3);
        Emu.waitFor("the credits", () -> screen() == 4);
        Emu.key(SOFT_RIGHT);
        Emu.waitFor("the MIDlet to end", Emu::ended);
    }
}
