/*
 * Drives the engineer service list and the chat screen under Robolectric, each test starting with
 * a logged-in seeded phone and fixed latitude and longitude stored in AppConfig. Tests reach a
 * chat through openChat, which taps the install button on an engineer row, takes the
 * ConversationActivity it starts and waits for the greeting; send only fills the input and taps
 * the send button. The view walkers findSpinner, findRecycler and countVisible search the chat's
 * view tree depth-first, so checks on sending progress, failures and picture bubbles see only what
 * is shown. The picture tests answer the started picker with a freshly written PNG through
 * Robolectric's result delivery.
 */
package com.tordetix.charger;

import static com.tordetix.charger.Ui.findText;
import static com.tordetix.charger.Ui.lastToast;
import static com.tordetix.charger.Ui.latestDialog;
import static com.tordetix.charger.Ui.next;
import static com.tordetix.charger.Ui.row;
import static com.tordetix.charger.Ui.start;
import static com.tordetix.charger.Ui.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import com.tordetix.charger.api.APIWrapper;
import com.tordetix.charger.ui.ChargeServiceListActivity;
import com.tordetix.charger.ui.ConversationActivity;
import com.tordetix.charger.ui.ConversationListActivity;
import com.tordetix.middleware.AppConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/** Service engineers and the chat with them, through the screens. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp") // a tall screen, so every row of the short lists is laid out
public class ChatFlowTest {

    @Before
    public void setUp() {
        // The backend is started and then reset before logging in, so every test begins from the
        // same seeded data whatever earlier tests sent or deleted.
        TestBackend.start();
        TestBackend.reset();
        TestBackend.login("13800138000");
        // Every test gets the same position values in the app config before any screen is created.
        AppConfig config = AppConfig.getAppConfig(RuntimeEnvironment.getApplication());
        config.set("latitude", "39.90");
        config.set("longitude", "116.40");
    }

    /**
     * Returns the row that row() finds for the text 距离您, once such a row exists; the lookup runs
     * again after the wait because the waited-for result is not kept.
     */
    private static View firstEngineer(ChargeServiceListActivity services) {
        RecyclerView list = services.findViewById(R.id.recycler_view);
        waitUntil("engineers listed", () -> row(list, "距离您") != null);
        return row(list, "距离您");
    }

    /** Opens the install chat with the first engineer of the list and waits for its greeting. */
    private static ConversationActivity openChat(ChargeServiceListActivity services) {
        // Tapping mInstallBtn on that row starts the chat, and next() picks up the
        // ConversationActivity started from the service list.
        firstEngineer(services).findViewById(R.id.mInstallBtn).performClick();
        ConversationActivity chat = next(services, ConversationActivity.class);
        // Tests count or search chat items only after the greeting is shown, so the greeting's own
        // arrival is not taken for the test's message.
        waitUntil("greeting", () -> findText(chat.findViewById(R.id.chat_list), "您好！我是") != null);
        return chat;
    }

    /**
     * Does not wait for the message to appear or be delivered; each caller waits for the state it
     * needs.
     */
    private static void send(ConversationActivity chat, String text) {
        ((EditText) chat.findViewById(R.id.edit_text)).setText(text);
        chat.findViewById(R.id.emotion_send).performClick();
    }

    @Test
    public void serviceListShowsInstallersAndRepairersNearby() {
        // Without extras the list shows installers, whose rows show the install button.
        ChargeServiceListActivity installers = start(ChargeServiceListActivity.class);
        View row = firstEngineer(installers);
        assertEquals(View.VISIBLE, row.findViewById(R.id.mInstallBtn).getVisibility());

        // The same screen started with extra2_service_type 112 lists repairers, whose rows hide
        // the install button and show the repair button.
        Intent repair = new Intent(RuntimeEnvironment.getApplication(), ChargeServiceListActivity.class);
        repair.putExtra("extra2_service_type", 112);
        View repairer = firstEngineer(start(ChargeServiceListActivity.class, repair));
        assertEquals(View.GONE, repairer.findViewById(R.id.mInstallBtn).getVisibility());
        assertEquals(View.VISIBLE, repairer.findViewById(R.id.mRepairBtn).getVisibility());
    }

    @Test
    public void sentTextShowsInTheChatAndInTheConversationList() {
        ChargeServiceListActivity services = start(ChargeServiceListActivity.class);
        ConversationActivity chat = openChat(services);
        send(chat, "请问多久能上门安装？");
        View chatList = chat.findViewById(R.id.chat_list);
        waitUntil("message shown", () -> findText(chatList, "请问多久能上门安装？") != null);
        // An empty input right after the tap shows the send handler cleared the text.
        assertEquals("", ((EditText) chat.findViewById(R.id.edit_text)).getText().toString());
        // The message counts as delivered once no shown chat_item_progress spinner is left in the
        // chat list.
        waitUntil("sent", () -> findSpinner(chatList) == null);

        // The engineer's name is read from the first service-list row's mUserNameLabel, keeping
        // the text before the first hyphen; a label "A-B" gives "A", which must then show in the
        // conversation list.
        chat.finish();
        ConversationListActivity history = start(ConversationListActivity.class);
        String engineer = ((android.widget.TextView) firstEngineer(services).findViewById(R.id.mUserNameLabel))
                .getText().toString().split("-")[0];
        waitUntil("conversation listed", () -> findText(history, engineer) != null);
    }

    @Test
    public void engineerMessageAfterTheGreetingArrivesThroughThePoll() {
        ConversationActivity chat = openChat(start(ChargeServiceListActivity.class));
        // The engineer's phone comes from the extra the chat was started with, so the reply goes
        // into this same conversation.
        String engineer = chat.getIntent().getStringExtra("extra2_chat_phone");
        // blockingFirst waits for the call's first result, so the message exists on the backend
        // before the chat is checked; the chat must then show it without any user action.
        APIWrapper.getAPIService().send2MeMessage("13800138000", engineer, 1, "明天上午上门").blockingFirst();
        waitUntil("reply polled", () -> findText(chat.findViewById(R.id.chat_list), "明天上午上门") != null);
    }

    /** A visible sending spinner in the chat, or null. */
    private static View findSpinner(View root) {
        // The root counts only when it has the chat_item_progress id and isShown, which also needs
        // every ancestor visible; otherwise children are searched in order and the first match is
        // returned.
        if (root.getId() == R.id.chat_item_progress && root.isShown()) {
            return root;
        }
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findSpinner(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void blankMessageIsNotSent() {
        ConversationActivity chat = openChat(start(ChargeServiceListActivity.class));
        // The first RecyclerView inside chat_list is used, so the check holds whether chat_list is
        // the recycler itself or a layout around it.
        RecyclerView.Adapter<?> adapter = ((RecyclerView) findRecycler(chat.findViewById(R.id.chat_list))).getAdapter();
        int before = adapter.getItemCount();
        send(chat, "   ");
        // Whitespace alone leaves emotion_send GONE and the adapter's item count unchanged.
        assertEquals(View.GONE, chat.findViewById(R.id.emotion_send).getVisibility());
        assertEquals(before, adapter.getItemCount());
    }

    /**
     * root must be a RecyclerView or a ViewGroup; only ViewGroup children are descended into, and
     * a RecyclerView is itself a ViewGroup.
     */
    private static View findRecycler(View root) {
        if (root instanceof RecyclerView) {
            return root;
        }
        android.view.ViewGroup group = (android.view.ViewGroup) root;
        for (int i = 0; i < group.getChildCount(); i++) {
            if (group.getChildAt(i) instanceof android.view.ViewGroup) {
                View found = findRecycler(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void pickedPictureIsSent() throws Exception {
        ConversationActivity chat = openChat(start(ChargeServiceListActivity.class));
        // The add button opens the picker directly, answered under request code 233.
        pickAPictureAndSeeItSent(chat, chat.findViewById(R.id.emotion_add), 233);
    }

    @Test
    public void albumAndCameraButtonsOfThePanelSendThePicture() throws Exception {
        ConversationActivity chat = openChat(start(ChargeServiceListActivity.class));
        // The album button needs WRITE_EXTERNAL_STORAGE before its tap; CAMERA is granted later,
        // just before the camera button's tap.
        shadowOf(chat.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        chat.findViewById(R.id.emotion_button).performClick(); // lays out the panel's page beside the emojis
        waitUntil("panel", () -> chat.findViewById(R.id.chat_function_photo) != null);
        pickAPictureAndSeeItSent(chat, chat.findViewById(R.id.chat_function_photo), 233);
        shadowOf(chat.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // The camera button expects request code 101, the album button 233; both are answered with
        // the same result intent.
        pickAPictureAndSeeItSent(chat, chat.findViewById(R.id.chat_function_photograph), 101);
    }

    private static void pickAPictureAndSeeItSent(ConversationActivity chat, View button, int requestCode) throws Exception {
        // getNextStartedActivityForResult removes each intent it returns, so this loop empties the
        // queue and the next intent read below can only come from this tap.
        while (shadowOf(chat).getNextStartedActivityForResult() != null) {
            // drops the screens started before the tap
        }
        View chatList = chat.findViewById(R.id.chat_list);
        // The shown picture count before the tap is the baseline; the bubble wait needs a count
        // above it, so a picture already in the chat cannot satisfy it.
        int pictures = countVisible(chatList, R.id.chat_item_content_image);
        button.performClick();
        // A 40x30 PNG at quality 100 is written before the result is delivered, so the path handed
        // back points at a real decodable image.
        File picture = File.createTempFile("chat", ".png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ShadowActivity.IntentForResult picker = shadowOf(chat).getNextStartedActivityForResult();
        // Exactly one activity must have been started for result with the expected code; the
        // assertNull shows the tap started no second one.
        assertEquals(requestCode, picker.requestCode);
        assertNull(shadowOf(chat).getNextStartedActivityForResult());
        Intent result = new Intent();
        ArrayList<String> photos = new ArrayList<>();
        photos.add(picture.getAbsolutePath());
        // The path goes both in the one-item SELECTED_PHOTOS list and in CAMEAR_PATH, so the same
        // intent answers either the album or the camera request.
        result.putStringArrayListExtra("SELECTED_PHOTOS", photos);
        result.putExtra("CAMEAR_PATH", picture.getAbsolutePath());
        // The chat receives RESULT_OK for picker.intent as if the picker screen had returned.
        shadowOf(chat).receiveResult(picker.intent, Activity.RESULT_OK, result);

        waitUntil("picture bubble", () -> countVisible(chatList, R.id.chat_item_content_image) > pictures);
        // Sending counts as finished only when no spinner is shown and no chat_item_fail marker is
        // visible anywhere in the list.
        waitUntil("picture sent", () -> findSpinner(chatList) == null && !hasVisible(chatList, R.id.chat_item_fail));
    }

    private static boolean hasVisible(View root, int id) {
        return countVisible(root, id) > 0;
    }

    private static int countVisible(View root, int id) {
        // The root adds one when it has the id and isShown, then every descendant is counted too;
        // two shown picture bubbles and one hidden one give 2.
        int count = root.getId() == id && root.isShown() ? 1 : 0;
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                count += countVisible(group.getChildAt(i), id);
            }
        }
        return count;
    }

    @Test
    public void tappedEmojiGoesIntoTheInputAndDeleteRemovesIt() {
        ConversationActivity chat = openChat(start(ChargeServiceListActivity.class));
        chat.findViewById(R.id.emotion_button).performClick();
        assertEquals(View.VISIBLE, chat.findViewById(R.id.emotion_layout).getVisibility());
        waitUntil("emoji grid", () -> chat.findViewById(R.id.emotion_grid) != null);
        GridView grid = chat.findViewById(R.id.emotion_grid);
        EditText input = chat.findViewById(R.id.edit_text);
        // The cursor is placed after 好, so the inserted emoji lands at the end of the text.
        input.setText("好");
        input.setSelection(1);
        // Grid position 0 inserts the first emoji; the expected text is 好 followed by a surrogate
        // pair, one code point stored as two chars.
        grid.performItemClick(null, 0, 0);
        assertEquals("好\uD83D\uDE00", input.getText().toString());
        assertEquals(View.VISIBLE, chat.findViewById(R.id.emotion_send).getVisibility());
        // The last grid position deletes: it removes the whole emoji, both chars of the pair,
        // leaving 好.
        grid.performItemClick(null, grid.getAdapter().getCount() - 1, 0);
        assertEquals("好", input.getText().toString());

        // Back with the panel open hides emotion_layout.
        chat.onBackPressed();
        assertEquals(View.GONE, chat.findViewById(R.id.emotion_layout).getVisibility());
    }

    @Test
    public void deleteAllConversations() {
        ChargeServiceListActivity services = start(ChargeServiceListActivity.class);
        // The send is not waited for here; the conversation-list wait below covers it.
        send(openChat(services), "在吗");
        ConversationListActivity history = start(ConversationListActivity.class);
        RecyclerView list = history.findViewById(R.id.recycler_view);
        waitUntil("conversation listed", () -> hasVisible(list, R.id.mUserNameLabel));
        // onRightClick opens a dialog, and its positive button clears the list.
        history.onRightClick();
        ((AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil("list cleared", () -> !hasVisible(list, R.id.mUserNameLabel));

        ConversationListActivity again = start(ConversationListActivity.class);
        // An emptied list gives no row to wait for, so a fresh list screen gets one second of wall
        // time to load before rows are checked as absent.
        long loaded = System.currentTimeMillis() + 1000;
        waitUntil("list reloaded", () -> System.currentTimeMillis() > loaded);
        assertFalse(hasVisible(again.findViewById(R.id.recycler_view), R.id.mUserNameLabel));
        // With no conversations left, the right button shows the label_no_chat_his toast.
        again.onRightClick();
        assertEquals(again.getString(R.string.label_no_chat_his), lastToast());
    }
}
