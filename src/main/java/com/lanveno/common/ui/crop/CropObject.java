package com.lanveno.common.ui.crop;

import android.graphics.RectF;

/**
 * The crop selection: an inner rectangle kept inside the outer (photo) rectangle, with the edges or
 * the whole block that a touch has selected for moving.
 */
public class CropObject {
    public static final int MOVE_NONE = 0;
    public static final int MOVE_LEFT = 1;
    public static final int MOVE_TOP = 2;
    public static final int MOVE_RIGHT = 4;
    public static final int MOVE_BOTTOM = 8;
    public static final int MOVE_BLOCK = 16;

    private final RectF mOuter = new RectF();
    private final RectF mInner = new RectF();
    private float mAspectWidth = 1;
    private float mAspectHeight = 1;
    private boolean mFixAspect = false;
    private float mMinSideSize = 20;
    private float mTouchTolerance = 45;
    private int mMovingEdges = MOVE_NONE;

    /** outerAngle is the photo's rotation; the bounds given are already in its rotated frame. */
    public CropObject(RectF outerBound, RectF innerBound, int outerAngle) {
        mOuter.set(outerBound);
        mInner.set(innerBound);
    }

    public RectF getInnerBounds() {
        return new RectF(mInner);
    }

    public void getInnerBounds(RectF out) {
        out.set(mInner);
    }

    public RectF getOuterBounds() {
        return new RectF(mOuter);
    }

    public void resetBoundsTo(RectF inner, RectF outer) {
        mInner.set(inner);
        mOuter.set(outer);
        mMovingEdges = MOVE_NONE;
    }

    public void unsetAspectRatio() {
        mFixAspect = false;
    }

    /**
     * Shrinks the inner rectangle about its centre to width:height. Fails, changing nothing, for a
     * non-positive ratio or when a side would fall under the minimum size.
     */
    public boolean setInnerAspectRatio(float width, float height) {
        if (width <= 0 || height <= 0) {
            return false;
        }
        float w = mInner.width();
        float h = mInner.height();
        if (w / h > width / height) {
            w = h * width / height;
        } else {
            h = w * height / width;
        }
        if (w < mMinSideSize || h < mMinSideSize) {
            return false;
        }
        float cx = mInner.centerX();
        float cy = mInner.centerY();
        mInner.set(cx - w / 2, cy - h / 2, cx + w / 2, cy + h / 2);
        mAspectWidth = width;
        mAspectHeight = height;
        mFixAspect = true;
        return true;
    }

    public void setMinInnerSideSize(float size) {
        mMinSideSize = size;
    }

    public void setTouchTolerance(float tolerance) {
        mTouchTolerance = tolerance;
    }

    public int getSelectState() {
        return mMovingEdges;
    }

    public boolean isFixedAspect() {
        return mFixAspect;
    }

    /** Selects the edges within the touch tolerance of (x, y); false when none is that close. */
    public boolean selectEdge(float x, float y) {
        int edges = MOVE_NONE;
        boolean inY = y >= mInner.top - mTouchTolerance && y <= mInner.bottom + mTouchTolerance;
        boolean inX = x >= mInner.left - mTouchTolerance && x <= mInner.right + mTouchTolerance;
        float left = Math.abs(x - mInner.left);
        float right = Math.abs(x - mInner.right);
        float top = Math.abs(y - mInner.top);
        float bottom = Math.abs(y - mInner.bottom);
        if (inY && Math.min(left, right) <= mTouchTolerance) {
            edges |= left <= right ? MOVE_LEFT : MOVE_RIGHT;
        }
        if (inX && Math.min(top, bottom) <= mTouchTolerance) {
            edges |= top <= bottom ? MOVE_TOP : MOVE_BOTTOM;
        }
        return edges != MOVE_NONE && selectEdge(edges);
    }

    /** Selects MOVE_NONE, MOVE_BLOCK or a set of edges with no two opposite ones. */
    public boolean selectEdge(int edge) {
        boolean opposite = (edge & (MOVE_LEFT | MOVE_RIGHT)) == (MOVE_LEFT | MOVE_RIGHT)
                || (edge & (MOVE_TOP | MOVE_BOTTOM)) == (MOVE_TOP | MOVE_BOTTOM);
        if (edge < MOVE_NONE || edge > MOVE_BLOCK || opposite) {
            return false;
        }
        mMovingEdges = edge;
        return true;
    }

    /**
     * Moves the selected edges, or the whole block, by (dx, dy). The block stops at the outer
     * bounds; edges keep the minimum side size and, with a fixed aspect, the ratio. Returns false
     * when nothing is selected or the move would leave the outer bounds.
     */
    public boolean moveCurrentSelection(float dx, float dy) {
        if (mMovingEdges == MOVE_NONE) {
            return false;
        }
        RectF r = new RectF(mInner);
        if (mMovingEdges == MOVE_BLOCK) {
            dx = Math.max(mOuter.left - r.left, Math.min(dx, mOuter.right - r.right));
            dy = Math.max(mOuter.top - r.top, Math.min(dy, mOuter.bottom - r.bottom));
            r.offset(dx, dy);
        } else {
            if ((mMovingEdges & MOVE_LEFT) != 0) {
                r.left = Math.min(r.left + dx, r.right - mMinSideSize);
            }
            if ((mMovingEdges & MOVE_RIGHT) != 0) {
                r.right = Math.max(r.right + dx, r.left + mMinSideSize);
            }
            if ((mMovingEdges & MOVE_TOP) != 0) {
                r.top = Math.min(r.top + dy, r.bottom - mMinSideSize);
            }
            if ((mMovingEdges & MOVE_BOTTOM) != 0) {
                r.bottom = Math.max(r.bottom + dy, r.top + mMinSideSize);
            }
            if (mFixAspect) {
                if ((mMovingEdges & (MOVE_LEFT | MOVE_RIGHT)) != 0) {
                    float h = r.width() * mAspectHeight / mAspectWidth;
                    if ((mMovingEdges & MOVE_TOP) != 0) {
                        r.top = r.bottom - h;
                    } else {
                        r.bottom = r.top + h;
                    }
                } else {
                    float w = r.height() * mAspectWidth / mAspectHeight;
                    r.right = r.left + w;
                }
            }
            if (!mOuter.contains(r)) {
                return false;
            }
        }
        mInner.set(r);
        return true;
    }
}
