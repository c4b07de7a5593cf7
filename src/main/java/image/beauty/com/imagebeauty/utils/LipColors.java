package image.beauty.com.imagebeauty.utils;

/** The lipstick shades, one swatch each in the lipstick list. */
public final class LipColors {
    public static final String[] colors = {
            "#C2185B", "#E53935", "#D81B60", "#AD1457", "#FF5252", "#F06292", "#B71C1C", "#8E244D", "#FF7043", "#9C27B0"
    };
}
