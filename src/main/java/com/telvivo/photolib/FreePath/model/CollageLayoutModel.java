package com.telvivo.photolib.FreePath.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A path layout: paths holds each cell's corners as fractions x0, y0, x1, y1, ... of the layout
 * (as read from the asset), pieces the cells made from them.
 */
public class CollageLayoutModel {
    public List<float[]> paths = new ArrayList<>();
    public ArrayList<CollageLayoutPiece> pieces = new ArrayList<>();

    public CollageLayoutModel() {
    }

    /** A model of the single cell piece. */
    public CollageLayoutModel(CollageLayoutPiece piece) {
        paths.add(piece.points);
        pieces.add(piece);
    }
}
