/*
 * Feedback screen with one text box and a send button. Each text change enables the button only
 * while the box holds at least one character. A click checks that the trimmed text is non-empty
 * and at least five characters long, then sends it with the stored user token. On success it
 * clears the box, which disables the button again. A helper can enlarge a container's height once,
 * based on an estimate of how many lines a message needs.
 */
package com.tordetix.charger.fragment;

import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.tordetix.charger.AppApplication;
import com.tordetix.charger.R;
import com.tordetix.charger.api.APIWrapper;
import com.tordetix.common.api.util.RxHelper;
import com.tordetix.common.api.util.RxSubscriber;
import com.tordetix.common.base.BaseFragment;
import com.tordetix.common.bean.Response;
import com.tordetix.middleware.util.ToastUtil;

/**意见反馈
 *
 */
public class FeedbackFragment extends BaseFragment implements TextWatcher, View.OnClickListener {

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_feedback;
    }

    /**
     * Both fields are set in initView and used by initData and the callbacks, so initView must run
     * first.
     */
    AppCompatEditText contentEditor;
    AppCompatButton sendBtn;

    @Override
    public void initView(View view) {
        contentEditor = (AppCompatEditText) findView(view, R.id.content);
        sendBtn = (AppCompatButton) findView(view, R.id.send);
        sendBtn.setOnClickListener(this);
    }

    @Override
    public void initData() {
        // Registered here rather than in initView, once sendBtn has been looked up and can be
        // toggled.
        contentEditor.addTextChangedListener(this);
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.send:
                // The text is trimmed, so input made only of spaces counts as empty and nothing is
                // sent.
                if (TextUtils.isEmpty(contentEditor.getText().toString().trim())) {
                    ToastUtil.show(getActivity(), getString(R.string.hint_feedback_empty));
                    return;
                } else if (contentEditor.getText().toString().trim().length() < 5) {
                    ToastUtil.show(getActivity(), getString(R.string.hint_least_five));
                } else {
                    // The token is read with getProperty("user.token"), not getToken() as in the
                    // invoice fragments.
                    APIWrapper.getInstance().sendFeedback(AppApplication.getInstance().getProperty("user.token"),
                            contentEditor.getText().toString().trim())
                            .compose(new RxHelper<Response>().io_main_fragment(this))
                            .subscribe(new RxSubscriber<Response>(getActivity()) {
                        @Override
                        public void _onNext(Response response) {
                            // A reply with isSuccess false shows a generic send error, while
                            // request failures reach _onError with their own message.
                            if(response.isSuccess()) {
                                ToastUtil.show(getActivity(),getString(R.string.tip_feedback_success));
                                // Clearing the text fires afterTextChanged with length 0, which
                                // disables sendBtn.
                                contentEditor.setText("");
                            }else{
                                ToastUtil.show(getActivity(),getString(R.string.error_send));
                            }
                        }

                        @Override
                        public void _onError(String msg) {
                            ToastUtil.show(getActivity(),msg);
                        }
                    });
                }
                break;
        }
    }

    /**
     * Registers a pre-draw listener that resizes rootLL at most once. The editText's tag acts as a
     * done flag: it must be non-null and read "false" for the resize to run, and it is set to true
     * before any check.
     */
    private void caculateHeight(final LinearLayout rootLL, final EditText editText,final String msgStr){
        ViewTreeObserver vto = editText.getViewTreeObserver();
        vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener(){

            @Override
            public boolean onPreDraw(){
                if(!Boolean.parseBoolean(editText.getTag().toString())){
                    editText.setTag(true);
                    int w = editText.getWidth();
                    int h = editText.getHeight();
                    // The tag is already true, so a zero size or an empty message ends the
                    // one-time pass without resizing.
                    if(w==0||h==0||TextUtils.isEmpty(msgStr)){
                        return true;
                    }
                    int strNum = msgStr.length();
                    float textSize = editText.getTextSize();
                    Log.i("time","字体像素："+textSize+"，控件宽度："+w);
                    // Estimates characters per line by treating each character as textSize pixels
                    // wide. Example: w=600 and textSize=40 give 15.
                    double mmm = Math.floor(w / textSize);//取整
                    if(strNum>mmm) {//文字超过一行宽时，进行高度的重新分配
                        // Example: 40 characters at 15 per line gives 2.67, which is cast to 2
                        // lines, so the new height is h + 2 × 40 = h + 80.
                        double lineNum = strNum / mmm;
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(rootLL.getLayoutParams().width, (int) (h + (int) lineNum * textSize));
                        rootLL.setLayoutParams(layoutParams);
                    }
                }

                // Returning true lets every draw go ahead, whether or not a resize happened.
                return true;
            }

        });
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Raw length is checked, so spaces alone enable the button; the trim checks in onClick
        // reject them.
        if(s.length() == 0) {//没有东西
            sendBtn.setEnabled(false);
        } else {//有东西
            sendBtn.setEnabled(true);
        }
    }

}
