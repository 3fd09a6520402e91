/*
 * Drives the app through its first run in Robolectric, using native graphics on a 360x640 dp xhdpi
 * screen. start() sets up the welcome activity, then repeatedly takes the intent the current
 * activity started, builds that activity, and runs the main looper before each step. At each step,
 * show() prints the visible texts of a window and saves a PNG of its drawn decor view. The order
 * matters: each next() takes the intent started by the previous click, and the tabs are clicked on
 * the main activity kept from before the login.
 */
package com.tordetix.charger;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.tordetix.charger.ui.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The README's start command (not part of the test run): starts the backend stand-in, then the app
 * from its launcher as Android would, accepts the privacy dialog, follows the app from screen to
 * screen (guide, main screen, login with the stand-in's seed user, the tabs), prints what each
 * screen shows and writes a PNG of each under target/screens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = RunningServicesShadow.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        TestBackend.start();
        // setup() takes the activity through create, start, resume and visible.
        Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        idle();
        show("1-welcome", welcome.getWindow().getDecorView());
        // The latest dialog shown is the privacy dialog that the welcome screen opened.
        Dialog privacy = ShadowDialog.getLatestDialog();
        show("2-privacy", privacy.getWindow().getDecorView());
        privacy.findViewById(R.id.btn_enter).performClick();
        Activity guide = next(welcome);
        show("3-guide", guide.getWindow().getDecorView());
        android.support.v4.view.ViewPager pager = guide.findViewById(R.id.guide_pager);
        // Jumps to the third page without a smooth scroll.
        pager.setCurrentItem(2, false);
        idle();
        // Looks up the enter button in the pager's last child view.
        pager.getChildAt(pager.getChildCount() - 1).findViewById(R.id.guide_enter).performClick();
        Activity main = next(guide);
        show("4-main", main.getWindow().getDecorView());
        // a guest's wallet tab asks for a login: the seed user of the stand-in logs in
        main.findViewById(R.id.tab_wallet_layout).performClick();
        Activity login = next(main);
        ((EditText) login.findViewById(R.id.account_editor)).setText("13800138000");
        ((EditText) login.findViewById(R.id.psw_editor)).setText("123456");
        ((CheckBox) login.findViewById(R.id.instruction)).setChecked(true);
        show("5-login", login.getWindow().getDecorView());
        // The login is not followed with next(); the loop below reuses the main activity built
        // earlier.
        login.findViewById(R.id.login).performClick();
        idle();
        int[] tabs = {R.id.tab_wallet_layout, R.id.tab_order_layout, R.id.tab_me_layout};
        String[] names = {"6-wallet", "7-orders", "8-me"};
        for (int i = 0; i < tabs.length; i++) {
            main.findViewById(tabs[i]).performClick();
            idle();
            show(names[i], main.getWindow().getDecorView());
        }
    }

    private static Activity next(Activity from) {
        // Each call takes the next started intent off the activity's queue, so one click is
        // matched with one next().
        Intent intent = shadowOf(from).getNextStartedActivity();
        // The intent is handed to the builder so the new activity sees its extras.
        Activity next = Robolectric.buildActivity(loadActivity(intent), intent).setup().get();
        idle();
        return next;
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> loadActivity(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void idle() {
        for (int i = 0; i < 50; i++) {
            // Each of the 50 rounds advances the main looper by 100 ms of clock time (5 s in all),
            // and the real 20 ms pause lets work on other threads post its results before the next
            // round.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private static void show(String name, View root) throws Exception {
        StringBuilder texts = new StringBuilder();
        collect(root, texts);
        System.out.println("== " + name + ":" + texts);
        // Math.max keeps both sizes at least 1, since createBitmap rejects zero sizes, for example
        // for a window not yet laid out.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File out = new File("target/screens/" + name + ".png");
        // Creates target/screens under the working directory if it is missing.
        out.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("   screenshot " + out.getAbsolutePath());
    }

    private static void collect(View view, StringBuilder texts) {
        // INVISIBLE and GONE views are skipped together with all their children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // EditText and CheckBox are TextViews too, so typed values and box labels appear in the
        // output.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append("\n   ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
