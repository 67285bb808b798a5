package com.lanveno.common.ui.crop;

import android.graphics.RectF;

/**
 * The crop selection: an inner rectangle kept inside an outer (image) rectangle, with the edges
 * the user has selected (MOVE_LEFT..MOVE_BOTTOM bits, or MOVE_BLOCK for the whole rectangle) and
 * an optional fixed aspect ratio.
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
    private boolean mFixAspectRatio = false;
    private float mMinSideSize = 20;
    private float mTouchTolerance = 45;
    private int mMovingEdges = MOVE_NONE;

    public CropObject(RectF outerBound, RectF innerBound, int outerAngle) {
        mOuter.set(outerBound);
        mInner.set(innerBound);
    }

    public void resetBoundsTo(RectF inner, RectF outer) {
        mInner.set(inner);
        mOuter.set(outer);
    }

    public void getInnerBounds(RectF r) {
        r.set(mInner);
    }

    public RectF getInnerBounds() {
        return new RectF(mInner);
    }

    public RectF getOuterBounds() {
        return new RectF(mOuter);
    }

    public int getSelectState() {
        return mMovingEdges;
    }

    public boolean isFixedAspect() {
        return mFixAspectRatio;
    }

    public void setMinInnerSideSize(float size) {
        mMinSideSize = size;
    }

    public void setTouchTolerance(float tolerance) {
        mTouchTolerance = tolerance;
    }

    public void unsetAspectRatio() {
        mFixAspectRatio = false;
    }

    /**
     * Fixes the inner rectangle to width:height, shrinking it about its centre; false when a side
     * is not positive.
     */
    public boolean setInnerAspectRatio(float width, float height) {
        if (width <= 0 || height <= 0) {
            return false;
        }
        mAspectWidth = width;
        mAspectHeight = height;
        mFixAspectRatio = true;
        float ratio = width / height;
        float w = mInner.width();
        float h = mInner.height();
        if (w / h > ratio) {
            w = h * ratio;
        } else {
            h = w / ratio;
        }
        float cx = mInner.centerX();
        float cy = mInner.centerY();
        mInner.set(cx - w / 2, cy - h / 2, cx + w / 2, cy + h / 2);
        return true;
    }

    /** Selects the given edges (a MOVE_ bit set); false for an invalid set. */
    public boolean selectEdge(int edge) {
        boolean valid = edge == MOVE_BLOCK || (edge & ~(MOVE_LEFT | MOVE_TOP | MOVE_RIGHT | MOVE_BOTTOM)) == 0
                && (edge & (MOVE_LEFT | MOVE_RIGHT)) != (MOVE_LEFT | MOVE_RIGHT)
                && (edge & (MOVE_TOP | MOVE_BOTTOM)) != (MOVE_TOP | MOVE_BOTTOM);
        mMovingEdges = valid ? edge : MOVE_NONE;
        return valid;
    }

    /**
     * Selects the edges within the touch tolerance of (x, y); true when the point falls inside the
     * inner rectangle without touching an edge.
     */
    public boolean selectEdge(float x, float y) {
        int edges = MOVE_NONE;
        boolean nearX = y >= mInner.top - mTouchTolerance && y <= mInner.bottom + mTouchTolerance;
        boolean nearY = x >= mInner.left - mTouchTolerance && x <= mInner.right + mTouchTolerance;
        if (nearX && Math.abs(x - mInner.left) <= mTouchTolerance) {
            edges |= MOVE_LEFT;
        } else if (nearX && Math.abs(x - mInner.right) <= mTouchTolerance) {
            edges |= MOVE_RIGHT;
        }
        if (nearY && Math.abs(y - mInner.top) <= mTouchTolerance) {
            edges |= MOVE_TOP;
        } else if (nearY && Math.abs(y - mInner.bottom) <= mTouchTolerance) {
            edges |= MOVE_BOTTOM;
        }
        if (mFixAspectRatio && edges != MOVE_NONE && Integer.bitCount(edges) == 1) {
            // With a fixed ratio only corners are dragged: take the nearer corner of that edge.
            if ((edges & (MOVE_LEFT | MOVE_RIGHT)) != 0) {
                edges |= (y < mInner.centerY()) ? MOVE_TOP : MOVE_BOTTOM;
            } else {
                edges |= (x < mInner.centerX()) ? MOVE_LEFT : MOVE_RIGHT;
            }
        }
        mMovingEdges = edges;
        return edges == MOVE_NONE && mInner.contains(x, y);
    }

    /** Moves the selected edges (or the whole block) by dx, dy, keeping the inner rectangle valid. */
    public boolean moveCurrentSelection(float dx, float dy) {
        if (mMovingEdges == MOVE_NONE) {
            return false;
        }
        RectF r = new RectF(mInner);
        if (mMovingEdges == MOVE_BLOCK) {
            dx = Math.max(mOuter.left - r.left, Math.min(mOuter.right - r.right, dx));
            dy = Math.max(mOuter.top - r.top, Math.min(mOuter.bottom - r.bottom, dy));
            r.offset(dx, dy);
        } else {
            if ((mMovingEdges & MOVE_LEFT) != 0) {
                r.left = Math.max(mOuter.left, Math.min(r.right - mMinSideSize, r.left + dx));
            }
            if ((mMovingEdges & MOVE_RIGHT) != 0) {
                r.right = Math.min(mOuter.right, Math.max(r.left + mMinSideSize, r.right + dx));
            }
            if ((mMovingEdges & MOVE_TOP) != 0) {
                r.top = Math.max(mOuter.top, Math.min(r.bottom - mMinSideSize, r.top + dy));
            }
            if ((mMovingEdges & MOVE_BOTTOM) != 0) {
                r.bottom = Math.min(mOuter.bottom, Math.max(r.top + mMinSideSize, r.bottom + dy));
            }
            if (mFixAspectRatio) {
                float h = r.width() * mAspectHeight / mAspectWidth;
                if ((mMovingEdges & MOVE_TOP) != 0) {
                    r.top = r.bottom - h;
                } else {
                    r.bottom = r.top + h;
                }
                if (r.top < mOuter.top || r.bottom > mOuter.bottom) {
                    return false;
                }
            }
        }
        mInner.set(r);
        return true;
    }
}
