/*
 * Shows up to five applicant avatars in a RecyclerView. The list is replaced by setDataList or
 * extended by addAll, but getItemCount caps the rows at five. addAll reports only the rows that
 * actually become visible under that cap.
 */
package com.tordetix.charger.engine.adapter;

import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tordetix.charger.R;
import com.tordetix.charger.entity.ApplyUserEntity;
import com.tordetix.charger.utils.AppUtils;
import com.tordetix.imageloader.ImageLoaderUtil;

import java.util.ArrayList;
import java.util.Collection;

public class EnrollAdapter extends RecyclerView.Adapter<EnrollAdapter.EnrollViewHolder> {

    private ArrayList<ApplyUserEntity> mDataList = new ArrayList<>();


    @Override
    public EnrollViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new EnrollViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_enroll_list, parent, false));
    }

    @Override
    public void onBindViewHolder(final EnrollViewHolder holder, final int position) {

        final ApplyUserEntity entity = mDataList.get(position);

        // An avatar_id shorter than two characters is a built-in avatar index: it is parsed to an
        // int, with an empty id mapped to -1, then passed to AppUtils.getAvatar. Longer ids go to
        // loadCircleImage with ic_avatar0 as the placeholder.
        if (entity.avatar_id.length() < 2) {
            // 短编号对应内置头像
            int num = AppUtils.getAvatar(Integer.parseInt(TextUtils.isEmpty(entity.avatar_id)?"-1":entity.avatar_id));
            holder.enrolledImg.setImageResource(num);

        } else {
            ImageLoaderUtil.getInstance().loadCircleImage(entity.avatar_id, R.mipmap.ic_avatar0, holder.enrolledImg);
        }

    }

    @Override
    public int getItemCount() {
        // Caps the display at five rows: eight applicants still give five avatars.
        return mDataList.size() > 5 ? 5 : mDataList.size();
    }

    public void setDataList(Collection<ApplyUserEntity> list) {
        mDataList.clear();
        mDataList.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * 另外添加数据
     *
     * @param list
     */
    public void addAll(Collection<ApplyUserEntity> list) {
        int lastIndex = this.mDataList.size();
        if (this.mDataList.addAll(list)) {
            // Counts only the new rows that fall under the five-row cap. For example, 3 existing
            // plus 4 added gives min(7,5) - min(3,5) = 2 rows inserted at index 3. If the list
            // already had five or more entries the count is 0 and nothing is notified.
            int inserted = Math.min(this.mDataList.size(), 5) - Math.min(lastIndex, 5);
            if (inserted > 0) {
                notifyItemRangeInserted(lastIndex, inserted);
            }
        }
    }

    public void clear() {
        mDataList.clear();
        notifyDataSetChanged();
    }

    class EnrollViewHolder extends RecyclerView.ViewHolder {

        public AppCompatImageView enrolledImg;

        public EnrollViewHolder(View itemView) {
            super(itemView);
            enrolledImg = (AppCompatImageView) itemView.findViewById(R.id.enrolled_img);
        }

    }

}
