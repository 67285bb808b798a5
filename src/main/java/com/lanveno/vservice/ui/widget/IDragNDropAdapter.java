package com.lanveno.vservice.ui.widget;

import android.view.View;

/**
 * Adapter side of drag and drop. Implementations also receive the grid long-click listener through
 * setGridItemLongClickListener.
 */
public interface IDragNDropAdapter {
    boolean canDrag(int i);

    void dragFinish();

    int getColumnNum(int i);

    int getLeftPosition(int i);

    int getPosition(int i, int i2);

    int getRowNum(int i);

    View getTargetView(View view, int i);

    boolean isDragNDropEnable();

    void notifyDataChanged();

    void setDragTarget(int i);

    void setGridItemLongClickListener(GridToListViewAdapter.OnGridItemLongClickListener onGridItemLongClickListener);

    boolean setInsertPosition(int i);
}
