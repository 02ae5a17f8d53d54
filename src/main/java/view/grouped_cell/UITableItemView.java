/*
 * LinearLayout that remembers the IndexPath given at construction in a public, reassignable field.
 */
package view.grouped_cell;

import android.content.Context;
import android.widget.LinearLayout;

import view.grouped_cell.model.IndexPath;

public class UITableItemView extends LinearLayout {

    public IndexPath indexPath;

    public UITableItemView(Context context, IndexPath indexPath){
        super(context);
        this.indexPath = indexPath;
    }
}
