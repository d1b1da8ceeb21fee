import java.util.Timer;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The basketball MIDlet. It holds what the screens share: the display, the one Timer that runs
 * the loading animation and the game, the screens, the flags and the high-score list.
 */
public class GameMain extends MIDlet {
    GameMain midlet = this;
    Display display;
    Timer timer;
    TitleCanvas titleCanvas;
    GameCanvas gameCanvas;
    GameTimer gameTimer;
    GameImageLoader gameImg;
    ScoreBoard scoreBoard;
    Loading loading;
    boolean soundFlag = true;
    boolean resumeFlag;
    int totalScore;
    int rank;
    int loadingCount;
    /** The high-score list, best first. */
    int[] scores = new int[5];

    protected void startApp() {
        if (display == null) {
            display = Display.getDisplay(this);
            timer = new Timer();
            titleCanvas = new TitleCanvas(this);
            display.setCurrent(titleCanvas);
        }
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
        timer.cancel();
    }

    /** Enters totalScore into the high-score list; rank is its place from 1, or 0 for none. */
    void scoreCal() {
        rank = 0;
        for (int i = 0; i < scores.length; i++) {
            if (totalScore > scores[i]) {
                System.arraycopy(scores, i, scores, i + 1, scores.length - i - 1);
                scores[i] = totalScore;
                rank = i + 1;
                break;
            }
        }
    }
}
