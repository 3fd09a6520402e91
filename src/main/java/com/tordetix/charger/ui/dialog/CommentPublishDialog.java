/*
 * Collects a star rating, tag selections and comment text in a bottom-anchored dialog and
 * publishes them for one site. onCreate sets up the window and calls initView, which finds the
 * views, wires the listeners and pins the window to the bottom. A click on the comment button
 * reads the current rating, the tags and the text and sends them in one request. On success it
 * shows an image toast, posts a CommentRefreshEvent and closes the dialog.
 */
package com.tordetix.charger.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.AppCompatButton;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.Toast;

import com.trello.rxlifecycle2.components.support.RxAppCompatActivity;
import com.tordetix.charger.AppApplication;
import com.tordetix.charger.R;
import com.tordetix.charger.api.APIWrapper;
import com.tordetix.charger.event.CommentRefreshEvent;
import com.tordetix.charger.widget.AutoWarpGroup;
import com.tordetix.common.api.util.RxHelper;
import com.tordetix.common.api.util.RxSubscriber;
import com.tordetix.common.bean.Response;
import com.tordetix.middleware.dialog.DialogHelper;
import com.tordetix.middleware.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 添加一个评论弹出窗口
 */
public class CommentPublishDialog extends AlertDialog implements View.OnClickListener {

    private Context mContext;

    // vars
    private String mSiteId;   // 充电站ID

    public CommentPublishDialog(Context context, int theme) {
        super(context, theme);
        mContext = context;
    }

    /**
     * Constructor used for publishing: the site id passed here is sent unchanged with every
     * comment request.
     */
    public CommentPublishDialog(Context context, String siteId) {
        this(context, R.style.AdDialogStyle);
        mContext = context;
        this.mSiteId = siteId;
    }

    // ui
    private RatingBar mStarNoBar;
    private View mTopLayout;        // 顶部空白布局
    private AutoWarpGroup mTagsGroup; // tag容器视图
    private EditText mCommentContentEt; // 评论文字框
    private AppCompatButton mCommentBtn; // 评论按钮

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.dialog_comment_publish);
        this.setCancelable(true);
        this.setCanceledOnTouchOutside(true);
        this.getWindow().setLayout(-1, -1);
        this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        // Asks for the soft keyboard to show as soon as the window gets focus, after clearing
        // FLAG_ALT_FOCUSABLE_IM so the window interacts with the input method in the default way.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        initView();
    }

    public void initView() {
        mStarNoBar = (RatingBar) findViewById(R.id.mStarNoBar);
        mTopLayout = findViewById(R.id.mTopLayout);
        mTagsGroup = (AutoWarpGroup) findViewById(R.id.mTagsGroup);
        mCommentContentEt = (EditText) findViewById(R.id.mCommentContentEt);
        mCommentBtn = (AppCompatButton) findViewById(R.id.mCommentBtn);
        mCommentBtn.setOnClickListener(this);

        mStarNoBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                // Keeps the rating at one star or more: any change that drops it below 1, whether
                // by the user or in code, is reset to 1.0.
                if(rating < 1f) {
                    ratingBar.setRating(1.0f);
                }
            }
        });

        // Taps on the blank area above the form close the dialog without publishing.
        mTopLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        // 窗口位于底部
        android.view.WindowManager.LayoutParams localLayoutParams = this
                .getWindow().getAttributes();
        localLayoutParams.gravity = Gravity.BOTTOM;
        this.getWindow().setAttributes(localLayoutParams);

        // 窗口大小
        this.getWindow().setLayout(-1, -2);

        initWindow();
    }

    /**
     * 透明化当前的状态栏
     */
    private void initWindow() {
        // FLAG_TRANSLUCENT_STATUS exists from API 19, so older devices keep their normal status
        // bar.
        if(Build.VERSION.SDK_INT >= 19) {
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    @Override
    public void onClick(View v) {
        float ratio = mStarNoBar.getRating();

        // Tag ids come from child positions, not from the views themselves: each checked CheckBox
        // at index i contributes i + 1, and non-CheckBox children still advance the index. For
        // example, checked boxes at indices 0 and 2 give "1,3".
        int childCount = mTagsGroup.getChildCount();
        List<Integer> selectedId = new ArrayList<Integer>();
        for(int i = 0; i < childCount; i++) {
            View view = mTagsGroup.getChildAt(i);
            if(view instanceof CheckBox) {
                CheckBox checkBox = (CheckBox) view;
                if(checkBox.isChecked()) {//如果选中
                    selectedId.add((i+1));  //直接以索引加1,作为 TagsId
                }
            }
        }

        // tagIds stays null when no tag is checked, so listToString is only called with a
        // non-empty list.
        String tagIds = null;
        if(selectedId.size() > 0) {
            String listToString = listToString(selectedId, ',');
            tagIds = listToString;
        }
        String countent = mCommentContentEt.getText().toString().trim();

        // mContext must be an RxAppCompatActivity, because the cast hands that activity to
        // RxHelper's io_main transformer.
        APIWrapper.getAPIService().publishComment(AppApplication.getInstance().getToken(),mSiteId,ratio,tagIds,countent)
                .compose((new RxHelper<Response>()).io_main((RxAppCompatActivity) mContext))
                .subscribe(new RxSubscriber<Response>(mContext) {
                    @Override
                    public void _onNext(Response voidResponse) {
                        // Closes the shared loading dialog on both paths. A non-success response
                        // leaves this dialog open and shows a failure toast.
                        DialogHelper.getInstance().dismissDialog();
                        if(voidResponse.isSuccess()){
                            showToast("发表成功");
                            EventBus.getDefault().post(new CommentRefreshEvent());
                            CommentPublishDialog.this.dismiss();
                        } else {
                            ToastUtil.show(mContext, "发表失败");
                        }
                    }

                    @Override
                    public void _onError(String msg) {
                        DialogHelper.getInstance().dismissDialog();
                        ToastUtil.show(mContext, msg);
                    }
                });
    }

    /**
     * Appends each element followed by the separator, then cuts off the final separator, e.g. [1,
     * 3] with ',' gives "1,3"; an empty list would make the end index -1, so callers must pass at
     * least one element.
     */
    public String listToString(List list, char separator) {
        StringBuilder sb = new StringBuilder();

        for (int i = 0; i < list.size(); i++) {
            sb.append(list.get(i)).append(separator);
        }

        return sb.toString().substring(0, sb.toString().length() - 1);
    }

    /**
     * When the toast's default view is a LinearLayout, a success image is inserted at position 0
     * above the text; otherwise a plain centred toast is shown.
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
