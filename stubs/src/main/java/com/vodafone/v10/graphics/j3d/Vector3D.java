package com.vodafone.v10.graphics.j3d;

/** Stand-in for the Vodafone 3D API (no registry serves it; the renderer is not rebuilt): a vector. */
public class Vector3D {
    public int x, y, z;

    public Vector3D(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }
}
