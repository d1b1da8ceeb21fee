/*
 * Draws the high-score list, GameMain.scores, on a black canvas, with each place from 1 down the
 * middle and the line at place rank in yellow. Back has two outcomes: it shows the title screen's
 * menu list, or it builds and shows a new TitleCanvas when titleCanvas is null, as Loading leaves
 * it once a game has begun.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

/**
 * The high-score list, with the place of the last game (rank) marked. Back leads to the menu, or
 * after a game to a new title screen.
 */
class ScoreBoard extends Canvas implements CommandListener {
    /**
     * The place to mark, from 1; at 0, as the constructor leaves it, no line matches, because i +
     * 1 starts at 1.
     */
    int rank;
    private final GameMain gameMain;

    ScoreBoard(GameMain gameMain) {
        this.gameMain = gameMain;
        addCommand(new Command("Back", Command.BACK, 1));
        setCommandListener(this);
    }

    protected void paint(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, getWidth(), getHeight());
        g.setColor(0xffffff);
        g.drawString("High Scores", getWidth() / 2, 10, Graphics.HCENTER | Graphics.TOP);
        for (int i = 0; i < gameMain.scores.length; i++) {
            g.setColor(i + 1 == rank ? 0xffff00 : 0xffffff);
            g.drawString((i + 1) + ".  " + gameMain.scores[i], getWidth() / 2, 40 + 20 * i,
                    Graphics.HCENTER | Graphics.TOP);
        }
    }

    public void commandAction(Command c, Displayable d) {
        // Null here means a game has been played since the title was shown, so there is no menu
        // list to go back to.
        if (gameMain.titleCanvas == null) {
            gameMain.titleCanvas = new TitleCanvas(gameMain);
            gameMain.display.setCurrent(gameMain.titleCanvas);
        } else {
            gameMain.display.setCurrent(gameMain.titleCanvas.menuList);
        }
    }
}
