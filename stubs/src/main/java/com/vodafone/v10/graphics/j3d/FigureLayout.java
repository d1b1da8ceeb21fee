package com.vodafone.v10.graphics.j3d;

/** Stand-in for the Vodafone 3D API (no registry serves it; the renderer is not rebuilt). */
public class FigureLayout {
    public void setAffineTrans(AffineTrans trans) {
    }

    public void setCenter(int cx, int cy) {
    }

    public void setScale(int sx, int sy) {
    }
}
