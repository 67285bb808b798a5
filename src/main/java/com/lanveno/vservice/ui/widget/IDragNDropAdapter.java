/*
 * The contract for a drag-and-drop grid adapter: it maps positions to rows and columns and touch x
 * back to positions, decides what may be dragged, tracks the drag target and insert point, and
 * hears when a drag finishes.
 */
package com.lanveno.vservice.ui.widget;

import android.view.View;

public interface IDragNDropAdapter {
    boolean canDrag(int position);

    void dragFinish();

    int getColumnNum(int position);

    int getLeftPosition(int columnNumber);

    int getPosition(int eventX, int rowNum);

    int getRowNum(int position);

    View getTargetView(View rowView, int column);

    boolean isDragNDropEnable();

    void notifyDataChanged();

    void setDragTarget(int dragPosition);

    void setGridItemLongClickListener(GridToListViewAdapter.OnGridItemLongClickListener onGridItemLongClickListener);

    boolean setInsertPosition(int position);
}
