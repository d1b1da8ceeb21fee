package com.vodafone.v10.graphics.j3d;

/** Stand-in for the Vodafone 3D API (no registry serves it; the renderer is not rebuilt). */
public class Effect3D {
    public void setSemiTransparentEnabled(boolean enabled) {
    }

    public void setShading(int shading) {
    }

    public void setLight(Light light) {
    }
}
