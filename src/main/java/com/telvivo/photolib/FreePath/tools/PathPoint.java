package com.telvivo.photolib.FreePath.tools;

/** A point of a cell's outline, in view pixels. */
public class PathPoint {
    public float x, y;

    public PathPoint(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
