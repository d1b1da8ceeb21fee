/*
 * Exercises the video poker MIDlet through the emulator host while reading and setting the
 * canvas's state number, menu items, bank, bet, hands and held flags. Tests run in name order on
 * one MIDlet, so the deck test runs first, then the splash and menu, the machine list, deals and
 * draws, wild cards, bet and bank changes, refusals, info forms, and the saved game with quitting.
 * playHand swaps fixed cards in after the deal and holds them all, so the draw scores exactly that
 * hand. expectMessage runs the command on its own thread, so the timed message can be seen while
 * that call is still running.
 */
import static org.junit.Assert.*;

import java.util.Vector;

import javax.microedition.lcdui.Form;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Part 001: video poker, through the host's keys and commands. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PokerTest {
    static Poker midlet;
    static PokerCanvas b;

    @BeforeClass
    public static void start() {
        midlet = (Poker) Emu.start("Poker");
        b = midlet.game;
    }

    static void waitState(int state) {
        Emu.waitFor("state " + state, () -> b.state == state);
    }

    /** From the main menu, goes to the menu item with this text and selects it. */
    static void pick(String item) {
        int steps = 0;
        // At most 10 steps down; if the item is never reached, Select acts on whatever row the
        // index stopped on.
        while (!b.menuItems.elementAt(b.menuIndex).equals(item) && steps++ < 10) {
            Emu.key('8');
        }
        Emu.command("Select");
    }

    /** Gives a command and waits for the message it shows for a while. */
    static void expectMessage(String message, Runnable action) {
        Thread t = new Thread(action);
        t.start();
        // The action's thread must show the message and then end, which means the message has gone
        // again.
        Emu.waitFor(message, () -> message.equals(b.message));
        Emu.waitFor("the message to go", () -> !t.isAlive());
    }

    /** Gives the command as the host's soft key does, and returns how long the host was held. */
    static long deliver(String label) {
        javax.microedition.lcdui.Command command = Emu.find(b, label);
        long start = System.currentTimeMillis();
        // commandAction runs on the calling thread and is timed; job6 expects under 1000 ms, and
        // the message then shows later on the event thread.
        Emu.display().commandAction(command, b);
        return System.currentTimeMillis() - start;
    }

    /** The main menu as a start with a saved game shows it. */
    static void mainMenuWithContinue() {
        // Puts Continue first, shows the main menu, state 23, and rebuilds its soft-key commands
        // through the canvas's own methods.
        b.menuItems.insertElementAt("Continue", 0);
        b.menuIndex = 0;
        b.state = 23;
        Emu.call(b, "removeButtons");
        Emu.call(b, "updateButtons");
    }

    static Vector card(String key) {
        // Keys are rank text plus suit letter, such as "10h", or "*j" for the joker.
        return (Vector) Deck.BY_KEY.get(key);
    }

    /** Plays one hand on the given machine: deals, then draws holding this hand. */
    static void playHand(int machine, String... keys) {
        // Bank 100 and bet 1 are set before newHand, so the deal leaves 99, and a hand paying even
        // money brings the bank back to 100.
        b.bank = 100;
        b.bet = 1;
        b.betIndex = 0;
        b.variant = machine;
        b.newHand();
        Emu.command("Deal");
        waitState(3);
        for (int i = 0; i < 5; i++) {
            // The dealt cards are replaced by the fixed hand and all held, so Draw keeps every
            // one.
            b.hands[i] = card(keys[i]);
            b.held[i] = true;
        }
        Emu.command("Draw");
        waitState(4);
    }

    @Test
    public void job1SplashThenMenuWithoutContinue() {
        waitState(23);
        assertFalse(b.menuItems.contains("Continue"));
        assertEquals("New game", b.menuItems.elementAt(0));
    }

    @Test
    public void job2NewGameMachineListThenTable() {
        waitState(23);
        pick("New game");
        waitState(31);
        Emu.key('8');
        Emu.command("Select");
        waitState(2);
        // One step down from the first machine gives variant 1, with the bank at 100 and the bet
        // at 1.
        assertEquals(1, b.variant);
        assertEquals(100, b.bank);
        assertEquals(1, b.bet);
    }

    @Test
    public void job3DealHoldDrawAndPay() {
        Emu.command("Deal");
        waitState(3);
        assertEquals(99, b.bank);
        Emu.waitFor("the flips", () -> b.faceUp[4]);
        // 6 moves the card cursor and 2 toggles the hold on the card under it.
        Emu.key('6');
        Emu.key('2');
        assertTrue(b.held[b.selectedCard]);
        int index = b.selectedCard;
        Vector kept = b.hands[index];
        Emu.command("Draw");
        waitState(4);
        assertSame("a held card stays", kept, b.hands[index]);
        // In variant 0 a pair of jacks pays even money: 99 after the bet and 100 again after the
        // win, while ten high pays nothing and leaves 99.
        playHand(0, "Js", "Jh", "3c", "7d", "9s");
        assertEquals("Jacks or Better!", b.resultTitle);
        assertEquals(100, b.bank);
        playHand(0, "10s", "Jh", "3c", "7d", "9s");
        assertNull(b.resultTitle);
        assertEquals(99, b.bank);
    }

    @Test
    public void job4WildCards() {
        // Variant 1 treats deuces as wild, so 2s and 2c join the fives as four of a kind; in
        // variant 2 the joker joins the queens as three of a kind.
        playHand(1, "2s", "2c", "5h", "5d", "9s");
        assertEquals("Four of a Kind!", b.resultTitle);
        playHand(2, "*j", "Qs", "Qh", "7d", "9s");
        assertEquals("Three of a Kind!", b.resultTitle);
        playHand(0, "2s", "2c", "5h", "7d", "9s");
        assertNull("deuces are not wild in Jacks or Better", b.resultTitle);
        playHand(2, "Ah", "3c", "4d", "5s", "*j");
        assertEquals("an ace-low straight with the joker", "Straight!", b.resultTitle);
    }

    @Test
    public void job5ChangeBetRefusedMidHandAndResetBank() {
        b.newHand();
        Emu.command("Deal");
        waitState(3);
        Emu.command("Menu");
        waitState(24);
        // Mid-hand, Change bet is refused with a timed message; after the draw the bet list opens,
        // state 32.
        expectMessage("Finish hand before changing the bet.", () -> pick("Change bet"));
        Emu.command("Back");
        Emu.command("Draw");
        waitState(4);
        Emu.command("Menu");
        waitState(24);
        pick("Change bet");
        waitState(32);
        Emu.key('8');
        Emu.key('8');
        Emu.command("Select");
        // Starting at index 0, a bet of 1, two steps down give a bet of 3; job8 pairs index 1 with
        // a bet of 2.
        assertEquals(3, b.bet);
        b.bank = 7;
        Emu.command("Menu");
        waitState(24);
        // Reset bank restores 100 and goes on to the machine list, 31.
        pick("Reset bank");
        assertEquals(100, b.bank);
        waitState(31);
        Emu.command("Select");
        waitState(2);
    }

    @Test
    public void job6BrokeAndCannotAfford() {
        playHand(0, "10s", "Jh", "3c", "7d", "9s");
        b.bank = 0;
        // A bank of 0 is refused as broke; a bank of 2 against a bet of 5 is refused as
        // unaffordable, and state 4, the drawn hand, stays.
        assertTrue("the host's soft key returns at once", deliver("Deal") < 1000);
        Emu.waitFor("the message on the event thread", () -> "You are broke!".equals(b.message));
        Emu.waitFor("the message to go", () -> b.message == null);
        b.bank = 2;
        b.bet = 5;
        expectMessage("You cannot afford a $5 bet.", () -> Emu.command("Deal"));
        assertEquals(4, b.state);
        b.bet = 1;
        b.bank = 100;
    }

    @Test
    public void job7InfoFormsWithBack() {
        Emu.command("Menu");
        waitState(24);
        for (String topic : new String[] {"Payout list", "Help", "Rules", "About"}) {
            pick(topic);
            Emu.waitFor(topic, () -> Emu.current() instanceof Form);
            assertEquals(topic, ((Form) Emu.current()).getTitle());
            Emu.command("Back");
            Emu.waitFor("the game", () -> Emu.current() == b);
        }
    }

    @Test
    public void job6bDealAfterPickGameRefusedBelowTheBet() {
        Emu.command("Menu");
        waitState(24);
        pick("Pick game");
        waitState(31);
        Emu.command("Select");
        waitState(2);
        b.bank = 3;
        b.bet = 5;
        expectMessage("You cannot afford a $5 bet.", () -> Emu.command("Deal"));
        // After Pick game the refusal leaves state 2, and the bank stays at 3, so no bet was
        // taken.
        assertEquals(2, b.state);
        assertEquals(3, b.bank);
        b.bet = 1;
        b.bank = 100;
    }

    @Test
    public void job6cNewGameOverASavedGameResetsTheBankAndMinus7KeepsTheCommands() {
        b.bank = 40;
        if (!b.menuItems.contains("New game")) {
            b.menuItems.addElement("New game");
        }
        mainMenuWithContinue();
        pick("New game");
        // New game over a saved game asks first, state 29; Yes resets the bank from 40 to 100 and
        // opens the machine list.
        waitState(29);
        Emu.command("Yes");
        waitState(31);
        assertEquals(100, b.bank);
        b.menuItems.removeElement("Continue");
        b.menuIndex = 0;
        // -7 is the right soft key: it goes from the machine list to the main menu, from there to
        // quit prompt 28, and back, and each screen's commands are checked along the way.
        b.keyPressed(-7);
        waitState(23);
        b.keyPressed(-7);
        waitState(28);
        assertNotNull("the quit prompt's Yes", Emu.find(b, "Yes"));
        b.keyPressed(-7);
        waitState(23);
        assertNotNull("the menu's Select", Emu.find(b, "Select"));
        pick("New game");
        waitState(31);
        Emu.command("Select");
        waitState(2);
    }

    @Test
    public void job8ContinueRestoresTheSavedGameAndQuitSaves() throws Exception {
        waitState(24);
        Emu.command("Back");
        b.bank = 77;
        b.bet = 2;
        b.betIndex = 1;
        Vector first = b.hands[0];
        midlet.saveGame();
        midlet.saveGame(); // the store reopens for a second save in the run
        // The bank, bet and first card are changed after saving, so Continue must bring back 77, 2
        // and the same card object.
        assertTrue(midlet.hasSaved());
        b.bank = 1;
        b.bet = 5;
        b.hands[0] = null;
        mainMenuWithContinue();
        pick("Continue");
        Emu.waitFor("the saved game", () -> b.bank == 77);
        assertEquals(2, b.bet);
        assertSame(first, b.hands[0]);
        // Record 1 is overwritten before Quit, so hasSaved still being true after Quit's Yes shows
        // that quitting saved again.
        midlet.setRecord(1, "");
        Emu.command("Menu");
        waitState(24);
        pick("Quit");
        waitState(28);
        Emu.command("Yes");
        Emu.waitFor("the MIDlet to end", Emu::ended);
        assertTrue(midlet.hasSaved());
    }

    @Test
    public void deckRulesJokerDeckLookAheadAndSaveKeys() {
        // The deck built with true has the joker; each of 48 deals must return the card in
        // next[0], the card shown ahead, and each key of indexText plus suitCode must be new and
        // map back to that card.
        Deck deck = new Deck(true);
        java.util.Hashtable<String, Vector> seen = new java.util.Hashtable<>();
        for (int i = 0; i < 48; i++) {
            Vector next = deck.next[0];
            Vector card = deck.deal();
            assertSame("deals the look-ahead card", next, card);
            String key = Deck.indexText(card) + Deck.suitCode(card);
            assertNull("each card once", seen.put(key, card));
            assertSame(card, Deck.BY_KEY.get(key));
        }
        Vector joker = (Vector) Deck.BY_KEY.get("*j");
        // The joker is valued 15, one above an ace's 14, and its suit differs from all four.
        assertEquals(15, deck.value(joker));
        for (String suit : new String[] {"s", "c", "h", "d"}) {
            assertNotEquals("the joker is of no suit", deck.suit(card("A" + suit)), deck.suit(joker));
        }
        assertEquals("10", Deck.indexText(card("10h")));
        assertEquals(14, deck.value(card("Ad")));
        assertEquals(52, countDeck(new Deck(false)));
    }

    static int countDeck(Deck deck) {
        java.util.Hashtable<Vector, Boolean> seen = new java.util.Hashtable<>();
        // 47 deals plus the cards still in next must come to 52 distinct cards for the deck
        // without the joker.
        for (int i = 0; i < 47; i++) {
            seen.put(deck.deal(), Boolean.TRUE);
        }
        for (Vector card : deck.next) {
            seen.put(card, Boolean.TRUE);
        }
        return seen.size();
    }
}
