package com.pelnerix.android.common;

/**
 * Lifecycle state of a BaseActivity; only RESUME (index 3) counts as visible.
 */
public enum State {
    CREATE(0), START(1), RESTART(2), RESUME(3), PAUSE(4), STOP(5), DESTROY(6);

    private final int index;

    State(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }
}
