package image.beauty.com.imagebeauty;

import image.beauty.com.imagebeauty.region.FaceData;

import java.util.ArrayList;

/** What BeautyActivity.FaceDetectTask hands its face points to. */
public interface ResultCallback {
    void onSuccess(ArrayList<FaceData> faces);

    void onFailure();
}
