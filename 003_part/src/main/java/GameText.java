/*
 * Holds the user-visible strings as static constants that the menus and canvases read directly,
 * without an instance. The constructor does the only instance work: the MIDlet calls it once to
 * fill ABOUTTEXT from the application descriptor, and until then both ABOUTTEXT entries are null.
 */
import javax.microedition.midlet.MIDlet;

public class GameText {
    public static final String Yes = "Yes";
    public static final String No = "No";
    public static final String Are_You_Sure_ = "Are You Sure?";
    /**
     * Spaces push the two words toward opposite ends of one line of text.
     */
    public static final String Yes_No =
        "Yes                            No";
    public static final String _1st_ = "1st: ";
    public static final String _2nd_ = "2nd: ";
    public static final String _3rd_ = "3rd: ";
    public static final String _4th_ = "4th: ";
    public static final String _5th_ = "5th: ";
    public static final String GAME = "GAME";
    public static final String OVER = "OVER";
    public static final String Your_Final_Score_ = "Your Final Score:";
    public static final String Current_High_Score_ = "Current High Score:";
    public static final String More = "More";
    public static final String Menu = "Menu";
    public static final String Select = "Select";
    public static final String Back = "Back";
    public static final String Sound_Off = "Sound Off";
    public static final String Sound_On = "Sound On";
    public static final String Reset_High_Scores = "Reset High Scores";
    public static final String High_Scores = "High Scores";
    /**
     * levelScreen passes this as the title argument when it opens the reset confirmation.
     */
    public static final String T = "T";
    public static final String HIGH_SCORES = "HIGH SCORES";
    public static final String Exit = "Exit";
    public static final String Continue = "Continue";
    public static final String New_Game = "New Game";
    public static final String Options = "Options";
    public static final String Help = "Help";
    public static final String About = "About";
    public static final String HELP = "HELP";
    public static final String ABOUT = "ABOUT";
    public static final String OPTIONS = "OPTIONS";
    public static final String Pitfall = "Pitfall";
    public static final String Quit_previous_game_ = "Quit previous game?";
    public static final String Patch = "Patch";
    public static final String PATCH = "PATCH";

    /**
     * Rank labels in the same order as the five score slots in records, where index 0 is the
     * highest.
     */
    public static final String[] High_score = {
	GameText._1st_,
	GameText._2nd_,
	GameText._3rd_,
	GameText._4th_,
	GameText._5th_
    };

    /**
     * A one-element array so it can be handed to ShowInfo, which appends each element as a form
     * item; the embedded newlines set the line breaks for a narrow screen.
     */
    static final String [] HOWTOPLAY = { 
        "Controls:\n1 = Jump Left\n2 = Climb Up\n3 = Jump Right\n4 = Move Left\n5 = Jump Up\n6 = Move Right\n8 = Move Down\n       /Off Vine\n\nHow to Play:\nYou have 40 \nminutes and 3 lives\nto guide Pitfall\nHarry through a\nmaze of 255 jungle\nscenes, jumping\nover or avoiding\nmany deadly\ndangers (scorpions,\nfires, cobras,\ncrocodiles, swamps,\nquicksand and tar\npits) and helping\nHarry grab all 32\ntreasures in the\nshortest possible\ntime.\n\nScoring:\nYou start each\nadventure with\n2000 points. There\nare four types of\ntreasure that will\nadd the following\npoints to your\nscore:\n\nDIAMOND RING =\n5000 POINTS\nGOLD BAR =\n4000 POINTS\nSILVER BAR =\n3000 POINTS\nMONEY BAG =\n2000 POINTS\n\nFalling down a\nhole will lose 100\npoints and hitting\na log will cause\npoint loss\ndepending on how\nlong contact is\nmade with it.\nA perfect score is\n114,000 points\n(reached by\ncollecting all 32\ntreasures without\nlosing any points).\nYou move faster\nunderground as\neach scene covered\nunderground is\nequivalent to three\non the surface.\nBut beware of\ndead-ends and\ndon't over-step\ntreasure."    
    };

    /**
     * Static, yet filled by the instance constructor below; constructing another GameText
     * overwrites the same two entries.
     */
    static String [] ABOUTTEXT = new String[2];

    GameText(MIDlet midlet) {
        // Reads a build property from the application descriptor; if it is absent, getAppProperty
        // returns null and the concatenation shows the word null.
        ABOUTTEXT[0] = "Version: " +
            midlet.getAppProperty("JAMDAT-BUILD") +
            "\n\nPublished by:\nNorthwind Mobile Inc.\nAll Rights Reserved.\n\nDeveloped by:\nSam Rivers\n\n";

        // Second form item: fixed legal and customer-service text shown below the version block.
        ABOUTTEXT[1] = 
            "Pitfall! is a registered trademark of Activision Inc. Copyright 2003(c) Activision, Inc and it's affiliates.\n\nCustomer Service:\nsupport@northwind.example";
    }
}
