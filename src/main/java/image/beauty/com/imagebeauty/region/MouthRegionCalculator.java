/*
 * Builds one rectangle from the mouth points 59, 61, 67 and 69, plus a copy of it shifted sideways
 * by the distance from point 60 to point 76, and pairs each with an anchor. The tall-screen branch
 * pads 2 dp sideways and 5 dp vertically; the other branch adds no sideways padding and 3 dp
 * vertically.
 */
package image.beauty.com.imagebeauty.region;

import android.content.Context;
import android.graphics.RectF;

import com.blankj.utilcode.util.SizeUtils;

import java.util.ArrayList;

public final class MouthRegionCalculator {

    /**
     * Needs at least 77 points, since the highest index read is 76. Both anchors share point 60's
     * b, and the second takes point 76's a.
     */
    public static EyeObject[] computeMouthRegions(Context context, ArrayList<FaceData> resultFacePoints){
        float width = context.getResources().getDisplayMetrics().widthPixels *1.0f;
        float height = context.getResources().getDisplayMetrics().heightPixels * 1.0f;
        RectF rectF1,rectF2;
        FaceData faceData1,faceData2;
        // Tall screens (aspect ratio above 1.9) use larger padding
        if (height/width>1.9){
            // At density 3, with point 59 at a = 400 and point 67 at a = 520, the box spans 394 to
            // 526 and is 132 pixels wide.
            rectF1 = new RectF(
                    (float) (resultFacePoints.get(59).a - SizeUtils.dp2px(2.0f)),
                    (float) (resultFacePoints.get(61).b - SizeUtils.dp2px(5.0f)),
                    (float) (resultFacePoints.get(67).a+ SizeUtils.dp2px(2.0f)),
                    (float) (resultFacePoints.get(69).b + SizeUtils.dp2px(5.0f))
            );

            // The second box is the first shifted sideways by point 76's a minus point 60's a; top
            // and bottom match the first.
            rectF2 = new RectF(
                    (float) (resultFacePoints.get(59).a- SizeUtils.dp2px(2.0f) + resultFacePoints.get(76).a - resultFacePoints.get(60).a),
                    (float) (resultFacePoints.get(61).b - SizeUtils.dp2px(5.0f)),
                    (float) (resultFacePoints.get(67).a + SizeUtils.dp2px(2.0f) + resultFacePoints.get(76).a - resultFacePoints.get(60).a),
                    (float) (resultFacePoints.get(69).b + SizeUtils.dp2px(5.0f))
            );

            faceData1 = new FaceData(resultFacePoints.get(60).a,resultFacePoints.get(60).b);
            faceData2 = new FaceData(resultFacePoints.get(76).a,resultFacePoints.get(60).b);


        }else {

            // Without sideways padding, the box's left and right edges lie exactly on points 59
            // and 67.
            rectF1 = new RectF(
                    (float) (resultFacePoints.get(59).a),
                    (float) (resultFacePoints.get(61).b - SizeUtils.dp2px(3.0f)),
                    (float) (resultFacePoints.get(67).a),
                    (float) (resultFacePoints.get(69).b + SizeUtils.dp2px(3.0f))
            );

            // Here the vertical padding is 3, matching the first box, so the two boxes share a
            // height.
            rectF2 = new RectF(
                    (float) (resultFacePoints.get(59).a + resultFacePoints.get(76).a - resultFacePoints.get(60).a),
                    (float) (resultFacePoints.get(61).b - SizeUtils.dp2px(3.0f)),
                    (float) (resultFacePoints.get(67).a + resultFacePoints.get(76).a - resultFacePoints.get(60).a),
                    (float) (resultFacePoints.get(69).b + SizeUtils.dp2px(3.0f))
            );

            faceData1 = new FaceData(resultFacePoints.get(60).a,resultFacePoints.get(60).b);
            faceData2 = new FaceData(resultFacePoints.get(76).a,resultFacePoints.get(60).b);

        }

        // Element order follows the rectangles: the unshifted box comes first and the shifted one
        // second.
        return new EyeObject[]{new EyeObject(faceData1,rectF1),new EyeObject(faceData2,rectF2)};
    }
}
