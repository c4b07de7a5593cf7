package com.brinelin.imageeditlibrary.editimage.FilterShop.json;

/**
 * One filter group as the store's list (assets/filter_shop.json) describes it.
 */
public class JsonFilterData {
    public String filterId;
    public String className;
    public String groupName;
    public String sizeText;
}
