package com.vodafone.v10.graphics.j3d;

/** Stand-in for the Vodafone 3D API (no registry serves it; the renderer is not rebuilt). */
public class AffineTrans {
    public void setViewTrans(Vector3D position, Vector3D look, Vector3D up) {
    }
}
