/*
 * Shows a fixed set of text pages in a ViewPager, inflating one layout per page. Only the last
 * page shows its enter button. That button starts MainActivity and finishes this activity, so Back
 * does not return to the guide.
 */
package com.tordetix.charger.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tordetix.charger.R;

/**
 * The pages of the first start. The last page's button opens MainActivity, which marks the first
 * start as done.
 */
public class GuideActivity extends AppCompatActivity {

    /**
     * Page count and order come from this array; adding an entry adds a page and moves the enter
     * button to the new last page.
     */
    private static final int[] PAGES = {R.string.guide_page_1, R.string.guide_page_2, R.string.guide_page_3};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        ViewPager pager = findViewById(R.id.guide_pager);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return PAGES.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the page view itself as the key, so an identity check is
                // enough.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // Inflated without attaching and added to the container below, then returned as
                // the page key.
                View page = LayoutInflater.from(container.getContext()).inflate(R.layout.item_guide_page, container, false);
                ((TextView) page.findViewById(R.id.guide_text)).setText(PAGES[position]);
                View enter = page.findViewById(R.id.guide_enter);
                // E.g. with three pages, only position 2 shows the button.
                enter.setVisibility(position == PAGES.length - 1 ? View.VISIBLE : View.GONE);
                enter.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(GuideActivity.this, MainActivity.class));
                        finish();
                    }
                });
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Removes the same view that instantiateItem added and returned.
                container.removeView((View) object);
            }
        });
    }
}
