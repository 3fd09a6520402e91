/*
 * Builds a fault report from three parts: fault-kind checkboxes created from the server list, free
 * text, and an optional photo that is uploaded as soon as it is picked. A fresh relation id is
 * kept only after the upload returns an attachment id. submit sends that id together with the
 * joined text, the site number and the terminal code, with empty strings in place of missing
 * values. A successful submit closes the screen; failures are shown as toasts and leave it open.
 */
package com.tordetix.charger.ui;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.tordetix.charger.AppApplication;
import com.tordetix.charger.R;
import com.tordetix.charger.api.APIWrapper;
import com.tordetix.charger.entity.CommonListResponse;
import com.tordetix.charger.entity.FileResponse;
import com.tordetix.charger.entity.RepairEntity;
import com.tordetix.charger.widget.AutoWarpGroup;
import com.tordetix.common.api.util.RxHelper;
import com.tordetix.common.api.util.RxSubscriber;
import com.tordetix.common.base.BaseActivity;
import com.tordetix.common.bean.Response;
import com.tordetix.imageloader.ImageLoaderUtil;
import com.tordetix.middleware.util.ToastUtil;

import java.io.File;
import java.util.UUID;

import me.iwf.photopicker.PhotoPicker;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * Reports a fault of a station (extra "extra2_charger_repair_site_number", from the station
 * details) or of one charger (extra "extra2_charger_repair_terminalcode", from the charge
 * screen): the fault kinds come from getRepairList and are ticked, details are typed, a photo
 * may be added; submitRepair sends the report.
 */
public class ChargerRepairActivity extends BaseActivity {

    /**
     * Request code that onActivityResult requires before it handles a picked photo.
     */
    private static final int REQUEST_PHOTO = 101;

    private AutoWarpGroup mRepairKindGroup;
    private EditText mRepairDetailsEt;
    private ImageView mAddPhotoImg;
    private String mSiteNumber;
    private String mTerminalCode;
    /** Relation id the uploaded photo is filed under; empty while there is no photo. */
    private String mAttachRelaId = "";

    @Override
    protected int getLayoutId() {
        return R.layout.activity_charger_repair;
    }

    @Override
    public void initView() {
        // Either extra may be missing; each stays null here and becomes an empty string when shown
        // or sent.
        mSiteNumber = getIntent().getStringExtra("extra2_charger_repair_site_number");
        mTerminalCode = getIntent().getStringExtra("extra2_charger_repair_terminalcode");
        mRepairKindGroup = (AutoWarpGroup) findViewById(R.id.mRepairKindGroup);
        mRepairDetailsEt = (EditText) findViewById(R.id.mRepairDetailsEt);
        mAddPhotoImg = (ImageView) findViewById(R.id.mAddPhotoImg);
        TextView target = (TextView) findViewById(R.id.mRepairTargetLabel);
        // A terminal code wins over a site number: with both extras set, the label names the
        // terminal.
        target.setText(!TextUtils.isEmpty(mTerminalCode)
                ? getString(R.string.label_repair_terminal, mTerminalCode)
                : getString(R.string.label_repair_site, mSiteNumber == null ? "" : mSiteNumber));
        // Both clicks go to onClick below, which tells them apart by view id.
        mAddPhotoImg.setOnClickListener(this);
        findViewById(R.id.mSubmitRepairBtn).setOnClickListener(this);
    }

    @Override
    public void initData() {
        APIWrapper.getAPIService().getRepairList()
                .compose(new RxHelper<CommonListResponse<RepairEntity>>("").io_main(this))
                .subscribe(new RxSubscriber<CommonListResponse<RepairEntity>>(this) {
                    @Override
                    public void _onNext(CommonListResponse<RepairEntity> response) {
                        // Cleared first so a repeated load never leaves old checkboxes beside new
                        // ones; a reply without a list leaves the group empty.
                        mRepairKindGroup.removeAllViews();
                        if (response.data == null || response.data.list == null) {
                            return;
                        }
                        for (RepairEntity entity : response.data.list) {
                            CheckBox checkBox = new CheckBox(ChargerRepairActivity.this);
                            // Only the content text is kept, so the report carries checkbox
                            // labels, not entity ids.
                            checkBox.setText(entity.content);
                            mRepairKindGroup.addView(checkBox);
                        }
                    }

                    @Override
                    public void _onError(String msg) {
                        ToastUtil.show(ChargerRepairActivity.this, msg);
                    }
                });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.mAddPhotoImg) {
            // At most one photo, with no preview step; the picked file comes back in
            // onActivityResult.
            PhotoPicker.builder()
                    .setPhotoCount(1)
                    .setPreviewEnabled(false)
                    .start(this);
        } else if (v.getId() == R.id.mSubmitRepairBtn) {
            submit();
        }
    }

    /** The ticked kinds, then the typed details, joined into the report text. */
    private String repairDetails() {
        StringBuilder details = new StringBuilder();
        // Only checked CheckBox children count; any other child view of the group is skipped.
        for (int i = 0; i < mRepairKindGroup.getChildCount(); i++) {
            View view = mRepairKindGroup.getChildAt(i);
            if (view instanceof CheckBox && ((CheckBox) view).isChecked()) {
                // The separator goes only between entries, never first. E.g. kinds A and B ticked
                // plus text x give "A；B；x", and nothing ticked with text x gives "x".
                if (details.length() > 0) details.append("；");
                details.append(((CheckBox) view).getText());
            }
        }
        // Trimmed, so text made only of spaces adds nothing to the report.
        String text = mRepairDetailsEt.getText().toString().trim();
        if (!TextUtils.isEmpty(text)) {
            if (details.length() > 0) details.append("；");
            details.append(text);
        }
        return details.toString();
    }

    private void submit() {
        String details = repairDetails();
        // Nothing ticked and no text means nothing is sent; a photo alone is not enough.
        if (TextUtils.isEmpty(details)) {
            ToastUtil.show(this, getString(R.string.hint_repair_empty));
            return;
        }
        // mAttachRelaId stays at its initial empty value unless an upload succeeded.
        APIWrapper.getAPIService().submitRepair(AppApplication.getInstance().getToken(),
                mSiteNumber == null ? "" : mSiteNumber, mTerminalCode == null ? "" : mTerminalCode,
                details, mAttachRelaId)
                .compose(new RxHelper<Response>("").io_main(this))
                .subscribe(new RxSubscriber<Response>(this) {
                    @Override
                    public void _onNext(Response response) {
                        // Only a success closes the screen; otherwise the server message is shown
                        // and the input stays for another try.
                        if (response.isSuccess()) {
                            ToastUtil.show(ChargerRepairActivity.this, getString(R.string.tip_repair_success));
                            finish();
                        } else {
                            ToastUtil.show(ChargerRepairActivity.this, response.message);
                        }
                    }

                    @Override
                    public void _onError(String msg) {
                        ToastUtil.show(ChargerRepairActivity.this, msg);
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Ignores cancelled picks, other request codes and results without data.
        if (resultCode != RESULT_OK || requestCode != REQUEST_PHOTO || data == null) {
            return;
        }
        // The picked path is read from the CAMEAR_PATH extra; an empty value leaves nothing to
        // upload.
        String path = data.getStringExtra("CAMEAR_PATH");
        if (TextUtils.isEmpty(path)) {
            return;
        }
        final File file = new File(path);
        // A new id for each pick: the 36-character UUID text without its 4 hyphens gives 32
        // characters. It is made before the upload but kept only on success.
        final String relaId = UUID.randomUUID().toString().replace("-", "");
        MultipartBody.Part part = MultipartBody.Part.createFormData("file", file.getName(),
                RequestBody.create(MediaType.parse("image/*"), file));
        // The text parts that follow the file are the literal "repair", a constant key string and
        // the relation id.
        APIWrapper.getAPIService().uploadFile(part,
                RequestBody.create(MediaType.parse("text/plain"), "repair"),
                RequestBody.create(MediaType.parse("text/plain"), "YOUR_GLAD_EYE_KEY"),
                RequestBody.create(MediaType.parse("text/plain"), relaId))
                .compose(new RxHelper<FileResponse>("").io_main(this))
                .subscribe(new RxSubscriber<FileResponse>(this) {
                    @Override
                    public void _onNext(FileResponse response) {
                        // A non-empty attaId counts as success: only then is the id adopted and
                        // the picked image shown in place of the add icon. A failed later upload
                        // keeps the earlier photo's id.
                        if (!TextUtils.isEmpty(response.attaId)) {
                            mAttachRelaId = relaId;
                            ImageLoaderUtil.getInstance().loadImage(Uri.fromFile(file), mAddPhotoImg);
                        } else {
                            ToastUtil.show(ChargerRepairActivity.this, response.message);
                        }
                    }

                    @Override
                    public void _onError(String msg) {
                        ToastUtil.show(ChargerRepairActivity.this, msg);
                    }
                });
    }

    @Override
    public void onRightClick() {
    }
}
