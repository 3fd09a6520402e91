package com.tordetix.charger.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.tordetix.charger.R;
import com.tordetix.common.base.BaseActivity;
import com.tordetix.middleware.util.ToastUtil;
import com.xys.libzxing.zxing.utils.CodeValidateUtils;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.EnumMap;
import java.util.Map;

/**
 * Scans a charger's QR code with zxing and returns it to the caller as extras "result" (the
 * code) and "isOwn" (a bare charger serial, as CodeValidateUtils.isCodeNo accepts it, belongs
 * to a private charger; a public charger's QR code carries a "?code=" link).
 * <p>
 * The camera is a device: this stand-in takes its frame from the image file named by the
 * system property {@value #PROP_IMAGE}.
 */
public class CaptureActivity2 extends BaseActivity {

    public static final String PROP_IMAGE = "charger.scan.image";

    private ImageView mPreview;
    private TextView mHint;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_capture2;
    }

    @Override
    public void initView() {
        setCustomTitle(R.string.title_scan);
        mPreview = (ImageView) findView(R.id.capture_preview);
        mHint = (TextView) findView(R.id.capture_hint);
    }

    @Override
    public void initData() {
        Bitmap frame = readFrame(System.getProperty(PROP_IMAGE));
        if (frame == null) {
            mHint.setText(R.string.scan_no_camera);
            return;
        }
        mPreview.setImageBitmap(frame);
        String code = decode(frame);
        if (TextUtils.isEmpty(code)) {
            mHint.setText(R.string.scan_not_found);
            ToastUtil.show(this, R.string.scan_not_found);
            return;
        }
        Intent data = new Intent();
        data.putExtra("result", code);
        data.putExtra("isOwn", CodeValidateUtils.isCodeNo(code));
        setResult(RESULT_OK, data);
        finish();
    }

    private Bitmap readFrame(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        try (InputStream in = new FileInputStream(path)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        }
    }

    private String decode(Bitmap frame) {
        int width = frame.getWidth();
        int height = frame.getHeight();
        int[] pixels = new int[width * height];
        frame.getPixels(pixels, 0, width, 0, 0, width, height);
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        try {
            BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
            return new MultiFormatReader().decode(bitmap, hints).getText().trim();
        } catch (ReaderException e) {
            return null;
        }
    }
}
