/*
 * Shows one car-lover activity's details and lets the user sign up for it or cancel. initView
 * binds the views and keeps the enroll button disabled. initData reads activity_id from the host
 * intent and calls getData, whose result is stored in entity and drawn by refreshUI. A tap's
 * action depends on the enroll button's current label, so refreshUI, cancelEnroll and the
 * enrollment event handler must keep that text in step with the sign-up state. applyUserEntities
 * is the shared applicant list that those methods edit in place and then hand back to the adapter.
 */
package com.tordetix.charger.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;

import com.bumptech.glide.util.Util;
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity;
import com.tordetix.charger.AppApplication;
import com.tordetix.charger.R;
import com.tordetix.charger.api.APIWrapper;
import com.tordetix.charger.base.BaseFragmentActivity;
import com.tordetix.charger.engine.adapter.EnrollAdapter;
import com.tordetix.charger.entity.ApplyUserEntity;
import com.tordetix.charger.entity.CarRentalBenefits;
import com.tordetix.charger.entity.PhpResponse;
import com.tordetix.charger.event.UpdateCarLoversDetailsEvent;
import com.tordetix.charger.ui.LoginActivity;
import com.tordetix.common.api.util.RxHelper;
import com.tordetix.common.api.util.RxSubscriber;
import com.tordetix.common.base.BaseFragment;
import com.tordetix.common.event.UserInfoEvent;
import com.tordetix.imageloader.ImageLoaderUtil;
import com.tordetix.middleware.dialog.AlertDialogHelper;
import com.tordetix.middleware.util.CommonUtils;
import com.tordetix.middleware.util.ToastUtil;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CarLoversDetailsFragment extends BaseFragment{

    AppCompatImageView     activityImg;
    RecyclerView           recyclerView;
    AppCompatTextView      activityPlaceText;
    AppCompatTextView      activityTimeText;
    AppCompatTextView      enrollTimeText;
    AppCompatTextView      title;
    AppCompatTextView      content;
    AppCompatTextView      enroll;
    AppCompatTextView      enrolledText;
    AppCompatImageView     expiredImg;
    AppCompatTextView price;
    AppCompatTextView assemblyPlaceText;
    View assemblyPlaceLayout;
    AppCompatTextView priceText;

    /**
     * -1 until initData reads the intent, and also the value requested when the intent has no
     * activity_id.
     */
    private int                              activityId = -1;
    private EnrollAdapter                    enrollAdapter;
    /**
     * Last detail loaded by getData; cancelEnroll reads its order_id and onUserEnrolledEvent
     * overwrites it, so both dereference it.
     */
    private CarRentalBenefits                entity;
    /**
     * Taken from entity.apply_user in refreshUI; cancelEnroll and onUserEnrolledEvent mutate this
     * same list and then pass it back to the adapter.
     */
    private ArrayList<ApplyUserEntity> applyUserEntities;
    private AlertDialog                      dialog;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_car_lovers_details;
    }

    @Override
    public void initView(View view) {
        activityImg = (AppCompatImageView) findView(view, R.id.activity_img);
        recyclerView = (RecyclerView) findView(view, R.id.recycler_view);
        activityPlaceText = (AppCompatTextView) findView(view, R.id.activity_place_text);
        activityTimeText = (AppCompatTextView) findView(view, R.id.activity_time_text);
        enrollTimeText = (AppCompatTextView) findView(view, R.id.enroll_time_text);
        title = (AppCompatTextView) findView(view, R.id.title);
        content = (AppCompatTextView) findView(view, R.id.content);
        enroll = (AppCompatTextView) findView(view, R.id.enroll_text);
        enrolledText = (AppCompatTextView) findView(view, R.id.enrolled_text);
        expiredImg = (AppCompatImageView) findView(view, R.id.mExpiredImg);
        price = (AppCompatTextView) findView(view, R.id.price);
        assemblyPlaceText = (AppCompatTextView) findView(view, R.id.assembly_place_text);
        assemblyPlaceLayout = findView(view, R.id.assembly_place_layout);
        priceText = (AppCompatTextView) findView(view, R.id.price_text);

        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // Applicants are laid out five to a row.
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(),5));
        recyclerView.setHasFixedSize(true);

        // Stays disabled until refreshUI sees signup_expired == 1, so taps made before the data
        // arrives trigger nothing.
        enroll.setEnabled(false);

        enroll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enrollActivity();
            }
        });

    }

    /**
     * Checks login first and then matches the button label: the sign-up label opens the enrollment
     * screen, the cancel label asks for confirmation, and any other label (full or ended) does
     * nothing.
     */
    public void enrollActivity(){
        if(!AppApplication.getInstance().isLogin()){
            Intent intent = new Intent(getActivity(), LoginActivity.class);
            getActivity().startActivity(intent);
        }else{
            if(enroll.getText().toString().equals("我要报名")){
                Intent intent = new Intent(getActivity(), BaseFragmentActivity.class);
                intent.putExtra("title", "活动报名");
                intent.putExtra("activity_id",activityId);
                intent.putExtra("BUNDLE_KEY_DISPLAY_TYPE", 3);
                getActivity().startActivity(intent);
            }else if(enroll.getText().toString().equals("取消报名")){
                // Only OK triggers the cancel; the cancel listener is empty, so dismissing the
                // dialog keeps the enrollment.
                AlertDialogHelper.getInstance().showDialog(getActivity(), "", "确定取消报名？", new AlertDialogHelper.OnOkClickListener() {
                    @Override
                    public void onOkClick() {
                        cancelEnroll();
                    }
                }, new AlertDialogHelper.OnCancelClickListener() {
                    @Override
                    public void onCancelClick() {
                    }
                });
            }
        }
    }

    @Override
    public void initData() {
        // The adapter has to exist before getData runs, because refreshUI pushes the applicant
        // list into it.
        enrollAdapter = new EnrollAdapter();
        recyclerView.setAdapter(enrollAdapter);
        activityId = getActivity().getIntent().getIntExtra("activity_id",-1);
        getData();
    }

    private void refreshUI(CarRentalBenefits entity){
        activityTimeText.setText(entity.activity_time);
        enrollTimeText.setText(entity.signup_time);
        title.setText(entity.title);
        activityPlaceText.setText(entity.activity_place);
        // Each inline HTML image is resolved by URLImageParser, which returns a drawable with no
        // bitmap.
        content.setText(Html.fromHtml(entity.content,new URLImageParser(content),null));
        ImageLoaderUtil.getInstance().loadImage(entity.image,R.mipmap.img_default,activityImg);

        if(!TextUtils.isEmpty(entity.amount)){
            // When notContainsNum is true, the amount goes verbatim into priceText beside a bare
            // label; otherwise it is wrapped, so "80" shows as "活动价格：80元/位".
            if(CommonUtils.notContainsNum(entity.amount)){
                price.setText("活动价格：");
                price.setVisibility(View.VISIBLE);
                priceText.setText(entity.amount);
                priceText.setVisibility(View.VISIBLE);
            }else{
                price.setText("活动价格："+entity.amount+"元/位");
                price.setVisibility(View.VISIBLE);
            }
        }else{
            price.setVisibility(View.GONE);
        }

        if(!TextUtils.isEmpty(entity.assembly_place)){
            assemblyPlaceText.setText(entity.assembly_place);
            assemblyPlaceLayout.setVisibility(View.VISIBLE);
        }else{
            assemblyPlaceLayout.setVisibility(View.GONE);
        }

        // The cast requires apply_user to be an ArrayList at runtime.
        applyUserEntities = (ArrayList<ApplyUserEntity>) entity.apply_user;
        enrollAdapter.setDataList(applyUserEntities);

        // signup_expired: 0 未开始, 1 报名中, 2 已结束
        if(entity.signup_expired == 2){
            enrolledText.setText("已结束");
            enrolledText.setVisibility(View.VISIBLE);
            enroll.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.gray_text_ab));
            enroll.setEnabled(false);
        }else if(entity.signup_expired == 0){
            enrolledText.setText("未开始");
            enrolledText.setVisibility(View.VISIBLE);
            enroll.setBackgroundColor(ContextCompat.getColor(getActivity(),R.color.gray_text_ab));
            enroll.setEnabled(false);
        }else if(entity.signup_expired == 1){
            // Only the open state enables the button; any value other than 0, 1 or 2 leaves the
            // enabled state unchanged.
            enroll.setEnabled(true);
        }

        // The label is reset on every refresh and then overridden in order, and the last setText
        // wins; a full activity the user already joined shows the cancel label, so the user can
        // still cancel.
        enroll.setText("我要报名");

        if(entity.apply_number_full == 1){
            enroll.setText("报名已满");
            enroll.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.gray_text_ab));
        }

        if(entity.apply_state == 1){
            enroll.setText("取消报名");
        }
    }

    /**
     * Sends an empty user id when none is stored; on success with a non-null result, it replaces
     * entity and redraws, and otherwise it shows the server message or error text as a toast.
     */
    private void getData(){
        APIWrapper.getAPIService()
                .getCarRentalBenefitsDetails(TextUtils.isEmpty(AppApplication.getInstance().getUserId_2())?"":AppApplication.getInstance().getUserId_2(),activityId)
                .compose(new RxHelper<PhpResponse<CarRentalBenefits>>().io_main_fragment(CarLoversDetailsFragment.this))
                .subscribe(new RxSubscriber<PhpResponse<CarRentalBenefits>>(getActivity()) {
                    @Override
                    public void _onNext(PhpResponse<CarRentalBenefits> response) {
                        if(response.isSuccess()){
                            if(response.result!=null){
                                entity = response.result;
                                refreshUI(entity);
                            }
                        }else{
                            ToastUtil.show(getActivity(),response.message);
                        }
                    }
                    @Override
                    public void _onError(String msg) {
                        ToastUtil.show(getActivity(),msg);
                    }
                });
    }

    /**
     * Cancels by the stored order_id; on success, it restores the sign-up label, drops the current
     * user from the applicant list and hides the status text.
     */
    private void cancelEnroll(){
        APIWrapper.getAPIService()
                .cancelEnrollActivity(AppApplication.getInstance().getUserId_2(),entity.order_id)
                .compose(new RxHelper<PhpResponse>().io_main((RxAppCompatActivity) getActivity()))
                .subscribe(new RxSubscriber<PhpResponse>(getActivity()) {
                    @Override
                    public void _onNext(PhpResponse response) {
                        if(response.isSuccess()){
                            enroll.setText("我要报名");
                            // The break after the first match keeps the index valid after remove,
                            // and it drops only one entry even when duplicates exist.
                            for(int i=0;i<applyUserEntities.size();i++){
                                if(applyUserEntities.get(i).username.equals(AppApplication.getInstance().getUserId_2())){
                                    applyUserEntities.remove(i);
                                    break;
                                }
                            }
                            enrollAdapter.setDataList(applyUserEntities);
                            enrolledText.setVisibility(View.GONE);
                            ToastUtil.show(getActivity(),"取消报名成功!");
                        }else{
                            ToastUtil.show(getActivity(),response.message);
                        }
                    }
                    @Override
                    public void _onError(String msg) {
                        ToastUtil.show(getActivity(),msg);
                    }
                });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserEnrolledEvent(UpdateCarLoversDetailsEvent event){
        // This line sets the field; from the next line on, a local named entity shadows it.
        this.entity.order_id = event.getOrderId();
        ApplyUserEntity entity = new ApplyUserEntity();
        entity.avatar_id = AppApplication.getInstance().getAvatarId();
        entity.username = event.getPhone();
        // The user is appended locally with their avatar and phone instead of reloading, and the
        // button switches to the cancel label.
        applyUserEntities.add(entity);
        enrollAdapter.setDataList(applyUserEntities);
        enroll.setText("取消报名");
        enrolledText.setVisibility(View.VISIBLE);
        enrolledText.setText("已报名");
    }

    //个人信息已更新
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserEnrolledEvent(UserInfoEvent event){
        // EventBus tells this handler from the enrollment one by its UserInfoEvent parameter; the
        // full reload redraws the whole screen.
        getData();
    }

    /**
     * Paints its bitmap field at the top-left corner once it is set, and draws nothing while it is
     * null.
     */
    public class URLDrawable extends BitmapDrawable {

        protected Bitmap bitmap;

        @Override
        public void draw(Canvas canvas) {
            if (bitmap != null) {
                canvas.drawBitmap(bitmap, 0, 0, getPaint());
            }
        }
    }

    /**
     * Image getter passed to Html.fromHtml; each call returns a new URLDrawable whose bitmap is
     * unset.
     */
    public class URLImageParser implements Html.ImageGetter {
        AppCompatTextView mTextView;
        public URLImageParser(AppCompatTextView textView) {
            this.mTextView = textView;
        }

        @Override
        public Drawable getDrawable(String source) {
            URLDrawable urlDrawable = new URLDrawable();

            Util.isOnMainThread();

            return urlDrawable;
        }
    }
    /**
     * Renders a drawable into a new bitmap of its intrinsic size, using RGB_565 only when the
     * drawable reports itself opaque.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) { // 取 drawable 的长宽
        int w = drawable.getIntrinsicWidth();
        int h = drawable.getIntrinsicHeight(); // 取 drawable 的颜色格式
        Bitmap.Config config = drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
                : Bitmap.Config.RGB_565;
        // createBitmap throws for a width or height of zero or less, and a drawable with no
        // intrinsic size reports -1.
        Bitmap bitmap = Bitmap.createBitmap(w, h, config); // 建立对应 bitmap
        // 建立对应 bitmap 的画布
        Canvas canvas = new Canvas(bitmap);
        // Draw paints only inside the bounds, and this call also permanently changes the caller's
        // drawable bounds.
        drawable.setBounds(0, 0, w, h); // 把 drawable 内容画到画布中
        drawable.draw(canvas);
        return bitmap;
    }

}
