package com.brinelin.imageeditlibrary.editimage.FilterShop;

/**
 * A LUT filter group of the store: filterId is its code (the zip, folder and preference name).
 */
public class FilterGroup {
    public String filterId;
    public String className;
    public String groupName;
    /** The download size, as "1.2M". */
    public String sizeText;
    public String url;
    public boolean downloading;
    /** True once the group is downloaded and can be applied. */
    public boolean locked;
}
