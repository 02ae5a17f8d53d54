/*
 * Turns a list of Line entries into list rows showing each line's image and name, and reports row
 * taps to a ChooseLineDialog callback. A tapped row's text gets a white glow before the callback
 * receives that row's position and its Line.
 */
package io.seltatra.snail.android_snail.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import io.seltatra.snail.android_snail.R;
import io.seltatra.snail.android_snail.entity.Line;
import io.seltatra.snail.android_snail.view.ChooseLineDialog;

import java.util.List;

public class LineAdapter extends ArrayAdapter<Line> {

    private int resourceId;
    /**
     * Supplied by the caller and called on every row tap, so it must not be null.
     */
    private ChooseLineDialog.ChooseLineClickCallBack callBack;

    public LineAdapter(Context context, int resource, List<Line> objects, ChooseLineDialog.ChooseLineClickCallBack callBack) {
        super(context, resource, objects);
        resourceId = resource;
        this.callBack = callBack;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Reads from the list passed to super.
        final Line line = getItem(position);
        // Each call inflates a fresh row from resourceId, so a glow added by an earlier tap is
        // gone once the row is rebound.
        View view = LayoutInflater.from(getContext()).inflate(resourceId, parent, false);
        ImageView imageView = (ImageView) view.findViewById(R.id.item_line_img);
        final TextView textView = (TextView) view.findViewById(R.id.item_line_text);
        imageView.setImageResource(line.getImgId());
        textView.setText(line.getName());
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A glow with radius 4 and no offset marks the chosen row.
                textView.setShadowLayer(4, 0, 0, ContextCompat.getColor(getContext(), R.color.text_white));
                callBack.onClick(position, line);
            }
        });
        return view;
    }
}
