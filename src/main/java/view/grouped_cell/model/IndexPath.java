package view.grouped_cell.model;

/**
 * Position of a cell: its section and its row within that section.
 */
public class IndexPath {
    public int section;
    public int row;

    public IndexPath(int section, int row) {
        this.section = section;
        this.row = row;
    }
}
