/*
 * Shows a city picker. The list starts with three fixed rows: a hot-cities heading, a grid of four
 * hard-coded hot cities and an all-cities heading. These are followed by cities fetched from the
 * server and sorted by first pinyin letter. Picking a hot city, or a listed city that has
 * coordinates, posts a CityChangeEvent with name, latitude and longitude and closes the screen.
 * Fetched data flows from getCityList into city_lists, then through cityInit, which appends it to
 * allCity_lists (the list the adapter draws) and builds a first-letter index; a LocationEvent
 * subscriber shows the current located city in the sh view.
 */
package com.tordetix.charger.ui;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.tordetix.charger.R;
import com.tordetix.charger.api.APIWrapper;
import com.tordetix.charger.entity.CityListResponse;
import com.tordetix.common.api.util.RxHelper;
import com.tordetix.common.api.util.RxSubscriber;
import com.tordetix.common.base.BaseActivity;
import com.tordetix.common.bean.CityEntity;
import com.tordetix.common.event.CityChangeEvent;
import com.tordetix.common.util.PingYinUtil;
import com.tordetix.map.LocationEvent;
import com.tordetix.middleware.util.ToastUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CityListActivity extends BaseActivity {

    private ListView cityListView;
    /**
     * Backing list for ListAdapter. Index 0 is the entry added by cityInit, and fetched cities are
     * appended after it. List row p (p ≥ 3) shows element p - 1.
     */
    private ArrayList<CityEntity> allCity_lists;
    private BaseAdapter adapter;
    /**
     * Maps an index letter to the position in city_lists (not allCity_lists, which has the extra
     * leading entry) of the first city starting with that letter; rebuilt on each cityInit pass.
     */
    private HashMap<String, Integer> alphaIndexer;
    /**
     * Same length as city_lists; holds the letter only at indices where a new letter group begins
     * and null everywhere else.
     */
    private String[] sections;

    private AppCompatTextView sh;
    private TextView titleText;

    /**
     * Server result, sorted in place; null until getCityList succeeds.
     */
    private ArrayList<CityEntity> city_lists;
    private ArrayList<CityEntity> city_hot;
    /**
     * Last located city name with any trailing 市 removed; compared with each new location so the
     * label is rewritten only when the city changes.
     */
    private String currentCity = "";


    @Override
    public void initView() {


        cityListView = (ListView) findViewById(R.id.list_view);
        allCity_lists = new ArrayList<>();
        city_hot = new ArrayList<>();

        sh = (AppCompatTextView) findViewById(R.id.sh);

        alphaIndexer = new HashMap<>();
        cityListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the hot-cities heading, and positions 1 and 2 are the hot grid row
                // and the all-cities heading. So only positions from 3 upward map to a city. Hot
                // cities are picked through the grid's own listener instead.
                if (position == 0) {
                    return;
                }

                if (position > 2) {
                    // A city that lacks either latitude or longitude is ignored: the tap does
                    // nothing and the screen stays open.
                    if (!TextUtils.isEmpty(allCity_lists.get(position - 1).latitude) && !TextUtils.isEmpty(allCity_lists.get(position - 1).longitude)) {
                        notifyCityChanged(allCity_lists.get(position - 1).cityName, allCity_lists.get(position - 1).latitude, allCity_lists.get(position - 1).longitude);

                    }
                }
            }
        });


        // adapter is still null here; setAdapter below creates the real adapter and attaches it.
        cityListView.setAdapter(adapter);
        // cityInit puts the leading entry into allCity_lists, and hotCityInit fills city_hot,
        // before setAdapter runs. The adapter keeps both lists by reference, so it sees these
        // entries.
        cityInit();
        hotCityInit();
        setAdapter(allCity_lists, city_hot);

        // The network fetch comes last. Its success path sorts the result and runs cityInit again
        // to append the cities and rebuild the index.
        getCityList();

    }

    @Override
    public void initData() {
        mTitleBar.setTitle(R.string.choose_city);
    }

    private void cityInit() {
        // Fixed first entry of allCity_lists, labelled with R.string.label_all, with zero
        // coordinates.
        CityEntity entity = new CityEntity(getString(R.string.label_all), "2", 0, 0);
        allCity_lists.add(entity);

        // Emits the current city_lists from the io scheduler and handles it on the main thread,
        // where allCity_lists and the adapter may be touched.
        Observable.create(new ObservableOnSubscribe<List<CityEntity>>() {
            @Override
            public void subscribe(ObservableEmitter<List<CityEntity>> e) throws Exception {

                e.onNext(city_lists);
                e.onComplete();

            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<CityEntity>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(List<CityEntity> cityEntities) {

                        // Reads the field rather than the emitted parameter; both refer to the
                        // same list object.
                        allCity_lists.addAll(city_lists);

                        alphaIndexer = new HashMap<String, Integer>();
                        sections = new String[city_lists.size()];

                        // Walks the sorted list, comparing each city's first letter with the
                        // previous city's. The first city has " " as its predecessor, so it always
                        // starts a group. For first letters A, B, B, C the index becomes A→0, B→1,
                        // C→3, and sections becomes [A, B, null, C].
                        for (int i = 0; i < city_lists.size(); i++) {
                            // 当前汉语拼音首字母

                            String currentStr = getAlpha(PingYinUtil.getPingYin(city_lists.get(i).cityName));
                            // 上一个汉语拼音首字母，如果不存在为“ ”

                            String previewStr = (i - 1) >= 0 ? getAlpha(PingYinUtil.getPingYin(city_lists.get(i - 1).cityName)) : " ";
                            if (!previewStr.equals(currentStr)) {

                                String name = getAlpha(PingYinUtil.getPingYin(city_lists.get(i).cityName));

                                alphaIndexer.put(name, i);
                                sections[i] = name;

                            }
                        }

                        // Redraws the list so the appended cities appear.
                        adapter.notifyDataSetChanged();

                    }

                    // Failures here are silently ignored; the list keeps whatever it showed
                    // before.
                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });

    }

    /**
     * Fixed hot cities with hard-coded coordinates; the order of additions is the order of cells
     * in the grid.
     */
    private void hotCityInit() {

        city_hot.add(new CityEntity("北京", "Beijing", 39.929986, 116.395645));
        city_hot.add(new CityEntity("上海", "Shanghai", 31.249162, 121.487899));
        city_hot.add(new CityEntity("西安", "Xian", 34.277139, 108.953940));
        city_hot.add(new CityEntity("广州", "Guangzhou", 23.120049, 113.307650));
    }
    private void setAdapter(List<CityEntity> list, List<CityEntity> hotCity) {

        // The list and hot-city list are kept by reference, so later additions to allCity_lists
        // show up after notifyDataSetChanged without a new adapter.
        adapter = new ListAdapter(this, list, hotCity);
        cityListView.setAdapter((ListAdapter) adapter);

    }

    /**
     * Fetches the city list through the shared io-to-main transformer. A successful response whose
     * list is null shows the same failure toast as a failed response or a transport error.
     */
    private void getCityList() {
        APIWrapper.getAPIService().getChargerCityList()
                .compose(new RxHelper<CityListResponse<CityEntity>>().io_main(this))
                .subscribe(new RxSubscriber<CityListResponse<CityEntity>>(this) {
                    @Override
                    public void _onNext(CityListResponse<CityEntity> cityListResponse) {
                        if (cityListResponse.isSuccess()) {

                            city_lists = (ArrayList<CityEntity>) cityListResponse.data;
                            if (city_lists == null) {
                                ToastUtil.show(CityListActivity.this, getString(R.string.label_get_city_fail));
                            }
                            if (city_lists != null && city_lists.size() > 1) {
                                // Sorting must happen before cityInit, because the letter index
                                // assumes cities that share a first letter are next to each other.
                                // Lists of zero or one entry are left as they are.
                                Collections.sort(city_lists, comparator);
                            }

                            cityInit();

                        } else {
                            ToastUtil.show(CityListActivity.this, getString(R.string.label_get_city_fail));
                        }
                    }

                    @Override
                    public void _onError(String message) {
                        ToastUtil.show(CityListActivity.this, getString(R.string.label_get_city_fail));
                    }
                });
    }


    @Override
    protected int getLayoutId() {
        return R.layout.activity_city_list;
    }

    /**
     * 返回索引字母
     * 不是：#
     */
    private String getAlpha(String str) {
        // Upper-cases the first non-blank character when it is an ASCII letter; for example,
        // "beijing" gives "B". Otherwise the exact strings "0" and "1" give "定位", and "2" gives
        // "全部". Null, blank and all other input give "#". The special cases compare the whole
        // string, so "20" gives "#".
        if (str == null) {
            return "#";
        }

        if (str.trim().length() == 0) {
            return "#";
        }

        char c = str.trim().substring(0, 1).charAt(0);
        // 正则表达式，判断首字母是否是英文字母
        Pattern pattern = Pattern.compile("^[A-Za-z]+$");
        // The pattern is compiled on every call and only ever tests a single character.
        if (pattern.matcher(c + "").matches()) {
            return (c + "").toUpperCase();
        } else if (str.equals("0")) {
            return "定位";
        }else if (str.equals("1")) {
            return "定位";
        }else if (str.equals("2")) {
            return "全部";
        }else {
            return "#";
        }
    }

    // 根据Name的首字母来排序
    Comparator comparator = new Comparator<CityEntity>() {
        @Override
        public int compare(CityEntity lhs, CityEntity rhs) {
            // Only the first character of each pinyin string is compared, in case-sensitive char
            // order. Collections.sort is stable, so cities sharing a first letter keep their
            // server order.
            String a = PingYinUtil.getPingYin(lhs.cityName).substring(0, 1);
            String b = PingYinUtil.getPingYin(rhs.cityName).substring(0, 1);
            int flag = a.compareTo(b);
            if (flag == 0) {
                return a.compareTo(b);
            } else {
                return flag;
            }
        }
    };

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserChangedEvent(LocationEvent event) {
        // Events without a location are ignored, and the label is rewritten only when the reported
        // city differs from the last one.
        if (event.getAmapLocation() != null) {
            if (!currentCity.equals(event.getAmapLocation().getCity())) {
                currentCity = event.getAmapLocation().getCity();
                // Strips 市 only when its first occurrence is the last character. "西安市" becomes
                // "西安", but a name containing 市 earlier is left unchanged.
                if (!TextUtils.isEmpty(currentCity) && currentCity.indexOf("市") == currentCity.length() - 1) {
                    currentCity = currentCity.substring(0, currentCity.length() - 1);
                }
                sh.setText("当前定位 - " + currentCity);
            }
        }
    }

    private void notifyCityChanged(String city, String lat, String lng) {

        // Posts the chosen city to EventBus subscribers, then closes this screen. Hot cities
        // arrive with coordinates turned into strings by concatenation, so 39.929986 becomes
        // "39.929986".
        EventBus.getDefault().post(new CityChangeEvent(city,lat,lng));

        finish();
    }

    /**
     * Draws allCity_lists with extra rows ahead of the cities. getCount is list.size() + 1, and
     * rows from 3 upward show list index p - 1.
     */
    public class ListAdapter extends BaseAdapter {

        private LayoutInflater inflater;
        private List<CityEntity> list;
        private List<CityEntity> hotCity = new ArrayList<>();
        /**
         * Six view types. Positions 0 to 4 each have their own type number, and every position
         * from 5 shares type 5. Types 3, 4 and 5 all use the same city-row layout.
         */
        final int VIEW_TYPE = 6;
        private Context context;
        /**
         * Shared by all rows and reassigned in each getView call; it is only meaningful within
         * that call.
         */
        ViewHolder holder;

        public ListAdapter(Context context, List<CityEntity> list, List<CityEntity> hotCity) {
            this.inflater = LayoutInflater.from(context);
            this.list = list;
            this.context = context;
            this.hotCity = hotCity;
        }

        @Override
        public int getCount() {
            return list.size() + 1;
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            return VIEW_TYPE;
        }

        @Override
        public int getItemViewType(int position) {
            if (position >= 5)
                return 5;
            else
                return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            int type = getItemViewType(position);
            if (type == 0) {
                // Header rows are inflated fresh every time and never reuse convertView.
                convertView = inflater.inflate(R.layout.item_list_city_first, null);
                TextView firstText = (TextView) convertView.findViewById(R.id.lng_city);
                firstText.setVisibility(View.VISIBLE);

                firstText.setText(R.string.label_hot);

            } else if (type == 1) {// 热门
                convertView = inflater.inflate(R.layout.item_list_city_recent, null);


                // With no hot cities, the grid row stays in the list but is hidden.
                if (hotCity.size() <= 0) {
                    convertView.setVisibility(View.GONE);
                } else {
                    GridView gridView = (GridView) convertView.findViewById(R.id.recent_city);
                    gridView.setAdapter(new HitCityAdapter(context, hotCity));
                    gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // This inner position is the grid cell, not the list row, so it
                            // indexes hotCity directly.
                            String name = hotCity.get(position).name;
                            notifyCityChanged(name, "" + hotCity.get(position).lat,  "" + hotCity.get(position).lng);
                        }
                    });

                    TextView hint = (TextView) convertView.findViewById(R.id.recentHint);
                }

            } else if (type == 2) {  //全部城市
                convertView = inflater.inflate(R.layout.item_list_city_first, null);
                TextView firstText = (TextView) convertView.findViewById(R.id.lng_city);
                firstText.setVisibility(View.VISIBLE);

                firstText.setText(R.string.label_all_city);

            } else {
                // City rows reuse convertView and its tagged ViewHolder. Types 3 to 5 share one
                // layout, so a recycled view reaching this branch carries a holder.
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.item_list_city, null);

                    holder = new ViewHolder();
                    holder.alpha = (AppCompatTextView) convertView.findViewById(R.id.alpha);
                    holder.name = (AppCompatTextView) convertView.findViewById(R.id.name);
                    holder.bottomLine = convertView.findViewById(R.id.bottom_divider_view);
                    holder.alphaLine = convertView.findViewById(R.id.alphaLine);
                    holder.notOpenHint = (AppCompatTextView) convertView.findViewById(R.id.not_open_hint);
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }
                holder.name.setText(list.get(position - 1).cityName);
                holder.alpha.setVisibility(View.GONE);

                // Position 3 is the first city row, so its alpha line is hidden.
                if (position == 3) {
                    holder.alphaLine.setVisibility(View.GONE);
                }
                // The last row is position list.size(), because getCount adds one. With 10
                // entries, row 10 shows the no-info hint; every other city row hides it.
                if (position == list.size()) {
                    holder.notOpenHint.setText(R.string.label_city_no_info);
                    holder.notOpenHint.setVisibility(View.VISIBLE);
                } else {
                    holder.notOpenHint.setVisibility(View.GONE);
                }

            }
            return convertView;
        }

        private class ViewHolder {
            AppCompatTextView alpha;
            AppCompatTextView name;
            View bottomLine;
            View alphaLine;
            AppCompatTextView notOpenHint;
        }

    }

    /**
     * Plain list of city names using the city-row layout, with the letter and alpha line hidden
     * and the bottom divider shown. getItem returns the position, not a city.
     */
    private class ResultListAdapter extends BaseAdapter {

        private ArrayList<CityEntity> results = new ArrayList<>();
        private LayoutInflater inflater;

        public ResultListAdapter(Context context, ArrayList<CityEntity> results) {
            this.inflater = LayoutInflater.from(context);
            this.results = results;
        }

        @Override
        public int getCount() {
            return results.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.item_list_city, null);
                holder.name = (TextView) convertView.findViewById(R.id.name);
                holder.alpha = (TextView) convertView.findViewById(R.id.alpha);
                holder.alphaLine = convertView.findViewById(R.id.alphaLine);
                holder.bottomLine = convertView.findViewById(R.id.bottom_divider_view);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.name.setText(results.get(position).cityName);
            holder.alpha.setVisibility(View.GONE);
            holder.alphaLine.setVisibility(View.GONE);
            holder.bottomLine.setVisibility(View.VISIBLE);

            return convertView;
        }

        class ViewHolder {
            TextView alpha;
            TextView name;
            View alphaLine;
            View bottomLine;
        }
    }

    /**
     * Grid adapter for hot cities that shows each cityName. A new cell view is inflated on every
     * call rather than reusing convertView.
     */
    class HitCityAdapter extends BaseAdapter {

        private Context context;
        private LayoutInflater inflater;
        private List<CityEntity> hotCitys;

        public HitCityAdapter(Context context, List<CityEntity> hotCitys) {
            this.context = context;
            this.inflater = LayoutInflater.from(context);
            this.hotCitys = hotCitys;
        }

        @Override
        public int getCount() {
            return hotCitys.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = inflater.inflate(R.layout.item_grid_city, null);
            TextView name = (TextView) view.findViewById(R.id.city);
            name.setText(hotCitys.get(position).cityName);
            return view;
        }
    }

}
