package com.lanveno.common.ui.crop;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * Geometry and drawing of the crop screens: image-to-screen matrices, the shade outside the crop
 * rectangle or circle, its frame, thirds and handles.
 */
public class CropDrawingUtils {

    private static boolean rotatedBounds(Matrix m, RectF image, int rotation, RectF out) {
        if (image.width() <= 0 || image.height() <= 0) {
            return false;
        }
        m.reset();
        m.setRotate(rotation, image.centerX(), image.centerY());
        out.set(image);
        m.mapRect(out);
        return true;
    }

    /** Fits the rotated image into the screen rectangle, centred; false for an empty image or screen. */
    public static boolean setImageToScreenMatrix(Matrix dst, RectF image, RectF screen, int rotation) {
        RectF rotated = new RectF();
        if (screen.width() <= 0 || screen.height() <= 0 || !rotatedBounds(dst, image, rotation, rotated)) {
            return false;
        }
        float scale = Math.min(screen.width() / rotated.width(), screen.height() / rotated.height());
        dst.postTranslate(-rotated.centerX(), -rotated.centerY());
        dst.postScale(scale, scale);
        dst.postTranslate(screen.centerX(), screen.centerY());
        return true;
    }

    /**
     * Scales the rotated image so that it just covers the crop rectangle, centred on the screen;
     * false for an empty image or crop rectangle.
     */
    public static boolean setImageToScreenMatrixExt(Matrix dst, RectF image, RectF screen, int rotation,
                                                    RectF cropRect) {
        RectF rotated = new RectF();
        if (cropRect.width() <= 0 || cropRect.height() <= 0 || !rotatedBounds(dst, image, rotation, rotated)) {
            return false;
        }
        float scale = Math.max(cropRect.width() / rotated.width(), cropRect.height() / rotated.height());
        dst.postTranslate(-rotated.centerX(), -rotated.centerY());
        dst.postScale(scale, scale);
        dst.postTranslate(screen.centerX(), screen.centerY());
        return true;
    }

    /**
     * The extra scale, about the displayed image's centre, that makes the image cover minRect;
     * identity when it already does.
     */
    public static Matrix getMinSizeTransformMatrix(Matrix display, RectF image, RectF minRect) {
        RectF shown = new RectF(image);
        display.mapRect(shown);
        Matrix m = new Matrix();
        if (shown.width() > 0 && shown.height() > 0) {
            float scale = Math.max(minRect.width() / shown.width(), minRect.height() / shown.height());
            if (scale > 1f) {
                m.postScale(scale, scale, shown.centerX(), shown.centerY());
            }
        }
        return m;
    }

    public static void drawShadowsOutsideRect(Canvas canvas, Paint p, RectF crop, RectF image) {
        canvas.drawRect(image.left, image.top, image.right, crop.top, p);
        canvas.drawRect(image.left, crop.bottom, image.right, image.bottom, p);
        canvas.drawRect(image.left, crop.top, crop.left, crop.bottom, p);
        canvas.drawRect(crop.right, crop.top, image.right, crop.bottom, p);
    }

    public static void drawShadowsOutsideCircle(Canvas canvas, Paint p, RectF crop, RectF image) {
        Path path = new Path();
        path.setFillType(Path.FillType.EVEN_ODD);
        path.addRect(image, Path.Direction.CW);
        path.addOval(crop, Path.Direction.CW);
        canvas.drawPath(path, p);
    }

    public static void drawCropRect(Canvas canvas, RectF bounds) {
        Paint p = new Paint();
        p.setStyle(Paint.Style.STROKE);
        p.setColor(Color.WHITE);
        p.setStrokeWidth(3);
        canvas.drawRect(bounds, p);
    }

    public static void drawRuleOfThird(Canvas canvas, RectF bounds) {
        Paint p = new Paint();
        p.setStyle(Paint.Style.STROKE);
        p.setColor(Color.argb(128, 255, 255, 255));
        p.setStrokeWidth(2);
        float dx = bounds.width() / 3;
        float dy = bounds.height() / 3;
        for (int i = 1; i < 3; i++) {
            canvas.drawLine(bounds.left + dx * i, bounds.top, bounds.left + dx * i, bounds.bottom, p);
            canvas.drawLine(bounds.left, bounds.top + dy * i, bounds.right, bounds.top + dy * i, p);
        }
    }

    private static void drawIndicator(Canvas canvas, Drawable indicator, int size, float x, float y) {
        int left = (int) x - size / 2;
        int top = (int) y - size / 2;
        indicator.setBounds(left, top, left + size, top + size);
        indicator.draw(canvas);
    }

    /**
     * Draws the drag handles: on the corners with a fixed aspect ratio, else on the edges; while
     * edges are selected only the selected ones.
     */
    public static void drawIndicators(Canvas canvas, Drawable indicator, int size, RectF bounds,
                                      boolean fixedAspect, int selection) {
        boolean all = selection == CropObject.MOVE_NONE || selection == CropObject.MOVE_BLOCK;
        if (fixedAspect) {
            if (all || selection == (CropObject.MOVE_TOP | CropObject.MOVE_LEFT)) {
                drawIndicator(canvas, indicator, size, bounds.left, bounds.top);
            }
            if (all || selection == (CropObject.MOVE_TOP | CropObject.MOVE_RIGHT)) {
                drawIndicator(canvas, indicator, size, bounds.right, bounds.top);
            }
            if (all || selection == (CropObject.MOVE_BOTTOM | CropObject.MOVE_LEFT)) {
                drawIndicator(canvas, indicator, size, bounds.left, bounds.bottom);
            }
            if (all || selection == (CropObject.MOVE_BOTTOM | CropObject.MOVE_RIGHT)) {
                drawIndicator(canvas, indicator, size, bounds.right, bounds.bottom);
            }
            return;
        }
        if (all || (selection & CropObject.MOVE_TOP) != 0) {
            drawIndicator(canvas, indicator, size, bounds.centerX(), bounds.top);
        }
        if (all || (selection & CropObject.MOVE_BOTTOM) != 0) {
            drawIndicator(canvas, indicator, size, bounds.centerX(), bounds.bottom);
        }
        if (all || (selection & CropObject.MOVE_LEFT) != 0) {
            drawIndicator(canvas, indicator, size, bounds.left, bounds.centerY());
        }
        if (all || (selection & CropObject.MOVE_RIGHT) != 0) {
            drawIndicator(canvas, indicator, size, bounds.right, bounds.centerY());
        }
    }

    /**
     * The wallpaper frame: the part of the crop that a screen of spotX by spotY (as fractions of
     * the crop) shows, centred, shaded outside and outlined.
     */
    public static void drawWallpaperSelectionFrame(Canvas canvas, RectF cropBounds, float spotX, float spotY,
                                                   Paint frame, Paint shadow) {
        float w = cropBounds.width() * spotX;
        float h = cropBounds.height() * spotY;
        RectF spot = new RectF(cropBounds.centerX() - w / 2, cropBounds.centerY() - h / 2,
                cropBounds.centerX() + w / 2, cropBounds.centerY() + h / 2);
        drawShadowsOutsideRect(canvas, shadow, spot, cropBounds);
        canvas.drawRect(spot, frame);
    }
}
