/*
 * Loads every path layout from one JSON asset with Gson. For each model it then builds a fresh
 * list of CollageLayoutPiece objects from its paths, the corner-fraction arrays, replacing
 * whatever pieces the JSON held. The reader closes through try-with-resources, and read failures
 * propagate as IOException.
 */
package com.telvivo.photolib.FreePath;

import android.content.Context;

import com.google.gson.Gson;
import com.telvivo.photolib.FreePath.model.CollageLayoutModel;
import com.telvivo.photolib.FreePath.model.CollageLayoutPiece;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Arrays;

/** Reads the path layouts from the asset free_path_layouts.json. */
public class FreePathLoader {

    public static ArrayList<CollageLayoutModel> load(Context context) throws IOException {
        try (Reader reader = new InputStreamReader(context.getAssets().open("free_path_layouts.json"), "UTF-8")) {
            CollageLayoutModel[] models = new Gson().fromJson(reader, CollageLayoutModel[].class);
            for (CollageLayoutModel model : models) {
                // The new list keeps pieces one to one with paths, in the same order.
                model.pieces = new ArrayList<>();
                for (float[] path : model.paths) {
                    model.pieces.add(new CollageLayoutPiece(path));
                }
            }
            return new ArrayList<>(Arrays.asList(models));
        }
    }
}
