/*
 * Shows a news list with two row layouts: a text row for item type 1 and a text-plus-thumbnail row
 * for type 2, chosen per item by its getItemType value. Both row kinds share the same text
 * binding, and the image row adds a thumbnail load on top of it. Tapping a row opens
 * LocalWebActivity with a fixed page title and the item's title and url in the extras.
 */
package com.tordetix.charger.engine.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;

import com.tordetix.charger.R;
import com.tordetix.charger.entity.News;
import com.tordetix.common.base.BaseMultiAdapter;
import com.tordetix.common.base.LocalWebActivity;
import com.tordetix.common.base.SuperViewHolder;
import com.tordetix.imageloader.ImageLoaderUtil;

public class NewsAdapter extends BaseMultiAdapter<News> {

    public NewsAdapter(Context context) {
        super(context);
        // These keys are the values the switch in onBindItemHolder tests, so News.getItemType must
        // return 1 or 2 for a row's views to be filled.
        addItemType(1, R.layout.item_list_text_news);
        addItemType(2, R.layout.item_list_img_news);
    }

    @Override
    public void onBindItemHolder(SuperViewHolder holder, int position) {
        final News news = mDataList.get(position);
        switch (news.getItemType()) {
            case 1:
                bindTextItem(holder, news);
                break;
            case 2:
                bindPicItem(holder, news);
                break;
        }
        // The listener is attached whatever the item type, so a row of any other type still opens
        // the detail page even though its views were not bound.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, LocalWebActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("title", "资讯详情");
                // The news title travels under the key content, while the key title holds the
                // fixed header text for the page.
                bundle.putString("content", news.title);
                bundle.putString("url", news.url);
                intent.putExtras(bundle);
                mContext.startActivity(intent);
            }
        });
    }

    private void bindTextItem(SuperViewHolder holder, final News entity) {
        AppCompatTextView category = (AppCompatTextView) holder.getView(R.id.category);
        AppCompatTextView title = (AppCompatTextView) holder.getView(R.id.title);
        AppCompatTextView date = (AppCompatTextView) holder.getView(R.id.date);
        category.setText(entity.category);
        title.setText(entity.title);
        date.setText(entity.createdate);
    }

    private void bindPicItem(SuperViewHolder holder, final News entity) {
        // Reuses the text binding, so the image layout must also contain the category, title and
        // date views, or those lookups fail.
        bindTextItem(holder, entity);
        AppCompatImageView img = (AppCompatImageView) holder.getView(R.id.thumb);
        ImageLoaderUtil.getInstance().loadImage(entity.img, R.drawable.ic_product_default, img);
    }

}
