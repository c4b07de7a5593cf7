/*
 * Builds two padded rectangles around fixed indices of a face-point list for the cheek and eye
 * areas, and pairs each rectangle with one anchor point. Padding is given in dp and converted
 * through SizeUtils.dp2px. It grows when the screen's height-to-width ratio exceeds 1.9. Each
 * method reads display metrics from the given Context and indexes the list directly. It returns a
 * new two-element EyeObject array whose first element is built from rectF1 and faceData1.
 */
package image.beauty.com.imagebeauty.region;

import android.content.Context;
import android.graphics.RectF;

import com.blankj.utilcode.util.SizeUtils;

import java.util.ArrayList;

public final class FaceRegionCalculator {

    /**
     * Needs at least 85 points, or get throws IndexOutOfBoundsException. The a values set the left
     * and right edges and the b values set the top and bottom, so points 56 and 64 bound the first
     * box sideways and 60 and 68 bound it vertically, with 72 to 84 doing the same for the second
     * box.
     */
    public static EyeObject[] computeCheekRegions(Context context, ArrayList<FaceData> resultFacePoints){
        float width = context.getResources().getDisplayMetrics().widthPixels *1.0f;
        float height = context.getResources().getDisplayMetrics().heightPixels * 1.0f;
        RectF rectF1,rectF2;
        FaceData faceData1,faceData2;
        // Tall screens (aspect ratio above 1.9) use larger padding
        if (height/width>1.9){
            // On a 1080 by 2340 display the ratio is about 2.17, so 25 dp sideways and 30 dp
            // vertical padding apply; 1080 by 1920 gives about 1.78 and uses the 15 and 20 dp
            // branch.
            rectF1 = new RectF(
                    (float) (resultFacePoints.get(56).a - SizeUtils.dp2px(25.0f)),
                    (float) (resultFacePoints.get(60).b - SizeUtils.dp2px(30.0f)),
                    (float) (resultFacePoints.get(64).a+ SizeUtils.dp2px(25.0f)),
                    (float) (resultFacePoints.get(68).b + SizeUtils.dp2px(30.0f))
            );

            rectF2 = new RectF(
                    (float) (resultFacePoints.get(72).a - SizeUtils.dp2px(25.0f)),
                    (float) (resultFacePoints.get(76).b - SizeUtils.dp2px(30.0f)),
                    (float) resultFacePoints.get(80).a + SizeUtils.dp2px(25.0f),
                    (float) (resultFacePoints.get(84).b + SizeUtils.dp2px(30.0f))
            );

            faceData1 = new FaceData(resultFacePoints.get(60).a,resultFacePoints.get(60).b);
            // The second anchor takes point 76's a but point 60's b, so both anchors share one b
            // value.
            faceData2 = new FaceData(resultFacePoints.get(76).a,resultFacePoints.get(60).b);


        }else {

            rectF1 = new RectF(
                    (float) (resultFacePoints.get(56).a - SizeUtils.dp2px(15.0f)),
                    (float) (resultFacePoints.get(60).b - SizeUtils.dp2px(20.0f)),
                    (float) (resultFacePoints.get(64).a+ SizeUtils.dp2px(15.0f)),
                    (float) (resultFacePoints.get(68).b + SizeUtils.dp2px(20.0f))
            );

            rectF2 = new RectF(
                    (float) (resultFacePoints.get(72).a - SizeUtils.dp2px(15.0f)),
                    (float) (resultFacePoints.get(76).b - SizeUtils.dp2px(20.0f)),
                    (float) (resultFacePoints.get(80).a + SizeUtils.dp2px(15.0f)),
                    (float) (resultFacePoints.get(84).b + SizeUtils.dp2px(20.0f))
            );

            faceData1 = new FaceData(resultFacePoints.get(60).a,resultFacePoints.get(60).b);
            faceData2 = new FaceData(resultFacePoints.get(76).a,resultFacePoints.get(60).b);

        }

        return new EyeObject[]{new EyeObject(faceData1,rectF1),new EyeObject(faceData2,rectF2)};
    }

    /**
     * Needs at least 49 points. The first box spans points 36 to 45 in a and 38 to 43 in b. The
     * second is the same box shifted by point 46's a minus point 45's a: with 46 at 300 and 45 at
     * 180 it moves 120 to the right, keeping its top and bottom.
     */
    public static EyeObject[] computeEyeRegions(Context context, ArrayList<FaceData> resultFacePoints){
        float width = context.getResources().getDisplayMetrics().widthPixels *1.0f;
        float height = context.getResources().getDisplayMetrics().heightPixels * 1.0f;
        RectF rectF1,rectF2;
        FaceData faceData1,faceData2;
        // Tall screens (aspect ratio above 1.9) use larger padding
        if (height/width>1.9){
            // Only the vertical padding changes with screen shape here, 40 dp on tall screens and
            // 30 dp otherwise, while the sideways padding stays at 5 dp.
            rectF1 = new RectF(
                    (float) (resultFacePoints.get(36).a - SizeUtils.dp2px(5.0f)),
                    (float) (resultFacePoints.get(38).b - SizeUtils.dp2px(40.0f)),
                    (float) (resultFacePoints.get(45).a+ SizeUtils.dp2px(5.0f)),
                    (float) (resultFacePoints.get(43).b + SizeUtils.dp2px(40.0f))
            );

            rectF2 = new RectF(
                    (float) (resultFacePoints.get(36).a - SizeUtils.dp2px(5.0f) + resultFacePoints.get(46).a - resultFacePoints.get(45).a),
                    (float) (resultFacePoints.get(38).b - SizeUtils.dp2px(40.0f)),
                    (float) (resultFacePoints.get(45).a + SizeUtils.dp2px(5.0f) + resultFacePoints.get(46).a - resultFacePoints.get(45).a),
                    (float) (resultFacePoints.get(43).b + SizeUtils.dp2px(40.0f))
            );

            faceData1 = new FaceData(resultFacePoints.get(38).a,resultFacePoints.get(38).b);
            // As with the cheeks, the second anchor combines point 48's a with point 38's b.
            faceData2 = new FaceData(resultFacePoints.get(48).a,resultFacePoints.get(38).b);


        }else {

            rectF1 = new RectF(
                    (float) (resultFacePoints.get(36).a - SizeUtils.dp2px(5.0f)),
                    (float) (resultFacePoints.get(38).b - SizeUtils.dp2px(30.0f)),
                    (float) (resultFacePoints.get(45).a + SizeUtils.dp2px(5.0f)),
                    (float) (resultFacePoints.get(43).b + SizeUtils.dp2px(30.0f))
            );

            rectF2 = new RectF(
                    (float) (resultFacePoints.get(36).a - SizeUtils.dp2px(5.0f) + resultFacePoints.get(46).a - resultFacePoints.get(45).a),
                    (float) (resultFacePoints.get(38).b - SizeUtils.dp2px(30.0f)),
                    (float) (resultFacePoints.get(45).a + SizeUtils.dp2px(5.0f) + resultFacePoints.get(46).a - resultFacePoints.get(45).a),
                    (float) (resultFacePoints.get(43).b + SizeUtils.dp2px(30.0f))
            );

            faceData1 = new FaceData(resultFacePoints.get(38).a,resultFacePoints.get(38).b);
            faceData2 = new FaceData(resultFacePoints.get(48).a,resultFacePoints.get(38).b);

        }

        return new EyeObject[]{new EyeObject(faceData1,rectF1),new EyeObject(faceData2,rectF2)};
    }
}
