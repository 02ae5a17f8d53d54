/*
 * Shows a three-page swipeable intro only on the first launch, recorded in local cache under
 * "splash"/"splashPlayed"; later launches go straight to ActivitySplash. initView builds a
 * PagerAdapter over a fixed list of inflated page views. Each page's skip button leads to the same
 * gotoNextPage. A page-change listener shows exactly one of three indicator dots for the selected
 * page.
 */
package io.seltatra.snail.android_snail;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tortaVia.kmgCache;

import io.seltatra.snail.SnailActivity;

import java.util.ArrayList;
import java.util.List;

public class ActivityGuide extends SnailActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An empty cached value is treated as not yet played; the flag is written right after
        // initView, so this launch shows the pager and later ones skip it.
        if ("".equals(kmgCache.GetLocalCache(getApplicationContext(), "splash", "splashPlayed"))) {
            setContentView(R.layout.activity_splash_new);
            initView();
            kmgCache.SetLocalCache(getApplicationContext(), "splash", "splashPlayed", "true");
        } else {
            gotoNextPage();
        }
    }

    private void gotoNextPage() {
        // Single exit used both by repeat launches and by every skip button.
        ActivitySplash.jumpToThisPage(this);
    }

    private void initView() {

        LayoutInflater inflater = LayoutInflater.from(this);
        // Inflated without a parent because the adapter attaches and detaches each page itself.
        View view1 = inflater.inflate(R.layout.activity_splash_1, null);
        View view2 = inflater.inflate(R.layout.activity_splash_2, null);
        View view3 = inflater.inflate(R.layout.activity_splash_3, null);
        // 将要分页显示的View装入数组中
        final List<View> viewList = new ArrayList<View>();
        viewList.add(view1);
        viewList.add(view2);
        viewList.add(view3);
        ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);
        PagerAdapter pagerAdapter = new PagerAdapter() {

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // The page view itself is returned as the page key, which isViewFromObject then
                // matches by identity.
                container.addView(viewList.get(position), 0);
                // The skip button is looked up through the activity after addView, so the page
                // just attached is already in the view tree; each position wires its own button
                // id.
                switch (position) {
                    case 0:
                        findViewById(R.id.btn_skip_a).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                gotoNextPage();
                            }
                        });
                        break;
                    case 1:
                        findViewById(R.id.btn_skip_b).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                gotoNextPage();
                            }
                        });
                        break;
                    case 2:
                        findViewById(R.id.btn_skip_c).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                gotoNextPage();
                            }
                        });
                        break;

                }
                return viewList.get(position);
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Removes the same cached view, so if the pager recreates this position,
                // instantiateItem re-adds it and rewires its button.
                container.removeView(viewList.get(position));
            }

            @Override
            public int getCount() {
                return viewList.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

        };
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Exactly one dot is visible at a time, for example selecting position 1 shows dot
                // 2 and hides dots 1 and 3.
                switch (position) {
                    case 0:
                        findViewById(R.id.bg_dot_splash_1).setVisibility(View.VISIBLE);
                        findViewById(R.id.bg_dot_splash_2).setVisibility(View.GONE);
                        findViewById(R.id.bg_dot_splash_3).setVisibility(View.GONE);
                        break;
                    case 1:
                        findViewById(R.id.bg_dot_splash_1).setVisibility(View.GONE);
                        findViewById(R.id.bg_dot_splash_2).setVisibility(View.VISIBLE);
                        findViewById(R.id.bg_dot_splash_3).setVisibility(View.GONE);
                        break;
                    case 2:
                        findViewById(R.id.bg_dot_splash_1).setVisibility(View.GONE);
                        findViewById(R.id.bg_dot_splash_2).setVisibility(View.GONE);
                        findViewById(R.id.bg_dot_splash_3).setVisibility(View.VISIBLE);
                        break;
                }
            }

        });
        // Starts the pager on the first page.
        viewPager.setCurrentItem(0);
    }
}
