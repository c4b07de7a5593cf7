package com.base.common.save;

/**
 * What the save dialog hands on: the format (".jpg" or ".png") and the resolution chosen.
 */
public class SaveOption {
    public String format;
    public ResolutionOption resolution;

    public SaveOption(String format, ResolutionOption resolution) {
        this.format = format;
        this.resolution = resolution;
    }
}
