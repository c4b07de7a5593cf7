package image.beauty.com.imagebeauty.region;

import android.graphics.RectF;

import java.util.ArrayList;

/**
 * The two cheeks from the face contour: each below its eye (points 56-71 and 72-87), as wide as
 * the eye and half the eye's width below it, between the eye and the face oval's side.
 */
public final class BlushFactory {

    public static BlushObject[] create(ArrayList<FaceData> points) {
        return new BlushObject[]{cheek(points, 56), cheek(points, 72)};
    }

    private static BlushObject cheek(ArrayList<FaceData> points, int eye) {
        float left = points.get(eye).a;
        float right = points.get(eye + 8).a;
        float width = right - left;
        float centerX = (left + right) / 2;
        float centerY = (points.get(eye + 4).b + points.get(eye + 12).b) / 2 + width;
        return new BlushObject(new RectF(centerX - width / 2, centerY - width / 3, centerX + width / 2, centerY + width / 3));
    }
}
