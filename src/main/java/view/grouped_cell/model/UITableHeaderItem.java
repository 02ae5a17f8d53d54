/*
 * Concrete UITableItem subclass whose no-argument constructor leaves the title null.
 */
package view.grouped_cell.model;

public class UITableHeaderItem extends UITableItem {

    public UITableHeaderItem() {
        super(null);
    }

    public UITableHeaderItem(String title) {
        super(title);
    }

}
