package com.base.common.save;

/**
 * One size an image can be saved at, as ResolutionHelper builds them.
 */
public class ResolutionOption {
    public String label;
    public int width;
    public int height;

    public ResolutionOption(String label, int width, int height) {
        this.label = label;
        this.width = width;
        this.height = height;
    }
}
