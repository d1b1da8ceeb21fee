/*
 * Shows one text topic at a time, chosen by matching the title against Help, Payout list, Rules
 * and About. Poker.showHelp builds the form once, calls setTopic with the wanted title and makes
 * the form current. The Back command hands the display back to the game canvas through
 * Poker.showGame.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

public class InfoForm
extends Form
implements CommandListener
{
private final Poker midlet;
private Command backCommand;
private int kind;
private volatile boolean ready;

  InfoForm(Poker midlet, Display display, String title, int kind)
  {
    super(title);
    ready = true;
    this.midlet = midlet;
    this.kind = kind;
    // The BACK type lets the device place the command on its usual back key; 2 is only a priority
    // among this screen's commands.
    backCommand = new Command("Back", Command.BACK, 2);
    addCommand(backCommand);
    setCommandListener(this);
  }

  public final void setTopic(String title)
  {
    // count is read before the loop because size() drops after each delete. Deleting index 0 works
    // because later items shift down, so 3 items are removed by three delete(0) calls.
    int count = size();
    int i = 0;
    while (i < count) {
      delete(0);
      i++;
    }

    setTitle(title);
    // compareTo returns 0 only on an exact, case-sensitive match. A title that matches no branch
    // leaves the form empty apart from its new title, and a null title throws
    // NullPointerException.
    if (title.compareTo("Help") == 0)
    {
      // Each line is a separate string item, and the trailing newline keeps each item on its own
      // row.
      append("KEYS:\n");
      append("2: hold card\n");
      append("4: left\n");
      append("6: right\n");
      append("#: or right softkey: draw or deal\n");
      append("Menu->Change bet: change the amount of your bet\n");
      append("Menu->New machine: try your luck at different machine\n");
    }
    else if (title.compareTo("Payout list") == 0)
    {
      append("Jacks or Better\n");
      append("\n");
      append("Royal Flush 1:250, 1:800 $5 bet\n");
      append("Straight Flush 1:50\n");
      append("4 of a Kind 1:25\n");
      append("Full House 1:9\n");
      append("Flush 1:6\n");
      append("Straight 1:4\n");
      append("3 of a Kind 1:3\n");
      append("2 Pairs 1:2\n");
      append("J or Better 1:1\n");
      append("\n");
      append("Deuces Wild\n");
      append("\n");
      append("R Flush no deuces 1:250, 1:800 $5 bet\n");
      append("4 deuces 1:200\n");
      append("R Flush w/ deuces 1:25\n");
      append("5 of a Kind 1:15\n");
      append("Straight Flush 1:9\n");
      append("4 of a Kind 1:5\n");
      append("Full House 1:3\n");
      append("Flush 1:2\n");
      append("Straight 1:2\n");
      append("3 of a Kind 1:1\n");
      append("\n");
      append("Joker Poker\n");
      append("\n");
      append("R Flush no Joker 1:250, 1:800 $5 bet\n");
      append("R Flush w/ Joker 1:100\n");
      append("Straight Flush 1:50\n");
      append("4 of a Kind 1:20\n");
      append("Full House 1:7\n");
      append("Flush 1:5\n");
      append("Straight 1:3\n");
      append("3 of a Kind 1:2\n");
      append("2 Pairs 1:1\n");
      append("K or Better 1:1\n");
    }
    else if (title.compareTo("Rules") == 0)
    {
      append("You have a \"Bank\" of $100.00 from which to make your fortune in Vegas. You can play any of the three video poker machines: \"Jacks or Better\", \"Deuces Wild\", and \"Joker Poker\". Choose to bet $1.00 - $5.00 on a hand. Once you have bet, you will be dealt five cards. Choose to \"hold\" any or none of these cards and then draw cards to replace the ones that you do not want to keep. Your hand is then scored according to the payout tables listed under \"Payout tables\". Twos are wild in \"Deuces Wild\" and can be considered any card. A single joker is added to the deck in \"Joker Poker\" and is wild.");
    }
    else if (title.compareTo("About") == 0) {
      // getAppProperty returns null when MIDlet-Version is absent, and the text then reads "null".
      String txt = "Vegas Poker Deluxe\n\nVersion " + midlet.getAppProperty("MIDlet-Version") + "\n\nBy Maple Games";
      // LANGUAGE is "en", so this test passes and the contact lines are added.
      if (Constants.LANGUAGE.compareTo("zh") != 0) txt += "\n\ninfo@maplegames.example\n\nFor support, please e-mail support@maplegames.example";
      append(txt);
    }
  }

  public final void commandAction(Command c, Displayable d)
  {
    // Any other command is ignored, so the form stays current until Back is chosen.
    if (c == backCommand)
      midlet.showGame();
  }
}
