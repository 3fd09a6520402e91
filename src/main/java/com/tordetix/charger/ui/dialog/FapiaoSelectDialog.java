/*
 * Lists the fapiao titles returned for the current token in a bottom-anchored dialog and reports
 * the one picked. initView wires the add and close buttons, pins the window to the bottom and
 * requests the title list off the main thread. On the main thread, each returned entry is inflated
 * into a row and appended to mContentLayout. Tapping a row or its check box posts a
 * FapiaoSelectEvent carrying that entry and closes the dialog, while the add button opens
 * FapiaoTitleListActivity instead.
 */
package com.tordetix.charger.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.AppCompatButton;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tordetix.charger.AppApplication;
import com.tordetix.charger.R;
import com.tordetix.charger.api.APIWrapper;
import com.tordetix.charger.entity.FapiaoTitleEntity;
import com.tordetix.charger.event.FapiaoSelectEvent;
import com.tordetix.charger.ui.FapiaoTitleListActivity;
import com.tordetix.common.api.util.RxSubscriber;
import com.tordetix.common.bean.Response;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 发票抬头选择弹出窗口
 */
public class FapiaoSelectDialog extends AlertDialog implements View.OnClickListener {

    private Context mContext;

    // vars
    private String mFapiaoTitleId;//发票抬头id

    public FapiaoSelectDialog(Context context, int theme) {
        super(context, theme);
        mContext = context;
    }

    /**
     * The id passed here marks which returned entry starts checked; a null id or one matching no
     * entry leaves every box unchecked.
     */
    public FapiaoSelectDialog(Context context, String id) {
        this(context, R.style.AdDialogStyle);
        mContext = context;
        this.mFapiaoTitleId = id;
    }

    // ui
    private AppCompatButton mAddBtn; // 添加按钮
    private ImageView mBtnClose;        // 关闭按钮
    private LinearLayout mContentLayout;    //发票抬头列表容器视图

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.dialog_fapiao_select);
        this.setCancelable(true);
        this.setCanceledOnTouchOutside(true);
        this.getWindow().setLayout(-1, -1);
        this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        // Requests a visible keyboard on focus after clearing FLAG_ALT_FOCUSABLE_IM, the same
        // window setup as the comment dialog.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        initView();
    }

    public void initView() {
        mAddBtn = (AppCompatButton) findViewById(R.id.mAddBtn);
        mBtnClose = (ImageView) findViewById(R.id.mBtnClose);
        mContentLayout = (LinearLayout) findViewById(R.id.mContentLayout);
        mAddBtn.setOnClickListener(this);
        mBtnClose.setOnClickListener(this);

        // 窗口位于底部
        android.view.WindowManager.LayoutParams localLayoutParams = this
                .getWindow().getAttributes();
        localLayoutParams.gravity = Gravity.BOTTOM;
        this.getWindow().setAttributes(localLayoutParams);

        // 窗口大小
        this.getWindow().setLayout(-1, -2);

        initWindow();

        // The request is made from initView, so the list is fetched once per created dialog, and
        // its rows are appended to the container as they arrive.
        APIWrapper.getAPIService().getInvoiceRiseList(AppApplication.getInstance().getToken())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new RxSubscriber<Response<List<FapiaoTitleEntity>>>(mContext){
                    @Override
                    public void _onNext(Response<List<FapiaoTitleEntity>> response) {
                        if(response.isSuccess()) {
                            List<FapiaoTitleEntity> data = response.data;
                            // A null or empty list or a non-success response leaves the list
                            // empty with no message.
                            if(data != null && data.size() > 0) {
                                for(final FapiaoTitleEntity entity : data) {
                                    // Each row is inflated without a parent, so the container
                                    // applies its own default layout params when the row is added.
                                    View view = LayoutInflater.from(mContext).inflate(R.layout.item_dialog_fapiao_title, null);
                                    CheckBox mCheckBoxDialog = (CheckBox) view.findViewById(R.id.mCheckBoxDialog);
                                    TextView mFapiaoTitleLabel = (TextView) view.findViewById(R.id.mFapiaoTitleLabel);
                                    TextView mFapiaoNoLabel = (TextView) view.findViewById(R.id.mFapiaoNoLabel);

                                    // The entity id is turned into a string before the comparison,
                                    // e.g. id 7 checks the box when mFapiaoTitleId is "7".
                                    if(TextUtils.equals(mFapiaoTitleId, (entity.id + ""))) {
                                        mCheckBoxDialog.setChecked(true);
                                    } else {
                                        mCheckBoxDialog.setChecked(false);
                                    }
                                    mFapiaoTitleLabel.setText(entity.riseText);
                                    mFapiaoNoLabel.setText(entity.taxpayerIdentificationNumber);
                                    // The check box handles its own clicks, so the row listener
                                    // alone would not see them; both listeners post the same event
                                    // with this entity and dismiss, so any toggle the click makes
                                    // is dropped with the dialog.
                                    mCheckBoxDialog.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            FapiaoSelectEvent event = new FapiaoSelectEvent();
                                            event.fapiaoTitleEntity = entity;
                                            EventBus.getDefault().post(event);
                                            FapiaoSelectDialog.this.dismiss();
                                        }
                                    });
                                    view.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            FapiaoSelectEvent event = new FapiaoSelectEvent();
                                            event.fapiaoTitleEntity = entity;
                                            EventBus.getDefault().post(event);
                                            FapiaoSelectDialog.this.dismiss();
                                        }
                                    });
                                    mContentLayout.addView(view);

                                }
                            }
                        }
                    }

                    // Errors are shown as a toast, and the dialog stays open with an empty list.
                    @Override
                    public void _onError(String msg) {
                        Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * 透明化当前的状态栏
     */
    private void initWindow() {
        // Status bar translucency needs API 19 or higher; lower versions skip it.
        if(Build.VERSION.SDK_INT >= 19) {
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Opens FapiaoTitleListActivity and closes the dialog, so a title added there only
            // appears in a newly created dialog.
            case R.id.mAddBtn:
                Intent intent = new Intent(mContext, FapiaoTitleListActivity.class);
                mContext.startActivity(intent);
                dismiss();
                break;
            case R.id.mBtnClose:
                dismiss();
                break;

        }
    }

    /**
     * Centres the toast and, when its view is a LinearLayout, puts a success image above the text.
     */
    private void showToast(String toast) {
        Toast mToast = Toast.makeText(mContext, toast, Toast.LENGTH_LONG);
        mToast.setGravity(Gravity.CENTER, 0, 0);
        if(mToast.getView() instanceof LinearLayout) {
            LinearLayout linearLayout = (LinearLayout) mToast.getView();
            ImageView imageCodeProject = new ImageView(mContext);
            imageCodeProject.setImageResource(R.mipmap.ic_publish_success);
            linearLayout.addView(imageCodeProject,0);
        }
        mToast.show();
    }
}
