/*
 * Binds chat messages to two row layouts. Messages of type 0 get view type 0 (item_chat_send), and
 * all others get 1 (item_chat_receive). convert resets the shared content and image views, fills
 * them by type2, and adds the send-state views only on view type 0 rows. Taps on a failure mark
 * call the owning ChatActivity to resend. Voice taps go through one MediaPlayer field, which each
 * new play replaces.
 */
package com.zalmero.app.ui.adapter.chat;

import android.content.Intent;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.GsonUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.souche.android.router.core.Router;
import com.zalmero.app.R;
import com.zalmero.app.bean.kotlin.MediaBean;
import com.zalmero.app.http.api.chat.MessageBean;
import com.zalmero.app.http.glide.GlideUtils;
import com.zalmero.app.ui.activity.ChatActivity;
import com.zalmero.app.ui.activity.MediaPreViewActivity;
import com.zalmero.app.util.DpUtils;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;

import timber.log.Timber;

/**
 * The rows of a conversation: own messages (type 0) on the right, the peer's on the left, each
 * with avatar (chatting_avatar), time and a body by type2: 0 text, 1 image (small url; a tap opens
 * the big one), 2 / 3 car or order card (image url, title content, extraobj.content below; a tap
 * routes extraobj.url), 7 voice (extraobj.length; a tap plays it), 8 video, 9 call invite,
 * 109 refused call. Own rows show sending progress ("1"), a retry mark ("2", calls the activity's
 * send again with the bean) or the read mark.
 */
public class ChatMessageAdapter extends BaseQuickAdapter<MessageBean, BaseViewHolder> {

    /**
     * Owner of the send methods that retry() calls, passing along the original bean.
     */
    private final ChatActivity activity;
    /** The peer's uid (every row's uid; the side comes from type). */
    private String ruid;
    /**
     * The single player for every row; each play releases the previous one, so at most one clip is
     * held at a time.
     */
    private MediaPlayer player;

    public ChatMessageAdapter(ChatActivity activity) {
        // This layout is only the base class default; onCreateDefViewHolder picks the real layout
        // by view type.
        super(R.layout.item_chat_receive);
        this.activity = activity;
    }

    public void setRuid(String uid) {
        this.ruid = uid;
    }

    @Override
    protected int getDefItemViewType(int position) {
        return getData().get(position).getType() == 0 ? 0 : 1;
    }

    @Override
    protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
        return createBaseViewHolder(parent, viewType == 0 ? R.layout.item_chat_send : R.layout.item_chat_receive);
    }

    @Override
    protected void convert(BaseViewHolder holder, MessageBean item) {
        holder.setText(R.id.tvTime, item.getPdate_txt());
        holder.setGone(R.id.tvTime, TextUtils.isEmpty(item.getPdate_txt()));
        GlideUtils.loadImgRound(getContext(), item.getAvatar(), holder.getView(R.id.chatting_avatar), DpUtils.dp2px(getContext(), 20f));
        // A missing extraobj becomes an empty bean, so the card, voice and click code below can
        // read it without null checks.
        MessageBean.ExtraobjBean extra = item.getExtraobj() == null ? new MessageBean.ExtraobjBean() : item.getExtraobj();
        TextView content = holder.getView(R.id.tvContent);
        ImageView image = holder.getView(R.id.ivImage);
        // Rows are recycled, so listeners and visibility left by a message of another kind are
        // cleared before the switch sets them again.
        content.setOnClickListener(null);
        image.setOnClickListener(null);
        image.setVisibility(View.GONE);
        content.setVisibility(View.VISIBLE);
        switch (item.getType2()) {
            case 1:
                // The thumbnail falls back to content when url is empty, and the full image falls
                // back to the thumbnail when url_big is empty. Example: url "", content "p.jpg"
                // and no url_big show and open "p.jpg".
                String small = TextUtils.isEmpty(item.getUrl()) ? item.getContent() : item.getUrl();
                String big = TextUtils.isEmpty(item.getUrl_big()) ? small : item.getUrl_big();
                content.setVisibility(View.GONE);
                image.setVisibility(View.VISIBLE);
                GlideUtils.loadImgRound(getContext(), small, image, DpUtils.dp2px(getContext(), 4f));
                image.setOnClickListener(v -> {
                    Intent intent = new Intent(getContext(), MediaPreViewActivity.class);
                    // The preview screen takes a JSON array of MediaBean and a start index; here
                    // it gets a one-item list shown from index 0.
                    intent.putExtra("mediaArray", GsonUtils.toJson(Collections.singletonList(new MediaBean(big, "image"))));
                    intent.putExtra("position", 0);
                    getContext().startActivity(intent);
                });
                break;
            case 2:
            case 3:
                image.setVisibility(View.VISIBLE);
                GlideUtils.loadImgRound(getContext(), item.getUrl(), image, DpUtils.dp2px(getContext(), 4f));
                // Card text is the message content, with the extraobj content on a second line
                // only when that is non-empty.
                content.setText(item.getContent() + (TextUtils.isEmpty(extra.getContent()) ? "" : "\n" + extra.getContent()));
                View.OnClickListener route = v -> {
                    // An empty route url makes the tap do nothing.
                    if (!TextUtils.isEmpty(extra.getUrl())) Router.start(getContext(), extra.getUrl());
                };
                image.setOnClickListener(route);
                content.setOnClickListener(route);
                break;
            case 7:
                content.setText(getContext().getString(R.string.scr_chat_voice, extra.getLength()));
                content.setOnClickListener(v -> play(extra));
                break;
            case 8:
                content.setText(R.string.scr_chat_video);
                break;
            case 9:
                content.setText(R.string.scr_chat_call);
                break;
            case 109:
                content.setText(R.string.scr_chat_call_refused);
                break;
            default:
                content.setText(item.getContent());
                break;
        }
        // The send-state ids below are used only on view type 0 rows, which use item_chat_send, so
        // received rows stop here.
        if (holder.getItemViewType() != 0) return;
        // own rows: "1" sending, "2" failed (tap to send again), else the read mark
        String loading = item.getIsLoading();
        holder.setGone(R.id.pbSending, !"1".equals(loading));
        holder.setGone(R.id.ivFail, !"2".equals(loading));
        // The read label shows only when isLoading is null or empty. Example: "1" shows only the
        // spinner, and "2" shows only the failure mark.
        holder.setGone(R.id.tvRead, !TextUtils.isEmpty(loading));
        holder.setText(R.id.tvRead, item.getIs_read() == 1 ? R.string.scr_chat_read : R.string.scr_chat_unread);
        holder.getView(R.id.ivFail).setOnClickListener(v -> retry(item));
    }

    /**
     * Picks the resend path by type2. Images pass content, url and url_big; voice passes an empty
     * map and the local recording path; everything else resends content as text. The bean goes
     * along in every case.
     */
    private void retry(MessageBean item) {
        if (item.getType2() == 1) {
            activity.sendImage(item.getContent(), item.getUrl(), item.getUrl_big(), item);
        } else if (item.getType2() == 7) {
            activity.sendVoice(new HashMap<>(), item.getExtraobj().getLocationUrl(), item);
        } else {
            activity.sendMessage(item.getContent(), item);
        }
    }

    /** Plays a voice message: the local recording while it exists, else the uploaded url. */
    private void play(MessageBean.ExtraobjBean extra) {
        String local = extra.getLocationUrl();
        // A recorded path that no longer exists on disk falls back to the remote url.
        String source = !TextUtils.isEmpty(local) && new File(local).exists() ? local : extra.getUrl();
        // Releases the old player, stopping any clip still playing, before the field is replaced.
        if (player != null) player.release();
        player = new MediaPlayer();
        try {
            player.setDataSource(source);
            // prepareAsync returns at once and playback starts from the prepared callback, so
            // loading a remote url does not block the UI thread.
            player.setOnPreparedListener(MediaPlayer::start);
            player.prepareAsync();
        } catch (Exception e) {
            // Failures are only logged; the new player stays in the field and is released on the
            // next play.
            Timber.e(e, "voice %s", source);
        }
    }
}
