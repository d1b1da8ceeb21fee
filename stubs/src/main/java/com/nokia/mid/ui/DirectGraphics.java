package com.nokia.mid.ui;

import javax.microedition.lcdui.Image;

/**
 * Stand-in for the Nokia UI API's DirectGraphics, which no registry serves: the image drawing
 * with a manipulation that the games call.
 */
public interface DirectGraphics {
    int FLIP_HORIZONTAL = 0x2000;

    /** Draws the image at the anchor, mirrored left to right when FLIP_HORIZONTAL is given. */
    void drawImage(Image img, int x, int y, int anchor, int manipulation);
}
