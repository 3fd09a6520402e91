/*
 * Keyboard and panel are kept mutually exclusive, using the panel's visibility as the only state.
 * Opening the panel hides the keyboard, and closing it may bring the keyboard back. The views are
 * attached through the chained bind and set calls before build(). build() then sets the window's
 * soft-input mode and the first button state. Sending posts a MessageInfo on the default EventBus
 * and clears the input, and the text watcher then swaps the buttons back.
 */
package com.tordetix.charger.widget.chat;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.tordetix.charger.entity.chat.MessageInfo;

import org.greenrobot.eventbus.EventBus;

/**
 * Input area of the chat: switches between the soft keyboard and the panel under the input
 * (emoji page of the pager), enables the send button while there is text, and sends the typed
 * text as a MessageInfo on EventBus.
 */
public class EmotionInputDetector {

    /**
     * Index of the emoji page inside the pager.
     */
    private static final int PAGE_EMOTION = 0;

    private Activity mActivity;
    private InputMethodManager mInputManager;
    private View mEmotionLayout;
    private ViewPager mViewPager;
    private View mContentView;
    private EditText mEditText;
    private View mAddButton;
    private View mSendButton;

    /**
     * Instances are made only through with(), which also fetches the input method service.
     */
    private EmotionInputDetector() {
    }

    public static EmotionInputDetector with(Activity activity) {
        EmotionInputDetector detector = new EmotionInputDetector();
        detector.mActivity = activity;
        detector.mInputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        return detector;
    }

    public EmotionInputDetector setEmotionView(View emotionView) {
        mEmotionLayout = emotionView;
        return this;
    }

    public EmotionInputDetector setViewPager(ViewPager viewPager) {
        mViewPager = viewPager;
        return this;
    }

    public EmotionInputDetector bindToContent(View contentView) {
        mContentView = contentView;
        return this;
    }

    public EmotionInputDetector bindToEditText(EditText editText) {
        mEditText = editText;
        mEditText.requestFocus();
        // Touching the input brings the keyboard back in place of an open panel.
        mEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returns false so the EditText still handles the touch itself, for the cursor and
                // focus.
                if (event.getAction() == MotionEvent.ACTION_UP && isEmotionShown()) {
                    hideEmotionLayout(true);
                }
                return false;
            }
        });
        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs on every edit, so the send and add buttons follow the text.
                updateSendState();
            }
        });
        return this;
    }

    public EmotionInputDetector bindToEmotionButton(View emotionButton) {
        emotionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles only when the panel is already showing the emoji page; if it shows
                // another page, this just switches the page. Both setViewPager and setEmotionView
                // must have been called before a click.
                if (isEmotionShown() && mViewPager.getCurrentItem() == PAGE_EMOTION) {
                    hideEmotionLayout(true);
                } else {
                    mViewPager.setCurrentItem(PAGE_EMOTION);
                    showEmotionLayout();
                }
            }
        });
        return this;
    }

    /**
     * The add button stands where the send button goes while there is no text.
     */
    public EmotionInputDetector bindToAddButton(View addButton) {
        mAddButton = addButton;
        return this;
    }

    public EmotionInputDetector bindToSendButton(View sendButton) {
        mSendButton = sendButton;
        mSendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is sent as typed; trimming is used only for the blank test below.
                String text = mEditText.getText().toString();
                // Blank input is never sent.
                if (TextUtils.isEmpty(text.trim())) {
                    return;
                }
                MessageInfo messageInfo = new MessageInfo();
                messageInfo.setContent(text);
                EventBus.getDefault().post(messageInfo);
                // Clearing the text fires afterTextChanged, which hides send and shows add again.
                mEditText.setText("");
            }
        });
        return this;
    }

    /**
     * Voice messages are not offered: the hold-to-talk label stays hidden.
     */
    public EmotionInputDetector bindToVoiceText(TextView voiceText) {
        voiceText.setVisibility(View.GONE);
        return this;
    }

    public EmotionInputDetector build() {
        // ALWAYS_HIDDEN stops the keyboard from opening when the screen starts; ADJUST_RESIZE
        // makes the window shrink above the keyboard.
        mActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        hideSoftInput();
        // Sets the buttons before any typing; if no EditText is bound yet, hasText is false and
        // the add button shows.
        updateSendState();
        return this;
    }

    /**
     * Returns true when the press was used to close the panel; the keyboard is not reopened in
     * that case.
     */
    public boolean interceptBackPress() {
        if (isEmotionShown()) {
            hideEmotionLayout(false);
            return true;
        }
        return false;
    }

    public void hideEmotionLayout(boolean showSoftInput) {
        if (isEmotionShown()) {
            mEmotionLayout.setVisibility(View.GONE);
            if (showSoftInput) {
                showSoftInput();
            }
        }
    }

    public void hideSoftInput() {
        if (mEditText != null) {
            mInputManager.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
        }
    }

    private void showSoftInput() {
        // Focus first, since the input method shows only for the focused view.
        mEditText.requestFocus();
        mInputManager.showSoftInput(mEditText, 0);
    }

    private void showEmotionLayout() {
        // Keyboard goes first so that it and the panel are never both on screen.
        hideSoftInput();
        mEmotionLayout.setVisibility(View.VISIBLE);
        if (mContentView != null) {
            // Makes the content re-measure into the space the panel leaves.
            mContentView.requestLayout();
        }
    }

    private boolean isEmotionShown() {
        return mEmotionLayout != null && mEmotionLayout.getVisibility() == View.VISIBLE;
    }

    private void updateSendState() {
        // Whitespace-only input counts as no text, the same rule the send click applies.
        boolean hasText = mEditText != null && mEditText.getText().toString().trim().length() > 0;
        if (mSendButton != null) {
            mSendButton.setVisibility(hasText ? View.VISIBLE : View.GONE);
        }
        if (mAddButton != null) {
            mAddButton.setVisibility(hasText ? View.GONE : View.VISIBLE);
        }
    }
}
