/*
 * Form with Ok and Back commands used as a wait-for-answer dialog. exec resets select and starts a
 * thread that polls active every 10 ms. commandAction records 0 for Ok or 1 for Back and clears
 * active, which ends that thread. Callers poll isAlive to learn when the user has answered.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

public class BoxingForm extends Form implements CommandListener, Runnable {

	public static final int FORM_CREME = 1;

	/**
	 * Static, so isAlive reflects the thread from the most recent exec on any instance.
	 */
	public static Thread thread;
	private Command[] commands = { new Command("Ok", Command.SCREEN, 1),
								   new Command("Back", Command.SCREEN, 1) };

	public int select = 0;
	
	public boolean active = false;

	public BoxingForm(String title) {
		super(title);
		
		setCommandListener(this);
		
		for (int i = 0; i < commands.length; i++)
			addCommand(commands[i]);
	}

	public void exec() {
		select = 0;
		active = true;
		thread = new Thread(this);
		thread.start();
	}
	
	public boolean isAlive() {
		return thread.isAlive();
	}

	public void run() {
		try {
			while (active)
				Thread.sleep(10);
		} catch (InterruptedException e) {
		}
	}

	public void commandAction(Command command, Displayable displayable) {
		if (command == commands[0]){
			select = 0;
			active = false;
		}
		if (command == commands[1]){
			select = 1;
			active = false;
		}
	}
	
}
