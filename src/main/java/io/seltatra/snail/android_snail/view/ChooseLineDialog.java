/*
 * Lets the user pick a line from a list of line ids, sliding in from the left on show and out to
 * the right on back. onCreate wires the views, then maps each id to a Line with an image and
 * display name from LineConfig. It gives them to LineAdapter, which forwards row taps to the
 * caller's ChooseLineClickCallBack. Background taps go to the caller's click listener; the back
 * button and the system back key both run the exit animation before dismissing.
 */
package io.seltatra.snail.android_snail.view;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ListView;

import config.LineConfig;

import io.seltatra.snail.android_snail.R;
import io.seltatra.snail.android_snail.adapter.LineAdapter;
import io.seltatra.snail.android_snail.entity.Line;

import java.util.ArrayList;
import java.util.List;

public class ChooseLineDialog extends BaseDialog {
    /**
     * Read in onCreate, so the list reflects the ids held when the dialog is first created.
     */
    private ArrayList<String> aimLineList;
    private ChooseLineClickCallBack chooseLineClickCallBack;
    private View.OnClickListener onClickListener;
    private ListView listView;
    private Animation slideAnimation;

    public ChooseLineDialog(Activity activity, View view, ArrayList<String> aimLineList, ChooseLineClickCallBack chooseLineClickCallBack, View.OnClickListener onClickListener) {
        super(activity, view, R.layout.dialog_choose_line);
        this.aimLineList = aimLineList;
        this.chooseLineClickCallBack = chooseLineClickCallBack;
        this.onClickListener = onClickListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        List<Line> lineList = new ArrayList<>();
        for (String lineId : aimLineList) {
            // Ids without an image entry get the line_china icon, and ids without a name entry
            // show the id itself, so unknown ids still appear.
            Integer img = LineConfig.serverimg.get(lineId);
            if (img == null)
                img = R.mipmap.line_china;

            String name = LineConfig.serverName.get(lineId);
            if (name == null)
                name = lineId;

            lineList.add(new Line(img, name, lineId));
        }
        LineAdapter lineAdapter = new LineAdapter(getContext(), R.layout.item_line, lineList, chooseLineClickCallBack);
        listView.setAdapter(lineAdapter);
    }

    private void initView() {
        findViewById(R.id.choose_line_bg).setOnClickListener(onClickListener);
        // An empty listener makes the dialog panel consume its own taps.
        findViewById(R.id.choose_line_dialog).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        findViewById(R.id.choose_line_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        listView = (ListView) findViewById(R.id.choose_line_list);
    }

    @Override
    public void show() {
        slideAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.push_left_in);
        // The animation is started on the layout before super.show puts the window on screen.
        getInflate().findViewById(R.id.choose_line_bg).startAnimation(slideAnimation);
        super.show();
    }

    @Override
    public void onBackPressed() {
        slideAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.push_right_out);
        getInflate().findViewById(R.id.choose_line_bg).startAnimation(slideAnimation);
        slideAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Posting the dismiss defers it to a later pass of the current thread's message
                // loop, after the animation-end callback has returned.
                Handler handler = new Handler();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        dismiss();
                    }
                });
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }


    public interface ChooseLineClickCallBack {
        void onClick(int pos, Line line);
    }
}
