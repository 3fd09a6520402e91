/*
 * Shows the user's enrollment records as a paged list and lets the user pick several records and
 * cancel them in one request. An UpdateEnrollRecordsEvent puts the adapter into a checkable mode,
 * shows a footer with complete and delete actions, and turns off pull-refresh and load-more so the
 * rows stay put while the user is choosing. Delete turns the checked rows into two comma lists:
 * adapter positions kept in orderId, and the rows' order_id values sent to the cancel API. On
 * success, the rows are removed by those saved positions. The title bar's right text is hidden
 * whenever the list is empty.
 */
package com.tordetix.charger.fragment;

import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.trello.rxlifecycle2.components.support.RxAppCompatActivity;
import com.tordetix.charger.AppApplication;
import com.tordetix.charger.R;
import com.tordetix.charger.api.APIWrapper;
import com.tordetix.charger.base.BaseListFragment;
import com.tordetix.charger.engine.adapter.EnrollRecordsAdapter;
import com.tordetix.charger.entity.CarRentalBenefits;
import com.tordetix.charger.entity.PhpListTempResponse;
import com.tordetix.charger.entity.PhpResponse;
import com.tordetix.charger.event.UpdateEnrollRecordsEvent;
import com.tordetix.common.api.util.RxHelper;
import com.tordetix.common.api.util.RxSubscriber;
import com.tordetix.common.base.ListBaseAdapter;
import com.tordetix.common.util.Logger;
import com.tordetix.middleware.util.ToastUtil;

import io.reactivex.Flowable;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class EnrollRecordsFragment extends BaseListFragment<CarRentalBenefits, PhpListTempResponse<CarRentalBenefits>>{

    private EnrollRecordsAdapter mEnrollRecordsAdapter;
    private TextView mRightText;
    /**
     * Holds comma-terminated adapter positions of the checked rows, not server ids; the delete
     * click fills it and a successful cancel response uses it and then clears it.
     */
    private String orderId = "";

    @Override
    public void initView(View view) {
        super.initView(view);
        // The right text view is looked up in the host activity's layout, not in this fragment's
        // view.
        mRightText = (TextView) getActivity().findViewById(R.id.widget_right_text);
        View footerView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_operate_enroll_records, null, false);
        mDynamicFooterView.addView(footerView);
        AppCompatTextView mCompleteText = (AppCompatTextView) footerView.findViewById(R.id.mCompleteText);
        AppCompatTextView mDeleteText = (AppCompatTextView) footerView.findViewById(R.id.mDeleteText);
        mCompleteText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((EnrollRecordsAdapter)mListAdapter).setChecked(false);
                mListAdapter.notifyDataSetChanged();
                mDynamicFooterView.setVisibility(View.GONE);
                // Undoes the lock set when selection mode starts, then reloads so the list matches
                // the server again.
                mRecyclerView.setPullRefreshEnabled(true);
                mRecyclerView.setLoadMoreEnabled(true);
                onRefreshView();
            }
        });
        //去删除
        mDeleteText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Index i of checkedList is taken as row i, and the row counts as checked only
                // when the array at index i exists and holds true under key i.
                final ArrayList<SparseBooleanArray> checkedList = ((EnrollRecordsAdapter) mListAdapter).checkedList;
                String order_id = "";
                orderId = "";
                for (int i = 0; i < checkedList.size(); i++) {
                    if(checkedList.get(i) != null && checkedList.get(i).get(i)){
                        // For example, with rows 0 and 2 checked, orderId becomes "0,2," and
                        // order_id becomes the two rows' order_id values, each followed by a
                        // comma.
                        orderId += i + ",";
                        order_id += ((CarRentalBenefits)mListAdapter.getDataList().get(i)).order_id + ",";
                    }
                }
                // When nothing is checked, no request is sent; otherwise the trailing comma is cut
                // off before the call.
                if (!TextUtils.isEmpty(order_id)) {
                    cancelEnrolls(order_id.substring(0, order_id.length() - 1));
                }
            }
        });
    }

    @Override
    protected ListBaseAdapter<CarRentalBenefits> getListAdapter() {
        mEnrollRecordsAdapter = new EnrollRecordsAdapter(getActivity());
        return mEnrollRecordsAdapter;
    }

    @Override
    protected void initLayoutManager() {
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
    }

    @Override
    protected Flowable<PhpListTempResponse<CarRentalBenefits>> sendRequestData() {
        // mCurrentPage comes from the base list's paging, so each load asks for one page of this
        // user's records.
        return APIWrapper.getAPIService().getEnrollActivityList(AppApplication.getInstance().getUserId_2(), mCurrentPage);
    }

    @Override
    public void initData() {

    }

    @Override
    protected void executeOnLoadFinish() {
        super.executeOnLoadFinish();
        // Runs after every load, so the right text tracks whether any rows exist.
        refreshTitleBar();
    }

    private void refreshTitleBar() {
        Logger.gLog().e("mEnrollRecordsAdapter.getDataList().size()  " + mEnrollRecordsAdapter.getDataList().size());
        // An empty list also hides the selection footer, since there is nothing left to pick.
        if (mEnrollRecordsAdapter.getDataList().size() == 0) {
            mRightText.setVisibility(View.GONE);
            mDynamicFooterView.setVisibility(View.GONE);
        } else {
            mRightText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Does nothing if the adapter is already in selection mode, so repeated events are harmless.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEnrollRecordsChangedEvent(UpdateEnrollRecordsEvent event) {
        //进入选择模式
        if (!((EnrollRecordsAdapter)mListAdapter).isChecked) {
            ((EnrollRecordsAdapter)mListAdapter).setChecked(true);
            mListAdapter.notifyDataSetChanged();
            mDynamicFooterView.setVisibility(View.VISIBLE);
            mRecyclerView.setPullRefreshEnabled(false);
            mRecyclerView.setLoadMoreEnabled(false);
        }
    }

    private void cancelEnrolls(String orderIds) {
        APIWrapper.getAPIService().cancelEnrollsActivity(AppApplication.getInstance().getUserId_2(), orderIds)
                .compose(new RxHelper<PhpResponse>().io_main((RxAppCompatActivity) getActivity()))
                .subscribe(new RxSubscriber<PhpResponse>(getActivity()) {
            @Override
            public void _onNext(PhpResponse phpResponse) {
                if (phpResponse.isSuccess()) {
                    if (!TextUtils.isEmpty(orderId)) {
                        // Removes rows from the highest position to the lowest so earlier removals
                        // do not shift the positions still to come; "0,2," splits to ["0","2"]
                        // because split drops the trailing empty piece, so row 2 goes before row
                        // 0.
                        String[] split = orderId.split(",");
                        for (int i = split.length - 1; i >= 0; i--) {
                            mListAdapter.remove(Integer.parseInt(split[i]));
                        }
                        orderId = "";
                    }
                    ((EnrollRecordsAdapter)mListAdapter).updateData();
                    mListAdapter.notifyDataSetChanged();
                    // Called after the removals so the right text and footer hide if the last
                    // record was cancelled.
                    refreshTitleBar();
                    ToastUtil.show(getActivity(),"取消报名成功!");
                } else {
                    // On a failed response the rows stay in the list and the server's message is
                    // shown.
                    ToastUtil.show(getActivity(), phpResponse.message);
                }
            }

            @Override
            public void _onError(String msg) {
                ToastUtil.show(getActivity(), msg);
            }
        });

    }
}
