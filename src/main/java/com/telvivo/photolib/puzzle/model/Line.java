package com.telvivo.photolib.puzzle.model;

/**
 * The dividing lines of a grid layout: the gap, in pixels, that every line leaves between the
 * cells on its two sides.
 */
public class Line {
    public static int borderWidth;
}
