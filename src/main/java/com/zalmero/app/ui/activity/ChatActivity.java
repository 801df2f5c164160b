/*
 * Runs a one-to-one chat screen with the peer whose id arrives as the "uid" extra. It pages
 * history from the server, shows text, image, voice, video, call and car-card rows, and sends new
 * ones. initView builds the widgets, then initData reads the extras and starts the first history
 * load, which also fills the header, the stock phrases and the bottom action menu. Text, image and
 * voice sends first add a placeholder row under a temporary id, then patch that row or mark it
 * failed when the request returns. A receiver registered on the first resume appends live messages
 * and applies read receipts, and the field isSendCardMessage blocks the follow-up car-card send
 * once one card send has succeeded.
 */
package com.zalmero.app.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioFormat;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.blankj.utilcode.util.EncodeUtils;
import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.google.gson.Gson;
import com.gyf.immersionbar.ImmersionBar;
import com.hjq.gson.factory.GsonFactory;
import com.hjq.http.EasyHttp;
import com.hjq.http.listener.HttpCallback;
import com.hjq.http.listener.OnHttpListener;
import com.hjq.http.request.PostRequest;
import com.luck.picture.lib.entity.LocalMedia;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.interfaces.OnSelectListener;
import com.souche.android.router.core.Callback;
import com.souche.android.router.core.Router;
import com.zalmero.app.R;
import com.zalmero.app.dialog.ChatFileSharePopup;
import com.zalmero.app.dialog.XpopupHelper;
import com.zalmero.app.http.AliyunUploadUtil;
import com.zalmero.app.http.api.UpdateImageApi;
import com.zalmero.app.http.api.chat.ActionsBean;
import com.zalmero.app.http.api.chat.ChatInitApi;
import com.zalmero.app.http.api.chat.ChatMessageListApi;
import com.zalmero.app.http.api.chat.ChatSendCarApi;
import com.zalmero.app.http.api.chat.ChatSendMessageApi;
import com.zalmero.app.http.api.chat.MessageBean;
import com.zalmero.app.http.api.chat.UpdateUnreadApi;
import com.zalmero.app.http.api.chat.alichat.GetChanneIDApi;
import com.zalmero.app.http.glide.GlideUtils;
import com.zalmero.app.http.model.HttpData;
import com.zalmero.app.manager.MobStart;
import com.zalmero.app.manager.app.UserConfig;
import com.zalmero.app.manager.imageselect.ImageSelectorHelper;
import com.zalmero.app.manager.permission.PermissionCheckUtil;
import com.zalmero.app.ui.adapter.chat.ChatMenuAdapter;
import com.zalmero.app.ui.adapter.chat.ChatMessageAdapter;
import com.zalmero.app.ui.adapter.chat.FaceGVAdapter;
import com.zalmero.app.ui.adapter.chat.FaceVPAdapter;
import com.zalmero.app.ui.adapter.chat.YjhAdapter;
import com.zalmero.app.ui.base.AppActivity;
import com.zalmero.app.ui.rtc.AliRtcChatActivity;
import com.zalmero.app.ui.rtc.bean.AliUserInfoResponse;
import com.zalmero.app.ui.rtc.utils.UIHandlerUtil;
import com.zalmero.app.util.AnimationUtils;
import com.zalmero.app.util.DpUtils;
import com.zalmero.app.util.FaceUtils;
import com.zalmero.app.util.LogUtils;
import com.zalmero.app.util.voice.EaseVoiceRecorderView;
import com.zalmero.app.util.voice.PcmToWavUtil;
import com.zalmero.librarys.base.action.HandlerAction;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import timber.log.Timber;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

/**
 * initData writes into textEditor and uses views found in initView, so it relies on initView
 * having run first. Nearly all state here is fields shared between the list, the input bar and the
 * network callbacks, which all run back on the activity.
 */
public class ChatActivity extends AppActivity {
    // 顶部工具栏布局
    private RelativeLayout titleBar;
    // 用户名称 + 右侧按钮 + 最后在线时间
    private TextView tvUserTitle;
    /**
     * Opens the chat settings page. It is hidden when the history response marks the conversation
     * with isKefu equal to 1.
     */
    private ImageView ivTitleRightIcon;
    private TextView tvUserTime;
    /**
     * Switches the input bar between the keyboard editor and hold-to-talk. It is hidden when the
     * "uid" extra is "1" or when the conversation has isKefu equal to 1.
     */
    private ImageView image_voice;
    /**
     * Hold-to-talk area. Its touch events are forwarded to voiceRecorder, which reports a finished
     * recording back through a callback.
     */
    private FrameLayout iv_voice_btn;
    /**
     * The text watcher keeps exactly one of sendBtn and addMenu visible. sendBtn shows while the
     * editor holds any text, and addMenu shows while it is empty.
     */
    private ImageView sendBtn;
    private ImageView sendEmjon;
    private ImageView addMenu;

    // 常用语
    private TextView tvNoYjh;
    /**
     * Horizontal list of stock phrases; a tap sends the phrase as a text message. It is shown only
     * for a non-empty list, and otherwise tvNoYjh shows the server's placeholder text.
     */
    private RecyclerView yjhRecyclerView;


    // 记录当前是语音手动输入
    private boolean isVoice = false;

    // 车源数据
    public String carID;
    // 车源type
    public String type;
    // 车源消息是否需要发送 第一次发送后不需要再发送
    private boolean isSendCardMessage = true;
    /**
     * Car card views are looked up in initCarRoom, so they stay null until loadCarInit succeeds.
     * This is why sendMessageOrderAndCar checks llCarRoot for null before hiding it.
     */
    private ConstraintLayout llCarRoot;
    private ImageView ivCarImage;
    private ImageView ivCarClose;
    private TextView tvCarTitle;
    private TextView tvCarPrice;
    private TextView tvCarAddress;
    private TextView tvCarOther;
    private TextView tvCarGuidePrice;
    /**
     * Lists the info_pars strings of the car, one row per string, using item_chat_car_parms.
     */
    private RecyclerView carRecyclerView;
    private TextView btnCarSendCar;

    // 头像
    public String avatar = "";

    // 对方名称
    private String uName;

    // 聊天用户参数
    // 用户id
    public String uid;
    // 传递过来的内容
    public String defContent;

    /**
     * The text input. It receives defContent in initData, face images from the face grid and
     * deletions from the grid's delete key.
     */
    private EditText textEditor;

    /**
     * Created at field time so initView can bind it to menuRecycler before any actions arrive.
     * loadMessageList fills it later through initMenuView.
     */
    private ChatMenuAdapter menuAdapter = new ChatMenuAdapter();

    /**
     * The message list. Sends and incoming messages scroll it to the last row after a short delay,
     * so the new row is laid out before scrolling.
     */
    public RecyclerView messageRecycler;
    private SwipeRefreshLayout refreshLayout;
    private ChatMessageAdapter messageAdapter;
    /**
     * Paging cursor for history. "0" asks for the newest page. After each load it becomes the id
     * of the oldest row in messages, so pull-to-refresh asks for rows older than that. While it is
     * still "0", refresh just stops the spinner.
     */
    private String lastId = "0";
    /**
     * The list handed to messageAdapter. initMessage replaces it with a new list on every page
     * load.
     */
    private List<MessageBean> messages = new ArrayList<>();
    /**
     * Rows already shown. initMessage appends them after the freshly fetched older page and then
     * points this field at the merged list. Every reload from lastId "0" clears it first, so the
     * newest page is not shown twice.
     */
    private List<MessageBean> messages_bak = new ArrayList<>();
    private RecyclerView menuRecycler;

    // 标识是否更新UI
    private boolean isRefresh;

    /**
     * Adapter for the stock phrases. Both the history response and the add-phrase page replace its
     * data.
     */
    private YjhAdapter yjhAdapter;

     /**
      * Finds the header and list views, wires the phrase, avatar, list-touch and refresh handlers,
      * and delegates the input bar, voice and face panel to helper methods. It ends by showing the
      * one-time share popup.
      */
     @Override
     protected void initView() {
         titleBar = findViewById(R.id.titleBar);
         tvUserTitle = findViewById(R.id.tvUserTitle);
         ivTitleRightIcon = findViewById(R.id.ivTitleRightIcon);
         tvUserTime = findViewById(R.id.tvUserTime);
         tvNoYjh = findViewById(R.id.tvNoYjh);

         menuRecycler = findViewById(R.id.menuRecycler);
         yjhRecyclerView = findViewById(R.id.yjhRecyclerView);
         menuRecycler.setAdapter(menuAdapter);
         yjhAdapter = new YjhAdapter();
         // Sends the tapped phrase's getV value as a new text message, which goes through the same
         // placeholder path as typed text.
         yjhAdapter.setOnItemClickListener(new OnItemClickListener() {
             @Override
             public void onItemClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
                 MobStart.event(ChatActivity.this,"InterLgt_XXXQ_CYY_C");

                 sendMessage(yjhAdapter.getItem(position).getV(), null);
             }
         });
         // Phrases scroll horizontally in a single row.
         yjhRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL,false));
         yjhRecyclerView.setAdapter(yjhAdapter);



         // These helpers only look up views and attach listeners. The listeners read fields such
         // as chat_face_container and textEditor when an event fires, which is after all three
         // helpers have run.
         initEditView();
         initVoice();
         initFaceView();

         // The base class routes clicks on these four ids to onClick below.
         setOnClickListener(R.id.send_button, R.id.ivBack, R.id.ivTitleRightIcon,R.id.ivyjhAdd);
         // 消息列表
         messageRecycler= findViewById(R.id.recyclerView);
         messageRecycler.setLayoutManager(new LinearLayoutManager(this));
         messageAdapter = new ChatMessageAdapter(this);
         // Only avatar clicks are dispatched to the child-click listener, so the id check inside
         // is a guard for that single view.
         messageAdapter.addChildClickViewIds(R.id.chatting_avatar);
         messageAdapter.setOnItemChildClickListener(new OnItemChildClickListener() {
             @Override
             public void onItemChildClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
                 if (view.getId() == R.id.chatting_avatar){
                     // For a row of type 0 the profile opened is that of getMyuid; for any other
                     // type it is that of getUid. The path is URL-encoded before it is passed to
                     // the router as the url parameter.
                     if (messageAdapter.getItem(position).getType() == 0){
                         String s = EncodeUtils.urlEncode("/car/carUser/carUserInfo?nav=1&uid="+messageAdapter.getItem(position).getMyuid());
                         Router.start(getActivity(), "InterLgt://open/htmlcontainer?url="+s);
                     }else {
                         String s = EncodeUtils.urlEncode("/car/carUser/carUserInfo?nav=1&uid="+messageAdapter.getItem(position).getUid());
                         Router.start(getActivity(), "InterLgt://open/htmlcontainer?url="+s);
                     }
                 }
             }
         });
         messageRecycler.setAdapter(messageAdapter);
         // Binds the initially empty list. Later loads replace it through initMessage.
         messageAdapter.setNewData(messages);

         // 消息列表 触碰收起键盘
         messageRecycler.setOnTouchListener(new View.OnTouchListener() {
             @Override
             public boolean onTouch(View v, MotionEvent event) {
                 textEditor.clearFocus();
                 hideKeyboard(textEditor);
                 if (chat_face_container.getVisibility() == View.VISIBLE) {
                     chat_face_container.setVisibility(View.GONE);
                 }
                 if (menuRecycler.getVisibility() == View.VISIBLE) {
                     menuRecycler.setVisibility(View.GONE);
                 }
                 return false;
             }
         });
         // 刷新
         refreshLayout = findViewById(R.id.refreshLayout);
         // Pull-to-refresh loads the next older page only when lastId is not "0". Otherwise it
         // stops the spinner at once, because no page has set a cursor yet.
         refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
             @Override
             public void onRefresh() {
                 if (!"0".equals(lastId)) {
                     loadMessageList();
                 }else {
                     // NO MORE DATA
                     refreshLayout.setRefreshing(false);
                 }
             }
         });
         // Shows the file-share popup on the first entry only.
         initFilePdfDialog();
    }

     /**
      * Shows ChatFileSharePopup once: the key "file_dialog" in the "chat" preferences is written
      * as "1" before the popup shows, so later calls find it non-empty and skip it.
      */
     public void initFilePdfDialog(){
         if (TextUtils.isEmpty(SPUtils.getInstance("chat").getString("file_dialog", ""))){
             SPUtils.getInstance("chat").put("file_dialog","1");
             ChatFileSharePopup popup = new ChatFileSharePopup(this);
             new XPopup.Builder(this)
                     .asCustom(popup).show();

         }
     }


     /**
      * Created lazily in onResume, so it stays null until the first resume. onDestroy unregisters
      * it.
      */
     private MessageNormalReceiver receiver;
     @Override
     protected void onResume() {
         super.onResume();
         // Only broadcasts with action "normal message" from this app reach the receiver. It is
         // created and registered on the first resume and unregistered in onDestroy.
         IntentFilter filter = new IntentFilter();
         filter.addAction("normal message");
         if(receiver == null){
             receiver = new MessageNormalReceiver();
             ContextCompat.registerReceiver(this, receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
         }
        // Coming back from the call screen resets the cursor and the shown rows and reloads the
        // newest page, so the call message and any rows that arrived meanwhile appear. The flag is
        // cleared so later resumes do not reload again.
        if (isRefresh){
            lastId = "0";
            messages_bak.clear();
            loadMessageList();
            isRefresh = false;
        }


     }

     // 底部菜单
     private void initMenuView(List<ActionsBean> list) {
         // Removes the first action whose code is "shipin" from the server list before binding it.
         // The loop breaks right after the removal, so the index shift never skips an element.
         // This method runs after every successful history load and replaces both the menu data
         // and its click listener.
         for (int i = 0; i < list.size(); i++) {
             if (list.get(i).getCode().equals("shipin")){
                 list.remove(i);
                 break;
             }
         }
         menuAdapter.setNewData(list);
         // Each tap is dispatched on the action's code string; a code with no matching branch does
         // nothing.
         menuAdapter.setOnItemClickListener(new OnItemClickListener() {
             @Override
             public void onItemClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
                 // "cheyuan" opens a picker page for this peer. On a "success" result it reads the
                 // int id from content and sends it as a card 500 ms later, with type "0" and
                 // isOnce false, so the once flag does not block this explicit send.
                 if (menuAdapter.getItem(position).getCode().equals("cheyuan")) {
                     MobStart.event(ChatActivity.this,"InterLgt_XX_FSCY");
                     String s = "car/carUser/chatSendCar?nav=1&touid=" + uid + "&carInfoId=";
                     Router.parse("InterLgt://open/htmlcontainer?url=" + EncodeUtils.urlEncode(s))
                             .call(ChatActivity.this, new Callback() {
                         @Override
                         public void onResult(Map<String, Object> map) {
                             Timber.v(map.toString());
                             if (map.get("status").equals("success")){
                                 Map<String,Object> content =  (Map) map.get("content");
                                 int id = (int) content.get("id");
                                 HANDLER.postDelayed(new Runnable() {
                                     @Override
                                     public void run() {
                                         sendMessageOrderAndCar(""+id,"0",false);
                                     }
                                 },500);
                             }
                         }
                     });
                 } else if (menuAdapter.getItem(position).getCode().equals("xiangce")) {
                     // Offers two entries: index 0 opens the camera after a camera permission
                     // check, and index 1 opens the library after a storage permission check.
                     String[] list = {getResources().getString(R.string.camera_title),getResources().getString(R.string.library_title)};
                     XpopupHelper.showBottomList(ChatActivity.this, "", list, new OnSelectListener() {
                         @Override
                         public void onSelect(int position, String text) {
                             if (position == 0) {
                                 MobStart.event(ChatActivity.this,"InterLgt_SY_XXLB_XQ_FSTP_C");
                                 // 获取对应权限权限
                                 PermissionCheckUtil.checkSystemCameraAndStart(ChatActivity.this, new PermissionCheckUtil.PermissionCheckCallback() {
                                     @Override
                                     public void onSuccess() {
                                         ImageSelectorHelper.openCamera(ChatActivity.this, new ImageSelectorHelper.PictureSelectorCallback() {
                                             @Override
                                             public void onResult(List<LocalMedia> result) {
                                                 // A camera shot is a single image, so selectCount is
                                                 // set to 1 and the one send result brings it back to
                                                 // 0.
                                                 selectCount = 1;
                                                 uploadImage(result.get(0).getRealPath());
                                             }
                                         });
                                     }
                                 });
                             } else if (position == 1) {
                                 MobStart.event(ChatActivity.this,"InterLgt_SY_XXLB_XQ_FSTP_C");
                                 PermissionCheckUtil.checkStoragePermission(ChatActivity.this, new PermissionCheckUtil.PermissionCheckCallback() {
                                     @Override
                                     public void onSuccess() {
                                         // Up to 9 images can be picked. selectCount is set to the
                                         // pick count before any upload starts, because each
                                         // uploadImage call runs its own compress, upload and send
                                         // chain, and their results can come back in any order.
                                         ImageSelectorHelper.openPicture(ChatActivity.this, ImageSelectorHelper.ofImage(), 9, null, new ImageSelectorHelper.PictureSelectorCallback() {
                                             @Override
                                             public void onResult(List<LocalMedia> result) {
                                                 // 数据类型转换
                                                 selectCount = result.size();
                                                 List<String> strings = new ArrayList<>();
                                                 for (LocalMedia localMedia : result) {
                                                     strings.add(localMedia.getRealPath());
                                                 }
                                                 for (String s : strings) {
                                                     uploadImage(s);
                                                 }
                                             }
                                         });
                                     }
                                 });
                             }
                         }
                     });
                 }else if (menuAdapter.getItem(position).getCode().equals("shipin")) {
                     MobStart.event(ChatActivity.this,"InterLgt_XX_FSSP");
                     PermissionCheckUtil.checkSystemVideoAndStart(ChatActivity.this, new PermissionCheckUtil.PermissionCheckCallback() {
                        @Override
                        public void onSuccess() {
                            // Records a video through the router with a timer value of 15000. The
                            // result's videoId and imgUrl are renamed to url and imageUrl, the
                            // keys sendVideo serialises.
                            Router.parse("InterLgt://openVideoRecord/InterLgtRouter?timer=15000").call(ChatActivity.this, new Callback() {
                                @Override
                                public void onResult(Map<String, Object> map) {
                                    Map<String, String> videoP = new HashMap<>();
                                    videoP.put("url", (String) map.get("videoId"));
                                    videoP.put("imageUrl", (String) map.get("imgUrl"));
                                    sendVideo(videoP);
                                }
                            });
                        }
                    });
                 } else if (menuAdapter.getItem(position).getCode().equals("panzhao")) {
                     // "panzhao" opens the camera straight away and then follows the same
                     // single-image path as the camera entry above.
                     MobStart.event(ChatActivity.this,"InterLgt_SY_XXLB_XQ_FSTP_C");
                     ImageSelectorHelper.openCamera(ChatActivity.this, new ImageSelectorHelper.PictureSelectorCallback() {
                         @Override
                         public void onResult(List<LocalMedia> result) {
                             selectCount = 1;
                             uploadImage(result.get(0).getRealPath());
                         }
                     });
                 } else if (menuAdapter.getItem(position).getCode().equals("yuyindianhua")) {

                     MobStart.event(ChatActivity.this,"InterLgt_SY_XXLB_XQ_YYDH_C");
                     // Requests a call channel, posts a call message and opens the call screen.
                     createVoiceCelRoom();
                 }else if (menuAdapter.getItem(position).getCode().equals("jiaoyi")) {
                     // "jiaoyi" opens a page addressed by this peer's uid as targetId.
                     String s = "tadder/pubPenny?nav=0&targetId=" + uid;
                     Router.start(getContext(),"InterLgt://open/htmlcontainer?url="+ EncodeUtils.urlEncode(s));
                 }
             }
         });
     }

     // 编辑栏
     private void initEditView() {
         // Sets up the input bar. Its initial state assumes an empty editor: send hidden and the
         // add menu shown.
         textEditor = findViewById(R.id.text_editor);
         sendBtn = findViewById(R.id.send_button);
         sendEmjon = findViewById(R.id.send_emjon);
         addMenu = findViewById(R.id.add_menu);

         sendBtn.setVisibility(View.GONE);
         addMenu.setVisibility(View.VISIBLE);


         //编辑栏表情
         sendEmjon.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View v) {
                 MobStart.event(ChatActivity.this,"InterLgt_SY_XXLB_XQ_FSBQ_C");
                 //隐藏软键盘
                 hideKeyboard(textEditor);
                 menuRecycler.setVisibility(View.GONE);
                 AnimationUtils.showAndHiddenAnimation2(menuRecycler,AnimationUtils.AnimationState.STATE_HIDDEN,200);
                 //表情布局的切换
                 if (chat_face_container.getVisibility() == View.GONE) {
                     chat_face_container.setVisibility(View.VISIBLE);
                 } else {
                     chat_face_container.setVisibility(View.GONE);
                 }
                 resetVoice();

             }
         });

         // 底部菜单
         addMenu.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View v) {
                 textEditor.clearFocus();
                 if (isSoftInputShow(ChatActivity.this)) {
                     hideKeyboard(textEditor);
                 }
                 AnimationUtils.showAndHiddenAnimation(menuRecycler, AnimationUtils.AnimationState.STATE_SHOW,200);
                 if (chat_face_container.getVisibility() == View.VISIBLE) {
                     AnimationUtils.showAndHiddenAnimation2(chat_face_container,AnimationUtils.AnimationState.STATE_HIDDEN,200);
                 }
             }
         });


         //编辑栏的焦点改变
         textEditor.setOnFocusChangeListener(new View.OnFocusChangeListener() {
             @Override
             public void onFocusChange(View v, boolean hasFocus) {
                 if (!hasFocus){
                     hideKeyboard(textEditor);
                 }else {
                     menuRecycler.setVisibility(View.GONE);
                     new Handler().postDelayed(new Runnable() {
                         @Override
                         public void run() {
                             if (chat_face_container.getVisibility() == View.VISIBLE) {
                                 chat_face_container.setVisibility(View.GONE);
                             }
                         }
                     },200);

                 }
             }
         });

         // Any touch on the editor schedules, after 300 ms, the closing of the face panel and the
         // menu and a scroll to the last row when there is more than one row. It returns false so
         // the editor still handles the touch itself.
         textEditor.setOnTouchListener(new View.OnTouchListener() {
             @Override
             public boolean onTouch(View v, MotionEvent event) {
                 //按住编辑框 弹出键盘 关闭表情布局
                 HANDLER.postDelayed(new Runnable() {
                     @Override
                     public void run() {
                         if (chat_face_container.getVisibility() == View.VISIBLE) {
                             chat_face_container.setVisibility(View.GONE);
                         }
                                 menuRecycler.setVisibility(View.GONE);
                                 if (messageAdapter.getData().size() > 1) {
                                     messageRecycler.smoothScrollToPosition(messageAdapter.getData().size() - 1);
                                 }
                     }
                 }, 300);
                 return false;
             }
         });

         //编辑栏内容改变监听
         textEditor.addTextChangedListener(new TextWatcher() {
             @Override
             public void beforeTextChanged(CharSequence s, int start, int count, int after) {

             }

             @Override
             public void onTextChanged(CharSequence s, int start, int before, int count) {

             }

             @Override
             public void afterTextChanged(Editable s) {
                 // The check uses the raw text, so even whitespace shows the send button. Trimming
                 // happens only when the send button is pressed.
                 if (s.toString().equals("")) {
                     sendBtn.setVisibility(View.GONE);
                     addMenu.setVisibility(View.VISIBLE);
                 } else {
                     sendBtn.setVisibility(View.VISIBLE);
                     addMenu.setVisibility(View.GONE);
                 }
             }
         });
     }



     @Override
     public void onClick(@NonNull View view) {
         switch (view.getId()) {
            case R.id.ivBack:
                finish();
                break;
            case R.id.ivTitleRightIcon:
                MobStart.event(ChatActivity.this,"InterLgt_SY_XXLB_XQ_GRZY_C");
                // The settings page may return a "remark". When it is non-empty it replaces the
                // title; otherwise the title stays as it is.
                String s = "/my/userChatSet?nav=1&uid=" + uid;
                Router.parse("InterLgt://open/htmlcontainer?url=" + EncodeUtils.urlEncode(s))
                        .call(ChatActivity.this, new Callback() {
                            @Override
                            public void onResult(Map<String, Object> map) {
                                // 更新备注名回调
                                Timber.v("ChatLogaaa_"+map.toString());
                                String remark = (String) map.get("remark");
                                if (!TextUtils.isEmpty(remark)){
                                    tvUserTitle.setText(remark);
                                }
                            }
                        });
                break;
            case R.id.ivyjhAdd:
                MobStart.event(ChatActivity.this,"InterLgt_XXXQ_CYY_ADD");
                // The add-phrase page returns the whole phrase list as JSON under "dataListStr". A
                // non-empty parsed list replaces the phrases, and a null or empty one shows the
                // placeholder instead.
                String s1 = "/message/addUsefulWord?nav=1";
                Router.parse("InterLgt://open/htmlcontainer?url=" + EncodeUtils.urlEncode(s1))
                        .call(ChatActivity.this, new Callback() {
                            @Override
                            public void onResult(Map<String, Object> map) {
                                Timber.v("ChatLog"+map.get("dataListStr"));
                                String  str = (String) map.get("dataListStr");
                                List<ChatMessageListApi.DataBean.LanguageListBean.LanguageBean> languageBeans = GsonUtils.fromJson(str, GsonUtils.getListType(ChatMessageListApi.DataBean.LanguageListBean.LanguageBean.class));
                                if (languageBeans != null && languageBeans.size() > 0){
                                    tvNoYjh.setVisibility(View.GONE);
                                    yjhAdapter.setNewData(languageBeans);
                                    yjhAdapter.notifyDataSetChanged();
                                    yjhRecyclerView.setVisibility(View.VISIBLE);
                                }else {
                                    tvNoYjh.setVisibility(View.VISIBLE);
                                    yjhRecyclerView.setVisibility(View.GONE);
                                }
                            }
                        });
                break;
            case R.id.send_button:
                MobStart.event(ChatActivity.this,"InterLgt_SY_XXLB_XQ_FS_C");
                String s2 = textEditor.getText().toString();
                if (s2 != null) {
                    // After trimming, the carriage returns, tabs and form feeds inside the text
                    // are removed while newlines are kept. For example, " a\tb " becomes "a\tb"
                    // and then "ab". Text that ends up empty is not sent, but the editor is
                    // cleared either way.
                    s2 = s2.trim().replaceAll("\r", "").replaceAll("\t", "").replaceAll("\f", "");
                    if (!s2.isEmpty()) {
                        sendMessage(s2, null);
                    }
                }
                textEditor.setText("");
                break;
            default:
                break;
        }
     }

     @Override
     protected void initData() {
         // Reads the peer id, preset text and car id and type from the extras.
         uid = getString("uid");
         defContent = getString("defContent");
         carID = getString("carID");
         type = getString("type");
         // 聊天框需要先填入的内容
         if (!TextUtils.isEmpty(defContent)) {
             // Setting the preset text fires the text watcher, so the send button shows at once.
             textEditor.setText(defContent);
         }
         Router.start(this, "InterLgt://information/InterLgtRouter?type=2");
         // Chatting with oneself shows a warning and returns before any history load, read mark or
         // car card. The screen then stays empty.
         if (uid.equals(UserConfig.getInstance().getUserUid())) {
             showTipDialog(R.drawable.icon_tip_warning,getResources().getString(R.string.chat_not_me));
             return;
         }

         Timber.v("Chat_type_"+type);
         // The card preview is fetched only for a non-empty carID whose type is not "3". Type "3"
         // still matters later, when sendMessageOrderAndCar picks the card type.
         if (!TextUtils.isEmpty(carID) && !TextUtils.equals(type,"3")) {
             loadCarInit();
         }
         loadMessageList();
         // Marks this conversation read with an empty message id on entry. The receiver later
         // marks single incoming messages by their id.
         setRead("");
     }

     /**
      * Posts the peer uid and message id to UpdateUnreadApi. Success is only logged and failure is
      * ignored, so the UI never depends on this call.
      */
     public void setRead(String msgId){
         PostRequest post = EasyHttp.post(this);
         UpdateUnreadApi unreadApi = new UpdateUnreadApi();
         unreadApi.setUid(uid);
         unreadApi.setMsgId(msgId);
         post.api(unreadApi)
                 .request(new OnHttpListener<HttpData>() {
                     @Override
                     public void onSucceed(HttpData result) {
                         LogUtils.v("ChatLog", "标识我已读了");

                     }

                     @Override
                     public void onFail(Exception e) {

                     }
                 });
     }

     /**
      * Fetches one page older than lastId ("0" for the newest) for this peer. On success it stops
      * the spinner, and returns early when the payload has no l object, leaving the header,
      * phrases and menu unchanged. It then fills the header, phrases, rows and menu and moves the
      * cursor. On failure it stops the spinner and shows the error message.
      */
     private void loadMessageList() {
         PostRequest post = EasyHttp.post(this);
         ChatMessageListApi api = new ChatMessageListApi();
         api.setLastId(lastId);
         api.setUid(uid);
         post.api(api)
                 .request(new OnHttpListener<HttpData<ChatMessageListApi.DataBean>>() {
                     @Override
                     public void onSucceed(HttpData<ChatMessageListApi.DataBean> result) {
                         refreshLayout.setRefreshing(false);
                         if (result.getData().getL() == null) {
                             return;
                         }
                         // 客服会话不显示语音和右上角按钮
                         if (result.getData().getL().getIsKefu() == 1){
                             image_voice.setVisibility(View.GONE);
                             ivTitleRightIcon.setVisibility(View.GONE);
                         }else {
                             image_voice.setVisibility(View.VISIBLE);
                             ivTitleRightIcon.setVisibility(View.VISIBLE);
                         }

                         if (result.getData().getL().getLanguage() != null){
                             tvNoYjh.setText(result.getData().getL().getLanguage().getPlaceText());
                             if (result.getData().getL().getLanguage().getList() != null && result.getData().getL().getLanguage().getList().size() > 0){
                                tvNoYjh.setVisibility(View.GONE);
                                 yjhAdapter.setNewData(result.getData().getL().getLanguage().getList());
                                 yjhAdapter.notifyDataSetChanged();
                                 yjhRecyclerView.setVisibility(View.VISIBLE);
                             }else {
                                 tvNoYjh.setVisibility(View.VISIBLE);
                                 yjhRecyclerView.setVisibility(View.GONE);
                             }

                         }

                         if (!TextUtils.isEmpty(result.getData().getL().getTitle())) {
                             tvUserTitle.setText(result.getData().getL().getTitle());
                             // uName is reused by toChatActivity as the peer's name on the call
                             // screen, so it holds the last non-empty title from a history load.
                             uName = result.getData().getL().getTitle();
                         }
                         if (!TextUtils.isEmpty(result.getData().getL().getLastTime())) {
                             tvUserTime.setText(result.getData().getL().getLastTime());
                         }
                         List<MessageBean> messageList = result.getData().getL().getL();
                         if (messageList != null) {
                             // Rows are merged only when the page list is non-null. lastId is then
                             // taken from the merged list's first row, which is the oldest one.
                             initMessage(messageList);
                         }
                         initMenuView(result.getData().getL().getActions());
                         if (messages.size() > 0) {
                             lastId = messages.get(0).getId();
                         }
                     }

                     @Override
                     public void onFail(Exception e) {
                         refreshLayout.setRefreshing(false);
                         showToast(e.getMessage());
                     }
                 });

     }

     /**
      * Builds a new list with the fetched page first and the already shown rows after it, so an
      * older page lands above the current rows. It then rebinds the adapter and scrolls to
      * messageList.size() + lastVisible - 1. For example, 20 new rows with last visible position 5
      * scroll to position 24.
      */
     public void initMessage(List<MessageBean> messageList) {
         messages = new ArrayList<>();
         if (messageList != null && messageList.size() > 0) {
             for (int i = 0; i < messageList.size(); i++) {
                 messages.add(messageList.get(i));
             }
         }
         // The last visible position is read before the adapter gets the merged data, so it still
         // refers to the old layout.
         int lastVisibleItemPosition = ((LinearLayoutManager) messageRecycler.getLayoutManager()).findLastVisibleItemPosition();
         for (int i = 0; i < messages_bak.size(); i++) {
             messages.add(messages_bak.get(i));
         }
         // From here on messages_bak and messages are the same list object, which the next page
         // load reads as the rows already shown.
         messages_bak = messages;
         messageAdapter.setRuid(uid);
         messageAdapter.setNewData(messages);
         messageAdapter.notifyDataSetChanged();
         if (messageList != null && messageList.size() > 0) {
             messageRecycler.scrollToPosition(messageList.size() + lastVisibleItemPosition - 1);
         }

    }

    /**
     * Face panel. Several input-bar actions hide it, and only the face button shows it.
     */
    private LinearLayout chat_face_container;
    /**
     * Pages of face grids, one page per getPagerCount step, with one dot per page in mDotsLayout.
     */
    private ViewPager mViewPager;
    private LinearLayout mDotsLayout;
    /**
     * Face file names from FaceUtils. It stays null when loading them throws.
     */
    private List<String> staticFacesList;

    //viewpager中的list
    private List<View> views = new ArrayList<View>();

    //静态表情每页六列四行
    private int columns = 6;
    /**
     * Each page shows columns * rows - 1 = 23 faces, and the last cell of its 24 is the delete
     * key.
     */
    private int rows = 4;
    /**
     * Created on the first finished recording and reused after that.
     */
    private PcmToWavUtil pcmToWavUtil;
    /**
     * Recorder view that turns hold-to-talk touches into a PCM file path and a length.
     */
    private EaseVoiceRecorderView voiceRecorder;


    /**
     * Asks ChatInitApi for the preview of carID with message type "1". The card is built only when
     * info is non-null. A failure is ignored, so the card stays hidden.
     */
    private void loadCarInit() {
         PostRequest post = EasyHttp.post(this);
         ChatInitApi api = new ChatInitApi();
         api.setTargetId(carID);
         api.setMessageType("1");
         post.api(api)
                 .request(new OnHttpListener<HttpData<ChatInitApi.DataBean>>() {
                     @Override
                     public void onSucceed(HttpData<ChatInitApi.DataBean> result) {
                         if (result.getData().getInfo() == null) {return;}
                         ChatInitApi.DataBean.InfoDTO info = result.getData().getInfo();
                      if (info != null){
                          initCarRoom(info);
                      }
                     }
                     @Override
                     public void onFail(Exception e) {
                     }
                 });

    }

    /**
     * Looks up the card views on demand and binds the info. Close only hides the card. The send
     * button sends carID with the screen's type and isOnce true, so it does nothing once any card
     * send has succeeded.
     */
    private void initCarRoom(ChatInitApi.DataBean.InfoDTO info){
        llCarRoot = findViewById(R.id.llCarRoot);
        ivCarImage = findViewById(R.id.ivCarImg);
        ivCarClose = findViewById(R.id.ivCarClose);
        tvCarTitle = findViewById(R.id.tvCarTitle);
        tvCarPrice = findViewById(R.id.tvCarPrice);
        tvCarAddress = findViewById(R.id.tvCarAddress);
        tvCarOther = findViewById(R.id.tvCarOther);
        tvCarGuidePrice = findViewById(R.id.tvCarGuidePrice);
        carRecyclerView = findViewById(R.id.carParmsRecyclerView);
        carRecyclerView.setAdapter(new BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_chat_car_parms,info.getInfo_pars()) {
            @Override
            protected void convert(@NonNull BaseViewHolder baseViewHolder, String s) {
                baseViewHolder.setText(R.id.tvCarT1,s);
            }
        });

        btnCarSendCar = findViewById(R.id.btnCarSendCar);
        ivCarClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                llCarRoot.setVisibility(View.GONE);
            }
        });
        btnCarSendCar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendMessageOrderAndCar(carID,type,true);
            }
        });

        llCarRoot.setVisibility(View.VISIBLE);
        // Loads the car image with corners rounded by 4 dp, converted to pixels.
        GlideUtils.loadImgRound(getContext(), info.getImage(), ivCarImage, DpUtils.dp2px(getContext(),4));
        tvCarTitle.setText(info.getTitle());
        tvCarPrice.setText(info.getPrice());

        // The address line shows otherCon only when it is non-empty and otherwise collapses.
        if (!TextUtils.isEmpty(info.getOtherCon())){
            tvCarAddress.setText(info.getOtherCon());
            tvCarAddress.setVisibility(View.VISIBLE);
        }else {
            tvCarAddress.setVisibility(View.GONE);
        }



        tvCarOther.setText(info.getOtherCon1());
        tvCarGuidePrice.setText(info.getGuideprice());
        tvCarTitle.setText(info.getTitle());
    }



    /**
     * With a null messageBean it sends new text: it adds a placeholder row under a temporary id
     * "<millis>,<0..999>" and posts the text. With a non-null messageBean it is a retry: it reuses
     * that row's id and content, ignores the content argument and sets the row's loading state to
     * "1". Success copies the server's id, avatar, dates, read and black flags into the matching
     * row and clears its loading state. Failure sets it to "2".
     */
    public void sendMessage(String content, MessageBean messageBean) {
        String randomString = "";
        if (messageBean != null) {
            randomString = messageBean.getId();
            content = messageBean.getContent();
            for (int i = 0; i < messageAdapter.getData().size(); i++) {
                if (messageBean.getId().equals(messageAdapter.getItem(i).getId())) {
                    messageAdapter.getItem(i).setIsLoading("1");
                    messageAdapter.notifyDataSetChanged();
                    break;
                }
            }
        } else {
            long currentTimestamp = System.currentTimeMillis();
            Random rand = new Random();
            int randomNumber = rand.nextInt(1000);
            randomString = currentTimestamp + "," + randomNumber;
            // The placeholder uses the cached avatar, which stays "" until a send response has
            // filled it, plus the signed-in user's uid as sender and the peer uid.
            MessageBean bean = new MessageBean(randomString, UserConfig.getInstance().getUserUid(), uid, "", content, avatar, "", "", "0", 0, 0, new MessageBean.ExtraobjBean(), "","","1");
            messageAdapter.addData(bean);
            messageAdapter.notifyDataSetChanged();
            // The 10 ms delay lets the list lay out the new row before scrolling to it.
            HANDLER.postDelayed(() -> {
                messageRecycler.smoothScrollToPosition(messageAdapter.getData().size() - 1);
            }, 10);
        }
        String finalRandomString = randomString;
        PostRequest post = EasyHttp.post(this);
        ChatSendMessageApi api = new ChatSendMessageApi();
        api.setType(0);
        api.setContent(content);
        api.setUid(uid);
        post.api(api)
                .request(new OnHttpListener<HttpData<ChatSendMessageApi.DataBean>>() {
                    @Override
                    public void onSucceed(HttpData<ChatSendMessageApi.DataBean> result) {
                        if (result.getData().getL() != null) {
                            MessageBean sentMessage = result.getData().getL();
                            for (int i = 0; i < messageAdapter.getData().size(); i++) {
                                // Rows are matched by the temporary id. setId then swaps in the
                                // server id, so a later response can no longer match this row.
                                if (finalRandomString.equals(messageAdapter.getData().get(i).getId())) {
                                    avatar = sentMessage.getAvatar();
                                    //替换旧消息
                                    messageAdapter.getData().get(i).setId(sentMessage.getId());
                                    messageAdapter.getData().get(i).setAvatar(sentMessage.getAvatar());
                                    messageAdapter.getData().get(i).setPdate(sentMessage.getPdate());
                                    messageAdapter.getData().get(i).setPdate_txt(sentMessage.getPdate_txt());
                                    messageAdapter.getData().get(i).setIsLoading("");
                                    // 是否被对方拉黑的标识
                                    messageAdapter.getData().get(i).setIs_black(sentMessage.getIs_black());
                                    messageAdapter.getData().get(i).setIs_read(sentMessage.getIs_read());
                                    messageAdapter.getData().get(i).setLocalTime(sentMessage.getLocalTime());
                                    messageAdapter.notifyDataSetChanged();
                                    HANDLER.postDelayed(() -> {
                                        messageRecycler.smoothScrollToPosition(messageAdapter.getData().size() - 1);
                                    }, 100);
                                    break;
                                }
                            }
                            // 消息发送完成之后 判断是否还需要发送车源
                            if (carID != null) {
                                // After a successful send the card for carID follows.
                                // sendMessageOrderAndCar itself returns early for an empty carID
                                // or once a card has already gone out.
                                sendMessageOrderAndCar(carID,type,true);
                            }
                        }

                    }

                    @Override
                    public void onFail(Exception e) {
                        // 标记发送失败
                        for (int i = 0; i < messageAdapter.getData().size(); i++) {
                            if (finalRandomString.equals(messageAdapter.getData().get(i).getId())) {
                                messageAdapter.getData().get(i).setIsLoading("2");
                                messageAdapter.notifyDataSetChanged();
                                break;
                            }
                        }

                    }
                });
    }

    /**
     * Sends a car or order id as a card message. It returns at once for empty content, or when
     * isOnce is true and a card has already succeeded. It hides the preview, shows the loading
     * dialog and hides it again on either result. Type "3" maps to API type 3 and any other number
     * to 0. Success appends the server's row directly, with no placeholder, and clears
     * isSendCardMessage.
     */
    private void sendMessageOrderAndCar(String content,String type,boolean isOnce){
        if (TextUtils.isEmpty(content)){return;}
        if (!isSendCardMessage && isOnce){return;}
        MobStart.event(ChatActivity.this,"InterLgt_SY_XXLB_XQ_FSCY_C");
        if (llCarRoot != null) {
            llCarRoot.setVisibility(View.GONE);
        }
        showLoadingDialog();
        PostRequest post = EasyHttp.post(this);
        ChatSendCarApi api = new ChatSendCarApi();
        api.setType(Integer.parseInt(type) == 3?3:0);
        api.setContent(content);
        api.setUid(uid);
        post.api(api)
                .request(new OnHttpListener<HttpData<ChatSendMessageApi.DataBean>>() {
                    @Override
                    public void onSucceed(HttpData<ChatSendMessageApi.DataBean> result) {
                    hideLoadingDialog();
                    if (result.getData().getL() != null){
                        isSendCardMessage = false;
                        MessageBean sentMessage = result.getData().getL();
                        messageAdapter.addData(sentMessage);
                        messageAdapter.notifyDataSetChanged();
                        HANDLER.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                messageRecycler.smoothScrollToPosition(messageAdapter.getData().size() - 1);
                            }
                        }, 100);
                    }
                    }

                    @Override
                    public void onFail(Exception e) {
                          hideLoadingDialog();
                    }
                });

    }


    /**
     * Sends a recorded video as type 8 whose content is the URL-encoded JSON of url and imageUrl.
     * No placeholder is added: the server's row is appended on success, and failure only hides the
     * dialog and shows a toast.
     */
    public void sendVideo(Map<String, String> videoP) {
        showLoadingDialog();
        PostRequest post = EasyHttp.post(this);
        ChatSendMessageApi api = new ChatSendMessageApi();
        api.setType(8);
        api.setContent(EncodeUtils.urlEncode(new Gson().toJson(videoP)));
        api.setUid(uid);
        post.api(api)
                .request(new OnHttpListener<HttpData<ChatSendMessageApi.DataBean>>() {
                    @Override
                    public void onSucceed(HttpData<ChatSendMessageApi.DataBean> result) {
                         hideLoadingDialog();
                        if (result.getData().getL() != null) {
                            MessageBean sentMessage = result.getData().getL();
                            sentMessage.setIsLoading("");
                            messageAdapter.addData(sentMessage);
                            messageAdapter.notifyDataSetChanged();
                            HANDLER.postDelayed(() -> {
                                messageRecycler.smoothScrollToPosition(messageAdapter.getData().size() - 1);
                            }, 100);
                            // 消息发送完成之后 判断是否还需要发送车源
                            if (carID != null) {
                                sendMessageOrderAndCar(carID,type,true);
                            }
                        }
                    }

                    @Override
                    public void onFail(Exception e) {
                        hideLoadingDialog();
                        showToast("网络连接失败");

                    }
                });
    }

    /**
     * Image message (type 1). It follows the same temporary-id, patch-on-success and
     * mark-"2"-on-failure pattern as sendMessage. A new row keeps the path as content for a retry.
     */
    public void sendImage(String url, String smallUrl, String url_big, MessageBean messageBean) {
        String randomString = "";
        if (messageBean != null) {
            randomString = messageBean.getId();
            url = messageBean.getContent();
            for (int i = 0; i < messageAdapter.getData().size(); i++) {
                if (messageBean.getId().equals(messageAdapter.getData().get(i).getId())) {
                    messageAdapter.getData().get(i).setIsLoading("1");
                    messageAdapter.notifyDataSetChanged();
                    break;
                }
            }
        } else {
            long currentTimestamp = System.currentTimeMillis();
            Random rand = new Random();
            int randomNumber = rand.nextInt(1000);
            randomString = currentTimestamp + "," + randomNumber;

            // The placeholder is type 1 and keeps the upload path as content, with smallUrl and
            // url_big for display until the server row arrives.
            MessageBean bean = new MessageBean(randomString, UserConfig.getInstance().getUserUid(), uid, "", url, avatar, "", "", "0", 0, 1, new MessageBean.ExtraobjBean(), smallUrl, url_big, "1");
            //显示图片
            messageAdapter.addData(bean);
            //更新列表
            messageRecycler.smoothScrollToPosition(messageAdapter.getData().size() - 1);
        }
        String finalRandomString = randomString;
        PostRequest post = EasyHttp.post(this);
        ChatSendMessageApi api = new ChatSendMessageApi();
        api.setType(1);
        api.setContent(url);
        api.setUid(uid);
        post.api(api)
                .request(new OnHttpListener<HttpData<ChatSendMessageApi.DataBean>>() {
                    @Override
                    public void onSucceed(HttpData<ChatSendMessageApi.DataBean> result) {
                        if (result.getData().getL() != null) {
                            // Only a response carrying a row counts this image as done. A response
                            // without one leaves selectCount unchanged and the dialog showing.
                            selectCount --;
                            MessageBean sentMessage = result.getData().getL();
                            for (int i = 0; i < messageAdapter.getData().size(); i++) {
                                if (finalRandomString.equals(messageAdapter.getData().get(i).getId())) {
                                    avatar = sentMessage.getAvatar();
                                    //替换旧消息
                                    messageAdapter.getData().get(i).setId(sentMessage.getId());
                                    messageAdapter.getData().get(i).setAvatar(sentMessage.getAvatar());
                                    messageAdapter.getData().get(i).setPdate(sentMessage.getPdate());
                                    messageAdapter.getData().get(i).setPdate_txt(sentMessage.getPdate_txt());
                                    messageAdapter.getData().get(i).setIsLoading("");
                                    // 是否被对方拉黑的标识
                                    messageAdapter.getData().get(i).setIs_black(sentMessage.getIs_black());
                                    messageAdapter.getData().get(i).setIs_read(sentMessage.getIs_read());
                                    messageAdapter.getData().get(i).setLocalTime(sentMessage.getLocalTime());
                                    messageAdapter.notifyDataSetChanged();
                                    HANDLER.postDelayed(() -> {
                                        messageRecycler.smoothScrollToPosition(messageAdapter.getData().size() - 1);
                                    }, 100);
                                    break;
                                }
                            }
                            if (selectCount == 0 ){
                                hideLoadingDialog();
                                if (carID != null) {
                                    sendMessageOrderAndCar(carID,type,true);
                                }
                            }

                        }
                    }

                    @Override
                    public void onFail(Exception e) {
                        // 标记发送失败
                        for (int i = 0; i < messageAdapter.getData().size(); i++) {
                            if (finalRandomString.equals(messageAdapter.getData().get(i).getId())) {
                                messageAdapter.getData().get(i).setIsLoading("2");
                                messageAdapter.notifyDataSetChanged();
                                break;
                            }
                        }
                        // A failed send also counts as finished, so a batch with some failures can
                        // still reach 0 and close the dialog. The car card, however, is sent only
                        // from the success branch.
                        selectCount --;
                        if (selectCount == 0 ){
                            hideLoadingDialog();
                        }

                    }
                });
    }

    /**
     * Number of picked images still waiting for a send result. It is set to the pick count (1 for
     * the camera) and decremented when an image send succeeds or fails, or its compression fails.
     * The loading dialog is hidden and the car card sent only when it reaches 0.
     */
    private int selectCount = 0;
    /**
     * Compresses the picked file, uploads it with UpdateImageApi, and on a response with data
     * calls sendImage with the returned path, url and url_big as a new message. An empty path only
     * hides the loading dialog. A response without data hides the dialog and shows "error".
     */
    private void uploadImage(String realPath) {
        if (!TextUtils.isEmpty(realPath)) {
            Luban.with(this)
                    .load(realPath)
                    .setCompressListener(new OnCompressListener() {
                        @Override
                        public void onStart() {
                            // 压缩开始前调用
                        }

                        @Override
                        public void onSuccess(int index, File file) {
                            // 压缩成功后上传压缩后的图片文件
                            PostRequest post = EasyHttp.post(ChatActivity.this);
                            UpdateImageApi api = new UpdateImageApi();
                            api.setFileData(file);
                            post.api(api)
                                    .request(new HttpCallback<HttpData<UpdateImageApi.DataBean>>(ChatActivity.this) {
                                        @Override
                                        public void onSucceed(HttpData<UpdateImageApi.DataBean> result) {
                                            if (result.getData() != null) {
                                                sendImage(result.getData().getPath(), result.getData().getUrl(), result.getData().getUrl_big(), null);
                                            } else {
                                                hideLoadingDialog();
                                                ToastUtils.showLong("error");
                                            }
                                        }
                                    });
                        }

                        // A compression error counts as finished for selectCount, so the dialog
                        // still closes when the remaining images are done.
                        @Override
                        public void onError(int index, Throwable e) {
                            // 压缩过程出现问题时调用
                            selectCount --;
                            if (selectCount == 0 ){
                                hideLoadingDialog();
                            }
                        }
                    }).launch();
        }else {
            hideLoadingDialog();
        }

    }

     /**
      * Finds the voice widgets, hides the toggle when the "uid" extra is "1", and wires
      * hold-to-talk and the keyboard/voice toggle.
      */
     private void initVoice() {
         voiceRecorder = findViewById(R.id.voice_recorder);
         image_voice = findViewById(R.id.image_voice);
         iv_voice_btn = findViewById(R.id.iv_voice_btn);
         if ("1".equals(getString("uid"))) {
             image_voice.setVisibility(View.GONE);
         } else {
             image_voice.setVisibility(View.VISIBLE);
         }

         iv_voice_btn.setOnTouchListener(new View.OnTouchListener() {
             @Override
             public boolean onTouch(View v, MotionEvent event) {
                 // Every touch is forwarded to the recorder and the listener returns true, so this
                 // view keeps the whole gesture through to release. A finished recording is
                 // converted to WAV at 16000 Hz, mono, 16-bit PCM and then uploaded.
                 voiceRecorder.onPressToSpeakBtnTouch(v, event, new EaseVoiceRecorderView.EaseVoiceRecorderCallback() {
                     @Override
                     public void onVoiceRecordComplete(String voiceFilePath, int voiceTimeLength) {
                         File pcmFile = new File(voiceFilePath);
                         // The WAV path removes each ".pcm" from the recording path and appends
                         // ".wav", so "/rec/123.pcm" becomes "/rec/123.wav".
                         File wavFile = new File(voiceFilePath.replace(".pcm", "") + ".wav");
                         if (pcmToWavUtil == null) {
                             pcmToWavUtil = new PcmToWavUtil(16000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
                         }
                         pcmToWavUtil.pcmToWav(voiceFilePath, wavFile.getAbsolutePath());
                         ArrayList<String> list = new ArrayList<>();
                         list.add(wavFile.getAbsolutePath());
                         uploadVoice(list, voiceTimeLength, "");
                     }
                 });
                 return true;
             }
         });

         // isVoice flips on every click. Entering voice mode changes the UI only inside the
         // permission success callback. Leaving it restores the editor, focuses it and shows the
         // keyboard. Either way an open face panel closes.
         image_voice.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View v) {
                 if (!isVoice) {
                     PermissionCheckUtil.checkVoicePermission(ChatActivity.this, new PermissionCheckUtil.PermissionCheckCallback() {
                         @Override
                         public void onSuccess() {
                             image_voice.setImageResource(R.drawable.ch_chat_toolbar_keyboard);
                             iv_voice_btn.setVisibility(View.VISIBLE);
                             textEditor.setVisibility(View.GONE);
                             menuRecycler.setVisibility(View.GONE);
                             hideKeyboard(textEditor);
                         }
                     });
                 } else {
                     image_voice.setImageResource(R.drawable.ch_chat_toolbar_voice);
                     iv_voice_btn.setVisibility(View.GONE);
                     textEditor.setVisibility(View.VISIBLE);
                     textEditor.setFocusable(true);
                     textEditor.setFocusableInTouchMode(true);
                     textEditor.requestFocus();
                     showKeyboard(textEditor);
                 }

                 isVoice = !isVoice;
                 if (chat_face_container.getVisibility() == View.VISIBLE) {
                     chat_face_container.setVisibility(View.GONE);
                 }

             }
         });
     }

     /**
      * Forces keyboard mode without touching focus or the keyboard. The face button calls it so
      * faces always have a visible editor.
      */
     private void resetVoice() {
         image_voice.setImageResource(R.drawable.ch_chat_toolbar_voice);
         iv_voice_btn.setVisibility(View.GONE);
         textEditor.setVisibility(View.VISIBLE);
         isVoice = false;
     }

     /**
      * Uploads the WAV files and then, on the UI thread, sends a voice message built from the
      * first uploaded URL, realPath as content (the recorder passes "") and the length as text.
      * The first local path goes to sendVoice for local playback. Upload failure shows a
      * network-error toast and sends nothing.
      */
     private void uploadVoice(ArrayList<String> mSelect, int voiceTimeLength, String realPath) {
         AliyunUploadUtil aliyunUploadUtil = new AliyunUploadUtil();
         aliyunUploadUtil.upLoadVoice("voice", ChatActivity.this, mSelect, new OnHttpListener<ArrayList<String>>() {
             @Override
             public void onSucceed(ArrayList<String> strings) {
                 runOnUiThread(new Runnable() {
                     @Override
                     public void run() {
                         Map<String,String> voiceInfo = new HashMap<>();
                         voiceInfo.put("url",strings.get(0));
                         voiceInfo.put("content",realPath);
                         voiceInfo.put("length",voiceTimeLength+"");
                         sendVoice(voiceInfo, mSelect.get(0), null);
                     }
                 });
             }

             @Override
             public void onFail(Exception e) {
                 showToast(R.string.http_network_error);
             }
         });

     }

     /**
      * Follows the same placeholder, patch and failure-mark pattern as sendMessage, for type 7. A
      * retry rebuilds voiceInfo from the row's extraobj. A new row has empty content and keeps the
      * local path, remote URL, content and length in its extraobj. The request content is
      * voiceInfo serialised as JSON.
      */
     public void sendVoice(Map<String, String> voiceInfo, String localPath, MessageBean messageBean) {
         String randomString = "";
         if (messageBean != null) {
             randomString = messageBean.getId();
             voiceInfo.put("url",messageBean.getExtraobj().getUrl());
             voiceInfo.put("content",messageBean.getExtraobj().getContent());
             voiceInfo.put("length",messageBean.getExtraobj().getLength()+"");
             for (int i = 0; i < messageAdapter.getData().size(); i++) {
                if (messageBean.getId().equals(messageAdapter.getData().get(i).getId())) {
                    messageAdapter.getData().get(i).setIsLoading("1");
                    messageAdapter.notifyDataSetChanged();
                    break;
                }
            }
         } else {
             long currentTimestamp = System.currentTimeMillis();
             Random rand = new Random();
             int randomNumber = rand.nextInt(1000);
             randomString = currentTimestamp + "," + randomNumber;

            MessageBean.ExtraobjBean extraobjBean = new MessageBean.ExtraobjBean();
            extraobjBean.setLocationUrl(localPath);
            extraobjBean.setUrl(voiceInfo.get("url"));
            extraobjBean.setContent(voiceInfo.get("content"));
            extraobjBean.setLength(voiceInfo.get("length"));

            MessageBean bean = new MessageBean(randomString, UserConfig.getInstance().getUserUid(), uid, "", "", avatar, "", "", "0", 0, 7, extraobjBean, "", "", "1");
             messageAdapter.addData(bean);
             //更新列表
             messageRecycler.smoothScrollToPosition(messageAdapter.getData().size() - 1);
         }
         String finalRandomString = randomString;
         PostRequest post = EasyHttp.post(this);
         ChatSendMessageApi api = new ChatSendMessageApi();
         api.setType(7);
         api.setContent(GsonUtils.toJson(voiceInfo));
         api.setUid(uid);
         post.api(api)
                 .request(new OnHttpListener<HttpData<ChatSendMessageApi.DataBean>>() {
                     @Override
                     public void onSucceed(HttpData<ChatSendMessageApi.DataBean> result) {
                         if (result.getData().getL() != null) {
                             MessageBean sentMessage = result.getData().getL();
                             for (int i = 0; i < messageAdapter.getData().size(); i++) {
                                 if (finalRandomString.equals( messageAdapter.getData().get(i).getId() )) {
                                     avatar = sentMessage.getAvatar();
                                     //替换旧消息
                                    messageAdapter.getData().get(i).setId(sentMessage.getId());
                                     messageAdapter.getData().get(i).setAvatar(sentMessage.getAvatar());
                                     messageAdapter.getData().get(i).setPdate(sentMessage.getPdate());
                                     messageAdapter.getData().get(i).setPdate_txt(sentMessage.getPdate_txt());
                                     messageAdapter.getData().get(i).setIsLoading("");
                                     // 是否被对方拉黑的标识
                                     messageAdapter.getData().get(i).setIs_black(sentMessage.getIs_black());
                                     messageAdapter.getData().get(i).setIs_read(sentMessage.getIs_read());
                                     messageAdapter.getData().get(i).setLocalTime(sentMessage.getLocalTime());
                                     messageAdapter.notifyDataSetChanged();
                                     HANDLER.postDelayed(() -> {
                                         messageRecycler.smoothScrollToPosition(messageAdapter.getData().size() - 1);
                                     }, 100);
                                     break;
                                 }
                             }
                             // 消息发送完成之后 判断是否还需要发送车源
                             if (carID != null) {
                                 sendMessageOrderAndCar(carID,type,true);
                             }

                         }
                     }

                     @Override
                     public void onFail(Exception e) {
                         // 标记发送失败
                         for (int i = 0; i < messageAdapter.getData().size(); i++) {
                             if (finalRandomString.equals(messageAdapter.getData().get(i).getId() )) {
                                 messageAdapter.getData().get(i).setIsLoading("2");
                                 messageAdapter.notifyDataSetChanged();
                                 break;
                             }
                         }

                     }
                 });
    }



     /**
      * After the voice permission check it asks GetChanneIDApi for a channel with this peer. When
      * data is present it posts the call message with the channel id and, 50 ms later, opens the
      * call screen as the channel's creator. A failure hides the loading dialog.
      */
     public void createVoiceCelRoom() {
        PermissionCheckUtil.checkVoicePermission(this, new PermissionCheckUtil.PermissionCheckCallback() {
            @Override
            public void onSuccess() {
                PostRequest post = EasyHttp.post(ChatActivity.this);
                GetChanneIDApi api = new GetChanneIDApi();
                api.setUid(uid);
                post.api(api)
                        .request(new OnHttpListener<HttpData<GetChanneIDApi.DataBean>>() {
                            @Override
                            public void onSucceed(HttpData<GetChanneIDApi.DataBean> result) {
                                GetChanneIDApi.DataBean data = result.getData();
                                if (data.getData() != null) {
                                    sendVoiceCel(data.getData().getChannelId());
                                    UIHandlerUtil.getInstance().postRunnableDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            toChatActivity(data.getData(), true);
                                        }
                                    }, 50);
                                }
                            }

                            @Override
                            public void onFail(Exception e) {
                                hideLoadingDialog();
                            }
                        });
            }
        });
    }



    /**
     * Passes the channel id, peer avatar, uName, the whole auth info as a Serializable and the
     * creator flag to the call screen. Setting isRefresh first makes onResume reload the history
     * on return.
     */
    public void toChatActivity(AliUserInfoResponse.AliUserInfo modelUserInfo, boolean isCreateChannel) {
        isRefresh = true;
        Intent intent = new Intent(this, AliRtcChatActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("channel", modelUserInfo.getChannelId());
        bundle.putString("avatar", modelUserInfo.getToUserAvatar());
        bundle.putString("name", uName);
        bundle.putSerializable("rtcAuthInfo", modelUserInfo);
        bundle.putBoolean("isMyPublish", isCreateChannel);
        intent.putExtras(bundle);
        startActivity(intent);
        this.overridePendingTransition(R.anim.alivc_voice_call_login_fade_in, R.anim.alivc_voice_call_login_fade_out);
    }

    /**
     * Posts a type 9 message whose content is the channel id and appends the server's row on
     * success. A card send follows if carID is set. Failure is ignored.
     */
    public void sendVoiceCel(String channelId) {
        PostRequest post = EasyHttp.post(this);
        ChatSendMessageApi api = new ChatSendMessageApi();
        api.setType(9);
        api.setContent(channelId);
        api.setUid(uid);
        post.api(api)
                .request(new OnHttpListener<HttpData<ChatSendMessageApi.DataBean>>() {
                    @Override
                    public void onSucceed(HttpData<ChatSendMessageApi.DataBean> result) {
                        if (result.getData().getL() != null) {
                            MessageBean sentMessage = result.getData().getL();
                            sentMessage.setIsLoading("");
                            messageAdapter.addData(sentMessage);
                            messageAdapter.notifyDataSetChanged();
                            HANDLER.postDelayed(() -> {
                                messageRecycler.smoothScrollToPosition(messageAdapter.getData().size() - 1);
                            }, 100);
                            if (carID != null) {
                                sendMessageOrderAndCar(carID,type,true);
                            }
                        }
                    }

                    @Override
                    public void onFail(Exception e) {

                    }
                });
    }

    /**
     * Loads the face names, then builds one grid page and one 16x16-pixel dot per page and selects
     * the first dot. getChildAt(0) needs at least one page, which means a non-empty face list.
     */
    private void initFaceView() {
        initStaticFaces();

        chat_face_container = findViewById(R.id.chat_face_container);
        mViewPager = findViewById(R.id.face_viewpager);
        //表情下小圆点
        mViewPager.setOnPageChangeListener(new PageChange());
        mDotsLayout = findViewById(R.id.face_dots_container);
        ViewGroup.LayoutParams params;
        for (int i = 0; i < getPagerCount(); i++) {
            views.add(viewPagerItem(i));
            params = new ViewGroup.LayoutParams(16, 16);
            mDotsLayout.addView(FaceUtils.dotsItem(this, i), params);
        }
        FaceVPAdapter mVpAdapter = new FaceVPAdapter(views);
        mViewPager.setAdapter(mVpAdapter);
        mDotsLayout.getChildAt(0).setSelected(true);
    }

    /**
     * Ceiling division by 23 faces per page: 46 faces give 2 pages and 47 give 3.
     */
    private int getPagerCount() {
        int count = staticFacesList.size();
        //-1 表示删除按钮占一个位置
        return count % (columns * rows - 1) == 0 ? count / (columns * rows - 1) : (count / (columns * rows - 1)) + 1;
    }

    private void initStaticFaces() {
        try {
            // When this throws, staticFacesList stays null and getPagerCount fails on it.
            staticFacesList = FaceUtils.getFaceList(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 根据表情数据显示GridView
     */
    private View viewPagerItem(int position) {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.view_chat_face_gridview, null);//表情布局
        GridView gridview = layout.findViewById(R.id.chart_face_gv);
        /**根据页码截取本页的表情*/
        List<String> subList = new ArrayList<String>();
        // Page p covers faces from 23p up to min(23(p+1), size). With 50 faces, page 2 covers 46
        // to 50, four faces, and the delete key is appended after them.
        subList.addAll(staticFacesList.subList((columns * rows - 1) * position
                , (columns * rows - 1) * (position + 1) > staticFacesList.size() ? staticFacesList.size() : (columns * rows - 1) * (position + 1)));
        /**
         * 末尾添加删除图标
         */
        subList.add("emotion_del_normal.png");
        final FaceGVAdapter mGvAdapter = new FaceGVAdapter(subList, ChatActivity.this);
        gridview.setAdapter(mGvAdapter);
        gridview.setNumColumns(columns);
        // 单击表情执行的操作
        mGvAdapter.setmOnItemClickListener(new FaceGVAdapter.OnItemClickListener() {
            @Override
            public void setOnItemListener(int position) {
                // position indexes the page's subList, delete key included. A face file inserts
                // its face into the editor and the delete key removes from it. Exceptions are
                // printed and the tap is dropped.
                try {
                    String png = subList.get(position);
                    if (!png.contains("emotion_del_normal")) {// 如果不是删除图标
                        FaceUtils.insert(textEditor, FaceUtils.getFace(png));
                    } else {
                        FaceUtils.delete(textEditor);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // The GridView itself becomes the page, not the inflated root layout.
        return gridview;
    }


    // 设置页面的点滴
    class PageChange implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int state) {
        }
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }
        @Override
        public void onPageSelected(int pageIndex) {
            // Clears every dot before selecting the new page's dot, so exactly one dot stays
            // selected.
            for (int i = 0; i < mDotsLayout.getChildCount(); i++) {
                mDotsLayout.getChildAt(i).setSelected(false);
            }
            mDotsLayout.getChildAt(pageIndex).setSelected(true);
        }
    }


     /**
      * Parses the "obj" extra as a MessageBean and applies it only when it concerns this peer. Any
      * exception thrown while handling it is swallowed and the broadcast is ignored.
      */
     class MessageNormalReceiver extends BroadcastReceiver {
         @Override
         public void onReceive(Context context, Intent intent) {
             try {
                 String json = intent.getStringExtra("obj");
                 Gson gson = GsonFactory.getSingletonGson();
                 MessageBean messageBean = gson.fromJson(json, MessageBean.class);
                 // A message from this peer is first marked read by its id.
                 if ( messageBean.getUid().equals(uid)) {
                     setRead(messageBean.getId());
                     // A type2 of 109 with extraobj status "refuse" reloads the newest page from
                     // scratch instead of appending the row.
                     if (messageBean.getType2() == 109 && "refuse".equals(messageBean.getExtraobj().getStatus())) {
                         //再次请求接口
                         lastId = "0";
                         messages_bak.clear();
                         loadMessageList();
                     } else {
                         //添加到消息列表
                         messageAdapter.addData(messageBean);
                         Timber.v("ChatLog_查看是否自动回复的"+messageBean.getIs_auto());
                         // For a row with an empty is_auto, every shown row is marked read.
                         if (TextUtils.isEmpty(messageBean.getIs_auto())) {
                         // 更改已读标识
                             for (int i = 0; i < messageAdapter.getData().size(); i++) {
                                 messageAdapter.getData().get(i).setIs_read(1);
                             }
                         }
                         messageAdapter.notifyDataSetChanged();
                         HANDLER.postDelayed(new Runnable() {
                             @Override
                             public void run() {
                                 messageRecycler.smoothScrollToPosition(messageAdapter.getData().size() - 1);
                             }
                         }, 100);
                     }
                 } else if (messageBean.getType2() == 110 && messageBean.getMyuid().equals(uid)) {
                     for (int i = 0; i < messageAdapter.getData().size(); i++) {
                         messageAdapter.getData().get(i).setIs_read(1);
                     }
                     messageAdapter.notifyDataSetChanged();
                 }
             } catch (Exception e) {
             }

         }
     }


     @Override
     protected void onDestroy() {
         super.onDestroy();
         unregisterReceiver(receiver);
     }

     @NonNull
     @Override
     public ImmersionBar getStatusBarConfig() {
         return super.getStatusBarConfig()
                 .keyboardEnable(true)
                 .titleBarMarginTop(titleBar);
     }

     @Override
     protected int getContentViewId() {
         // Layout inflated by the base class before initView looks up the views.
         return R.layout.activity_chat;
     }

}
