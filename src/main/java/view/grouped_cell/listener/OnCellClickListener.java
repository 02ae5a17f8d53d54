/*
 * Single-method callback interface that receives an IndexPath when a cell is clicked.
 */
package view.grouped_cell.listener;

import view.grouped_cell.model.IndexPath;

public interface OnCellClickListener {
    void onCellClick(IndexPath indexPath);
}
