/*
 * Shared compile-time values for the poker MIDlet: platform and language tags, card image resource
 * paths, preset fonts, on-screen and menu strings, help, payout and rules text, and per-variant
 * tables of hand names and payouts. Poker and InfoForm read them through qualified names, such as
 * Constants.PLATFORM, Constants.LANGUAGE and Constants.SAVE_FIELD_COUNT. The three variant-indexed
 * arrays share one row order, so index k means the same machine in GAME_NAMES, HAND_NAMES and
 * PAYOUTS.
 */
import javax.microedition.lcdui.Font;

public interface Constants
{
	/**
	 * Poker.pauseApp compares this with "motorola"; with "nokia" that test fails, so only the
	 * device numbers decide whether pausing stashes the state instead of saving.
	 */
	public static final String PLATFORM = "nokia";
	
	public static final int ZERO = 0;
	
	public static final int CARD_LIMIT = 12;
	
	/**
	 * The paths start with a slash, so Image.createImage resolves them from the root of the
	 * application JAR; a missing file makes that call throw IOException.
	 */
	static final String SPADES_IMAGE = "/spades.png";
	static final String CLUBS_IMAGE = "/clubs.png";
	static final String HEARTS_IMAGE = "/hearts.png";
	static final String DIAMONDS_IMAGE = "/diamonds.png";
	static final String SPADES_R_IMAGE = "/spades_r.png";
	static final String CLUBS_R_IMAGE = "/clubs_r.png";
	static final String HEARTS_R_IMAGE = "/hearts_r.png";
	static final String DIAMONDS_R_IMAGE = "/diamonds_r.png";
	
	/**
	 * These are built once, when the interface is initialized; Font.getFont returns the closest
	 * face, style and size the device supports, so text widths can differ between handsets.
	 */
	static final Font FONT_BOLD_SMALL = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL);
	static final Font FONT_SMALL = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	static final Font FONT_PROPORTIONAL_SMALL = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	static final Font FONT_BOLD_LARGE = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_LARGE);
	static final Font FONT_PLAIN = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);

	/**
	 * This equals the number of rows in GAME_NAMES, HAND_NAMES and PAYOUTS, which is three in
	 * each.
	 */
	static final int KIND_COUNT = 3;
	/**
	 * Poker's hasSaved, loadGame and setTrial require at least this many fields in a saved record.
	 * writeGame emits 27 colon-separated fields (5 header fields, four groups of 5 card fields,
	 * then variant and betIndex), so a full save passes. 20 is also the smallest count that has
	 * the index 19 read by getTrial.
	 */
	static final int SAVE_FIELD_COUNT = 20;
	/**
	 * MIN_RANK, TWO_RANK and DEUCE_RANK all hold 2, so comparisons against any of them test the
	 * same number.
	 */
	static final int MIN_RANK = 2;
	static final int TWO_RANK = 2;
	static final int DEUCE_RANK = 2;
	static final int FOUR_RANK = 4;
	static final int TEN_RANK = 10;
	static final int FIVE_RANK = 5;
	static final int HAND_WIDTH = 16;
	static final int THREE_RANK = 3;
	static final int FOUR_COUNT = 4;
	static final int ONE = 1;

	/**
	 * TITLE and APP_NAME hold the same text; changing one leaves the other unchanged.
	 */
	static final String TITLE = "Vegas Poker Deluxe";
	static final String APP_NAME = "Vegas Poker Deluxe";
	static final String AUTHOR = "By Maple Games";
	static final String HELP = "Help";
	static final String MENU = "Menu";
	static final String TRIAL_OVER = "Trial over";
	static final String NEW_GAME = "New game";
	static final String HELP_ITEM = "Help";
	static final String RULES = "Rules";
	static final String ABOUT = "About";
	static final String QUIT = "Quit";
	static final String QUIT_ITEM = "Quit";
	static final String CONTINUE = "Continue";
	static final String UNDO = "Undo";
	static final String SELECT = "Select";
	static final String BACK = "Back";
	static final String PAUSE = "Pause";
	static final String YES = "Yes";
	static final String NO = "No";
	static final String PAYOUT_LIST = "Payout list";
	static final String PICK_GAME = "Pick game";
	static final String RESET_BANK = "Reset bank";
	static final String CHANGE_BET = "Change bet";
	static final String WILD = "wild";
	static final String HOLD_UPPER = "HOLD";
	static final String HOLD = "Hold";
	static final String DEAL = "Deal";
	static final String DRAW = "Draw";
	static final String DRAW_ITEM = "Draw";
	static final String DEAL_ITEM = "Deal";
	static final String MENU_ITEM = "Menu";
	static final String RESUME_GAME = "Resume game";
	static final String MAIN_MENU = "Main menu";
	static final String PAUSE_MENU = "Pause menu";
	static final String MENU_LABEL = "Menu";
	static final String INFO = "Info";
	static final String QUIT_CONFIRM = "Quit Yes/No?";
	/**
	 * InfoForm's About page appends the contact lines unless this equals "zh"; with "en" they are
	 * shown.
	 */
	static final String LANGUAGE = "en";
	static final String EMPTY = "";
	static final String EMPTY_2 = "";
	
	static final String SUPPORT_TEXT = "For support, please e-mail support@maplegames.example";
	static final String VERSION_LABEL = "Version";

	/**
	 * The order here is the row order of HAND_NAMES and PAYOUTS: 0 Jacks or Better, 1 Deuces Wild,
	 * 2 Joker Poker.
	 */
	static final String[] GAME_NAMES =  { "Jacks or Better", "Deuces Wild", "Joker Poker" };

	static final String KEYS_HINT = "Use keys 4 and 6 to move to card.";
	static final String DEAL_HINT = "Click \"Deal\" to play."; 
	static final String FINISH_BEFORE_MACHINE = "Finish hand before changing machines.";
	static final String FINISH_BEFORE_BET = "Finish hand before changing the bet.";
	static final String QUIT_PROMPT = "Quit Yes/No?";
	static final String SAVED_GAME_LOST = "Your saved game will be lost. Continue?";
	static final String WON_GAME_LOST = "The game you won will be lost. Continue?";
	static final String CURRENT_GAME_LOST = "Your current game will be lost. Continue?";
	static final String UNDO_LIMIT = "One undo per move.";
	static final String WAIT = "Wait.";
	static final String BANK_LABEL = "Bank: $";
	static final String BET_LABEL = "Bet: $";
	static final String BROKE = "You are broke!";
	static final String CANNOT_AFFORD = "You cannot afford a ";
	static final String BET_SUFFIX = " bet.";
	static final String WIN_PREFIX = "You win $";
	/**
	 * InfoForm.setTopic appends its own literal copies of these help lines, each with a trailing
	 * newline, so editing the constants here does not change the Help screen.
	 */
	static final String KEYS = "KEYS:";
  // 2 from keys
	static final String KEY_2 = "2: hold card";
  // 4 from keys
	static final String KEY_4 = "4: left";
  // 6 from keys
	static final String KEY_6 = "6: right";
	static final String KEY_DRAW = "#: or right softkey: draw or deal";
	static final String MENU_CHANGE_BET_HELP = "Menu->Change bet: change the amount of your bet";
	static final String MENU_NEW_MACHINE_HELP = "Menu->New machine: try your luck at different machine";

	static final String JACKS_OR_BETTER = "Jacks or Better";
	/**
	 * The same holds for the payout lines, which the Payout list screen repeats as literals. Each
	 * ratio matches the number at the same position in PAYOUTS[0]; for example, Full House 1:9
	 * matches 9.
	 */
	static final String PAY_JOB_ROYAL = "Royal Flush 1:250, 1:800 $5 bet";
	static final String PAY_JOB_STRAIGHT_FLUSH = "Straight Flush 1:50";
	static final String PAY_JOB_FOUR = "4 of a Kind 1:25";
	static final String PAY_JOB_FULL_HOUSE = "Full House 1:9";
	static final String PAY_JOB_FLUSH = "Flush 1:6";
	static final String PAY_JOB_STRAIGHT = "Straight 1:4";
	static final String PAY_JOB_THREE = "3 of a Kind 1:3";
	static final String PAY_JOB_TWO_PAIRS = "2 Pairs 1:2";
	static final String PAY_JOB_JACKS = "J or Better 1:1";

	static final String DEUCES_WILD = "Deuces Wild";
	static final String PAY_DEUCES_ROYAL = "R Flush no deuces 1:250, 1:800 $5 bet";
	static final String PAY_DEUCES_FOUR_DEUCES = "4 deuces 1:200";
	static final String PAY_DEUCES_ROYAL_WILD = "R Flush w/ deuces 1:25";
	static final String PAY_DEUCES_FIVE = "5 of a Kind 1:15";
	static final String PAY_DEUCES_STRAIGHT_FLUSH = "Straight Flush 1:9";
	static final String PAY_DEUCES_FOUR = "4 of a Kind 1:5";
	static final String PAY_DEUCES_FULL_HOUSE = "Full House 1:3";
	static final String PAY_DEUCES_FLUSH = "Flush 1:2";
	static final String PAY_DEUCES_STRAIGHT = "Straight 1:2";
	static final String PAY_DEUCES_THREE = "3 of a Kind 1:1";

	static final String JOKER_POKER = "Joker Poker";
	static final String PAY_JOKER_ROYAL = "R Flush no Joker 1:250, 1:800 $5 bet";
	static final String PAY_JOKER_ROYAL_WILD = "R Flush w/ Joker 1:100";
	static final String PAY_JOKER_STRAIGHT_FLUSH = "Straight Flush 1:50";
	static final String PAY_JOKER_FOUR = "4 of a Kind 1:20";
	static final String PAY_JOKER_FULL_HOUSE = "Full House 1:7";
	static final String PAY_JOKER_FLUSH = "Flush 1:5";
	static final String PAY_JOKER_STRAIGHT = "Straight 1:3";
	static final String PAY_JOKER_THREE = "3 of a Kind 1:2";
	static final String PAY_JOKER_TWO_PAIRS = "2 Pairs 1:1";
	static final String PAY_JOKER_KINGS = "K or Better 1:1";
	static final String EMPTY_3 = "";

	static final String RULES_TEXT = "You have a \"Bank\" of $100.00 from which to make your fortune in Vegas. You can play any of the three video poker machines: \"Jacks or Better\", \"Deuces Wild\", and \"Joker Poker\". Choose to bet $1.00 - $5.00 on a hand. Once you have bet, you will be dealt five cards. Choose to \"hold\" any or none of these cards and then draw cards to replace the ones that you do not want to keep. Your hand is then scored according to the payout tables listed under \"Payout tables\". Twos are wild in \"Deuces Wild\" and can be considered any card. A single joker is added to the deck in \"Joker Poker\" and is wild.";
	/**
	 * Each row belongs to one variant, with hands ordered by payout from highest to lowest. The
	 * rows hold 9, 10 and 11 names, the same lengths as the matching PAYOUTS rows.
	 */
	static final String[][] HAND_NAMES = { { "Royal Flush", "Straight Flush", "Four of a Kind", "Full House", "Flush",
			"Straight", "Three of a Kind", "Two Pairs", "Jacks or Better" },

	{ "R Flush, no Deuces", "Four Deuces", "R Flush, w/ Deuces", "Five of a Kind", "Straight Flush", "Four of a Kind",
			"Full House", "Flush", "Straight", "Three of a Kind" },

	{ "R Flush, no Joker", "Five of a Kind", "R Flush w/ Joker", "Straight Flush", "Four of a Kind", "Full House",
			"Flush", "Straight", "Three of a Kind", "Two Pairs", "Kings or Better" } };

	/**
	 * PAYOUTS[k][i] belongs to HAND_NAMES[k][i]. For example, PAYOUTS[1][1] is 200 and
	 * HAND_NAMES[1][1] is "Four Deuces", the same 1:200 shown in PAY_DEUCES_FOUR_DEUCES. Adding a
	 * hand means inserting a name and a payout at the same index.
	 */
	static final int[][] PAYOUTS = { { 250, 50, 25, 9, 6, 4, 3, 2, 1 }, { 250, 200, 25, 15, 9, 5, 3, 2, 2, 1 },
			{ 250, 200, 100, 50, 20, 7, 5, 3, 2, 1, 1 } };
}
