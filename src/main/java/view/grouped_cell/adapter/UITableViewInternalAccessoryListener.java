package view.grouped_cell.adapter;

import view.grouped_cell.model.IndexPath;

/**
 * WARNING: This class is used internal
 */
public interface UITableViewInternalAccessoryListener {

    /**
     * Both callbacks identify the cell only by its IndexPath.
     */
    boolean onCellAccessoryLongClick(IndexPath indexPath);

    void onCellAccessoryClick(IndexPath indexPath);
}
