package com.vodafone.v10.graphics.j3d;

/** Stand-in for the Vodafone 3D API (no registry serves it; the renderer is not rebuilt). */
public class Texture {
    public Texture(String name, boolean isForModel) {
    }
}
