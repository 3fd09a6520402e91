/*
 * Builds the emoji panel once. It turns each code point in EMOJI into a string, appends the delete
 * key as the last cell and feeds the strings to a plain ArrayAdapter over a GridView. Tap handling
 * is not done here but by the listener from GlobalOnItemClickManagerUtils, which receives grid
 * positions into that same list.
 */
package com.tordetix.charger.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;

import com.tordetix.charger.R;
import com.tordetix.charger.base.BaseChatFragment;
import com.tordetix.charger.utils.chat.GlobalOnItemClickManagerUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Emoji panel under the chat input: a grid of emoji and a delete key. Taps go through
 * GlobalOnItemClickManagerUtils into the chat's EditText.
 */
public class ChatEmotionFragment extends BaseChatFragment {

    /**
     * Unicode code points listed in display order; the 35 values plus the delete key give 36 grid
     * cells, with the delete key at position 35.
     */
    private static final int[] EMOJI = {
            0x1F600, 0x1F601, 0x1F602, 0x1F603, 0x1F604, 0x1F605, 0x1F606, 0x1F609, 0x1F60A, 0x1F60B,
            0x1F60D, 0x1F60E, 0x1F60F, 0x1F610, 0x1F612, 0x1F613, 0x1F614, 0x1F618, 0x1F61C, 0x1F620,
            0x1F622, 0x1F62D, 0x1F631, 0x1F633, 0x1F637, 0x1F44D, 0x1F44C, 0x1F44F, 0x1F64F, 0x1F60C,
            0x2764, 0x1F339, 0x1F389, 0x1F697, 0x26A1
    };

    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is cached, so a later onCreateView call reuses it with its adapter and
        // listener instead of building the grid again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_chat_emotion, container, false);
            GridView grid = (GridView) rootView.findViewById(R.id.emotion_grid);
            List<String> items = new ArrayList<>();
            for (int codePoint : EMOJI) {
                // Character.toChars yields two chars (a surrogate pair) for code points above
                // 0xFFFF and one char for those below, so each string is one whole emoji.
                items.add(new String(Character.toChars(codePoint)));
            }
            // Added after the loop so the delete key is always the last cell, whatever the number
            // of emoji.
            items.add(GlobalOnItemClickManagerUtils.DELETE_KEY);
            grid.setAdapter(new ArrayAdapter<>(getActivity(), R.layout.item_chat_emotion, items));
            grid.setOnItemClickListener(GlobalOnItemClickManagerUtils.getInstance(getActivity())
                    .getOnItemClickListener());
        }
        return rootView;
    }
}
