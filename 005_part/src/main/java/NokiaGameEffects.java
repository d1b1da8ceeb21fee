import javax.microedition.media.Manager;

/**
 * The game's sound effects, as short tones. They play only while resumed and while the menu's
 * sound option (gameMain.soundFlag) is on.
 */
class NokiaGameEffects {
    private final GameMain gameMain;
    private boolean on;

    NokiaGameEffects(GameMain gameMain) {
        this.gameMain = gameMain;
    }

    void resume() {
        on = true;
    }

    void pause() {
        on = false;
    }

    /** Plays effect id (1 dunk ... 11 match lost) without waiting for it. */
    void eachSound(int id) {
        if (on && gameMain.soundFlag) {
            try {
                Manager.playTone(60 + id * 2, 120, 80);
            } catch (Exception e) {
                // no tone on this device
            }
        }
    }
}
