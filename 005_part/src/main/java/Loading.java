import java.util.TimerTask;

/**
 * Drives the title's loading animation, then builds the game and shows it.
 */
class Loading extends TimerTask {
    /** The GameTimer period in ms: a jump of 8 ticks lasts 0.8 s and a half of 270 ticks 27 s. */
    static final long TICK = 100L;

    private final GameMain gameMain;

    Loading(GameMain gameMain) {
        this.gameMain = gameMain;
    }

    public void run() {
        // A second Start Game while loading schedules a new Loading, which takes over.
        if (gameMain.loading != this) {
            cancel();
            return;
        }
        gameMain.titleCanvas.bufPaint();
        // loadingCount counts the frames that show "Please Wait..." once the title is gone.
        if (gameMain.loadingCount >= 10) {
            cancel();
            gameMain.totalScore = 0;
            gameMain.gameImg = new GameImageLoader();
            gameMain.gameCanvas = new GameCanvas(gameMain);
            gameMain.gameTimer = new GameTimer(gameMain);
            gameMain.timer.schedule(gameMain.gameTimer, 0L, TICK);
            gameMain.loading = null;
            gameMain.loadingCount = 0;
            // The title's animation is used up; the in-game menu and the score board build a
            // new title screen when they need one.
            gameMain.titleCanvas = null;
            gameMain.display.setCurrent(gameMain.gameCanvas);
        }
    }
}
