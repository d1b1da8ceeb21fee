import java.io.IOException;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * A shuffled deck of 52 cards, plus the joker when asked for. A card is a Vector holding its value
 * (2..10, J 11, Q 12, K 13, A 14, joker 15) and its suit (0 spades, 1 clubs, 2 hearts, 3 diamonds,
 * 4 for the joker). The next five cards to be dealt are kept in next[], so a saved hand can restore
 * them.
 */
public class Deck implements Constants {

    private static final String SUITS = "schdj";
    private static final String[] FACES = { "J", "Q", "K", "A" };

    /** Every card and the joker, by save key (index text plus suit code). */
    static final Hashtable BY_KEY = new Hashtable();

    private static final Vector[] CARDS = new Vector[53];
    private static final Image[] PIPS = new Image[4];
    private static final Image[] PIPS_R = new Image[4];
    private static final Random RANDOM = new Random();

    static {
        for (int i = 0; i < 53; i++) {
            Vector card = new Vector(2);
            card.addElement(new Integer(i < 52 ? 2 + i % 13 : 15));
            card.addElement(new Integer(i / 13));
            CARDS[i] = card;
            BY_KEY.put(indexText(card) + suitCode(card), card);
        }
        String[] paths = { SPADES_IMAGE, CLUBS_IMAGE, HEARTS_IMAGE, DIAMONDS_IMAGE };
        String[] pathsR = { SPADES_R_IMAGE, CLUBS_R_IMAGE, HEARTS_R_IMAGE, DIAMONDS_R_IMAGE };
        for (int i = 0; i < 4; i++) {
            PIPS[i] = load(paths[i]);
            PIPS_R[i] = load(pathsR[i]);
        }
    }

    /** The next five cards to be dealt. */
    Vector[] next = new Vector[5];

    private final Vector rest = new Vector(53);

    public Deck(boolean joker) {
        for (int i = 0; i < (joker ? 53 : 52); i++) {
            rest.insertElementAt(CARDS[i], RANDOM.nextInt(rest.size() + 1));
        }
        for (int i = 0; i < 5; i++) {
            next[i] = take();
        }
    }

    /** Deals the next card. */
    public Vector deal() {
        Vector card = next[0];
        System.arraycopy(next, 1, next, 0, 4);
        next[4] = take();
        return card;
    }

    private Vector take() {
        Vector card = (Vector) rest.lastElement();
        rest.removeElementAt(rest.size() - 1);
        return card;
    }

    /** The card's value: 2..10, J 11, Q 12, K 13, A 14, joker 15. */
    public int value(Vector card) {
        return ((Integer) card.elementAt(0)).intValue();
    }

    /** The card's suit: 0..3, or 4 for the joker. */
    public int suit(Vector card) {
        return ((Integer) card.elementAt(1)).intValue();
    }

    /** The card's corner index text. */
    public static String indexText(Vector card) {
        int value = ((Integer) card.elementAt(0)).intValue();
        return value == 15 ? "*" : value > 10 ? FACES[value - 11] : String.valueOf(value);
    }

    /** The card's suit code, which with indexText(card) forms its save key. */
    public static String suitCode(Vector card) {
        return SUITS.substring(((Integer) card.elementAt(1)).intValue()).substring(0, 1);
    }

    /** The suit pip of an unselected card. */
    public Image pip(Vector card) {
        return PIPS[suit(card)];
    }

    /** The inverted suit pip of the selected card. */
    public Image selectedPip(Vector card) {
        return PIPS_R[suit(card)];
    }

    private static Image load(String path) {
        try {
            return Image.createImage(path);
        } catch (IOException e) {
            return Image.createImage(1, 1);
        }
    }
}
