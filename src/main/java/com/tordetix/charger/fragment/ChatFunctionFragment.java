/*
 * Provides the chat screen's function panel, with one button to take a photo and one to pick an
 * image. Each button checks its runtime permissions first. If they are granted, it starts the
 * picker; if not, it requests them, and onRequestPermissionsResult either resumes the action or
 * shows a toast. When a result arrives with code 101, the image file at the returned path is
 * decoded and compressed, and that path is posted as a MessageInfo on the default EventBus. Other
 * parts of the chat pick it up from there.
 */
package com.tordetix.charger.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tordetix.charger.R;
import com.tordetix.charger.base.BaseChatFragment;
import com.tordetix.charger.entity.chat.MessageInfo;
import com.tordetix.middleware.util.CommonUtils;

import me.iwf.photopicker.PhotoPicker;

import org.greenrobot.eventbus.EventBus;

public class ChatFunctionFragment extends BaseChatFragment implements View.OnClickListener {
    /**
     * The inflated root is kept and returned on later onCreateView calls, so inflation and the
     * click listeners happen only once.
     */
    private View rootView;
    /**
     * Request codes 6 and 7 tell the two permission flows apart: 6 is the camera flow and 7 is the
     * gallery flow.
     */
    private static final int MY_PERMISSIONS_REQUEST_CALL_PHONE = 6;
    private static final int MY_PERMISSIONS_REQUEST_CALL_PHONE2 = 7;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_chat_function, container, false);
            rootView.findViewById(R.id.chat_function_photo).setOnClickListener(this);
            rootView.findViewById(R.id.chat_function_photograph).setOnClickListener(this);
        }

        return rootView;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.chat_function_photograph) {
            // Runtime permissions exist only from API 23; on older versions they are granted at
            // install, so the camera opens directly.
            if (Build.VERSION.SDK_INT >= 23) {
                // The camera flow needs both camera and storage-write access before it starts.
                if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                        && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    takePhoto();
                } else {
                    requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, MY_PERMISSIONS_REQUEST_CALL_PHONE);
                }
            } else {
                takePhoto();
            }
        } else if (view.getId() == R.id.chat_function_photo) {
            // The gallery flow checks only storage-write access and has no API-level branch.
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        MY_PERMISSIONS_REQUEST_CALL_PHONE2);
            } else {
                choosePhoto();
            }
        }
    }

    private void takePhoto() {
        // setOpenCamera(true) makes the picker open the camera.
        PhotoPicker.builder().setOpenCamera(true).start(getActivity());
    }

    private void choosePhoto() {
        // One picker; its uncropped pick returns to the chat screen, which sends it as an image.
        PhotoPicker.builder()
                .setPhotoCount(1)
                .setPreviewEnabled(false)
                .setCrop(false)
                .setCropColors(R.color.colorPrimary, android.R.color.black)
                .start(getActivity());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_OK, such as a cancel, is ignored.
        if (resultCode == Activity.RESULT_OK) {
            // Only request code 101 is handled; any other code is dropped.
            if (requestCode == 101) {
                String imagePath = data.getStringExtra("CAMEAR_PATH");
                MessageInfo message = new MessageInfo();
                BitmapFactory.Options BitmapFactoryOptbjs = new BitmapFactory.Options();
                // RGB_565 uses 2 bytes per pixel instead of 4, so a 4000x3000 photo decodes to
                // about 24 MB instead of 48 MB.
                BitmapFactoryOptbjs.inPreferredConfig = Bitmap.Config.RGB_565;
                Bitmap bitmap = BitmapFactory.decodeFile(imagePath, BitmapFactoryOptbjs);
                // The message carries the same imagePath that was passed for compression.
                CommonUtils.compressBitmap(bitmap, imagePath);
                message.setImageUrl(imagePath);
                // Posted on the default EventBus; any subscriber to MessageInfo receives it.
                EventBus.getDefault().post(message);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The two codes are checked separately. A denial shows a toast and does not ask again.
        if (requestCode == MY_PERMISSIONS_REQUEST_CALL_PHONE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                takePhoto();
            } else {
                toastShow("请同意系统权限后继续");
            }
        }
        if (requestCode == MY_PERMISSIONS_REQUEST_CALL_PHONE2) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                choosePhoto();
            } else {
                toastShow("请同意系统权限后继续");
            }
        }

        // Called after the local handling so the base class also sees every permission result.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
