package com.vodafone.v10.graphics.j3d;

/** Stand-in for the Vodafone 3D API (no registry serves it; the renderer is not rebuilt): a model. */
public class Figure {
    public Figure(String name) {
    }

    public void setPosture(ActionTable actionTable, int action, int frame) {
    }

    public void setTexture(Texture texture) {
    }
}
