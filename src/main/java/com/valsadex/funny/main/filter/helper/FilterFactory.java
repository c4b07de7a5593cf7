/*
 * Maps a FilterType to a GPUImage filter by its enum name. A trailing _digits suffix is split off
 * as a level in tenths, and the remaining base name picks the filter and how that level sets its
 * strength. Unknown names get a plain GPUImageFilter, which leaves the image unchanged.
 */
package com.valsadex.funny.main.filter.helper;

import com.valsadex.funny.main.filter.effect.basic.VignetteFilter;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageBrightnessFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageColorInvertFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGrayscaleFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImagePosterizeFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSepiaToneFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageWhiteBalanceFilter;

/** Makes the GPU filter for a FilterType. */
public final class FilterFactory {
    public static GPUImageFilter create(FilterType type) {
        String name = type.name();
        int cut = name.lastIndexOf('_');
        float level = 0f;
        // For example, SEPIA_5 gives level 0.5 and base SEPIA. VIGNETTE_FILTER keeps its whole
        // name because F is not a digit, and a name with no underscore keeps level 0.
        if (cut > 0 && Character.isDigit(name.charAt(cut + 1))) {
            level = Integer.parseInt(name.substring(cut + 1)) / 10f;
            name = name.substring(0, cut);
        }
        switch (name) {
            case "GRAYSCALE": return new GPUImageGrayscaleFilter();
            case "INVERT": return new GPUImageColorInvertFilter();
            // Posterize ignores the level and always uses 6 colour levels.
            case "POSTERIZE": return new GPUImagePosterizeFilter(6);
            case "SEPIA": return new GPUImageSepiaToneFilter(level);
            // The level shifts the white-balance temperature from 5000: WARM_4 gives 6000 and
            // COOL_4 gives 4200.
            case "WARM": return new GPUImageWhiteBalanceFilter(5000f + 2500f * level, 0f);
            case "COOL": return new GPUImageWhiteBalanceFilter(5000f - 2000f * level, 0f);
            case "BRIGHT": return new GPUImageBrightnessFilter(0.3f * level);
            case "DARK": return new GPUImageBrightnessFilter(-0.3f * level);
            case "CONTRAST": return new GPUImageContrastFilter(1f + level);
            case "FADE": return new GPUImageContrastFilter(1f - 0.5f * level);
            case "VIVID": return new GPUImageSaturationFilter(1f + level);
            case "MUTED": return new GPUImageSaturationFilter(1f - level);
            case "VIGNETTE_FILTER": return new VignetteFilter(0.5f);
            default: return new GPUImageFilter();
        }
    }
}
