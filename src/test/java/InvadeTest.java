/*
 * Plays Invade's single canvas through its front-end pages and its game, reading state by
 * reflection: fe_page for the page shown, game_state for play and the player int array for the
 * ship. Jobs run in name order on the shared canvas game, each starting where the previous one
 * stopped. The waits use pages 2 for the title, 3 for high scores, 4 for the menu, 6 for options,
 * 9 for name entry and 11 for about. Some jobs write fields directly, such as options, the player
 * array and alien bullets, to reach saving, game over and name entry quickly. They then call
 * ReadSettings to check what was stored.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Displayable;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Part 009: the jobs of Invade, played through the host's key path. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class InvadeTest {
    /**
     * The arrows and PAUSE are negative host codes; FIRE is the '5' digit.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = '5', PAUSE = -7;
    static Displayable game;

    @BeforeClass
    public static void start() {
        Emu.start("Invade");
        // Whatever is shown right after start; every reflective read and write below goes to this
        // object.
        game = Emu.current();
    }

    static int page() {
        return Emu.<Integer>get(game, "fe_page");
    }

    static int[] player() {
        // Slots used: 1 is the x that RIGHT raises, 2 the y, 3 the score, 4 the lives (3 at the
        // start), and 7 turns 1 once the ship appears.
        return Emu.get(game, "player");
    }

    static void toMenu() {
        // The title alternates with the high-score page, so any of pages 2, 3 or 4 is accepted;
        // FIRE opens the menu from the first two.
        Emu.waitFor("the title", () -> page() == 2 || page() == 3 || page() == 4);
        if (page() != 4) {
            Emu.key(FIRE);
        }
        Emu.waitFor("the menu", () -> page() == 4);
        // Five UP presses return the selection to START after earlier jobs left it elsewhere, so
        // DOWN counts below start from the top.
        for (int i = 0; i < 5; i++) {
            Emu.key(UP);
        }
    }

    @Test
    public void job1StartShowsLogoThenTitleAlternatingWithHighScores() {
        Emu.waitFor("the title", () -> page() == 2);
        String[] strings = Emu.get(game, "stringTable");
        assertTrue(strings.length >= 18);
        Emu.waitFor("the high-score table", () -> page() == 3);
        Emu.waitFor("the title again", () -> page() == 2);
    }

    @Test
    public void job2MainMenuOffersFiveItemsAndBackReturnsToTitle() {
        toMenu();
        String[] items = Emu.get(game, "menuStr");
        assertArrayEquals(new String[] {"START", "OPTIONS", "ABOUT", "EXIT", "BACK"}, items);
        // Four DOWN presses reach BACK, the fifth item.
        for (int i = 0; i < 4; i++) {
            Emu.key(DOWN);
        }
        Emu.key(FIRE);
        Emu.waitFor("the title", () -> page() == 2);
    }

    @Test
    public void job3SoundOptionIsSavedAndReadBack() {
        toMenu();
        Emu.key(DOWN);
        Emu.key(FIRE);
        Emu.waitFor("options", () -> page() == 6);
        int before = Emu.<Integer>get(game, "game_options");
        // FIRE on the first options row flips bit 0, which the XOR check confirms; DOWN then FIRE
        // leaves through the row that saves.
        Emu.key(FIRE);
        assertEquals(before ^ 1, (int) Emu.<Integer>get(game, "game_options"));
        Emu.key(DOWN);
        Emu.key(FIRE);
        Emu.waitFor("the menu after saving", () -> page() == 4);
        // Putting the old value back in memory and then reading settings shows that the flipped
        // value came from the record store, which start keeps in memory.
        Emu.set(game, "game_options", before);
        Emu.call(game, "ReadSettings");
        assertEquals(before ^ 1, (int) Emu.<Integer>get(game, "game_options"));
    }

    @Test
    public void job4AboutScrollsAndReturns() {
        toMenu();
        Emu.key(DOWN);
        Emu.key(DOWN);
        Emu.key(FIRE);
        Emu.waitFor("about", () -> page() == 11);
        // The about text must wrap to more than one line; DOWN moves menuSelect to 1, and FIRE
        // there returns to the menu.
        assertTrue(Emu.<Integer>get(game, "lineWrapNum") > 1);
        Emu.key(DOWN);
        assertEquals(1, (int) Emu.<Integer>get(game, "menuSelect"));
        Emu.key(FIRE);
        Emu.waitFor("the menu", () -> page() == 4);
    }

    @Test
    public void job5PlayMovesFiresAndScores() {
        toMenu();
        Emu.key(FIRE);
        Emu.waitFor("play", () -> Emu.<Integer>get(game, "game_state") == 5);
        assertEquals(3, player()[4]);
        Emu.waitFor("the ship", () -> player()[7] == 1);
        int x = player()[1];
        Emu.hold(RIGHT, 400);
        assertTrue(player()[1] > x);
        // Up to 40 shots, about 540 ms apart, until the score leaves 0.
        for (int i = 0; i < 40 && player()[3] == 0; i++) {
            Emu.key(FIRE);
            Emu.sleep(300);
        }
        assertTrue("a shot kills an alien", player()[3] > 0);
        int alive = Emu.<Integer>get(game, "num_aliens_alive");
        assertTrue(alive < 45);
    }

    @Test
    public void job6PauseContinueAndExit() {
        // Carries on the game job5 left in play; FIRE on the pause menu resumes, while DOWN then
        // FIRE leaves to game_state 1, the title.
        Emu.waitFor("play", () -> Emu.<Integer>get(game, "game_state") == 5);
        Emu.key(PAUSE);
        Emu.waitFor("pause", () -> Emu.<Integer>get(game, "gamePaused") == 1);
        Emu.key(FIRE);
        Emu.waitFor("resumed", () -> Emu.<Integer>get(game, "gamePaused") == 0);
        Emu.key(PAUSE);
        Emu.waitFor("pause", () -> Emu.<Integer>get(game, "gamePaused") == 1);
        Emu.key(DOWN);
        Emu.key(FIRE);
        Emu.waitFor("the title", () -> Emu.<Integer>get(game, "game_state") == 1);
    }

    /** Plays a game to its end: the last life is lost to an alien bullet. */
    static void loseLastLife(int score) {
        toMenu();
        Emu.key(FIRE);
        Emu.waitFor("play", () -> Emu.<Integer>get(game, "game_state") == 5);
        Emu.waitFor("the ship", () -> player()[7] == 1);
        // Gives the score and leaves one life, then aims alien bullet 0 at the ship. Slot 3 holds
        // y doubled, so a ship y of 100 gives 196. Slot 0 is set last, so the bullet goes live
        // only once it is placed.
        player()[3] = score;
        player()[4] = 1;
        int[] bullets = Emu.get(game, "alien_bullets");
        bullets[1] = player()[1] + 2;
        bullets[3] = (player()[2] - 2) << 1;
        bullets[0] = 1;
    }

    @Test
    public void job7GameOverWithHighScoreEntersName() {
        loseLastLife(4000);
        Emu.waitFor("name entry", () -> page() == 9);
        Emu.key(RIGHT);
        Emu.key(FIRE); // '1'
        // A second character is entered here; the delete below removes it, leaving the name "1".
        Emu.key(FIRE);
        for (int i = 0; i < 3; i++) {
            Emu.key(DOWN);
        }
        for (int i = 0; i < 7; i++) {
            Emu.key(RIGHT);
        }
        Emu.key(FIRE); // delete
        Emu.key(RIGHT);
        Emu.key(FIRE); // return
        Emu.waitFor("the title", () -> page() == 2);
        String[] names = Emu.get(game, "hi_names");
        assertEquals("1", names[0]);
        // Spoiling the name in memory and reading settings again proves that "1" and 4000 were
        // saved.
        names[0] = "X";
        Emu.call(game, "ReadSettings");
        assertEquals("1", Emu.<String[]>get(game, "hi_names")[0]);
        assertEquals(4000, Emu.<int[]>get(game, "hi_scores")[0]);
    }

    @Test
    public void job7bGameOverWithALowScoreGoesToTheTitle() {
        loseLastLife(0);
        // A score of 0 does not make the table, so the game goes straight to the title and job7's
        // 4000 stays on top.
        Emu.waitFor("the title", () -> page() == 2);
        assertEquals(4000, Emu.<int[]>get(game, "hi_scores")[0]);
    }

    @Test
    public void job8ExitEndsTheMidlet() {
        toMenu();
        // Three DOWN presses reach EXIT, the fourth item.
        for (int i = 0; i < 3; i++) {
            Emu.key(DOWN);
        }
        Emu.key(FIRE);
        Emu.waitFor("the MIDlet to end", Emu::ended);
    }
}
