/*
 * Holds its own list of messages, either replaced as a whole by addAll or extended by add, and
 * picks one of two layouts per row from the message type. Binding fills in the avatar, the text or
 * picture, and the send state. It also wires clicks that report the row's position at click time
 * to the one registered listener. Picture loads go through the shared handler, so they run after
 * binding.
 */
package com.tordetix.charger.engine.chatadapter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tordetix.charger.R;
import com.tordetix.charger.entity.chat.MessageInfo;
import com.tordetix.charger.utils.AppUtils;
import com.tordetix.imageloader.ImageLoaderUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Chat bubbles: received messages (type 1) on the left, sent ones (type 2) on the right, each
 * with its avatar and either text or a picture. A sent bubble shows a spinner while sending
 * (state 3) and a failure mark when it failed (state 4).
 * Pictures are loaded through {@link #handler}, so the screen can drop pending loads while the
 * list scrolls and rebind it when scrolling stops.
 */
public class ChatAdapter extends RecyclerView.Adapter<ChatAdapter.ChatViewHolder> {

    public static final int TYPE_RECEIVED = 1;
    public static final int TYPE_SENT = 2;
    public static final int STATE_SENDING = 3;
    public static final int STATE_FAILED = 4;

    /**
     * Public so the screen can call removeCallbacksAndMessages(null) while scrolling; a dropped
     * load leaves the placeholder until the row is bound again.
     */
    public Handler handler = new Handler(Looper.getMainLooper());

    private final Context mContext;
    private final List<MessageInfo> mMessages = new ArrayList<>();
    /**
     * Only one listener; a second call replaces the first.
     */
    private onItemClickListener mItemClickListener;

    public interface onItemClickListener {
        void onHeaderClick(int position);

        void onImageClick(View view, int position);

        void onVoiceClick(ImageView imageView, int position);
    }

    public ChatAdapter(Context context) {
        mContext = context;
    }

    public void addItemClickListener(onItemClickListener listener) {
        mItemClickListener = listener;
    }

    public void add(MessageInfo messageInfo) {
        mMessages.add(messageInfo);
        // Appends and animates just the new last row instead of rebinding the whole list.
        notifyItemInserted(mMessages.size() - 1);
    }

    /**
     * Shows exactly the given messages, in their order: the screen always passes its whole list,
     * so positions here match positions there.
     */
    public void addAll(Collection<MessageInfo> messages) {
        List<MessageInfo> copy = new ArrayList<>(messages);
        mMessages.clear();
        mMessages.addAll(copy);
        // Rebinds every row, since the new list may differ anywhere.
        notifyDataSetChanged();
    }

    public int getCount() {
        return mMessages.size();
    }

    @Override
    public int getItemCount() {
        return mMessages.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Any type other than 2, including unknown ones, is shown as received.
        return mMessages.get(position).getType() == TYPE_SENT ? TYPE_SENT : TYPE_RECEIVED;
    }

    @Override
    public ChatViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout = viewType == TYPE_SENT ? R.layout.item_chat_send : R.layout.item_chat_accept;
        return new ChatViewHolder(LayoutInflater.from(mContext).inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(final ChatViewHolder holder, int position) {
        final MessageInfo message = mMessages.get(position);
        bindHeader(holder.header, message.getHeader());
        // A picture is shown only when there is an address and no text; a message carrying both
        // shows its text.
        if (!TextUtils.isEmpty(message.getImageUrl()) && TextUtils.isEmpty(message.getContent())) {
            holder.text.setVisibility(View.GONE);
            holder.image.setVisibility(View.VISIBLE);
            // The placeholder is set first, so a recycled row does not show the previous message's
            // picture until the load arrives.
            holder.image.setImageResource(R.mipmap.img_default);
            final String url = message.getImageUrl();
            // Runs later on the main thread, after this bind returns; the screen can cancel it
            // through handler.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    ImageLoaderUtil.getInstance().loadImage(url, R.mipmap.img_default, holder.image);
                }
            });
        } else {
            holder.image.setVisibility(View.GONE);
            holder.text.setVisibility(View.VISIBLE);
            holder.text.setText(message.getContent());
        }
        // progress is null in a layout without the spinner. The fail mark is set only inside this
        // check, so any layout with a spinner must also have the fail view.
        if (holder.progress != null) {
            holder.progress.setVisibility(message.getSendState() == STATE_SENDING ? View.VISIBLE : View.GONE);
            holder.fail.setVisibility(message.getSendState() == STATE_FAILED ? View.VISIBLE : View.GONE);
        }
        holder.header.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mItemClickListener != null) {
                    // The position is read at click time, so it follows inserts made after
                    // binding; it is -1 (NO_POSITION) if the row was removed.
                    mItemClickListener.onHeaderClick(holder.getAdapterPosition());
                }
            }
        });
        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mItemClickListener != null) {
                    mItemClickListener.onImageClick(v, holder.getAdapterPosition());
                }
            }
        });
    }

    /**
     * An avatar is an address, or the number of one of the preset avatars.
     */
    private void bindHeader(ImageView header, String avatar) {
        // The http prefix also covers https addresses.
        if (!TextUtils.isEmpty(avatar) && avatar.startsWith("http")) {
            ImageLoaderUtil.getInstance().loadImage(avatar, R.mipmap.ic_avatar0, header);
            return;
        }
        // Null, empty or non-numeric avatars stay at index 0; for example "3" gives
        // AppUtils.getAvatar(3).
        int index = 0;
        try {
            index = Integer.parseInt(avatar);
        } catch (NumberFormatException e) {
            // no preset number: the default avatar
        }
        header.setImageResource(AppUtils.getAvatar(index));
    }

    static class ChatViewHolder extends RecyclerView.ViewHolder {
        final ImageView header;
        final TextView text;
        final ImageView image;
        final ProgressBar progress;
        final ImageView fail;

        ChatViewHolder(View itemView) {
            super(itemView);
            // Views missing from the inflated layout come back null; only progress is checked for
            // that before use.
            header = (ImageView) itemView.findViewById(R.id.chat_item_header);
            text = (TextView) itemView.findViewById(R.id.chat_item_content_text);
            image = (ImageView) itemView.findViewById(R.id.chat_item_content_image);
            progress = (ProgressBar) itemView.findViewById(R.id.chat_item_progress);
            fail = (ImageView) itemView.findViewById(R.id.chat_item_fail);
        }
    }
}
