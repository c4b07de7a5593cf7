/*
 * Warps a bitmap or a vertex mesh. pinch and brush copy a bitmap and, inside a circle, replace
 * each pixel with one sampled nearer the centre, which enlarges the content there (for brush,
 * while strength stays within 0..300). pinch keeps the source size, while brush first rescales to
 * the view size and works in view coordinates. initMeshPoints fills a flat array of x,y pairs with
 * a regular grid, and pushPoints then drags the vertices near one face point toward another. The
 * static aborted flag is checked inside the loops of brush, pushPoints and initMeshPoints so that
 * work can be stopped from outside.
 */
package image.beauty.com.imagebeauty.utils;

import android.graphics.Bitmap;
import android.graphics.Point;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

import image.beauty.com.imagebeauty.region.FaceData;

public final class ImageWarp {

    /**
     * 捏脸
     */
    public static Bitmap pinch(Bitmap src, Point point, int radius) {
        // A pixel at distance d inside radius R samples the source at d*(1-(d/R-1)^2*(d/R)*1.5)
        // along the same ray. With R = 100 and d = 50 the factor is 1-0.25*0.5*1.5 = 0.8125, so it
        // reads from distance 40.6. At d = R the factor is 1, so the edge meets the untouched
        // pixels. Reads always come from src, and any exception returns src unchanged.
        try {
            int left, right, top, bottom;
            double iR = 1.5d;
            // The result is RGB_565, so alpha in src is dropped even outside the circle.
            Bitmap dst = src.copy(Bitmap.Config.RGB_565, true);
            // 计算捏脸范围
            if (point.x - radius < 0) left = 0;
            else left = point.x - radius;

            if (point.y - radius < 0) top = 0;
            else top = point.y - radius;

            if (point.x + radius >= src.getWidth()) right = src.getWidth() - 1;
            else right = point.x + radius;

            if (point.y + radius >= src.getHeight()) bottom = src.getHeight() - 1;
            else bottom = point.y + radius;

            int r = radius * radius;
            for (int y = top; y <= bottom; y++) {
                int tempDy = y - point.y;
                for (int x = left; x <= right; x++) {

                    //计算要处理的点到中心点的距离
                    int tempDx = x - point.x;
                    int dis = tempDx * tempDx + tempDy * tempDy;
                    if (dis <= r) {
                        double distance = Math.sqrt(dis);
                        double cos = tempDx / distance;

                        double disp = distance / radius;
                        double temp = disp - 1.0d;

                        //计算偏移率
                        double deltaRandRet = distance * (1.0d - temp * temp * disp * iR);
                        //计算旧坐标
                        int Py = (int) (tempDy / distance * deltaRandRet + point.y + 0.5);
                        if (Py < 0) Py = 0;
                        else if (Py >= src.getHeight()) Py = src.getHeight() - 1;
                        int Px = (int) (deltaRandRet * cos + point.x + 0.5);
                        if (Px < 0) Px = 0;
                        else if (Px >= src.getWidth()) Px = src.getWidth() - 1;
                        // The centre has distance 0, which makes cos and the ray NaN, so it keeps
                        // its copied pixel.
                        if (x == point.x && y == point.y) {
                            continue;
                        }
                        dst.setPixel(x, y, src.getPixel(Px, Py));
                    }

                }
            }

            return dst;
        } catch (Exception e) {
            return src;
        }
    }

    /**
     * 笔刷填充
     */
    public static Bitmap brush(ImageViewTouch imageView, Bitmap bitmap, int x, int y, int radius, int strength) {

        // The bitmap is rescaled to the view's width and height, and the box is clamped to those
        // sizes. For a pixel within the radius, t = dist2/r2 becomes the factor
        // 1-(1-t)*strength/300, and the pixel samples at (x+dx*factor, y+dy*factor). With strength
        // 150, a pixel near the centre samples at half its offset and one at the edge at its full
        // offset.
        if (bitmap == null)
            return null;

        int imageWidth = imageView.getWidth();
        int imageHeight = imageView.getHeight();

        // 计算图片渲染坐标
        int top, bottom, left, right;
        if (x - radius < 0) left = 0;
        else left = x - radius;

        if (y - radius < 0) top = 0;
        else top = y - radius;

        if (x + radius < imageWidth)
            right = x + radius;
        else
            right = imageWidth - 1;

        if (y + radius < imageHeight)
            bottom = y + radius;
        else bottom = imageHeight - 1;

        // 缩放处理一下图像
        Bitmap w, h;

        w = Bitmap.createScaledBitmap(bitmap, imageWidth, imageHeight, true);
        h = w.copy(Bitmap.Config.ARGB_8888, true);

        double bs = strength / 300.0; // Scale "brush strength" to a reasonable
        // range

        int r2 = radius * radius;

        float oldX, oldY;
        int dx, dy, dist2;
        double fdx, fdy, distance;
        for (int iy = top; iy <= bottom; iy++) {
            dy = iy - y;
            for (int ix = left; ix <= right; ix++) {

                dx = ix - x;
                dist2 = dx * dx + dy * dy;

                // While aborted is set no pixel is written, and the scaled copy comes back
                // unchanged.
                if (dist2 <= r2 && !aborted) {
                    distance = dist2 / (double) r2;

                    distance = (1 - (1 - distance) * bs);

                    fdx = dx * distance;
                    fdy = dy * distance;

                    oldX = (int) (x + fdx);
                    oldY = (int) (y + fdy);
                    if (oldX < 0) {
                        oldX = 0;
                    } else if (oldX >= imageWidth) {
                        oldX = imageWidth - 1;
                    }
                    if (oldY < 0) {
                        oldY = 0;
                    } else if (oldY >= imageHeight) {
                        oldY = imageHeight - 1;
                    }
                    h.setPixel(ix, iy, w.getPixel((int) oldX, (int) oldY));
                }

            }
        }
        return h;
    }
    /**
     * Static and shared by every call; nothing here resets it.
     */
    public static boolean aborted;


    /**
     * meshSize is computed once at class initialisation, so changing gridCols or gridRows later
     * does not update it.
     */
    public static int gridCols = 200;

    public static int gridRows = 200;
    /**
     * Two floats per vertex. With 200 columns and rows this is 201*201*2 = 80802, and meshPoints and
     * outVerts must hold at least this many values.
     */
    public static int meshSize = (gridCols + 1) * (gridRows + 1) * 2;
    /**
     * 拉伸脸型
     */
    public static void pushPoints(float topOffset, FaceData faceData, FaceData lastFD, int handleRadius, float[] meshPoints) {

        // Moves each vertex within handleRadius of (a, b+topOffset) along the vector to the
        // previous point, scaled by ((R²-d²)/(R²-d²+L²))², where L is that vector's length. With R
        // = 100, L = 10 and a vertex on the handle, the factor is (10000/10100)² ≈ 0.98, and it
        // falls to 0 at the edge. meshPoints must hold meshSize floats, and an abort leaves it
        // partly moved.
        final float handlePointX = (float) faceData.a;
        final float handlePointY = (float) faceData.b + topOffset;

        final float lastHandlePointX = (float) lastFD.a;
        final float lastHandlePointY = (float) lastFD.b + topOffset;

        final float toX = lastHandlePointX - handlePointX;
        final float toY = lastHandlePointY - handlePointY;

        final float length = (float) Math.sqrt(toX * toX + toY * toY);

        for (int i = 0; i < meshSize; i += 2) {

            if (aborted)
                return;

            float mx = meshPoints[i];
            float my = meshPoints[i + 1]; // 获取到每一个点的坐标

            // 判断一下这个点是否有资格跟着拖动点移动
            float dxH = mx - handlePointX; // 拖动点到当前点的x轴距离
            float dyH = my - handlePointY; // 拖动点到当前点的y轴距离

            float dist = dxH * dxH + dyH * dyH; // 计算拖动点到当前点距离的平方

            float distPow2 = (float) Math.sqrt(dist);
            if (distPow2 < handleRadius) {
                if (aborted)
                    return;

                float weight = handleRadius * handleRadius - dist;
                float newWeight = weight + length * length;

                double radio = (weight * weight) / (newWeight * newWeight);
                meshPoints[i] = (float) (meshPoints[i] + toX * radio);
                meshPoints[i + 1] = (float) (meshPoints[i + 1] + toY * radio);

            }

        }

    }

    /**
     * 初始化图片网格
     */
    public static void initMeshPoints(Bitmap bitmap, float[] outVerts) {

        // Writes the pairs row by row, from 0 to width and from 0 to height inclusive. With a
        // 400-pixel-wide bitmap and 200 columns, column 100 gets x = 200. An abort leaves later
        // entries untouched.
        float bitmapWidth = bitmap.getWidth();
        float bitmapHeight = bitmap.getHeight();

        float px, py;
        int idx = 0;
        for (int y = 0; y < gridRows + 1; y++) {
            py = bitmapHeight * y / gridRows;
            for (int x = 0; x < gridCols + 1; x++) {

                if (aborted)
                    return;

                px = bitmapWidth * x / gridCols;
                outVerts[idx * 2] = px;
                outVerts[idx * 2 + 1] = py;
                idx++;
            }

        }

    }
}
