package com.vodafone.v10.graphics.j3d;

/** Stand-in for the Vodafone 3D API (no registry serves it; the renderer is not rebuilt). */
public class Light {
    public void setAmbIntensity(int intensity) {
    }

    public void setDirIntensity(int intensity) {
    }

    public void setDirection(Vector3D direction) {
    }
}
