/*
 * Abstract base class holding a public, mutable title that the constructor stores as given,
 * including null.
 */
package view.grouped_cell.model;

public abstract class UITableItem {

    public String title;

    public UITableItem(String title) {
        this.title = title;
    }

}
