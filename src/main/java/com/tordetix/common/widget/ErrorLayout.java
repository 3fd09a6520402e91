/*
 * Shows one page state at a time: a spinner while loading, or an icon with tip text for a network
 * error, empty data or no login, or nothing when hidden. Callers drive it through setErrorType,
 * which records the state in mErrorState, switches which child is visible and sets clickEnable.
 * getErrorState, isLoading and isLoadError read that state back. Clicks on the layout or on the
 * icon reach the listener from setOnLayoutClickListener only while clickEnable is true, so taps
 * during loading are dropped. Any switch to GONE resets the state to HIDE_LAYOUT.
 */
package com.tordetix.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tordetix.common.R;
import com.tordetix.common.util.NetUtil;

public class ErrorLayout extends LinearLayout implements View.OnClickListener {
    /**
     * State codes passed to setErrorType and stored in mErrorState; the field starts at 0, which
     * matches none of them until a state is set.
     */
    public static final int NETWORK_ERROR = 1;
    public static final int NETWORK_LOADING = 2;
    public static final int NODATA = 3;
    public static final int HIDE_LAYOUT = 4;
    public static final int NODATA_ENABLE_CLICK = 5;
    public static final int NO_LOGIN=6;

    private int mErrorState;
    private final Context context;
    public ImageView errorImage;
    private TextView tipText;
    private OnClickListener listener;
    /**
     * Starts true, so clicks are forwarded even while the spinner started in init is running,
     * until setErrorType(NETWORK_LOADING) turns it off.
     */
    private boolean clickEnable = true;
    /**
     * An empty string means "use the default no-data text" in setTvNoDataContent; it must not be
     * null, because that method calls equals on it.
     */
    private String strNoDataContent="";

    private RotateLoading rotateLoading;
    /**
     * 0 means no icon has been chosen yet; the no-data states replace 0 with the empty icon before
     * showing it.
     */
    private int imageResId;

    public ErrorLayout(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public ErrorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    private void init() {
        // Inflated without a parent and added at the end of init, so the root's layout_*
        // attributes from the XML are not applied and it gets LinearLayout defaults.
        View view = View.inflate(context, R.layout.view_error_layout, null);
        errorImage = (ImageView) view.findViewById(R.id.img_error);
        tipText = (TextView) view.findViewById(R.id.text_tip);
        rotateLoading = (RotateLoading) view.findViewById(R.id.rotateLoading);
        setBackgroundColor(0xFFFFFFFF);
        setOnClickListener(this);
        // Giving the icon its own listener makes it clickable, so taps on it are handled here and
        // passed on with the icon as the view, under the same clickEnable check as the layout.
        errorImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickEnable && listener != null) {
                    listener.onClick(view);
                }
            }
        });
        addView(view);

        // The spinner runs from construction, before any state is set; NETWORK_ERROR stops it,
        // while the no-data states only hide it.
        rotateLoading.start();
    }

    public void dismiss() {
        // The setVisibility override below would set HIDE_LAYOUT on GONE anyway.
        mErrorState = HIDE_LAYOUT;
        setVisibility(View.GONE);
    }

    public int getErrorState() {
        return mErrorState;
    }

    public boolean isLoadError() {
        return mErrorState == NETWORK_ERROR;
    }

    public boolean isLoading() {
        return mErrorState == NETWORK_LOADING;
    }

    @Override
    public void onClick(View v) {
        if (clickEnable && listener != null) {
            listener.onClick(v);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // onSkinChanged does nothing here, so attaching only matters to code that overrides it.
        onSkinChanged();
    }

    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    public void setErrorMessage(String msg) {
        tipText.setText(msg);
    }

    /**
     * 根据不同的错误类型，显示不同的提示语
     *
     * @param what 错误类型
     */
    public void setErrorType(int what) {
        // Every call makes the view visible first, so HIDE_LAYOUT shows it and then hides it
        // again; a value outside the constants leaves it visible with its previous children and
        // state.
        setVisibility(View.VISIBLE);
        switch (what) {
            case NETWORK_ERROR:
                mErrorState = NETWORK_ERROR;
                // The same error state gets a different message and icon depending on whether any
                // network is connected. The icon is shown without being stored, so the states below
                // still fall back to the empty icon or keep the one from setErrorImageResId.
                if (NetUtil.isNetConnected(getContext())) {
                    tipText.setText(R.string.error_view_load_error_click_to_refresh);
                    errorImage.setBackgroundResource(R.mipmap.ic_page_failed);
                } else {
                    tipText.setText(R.string.error_view_network_error_click_to_refresh);
                    errorImage.setBackgroundResource(R.mipmap.ic_page_icon_network);
                }
                // Stopped as well as hidden, unlike the no-data states, which hide the spinner but
                // leave it running.
                rotateLoading.stop();
                rotateLoading.setVisibility(View.GONE);
                errorImage.setVisibility(View.VISIBLE);
                clickEnable = true;
                break;
            case NETWORK_LOADING:
                mErrorState = NETWORK_LOADING;
                rotateLoading.setVisibility(View.VISIBLE);
                rotateLoading.start();
                errorImage.setVisibility(View.GONE);
                tipText.setText(R.string.error_view_loading);
                // Taps while loading are ignored, so a retry listener cannot fire a second request
                // mid-load.
                clickEnable = false;
                break;
            case NODATA:
                mErrorState = NODATA;
                // Falls back to the empty icon only if no icon has been set yet. An icon from
                // setErrorImageResId is kept here.
                if(imageResId==0) {
                    imageResId = R.mipmap.ic_page_icon_empty;
                }
                errorImage.setVisibility(View.VISIBLE);
                rotateLoading.setVisibility(View.GONE);
                // Text and icon are applied through the same public methods callers use, so values
                // set earlier with setNoDataContent and setErrorImageResId take effect here.
                setTvNoDataContent();
                setErrorImage();
                clickEnable = true;
                break;
            case HIDE_LAYOUT:
                // mErrorState becomes HIDE_LAYOUT through the setVisibility override, not here.
                setVisibility(View.GONE);
                break;
            case NODATA_ENABLE_CLICK:
                // NODATA_ENABLE_CLICK and NO_LOGIN do the same as NODATA; they differ only in the
                // state code that getErrorState reports.
                mErrorState = NODATA_ENABLE_CLICK;
                if(imageResId==0) {
                    imageResId = R.mipmap.ic_page_icon_empty;
                }
                errorImage.setVisibility(View.VISIBLE);
                rotateLoading.setVisibility(View.GONE);
                setTvNoDataContent();
                setErrorImage();
                clickEnable = true;
                break;
            case NO_LOGIN:
                mErrorState = NO_LOGIN;
                if(imageResId==0) {
                    imageResId = R.mipmap.ic_page_icon_empty;
                }
                errorImage.setVisibility(View.VISIBLE);
                rotateLoading.setVisibility(View.GONE);
                setTvNoDataContent();
                setErrorImage();
                clickEnable = true;
                break;
        }
    }

    /**
     * 设置NoData对应的描述
     * @param strNoDataContent 对应的描述
     */
    public void setNoDataContent(String strNoDataContent){
        this.strNoDataContent=strNoDataContent;
    }

    /**
     * 设置NoData对应的描述
     */
    public void setTvNoDataContent(){
        // With strNoDataContent "Nothing here" that text is shown; with the initial "" the
        // error_view_no_data string is shown.
        if(!strNoDataContent.equals("")){
            tipText.setText(strNoDataContent);
        }else{
            tipText.setText(R.string.error_view_no_data);
        }
    }

    /**
     * 设置错误图标的图
     *
     * @param iconContent 图标的id
     */
    public void setErrorImageResId(int iconContent) {
        // Takes effect on the next no-data state or setErrorImage call; NETWORK_ERROR sets its own
        // icon without reading this field.
        this.imageResId = iconContent;
    }

    /**
     * 加载图标
     */
    public void setErrorImage() {
        // Sets the image as the background, not the source drawable; with imageResId still 0 the
        // background is cleared.
        errorImage.setBackgroundResource(imageResId);
    }

    /**
     * 开放点击方法
     */
    public void setOnLayoutClickListener(OnClickListener onClickListener) {
        listener = onClickListener;
    }

    @Override
    public void setVisibility(int visibility) {
        // Every path to GONE, including dismiss and HIDE_LAYOUT, resets the state here; INVISIBLE
        // keeps the last state.
        if (visibility == View.GONE) {
            mErrorState = HIDE_LAYOUT;
        }
        super.setVisibility(visibility);
    }

    /**
     * Empty; calling it has no effect.
     */
    public void setDayNight(boolean flag) {
    }

    public void onSkinChanged(){

    }
}
