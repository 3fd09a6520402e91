/*
 * A title bar built from the widget_title_bar layout and set up once, in the constructor, from
 * Title_bar XML attributes: the left button's text, background and colour, the right button's text
 * and colour, and the centre title's text, colour and size. The right button, right text and right
 * image all report to onRightClick of a single listener, and the left button reports to
 * onLeftClick. The listener is read at click time, so setTitleBarClick can be called any time
 * after construction. Getters expose the child views so callers can change them later.
 */
package com.tordetix.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tordetix.common.R;

public class TitleBar extends RelativeLayout {

    private Drawable leftBackground;
    private String leftText;
    private int mlTextColor;
    private Drawable rightBackground;
    private int mrTextColor;

    private boolean leftButtonGone;
    private boolean rightButtonGone;

    private Button leftButton;
    private TextView rightButton;
    private TextView tvTitle;
    private TextView rightText;
    private ImageView rightImage;


    public TextView getTitleView() {
        return tvTitle;
    }

    private String title;
    private int titleTextColor;
    private float titleTextSize;


    private String right;

    private OnTitleBarClickListener mListener;

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(context).inflate(R.layout.widget_title_bar, this);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Title_bar);
        leftBackground = a.getDrawable(R.styleable.Title_bar_leftBackground);
        leftText = a.getString(R.styleable.Title_bar_leftText);
        // A default of 0 means "keep the layout's colour", which the check below relies on; an XML
        // colour that is exactly 0, fully transparent black, is therefore ignored too.
        mlTextColor = a.getColor(R.styleable.Title_bar_leftTextColor, 0);
        rightBackground = a.getDrawable(R.styleable.Title_bar_rightBackground);
        mrTextColor = a.getColor(R.styleable.Title_bar_rightTextColor, ContextCompat.getColor(context, R.color.gray_text_33));

        title = a.getString(R.styleable.Title_bar_centerTitle);
        right = a.getString(R.styleable.Title_bar_rightText);
        titleTextColor = a.getColor(R.styleable.Title_bar_titleBarTextColor, ContextCompat.getColor(context, R.color.gray_text_33));
        // getDimension returns pixels, which is why the size is later applied with
        // COMPLEX_UNIT_PX: 18sp at density 2 gives 36, set as 36px rather than scaled again. 0
        // keeps the layout's size.
        titleTextSize = a.getDimension(R.styleable.Title_bar_titleTextSize, 0);

        leftButtonGone = a.getBoolean(R.styleable.Title_bar_leftButtonGone, false);
        rightButtonGone = a.getBoolean(R.styleable.Title_bar_rightButtonGone, true);
        // Recycled only after the last read; the TypedArray must not be used past this point.
        a.recycle();

        this.leftButton = (Button) findViewById(R.id.widget_left_button);
        this.rightButton = (TextView) findViewById(R.id.widget_right_button);
        this.tvTitle = (TextView) findViewById(R.id.widget_center_title);
        this.rightText = (TextView) findViewById(R.id.widget_right_text);
        this.rightImage = (ImageView) findViewById(R.id.widget_right_image);
        leftButton.setVisibility(leftButtonGone ? GONE : VISIBLE);
        // The right button's visibility follows whether rightText is non-empty, e.g. "Save" shows
        // it and no attribute hides it.
        if (TextUtils.isEmpty(right)) {
            rightButton.setVisibility(View.GONE);
        } else {
            rightButton.setVisibility(View.VISIBLE);
            rightButton.setText(right);
        }
        if (leftBackground != null)
            leftButton.setBackgroundDrawable(leftBackground);
        // With no leftText attribute this is null, and the button shows empty text.
        leftButton.setText(leftText);

        if (mlTextColor != 0)
            leftButton.setTextColor(mlTextColor);

        if (mrTextColor != 0)
            rightButton.setTextColor(mrTextColor);

        tvTitle.setText(title);
        if (titleTextColor != 0)
            tvTitle.setTextColor(titleTextColor);
        if (titleTextSize != 0)
            tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize);

        leftButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Checked on each click, so taps before setTitleBarClick do nothing instead of
                // throwing.
                if (mListener != null)
                    mListener.onLeftClick();
            }
        });

        rightButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mListener != null)
                    mListener.onRightClick();
            }
        });

        // The right text and right image get no visibility or content here, so the layout XML
        // decides whether they show; all three right-side views share onRightClick, so the
        // listener cannot tell them apart.
        rightText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mListener != null)
                    mListener.onRightClick();
            }
        });

        rightImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mListener != null)
                    mListener.onRightClick();
            }
        });
    }

    public void setTitleBarClick(OnTitleBarClickListener listener) {
        mListener = listener;
    }

    /**
     * Returns the left Button typed as a TextView.
     */
    public TextView getLeftButton() {
        return this.leftButton;
    }

    public TextView getRightButton() {
        return this.rightButton;
    }

    public TextView getRightText(){
        return this.rightText;
    }

    public ImageView getRightImageView(){
        return this.rightImage;
    }

    public interface OnTitleBarClickListener {
        void onRightClick();

        void onLeftClick();
    }

    /**
     * Replaces the title taken from the centreTitle attribute in the constructor.
     */
    public void setTitle(CharSequence title) {
        tvTitle.setText(title);
    }

    public void setTitle(int resid) {
        tvTitle.setText(resid);
    }
}
