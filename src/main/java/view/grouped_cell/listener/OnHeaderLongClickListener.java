/*
 * Callback interface that receives an IndexPath on a header long click and returns a boolean to
 * its caller.
 */
package view.grouped_cell.listener;

import view.grouped_cell.model.IndexPath;

public interface OnHeaderLongClickListener {
    boolean onHeaderLongClick(IndexPath indexPath);
}
