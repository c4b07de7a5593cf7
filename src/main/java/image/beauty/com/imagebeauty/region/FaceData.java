package image.beauty.com.imagebeauty.region;

/** One face point on the screen: x in a, y in b. */
public class FaceData {
    public float a;
    public float b;

    public FaceData(float a, float b) {
        this.a = a;
        this.b = b;
    }
}
