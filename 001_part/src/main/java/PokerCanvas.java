/*
 * Runs a five-card draw poker machine on a phone canvas. The constructor fixes a layout from the
 * screen size and loads images, paint draws whichever screen the integer state selects, and the
 * key and soft-key handlers move between the menu, the game list, the bet list, play and
 * confirmation screens. The prevState and backState fields act as a two-step return path: many
 * screen changes push onto it, and Back, No and the -7 key pop it. A round is newHand followed by
 * two dealOrDraw calls: the first takes the bet and turns the five cards up, and the second
 * replaces unheld cards and scores them with evaluateHand, whose row selects the payout and hand
 * name for the current variant. Screen changes that alter the soft keys call removeButtons and
 * then updateButtons, and commandAction passes each soft key on through callSerially.
 */
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStoreException;

public class PokerCanvas extends Canvas implements Constants, CommandListener {

    private final Poker poker;
    private final Display display;
    private final String title;
    /**
     * Rebuilt by newHand for each hand; the replacement cards in dealOrDraw come from this same
     * instance.
     */
    protected Deck deck;
    /**
     * Each command field is null while its command is off the canvas: updateButtons creates and
     * adds a command only when its field is null, and removeButtons removes all of them and sets
     * the fields back to null.
     */
    private Command quitCommand;
    private Command backCommand = null;
    protected Command yesCommand;
    protected Command noCommand;
    protected Command selectCommand;
    protected Command menuCommand;
    protected Command dealCommand;
    protected Command drawCommand;
    /**
     * Labelled with a single space; updateButtons adds it in states 31 and 32 on device codes 720,
     * 95 and 500.
     */
    protected Command blankCommand;
    /**
     * Index of the highlighted card, 0 to 4, or -1 when none; newHand and the draw step reset it
     * to -1, and keys 4 and 6 wrap it around the five positions.
     */
    protected int selectedCard = -1;
    /**
     * Highlighted row of GAME_NAMES in state 31; Select copies it into variant.
     */
    protected int gameIndex = 0;
    /**
     * Game rules in force, 0, 1 or 2. It picks the wild value and the order of checks in
     * evaluateHand, which cards drawCard labels "wild", the Deck flag in newHand, and the row of
     * PAYOUTS and HAND_NAMES.
     */
    protected int variant = 0;
    /**
     * Text for the info box that paint draws in states 2, 3, 4 and 24; pauseShow clears it after
     * its wait.
     */
    protected String message = null;
    protected String hint = null;
    protected String infoTitle = null;
    protected boolean colorFlag = false;
    boolean started = true;
    /**
     * Screen selector read by paint, keyPressed, updateButtons and command. The constructor leaves
     * it at 14, or at 22 for the trial title. In the code here, 2 is a dealt hand face down
     * waiting for Deal, 3 is cards face up waiting for holds and Draw, and 4 is a scored hand.
     */
    protected int state = 1;
    /**
     * Screen to return to. A forward move usually copies prevState into backState and state into
     * prevState, and a return does the reverse. Example: Menu from state 4 sets prevState 4 and
     * state 24, and Change bet then sets backState 4, prevState 24 and state 32.
     */
    int prevState = 0;
    /**
     * Second level of the return path kept with prevState. State 29 also reads it to choose the
     * text of its warning, and the bet Select reads it to see whether the menu was opened during
     * play.
     */
    int backState = 0;
    public int lastState = 0;
    boolean flagWidth = false;
    Vector entries = new Vector();
    private Image menuImage = null;
    private Image splashImage = null;
    private Image backImage = null;
    private Image holdRedImage = null;
    private Image holdBlueImage = null;
    private Image cornerImage = null;
    private Image centerImage = null;
    private Image jokerImage = null;
    private Image jokerRImage = null;
    private Image wildImage = null;
    private Image wildRImage = null;
    private Image cardBackImage = null;
    public int menuIndex = 0;
    /**
     * Main menu labels in display order. command dispatches on these exact strings, and the Menu
     * command and newHand insert and remove entries, so the list differs between the start menu
     * and the in-game menu.
     */
    public Vector menuItems = new Vector(6);
    /**
     * Money left: 100 at start and after resetBank. A deal subtracts bet, and a win adds bet times
     * the payout entry.
     */
    public int bank = 100;
    /**
     * Stake per hand, set to betIndex + 1, so it runs from 1 to 5.
     */
    public int bet = 1;
    private boolean keyBusy = false;
    private volatile Thread worker = null;
    private volatile int tickCount = 0;
    private volatile int frames = 0;
    private volatile int sleepCount = 0;
    protected boolean ended = false;
    private boolean repeatKey = false;
    private boolean tracked = false;
    private boolean sorted = false;
    protected int zoneIndex = 0;
    protected int spareA = 0;
    protected int spareB = 0;
    protected int spareC = 0;
    protected int spareD = 0;
    protected int spareE = 0;
    protected int menuY = 0;
    protected boolean showHint = false;
    protected boolean pendingHint = false;
    /**
     * One flag per card position, toggled in state 3. newHand clears all five, and the draw
     * replaces only cards whose flag is not set.
     */
    protected boolean[] held = new boolean[5];
    /**
     * Per position, whether the face is drawn. newHand turns all five down, and dealOrDraw turns
     * them up one at a time so each flip is painted.
     */
    protected boolean[] faceUp = new boolean[5];
    /**
     * The five cards as Vector objects from deck.deal(), read through deck.value, deck.suit,
     * deck.indexText and deck.pip.
     */
    protected Vector[] hands = new Vector[5];
    /**
     * Non-null only after a winning draw; drawResult shows it in state 4, and newHand sets it back
     * to null.
     */
    protected String resultTitle = null;
    protected String resultText = null;
    protected String spareText = null;
    /**
     * Labels for the bet list, built in the constructor as CURRENCY, a space, the amount and
     * ".00". Row i stands for a bet of i + 1.
     */
    protected String[] betOptions;
    protected int betIndex = 0;
    public static String CURRENCY = "$";
    /**
     * Static flag set to true when a game is picked, the bank is reset or New game is chosen.
     */
    public static boolean changed = false;
    /**
     * The layout values below are static and are written by the constructor for the detected
     * screen, so the last canvas built sets them for every instance.
     */
    private static int cardWidth;
    private static int cardHeight;
    /**
     * Layout code that the drawing methods branch on; the constructor sets 500, 95 or 720 from the
     * canvas size.
     */
    public static int device;
    private static int menuGap;
    private static int bankX = 54;
    private static int bankY = 0;
    private static int betY = 11;
    private static int startX = 0;
    private static int cardY = 21;
    static int listX = 6;
    static int listYA = 8;
    static int listYB = 4;
    static int wideListX = 2;
    static int secondColumnX = 67;
    static int spareStatic = 4;
    /**
     * Spacing between list rows in drawMenu.
     */
    private static int lineHeight = 10;

    /**
     * Fixes the static layout from the canvas size and loads the images. Then it either shows the
     * trial screen or builds the start menu and a first hand.
     */
    public PokerCanvas(Poker poker, Display display, String title) {
        this.display = display;
        this.poker = poker;
        this.title = title;
        int height = this.getHeight();
        int width = this.getWidth();
        // A canvas 176 pixels wide, of any height, gets device code 500 and 36 by 48 cards; five
        // cards spaced 35 apart then end exactly at x = 176.
        if (width == 176) {
            device = 500;
            cardWidth = 36;
            cardHeight = 48;
            listX = 30;
            listYA = 38;
            listYB = 64;
            wideListX = 30;
            secondColumnX = 75;
            menuGap = 15;
            lineHeight = 18;
            bankX = 93;
            bankY = 16;
            betY = 46;
            startX = 0;
            cardY = 103;
        } else if (width == 120 && height == 160) {
            device = 95;
            cardWidth = 25;
            cardHeight = 31;
            listX = 20;
            listYA = 50;
            listYB = 70;
            wideListX = 20;
            secondColumnX = 75;
            menuGap = 14;
            // When LANGUAGE is "zh", rows are 15 pixels apart instead of 12.
            if (LANGUAGE.compareTo("zh") == 0) {
                lineHeight = 15;
            } else {
                lineHeight = 12;
            }

            bankX = 65;
            bankY = 19;
            betY = 43;
            startX = 0;
            cardY = 95;
        } else {
            device = 720;
            cardWidth = 25;
            cardHeight = 31;
            listX = 20;
            listYA = 46;
            listYB = 70;
            wideListX = 20;
            secondColumnX = 75;
            menuGap = 14;
            if (LANGUAGE.compareTo("zh") == 0) {
                listYA = 28;
                listYB = 70;
                cardY = 88;
                lineHeight = 15;
            } else {
                listYA = 46;
                listYB = 70;
                cardY = 95;
                lineHeight = 12;
            }

            bankX = 65;
            bankY = 19;
            betY = 43;
            startX = 0;
        }

        // Images load in the order written. An IOException prints a line and skips the remaining
        // loads, leaving the failed image and every later one null.
        try {
            this.menuImage = Image.createImage("/menu.png");
            this.backImage = Image.createImage("/back.png");
            this.splashImage = Image.createImage("/splash.png");
            this.wildImage = Image.createImage("/wild.png");
            this.wildRImage = Image.createImage("/wildR.png");
            this.cardBackImage = Image.createImage("/back_card.png");
            this.holdRedImage = Image.createImage("/hold_red.png");
            this.holdBlueImage = Image.createImage("/hold_blue.png");
            if (device != 7650) {
                this.jokerImage = Image.createImage("/joker.png");
                this.jokerRImage = Image.createImage("/jokerR.png");
            } else {
                this.jokerImage = Image.createImage("/joker_26.png");
                this.jokerRImage = Image.createImage("/jokerR_26.png");
            }
        } catch (IOException e) {
            System.out.println("Image IO exception " + e + "\n");
        }

        // The title "Trial over" selects state 22, which paints only the trial text; menuItems
        // stays empty and betOptions stays null on that path.
        if (title.compareTo("Trial over") == 0) {
            this.state = 22;
        } else {
            this.menuItems.addElement("New game");
            this.menuItems.addElement("Change bet");
            this.menuItems.addElement("Payout list");
            this.menuItems.addElement("Help");
            this.menuItems.addElement("Rules");
            this.menuItems.addElement("About");
            // With CURRENCY "$", the labels read "$ 1.00" through "$ 5.00".
            this.betOptions = new String[5];

            for(int i = 1; i <= 5; ++i) {
                this.betOptions[i - 1] = CURRENCY + " " + i + ".00";
            }

            // drawResult places its box relative to menuY; on a 120 by 160 canvas it is 160 - 14 =
            // 146.
            this.menuY = this.getHeight() - menuGap;
            // newHand deals and sets state 2, which the next line overrides with 14, a state for
            // which updateButtons offers Select and Quit.
            this.newHand();
            this.state = 14;
        }
    }

    /**
     * Keys 2 and 8 move list selections with wrap-around, and keys 4 and 6 move the card selection.
     */
    protected final void keyPressed(int keyCode) {
        // repeatKey only records that a key arrived while keyBusy was set; the key is still
        // handled below.
        if (this.keyBusy) {
            this.repeatKey = true;
        }

        // Each direction accepts three codes; for key 2 these are KEY_NUM2, 1 and -10.
        if (keyCode == KEY_NUM2 || keyCode == 1 || keyCode == -10) {
            // Up in the menu: from row 0 it wraps to the last row, for example row 5 of the six
            // start items.
            if (this.state == 23 || this.state == 24) {
                if (this.menuIndex == 0) {
                    this.menuIndex = this.menuItems.size() - 1;
                } else {
                    --this.menuIndex;
                }

                this.repaint();
            } else if (this.state == 31) {
                if (this.gameIndex == 0) {
                    this.gameIndex = GAME_NAMES.length - 1;
                } else {
                    --this.gameIndex;
                }

                this.repaint();
            } else if (this.state == 32) {
                if (this.betIndex == 0) {
                    this.betIndex = this.betOptions.length - 1;
                } else {
                    --this.betIndex;
                }

                this.repaint();
            } else if (this.state == 3) {
                if (this.selectedCard == -1) {
                    this.message = "Use keys 4 and 6 to move to card.";
                    this.infoTitle = "Info";
                    this.pauseShow(2000);
                } else if (!this.held[this.selectedCard]) {
                    this.held[this.selectedCard] = true;
                } else {
                    this.held[this.selectedCard] = false;
                }

                this.repaint();
            }
        } else if (keyCode == KEY_NUM4 || keyCode == 2 || keyCode == -13) {
            if (this.state == 3) {
                // The test is <= 0, so both card 0 and no selection (-1) wrap to card 4, the
                // rightmost.
                if (this.selectedCard <= 0) {
                    this.selectedCard = 4;
                } else {
                    --this.selectedCard;
                }

                this.repaint();
            }

            // Before a hand is revealed or after it is scored, the arrows only show the Deal hint.
            if (this.state == 2 || this.state == 4) {
                this.message = "Click \"Deal\" to play.";
                this.pauseShow(2000);
            }
        }

        // Keys 5 and 0 skip this whole block and do nothing.
        if (keyCode != KEY_NUM5 && keyCode != KEY_NUM0) {
            if (keyCode == KEY_NUM6 || keyCode == 5 || keyCode == -12) {
                if (this.state == 3) {
                    // From -1 this moves to card 0, since -1 is below 4; from card 4 it wraps to
                    // 0.
                    if (this.selectedCard < 4) {
                        ++this.selectedCard;
                    } else {
                        this.selectedCard = 0;
                    }

                    this.repaint();
                }

                if (this.state == 2 || this.state == 4) {
                    this.message = "Click \"Deal\" to play.";
                    this.pauseShow(2000);
                }
            } else if (keyCode == KEY_NUM8 || keyCode == 6 || keyCode == -11) {
                // Down in the menu: the last row wraps to row 0.
                if (this.state == 23 || this.state == 24) {
                    if (this.menuIndex == this.menuItems.size() - 1) {
                        this.menuIndex = 0;
                    } else {
                        ++this.menuIndex;
                    }

                    this.repaint();
                }

                // Key 8 toggles HOLD just as key 2 does, so either key can mark a card.
                if (this.state == 3) {
                    if (this.selectedCard == -1) {
                        this.message = "Use keys 4 and 6 to move to card.";
                        this.infoTitle = "Info";
                        this.pauseShow(2000);
                    } else if (!this.held[this.selectedCard]) {
                        this.held[this.selectedCard] = true;
                    } else {
                        this.held[this.selectedCard] = false;
                    }

                    this.repaint();
                }

                if (this.state == 31) {
                    if (this.gameIndex == GAME_NAMES.length - 1) {
                        this.gameIndex = 0;
                    } else {
                        ++this.gameIndex;
                    }

                    this.repaint();
                }

                if (this.state == 32) {
                    if (this.betIndex == this.betOptions.length - 1) {
                        this.betIndex = 0;
                    } else {
                        ++this.betIndex;
                    }

                    this.repaint();
                }
            } else if (keyCode == KEY_POUND && (this.state == 2 || this.state == 3 || this.state == 4)) {
                this.dealOrDraw();
            } else if (keyCode == -5 && this.state == 3) {
                if (this.selectedCard == -1) {
                    this.message = "Use keys 4 and 6 to move to card.";
                    this.infoTitle = "Info";
                    this.pauseShow(2000);
                } else if (!this.held[this.selectedCard]) {
                    this.held[this.selectedCard] = true;
                } else {
                    this.held[this.selectedCard] = false;
                }

                this.repaint();
            } else if (keyCode != KEY_STAR) {
                // Key code -7 acts as Deal or Draw during play, is ignored in states 25 and 26,
                // and otherwise steps back through the screens.
                if (keyCode == -7) {
                    if (this.state >= 2 && this.state <= 4) {
                        this.dealOrDraw();
                    } else if (this.state != 26 && this.state != 25) {
                        // A game list whose prevState is 29 or 24 goes to the menu, and the next
                        // -7 in that menu, now with prevState 31, returns to the list, so the key
                        // toggles between the two.
                        if (this.state == 31 && (this.prevState == 29 || this.prevState == 24)) {
                            this.state = 24;
                            this.backState = 31;
                            this.prevState = 31;
                            this.repaint();
                        } else if (this.state == 24 && this.prevState == 31) {
                            this.state = 31;
                            this.prevState = 24;
                            this.backState = 24;
                            this.repaint();
                        } else if (this.state == 28 || this.state == 29 || this.state == 31 || this.state == 32) {
                            this.state = this.prevState;
                            this.prevState = this.backState;
                            this.repaint();
                        } else if (this.state != 4) {
                            // In the menu, -7 returns to the screen it was opened from, unless
                            // that was state 27. That case, and any other screen, opens the quit
                            // question in state 28 and remembers the current state.
                            if (this.state == 24 && this.prevState != 27) {
                                this.state = this.prevState;
                                this.repaint();
                            } else {
                                this.prevState = this.state;
                                this.state = 28;
                                this.repaint();
                            }
                        }

                        // Soft keys are rebuilt for whichever state was reached.
                        this.removeButtons();
                        this.updateButtons();
                    }
                } else if (keyCode == -12) {
                    if (this.state >= 2 && this.state <= 4) {
                        this.lastState = this.state;
                    }

                    this.poker.quit();
                }
            }
        }

    }

    public final void paint(Graphics graphics) {
        graphics.fillRect(0, 0, this.getWidth(), this.getHeight());
        graphics.setColor(0, 0, 0);
        // Device codes 7650 and 7210 use the proportional small font; all others use the small
        // font.
        if (device != 7650 && device != 7210) {
            graphics.setFont(FONT_SMALL);
        } else {
            graphics.setFont(FONT_PROPORTIONAL_SMALL);
        }

        this.clearScreen(graphics);
        // State 21 lasts one paint: the screen is cleared and the state drops back to backState
        // before the checks below, so the restored screen is painted in this same call.
        if (this.state == 21) {
            this.clearScreen(graphics);
            this.state = this.backState;
        }

        // Any exception from poker.loadGame() switches to state 11; the commands are rebuilt either way.
        if (this.state == 19) {
            // newHand runs first and sets state 2, so if poker.loadGame returns without changing
            // the state, play resumes at state 2 with a fresh face-down hand.
            this.newHand();

            try {
                this.poker.loadGame();
            } catch (Exception e) {
                this.state = 11;
            }

            this.removeButtons();
            this.updateButtons();
        }

        if (this.state == 20 && this.state != 23) {
            try {
                // prevState is restored before the calls. A RecordStoreException from them is
                // ignored; any other exception leads to poker.pauseBriefly("").
                this.state = this.prevState;
                this.poker.writeGame();
                Poker.closeStore();
            } catch (RecordStoreException e) {
            } catch (Exception e) {
                this.poker.pauseBriefly("");
            }
        }

        // Anchor 17 is TOP | HCENTER, so each line is centred on the canvas width.
        if (this.state == 22) {
            graphics.drawString("Trial period", this.getWidth() / 2, 12, 17);
            graphics.drawString("is over.", this.getWidth() / 2, 32, 17);
        }

        // States 23 and 24 both draw the list held in menuItems.
        if (this.state == 23 || this.state == 24) {
            this.drawMenuScreen(graphics);
        }

        if (this.state == 31) {
            this.drawMenu(graphics, GAME_NAMES, this.gameIndex);
        }

        if (this.state == 32) {
            this.drawMenu(graphics, this.betOptions, this.betIndex);
        }

        if (this.state == 25) {
            this.drawSplash(graphics);
        }

        // State 1 deals a hand during paint. newHand moves the state to 2, so the table is drawn
        // in this same call.
        if (this.state == 1) {
            this.newHand();
        }

        // State 30 also shows the table, but updateButtons gives it only the Menu key and no Deal.
        if (this.state == 2 || this.state == 30 || this.state == 3 || this.state == 4) {
            this.drawTable(graphics);
        }

        // Only a winning draw sets resultTitle, so a losing hand in state 4 shows no result box.
        if (this.state == 4 && this.resultTitle != null) {
            this.drawResult(graphics);
        }

        // The message box is drawn over the table or menu; infoTitle defaults to "Info" when a
        // caller left it null.
        if ((this.state == 2 || this.state == 3 || this.state == 4 || this.state == 24) && this.message != null) {
            if (this.infoTitle == null) {
                this.infoTitle = "Info";
            }

            this.drawMessage(graphics, this.message, this.infoTitle);
            // A pending hint makes paint itself call pauseShow, which sleeps 1.5 seconds and then
            // clears the message with a second repaint.
            if (this.showHint) {
                this.showHint = false;
                this.pauseShow(1500);
            }
        }

        // The quit question is drawn over the menu; Yes quits, and No returns to prevState.
        if (this.state == 28) {
            this.drawMenuScreen(graphics);
            this.infoTitle = "Info";
            this.drawMessage(graphics, "Quit Yes/No?", this.infoTitle);
        }

        // The warning depends on the path taken: prevState 23, backState 30, or anything else.
        if (this.state == 29) {
            this.drawMenuScreen(graphics);
            this.infoTitle = "Info";
            if (this.prevState == 23) {
                this.drawMessage(graphics, "Your saved game will be lost. Continue?", this.infoTitle);
            } else if (this.backState == 30) {
                this.drawMessage(graphics, "The game you won will be lost. Continue?", this.infoTitle);
            } else {
                this.drawMessage(graphics, "Your current game will be lost. Continue?", this.infoTitle);
            }
        }

        if (this.state == 12) {
            this.drawMessage(graphics, "One undo per move.", "Info");
        }

        if (this.state == 13) {
            this.drawMessage(graphics, "Wait.", "Info");
        }

    }

    /**
     * Draws a face-up card with its top-left corner at pos[0][0], pos[0][1]. height sets the body
     * and frame, while the corner index and the wild label are placed from cardHeight.
     */
    public final void drawCard(Graphics graphics, int[][] pos, Vector card, int height) {
        graphics.setColor(255, 255, 255);
        // The white body starts one row down and is height - 1 tall, inside the frame drawn last.
        graphics.fillRect(pos[0][0], pos[0][1] + 1, cardWidth, height - 1);
        graphics.setColor(0, 0, 0);
        int margin;
        // The index text sits 2 pixels in from the left edge whatever the rank.
        if (this.deck.indexText(card).compareTo("10") == 0) {
            margin = 2;
        } else {
            margin = 2;
        }

        // The suit pip sits 4 pixels to the right of the index text; an index 5 pixels wide puts
        // it at x + 9.
        int suitX = graphics.getFont().stringWidth(this.deck.indexText(card)) + 4;
        // Value 15 draws only the joker picture, centred: with cardWidth 25 and an image 21 pixels
        // wide, the offset is (25 - 21) / 2 = 2.
        if (this.deck.value(card) == 15) {
            int jokerWidth = this.jokerImage.getWidth();
            int jokerX = pos[0][0] + (cardWidth - jokerWidth) / 2;
            graphics.drawImage(this.jokerImage, jokerX, pos[0][1] + 1, 20);
        } else if (this.deck.indexText(card).compareTo("10") == 0 && device != 30) {
            graphics.drawString("1", margin + pos[0][0], 2 + pos[0][1], 20);
            graphics.drawString("0", margin + pos[0][0] + graphics.getFont().stringWidth("1") - 1, 2 + pos[0][1], 20);
            int tenX = graphics.getFont().stringWidth("1") + graphics.getFont().stringWidth("0") - 6 + 4;
            if (device == 500) {
                tenX += 3;
            }

            graphics.drawImage(this.deck.pip(card), pos[0][0] + tenX + 1, pos[0][1] + 4, 20);
        } else if (this.deck.indexText(card).compareTo("10") == 0) {
            this.drawTenMark(pos, graphics);
            graphics.drawImage(this.deck.pip(card), pos[0][0] + 9 + 1, pos[0][1] + 4, 20);
        } else {
            graphics.drawString(this.deck.indexText(card), margin + pos[0][0], 2 + pos[0][1], 20);
            graphics.drawImage(this.deck.pip(card), pos[0][0] + suitX, pos[0][1] + 4, 20);
        }

        // Device code 7650 repeats the index and pip right-aligned at the bottom of the card,
        // except for value 15.
        if (device == 7650 && this.deck.value(card) != 15) {
            Font font = graphics.getFont();
            if (this.deck.indexText(card).compareTo("10") == 0) {
                graphics.drawString("1", pos[0][0] + cardWidth - margin - graphics.getFont().stringWidth("0") - graphics.getFont().stringWidth("1"), cardHeight + pos[0][1] - 2 - font.getHeight() + 3, 20);
                graphics.drawString("0", pos[0][0] + cardWidth - margin - graphics.getFont().stringWidth("0") - 1, cardHeight + pos[0][1] - 2 - font.getHeight() + 3, 20);
                int tenWidth = graphics.getFont().stringWidth("1") + graphics.getFont().stringWidth("0") - 6 + 4 + this.deck.pip(card).getWidth();
                graphics.drawImage(this.deck.pip(card), pos[0][0] + cardWidth - tenWidth - 2, cardHeight + pos[0][1] - 2 - this.deck.pip(card).getHeight() - 1, 20);
            } else {
                graphics.drawString(this.deck.indexText(card), pos[0][0] + cardWidth - margin - graphics.getFont().stringWidth(this.deck.indexText(card)), cardHeight + pos[0][1] - 2 - font.getHeight() + 3, 20);
                graphics.drawImage(this.deck.pip(card), pos[0][0] + cardWidth - this.deck.pip(card).getWidth() - graphics.getFont().stringWidth(this.deck.indexText(card)) - 5, cardHeight + pos[0][1] - 2 - this.deck.pip(card).getHeight() - 1, 20);
            }
        }

        // The "wild" tag goes on value 2 in variant 1 and on value 15 in variant 2, the same
        // values evaluateHand passes as wild.
        if (this.variant == 1 && this.deck.value(card) == 2 || this.variant == 2 && this.deck.value(card) == 15) {
            int wildWidth = graphics.getFont().stringWidth("wild");
            int fontHeight = graphics.getFont().getHeight();
            int wildX = pos[0][0] + (cardWidth - wildWidth) / 2 + 1;
            graphics.setColor(255, 255, 255);
            // If the word is wider than cardWidth - 2 (23 pixels for 25-wide cards), the wildImage
            // bitmap is drawn instead over a white strip, one row higher on device code 95.
            if (wildWidth > cardWidth - 2) {
                if (device == 95) {
                    graphics.fillRect(wildX, pos[0][1] + cardHeight - fontHeight, wildWidth, this.wildImage.getHeight());
                    graphics.setColor(0, 0, 0);
                    int imageX = pos[0][0] + (cardWidth - this.wildImage.getWidth()) / 2;
                    graphics.drawImage(this.wildImage, imageX, pos[0][1] + cardHeight - fontHeight - 1, 20);
                } else {
                    graphics.fillRect(wildX, pos[0][1] + cardHeight - fontHeight + 2, wildWidth, this.wildImage.getHeight());
                    graphics.setColor(0, 0, 0);
                    int imageX = pos[0][0] + (cardWidth - this.wildImage.getWidth()) / 2;
                    graphics.drawImage(this.wildImage, imageX, pos[0][1] + cardHeight - fontHeight + 1, 20);
                }
            } else {
                // Otherwise the word is drawn on a white box at the bottom edge, or halfway down
                // on device code 7650 outside variant 2.
                int wildY = pos[0][1] + cardHeight - fontHeight;
                if (device == 7650 && this.variant != 2) {
                    wildY = pos[0][1] + (cardHeight - fontHeight) / 2;
                }

                graphics.fillRect(wildX, wildY, wildWidth, fontHeight);
                graphics.setColor(0, 0, 0);
                graphics.drawString("wild", wildX, wildY, 20);
            }
        }

        // The four sides stop one pixel short of each corner, so the corners stay unpainted; the
        // bottom line lies at y + height, one row below the body.
        graphics.drawLine(pos[0][0] + 1, pos[0][1], pos[0][0] + cardWidth - 1 - 1, pos[0][1]);
        graphics.drawLine(pos[0][0] + 1, pos[0][1] + height, pos[0][0] - 1 + cardWidth - 1, pos[0][1] + height);
        graphics.drawLine(pos[0][0], pos[0][1] + 1, pos[0][0], pos[0][1] - 1 + height);
        graphics.drawLine(pos[0][0] + cardWidth - 1, pos[0][1] + 1, pos[0][0] + cardWidth - 1, pos[0][1] - 1 + height);
        // The method ends with black as the current colour.
        graphics.setColor(255, 255, 255);
        graphics.setColor(0, 0, 0);
    }

    /**
     * This is the inverted form: black body, white index, deck.selectedPip images and the R images. Those
     * are placed with the widths of jokerImage, wildImage and deck.pip, so each pair must share its
     * size.
     */
    public final void drawSelectedCard(Graphics graphics, int[][] pos, Vector card, int height) {
        // Unlike drawCard, the black body starts at the top row and is the full height.
        graphics.setColor(0, 0, 0);
        graphics.fillRect(pos[0][0], pos[0][1], cardWidth, height);
        graphics.setColor(255, 255, 255);
        int margin;
        if (this.deck.indexText(card).compareTo("10") == 0) {
            margin = 2;
        } else {
            margin = 2;
        }

        int suitX = graphics.getFont().stringWidth(this.deck.indexText(card)) + 4;
        if (this.deck.value(card) == 15) {
            int jokerWidth = this.jokerImage.getWidth();
            int jokerX = pos[0][0] + (cardWidth - jokerWidth) / 2;
            graphics.drawImage(this.jokerRImage, jokerX, pos[0][1] + 1, 20);
        } else if (this.deck.indexText(card).compareTo("10") == 0) {
            if (device == 30) {
                this.drawTenMark(pos, graphics);
                graphics.drawImage(this.deck.selectedPip(card), pos[0][0] + 9 + 1, pos[0][1] + 4, 20);
            } else {
                graphics.drawString("1", margin + pos[0][0], 2 + pos[0][1], 20);
                graphics.drawString("0", margin + pos[0][0] + graphics.getFont().stringWidth("1") - 1, 2 + pos[0][1], 20);
                int tenX = graphics.getFont().stringWidth("1") + graphics.getFont().stringWidth("0") - 6 + 4;
                if (device == 500) {
                    tenX += 3;
                }

                graphics.drawImage(this.deck.selectedPip(card), pos[0][0] + tenX + 1, pos[0][1] + 4, 20);
            }
        } else {
            graphics.drawString(this.deck.indexText(card), margin + pos[0][0], 2 + pos[0][1], 20);
            graphics.drawImage(this.deck.selectedPip(card), pos[0][0] + suitX, pos[0][1] + 4, 20);
        }

        if (device == 7650 && this.deck.value(card) != 15) {
            Font font = graphics.getFont();
            if (this.deck.indexText(card).compareTo("10") == 0) {
                graphics.drawString("1", pos[0][0] + cardWidth - margin - graphics.getFont().stringWidth("0") - graphics.getFont().stringWidth("1"), cardHeight + pos[0][1] - 2 - font.getHeight() + 3, 20);
                graphics.drawString("0", pos[0][0] + cardWidth - margin - graphics.getFont().stringWidth("0") - 1, cardHeight + pos[0][1] - 2 - font.getHeight() + 3, 20);
                int tenWidth = graphics.getFont().stringWidth("1") + graphics.getFont().stringWidth("0") - 6 + 4 + this.deck.pip(card).getWidth();
                graphics.drawImage(this.deck.selectedPip(card), pos[0][0] + cardWidth - tenWidth - 2, cardHeight + pos[0][1] - 2 - this.deck.pip(card).getHeight() - 1, 20);
            } else {
                graphics.drawString(this.deck.indexText(card), pos[0][0] + cardWidth - margin - graphics.getFont().stringWidth(this.deck.indexText(card)), cardHeight + pos[0][1] - 2 - font.getHeight() + 3, 20);
                graphics.drawImage(this.deck.selectedPip(card), pos[0][0] + cardWidth - this.deck.selectedPip(card).getWidth() - graphics.getFont().stringWidth(this.deck.indexText(card)) - 5, cardHeight + pos[0][1] - 2 - this.deck.pip(card).getHeight() - 1, 20);
            }
        }

        // The wild tag is white text on black backing, the reverse of drawCard.
        if (this.variant == 1 && this.deck.value(card) == 2 || this.variant == 2 && this.deck.value(card) == 15) {
            int wildWidth = graphics.getFont().stringWidth("wild");
            int fontHeight = graphics.getFont().getHeight();
            int wildX = pos[0][0] + (cardWidth - wildWidth) / 2 + 1;
            graphics.setColor(0, 0, 0);
            if (wildWidth > cardWidth - 2) {
                if (device == 95) {
                    graphics.fillRect(wildX, pos[0][1] + cardHeight - fontHeight, wildWidth, this.wildImage.getHeight());
                    graphics.setColor(0, 0, 0);
                    int imageX = pos[0][0] + (cardWidth - this.wildImage.getWidth()) / 2;
                    graphics.drawImage(this.wildRImage, imageX, pos[0][1] + cardHeight - fontHeight - 1, 20);
                } else {
                    graphics.fillRect(wildX, pos[0][1] + cardHeight - fontHeight + 2, wildWidth, this.wildImage.getHeight());
                    graphics.setColor(0, 0, 0);
                    int imageX = pos[0][0] + (cardWidth - this.wildImage.getWidth()) / 2;
                    graphics.drawImage(this.wildRImage, imageX, pos[0][1] + cardHeight - fontHeight + 1, 20);
                }
            } else {
                int wildY = pos[0][1] + cardHeight - fontHeight;
                if (device == 7650 && this.variant != 2) {
                    wildY = pos[0][1] + (cardHeight - fontHeight) / 2;
                }

                graphics.fillRect(wildX, wildY, wildWidth, fontHeight);
                graphics.setColor(255, 255, 255);
                graphics.drawString("wild", wildX, wildY, 20);
            }
        }

        // The frame is drawn in black, like drawCard's, so it merges with the black body; the
        // colour is left black.
        graphics.setColor(0, 0, 0);
        graphics.drawLine(pos[0][0] + 1, pos[0][1], pos[0][0] + cardWidth - 1 - 1, pos[0][1]);
        graphics.drawLine(pos[0][0] + 1, pos[0][1] + height, pos[0][0] - 1 + cardWidth - 1, pos[0][1] + height);
        graphics.drawLine(pos[0][0], pos[0][1] + 1, pos[0][0], pos[0][1] - 1 + height);
        graphics.drawLine(pos[0][0] + cardWidth - 1, pos[0][1] + 1, pos[0][0] + cardWidth - 1, pos[0][1] - 1 + height);
        graphics.setColor(255, 255, 255);
        graphics.setColor(0, 0, 0);
    }

    // Draws a small "10" out of lines in the card corner.
    public final void drawTenMark(int[][] pos, Graphics graphics) {
        // A dot at column 1 and a vertical line at column 2 form the "1", and columns 4 to 7 over
        // rows 2 to 9 form the box of the "0"; callers put the pip at x + 10, just past it.
        graphics.drawLine(pos[0][0] + 1, pos[0][1] + 3, pos[0][0] + 1, pos[0][1] + 3);
        graphics.drawLine(pos[0][0] + 2, pos[0][1] + 2, pos[0][0] + 2, pos[0][1] + 9);
        graphics.drawLine(pos[0][0] + 4, pos[0][1] + 2, pos[0][0] + 4, pos[0][1] + 9);
        graphics.drawLine(pos[0][0] + 4, pos[0][1] + 2, pos[0][0] + 7, pos[0][1] + 2);
        graphics.drawLine(pos[0][0] + 4, pos[0][1] + 9, pos[0][0] + 7, pos[0][1] + 9);
        graphics.drawLine(pos[0][0] + 7, pos[0][1] + 2, pos[0][0] + 7, pos[0][1] + 9);
    }

    /**
     * Draws the background, the bank and bet boxes, the five cards and the five hold buttons;
     * paint calls it in states 2, 3, 4 and 30.
     */
    public final void drawTable(Graphics graphics) {
        // The background is dark blue when poker.color is set and white otherwise, with backImage
        // over it from the top-left corner.
        this.setSelectionColor(graphics);
        graphics.fillRect(0, 0, this.getWidth(), this.getHeight());
        graphics.setColor(0, 0, 0);
        graphics.drawImage(this.backImage, 0, 0, 20);
        // The corner and centre overlays are drawn only in state 3, and only for device codes
        // other than 720, 95 and 500.
        if (this.state == 3 && device != 720 && device != 95 && device != 500) {
            int cornerWidth = this.cornerImage.getWidth();
            int cornerHeight = this.cornerImage.getHeight();
            graphics.drawImage(this.cornerImage, this.getWidth() - cornerWidth, this.getHeight() - cornerHeight, 20);
            int centerWidth = this.centerImage.getWidth();
            int centerHeight = this.centerImage.getHeight();
            graphics.drawImage(this.centerImage, this.getWidth() / 2 - centerWidth / 2, this.getHeight() - centerHeight, 20);
        }

        // The bank box is dark red and as wide as its text plus 2; its height differs by device
        // code.
        graphics.setColor(153, 0, 0);
        Font savedFont = graphics.getFont();
        // Font FONT_BOLD_LARGE is used only on canvases at least 128 pixels high.
        if (this.getHeight() >= 128) {
            graphics.setFont(FONT_BOLD_LARGE);
        }

        // Widths and heights are measured in the font actually set: large bold on canvases at
        // least 128 pixels high.
        Font valueFont = graphics.getFont();
        int fontHeight = valueFont.getHeight();
        int bankWidth = valueFont.stringWidth("$" + this.bank);
        int offset = 0;
        if (device == 7210) {
            offset = 1;
        }

        if (device == 7210) {
            graphics.fillRect(bankX, bankY - offset + 1, bankWidth + 2, fontHeight - 1);
        } else if (device == 55) {
            graphics.fillRect(bankX, bankY - offset, bankWidth + 2, fontHeight);
        } else if (device == 720) {
            graphics.fillRect(bankX, bankY - offset, bankWidth + 2, fontHeight - 2);
        } else if (device == 500) {
            graphics.fillRect(bankX, bankY - offset, bankWidth + 2, fontHeight - 1);
        } else {
            graphics.fillRect(bankX, bankY - offset, bankWidth + 2, fontHeight);
        }

        graphics.setColor(255, 255, 255);
        if (device != 720 && device != 500) {
            // Text starts 1 pixel right of the box edge; codes 720 and 500 also drop the 1-pixel
            // downward shift.
            graphics.drawString("$" + this.bank, bankX + 1, bankY - offset + 1, 20);
        } else {
            graphics.drawString("$" + this.bank, bankX + 1, bankY - offset, 20);
        }

        // The bet box uses teal and the same geometry rules at betY.
        graphics.setColor(0, 102, 102);
        int betWidth = valueFont.stringWidth("$" + this.bet);
        if (device == 7210) {
            graphics.fillRect(bankX, betY - offset + 1, betWidth + 2, fontHeight);
        } else if (device == 55) {
            graphics.fillRect(bankX, betY - offset, betWidth + 2, fontHeight);
        } else if (device == 720) {
            graphics.fillRect(bankX, betY - offset, betWidth + 2, fontHeight - 2);
        } else if (device == 500) {
            graphics.fillRect(bankX, betY - offset, betWidth + 2, fontHeight - 1);
        } else {
            graphics.fillRect(bankX, betY - offset, betWidth + 2, fontHeight);
        }

        graphics.setColor(255, 255, 255);
        if (device != 720 && device != 500) {
            graphics.drawString("$" + this.bet, bankX + 1, betY - offset + 1, 20);
        } else {
            graphics.drawString("$" + this.bet, bankX + 1, betY - offset, 20);
        }

        graphics.setFont(savedFont);

        int i;
        // Cards overlap by one pixel: x = startX + (cardWidth - 1) * i + 1, so 25-wide cards start
        // at 1, 25, 49, 73 and 97.
        for(i = 0; i < 5; ++i) {
            int[][] pos = new int[1][2];
            pos[0][0] = startX + (cardWidth - 1) * i + 1;
            pos[0][1] = cardY;
            // Face-down cards keep that extra pixel only in state 2. Codes 720 and 95 draw the
            // cardBackImage bitmap; the others draw the line pattern.
            if (this.state == 2 && !this.faceUp[i]) {
                if (device != 720 && device != 95) {
                    this.drawCardBack(graphics, pos, false);
                } else {
                    graphics.drawImage(this.cardBackImage, pos[0][0], pos[0][1], 20);
                }
            } else {
                // In other cases each card moves 1 pixel left, to 0, 24, 48, 72 and 96 for 25-wide
                // cards.
                pos[0][0]--;
                if (!this.faceUp[i]) {
                    if (device != 720 && device != 95) {
                        this.drawCardBack(graphics, pos, false);
                    } else {
                        graphics.drawImage(this.cardBackImage, pos[0][0], pos[0][1], 20);
                    }
                } else if (i == this.selectedCard) {
                    // The highlighted card is drawn inverted; with selectedCard at -1, no card
                    // matches.
                    this.drawSelectedCard(graphics, pos, this.hands[i], cardHeight);
                } else {
                    this.drawCard(graphics, pos, this.hands[i], cardHeight);
                }
            }
        }

        Font cardFont = graphics.getFont();
        graphics.setFont(FONT_BOLD_SMALL);

        // Hold buttons sit one row below the cards at x = startX + (cardWidth - 1) * i, without
        // the card's extra pixel. Each is cardWidth + 1 wide, so neighbours overlap.
        for(i = 0; i < 5; ++i) {
            if (this.held[i]) {
                this.drawHoldButton(graphics, startX + (cardWidth - 1) * i, cardY + cardHeight + 1, true);
            } else {
                this.drawHoldButton(graphics, startX + (cardWidth - 1) * i, cardY + cardHeight + 1, false);
            }
        }

        graphics.setFont(cardFont);
    }

    /**
     * Restores the starting bank of 100 and game 0, then deals a new hand; bet is left as it was.
     */
    public final void resetBank() {
        this.bank = 100;
        this.variant = 0;
        this.gameIndex = 0;
        this.newHand();
    }

    public final void newHand() {
        // A new deck is built for every hand, with Deck(true) only in variant 2.
        if (this.variant == 2) {
            this.deck = new Deck(true);
        } else {
            this.deck = new Deck(false);
        }

        // Every new hand starts in state 2 with no highlight and no result; callers that want
        // another state set it afterwards.
        this.state = 2;
        this.selectedCard = -1;
        this.colorFlag = false;
        this.ended = false;
        this.zoneIndex = 0;
        this.resultTitle = null;
        this.sorted = false;
        // Missing New game, Help, Rules and About entries are appended at the end of menuItems,
        // but New game is not added back while backState is 24.
        if (!this.menuItems.contains("New game") && this.backState != 24) {
            this.menuItems.addElement("New game");
        }

        if (!this.menuItems.contains("Help")) {
            this.menuItems.addElement("Help");
        }

        if (!this.menuItems.contains("Rules")) {
            this.menuItems.addElement("Rules");
        }

        if (!this.menuItems.contains("About")) {
            this.menuItems.addElement("About");
        }

        // All five positions are cleared before dealing, so no hold carries over to the next hand.
        for(int i = 0; i < 5; ++i) {
            this.held[i] = false;
        }

        for(int i = 0; i < 5; ++i) {
            this.faceUp[i] = false;
        }

        for(int i = 0; i < 5; ++i) {
            this.hands[i] = null;
        }

        // Five cards are dealt in hand order from deck.deal().
        for(int i = 0; i < 5; ++i) {
            Vector card = this.deck.deal();
            this.hands[i] = card;
        }

    }

    public final void clearScreen(Graphics graphics) {
        int width = this.getWidth();
        int height = this.getHeight();
        graphics.setColor(255, 255, 255);
        graphics.fillRect(0, 0, width, height);
        graphics.setColor(0, 0, 0);
    }

    // Wraps the text into up to three lines and draws it in a box at the bottom right.
    protected final void drawMessage(Graphics graphics, String text, String caption) {
        // At most three lines are kept; words that fit in none of them are dropped.
        String[] lines = new String[3];
        int width = this.getWidth();
        // With LANGUAGE "zh", text wider than the canvas less 9 pixels is cut by character count
        // rather than by words, in the large bold font.
        if (LANGUAGE.compareTo("zh") == 0) {
            graphics.setFont(FONT_BOLD_LARGE);
            if (graphics.getFont().stringWidth(text) > this.getWidth() - 9) {
                // The cut point is half the length rounded up: 9 characters give a cut of 5, so
                // the lines hold 5 and 4 characters.
                int half = text.length() / 2;
                int cut = half;
                if (cut + half < text.length()) {
                    ++cut;
                }

                lines[0] = text.substring(0, cut);
                lines[1] = text.substring(cut, text.length());
                // A ']' at the start of the second line, or in its second place, is moved to the
                // end of the first line together with any character before it.
                if (lines[1].charAt(0) == ']') {
                    lines[1] = lines[1].substring(1, lines[1].length());
                    lines[0] = lines[0] + "]";
                } else if (lines[1].charAt(1) == ']') {
                    lines[0] = lines[0] + lines[1].charAt(0) + "]";
                    lines[1] = lines[1].substring(2, lines[1].length());
                }
            } else {
                lines[0] = text;
            }
        } else {
            // Other languages wrap on spaces using split; each word is stored with a trailing
            // space, which counts toward the width.
            Vector words = this.split(text, " ");
            int line = 0;
            // Short texts (up to the width less 30) and very long ones (at least one and a half
            // widths) fill lines up to the width less 6. In between, the limit is half the text
            // width plus 20, which gives two even lines: a 100-pixel text on a 120-pixel canvas
            // gets a 70-pixel limit.
            if (graphics.getFont().stringWidth(text) <= width - 30 || graphics.getFont().stringWidth(text) >= width + width / 2) {
                line = 0;

                // Each word goes into the first line, from the current one onward, that is empty
                // or still has room. Setting l to lines.length ends the search, and line never
                // moves back.
                for(int w = 0; w < words.size(); ++w) {
                    for(int l = line; l < lines.length; ++l) {
                        if (line != l) {
                            line = l;
                        }

                        if (lines[l] == null) {
                            lines[l] = words.elementAt(w) + " ";
                            l = lines.length;
                        } else if (graphics.getFont().stringWidth(lines[l] + words.elementAt(w)) < width - 6) {
                            lines[l] = lines[l] + words.elementAt(w) + " ";
                            l = lines.length;
                        }
                    }
                }
            } else {
                int limit = graphics.getFont().stringWidth(text) / 2 + 20;
                line = 0;

                for(int w = 0; w < words.size(); ++w) {
                    for(int l = line; l < lines.length; ++l) {
                        if (line != l) {
                            line = l;
                        }

                        if (lines[l] == null) {
                            lines[l] = words.elementAt(w) + " ";
                            l = lines.length;
                        } else if (graphics.getFont().stringWidth(lines[l] + words.elementAt(w)) < limit) {
                            lines[l] = lines[l] + words.elementAt(w) + " ";
                            l = lines.length;
                        }
                    }
                }
            }

            // A single line wider than half the canvas plus 10 is packed again with a limit of
            // half the width plus 3; on a 120-pixel canvas, a line over 70 pixels is refilled at
            // 63.
            if (lines[1] == null && graphics.getFont().stringWidth(lines[0]) > width / 2 + 10) {
                line = 0;
                lines[0] = null;

                for(int w = 0; w < words.size(); ++w) {
                    for(int l = line; l < lines.length; ++l) {
                        if (line != l) {
                            line = l;
                        }

                        if (lines[l] == null) {
                            lines[l] = words.elementAt(w) + " ";
                            l = lines.length;
                        } else if (graphics.getFont().stringWidth(lines[l] + words.elementAt(w)) < width / 2 + 3) {
                            lines[l] = lines[l] + words.elementAt(w) + " ";
                            l = lines.length;
                        }
                    }
                }
            }
        }

        // The box is as wide as the widest line plus 3, plus 6 more for "zh", and each line adds
        // the font height plus 3 to its height.
        int boxWidth = graphics.getFont().stringWidth(lines[0]);
        if (lines[1] != null && boxWidth < graphics.getFont().stringWidth(lines[1])) {
            boxWidth = graphics.getFont().stringWidth(lines[1]);
        }

        if (lines[2] != null && lines[2].compareTo("") != 0 && boxWidth < graphics.getFont().stringWidth(lines[2])) {
            boxWidth = graphics.getFont().stringWidth(lines[2]);
        }

        boxWidth += 3;
        if (LANGUAGE.compareTo("zh") == 0) {
            boxWidth += 6;
        }

        int lineCount = 1;
        if (lines[1] != null) {
            lineCount = 2;
        }

        if (lines[2] != null) {
            lineCount = 3;
        }

        int boxHeight = (graphics.getFont().getHeight() + 3) * lineCount;
        graphics.setColor(0, 0, 0);
        // The box is anchored to the bottom-right corner: a black rectangle with a near-white
        // inside 1 pixel smaller on each side.
        graphics.fillRect(this.getWidth() - boxWidth, this.getHeight() - boxHeight, boxWidth, boxHeight);
        graphics.setColor(254, 254, 254);
        graphics.fillRect(this.getWidth() - boxWidth + 1, this.getHeight() - boxHeight + 1, boxWidth - 2, boxHeight - 2);
        graphics.setColor(0, 0, 0);
        graphics.drawString(lines[0], this.getWidth() - boxWidth + 3, this.getHeight() - boxHeight + 2, 20);
        if (lines[1] != null && lines[1].compareTo("") != 0) {
            graphics.drawString(lines[1], this.getWidth() - boxWidth + 3, this.getHeight() - boxHeight + (graphics.getFont().getHeight() + 3) + 2, 20);
        }

        if (lines[2] != null && lines[2].compareTo("") != 0) {
            graphics.drawString(lines[2], this.getWidth() - boxWidth + 3, this.getHeight() - boxHeight + 2 * (graphics.getFont().getHeight() + 3) + 2, 20);
        }

        // The "zh" branch set a large font, so the small font is put back for later drawing.
        if (LANGUAGE.compareTo("zh") == 0) {
            graphics.setFont(FONT_SMALL);
        }

    }

    // Shows the current message for the given time, then clears it.
    protected final void pauseShow(int millis) {
        // repaint followed by serviceRepaints paints the message before the sleep; the calling
        // thread is then blocked for millis before the message, hint and title are cleared and the
        // screen is painted again.
        this.repaint();
        this.serviceRepaints();

        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
        }

        this.message = null;
        this.hint = null;
        this.infoTitle = null;
        this.repaint();
        this.serviceRepaints();
    }

    /**
     * Splits text at each occurrence of a one-character separator. Characters are compared one at
     * a time, so a longer separator never matches. Splitting "a  b" on a space gives "a", "" and
     * "b", and an empty text gives an empty Vector.
     */
    protected final Vector split(String text, String separator) {
        Vector parts = new Vector();
        if (text.compareTo("") != 0 && text != null) {
            int start = 0;

            for(int i = 0; i < text.length(); ++i) {
                if (text.substring(i, i + 1).compareTo(separator) == 0) {
                    String part = text.substring(start, i);
                    start = i + 1;
                    parts.addElement(part);
                }
            }

            parts.addElement(text.substring(start, text.length()));
        }

        return parts;
    }

    /**
     * One colour, chosen from poker.color, for both the table and the card-back edge.
     */
    private void setSelectionColor(Graphics graphics) {
        if (this.poker.color) {
            graphics.setColor(0, 0, 153);
        } else {
            graphics.setColor(255, 255, 255);
        }

    }

    /**
     * Draws a list of labels on menuImage with one highlighted row; it serves the main menu, the
     * game list and the bet list.
     */
    private void drawMenu(Graphics graphics, String[] items, int selected) {
        graphics.setFont(FONT_SMALL);
        graphics.getColor();
        if (device == 7650 || device == 7210) {
            graphics.setFont(FONT_PROPORTIONAL_SMALL);
        }

        Font font = graphics.getFont();
        int fontHeight = font.getHeight();
        graphics.drawImage(this.menuImage, 0, 0, 20);
        int secondX = 0;
        int top = listYA;
        int x;
        // Lists of more than four items use the narrower left margin and may use a second column.
        if (items.length > 4) {
            x = wideListX;
            secondX = secondColumnX;
        } else {
            x = listX;
        }

        // For device codes other than 7650, 720 and 500, lists of fewer than four items, or of
        // five or six, start at listYB instead of listYA.
        if ((items.length < 4 || items.length > 4 && items.length < 7) && device != 7650 && device != 720 && device != 500) {
            top = listYB;
        }

        // On codes 7650, 720 and 500, a list of fewer than four items starts at listYB. Otherwise
        // lists of fewer than eight move down 6 pixels on 720 and 7650 and 12 on 500; on code 500
        // the six start items begin at 38 + 12 = 50, with rows 18 apart.
        if (items.length < 4 && (device == 7650 || device == 720 || device == 500)) {
            top = listYB;
        } else if (device != 7650 && device != 720 || items.length >= 8) {
            if (device == 500 && items.length < 8) {
                top += 12;
            }
        } else {
            top += 6;
        }

        int row = 0;
        int rowHeight = lineHeight;
        graphics.setColor(255, 255, 255);

        for(int i = 0; i < items.length; ++i) {
            String item = items[i];
            // Small screens put the second half of a long list in another column.
            if (this.getHeight() <= 128 && i == (items.length + 1) / 2 && items.length > 4) {
                // On canvases at most 128 pixels high, a list of more than four items breaks at (n
                // + 1) / 2, so row 4 of seven starts the second column. Below 128 that column is
                // right-aligned to the widest item from index 4 on; at exactly 128 it starts at
                // secondColumnX.
                int widest = 0;
                if (this.getHeight() < 128) {
                    for(int j = 4; j < items.length; ++j) {
                        if (graphics.getFont().stringWidth(items[j]) > widest) {
                            widest = graphics.getFont().stringWidth(items[j]);
                        }
                    }

                    x = this.getWidth() - widest - 2;
                } else {
                    x = secondX;
                }

                row = 0;
            }

            // On device code 500 every item is centred, overriding the column x.
            if (device == 500) {
                x = (this.getWidth() - font.stringWidth(item)) / 2;
            }

            // Unselected items get a black backing box unless poker.color is set.
            if (i != selected) {
                if (!this.poker.color) {
                    int itemWidth = font.stringWidth(item);
                    graphics.setColor(0, 0, 0);
                    graphics.fillRect(x - 2, top + row * rowHeight, itemWidth + 2, fontHeight - 1);
                    graphics.setColor(255, 255, 255);
                }

                graphics.drawString(item, x, top + row * rowHeight, 20);
            } else {
                // The highlighted row gets a filled bar, dark pink when poker.color is set and
                // white otherwise, with white or black text to contrast. The bar's size differs by
                // device code, and the earlier colour is restored afterwards.
                int itemWidth = font.stringWidth(item);
                int savedColor = graphics.getColor();
                if (this.poker.color) {
                    graphics.setColor(156, 0, 84);
                } else {
                    graphics.setColor(255, 255, 255);
                }

                if (device == 7650) {
                    graphics.fillRect(x - 2, top + row * rowHeight - 2, itemWidth + 4, fontHeight + 1);
                } else if (device != 30 && device != 6310 && device != 3410) {
                    if (device == 55) {
                        graphics.fillRect(x - 2, top + row * rowHeight - 1, itemWidth + 4, fontHeight - 1);
                    } else if (device == 720) {
                        graphics.fillRect(x - 2, top + row * rowHeight, itemWidth + 4, fontHeight - 2);
                    } else if (device == 500) {
                        graphics.fillRect(x - 2, top + row * rowHeight, itemWidth + 4, fontHeight - 1);
                    } else {
                        graphics.fillRect(x - 2, top + row * rowHeight - 1, itemWidth + 4, fontHeight + 2);
                    }
                } else {
                    graphics.fillRect(x - 2, top + row * rowHeight - 1, itemWidth + 3, fontHeight + 2);
                }

                if (this.poker.color) {
                    graphics.setColor(255, 255, 255);
                } else {
                    graphics.setColor(0, 0, 0);
                }

                graphics.drawString(item, x, top + row * rowHeight, 20);
                graphics.setColor(savedColor);
            }

            ++row;
        }

    }

    /**
     * Draws the splash picture from the top-left corner.
     */
    private void drawSplash(Graphics graphics) {
        graphics.drawImage(this.splashImage, 0, 0, 20);
        if (device == 30 || device == 3410) {
            if (this.poker.color) {
                graphics.setColor(213, 243, 173);
            } else {
                graphics.setColor(255, 255, 255);
            }

        }
    }

    // Draws the back of a card as a pattern of diagonal lines.
    private void drawCardBack(Graphics graphics, int[][] pos, boolean shaded) {
        // shaded selects a grey body instead of a white one.
        if (shaded) {
            graphics.setColor(100, 100, 100);
        } else {
            graphics.setColor(255, 255, 255);
        }

        int left = pos[0][0];
        int top = pos[0][1];
        // The body is cardWidth - 2 wide, two pixels narrower than a face card.
        graphics.fillRect(left, top, cardWidth - 2, cardHeight);
        graphics.setColor(204, 0, 0);
        int fromX = 0;
        int fromY = 0;
        int toX = 0;
        int toY = 0;

        // Each odd step draws one red diagonal. Its upper end moves right along the top edge and
        // then down the right edge, and its lower end moves down the left edge and then right
        // along the bottom, 2 pixels per step. With a 25 by 31 card, the upper end turns the
        // corner after step 23 (at x 24, kept even) and the lower end after step 31 (at y 32).
        for(int step = 1; step < cardHeight + cardWidth; step += 2) {
            if (step > cardWidth - 1) {
                toX = cardWidth;
                if (toX % 2 == 1) {
                    --toX;
                }

                toY += 2;
            } else {
                toY = 0;
                toX += 2;
            }

            if (step > cardHeight) {
                fromX += 2;
                fromY = cardHeight + 1;
                if (fromY % 2 == 1) {
                    --fromY;
                }
            } else {
                fromX = 0;
                fromY += 2;
            }

            // Once step reaches both cardWidth and cardHeight, the start point moves 1 right and 1
            // up.
            if (step < cardWidth) {
                graphics.drawLine(left + fromX, top + fromY, left + toX - 1, top + toY + 1);
            } else if (step < cardHeight) {
                graphics.drawLine(left + fromX, top + fromY, left + toX - 1, top + toY + 1);
            } else {
                graphics.drawLine(left + fromX + 1, top + fromY - 1, left + toX - 1, top + toY + 1);
            }
        }

        graphics.drawLine(left, top, left, top);
        // A white frame is drawn around the pattern, then the right-hand edge is painted in the
        // table colour so it merges with the background.
        graphics.setColor(255, 255, 255);
        graphics.drawLine(left - 1, top + 1, left - 1, top + cardHeight - 1);
        graphics.drawLine(left, top + cardHeight, left + cardWidth - 3, top + cardHeight);
        graphics.drawLine(left, top, left + cardWidth - 3, top);
        graphics.drawLine(left + cardWidth - 2, top + 1, left + cardWidth - 2, top + cardHeight - 1);
        this.setSelectionColor(graphics);
        graphics.drawLine(left + cardWidth - 2, top + cardHeight, left + cardWidth - 2, top + cardHeight);
        graphics.drawLine(left + cardWidth - 1, top, left + cardWidth - 1, top + cardHeight);
        graphics.setColor(0, 0, 0);
    }

    // Returns the payout row of the hand for the current game, or 100 if it pays nothing.
    private int evaluateHand() {
        // Returns at the first check that matches, in the order written, so a hand that fits
        // several rows gets the first one; in variant 0, four of a kind returns 2 before the
        // three-of-a-kind test.
        boolean flush = this.sameSuit(0);
        boolean straight = this.isStraight(0);
        // Every variant first tests a straight flush in which every value is 10 or more, passing 0
        // as the wild value, and returns row 0.
        if (flush && straight && this.onlyOrRank(0)) {
            return 0;
        } else {
            // Variant 0 has no wild card; its last win is a pair of value 11 or more, row 8.
            if (this.variant == 0) {
                if (flush && straight) {
                    return 1;
                }

                if (this.hasGroup(4, 0, 0)) {
                    return 2;
                }

                if (this.matchesShape(0)) {
                    return 3;
                }

                if (flush) {
                    return 4;
                }

                if (straight) {
                    return 5;
                }

                if (this.hasGroup(3, 0, 0)) {
                    return 6;
                }

                if (this.hasTwoPair(0)) {
                    return 7;
                }

                if (this.hasGroup(2, 11, 0)) {
                    return 8;
                }
            }

            if (this.variant == 1) {
                // Variant 1 recomputes straight and flush with value 2 as wild, and checks for
                // exactly four 2s before the wild straight-flush tests.
                straight = this.isStraight(2);
                flush = this.sameSuit(2);
                if (this.hasFourTwos()) {
                    return 1;
                }

                if (straight && flush && this.onlyOrRank(2)) {
                    return 2;
                }

                if (this.hasGroup(5, 0, 2)) {
                    return 3;
                }

                if (straight && flush) {
                    return 4;
                }

                if (this.hasGroup(4, 0, 2)) {
                    return 5;
                }

                if (this.matchesShape(2)) {
                    return 6;
                }

                if (flush) {
                    return 7;
                }

                if (straight) {
                    return 8;
                }

                // Three of a kind, row 9, is the last win here, so two pair and single pairs
                // return 100.
                if (this.hasGroup(3, 0, 2)) {
                    return 9;
                }
            }

            if (this.variant == 2) {
                // Variant 2 counts value 15 as wild. That is the value drawCard shows with the
                // joker image, and newHand builds the deck with Deck(true) only for this variant.
                straight = this.isStraight(15);
                flush = this.sameSuit(15);
                if (this.hasGroup(5, 0, 15)) {
                    return 1;
                }

                if (straight && flush && this.onlyOrRank(15)) {
                    return 2;
                }

                if (straight && flush) {
                    return 3;
                }

                if (this.hasGroup(4, 0, 15)) {
                    return 4;
                }

                if (this.matchesShape(15)) {
                    return 5;
                }

                if (flush) {
                    return 6;
                }

                if (straight) {
                    return 7;
                }

                if (this.hasGroup(3, 0, 15)) {
                    return 8;
                }

                if (this.hasTwoPair(15)) {
                    return 9;
                }

                // The last win in variant 2 is a pair of value 13 or more, where a wild 15 counts
                // as a match, so a 15 with any natural card of value 13 or more qualifies.
                if (this.hasGroup(2, 13, 15)) {
                    return 10;
                }
            }

            // 100 is the no-win value dealOrDraw checks for. Every other return value indexes
            // PAYOUTS[variant] and HAND_NAMES[variant], so those rows must line up with the numbers returned
            // here.
            return 100;
        }
    }

    // True if some rank of at least minRank, together with the wild cards, appears at least size times.
    private boolean hasGroup(int size, int minRank, int wildRank) {
        boolean found = false;
        // Counts per value are kept as strings in a Hashtable keyed by the value's string; wild
        // cards are counted separately and added to every value's count when tested.
        Hashtable counts = new Hashtable(5);
        int wildCount = 0;

        for(int i = 0; i < this.hands.length; ++i) {
            int count = 1;
            if (this.deck.value(this.hands[i]) == wildRank) {
                ++wildCount;
            } else {
                if (counts.containsKey(String.valueOf(this.deck.value(this.hands[i])))) {
                    count = Integer.parseInt(counts.get(String.valueOf(this.deck.value(this.hands[i]))).toString());
                    ++count;
                }

                counts.put(String.valueOf(this.deck.value(this.hands[i])), String.valueOf(count));
            }
        }

        Enumeration keys = counts.keys();

        while(keys.hasMoreElements()) {
            String rank = String.valueOf(keys.nextElement());
            // With 2 wild, the cards 7, 7, 2, 2, 9 give counts 7 to 2 and 9 to 1 with wildCount 2,
            // so 7 reaches 4 and a group of four is found. minRank tests the natural value only.
            // If all five cards are wild, the table is empty and the result is false.
            if (Integer.parseInt(counts.get(rank).toString()) + wildCount >= size && Integer.parseInt(rank) >= minRank) {
                found = true;
            }
        }

        return found;
    }

    /**
     * True for exactly four cards of value 2; wildness plays no part here.
     */
    private boolean hasFourTwos() {
        int twos = 0;

        for(int i = 0; i < this.hands.length; ++i) {
            if (this.deck.value(this.hands[i]) == 2) {
                ++twos;
            }
        }

        if (twos == 4) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Counts pairs among non-wild values only; a value seen three times does not count as a pair.
     */
    private boolean hasTwoPair(int wildRank) {
        Hashtable counts = new Hashtable(5);
        int wildCount = 0;

        for(int i = 0; i < this.hands.length; ++i) {
            int one = 1;
            if (this.deck.value(this.hands[i]) == wildRank) {
                ++wildCount;
            } else if (counts.containsKey(String.valueOf(this.deck.value(this.hands[i])))) {
                int count = Integer.parseInt(counts.get(String.valueOf(this.deck.value(this.hands[i]))).toString());
                ++count;
                counts.put(String.valueOf(this.deck.value(this.hands[i])), String.valueOf(count));
            } else {
                counts.put(String.valueOf(this.deck.value(this.hands[i])), String.valueOf(one));
            }
        }

        Enumeration keys = counts.keys();
        int pairs = 0;

        while(keys.hasMoreElements()) {
            if (Integer.parseInt(counts.get(String.valueOf(keys.nextElement())).toString()) == 2) {
                ++pairs;
            }
        }

        // True with two natural pairs, with one pair and at least two wild cards, or with no pair
        // and at least three wild cards. With 15 wild, 4, 4, 9, 9, 15 has two pairs.
        if (pairs != 2 && (pairs != 1 || wildCount <= 1) && (pairs != 0 || wildCount <= 2)) {
            return false;
        }

        return true;
    }

    // Full house check: two distinct ranks, or three when one of them is the wild rank.
    private boolean matchesShape(int wildRank) {
        // Wild cards get a key of their own here. In variant 2, the hand 8, 8, 5, 5, 15 yields
        // keys 8, 5 and 15, three keys including the wild one, so it matches. Four of a kind plus
        // one card also yields two keys, and evaluateHand's earlier group-of-four test catches
        // that hand first.
        Hashtable counts = new Hashtable(5);

        for(int i = 0; i < this.hands.length; ++i) {
            int count = 1;
            if (counts.containsKey(String.valueOf(this.deck.value(this.hands[i])))) {
                count = Integer.parseInt(counts.get(String.valueOf(this.deck.value(this.hands[i]))).toString());
                ++count;
                counts.remove(String.valueOf(this.deck.value(this.hands[i])));
            }

            counts.put(String.valueOf(this.deck.value(this.hands[i])), String.valueOf(count));
        }

        if (counts.size() == 2 && !counts.containsKey(String.valueOf(wildRank)) || counts.size() == 3 && counts.containsKey(String.valueOf(wildRank))) {
            return true;
        } else {
            return false;
        }
    }

    // True if every card is ten or higher or wild.
    private boolean onlyOrRank(int wildRank) {
        // With 2 wild, the values 10, 12, 13, 2, 14 pass; a 9 anywhere fails.
        boolean high = true;

        for(int i = 0; i < this.hands.length; ++i) {
            if (this.deck.value(this.hands[i]) < 10 && this.deck.value(this.hands[i]) != wildRank) {
                high = false;
            }
        }

        return high;
    }

    private boolean sameSuit(int wildRank) {
        boolean same = true;
        int suit = 0;

        // The first loop takes the deck.suit value of the first non-wild card, and setting i to 5
        // ends the loop. If every card is wild, suit stays 0 and the method returns true.
        for(int i = 0; i < 5; ++i) {
            if (this.deck.value(this.hands[i]) != wildRank) {
                suit = this.deck.suit(this.hands[i]);
                i = 5;
            }
        }

        // Wild cards are skipped here, so four natural cards with one deck.suit value plus one
        // wild card give true.
        for(int i = 0; i < this.hands.length; ++i) {
            if (suit != this.deck.suit(this.hands[i]) && this.deck.value(this.hands[i]) != wildRank) {
                same = false;
            }
        }

        return same;
    }

    // Sorts the non-wild cards by rank and checks that wild cards can fill the gaps.
    protected final boolean isStraight(int wildRank) {
        Vector ordered = new Vector(this.hands.length);
        int found = 0;
        int insertAt = 0;
        int wildCount = 0;

        for(int i = 0; i < this.hands.length; ++i) {
            Vector card = this.hands[i];
            // The wildRank != 0 guard means a wild value of 0 counts no card as wild.
            if (this.deck.value(card) == wildRank && wildRank != 0) {
                ++wildCount;
            } else {
                // This is an insertion sort on the deck.next value. A card goes before the first
                // larger value or at the end, so equal values keep their hand order.
                for(int j = 0; j < ordered.size(); ++j) {
                    Vector other = (Vector)ordered.elementAt(j);
                    if (this.deck.value(card) < this.deck.value(other)) {
                        insertAt = j;
                        found = 1;
                        break;
                    }
                }

                if (found == 0) {
                    ordered.addElement(card);
                } else {
                    ordered.insertElementAt(card, insertAt);
                }

                found = 0;
            }
        }

        boolean straight = true;
        // Each sorted value is checked against the previous one, and wild cards are spent to fill
        // gaps.
        Vector first = (Vector)ordered.elementAt(0);
        int previous = this.deck.value(first);

        for(int i = 1; i < ordered.size(); ++i) {
            Vector card = (Vector)ordered.elementAt(i);
            if (this.deck.value(card) != previous + 1) {
                // A 14 directly after a 5 in the last sorted slot is accepted without using a wild
                // card. So the sorted values 2, 3, 4, 5, 14 count as a straight, and so do 3, 4, 5,
                // 14 and one wild.
                if (this.deck.value(card) != 14 || previous != 5 || i != ordered.size() - 1) {
                    // A repeated value, or any gap with no wild card left, ends the check with
                    // false.
                    if (wildCount == 0 || this.deck.value(card) == previous) {
                        return false;
                    }

                    // A gap needs value - previous - 1 wild cards; more than are left fails. For
                    // 5, 6, 8, 9 and one wild card, the gap between 6 and 8 uses the wild card and
                    // 9 follows 8, so the result is true.
                    if (this.deck.value(card) - wildCount > previous + 1) {
                        return false;
                    }

                    wildCount -= this.deck.value(card) - previous - 1;
                }
            }

            previous = this.deck.value(card);
        }

        // Leftover wild cards are not needed, so 4, 5, 6 with two wild cards counts as a straight.
        return straight;
    }

    /**
     * Draws the win title and amount in a framed box centred above menuY; device code 30 shows
     * only the title.
     */
    public final void drawResult(Graphics graphics) {
        Font savedFont = graphics.getFont();
        if (LANGUAGE.compareTo("zh") != 0) {
            graphics.setFont(FONT_SMALL);
        }

        int boxWidth = graphics.getFont().stringWidth(this.resultTitle);
        if (boxWidth < graphics.getFont().stringWidth(this.resultText) && device != 30) {
            boxWidth = graphics.getFont().stringWidth(this.resultText);
        }

        // Padding is 6 pixels, plus 8 on canvases wider than 128 or 4 on those wider than 100.
        boxWidth += 6;
        if (this.getWidth() > 128) {
            boxWidth += 8;
        } else if (this.getWidth() > 100) {
            boxWidth += 4;
        }

        int lineCount = 1;
        if (device != 30) {
            lineCount = 2;
        }

        // The box holds two lines of font height plus 2, plus 4: with a 12-pixel font on a 120 by
        // 160 canvas it is 32 high and starts at 146 - 32 + 2 = 116.
        int boxHeight = (graphics.getFont().getHeight() + 2) * lineCount + 4;
        int boxY = this.menuY - boxHeight + 2;
        int boxX = (this.getWidth() - boxWidth) / 2;
        graphics.setColor(0, 0, 0);
        graphics.fillRect(boxX, boxY, boxWidth, boxHeight);
        graphics.setColor(255, 255, 255);
        graphics.fillRect(boxX + 2, boxY + 2, boxWidth - 4, boxHeight - 4);
        graphics.setColor(0, 0, 0);
        graphics.drawString(this.resultTitle, this.getWidth() / 2, boxY + 3, 17);
        if (device != 30) {
            graphics.drawString(this.resultText, this.getWidth() / 2, boxY + 5 + graphics.getFont().getHeight(), 17);
        }

        graphics.setFont(savedFont);
    }

    /**
     * Draws one HOLD button under a card, red when held and blue otherwise, inside a light
     * lavender frame.
     */
    private void drawHoldButton(Graphics graphics, int x, int y, boolean isHeld) {
        int labelWidth = graphics.getFont().stringWidth("HOLD");
        int height = graphics.getFont().getHeight();
        int labelX = x + (cardWidth - labelWidth) / 2 + 1;
        graphics.setColor(204, 204, 255);
        if (device == 55) {
            height = this.holdRedImage.getHeight() + 1;
        }

        // The frame is cardWidth + 1 wide and the font height plus 3 tall, except on device code
        // 30 (plus 1) and code 720 outside "zh" (minus 3); the coloured inside starts 1 pixel in
        // from the top-left.
        if (device == 30) {
            graphics.fillRect(x, y, cardWidth + 1, height + 1);
        } else if (device == 720 && LANGUAGE.compareTo("zh") != 0) {
            graphics.fillRect(x, y, cardWidth + 1, height - 3);
        } else {
            graphics.fillRect(x, y, cardWidth + 1, height + 3);
        }

        if (isHeld) {
            graphics.setColor(255, 51, 51);
        } else {
            graphics.setColor(0, 0, 153);
        }

        if (device == 30) {
            graphics.fillRect(x + 1, y + 1, cardWidth - 1, height - 1);
        } else if (device == 720 && LANGUAGE.compareTo("zh") != 0) {
            graphics.fillRect(x + 1, y + 1, cardWidth - 1, height - 5);
        } else {
            graphics.fillRect(x + 1, y + 1, cardWidth - 1, height + 1);
        }

        graphics.setColor(255, 255, 255);
        // "HOLD" is drawn as text only when it fits in cardWidth - 2; on code 720 outside "zh" the
        // image is used instead.
        if (labelWidth <= cardWidth - 2 && (device != 720 || LANGUAGE.compareTo("zh") == 0)) {
            if (device != 7650 && device != 95) {
                graphics.drawString("HOLD", labelX, y + 2, 20);
            } else {
                graphics.drawString("HOLD", labelX, y + 3, 20);
            }
        } else {
            // In the other case the red or blue HOLD bitmap is centred, and a lavender line is
            // drawn at the card's right edge.
            int imageWidth = this.holdRedImage.getWidth();
            int imageX = x + (cardWidth - imageWidth) / 2;
            Image image;
            if (isHeld) {
                image = this.holdRedImage;
            } else {
                image = this.holdBlueImage;
            }

            if (device == 30) {
                graphics.drawImage(image, imageX, y + 1, 20);
            } else {
                graphics.drawImage(image, imageX, y + 2, 20);
            }

            graphics.setColor(204, 204, 255);
            if (device == 30) {
                graphics.drawLine(x + cardWidth - 1, y, x + cardWidth - 1, y + height);
            } else if (device != 720 && device != 500) {
                graphics.drawLine(x + cardWidth - 1, y, x + cardWidth - 1, y + height + 2);
            } else {
                graphics.drawLine(x + cardWidth - 1, y, x + cardWidth - 1, y + height - 5);
            }

            graphics.setColor(255, 255, 255);
        }

    }

    /**
     * Advances a round. From state 4 it redeals; from state 2 it charges the bet and turns the
     * cards up into state 3; from state 3 it replaces unheld cards, scores the hand and ends in
     * state 4.
     */
    private final void dealOrDraw() {
        if (this.state == 4 || this.state == 2) {
            // The bank checks apply to every deal, from state 4 or from state 2 (after Pick game,
            // Change bet or Reset bank). Example: bank 3 and bet 5 shows the afford message and
            // leaves the state unchanged.
            if (this.bank == 0) {
                this.message = "You are broke!";
                this.pauseShow(2000);
                return;
            } else if (this.bank - this.bet < 0) {
                this.message = "You cannot afford a " + CURRENCY + this.bet + " bet.";
                this.pauseShow(2000);
                return;
            } else if (this.state == 4) {
                // From state 4, a new face-down hand is shown for 300 ms, and then the state-2
                // branch below runs in the same call, so one Deal both redeals and reveals.
                this.newHand();
                this.pauseShow(300);
                this.state = 2;
                this.removeButtons();
                this.updateButtons();
            }
        }

        if (this.state == 2) {
            this.bank -= this.bet;

            // Cards turn up left to right with a repaint and a 300 ms sleep each, blocking this
            // thread for about 1.5 seconds.
            for(int i = 0; i < 5; ++i) {
                this.faceUp[i] = true;
                this.repaint();
                this.serviceRepaints();

                try {
                    Thread.sleep(300L);
                } catch (InterruptedException e) {
                }
            }

            this.state = 3;
            this.removeButtons();
            this.updateButtons();
            this.repaint();
        } else if (this.state == 3) {
            // Held flags stay set after the draw; only newHand clears them.
            this.selectedCard = -1;

            // Only cards not held are replaced, each with a fresh deck.deal() from the same deck.
            for(int i = 0; i < 5; ++i) {
                if (!this.held[i]) {
                    this.faceUp[i] = false;
                    this.hands[i] = this.deck.deal();
                }
            }

            this.repaint();
            this.serviceRepaints();

            try {
                Thread.sleep(300L);
            } catch (InterruptedException e) {
            }

            // Only the replaced cards are flipped back up, one at a time with the same 300 ms
            // pause.
            for(int i = 0; i < 5; ++i) {
                if (!this.faceUp[i]) {
                    this.faceUp[i] = true;
                    this.repaint();
                    this.serviceRepaints();

                    try {
                        Thread.sleep(300L);
                    } catch (InterruptedException e) {
                    }
                }
            }

            // evaluateHand scores the final five cards; 100 means no win, which leaves resultTitle
            // null and the bet lost.
            int result = this.evaluateHand();
            if (result != 100) {
                // The PAYOUTS entry multiplies the bet, so bet 2 and an entry of 25 add 50. The bet was
                // already taken at the deal, so the net gain is win minus bet.
                int win = this.bet * PAYOUTS[this.variant][result];
                this.bank += win;
                this.resultTitle = HAND_NAMES[this.variant][result] + "!";
                this.resultText = "You win $" + this.bet * PAYOUTS[this.variant][result];
            }

            // State 4 gives the Menu and Deal soft keys for the next round.
            this.state = 4;
            this.removeButtons();
            this.updateButtons();
            this.repaint();
        }

    }

    /**
     * Copies menuItems into an array so drawMenu can draw it with menuIndex highlighted.
     */
    private final void drawMenuScreen(Graphics graphics) {
        String[] items = new String[this.menuItems.size()];

        for(int i = 0; i < this.menuItems.size(); ++i) {
            items[i] = this.menuItems.elementAt(i).toString();
        }

        this.drawMenu(graphics, items, this.menuIndex);
    }

    /**
     * Adds the soft keys for the current state and registers this canvas as their listener. A
     * non-null field is left as it is, so callers run removeButtons first.
     */
    protected final void updateButtons() {
        // First key: Select in the list and menu states (14, 23, 24, 27, 31, 32), Menu during play
        // (1 to 4 and 30), and Yes in every other state, such as the confirmation states 28 and
        // 29.
        if (this.state == 23 || this.state == 24 || this.state == 27 | this.state == 14 || this.state == 31 || this.state == 32) {
            if (this.selectCommand == null) {
                this.selectCommand = new Command("Select", Command.SCREEN, 1);
                this.addCommand(this.selectCommand);
            }
        } else if (this.state != 2 && this.state != 1 && this.state != 3 && this.state != 4 && this.state != 30) {
            if (this.yesCommand == null) {
                this.yesCommand = new Command("Yes", Command.SCREEN, 1);
                this.addCommand(this.yesCommand);
            }
        } else if (this.menuCommand == null) {
            this.menuCommand = new Command("Menu", Command.SCREEN, 1);
            this.addCommand(this.menuCommand);
        }

        // Second key: Deal in states 1, 2 and 4; Draw in state 3; a blank key on the lists for
        // codes 720, 95 and 500; otherwise Quit, Back or No, depending on the state.
        if (this.state != 1 && this.state != 2 && this.state != 4) {
            if (this.state == 3) {
                if (this.drawCommand == null) {
                    this.drawCommand = new Command("Draw", Command.STOP, 1);
                    this.addCommand(this.drawCommand);
                }
            } else if ((this.state == 31 || this.state == 32) && (device == 720 || device == 95 || device == 500)) {
                if (this.blankCommand == null) {
                    this.blankCommand = new Command(" ", Command.STOP, 1);
                    this.addCommand(this.blankCommand);
                }
            } else if (this.state != 2 && this.state != 1 && this.state != 3 && this.state != 4) {
                // Quit in states 23 and 14, and in the menu entered from state 27; Back in any
                // other menu; No elsewhere except in states 27 and 30. State 28, for example, gets
                // Yes and No.
                if (this.state == 23 || this.state == 14 || this.prevState == 27 && this.state == 24) {
                    if (this.quitCommand == null) {
                        this.quitCommand = new Command("Quit", Command.BACK, 1);
                        this.addCommand(this.quitCommand);
                    }
                } else if (this.state == 24) {
                    if (this.backCommand == null) {
                        this.backCommand = new Command("Back", Command.STOP, 1);
                        this.addCommand(this.backCommand);
                    }
                } else if (this.state != 27 && this.state != 30 && this.noCommand == null) {
                    this.noCommand = new Command("No", Command.STOP, 1);
                    this.addCommand(this.noCommand);
                }
            }
        } else if (this.dealCommand == null) {
            this.dealCommand = new Command("Deal", Command.STOP, 1);
            this.addCommand(this.dealCommand);
        }

        this.setCommandListener(this);
    }

    /**
     * Removes every command from the canvas and sets each field to null, so the next updateButtons
     * starts with no soft keys.
     */
    private void removeButtons() {
        if (this.backCommand != null) {
            this.removeCommand(this.backCommand);
            this.backCommand = null;
        }

        if (this.blankCommand != null) {
            this.removeCommand(this.blankCommand);
            this.blankCommand = null;
        }

        if (this.quitCommand != null) {
            this.removeCommand(this.quitCommand);
            this.quitCommand = null;
        }

        if (this.yesCommand != null) {
            this.removeCommand(this.yesCommand);
            this.yesCommand = null;
        }

        if (this.noCommand != null) {
            this.removeCommand(this.noCommand);
            this.noCommand = null;
        }

        if (this.menuCommand != null) {
            this.removeCommand(this.menuCommand);
            this.menuCommand = null;
        }

        if (this.selectCommand != null) {
            this.removeCommand(this.selectCommand);
            this.selectCommand = null;
        }

        if (this.drawCommand != null) {
            this.removeCommand(this.drawCommand);
            this.drawCommand = null;
        }

        if (this.dealCommand != null) {
            this.removeCommand(this.dealCommand);
            this.dealCommand = null;
        }

    }

    /**
     * The host calls this on its window thread, where serviceRepaints paints nothing; the command
     * is run on the event thread, where keys run, so its messages and card flips show.
     */
    public final void commandAction(final Command command, final Displayable displayable) {
        this.display.callSerially(new Runnable() {
            public void run() {
                PokerCanvas.this.command(command, displayable);
            }
        });
    }

    /**
     * Commands are matched by identity against the current command fields.
     */
    private final void command(Command command, Displayable displayable) {
        if (command == this.selectCommand) {
            if (this.state == 32) {
                // Select on the bet list sets bet to betIndex + 1, so row 2 gives a bet of 3.
                this.bet = this.betIndex + 1;
                // When the bet list came from the menu opened during play (backState 2 to 4), a
                // new hand is dealt in state 2; otherwise the return path is popped.
                if (this.prevState == 24 && (this.backState >= 2 && this.backState <= 4)) {
                    this.newHand();
                    this.state = 2;
                    this.prevState = 24;
                } else {
                    this.state = this.prevState;
                    this.prevState = this.backState;
                }

                this.removeButtons();
                this.updateButtons();
                this.repaint();
            } else if (this.state == 31) {
                // Select on the game list makes the highlighted game the variant and deals a new
                // hand from that variant's deck; the bank is not reset here.
                this.variant = this.gameIndex;
                changed = true;
                this.newHand();
                this.state = 2;
                this.removeButtons();
                this.updateButtons();
                this.repaint();
            } else if (this.state == 23 || this.state == 24) {
                // mode is set to "m", and then the chosen label is dispatched by its exact text.
                this.poker.mode = "m";
                String item = this.menuItems.elementAt(this.menuIndex).toString();
                if (item.compareTo("Help") == 0) {
                    this.poker.showHelp("Help", this.state);
                } else if (item.compareTo("About") == 0) {
                    this.poker.showHelp("About", this.state);
                } else if (item.compareTo("Payout list") == 0) {
                    this.poker.showHelp("Payout list", this.state);
                } else if (item.compareTo("Reset bank") == 0) {
                    // Reset bank pushes the return path, restores bank 100 and opens the game list
                    // in state 31.
                    changed = true;
                    this.backState = this.prevState;
                    this.prevState = this.state;
                    this.resetBank();
                    this.state = 31;
                    this.repaint();
                } else if (item.compareTo("Pick game") == 0) {
                    // Pick game and Change bet are refused while a hand waits for its draw
                    // (prevState 3), and a two-second message is shown instead.
                    if (this.prevState != 3) {
                        this.backState = this.prevState;
                        this.prevState = this.state;
                        this.state = 31;
                        this.removeButtons();
                        this.updateButtons();
                    } else {
                        this.message = "Finish hand before changing machines.";
                        this.infoTitle = "Info";
                        this.pauseShow(2000);
                    }

                    this.repaint();
                } else if (item.compareTo("Rules") == 0) {
                    this.poker.showHelp("Rules", this.state);
                } else if (item.compareTo("Change bet") == 0) {
                    if (this.prevState != 3) {
                        this.backState = this.prevState;
                        this.prevState = this.state;
                        this.state = 32;
                        this.removeButtons();
                        this.updateButtons();
                        this.repaint();
                    } else {
                        this.message = "Finish hand before changing the bet.";
                        this.infoTitle = "Info";
                        this.pauseShow(2000);
                    }
                } else if (item.compareTo("Continue") == 0) {
                    // Continue calls poker.resume and then repaints.
                    this.poker.resume();
                    this.repaint();
                } else if (item.compareTo("New game") == 0) {
                    // New game goes straight to a reset bank and the game list when there is no
                    // Continue entry and the state is not 24; otherwise it first asks in state 29.
                    boolean hasContinue = this.menuItems.contains("Continue");
                    if (!hasContinue && this.state != 24) {
                        this.backState = this.prevState;
                        this.prevState = this.state;
                        this.resetBank();
                        this.state = 31;
                        this.removeButtons();
                        this.updateButtons();
                        this.poker.mode = "g";
                    } else {
                        this.backState = this.prevState;
                        this.prevState = this.state;
                        this.state = 29;
                        this.removeButtons();
                        this.updateButtons();
                    }

                    changed = true;
                    this.repaint();
                } else if (item.compareTo("Quit") == 0) {
                    // Quit from the list asks for confirmation in state 28, just as the Quit soft
                    // key does.
                    this.backState = this.prevState;
                    this.prevState = this.state;
                    this.state = 28;
                    this.removeButtons();
                    this.updateButtons();
                    this.repaint();
                }
            }
        } else if (command == this.quitCommand) {
            this.backState = this.prevState;
            this.prevState = this.state;
            this.state = 28;
            this.removeButtons();
            this.updateButtons();
            this.repaint();
        } else if (command != this.dealCommand && command != this.drawCommand) {
            if (command == this.menuCommand) {
                // Menu rebuilds the list for play and opens it at row 0 in state 24. From the
                // start list New game, Change bet, Payout list, Help, Rules, About, it gives Pick
                // game, Reset bank, Change bet, Payout list, Help, Rules, About, Quit.
                this.menuIndex = 0;
                this.prevState = this.state;
                if (!this.menuItems.contains("Quit")) {
                    this.menuItems.addElement("Quit");
                }

                if (this.menuItems.contains("Continue")) {
                    this.menuItems.removeElement("Continue");
                }

                if (!this.menuItems.contains("Pick game")) {
                    this.menuItems.insertElementAt("Pick game", 0);
                }

                if (!this.menuItems.contains("Reset bank")) {
                    this.menuItems.insertElementAt("Reset bank", 1);
                }

                if (this.menuItems.contains("New game")) {
                    this.menuItems.removeElement("New game");
                }

                this.state = 24;
                this.removeButtons();
                this.updateButtons();
                this.repaint();
            } else if (this.state == 28 && command == this.yesCommand) {
                // Yes to the quit question ends through poker.quit.
                this.poker.quit();
            } else if (command == this.noCommand) {
                // No pops one level and clears any message.
                this.state = this.prevState;
                this.prevState = this.backState;
                this.message = null;
                this.removeButtons();
                this.updateButtons();
                this.repaint();
            } else {
                if (this.state == 29 && command == this.yesCommand) {
                    // Yes in state 29 discards the game: the bank is reset, and the game list
                    // opens with mode "g".
                    this.resetBank();
                    this.state = 31;
                    this.removeButtons();
                    this.updateButtons();
                    this.poker.mode = "g";
                    this.repaint();
                } else if (command == this.backCommand) {
                    // Back returns to prevState without touching backState.
                    this.state = this.prevState;
                    this.removeButtons();
                    this.updateButtons();
                    this.repaint();
                }

            }
        } else {
            // The Deal and Draw soft keys both end up here.
            this.dealOrDraw();
        }
    }
}
