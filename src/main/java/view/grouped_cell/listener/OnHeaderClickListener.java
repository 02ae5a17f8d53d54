/*
 * Single-method callback interface that receives an IndexPath when a header is clicked.
 */
package view.grouped_cell.listener;

import view.grouped_cell.model.IndexPath;

public interface OnHeaderClickListener {
    void onHeaderClick(IndexPath indexPath);
}
