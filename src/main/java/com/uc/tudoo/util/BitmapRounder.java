/*
 * Produces a width by height copy of a bitmap with chosen corners cut to quarter circles of the
 * given radius. It traces a clockwise outline, fills it opaque on a transparent ARGB_8888 canvas,
 * then draws the source into the same size with SRC_IN so only pixels inside the outline survive.
 * Out of memory or any exception returns the source bitmap unchanged.
 */
package com.uc.tudoo.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * 对任意位图的边角进行处理的类.
 */
public class BitmapRounder {
    /**
     * 对位图的边角进行弧形处理.
     * 
     * @param bitmap
     *            源位图
     * @param width
     *            宽度
     * @param height
     *            高度
     * @param radius
     *            边角弧形的半径
     * @param except
     *            需要做弧形处理的边角,取CornerType中的值组合,NW=NorthWest,NE=NorthEast等.
     * @return 处理后的位图,出错时返回源位图
     */
    public static Bitmap roundCorners(Bitmap bitmap, int width, int height, int radius, int except) {
        try {
            Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(output);
            canvas.drawARGB(0, 0, 0, 0);// 透明背景
            Paint paint = new Paint();
            paint.setAntiAlias(true);// 边缘抗锯齿
            Path path = new Path();
            // The outline runs along the top, right, bottom and left edges in that order, and
            // close() adds the final segment back to this point.
            path.moveTo(width / 2, 0);// 从正上顺时针
            // Corners are chosen by bit flags in except; for example NE | SE = 0x000A rounds both
            // right corners and leaves the left ones square.
            if ((except & CornerType.NE) != 0) {// 对右上进行弧形处理
                path.lineTo(width-radius, 0);// 到右上弧形起点
                // The oval is the 2r square in the top right corner; starting at -90 degrees and
                // sweeping 90 clockwise, the arc runs from (width - r, 0) to (width, r).
                path.arcTo(new RectF(width - radius * 2, 0, width, 0 + radius * 2),// 椭圆的left,
                                                                            // top,right,
                                                                            // bottom
                        -90, // 角度从-90开始
                        90);
            } else {// 右上保持直角
                path.lineTo(width, 0);// 到矩形右上顶点
            }
            if ((except & CornerType.SE) != 0) {// 对右下进行弧形处理
                path.lineTo(width, height-radius);// 到右下弧形起点
                path.arcTo(new RectF(width - radius * 2, height - radius * 2,
                                                                            // left,
                                                                            // top
                        width, height), // right,bottom
                        0, 90);
            } else {// 右下保持直角
                path.lineTo(width, height);// 到矩形右下顶点
            }

            if ((except & CornerType.SW) != 0) {
                path.lineTo(radius, height);
                path.arcTo(new RectF(0, height - radius * 2, radius * 2, height), 90, 90);
            } else {
                path.lineTo(0, height);
            }

            if ((except & CornerType.NW) != 0) {
                path.lineTo(0, radius * 2);
                path.arcTo(new RectF(0, 0, radius * 2, radius * 2), 180, 90);
            } else {
                path.lineTo(0, 0);
            }
            path.close();// 封口
            canvas.drawPath(path, paint);
            // SRC_IN takes its alpha from the filled path, so the anti-aliased outline edges also
            // soften the bitmap's edges.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));/* 源图像和目标图像的交集部分显示上层图像 */
            // The whole source is stretched to width by height, without keeping its aspect ratio.
            canvas.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), new Rect(0,
                    0, width, height), paint);
            return output;
        } catch (OutOfMemoryError e) {
            return bitmap;// 没有处理边角的bitmap返回
        } catch (Exception e2) {
            return bitmap;
        }
    }

    /**
     * 边角类型常量
     */
    private static class CornerType {
        /**
         * Each constant is its own bit, so they can be ORed into one int, e.g. NW | SE = 0x0009.
         */
        final static int NW = 0x0001;
        final static int NE = 0x0002;
        final static int SW = 0x0004;
        final static int SE = 0x0008;
    }
}
