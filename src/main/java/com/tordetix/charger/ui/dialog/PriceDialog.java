/*
 * Shows a price table for one site and one charging type in a full-screen dialog. onCreate
 * inflates the layout, sizes the image area, and sets the title from the type. It then requests
 * the price list with the current token, site id and type. Each returned period adds one block of
 * text to each of four label columns. Depending on the type, the charge, service and parking
 * values come either from the exchange fields or from the direct fields. The cancel button closes
 * the dialog and forwards the click, while tapping the background only closes it.
 */
package com.tordetix.charger.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.trello.rxlifecycle2.components.support.RxAppCompatActivity;
import com.tordetix.charger.AppApplication;
import com.tordetix.charger.R;
import com.tordetix.charger.api.APIWrapper;
import com.tordetix.charger.entity.CommonListResponse;
import com.tordetix.charger.entity.PriceEntity;
import com.tordetix.charger.utils.ScreenUtils;
import com.tordetix.common.api.util.RxHelper;
import com.tordetix.common.api.util.RxSubscriber;

public class PriceDialog extends AlertDialog implements View.OnClickListener {
    public static final int PRICE_TYPE_Z = 1;//直流
    public static final int PRICE_TYPE_J = 2;//交流

    private ImageView btn_cancel;

    private TextView mPriceTitle;
    private TextView mPriceDetailsLabel1;
    private TextView mPriceDetailsLabel2;
    private TextView mPriceDetailsLabel3;
    private TextView mPriceDetailsLabel4;

    private Context mContext;

    private View iv_adImage;
    private View mParent;
    private OnClickListener mOnClickListener;
    /**
     * Only PRICE_TYPE_J selects the low-rate title and the exchange fields; any other value,
     * including PRICE_TYPE_Z, gets the fast title and the direct fields.
     */
    private int mType;
    private String mSiteId;

    /**
     * The context must be an RxAppCompatActivity, because onCreate casts it to bind the request to
     * that activity's lifecycle.
     */
    public PriceDialog(Context context, int type, String siteId) {
        super(context, R.style.AdDialogStyle);
        mContext = context;
        mType = type;
        mSiteId = siteId;
    }

    public void setOnClickListener(OnClickListener onClickListener) {
        mOnClickListener = onClickListener;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_price);
        setCancelable(true);
        // The window is stretched to fill the screen, so taps on mParent outside the content can
        // dismiss the dialog.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The views are looked up before the title is set and before the request callback appends
        // text to them.
        initView();
        if (mType == PRICE_TYPE_J) {
            mPriceTitle.setText(R.string.label_low_money);
        } else {
            mPriceTitle.setText(R.string.label_fast_money);
        }
        Paint paint = new Paint();
        Rect mBounds = new Rect();
        APIWrapper.getAPIService().getPriceDetailsList(AppApplication.getInstance().getToken(), mSiteId, mType)
        .compose(new RxHelper<CommonListResponse<PriceEntity>>().io_main((RxAppCompatActivity) mContext))
                .subscribe(new RxSubscriber<CommonListResponse<PriceEntity>>(mContext) {
                    @Override
                    public void _onError(String message) {

                    }

                    @Override
                    public void _onNext(CommonListResponse<PriceEntity> response) {
                        // Rows are added only when the response reports success and carries a
                        // non-null list; an empty list adds nothing.
                        if (response.isSuccess() && response.data.list != null) {
                           for (PriceEntity entity: response.data.list) {
                               // Each entry adds a newline, a value and a newline to every label,
                               // so all four columns grow by the same number of lines and stay
                               // aligned row by row.
                               mPriceDetailsLabel1.append("\n" + entity.startPeriod + "-" + entity.endPeriod + "\n");
                               if (mType == PriceDialog.PRICE_TYPE_J) {
                                   // Charge and service prices take the formatElec_ suffix, while
                                   // parking takes formatService_.
                                   mPriceDetailsLabel2.append("\n" + entity.exchangeCharge + PriceDialog.this.getContext().getString(R.string.formatElec_) + "\n");
                                   mPriceDetailsLabel3.append("\n" + entity.exchangeService + PriceDialog.this.getContext().getString(R.string.formatElec_) + "\n");
                                   mPriceDetailsLabel4.append("\n" + entity.exchangeParking + PriceDialog.this.getContext().getString(R.string.formatService_) + "\n");
                               } else {
                                   mPriceDetailsLabel2.append("\n" + entity.directCharge + PriceDialog.this.getContext().getString(R.string.formatElec_) + "\n");
                                   mPriceDetailsLabel3.append("\n" + entity.directService + PriceDialog.this.getContext().getString(R.string.formatElec_) + "\n");
                                   mPriceDetailsLabel4.append("\n" + entity.directParking + PriceDialog.this.getContext().getString(R.string.formatService_) + "\n");
                               }
                           }
                        }
                    }
                });

    }

    private void initView() {
        iv_adImage = findViewById(R.id.iv_ad);
        mParent = findViewById(R.id.mParent);
        btn_cancel = (ImageView) findViewById(R.id.btn_adcancel);
        mPriceTitle = (TextView) findViewById(R.id.mPriceTitle);
        mPriceDetailsLabel1 = (TextView) findViewById(R.id.mPriceDetailsLabel1);
        mPriceDetailsLabel2 = (TextView) findViewById(R.id.mPriceDetailsLabel2);
        mPriceDetailsLabel3 = (TextView) findViewById(R.id.mPriceDetailsLabel3);
        mPriceDetailsLabel4 = (TextView) findViewById(R.id.mPriceDetailsLabel4);

        RelativeLayout.LayoutParams iv_adImageParams = (RelativeLayout.LayoutParams) iv_adImage.getLayoutParams();
        int iPadding = mContext.getResources().getDimensionPixelSize(R.dimen.dp_20);
        // The image area is the screen width minus one dp_20 and half the screen height, with a
        // dp_20 side margin and a top margin of seven dp_20.
        iv_adImageParams.width = ScreenUtils.getWidth(mContext) - iPadding * 1;
        iv_adImageParams.height = ScreenUtils.getHeight(mContext) / 2;
        iv_adImageParams.setMargins(iPadding, iPadding * 7, iPadding, 0);
        iv_adImage.setLayoutParams(iv_adImageParams);

        btn_cancel.setOnClickListener(this);
        // A tap on the background closes the dialog without calling mOnClickListener.
        mParent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The dialog closes first, and then the clicked view is passed on if a listener is set.
        dismiss();
        if (mOnClickListener != null) {
            mOnClickListener.onClick(v);
        }
    }

    /**
     * Inside this class, the name OnClickListener refers to this interface rather than the one
     * inherited from DialogInterface.
     */
    public interface OnClickListener {
        void onClick(View v);
    }

}
