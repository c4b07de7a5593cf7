package com.xw.repo;

/**
 * Stand-in for the xw BubbleSeekBar library's config builder (not served by any registry): only
 * the members this project calls. It holds a copy of its bar's settings ({@link #seekBar}); callers
 * change them and copy them back into the bar. The fields have the bar's names, except those
 * copied but of no use here: x, A and E..H, which are the bar's A, z and B..E.
 */
public class BubbleConfigBuilder {
    public float min, max, progress;
    public boolean floatType;
    public int trackSize, progressTrackSize, thumbRadius, thumbRadiusOnDragging, trackColor, progressTrackColor, thumbColor, sectionCount;
    public boolean showSectionMark, autoAdjustSectionMark, showSectionText;
    public int sectionTextSize, sectionTextColor;
    public boolean showThumbText;
    public int thumbTextSize, sectionTextInterval;
    public boolean seekBySection;
    public int thumbTextColor;
    public boolean alwaysShowBubble, x, touchToSeek, showBubbleWhileDragging, A;
    public int bubbleColor, bubbleTextSize, bubbleTextColor, E, F, G, H;
    public BubbleSeekBar seekBar;

    BubbleConfigBuilder(BubbleSeekBar bar) {
        seekBar = bar;
        min = bar.min;
        max = bar.max;
        progress = bar.progress;
        floatType = bar.floatType;
        trackSize = bar.trackSize;
        progressTrackSize = bar.progressTrackSize;
        thumbRadius = bar.thumbRadius;
        thumbRadiusOnDragging = bar.thumbRadiusOnDragging;
        trackColor = bar.trackColor;
        progressTrackColor = bar.progressTrackColor;
        thumbColor = bar.thumbColor;
        sectionCount = bar.sectionCount;
        showSectionMark = bar.showSectionMark;
        autoAdjustSectionMark = bar.autoAdjustSectionMark;
        showSectionText = bar.showSectionText;
        sectionTextSize = bar.sectionTextSize;
        sectionTextColor = bar.sectionTextColor;
        showThumbText = bar.showThumbText;
        thumbTextSize = bar.thumbTextSize;
        sectionTextInterval = bar.sectionTextInterval;
        seekBySection = bar.seekBySection;
        thumbTextColor = bar.thumbTextColor;
        alwaysShowBubble = bar.alwaysShowBubble;
        x = bar.A;
        touchToSeek = bar.touchToSeek;
        showBubbleWhileDragging = bar.showBubbleWhileDragging;
        A = bar.z;
        bubbleColor = bar.bubbleColor;
        bubbleTextSize = bar.bubbleTextSize;
        bubbleTextColor = bar.bubbleTextColor;
        E = bar.B;
        F = bar.C;
        G = bar.D;
        H = bar.E;
    }
}
