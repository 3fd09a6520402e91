/*
 * Binds each map-search tip to the two-line system row, reusing recycled rows and filling both
 * lines on every bind.
 */
package com.tordetix.charger.engine;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.amap.api.services.help.Tip;

/**
 * Drop-down of the map search box: one row per input tip, its name above its district and
 * address.
 */
public class SearchAdapter extends ArrayAdapter<Tip> {

    public SearchAdapter(Context context) {
        super(context, android.R.layout.simple_list_item_2);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // A recycled row is reused as it is; both texts are set below on every bind, so nothing of
        // the previous tip remains.
        if (view == null) {
            view = LayoutInflater.from(getContext()).inflate(android.R.layout.simple_list_item_2, parent, false);
        }
        Tip tip = getItem(position);
        TextView name = (TextView) view.findViewById(android.R.id.text1);
        TextView address = (TextView) view.findViewById(android.R.id.text2);
        name.setText(tip == null ? "" : tip.getName());
        // Null parts become empty strings, so the second line never shows the word null; district
        // and address are joined with no separator.
        String district = tip == null || tip.getDistrict() == null ? "" : tip.getDistrict();
        String detail = tip == null || tip.getAddress() == null ? "" : tip.getAddress();
        address.setText(district + detail);
        return view;
    }
}
