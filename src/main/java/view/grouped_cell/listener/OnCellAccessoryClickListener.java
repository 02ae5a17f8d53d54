/*
 * Single-method callback interface that receives an IndexPath when a cell's accessory is clicked.
 */
package view.grouped_cell.listener;

import view.grouped_cell.model.IndexPath;

public interface OnCellAccessoryClickListener {
    void onCellAccessoryClick(IndexPath indexPath);
}
