/*
 * Opens an image view full screen and waits for a sticky EventBus event carrying the image URL and
 * the thumbnail's size and screen position. On the first pre-draw it scales and shifts the view so
 * it covers the thumbnail, then animates to its own size and place over 250 ms. A tap closes it
 * with no exit transition. The registration made in onCreate is dropped in onDestroy.
 */
package com.tordetix.charger.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.tordetix.charger.R;
import com.tordetix.charger.entity.chat.FullImageInfo;
import com.tordetix.imageloader.ImageLoaderUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * A tapped chat picture shown full screen. It receives the picture and its on-screen bounds as a
 * sticky FullImageInfo, grows from those bounds, and a tap closes it.
 */
public class FullImageActivity extends AppCompatActivity {

    private ImageView mFullImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_image);
        mFullImage = (ImageView) findViewById(R.id.full_image);
        mFullImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                // Called right after finish so the screen goes away without the default window
                // animation.
                overridePendingTransition(0, 0);
            }
        });
        // Registering delivers the sticky event at once if it was posted before this activity
        // existed.
        EventBus.getDefault().register(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onFullImageInfo(final FullImageInfo info) {
        // Removed so a later FullImageActivity does not replay this image.
        EventBus.getDefault().removeStickyEvent(info);
        ImageLoaderUtil.getInstance().loadImage(info.getImageUrl(), R.mipmap.img_default, mFullImage);
        mFullImage.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Removed at once so this setup runs only for the first frame, not on every
                // redraw.
                mFullImage.getViewTreeObserver().removeOnPreDrawListener(this);
                int width = mFullImage.getWidth();
                int height = mFullImage.getHeight();
                // A zero size on either side would give a zero or infinite scale, so the animation
                // is skipped and the image stays as laid out.
                if (width == 0 || height == 0 || info.getWidth() == 0 || info.getHeight() == 0) {
                    return true;
                }
                // Start at the bubble's size and place, then grow to full screen.
                mFullImage.setPivotX(0);
                mFullImage.setPivotY(0);
                // E.g. a 270 px wide bubble and a 1080 px wide view give a start scale of 0.25,
                // pivoting on the top-left corner.
                mFullImage.setScaleX((float) info.getWidth() / width);
                mFullImage.setScaleY((float) info.getHeight() / height);
                int[] own = new int[2];
                mFullImage.getLocationOnScreen(own);
                // Moves the view's top-left onto the bubble's: a bubble at x 40 and a view at x 0
                // start at translation 40.
                mFullImage.setTranslationX(info.getLocationX() - own[0]);
                mFullImage.setTranslationY(info.getLocationY() - own[1]);
                mFullImage.animate().scaleX(1).scaleY(1).translationX(0).translationY(0)
                        .setDuration(250).start();
                // Returning true lets this frame draw with the start transform already applied.
                return true;
            }
        });
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
