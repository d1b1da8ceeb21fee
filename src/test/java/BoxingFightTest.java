/*
 * Plays one boxing bout end to end on the emulator's MIDlet class loader, driving the canvas with
 * soft key 1 and digit keys and reading its private fields through Emu. The path runs from the
 * creation form through the making, main and dispense screens into the match, where guard, sway
 * and punch keys are checked through the player's lastAction. The opponent's hp is then cut to 1
 * while the player punches, so the bout ends at a result screen.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

import org.junit.Test;

/**
 * Part 004: a bout with the game started as the README starts it (its classes, the Vodafone
 * stand-in among them, loaded by the emulator's MIDlet class loader), played on the host's keys.
 */
public class BoxingFightTest {
    /**
     * Assigned at the start of the test; screen and soft1 read fields through it, so they work
     * only after that.
     */
    static Object c;

    static void screen(int s) {
        Emu.waitFor("screen " + s, () -> Emu.<Integer>get(c, "screen") == s);
    }

    static void soft1() {
        // Fires the canvas's stored oldcmd1 command directly, acting as the first soft key; the
        // 200 ms pause gives the game time to react before the next poll.
        Emu.display().commandAction(Emu.<Command>get(c, "oldcmd1"), (Displayable) c);
        Emu.sleep(200);
    }

    static int action(Object boxer) {
        return Emu.<Integer>get(boxer, "lastAction");
    }

    @Test
    public void guardPunchAndSwayKeysFightUntilAKnockoutEndsTheBout() {
        c = Emu.get(Emu.start("BoxingApp", false), "canvas");
        soft1();
        Emu.waitFor("the creation form", () -> Emu.current() instanceof Form);
        Emu.command("Ok");
        screen(BoxingCanvas.SCREEN_MAKING);
        soft1();
        screen(BoxingCanvas.SCREEN_MAIN);
        Emu.key('1');
        screen(BoxingCanvas.SCREEN_DISPENE);
        soft1();
        screen(BoxingCanvas.SCREEN_MATCH);
        Object match = Emu.get(c, "match");
        Object me = Emu.get(c, "boxer1");
        Object him = Emu.get(c, "boxer2");
        // Key presses are sent only after roundStart, so they land inside the round.
        Emu.waitFor("the first round", () -> Emu.<Boolean>get(match, "roundStart"));
        Emu.key('7');
        Emu.waitFor("the lower guard", () -> action(me) == 7);
        Emu.key('8');
        Emu.waitFor("the sway", () -> action(me) == 8);
        // After the sway, lastAction falls back to 7 unprompted, the guard that was held before.
        Emu.waitFor("the lower guard again", () -> action(me) == 7);
        // From a guard, 5, 6 and 9 throw that guard's punches (0-2 upper, 3-5 lower); then the guard returns.
        int[][] keys = {{'6', 4, 7}, {'9', 5, 7}, {'4', 6, 6}, {'6', 1, 6}, {'9', 2, 6}};
        // Each row is key, punch action, then the guard it returns to: rows one and two throw 4
        // and 5 from guard 7, '4' moves to guard 6, and from there '6' and '9' throw 1 and 2.
        for (int[] k : keys) {
            Emu.key(k[0]);
            Emu.waitFor("action " + k[1] + " on key " + (char) k[0], () -> action(me) == k[1]);
            Emu.waitFor("the guard " + k[2], () -> action(me) == k[2]);
        }
        // At most 60 presses of about 540 ms each (two 120 ms key pauses plus 300 ms), stopping as
        // soon as matchEnd is set.
        for (int i = 0; i < 60 && !Emu.<Boolean>get(match, "matchEnd"); i++) {
            if (!Emu.<Boolean>get(him, "waitFight")) {
                // The value is boxed as a Short because reflection does not narrow an Integer into
                // a short field; it is written only while the opponent is not in waitFight.
                Emu.set(him, "hp", (short) 1);
            }
            Emu.key('5');
            Emu.sleep(300);
        }
        screen(BoxingCanvas.SCREEN_RESULT);
        assertNotEquals("a KO or TKO, not a decision", Match.END_JUDGE, (int) Emu.<Integer>get(match, "end"));
        Emu.waitFor("the win, counted when the result is drawn", () -> Emu.<Integer>get(me, "win") == 1);
    }
}
