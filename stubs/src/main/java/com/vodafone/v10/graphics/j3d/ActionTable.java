package com.vodafone.v10.graphics.j3d;

/** Stand-in for the Vodafone 3D API (no registry serves it; the renderer is not rebuilt): motions. */
public class ActionTable {
    public ActionTable(String name) {
    }
}
