import java.util.TimerTask;

/**
 * Drives the screen sequence through splashType; each run is one tick, and timeCount counts ticks
 * within the current step.
 */
class ScrollTimerTask
    extends TimerTask
{

    private mainCanvas canvas;
    /**
     * Only 1, 2, 3, 5 and 6 do anything; any other value, including the initial 0, makes run a
     * no-op.
     */
    public int splashType;
    public int timeCount = 0;

    public ScrollTimerTask(mainCanvas canvas)

    {
        this.canvas = canvas;
        timeCount = 0;
    }

    public final void run()
    {
        switch (splashType)
        {

            // Slide In..Wait...Slide Out

            case 1:

                // timeCount runs from 0 to 30, so the switch to step 2 happens on the 31st tick.
                if (timeCount < 30)

                {

                    timeCount++;

                } else

                {

                    timeCount = 0;
                    splashType = 2;
                    canvas.screenType = mainCanvas.screen_intro;
                    canvas.repaint();

                }
                break;

                // Waiting to Click

            case 2:
                // Only ticks spent on the intro screen count, so if something else changes screenType the
                // countdown stalls instead of moving on to the menu.
                if (timeCount < 50)

                {
                    if (canvas.screenType == mainCanvas.screen_intro)
                    {
                        timeCount++;
                    }
                } else

                {
                    timeCount = 0;
                    splashType = 3;
                    canvas.screenType = mainCanvas.screen_startmenu;
                    canvas.repaint();
                }
                break;

                // Menu Waiting

            case 3: // Menu Waiting

                canvas.repaint();
                break;

                // In game Updating, redrawing screen and repainting

            case 5:

                canvas.updateGame();
                canvas.repaint();
                // Blocks until the repaint is drawn, so the next updateGame cannot start before
                // this frame is on screen.
                canvas.serviceRepaints();

                break;

                // Dead Vampire

            case 6:

                // Gives 99 counting ticks before the return to the menu. This case repaints on
                // every tick, unlike steps 1 and 2.
                if (timeCount < 99)
                {

                    timeCount++;

                } else

                // Back to menu

                {
                    // Resets the menu state before the start menu is shown, so the menu opens on item 0
                    // with four entries.
                    canvas.ingame = false;
                    canvas.menuSelect = 0;
                    canvas.numMenuItems = 4;
                    splashType = 3;
                    timeCount = 0;
                    canvas.screenType = mainCanvas.screen_startmenu;
                }

                canvas.repaint();

                break;

        }

    }

}
