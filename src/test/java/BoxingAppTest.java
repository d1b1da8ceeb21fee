/*
 * Runs the boxing MIDlet once for the whole class and drives it through keys, soft keys and screen
 * waits. The job tests run in name order and build on one another: job01 creates the fighter Ada,
 * and later jobs rely on her saved record and on the date stamp of earlier bouts. The rules tests
 * run after them, since "r" sorts after "j". They check Boxer and Match directly and need no
 * display.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Part 004: the boxing game, with the Vodafone stand-ins, through the host's keys and soft keys. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BoxingAppTest {
    /**
     * The running game canvas, which every job test reads from and sends commands to.
     */
    static BoxingCanvas c;

    @BeforeClass
    public static void start() {
        Emu.start("BoxingApp");
        c = BoxingApp.canvas;
    }

    static void screen(int s) {
        // Polls the canvas's own field screen by name until it equals s.
        Emu.waitFor("screen " + s, () -> Emu.<Integer>get(c, "screen") == s);
    }

    static Match m() {
        return Emu.get(c, "match");
    }

    static Boxer b1() {
        return Emu.get(c, "boxer1");
    }

    static Boxer b2() {
        return Emu.get(c, "boxer2");
    }

    /** The left (1) or right (2) soft key, as the host gives its command. */
    static void soft(int n) {
        // A soft key arrives as the canvas's own command object, passed to commandAction with the
        // canvas as the source.
        Emu.display().commandAction(n == 1 ? BoxingCanvas.oldcmd1 : BoxingCanvas.oldcmd2, c);
        Emu.sleep(200);
    }

    /** Starts a career bout from the main menu and waits for the fight. */
    static void match(char key) {
        // The key picks the bout from the main menu: '1' gives a career bout and '2' gives
        // practice, as job05 and job06 use them.
        screen(BoxingCanvas.SCREEN_MAIN);
        Emu.key(key);
        screen(BoxingCanvas.SCREEN_DISPENE);
        soft(1);
        screen(BoxingCanvas.SCREEN_MATCH);
        Emu.waitFor("the first round", () -> m().roundStart);
    }

    /** Ends the bout on points at the end of this round. */
    static void endRound() {
        // Match.round is static, so this reaches the running match; at the last round with time at
        // ROUND_FRAME, the bout ends on points.
        Match.round = m().roundMax;
        m().time = Match.ROUND_FRAME;
    }

    /** Wins a bout at 14 wins, the win that retires the fighter, and waits for the records. */
    static void retireWithAWin() {
        // 14 is one below RETIRE_WIN, so this win brings the fighter to 15, and growUp marks him
        // retired.
        b1().win = 14;
        match('1');
        b2().downTotal = 5;
        endRound();
        screen(BoxingCanvas.SCREEN_RESULT);
        Emu.waitFor("retirement", () -> b1().retired);
        Emu.sleep(300);
    }

    @Test
    public void job01FirstStartCreatesFighter() {
        // This relies on a store with no saved fighter, so the left soft key on the title goes on
        // to the creation form.
        screen(BoxingCanvas.SCREEN_TITLE);
        soft(1);
        Emu.waitFor("the creation form", () -> Emu.current() instanceof Form);
        ((TextField) ((Form) Emu.current()).get(0)).setString("Ada");
        Emu.command("Ok");
        screen(BoxingCanvas.SCREEN_MAKING);
        assertEquals("Ada", b1().name);
        assertEquals(5, b1().pTraining.length);
        soft(1);
        screen(BoxingCanvas.SCREEN_MAIN);
    }

    @Test
    public void job02MainMenuInformationAndBack() {
        screen(BoxingCanvas.SCREEN_MAIN);
        // With a fighter who is not retired, '3' opens the information page; job08 shows the same
        // key leading to the Hall of Fame list once he is retired.
        Emu.key('3');
        screen(BoxingCanvas.SCREEN_DISPME);
        soft(1);
        screen(BoxingCanvas.SCREEN_MAIN);
    }

    @Test
    public void job03PracticeRefusedBeforeTheDaysMatch() {
        screen(BoxingCanvas.SCREEN_MAIN);
        // Practice is refused because lastMatch is not yet today, so the screen stays on the main
        // menu.
        Emu.key('2');
        Emu.sleep(300);
        assertEquals(BoxingCanvas.SCREEN_MAIN, (int) Emu.<Integer>get(c, "screen"));
    }

    @Test
    public void job05ResultGrowthAndRecord() {
        match('1');
        // A career bout stamps today's date on the fighter, and job06 needs that stamp before
        // practice is allowed.
        assertEquals(Emu.call(c, "getToday"), b1().lastMatch);
        b2().downTotal = 5;
        int hpMax = b1().hpMax;
        endRound();
        screen(BoxingCanvas.SCREEN_RESULT);
        // upParam is set by growUp, so a non-null value means the growth after the bout has been
        // worked out.
        Emu.waitFor("growth", () -> BoxingCanvas.upParam != null);
        assertEquals(1, b1().win);
        assertTrue(b1().hpMax > hpMax);
        assertTrue(BoxingCanvas.upParam.startsWith("Str+"));
        Emu.key('1');
        screen(BoxingCanvas.SCREEN_MAIN);
    }

    @Test
    public void job06PracticeAfterTheMatchIsNotRecorded() {
        // Practice is allowed now that job05's bout stamped today; ending it goes straight to the
        // main menu and adds nothing to the record.
        match('2');
        assertTrue(Emu.<Boolean>get(c, "practice"));
        endRound();
        screen(BoxingCanvas.SCREEN_MAIN);
        assertEquals(1, b1().win + b1().lose + b1().draw);
    }

    @Test
    public void job07SoundAndPausePagesThenContinue() {
        match('1');
        boolean sound = Emu.get(c, "play_sound");
        // During a bout the right soft key flips sound, and the left soft key opens the pause
        // page.
        soft(2);
        assertEquals(!sound, Emu.<Boolean>get(c, "play_sound"));
        soft(1);
        screen(BoxingCanvas.SCREEN_PAUSE);
        Emu.key('7');
        screen(BoxingCanvas.SCREEN_HELP7);
        soft(1);
        screen(BoxingCanvas.SCREEN_PAUSE);
        soft(1);
        screen(BoxingCanvas.SCREEN_MATCH);
        endRound();
        screen(BoxingCanvas.SCREEN_RESULT);
        Emu.key('1');
        screen(BoxingCanvas.SCREEN_MAIN);
    }

    @Test
    public void job08RetiredChampionEntersHallOfFame() throws Exception {
        retireWithAWin();
        // The Hall of Fame record for the fighter's weight class now holds Ada with 15 wins.
        Boxer record = c.resource.getArena(b1().weight);
        assertEquals("Ada", record.name);
        assertEquals(15, record.win);
        Emu.key('1');
        screen(BoxingCanvas.SCREEN_MAIN);
        Emu.key('3');
        screen(BoxingCanvas.SCREEN_ARENALIST);
        Emu.key('1');
        screen(BoxingCanvas.SCREEN_ARENAINFO);
        // The page shows a record read as a Hall of Fame record, and readArena sets arena on it.
        assertTrue(Emu.<Boxer>get(c, "arena").arena);
        soft(1);
        screen(BoxingCanvas.SCREEN_ARENALIST);
        soft(1);
        screen(BoxingCanvas.SCREEN_MAIN);
    }

    @Test
    public void job08bRetiringInAClassWithNoRecordAfterAnotherClassPage() throws Exception {
        // Moves the fighter into class 1 with one defeat, so his retirement writes the record of a
        // class that has none yet.
        b1().retired = false;
        b1().weight = 1;
        b1().lose = 1;
        retireWithAWin();
        assertEquals(1, c.resource.getArena(1).weight);
        Emu.key('1');
        screen(BoxingCanvas.SCREEN_MAIN);
        // Puts back weight 0, one win, no defeats and not retired, and saves them; job10 and job11
        // depend on that record.
        b1().retired = false;
        b1().weight = 0;
        b1().win = 1;
        b1().lose = 0;
        c.savePCBoxer();
    }

    @Test
    public void job09HelpTopicsAndBack() {
        screen(BoxingCanvas.SCREEN_MAIN);
        soft(1);
        Emu.waitFor("the topic list", () -> Emu.current() instanceof List);
        Emu.choose("<Health>");
        Emu.waitFor("the text", () -> Emu.current() instanceof Form);
        String text = ((javax.microedition.lcdui.StringItem) ((Form) Emu.current()).get(0)).getText();
        assertTrue(text, text.startsWith("Health"));
        Emu.command("Back");
        Emu.waitFor("the topic list", () -> Emu.current() instanceof List);
        Emu.command("Back");
        Emu.waitFor("the game", () -> Emu.current() == c);
    }

    @Test
    public void job10FighterPersistsAcrossStart() {
        Boxer saved = b1();
        // The fighter is dropped and the title is shown, so the left soft key has to load him from
        // the store; assertNotSame proves a new object was read.
        c.changeScreen(BoxingCanvas.SCREEN_TITLE);
        Emu.set(c, "boxer1", null);
        soft(1);
        screen(BoxingCanvas.SCREEN_MAIN);
        assertNotSame(saved, b1());
        assertEquals("Ada", b1().name);
        assertEquals(1, b1().win);
        assertEquals(saved.hpMax, b1().hpMax);
        assertArrayEquals(saved.pTraining, b1().pTraining);
    }

    @Test
    public void job10bFailedSavesKeepTheRecordsAndAShortStoreIsRebuilt() throws Exception {
        Resource r = c.resource;
        Boxer unnamed = new Boxer();
        // writeRecord writes the mark and then writeUTF(null), which throws before the record
        // changes.
        unnamed.name = null;
        try {
            r.setBoxer(unnamed, 0);
            fail("a fighter with no name is not written");
        } catch (NullPointerException e) {
            // writing stopped after the mark
        }
        assertEquals("Ada", r.getBoxer(0).name);
        try {
            r.setArena(unnamed, 0);
            fail("a record with no name is not written");
        } catch (NullPointerException e) {
            // writing stopped after the mark
        }
        assertEquals("Ada", r.getArena(0).name);
        // The store is rebuilt with only four blank 128-byte records.
        javax.microedition.rms.RecordStore.deleteRecordStore("boxing");
        javax.microedition.rms.RecordStore rs = javax.microedition.rms.RecordStore.openRecordStore("boxing", true);
        for (int i = 0; i < 4; i++) {
            rs.addRecord(new byte[128], 0, 128);
        }
        rs.closeRecordStore();
        try {
            r.setArena(b1(), 2);
            fail("the write to a missing record fails");
        } catch (javax.microedition.rms.InvalidRecordIDException e) {
            // the caller shows the error screen
        }
        // A new Resource is built over the short store; the record read next starts with byte 0,
        // not MARK, so readRecord throws DataNotFoundException.
        new Resource();
        try {
            r.getArena(2);
            fail("a blank record");
        } catch (DataNotFoundException e) {
            // the Hall of Fame page shows no record
        }
        // Writes Ada back to the fighter's record for job11.
        r.setBoxer(b1(), 0);
    }

    /** A boxer at the start of a bout's first round. */
    static Boxer ready() {
        // After these two calls, hp and sta are 100, staLim is 100, the boxer stands in the upper
        // guard 6, and open is 0.
        Boxer b = new Boxer();
        b.initBeforeMatch();
        b.initBeforeRound();
        return b;
    }

    @Test
    public void rulesThirdDownIsTkoStayingDownIsKoBlankRecordThrows() throws Exception {
        Boxer a = ready();
        Boxer b = ready();
        // Each pass resets waitFight and lastAction, which the last knockdown set, because
        // hitCheck ignores a boxer who is down or waiting.
        for (int down = 1; down <= 3; down++) {
            assertFalse(b.isTKO());
            b.waitFight = false;
            b.lastAction = 6;
            b.hp = 1;
            a.lastAction = 0;
            a.actionFrame = Boxer.FRAME_MAX[0] / 2;
            // The jab lands at frame 4 / 2 = 2, the only frame hitCheck accepts. It is high, so
            // the upper guard blocks it: damage (4 + 0) * (50 + 50) / 100 = 4, and a quarter of
            // that is 1, which takes hp from 1 to 0 and knocks b down.
            b.hitCheck(a);
            assertTrue("a jab on the open body knocks down", b.nextAction >= 11 && a.waitFight && b.waitFight);
        }
        // Three downs in the round make a TKO. The third count is 2 + 2*3 + 3 + random(3), so 11
        // to 13, which is at least KO_COUNT and sets stayDown.
        assertTrue(b.isTKO());
        assertFalse("not out while the count runs", b.isKO());
        b.waitFight = false;
        assertTrue("a third down in a round stays down for the count", b.isKO());
        // initBeforeRound clears downsInRound but not downTotal.
        b.initBeforeRound();
        assertFalse("downs count per round", b.isTKO());
        try {
            // 512 zero bytes start with 0 rather than MARK, so read throws before reading any
            // field.
            new Boxer().read(new java.io.DataInputStream(new java.io.ByteArrayInputStream(new byte[512])));
            fail("a blank record is no fighter");
        } catch (DataNotFoundException e) {
            // the first start goes on to fighter creation
        }
    }

    @Test
    public void rulesSwayCostsStaminaAndLeavesTheGuardOpenAfter() {
        Boxer a = ready();
        Boxer b = ready();
        b.sta = 50;
        b.nextAction = 8;
        // On one frame sta climbs from 50 to 51 while under staLim, then the sway costs 4, leaving
        // 47; guardBeforeSway remembers guard 6.
        b.process(a);
        assertEquals(8, b.lastAction);
        assertTrue("a sway costs stamina", b.sta < 50);
        a.lastAction = 0;
        a.actionFrame = Boxer.FRAME_MAX[0] / 2;
        // hitCheck returns at once while lastAction is 8, and a's frame stays at 2 because
        // processing b never touches a.
        b.hitCheck(a);
        assertFalse("a sway avoids the punch", b.hitNow || b.guardNow);
        // After FRAME_MAX[8] = 6 frames the sway ends, b returns to guard 6, and open is set to 6,
        // so the next jab is not blocked.
        while (b.lastAction == 8) {
            b.process(a);
        }
        b.hitCheck(a);
        assertTrue("just after the sway the guard blocks nothing", b.hitNow);
        // Six of these ten frames bring open back to 0, after which the upper guard blocks the
        // high jab again.
        for (int i = 0; i < 10; i++) {
            b.process(a);
        }
        b.hitCheck(a);
        assertTrue("then the guard blocks again", b.guardNow);
    }

    /** On this frame boxer a's jab lands on b, at 1 hp behind the lower guard. */
    static void jab(Boxer a, Boxer b) {
        a.lastAction = 0;
        a.actionFrame = Boxer.FRAME_MAX[0] / 2;
        // The lower guard does not block a high jab, so its full damage of 4 takes hp from 1 to 0.
        b.lastAction = 7;
        b.hp = 1;
    }

    @Test
    public void rulesADownRightAfterGettingUpGetsANewCountThatEnds() {
        Boxer a = ready();
        Boxer b = ready();
        Match match = new Match(a, b);
        match.roundStart = true;
        jab(a, b);
        match.process();
        assertEquals("down", 11, b.lastAction);
        int first = match.downTime;
        // The first count is 2 + 2 + 1 + random(3), so 5 to 7, below KO_COUNT. b passes through 11
        // for 10 frames, then 12 until the count ends, then 15 for 8 frames, and is back in guard
        // 6.
        for (int i = 0; i < 300 && b.lastAction != 6; i++) {
            match.process();
        }
        assertEquals("up again", 6, b.lastAction);
        jab(a, b);
        match.process();
        assertEquals("down on the first frame up", 11, b.lastAction);
        assertTrue("a new count", match.downTime > first);
        // The second count is 2 + 4 + 2 + random(3), so 8 to 10, and at 10 b stays down; the test
        // checks only that waitFight clears.
        for (int i = 0; i < 300 && b.waitFight; i++) {
            match.process();
        }
        assertFalse("the count ends", b.waitFight);
    }

    @Test
    public void rulesAnOpponentsKnockoutsNeverExceedHisWins() {
        // Against a new player with 0 wins, win is max(0, -1 + random(3)), so 0 or 1, and ko =
        // min(random(3), win) can never pass it; 50 tries cover the random draws.
        for (int i = 0; i < 50; i++) {
            Boxer npc = new Boxer();
            npc.createRandomNPC(new Boxer());
            assertTrue(npc.ko + "KO with " + npc.win + "W", npc.ko <= npc.win);
        }
    }

    @Test
    public void job11QuitMidMatchIsDefeatAndExitAsks() throws Exception {
        match('1');
        // The left soft key pauses, and the right soft key then leads to the exit page and out of
        // the MIDlet.
        soft(1);
        screen(BoxingCanvas.SCREEN_PAUSE);
        soft(2);
        screen(BoxingCanvas.SCREEN_EXIT2);
        soft(2);
        Emu.waitFor("the MIDlet to end", Emu::ended);
        // job08b left the fighter with no defeats, so the one stored now comes from quitting this
        // bout.
        assertEquals(1, c.resource.getBoxer(0).lose);
    }
}
