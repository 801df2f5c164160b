/*
 * Drives ChatActivity's media features under Robolectric against AppTest's server: gallery photos,
 * held-button voice notes, voice calls and their microphone prompt, PCM-to-WAV conversion, and
 * retry of a failed image send. Each chat opens as user 1001 talking to 1002 through chat(), which
 * grants the requested permissions first. The helpers read the message rows straight from the
 * adapter behind messageRecycler and the pushes the server queued for 1002. Assertions can
 * therefore check both the local row and what the peer was sent. pickPhotos hands the selector
 * result to its callback directly instead of driving the picker screen.
 */
package com.zalmero.app.ui.activity;

import static android.Manifest.permission.READ_MEDIA_IMAGES;
import static android.Manifest.permission.RECORD_AUDIO;
import static android.content.pm.PackageManager.*;
import static org.junit.Assert.*;
import static org.robolectric.RuntimeEnvironment.getApplication;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioFormat;
import android.view.*;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.hjq.http.EasyConfig;
import com.luck.picture.lib.config.SelectorProviders;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.utils.DoubleUtils;
import com.zalmero.app.AppTest;
import com.zalmero.app.R;
import com.zalmero.app.http.api.chat.*;
import com.zalmero.app.ui.adapter.chat.*;
import com.zalmero.app.ui.rtc.AliRtcChatActivity;
import com.zalmero.app.util.voice.PcmToWavUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.*;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.*;
import java.nio.file.Files;
import java.util.*;
import java.util.function.BooleanSupplier;

import okhttp3.OkHttpClient;

public class ChatMediaTest extends AppTest {

    /**
     * Permissions are granted before login and start, so the activity sees them on its first
     * check; calling with no arguments leaves every permission ungranted.
     */
    private static ChatActivity chat(String... granted) {
        shadowOf(getApplication()).grantPermissions(granted);
        login("1001");
        return start(ChatActivity.class, new Intent(getApplication(), ChatActivity.class).putExtra("uid", "1002"));
    }

    /**
     * Polls for asynchronous work with up to 300 rounds of later(10), leaving early once done
     * returns true. It never fails on its own, so a timeout shows up in the caller's next
     * assertion.
     */
    private static void until(BooleanSupplier done) {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) later(10);
    }

    /**
     * Opens the attach menu, waits 700 for the panel, then clicks every child whose adapter item
     * has a matching code. Child index i is taken to be adapter position i, which holds only while
     * all items are laid out without scrolling.
     */
    private static void menu(ChatActivity chat, String code) {
        chat.findViewById(R.id.add_menu).performClick();
        later(700);
        RecyclerView menu = chat.findViewById(R.id.menuRecycler);
        List<ActionsBean> items = ((ChatMenuAdapter) menu.getAdapter()).getData();
        for (int i = 0; i < items.size(); i++) if (code.equals(items.get(i).getCode())) menu.getChildAt(i).performClick();
        idle();
    }

    /**
     * Depth-first walk that clicks every TextView whose text equals text exactly. hit is ORed
     * across children, so true means at least one click went through, and the walk does not stop
     * at the first match.
     */
    private static boolean tap(View v, String text) {
        boolean hit = v instanceof TextView && text.contentEquals(((TextView) v).getText()) && v.performClick();
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) hit |= tap(((ViewGroup) v).getChildAt(i), text);
        return hit;
    }

    /** Picks two gallery photos, handed back as PictureSelector does. */
    private static void pickPhotos(ChatActivity chat) throws Exception {
        // Zeroing this static field means the picker's clicks below are not measured against a
        // click time left in the same JVM.
        Field tapped = DoubleUtils.class.getDeclaredField("lastClickTime"); // kept from earlier tests
        tapped.setAccessible(true);
        tapped.setLong(null, 0);
        menu(chat, "xiangce");
        // The gallery entry shows a dialog; its library button must be found by its string, and
        // the assertion fails if no view carries that text.
        assertTrue(tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), chat.getString(R.string.library_title)));
        // A real 300×200 PNG gives the upload non-empty bytes to send.
        File f = new File(chat.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(f)) {
            Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        LocalMedia m = new LocalMedia();
        m.setRealPath(f.getPath());
        // The same LocalMedia is passed twice, which yields two photo rows; the list is wrapped in
        // a mutable ArrayList.
        SelectorProviders.getInstance().getSelectorConfig().onResultCallListener.onResult(new ArrayList<>(List.of(m, m)));
        // n is counted after onResult returns, expecting two more rows. The wait ends when the
        // list has n rows and neither of the last two still has isLoading "1". For example, with
        // 20 rows it waits for 22, with rows 20 and 21 finished.
        int n = rows(chat).size() + 2;
        until(() -> rows(chat).size() == n && rows(chat).subList(n - 2, n).stream().noneMatch(r -> "1".equals(r.getIsLoading())));
    }

    /**
     * Returns the adapter's own list, so later reads see rows added or changed after this call.
     */
    private static List<MessageBean> rows(ChatActivity chat) {
        return ((ChatMessageAdapter) chat.messageRecycler.getAdapter()).getData();
    }

    private static MessageBean last(ChatActivity chat) {
        return rows(chat).get(rows(chat).size() - 1);
    }

    /**
     * Latest push queued for user 1002; it throws if none was queued.
     */
    private static String lastPush() {
        List<String> pushes = server.pushes("1002");
        return pushes.get(pushes.size() - 1);
    }

    @Test
    public void galleryPhotosAreUploadedAndSent() throws Exception {
        // A finished photo has isLoading "", its big URL appears in 1002's pushes, and fetching
        // that URL returns bytes, so the upload really stored the file.
        ChatActivity chat = chat(READ_MEDIA_IMAGES);
        pickPhotos(chat);
        MessageBean row = last(chat);
        assertEquals("", row.getIsLoading());
        assertTrue(server.pushes("1002").toString().contains(row.getUrl_big()));
        assertTrue(new URL(row.getUrl_big()).openStream().readAllBytes().length > 0);
    }

    @Test
    public void heldVoiceButtonRecordsUploadsAndSends() throws Exception {
        ChatActivity chat = chat(RECORD_AUDIO);
        // The voice toggle must show the hold button before the touch sequence below can reach it.
        chat.findViewById(R.id.image_voice).performClick();
        View hold = chat.findViewById(R.id.iv_voice_btn);
        assertEquals(View.VISIBLE, hold.getVisibility());
        // ACTION_DOWN starts recording and shows the recorder overlay; the wait of 2100 between
        // down and up is expected to come back as length "2".
        hold.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        assertEquals(View.VISIBLE, chat.findViewById(R.id.voice_recorder).getVisibility());
        later(2100);
        hold.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
        // type2 7 with isLoading "" marks the voice row as uploaded and sent.
        until(() -> last(chat).getType2() == 7 && "".equals(last(chat).getIsLoading()));
        MessageBean.ExtraobjBean voice = last(chat).getExtraobj();
        assertEquals("2", voice.getLength());
        // The first four bytes "RIFF" show that the uploaded file is the WAV conversion, not raw
        // PCM.
        assertEquals("RIFF", new String(new URL(voice.getUrl()).openStream().readNBytes(4)));
        assertTrue(lastPush().contains(voice.getUrl()));
    }

    @Test
    public void voiceCallOpensTheCallScreenOnBothSides() throws Exception {
        ChatActivity chat = chat(RECORD_AUDIO);
        // The caller side comes first: the menu entry queues the call screen, and hanging up there
        // must finish it.
        menu(chat, "yuyindianhua");
        later(50);
        Intent call = next();
        assertEquals(".ui.rtc.AliRtcChatActivity", call.getComponent().getShortClassName());
        AliRtcChatActivity screen = start(AliRtcChatActivity.class, call);
        TextView state = screen.findViewById(R.id.tvState), name = screen.findViewById(R.id.tvName);
        assertEquals(chat.getString(R.string.scr_rtc_calling), state.getText().toString());
        assertEquals(((TextView) chat.findViewById(R.id.tvUserTitle)).getText(), name.getText().toString());
        screen.findViewById(R.id.btnHangup).performClick();
        assertTrue(screen.isFinishing());

        // The callee side runs as 1002; the loop drains every intent MainActivity queued on start,
        // so next() below returns only the one caused by the push.
        login("1002");
        start(MainActivity.class);
        while (next() != null) ;
        // A type 9 message sent as 1001 carries the caller's channel as its content; delivering
        // 1002's pushes must open the same channel. isMyPublish defaults to true here, so a
        // missing extra would fail the check.
        post("chat/chatSendMessage", "token=tok1001&uid=1002&type=9&content=" + call.getStringExtra("channel"));
        pushed(server.pushes("1002"));
        Intent called = next();
        assertEquals(call.getStringExtra("channel"), called.getStringExtra("channel"));
        assertFalse(called.getBooleanExtra("isMyPublish", true));
    }

    @Test
    public void wavHeaderDescribesThePcm() throws Exception {
        File pcm = File.createTempFile("rec", ".pcm"), wav = new File(pcm + ".wav");
        // 1000 zero bytes of 16 kHz mono 16-bit PCM. Expected values: file 1044 = 44-byte header +
        // 1000; RIFF size 1044 − 8 = 1036; byte rate 16000 × 1 channel × 2 bytes = 32000. The
        // header is read little-endian as RIFF requires.
        Files.write(pcm.toPath(), new byte[1000]);
        new PcmToWavUtil(16000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT).pcmToWav(pcm.getPath(), wav.getPath());
        ByteBuffer b = ByteBuffer.wrap(Files.readAllBytes(wav.toPath())).order(ByteOrder.LITTLE_ENDIAN);
        // sizes of file, RIFF and data; channels, rate, byte rate, bits
        assertArrayEquals(new int[]{1044, 1036, 1000, 1, 16000, 32000, 16},
                new int[]{b.limit(), b.getInt(4), b.getInt(40), b.getShort(22), b.getInt(24), b.getInt(28), b.getShort(34)});
    }

    @Test
    public void deniedMicrophoneCallsNothingGrantedStartsTheCall() {
        // No permission is granted, so each call attempt must first ask for RECORD_AUDIO.
        ChatActivity chat = chat();
        // The same activity is reused, so the second round also shows that a denial does not stop
        // the next tap from asking again.
        for (int grant : new int[]{-1, 0}) { // denied, granted
            menu(chat, "yuyindianhua");
            Intent ask = next();
            assertArrayEquals(new String[]{RECORD_AUDIO}, ask.getStringArrayExtra(EXTRA_REQUEST_PERMISSIONS_NAMES));
            // The permission request is answered through receiveResult with the grant code as the
            // only result. The later(60) afterwards lets a delayed start run, and a denial must
            // leave no started activity, so nextClass is null.
            shadowOf(chat).receiveResult(ask, Activity.RESULT_OK, new Intent().putExtra(EXTRA_REQUEST_PERMISSIONS_NAMES, new String[]{RECORD_AUDIO})
                    .putExtra(EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{grant}));
            idle();
            later(60);
            assertEquals(grant == 0 ? ".ui.rtc.AliRtcChatActivity" : null, nextClass());
        }
    }

    @Test
    public void failedImageSendIsMarkedAndRetried() throws Exception {
        ChatActivity chat = chat(READ_MEDIA_IMAGES);
        OkHttpClient client = EasyConfig.getInstance().getClient();
        // Only requests whose path ends in chatSendMessage fail, so the upload succeeds but the
        // send does not. The finally block restores the original client for the retry and for
        // later tests.
        EasyConfig.getInstance().setClient(client.newBuilder().addInterceptor(c -> {
            if (c.request().url().encodedPath().endsWith("chatSendMessage")) throw new IOException("offline");
            return c.proceed(c.request());
        }).build());
        try {
            pickPhotos(chat);
        } finally {
            EasyConfig.getInstance().setClient(client);
        }
        MessageBean row = last(chat);
        // isLoading "2" marks the row as failed.
        assertEquals("2", row.getIsLoading());
        RecyclerView.Adapter<BaseViewHolder> adapter = chat.messageRecycler.getAdapter();
        // A fresh holder of view type 0 is bound to the last position so its ivFail button can be
        // clicked without a laid-out list.
        BaseViewHolder holder = adapter.createViewHolder(chat.messageRecycler, 0);
        adapter.bindViewHolder(holder, rows(chat).size() - 1);
        holder.getView(R.id.ivFail).performClick();
        // The wait watches the same row object, so the retry must update that row in place. The
        // push must carry content starting with files/up.
        until(() -> "".equals(row.getIsLoading()));
        assertTrue(lastPush().contains("\"content\":\"files/up"));
    }
}
