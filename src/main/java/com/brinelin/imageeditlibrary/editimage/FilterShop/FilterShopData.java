/*
 * Turns each parsed list entry into a FilterGroup, in list order. It copies the four text fields
 * and builds url from CommonStrings.defaultValue, followed by filterId and then ".zip". itemCount
 * is fixed when the object is built, so groups added to filterItems later are not counted.
 * headerCount is always 0.
 */
package com.brinelin.imageeditlibrary.editimage.FilterShop;

import com.brinelin.imageeditlibrary.editimage.FilterShop.json.JsonFilterData;
import com.brinelin.imageeditlibrary.editimage.common.strings.CommonStrings;

import java.util.ArrayList;

/**
 * The store's rows: one FilterGroup per group of the list, downloaded from its code's zip.
 */
public class FilterShopData {
    public final ArrayList<JsonFilterData> jsonFilters;
    public final ArrayList<FilterGroup> filterItems = new ArrayList<>();
    public final int headerCount = 0;
    public final int itemCount;

    public FilterShopData(ArrayList<JsonFilterData> jsonFilters) {
        this.jsonFilters = jsonFilters;
        for (JsonFilterData data : jsonFilters) {
            FilterGroup group = new FilterGroup();
            group.filterId = data.filterId;
            group.className = data.className;
            group.groupName = data.groupName;
            group.sizeText = data.sizeText;
            group.url = CommonStrings.defaultValue + data.filterId + ".zip";
            filterItems.add(group);
        }
        itemCount = filterItems.size();
    }
}
