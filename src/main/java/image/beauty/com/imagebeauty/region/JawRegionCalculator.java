/*
 * Computes two dp-padded rectangles and matching anchors from the face-point list for the jaw,
 * using the same indices (56 to 84), padding and anchor rule as the cheek calculation, and returns
 * them as a two-element EyeObject array.
 */
package image.beauty.com.imagebeauty.region;

import android.content.Context;
import android.graphics.RectF;

import com.blankj.utilcode.util.SizeUtils;

import java.util.ArrayList;

public final class JawRegionCalculator {

    /**
     * The list must hold at least 85 points. The ratio test reads the Context's display metrics,
     * so a landscape screen, whose ratio is below 1, always takes the 15 and 20 dp branch.
     */
    public static EyeObject[] computeJawRegions(Context context, ArrayList<FaceData> resultFacePoints){
        float width = context.getResources().getDisplayMetrics().widthPixels *1.0f;
        float height = context.getResources().getDisplayMetrics().heightPixels * 1.0f;
        RectF rectF1,rectF2;
        FaceData faceData1,faceData2;
        // Tall screens (aspect ratio above 1.9) use larger padding
        if (height/width>1.9){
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

            // The anchors are point 60 and a point made from 76's a and 60's b; padding does not
            // move them.
            faceData1 = new FaceData(resultFacePoints.get(60).a,resultFacePoints.get(60).b);
            faceData2 = new FaceData(resultFacePoints.get(76).a,resultFacePoints.get(60).b);


        }else {

            // With point 56 at a = 200 and density 3, the first box's left edge is 200 minus 45
            // pixels, that is 155.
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

}
