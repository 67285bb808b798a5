package com.lanveno.common.ui.crop;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/** Geometry of the image on screen and drawing of the crop frame. */
public class CropDrawingUtils {

    /**
     * Sets dst to rotate the image about its centre and fit it, whole and centred, into the screen
     * bounds. False when either rectangle is empty.
     */
    public static boolean setImageToScreenMatrix(Matrix dst, RectF image, RectF screen, int rotation) {
        RectF rotated = new RectF();
        dst.setRotate(rotation, image.centerX(), image.centerY());
        dst.mapRect(rotated, image);
        Matrix fit = new Matrix();
        if (rotated.isEmpty() || screen.isEmpty() || !fit.setRectToRect(rotated, screen, Matrix.ScaleToFit.CENTER)) {
            return false;
        }
        dst.postConcat(fit);
        return true;
    }

    /**
     * Like setImageToScreenMatrix, but the rotated image is scaled so that it covers the crop
     * rectangle (its shorter side matches the crop's), centred on the screen bounds.
     */
    public static boolean setImageToScreenMatrixExt(Matrix dst, RectF image, RectF screen, int rotation, RectF cropRect) {
        RectF rotated = new RectF();
        dst.setRotate(rotation, image.centerX(), image.centerY());
        dst.mapRect(rotated, image);
        if (rotated.isEmpty() || cropRect.isEmpty()) {
            return false;
        }
        float scale = Math.max(cropRect.width() / rotated.width(), cropRect.height() / rotated.height());
        dst.postTranslate(-rotated.centerX(), -rotated.centerY());
        dst.postScale(scale, scale);
        dst.postTranslate(screen.centerX(), screen.centerY());
        return true;
    }

    /**
     * The extra scale, about the image's centre on screen, that makes the image shown by display at
     * least as wide and tall as minRect; identity when it already is.
     */
    public static Matrix getMinSizeTransformMatrix(Matrix display, RectF image, RectF minRect) {
        RectF shown = new RectF();
        display.mapRect(shown, image);
        Matrix m = new Matrix();
        if (!shown.isEmpty()) {
            float scale = Math.max(minRect.width() / shown.width(), minRect.height() / shown.height());
            if (scale > 1) {
                m.setScale(scale, scale, shown.centerX(), shown.centerY());
            }
        }
        return m;
    }

    /** Shades the image outside the crop circle (the oval inscribed in crop). */
    public static void drawShadowsOutsideCircle(Canvas canvas, Paint paint, RectF crop, RectF image) {
        Path path = new Path();
        path.setFillType(Path.FillType.EVEN_ODD);
        path.addRect(image, Path.Direction.CW);
        path.addOval(crop, Path.Direction.CW);
        canvas.drawPath(path, paint);
    }

    /** Shades the image outside the crop rectangle. */
    public static void drawShadowsOutsideRect(Canvas canvas, Paint paint, RectF crop, RectF image) {
        canvas.drawRect(image.left, image.top, image.right, crop.top, paint);
        canvas.drawRect(image.left, crop.bottom, image.right, image.bottom, paint);
        canvas.drawRect(image.left, crop.top, crop.left, crop.bottom, paint);
        canvas.drawRect(crop.right, crop.top, image.right, crop.bottom, paint);
    }

    public static void drawCropRect(Canvas canvas, RectF bounds) {
        Paint p = new Paint();
        p.setStyle(Paint.Style.STROKE);
        p.setColor(0xFFFFFFFF);
        p.setStrokeWidth(3);
        canvas.drawRect(bounds, p);
    }

    public static void drawRuleOfThird(Canvas canvas, RectF bounds) {
        Paint p = new Paint();
        p.setStyle(Paint.Style.STROKE);
        p.setColor(0x99FFFFFF);
        p.setStrokeWidth(2);
        for (int i = 1; i < 3; i++) {
            float x = bounds.left + bounds.width() * i / 3;
            float y = bounds.top + bounds.height() * i / 3;
            canvas.drawLine(x, bounds.top, x, bounds.bottom, p);
            canvas.drawLine(bounds.left, y, bounds.right, y, p);
        }
    }

    /**
     * Draws the handle at the corners (fixed aspect) or the edge midpoints. While edges are
     * selected only their handles are drawn.
     */
    public static void drawIndicators(Canvas canvas, Drawable indicator, int size, RectF bounds, boolean fixedAspect,
            int selection) {
        boolean all = selection == CropObject.MOVE_NONE || selection == CropObject.MOVE_BLOCK;
        float[][] points;
        int[] edges;
        if (fixedAspect) {
            points = new float[][] {{bounds.left, bounds.top}, {bounds.right, bounds.top},
                    {bounds.right, bounds.bottom}, {bounds.left, bounds.bottom}};
            edges = new int[] {CropObject.MOVE_LEFT | CropObject.MOVE_TOP, CropObject.MOVE_RIGHT | CropObject.MOVE_TOP,
                    CropObject.MOVE_RIGHT | CropObject.MOVE_BOTTOM, CropObject.MOVE_LEFT | CropObject.MOVE_BOTTOM};
        } else {
            points = new float[][] {{bounds.left, bounds.centerY()}, {bounds.centerX(), bounds.top},
                    {bounds.right, bounds.centerY()}, {bounds.centerX(), bounds.bottom}};
            edges = new int[] {CropObject.MOVE_LEFT, CropObject.MOVE_TOP, CropObject.MOVE_RIGHT, CropObject.MOVE_BOTTOM};
        }
        for (int i = 0; i < 4; i++) {
            if (all || (selection & edges[i]) == edges[i]) {
                int x = (int) points[i][0] - size / 2;
                int y = (int) points[i][1] - size / 2;
                indicator.setBounds(x, y, x + size, y + size);
                indicator.draw(canvas);
            }
        }
    }

    /**
     * Wallpaper spotlight: a frame spotX by spotY of the crop's size, centred in it, outlined with
     * framePaint; the crop outside the frame is shaded with shadowPaint.
     */
    public static void drawWallpaperSelectionFrame(Canvas canvas, RectF cropBounds, float spotX, float spotY,
            Paint framePaint, Paint shadowPaint) {
        float w = cropBounds.width() * spotX / 2;
        float h = cropBounds.height() * spotY / 2;
        RectF frame = new RectF(cropBounds.centerX() - w, cropBounds.centerY() - h,
                cropBounds.centerX() + w, cropBounds.centerY() + h);
        frame.intersect(cropBounds);
        drawShadowsOutsideRect(canvas, shadowPaint, frame, cropBounds);
        canvas.drawRect(frame, framePaint);
    }
}
