package com.vodafone.v10.graphics.j3d;

/**
 * Stand-in for the Vodafone 3D API (no registry serves it; the renderer is not rebuilt). No
 * Graphics on the emulator implements it, so a game's 3D drawing is skipped.
 */
public interface Graphics3D {
    void drawFigure(Figure figure, int x, int y, FigureLayout layout, Effect3D effect);
}
