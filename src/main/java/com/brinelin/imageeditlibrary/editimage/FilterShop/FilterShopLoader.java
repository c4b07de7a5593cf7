/*
 * Parses assets/filter_shop.json as UTF-8 into a list of JsonFilterData with Gson. The TypeToken
 * carries the element type, so Gson builds JsonFilterData objects. An I/O error while opening or
 * reading gives an empty list, and try-with-resources closes the reader either way.
 */
package com.brinelin.imageeditlibrary.editimage.FilterShop;

import android.content.Context;

import com.brinelin.imageeditlibrary.editimage.FilterShop.json.JsonFilterData;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;

/**
 * Reads the store's list of filter groups from assets/filter_shop.json.
 */
public class FilterShopLoader {

    public static ArrayList<JsonFilterData> load(Context context) {
        try (Reader reader = new InputStreamReader(context.getAssets().open("filter_shop.json"), "UTF-8")) {
            return new Gson().fromJson(reader, new TypeToken<ArrayList<JsonFilterData>>() { }.getType());
        } catch (IOException e) {
            return new ArrayList<>();
        }
    }
}
