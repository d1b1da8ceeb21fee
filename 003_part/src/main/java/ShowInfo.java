/*
 * Form that shows each string of the given array as its own item, used for the help and about
 * text; any command returns to the main menu.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

public class ShowInfo extends Form implements CommandListener {
    /**
     * Static, so all instances share it and each constructor overwrites it.
     */
    private static  pitfall parent=null;

    public ShowInfo(String name, String[] data,pitfall p) {
	super(name);
        parent = p;
	for(int i = 0;i < data.length;i++)
	    append(data[i]);
        addCommand(new Command(GameText.Back,Command.OK,0));
	setCommandListener(this);
    }

    public void commandAction(Command c, Displayable d) {
	parent.setDisplayable(parent.menu);
    }
}
