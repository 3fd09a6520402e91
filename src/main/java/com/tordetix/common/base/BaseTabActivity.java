package com.tordetix.common.base;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;

import com.tordetix.common.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Screen of tabs: the fragments added by addFragments() in a ViewPager under a tab strip
 * labelled from the string array getTabLabelId(). The tab strip shows only when there is more
 * than one page; mDynamicFooterView (hidden) takes extra views below the pages.
 */
public abstract class BaseTabActivity extends BaseActivity {

    protected List<Fragment> mFragments = new ArrayList<>();
    protected TabLayout mTabLayout;
    private ViewPager mViewPager;
    protected LinearLayout mDynamicFooterView;

    /** Adds the pages to mFragments, in the order of the labels. */
    protected abstract void addFragments();

    /** The string-array resource of the tab labels. */
    protected abstract int getTabLabelId();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_base_tab;
    }

    @Override
    public void initView() {
        mTabLayout = findView(R.id.tab_layout);
        mViewPager = findView(R.id.view_pager);
        mDynamicFooterView = findView(R.id.dynamic_footer_view);

        mFragments.clear();
        addFragments();
        String[] allLabels = getResources().getStringArray(getTabLabelId());
        // A page that could not be created (e.g. one of the lease plugin) is left out with its label.
        final List<String> labels = new ArrayList<>();
        List<Fragment> pages = new ArrayList<>();
        for (int i = 0; i < mFragments.size(); i++) {
            if (mFragments.get(i) != null) {
                pages.add(mFragments.get(i));
                labels.add(i < allLabels.length ? allLabels[i] : "");
            }
        }
        mFragments.clear();
        mFragments.addAll(pages);

        mViewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return mFragments.get(position);
            }

            @Override
            public int getCount() {
                return mFragments.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return labels.get(position);
            }
        });
        mViewPager.setOffscreenPageLimit(Math.max(1, mFragments.size() - 1));
        mTabLayout.setupWithViewPager(mViewPager);
        mTabLayout.setVisibility(mFragments.size() > 1 ? View.VISIBLE : View.GONE);
    }
}
