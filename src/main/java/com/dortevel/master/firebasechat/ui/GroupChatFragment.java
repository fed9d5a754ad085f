/*
 * Shows one group's chat: it reads the group name and cached messages from the app's content
 * provider, then follows the group's Firebase Realtime Database message node to show new messages
 * and page in older ones. The call order is onCreate, which sets groupId, theme and the database
 * references, then onCreateView and setupChatUi, which build the views and an adapter for themes 1
 * and 2, then onResume, which runs loadLastMessagesFromDatabase. That method hands off either to
 * fetchLastNodeFromFirebase or to listenForNewMessages. The fields firstKey and lastKey act as
 * pagination cursors for the oldest and newest known node keys, and hasMoreMessages gates the
 * scroll-triggered loadMoreMessages. Outgoing text and photos go to the shared ChatMessageSender
 * in AppState, and the listener later matches their Firebase echoes to the pending entries to mark
 * them delivered.
 */
package com.dortevel.master.firebasechat.ui;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import catalog.widget.CustomProgress;

import com.eureka.my.jiet.R;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.dortevel.master.calc.AppUtils;
import com.dortevel.master.common.EmptyStateFragment;
import com.dortevel.master.common.FWConstants;
import com.dortevel.master.db.Contract;
import com.dortevel.master.firebasechat.ChatMessageSender;
import com.dortevel.master.firebasechat.adapter.GroupChatAdapter;
import com.dortevel.master.firebasechat.adapter.GroupChatAdapter2;
import com.dortevel.master.firebasechat.bean.FirebaseGroupChatMessage;
import com.dortevel.master.global.AppState;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * A fragment built on EmptyStateFragment; its updateView override attaches the new-message
 * listener again, and onPause tears down the listener and the adapter contents that onResume
 * rebuilds.
 */
public class GroupChatFragment extends EmptyStateFragment {

    private static final String TAG = "h";
    private FirebaseDatabase database;
    private FirebaseStorage storage;
    private StorageReference photosRef;
    /**
     * The group's message node. Every query in this class is built from this reference, ordered by
     * key.
     */
    private DatabaseReference messagesRef;

    /**
     * Created only when theme is 1; every adapter call in this class is guarded by a switch on
     * theme.
     */
    private GroupChatAdapter adapterStyleOne;

    /**
     * Created only when theme is 2, in the same way as adapterStyleOne.
     */
    private GroupChatAdapter2 adapterStyleTwo;

    private RecyclerView chatList;
    private LinearLayoutManager layoutManager;
    private TextView imageUploadIcon;
    private TextView sendMessageIcon;
    private EditText messageInput;
    private RelativeLayout container;
    private FrameLayout sendIconContainer;
    private String groupId;
    private String groupName;
    /**
     * Parsed with Integer.parseInt from the stored user id string, so a non-numeric stored id
     * makes onCreate throw NumberFormatException.
     */
    private int currentUserId;
    /**
     * The list handed to the adapter in setupChatUi. The fragment reads its first and last entries
     * to decide pagination offsets and which loading path to take.
     */
    private ArrayList<FirebaseGroupChatMessage> messages;
    /**
     * Comes from the "chat_screen_theme" argument and defaults to 0. It selects the layout, the
     * colours, the adapter and the branches in every theme switch.
     */
    private int theme;
    private AppCompatDialog attachDialog;
    /**
     * Holds the camera output file between openCamera and onActivityResult, because the camera app
     * writes to it and returns no data.
     */
    private File photoFile;
    private Uri photoUri;
    private String userName;
    private String userEmail;
    private String userKey;
    /**
     * Node key of the oldest loaded message. loadMoreMessages pages backwards with
     * endAt(firstKey), and an empty or null value stops paging.
     */
    private String firstKey;
    /**
     * Node key of the newest known message. An empty string means no key is known, which makes
     * fetchLastNodeFromFirebase query Firebase for the last child. Otherwise listenForNewMessages
     * starts its query at this key.
     */
    private String lastKey;
    /**
     * Read by the scroll listener. It is cleared as soon as a page load starts, so repeated scroll
     * events cannot fire duplicate requests, and it is set again when a page arrives.
     */
    private boolean hasMoreMessages = false;
    /**
     * One value listener shared by fetchLastNodeFromFirebase and loadMoreMessages. Each method
     * builds a new one only when the field is null.
     */
    private ValueEventListener paginationListener;
    /**
     * Batch buffer for rows read from the provider or a fetched page. It is handed to the adapter
     * and then replaced on the next load.
     */
    private ArrayList<FirebaseGroupChatMessage> loadedMessages;
    private boolean paused = false;
    private FrameLayout progressBarLayout;
    private CustomProgress progressBar;
    private ImageView progressBarRetry;
    /**
     * Set just before the gallery or camera is opened. It makes onChildAdded drop the next child
     * from another sender once and then reset the flag.
     */
    private boolean skipNextChild = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppState.getInstance().visibleFragment = this;
        Bundle bundle = getArguments();
        groupId = bundle.getString("group_id");
        theme = bundle.getInt("chat_screen_theme", 0);
        // Reads the sender identity once. The name, email and Firebase key below are cached for
        // the fragment's lifetime.
        currentUserId = Integer.parseInt(AppState.getInstance().appPreferences.getUserId());

        userName = AppState.getInstance().appPreferences.getUserName();
        userEmail = AppState.getInstance().appPreferences.getUserEmail();
        userKey = AppState.getInstance().appPreferences.getFirebaseUserId();

        database = FirebaseDatabase.getInstance();
        storage = FirebaseStorage.getInstance();
        // The node path is built as "<primaryAppId>/chat/group_chats/<groupId>/messages", so the
        // same group id under another primary app id maps to a different node.
        messagesRef = database.getReference().child(AppState.getInstance().appPreferences.getPrimaryAppId() + "/chat/group_chats/" + groupId + "/messages");
        photosRef = storage.getReference().child("group_chat_photos");

        messages = new ArrayList<>();
        Cursor cursor = null;
        try {
            // Looks up the display name for the toolbar. If no row matches, groupName stays null,
            // and any exception is only printed.
            cursor = getActivity().getContentResolver().query(Contract.GroupList.contentUri, new String[]{"group_name"}, "group_id = ? ", new String[]{groupId}, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    groupName = cursor.getString(0);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The host activity must be a ChatRoomActivity; the cast fails otherwise. The title comes
        // from the name read in onCreate.
        super.onActivityCreated(savedInstanceState);
        ((ChatRoomActivity) getActivity()).getToolbar().setTitle(groupName);
    }

    private View rootView;

    /**
     * Registers itself as the visible fragment and reports the screen to analytics. It then
     * inflates a layout by theme: themes 1 to 3 share one layout, and theme 4 uses another that
     * also holds the circular send-icon container.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AppState.getInstance().visibleFragment = this;
        AppState.getInstance().analytics.setCurrentScreen(getActivity(), "Android: Group Chat Screen", "Android: Group Chat Screen");
        switch (theme) {
            case 1:
                rootView = inflater.inflate(R.layout.firebase_chat_fragment_2, container, false);
                break;
            case 2:
                rootView = inflater.inflate(R.layout.firebase_chat_fragment_2, container, false);
                break;
            case 3:
                rootView = inflater.inflate(R.layout.firebase_chat_fragment_2, container, false);
                break;
            case 4:
                rootView = inflater.inflate(R.layout.firebase_chat_fragment_1, container, false);
                sendIconContainer = (FrameLayout) rootView.findViewById(R.id.send_icon_container);
                break;
            default:

                break;
        }

        // The pagination progress area holds a spinner and a retry icon. Only one of the two is
        // made visible at a time.
        progressBar = (CustomProgress) rootView.findViewById(R.id.pagination_progress_bar);
        progressBarLayout = (FrameLayout) rootView.findViewById(R.id.pagination_progress_bar_layout);
        progressBarRetry = (ImageView) rootView.findViewById(R.id.pagination_progress_bar_retry);
        // Retry shows the spinner and then checks connectivity after 1000 ms. If the network is
        // back, it loads a page and clears hasMoreMessages. Otherwise it restores the retry icon
        // and shows a centred toast.
        progressBarRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                progressBar.setVisibility(View.VISIBLE);
                progressBarRetry.setVisibility(View.GONE);

                Handler h = new Handler();
                h.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        boolean reachable = AppUtils.isNetworkConnected(getActivity());
                        if (reachable) {
                            loadMoreMessages();
                            hasMoreMessages = false;
                        } else {
                            progressBar.setVisibility(View.GONE);
                            progressBarRetry.setVisibility(View.VISIBLE);
                            Toast toast = Toast.makeText(AppState.getInstance().context, "Internet is Not Available", Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        }
                    }
                }, 1000);
            }
        });
        this.container = (RelativeLayout) rootView.findViewById(R.id.container);
        imageUploadIcon = (TextView) rootView.findViewById(R.id.image_upload_icon);
        sendMessageIcon = (TextView) rootView.findViewById(R.id.send_message_icon);
        // The send icon starts disabled. The TextWatcher in setupChatUi enables it only while the
        // input holds non-whitespace text.
        sendMessageIcon.setEnabled(false);
        messageInput = (EditText) rootView.findViewById(R.id.write_message_edittext);
        chatList = (RecyclerView) rootView.findViewById(R.id.chat_list);
        // Vertical and not reversed, so index 0 is the oldest message at the top. Pagination
        // prepends there, and new messages are appended at the end.
        layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        chatList.setLayoutManager(layoutManager);
        // Triggers loading of older pages when the top of the list comes into view.
        chatList.addOnScrollListener(new PaginationScrollListener());
        chatList.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {

            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // A smaller bottom edge than before, such as when the keyboard opens, makes the
                // list scroll to the end so the newest messages stay visible. Nothing happens when
                // no messages are loaded.
                if (bottom < oldBottom) {
                    if (messages.size() > 0)
                        chatList.scrollToPosition(chatList.getAdapter().getItemCount());
                }
            }
        });
        imageUploadIcon.setTypeface(AppState.getInstance().themeStyle.getIconTypeface());
        sendMessageIcon.setTypeface(AppState.getInstance().themeStyle.getIconTypeface());
        // Colours come from the stored toolbar colour through AppUtils.parseColorOrDefault.
        progressBar.setBarColor(AppUtils.parseColorOrDefault(AppState.getInstance().appPreferences.getPrimaryToolbarColor()));
        imageUploadIcon.setTextColor(AppUtils.parseColorOrDefault(AppState.getInstance().appPreferences.getPrimaryToolbarColor()));
        // Must run after every view above is found, because it styles those views and attaches
        // listeners to them.
        setupChatUi();

        return rootView;
    }

    /**
     * Applies the theme's background and icon glyphs and wires up the input, send and attach
     * handlers. Only themes 1 and 2 create an adapter. Themes 3 and 4 only set colours, and theme
     * 4 also paints the send container as a grey circle.
     */
    private void setupChatUi() {
        switch (theme) {
            case 1:
                container.setBackground(new ColorDrawable(Color.WHITE));
                imageUploadIcon.setText("\ue090");
                sendMessageIcon.setText("\ueac5");
                imageUploadIcon.setTextColor(AppUtils.parseColorOrDefault(AppState.getInstance().appPreferences.getPrimaryToolbarColor()));
                sendMessageIcon.setTextColor(Color.LTGRAY);
                adapterStyleOne = new GroupChatAdapter(getActivity(), chatList, messages, layoutManager, groupId);
                chatList.setAdapter(adapterStyleOne);
                break;
            case 2:
                container.setBackground(new ColorDrawable(AppUtils.parseColorOrDefault("#ededed")));
                imageUploadIcon.setText("\ue090");
                sendMessageIcon.setText("\ue60c");
                imageUploadIcon.setTextColor(AppUtils.parseColorOrDefault(AppState.getInstance().appPreferences.getPrimaryToolbarColor()));
                sendMessageIcon.setTextColor(Color.LTGRAY);
                adapterStyleTwo = new GroupChatAdapter2(getActivity(), chatList, messages, layoutManager, groupId);
                chatList.setAdapter(adapterStyleTwo);
                break;
            case 3:
                container.setBackground(new ColorDrawable(AppUtils.parseColorOrDefault("#f6f6f6")));
                imageUploadIcon.setText("\ueac4");
                sendMessageIcon.setText("\ue60c");
                imageUploadIcon.setTextColor(AppUtils.parseColorOrDefault("#b7b7b7"));
                sendMessageIcon.setTextColor(Color.LTGRAY);
                break;
            case 4:
                container.setBackground(new ColorDrawable(AppUtils.parseColorOrDefault("#f6f6f6")));
                imageUploadIcon.setText("\ueac4");
                sendMessageIcon.setText("\ueac3");
                imageUploadIcon.setTextColor(AppUtils.parseColorOrDefault("#b7b7b7"));
                sendMessageIcon.setTextColor(Color.WHITE);
                sendIconContainer.setBackground(AppUtils.createCircleDrawable(Color.LTGRAY));
                break;
            default:

                break;
        }
        // The send control reflects whether the trimmed text is empty. Theme 4 shows this by
        // colouring the circle behind the icon, and the other themes colour the icon text.
        // Example: typing "  " keeps it disabled and grey, while typing "hi" enables it in the
        // content toolbar colour.
        messageInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                if (charSequence.toString().trim().length() > 0) {
                    sendMessageIcon.setEnabled(true);
                    if (theme == 4) {
                        sendIconContainer.setBackground(AppUtils.createCircleDrawable(AppUtils.parseColorOrDefault(AppState.getInstance().appPreferences.getPrimaryToolbarColor())));
                    } else {
                        sendMessageIcon.setTextColor(AppUtils.parseColorOrDefault(AppState.getInstance().appPreferences.getContentToolbarColor()));
                    }
                } else {
                    sendMessageIcon.setEnabled(false);
                    if (theme == 4) {
                        sendIconContainer.setBackground(AppUtils.createCircleDrawable(Color.LTGRAY));
                    } else {
                        sendMessageIcon.setTextColor(Color.LTGRAY);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }

        });
        sendMessageIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The outgoing text message has a null photo, a timestamp of 0 and a delivered
                // flag of false, and its message type is 0. Its local timestamp is the current
                // time, and onChildAdded later compares that value with the Firebase echo to find
                // this pending entry.
                final FirebaseGroupChatMessage chatMessage = new FirebaseGroupChatMessage(messageInput.getText().toString().trim(), currentUserId, null, 0L, false);
                chatMessage.setLocalTimestamp(System.currentTimeMillis());
                chatMessage.setMessageType(0L);
                switch (theme) {
                    case 1:
                        adapterStyleOne.addMessage(chatMessage);
                        break;
                    case 2:
                        adapterStyleTwo.addMessage(chatMessage);
                        break;
                    default:
                        break;
                }
                // The shared sender in AppState is created on first use, here and at every other
                // send or save point in this class.
                if (AppState.getInstance().chatManager == null)
                    AppState.getInstance().chatManager = new ChatMessageSender();

                // Passes the message and group id to the shared sender. The local echo has already
                // been added to the adapter above.
                AppState.getInstance().chatManager.checkGroupMessageCount(chatMessage, groupId);
                // Clearing the field fires the TextWatcher, which disables the send icon and greys
                // it again.
                messageInput.setText("");
            }
        });


        imageUploadIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAttachDialog();
            }
        });
    }

    /**
     * Builds a dialog with camera and gallery rows. Each row launches its picker and then
     * dismisses the dialog, which is kept in attachDialog so the click handlers can reach it.
     */
    private void showAttachDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View view = getActivity().getLayoutInflater().inflate(R.layout.profile_image_selector, null);
        builder.setView(view);
        LinearLayout camView = (LinearLayout) view.findViewById(R.id.cam_layout);
        LinearLayout galView = (LinearLayout) view.findViewById(R.id.gal_layout);
        camView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCamera();
                attachDialog.dismiss();
            }
        });

        galView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openGalleryPicker();
                attachDialog.dismiss();
            }
        });
        attachDialog = builder.create();

        attachDialog.show();

    }


    /**
     * Resolves the activities that handle ACTION_PICK on external images. The loop leaves
     * pickIntent aimed at the last resolved activity and pkg set to its package. Without storage
     * permission it only requests that permission with code 4, so the user has to tap again after
     * granting. With permission it opens a chooser with request code 2.
     */
    public void openGalleryPicker() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        final List<ResolveInfo> allAppsList = getActivity().getPackageManager().queryIntentActivities(intent, 0);
        String pkg = "";
        Intent pickIntent = null;
        for (ResolveInfo res : allAppsList) {
            pkg = res.activityInfo.packageName;
            pickIntent = new Intent(intent);
            pickIntent.setComponent(new ComponentName(res.activityInfo.packageName,
                    res.activityInfo.name));
        }
        pickIntent.setPackage(pkg);


        // The type is narrowed to images after the component and package are fixed.
        pickIntent.setType("image/*");


        if (ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(getActivity(),
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}
                    ,
                    4);
        } else {
            // skipNextChild is set when the list is null, or when it is non-empty and its last
            // message came from another user. Example: a last sender of 7 with a current user of 3
            // sets the flag, while a last sender of 3 leaves it unchanged.
            if (messages == null || (messages.size() > 0
                    && messages.get(messages.size() - 1).getSenderUserId() != Integer.parseInt(AppState.getInstance().appPreferences.getUserId())))
                skipNextChild = true;
            startActivityForResult(Intent.createChooser(pickIntent,
                    "Complete action using"), 2);
        }
    }

    /**
     * Asks for storage permission first with request code 2, then for camera permission with code
     * 3. Each request returns without launching anything, so the capture runs only on a later tap
     * once both permissions are already granted.
     */
    public void openCamera() {
        Intent intent = new Intent(
                android.provider.MediaStore.ACTION_IMAGE_CAPTURE);

        try {

            boolean hasCameraPermission = false;
            boolean hasWriteStoragePermission = false;

            // the camera permission is only asked for once storage access is granted
            if (ContextCompat.checkSelfPermission(getActivity(),
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(getActivity(),
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        2);
            } else if (ContextCompat.checkSelfPermission(getActivity(),
                    Manifest.permission.CAMERA)
                    != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(getActivity(),
                        new String[]{Manifest.permission.CAMERA},
                        3);
                hasWriteStoragePermission = true;
            } else {
                hasWriteStoragePermission = true;
                hasCameraPermission = true;
            }

            if (hasCameraPermission && hasWriteStoragePermission) {
                // The capture folder sits under external storage at
                // "<package>/chat/media/PrivateChatMedia/" and is created with mkdir when it is
                // missing.
                File cameraFolder = new File(Environment.getExternalStorageDirectory() + "/" + AppState.getInstance().mainActivity.getPackageName() + "/chat/media/PrivateChatMedia/");
                if (!cameraFolder.exists()) {
                    cameraFolder.mkdir();
                }

                // Same rule as in openGalleryPicker: a last message from another user, or a null
                // list, arms skipNextChild before the camera opens.
                if (messages == null || (messages.size() > 0
                        && messages.get(messages.size() - 1).getSenderUserId() != Integer.parseInt(AppState.getInstance().appPreferences.getUserId())))
                    skipNextChild = true;
                // The file name is the current time in milliseconds plus ".jpg". It is kept in
                // photoFile for the result handler.
                photoFile = new File(cameraFolder + "/" + System.currentTimeMillis() + ".jpg");
                // The URI from AppUtils is passed as EXTRA_OUTPUT, so the camera writes the full
                // image to photoFile. The result Intent is not used for request code 1.
                photoUri = AppUtils.getImageUriForFile(getActivity(), photoFile);
                intent.putExtra(
                        android.provider.MediaStore.EXTRA_OUTPUT,
                        photoUri);
                startActivityForResult(intent, 1);

            }
        } catch (ActivityNotFoundException e) {

            // Thrown when no activity handles ACTION_IMAGE_CAPTURE. It is only printed, and no
            // capture starts.
            e.printStackTrace();
        }

    }

    /**
     * lastKey is reset so the cached rows decide it again. If none carry a key,
     * fetchLastNodeFromFirebase sees the empty string and asks Firebase for the newest node.
     */
    @Override
    public void onResume() {
        super.onResume();
        lastKey = "";
        loadLastMessagesFromDatabase();
    }

    /**
     * Reads every cached row for this group in ascending message_timestamp order and fills the
     * adapter. It marks rows that have node keys as delivered, sets firstKey and lastKey, and
     * clears notifications. It then attaches the listener directly or goes through
     * fetchLastNodeFromFirebase, depending on who sent the newest message. Any exception is
     * printed, and the cursor is always closed.
     */
    private void loadLastMessagesFromDatabase() {
        Cursor cursor = null;
        try {
            Log.e(TAG, "addLastMessageFromDatabase is called");
            cursor = getActivity().getContentResolver().query(Contract.RecentList.contentUri, FWConstants.GROUP_MESSAGE_PROJECTION,
                    "message_group_id = ?",
                    new String[]{groupId}, "message_timestamp");
            if (cursor != null && cursor.moveToFirst()) {
                loadedMessages = new ArrayList<FirebaseGroupChatMessage>();
                boolean isFirst = true;
                do {
                    // Column positions follow FWConstants.GROUP_MESSAGE_PROJECTION: 0 is the row
                    // id, 3 the text, 4 the timestamp, 5 the sender, 6 the node key, 7 the photo
                    // URL, 8 the delivered flag and 9 the type.
                    int msgid = cursor.getInt(0);
                    String msgText = cursor.getString(3);
                    int senderId = cursor.getInt(5);
                    long timeStamp = cursor.getLong(4);
                    String photoUrl = cursor.getString(7);
                    String nodeKey = cursor.getString(6);
                    boolean deleverdStatus = cursor.getInt(8) == 1 ? true : false;
                    int messagetype = cursor.getInt(9);
                    // A non-empty node key means the message exists in Firebase. The row is set to
                    // delivered in the provider and in memory.
                    if (nodeKey != null && !nodeKey.isEmpty()) {
                        ContentValues cv = new ContentValues();
                        cv.put("delievered_status", 1);//delivered
                        deleverdStatus = true;
                        getActivity().getContentResolver().update(Contract.RecentList.contentUri, cv, "message_node_key = ?", new String[]{nodeKey});
                    }


                    FirebaseGroupChatMessage message = new FirebaseGroupChatMessage(msgText, senderId, photoUrl, timeStamp, deleverdStatus);
                    message.setMessageType(messagetype);
                    message.setNodeKey(nodeKey);
                    loadedMessages.add(message);

                    // firstKey becomes the first non-null key in ascending order, which is the
                    // oldest keyed row, although an empty key also counts. lastKey keeps the last
                    // non-empty key, which is the newest.
                    if (isFirst && nodeKey != null) {
                        firstKey = nodeKey;
                        isFirst = false;
                    }

                    try {
                        if (nodeKey != null && !nodeKey.isEmpty())
                            lastKey = nodeKey;
                        // The notification id is the row id, so opening the chat removes the
                        // notifications for the messages shown.
                        NotificationManagerCompat.from(getActivity().getApplicationContext()).cancel(msgid);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } while (cursor.moveToNext());
                // Runs only when the newest row was not sent by sender id 1. It counts delivered
                // rows in this group whose message_owner is not 1.
                if (loadedMessages.get(loadedMessages.size() - 1).getSenderUserId() != 1) {
                    cursor.close();
                    cursor = getActivity().getContentResolver().query(Contract.RecentList.contentUri, new String[]{"id"}, "delievered_status = ? AND message_group_id = ? AND message_owner != 1", new String[]{"1", groupId}, null);
                    if (cursor != null) {
                        // With a count of exactly 30, the loop runs twice and removes the head
                        // entry on each pass only if its sender is 1. Example: [1, 1, 5, ...]
                        // loses both leading entries, [1, 5, ...] loses one, and [5, ...] loses
                        // none. Paging is then enabled.
                        if (cursor.getCount() == 30) {
                            int count = 0;
                            while (loadedMessages.size() > 0 && count < 2) {
                                if (loadedMessages.get(0).getSenderUserId() == 1) {
                                    loadedMessages.remove(0);
                                }
                                count++;
                            }
                            hasMoreMessages = true;
                        }
                    }
                }
                Log.e(TAG, "Last key from Database: " + lastKey);
                // Appends the cached batch through the theme's adapter. Themes other than 1 and 2
                // show nothing.
                if (loadedMessages != null) {
                    if (loadedMessages.size() > 0) {
                        switch (theme) {
                            case 1:
                                adapterStyleOne.appendMessages(loadedMessages);
                                break;
                            case 2:
                                adapterStyleTwo.appendMessages(loadedMessages);
                                break;
                            default:
                                break;
                        }


                    }
                }
                // Checks the newest entry in messages. If its sender is 1, the last Firebase node
                // is fetched first. Otherwise paging is enabled and the listener starts from
                // lastKey.
                if (messages.get(messages.size() - 1).getSenderUserId() == 1) {
                    fetchLastNodeFromFirebase();
                } else {
                    hasMoreMessages = true;
                    listenForNewMessages();
                }


            } else {
                // With no cached rows for the group, the newest Firebase node is fetched to seed
                // the keys.
                fetchLastNodeFromFirebase();

            }
        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            if (cursor != null)
                cursor.close();

        }
    }

    /**
     * Asks Firebase for the single newest child by key. A value listener is built only when
     * lastKey is the empty string and no pagination listener is pending. When lastKey is already
     * known, it attaches the child listener instead.
     */
    private void fetchLastNodeFromFirebase() {
        Log.e(TAG, "getLastNodeFromFirebaseBackend is called");
        final Query query = messagesRef.orderByKey().limitToLast(1);
        if (lastKey != null && lastKey.isEmpty() && paginationListener == null) {
            paginationListener = new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    Log.e("CHAT", "No of messages: " + dataSnapshot.getChildrenCount());
                    progressBarLayout.setVisibility(View.GONE);
                    // For the one child returned, both cursors are set to its key and the one-shot
                    // listener is detached and cleared. This lets loadMoreMessages build its own
                    // listener and fetch the page ending at that key. listenForNewMessages runs
                    // afterwards, whether or not a child came back.
                    if (lastKey.isEmpty() && dataSnapshot.getChildrenCount() > 0) {
                        for (DataSnapshot childsnapshot : dataSnapshot.getChildren()) {
                            firstKey = childsnapshot.getKey();
                            lastKey = childsnapshot.getKey();
                            hasMoreMessages = true;
                            if (paginationListener != null) {
                                query.removeEventListener(paginationListener);
                            }
                            paginationListener = null;
                            loadMoreMessages();
                            break;
                        }
                        Log.e("FIRST KEY", lastKey);
                    }

                    listenForNewMessages();
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                    Log.e(TAG, " database error .... !!");
                }
            };
        }
        if (lastKey != null && !lastKey.isEmpty()) {
            listenForNewMessages();
        } else {
            query.addListenerForSingleValueEvent(paginationListener);
        }
    }


    /**
     * Turns the camera or gallery result into a file URI, compresses images larger than 2097152
     * bytes, and sends a type 1 photo message through the shared sender. Any failure along the way
     * ends with a "Failed To Get Image" toast.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Uri fileUri = null;
        try {
            // Camera results, request code 1, ignore resultCode. A cancelled capture shows up as
            // photoFile not existing.
            if (requestCode == 1) {
                if (photoFile != null) {

                    if (photoFile.exists()) {
                        // A file over the size limit is replaced by the compressed copy from
                        // AppUtils, and the original capture is deleted.
                        if (photoFile.length() > 2097152) {
                            fileUri = Uri.fromFile(AppUtils.compressImageFile(photoFile));
                            photoFile.delete();
                        } else
                            fileUri = Uri.fromFile(photoFile);
                    } else {
                        fileUri = null;
                        photoFile = null;
                        Toast.makeText(getActivity(), "Failed To Get Image", Toast.LENGTH_LONG).show();
                    }


                } else {
                    fileUri = null;
                    Toast.makeText(getActivity(), "Failed To Get Image", Toast.LENGTH_LONG).show();
                }
            } else if (requestCode == 2 && resultCode == Activity.RESULT_OK && data != null) {
                // Gallery results, request code 2, need RESULT_OK and data. The picked content URI
                // is resolved to a filesystem path and rebuilt as a file URI, and that path is
                // resolved again to check the file's size.
                fileUri = data.getData();
                fileUri = Uri.fromFile(new File(AppUtils.resolveUriPath(getActivity(), fileUri)));
                Log.e(TAG, fileUri.toString() + "to be send !!!!");
                File file = new File(AppUtils.resolveUriPath(getActivity(), fileUri));
                if (file.exists()) {
                    if (file.length() > 2097152)
                        fileUri = (Uri.fromFile(AppUtils.compressImageFile(file)));
                } else {
                    fileUri = null;
                }
            } else {
                fileUri = null;

                Toast.makeText(getActivity(), "Failed To Get Image", Toast.LENGTH_LONG).show();
            }
        } catch (Exception ex) {
            Toast.makeText(getActivity(), "Failed To Get Image", Toast.LENGTH_LONG).show();
        }

        // The photo message carries the file URI string as its photo, null text, a timestamp of 0
        // and delivered false. It is not added to the adapter here; only the sender receives it.
        if (fileUri != null) {
            if (AppState.getInstance().chatManager == null)
                AppState.getInstance().chatManager = new ChatMessageSender();
            FirebaseGroupChatMessage chatMessage = new FirebaseGroupChatMessage(null, Integer.parseInt(AppState.getInstance().appPreferences.getUserId()), fileUri.toString(), 0L, false);
            chatMessage.setLocalTimestamp(System.currentTimeMillis());
            chatMessage.setMessageType(1L);
            Log.e(TAG, "save message in db ");
            AppState.getInstance().chatManager.checkGroupMessageCount(chatMessage, groupId);
        } else {
            Toast.makeText(getActivity(), "Failed To Get Image", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * One child listener at a time. It is built lazily in listenForNewMessages and set back to
     * null by removeChildListener.
     */
    private ChildEventListener childListener;

    /**
     * Attaches the child listener to the messages node from lastKey onward, or to the whole node
     * when no key is known. startAt is inclusive, so the lastKey node itself arrives again and is
     * caught by the provider duplicate check below.
     */
    private void listenForNewMessages() {
        Log.e(TAG, "getMessagesAfterSavedNodeIfAvailable is called");
        Query query = null;
        if (lastKey != null && !lastKey.isEmpty())
            query = messagesRef.orderByKey().startAt(lastKey);

        if (childListener == null)
            childListener = new ChildEventListener() {
                @Override
                public void onChildAdded(DataSnapshot dataSnapshot, String prevChildKey) {
                    // Builds a message from the snapshot fields from, localTimestamp, messageType,
                    // timestamp and key. A localTimestamp that cannot be read falls back to 0.
                    FirebaseGroupChatMessage message = new FirebaseGroupChatMessage();
                    message.setSenderUserId((Long) dataSnapshot.child("from").getValue());
                    try {
                        message.setLocalTimestamp((Long) dataSnapshot.child("localTimestamp").getValue());
                    } catch (Exception ex) {
                        message.setLocalTimestamp(0L);
                    }
                    message.setMessageType((Long) dataSnapshot.child("messageType").getValue());
                    parseMessageContent(message, message.getMessageType(), dataSnapshot);
                    message.setTimestamp((Long) dataSnapshot.child("timestamp").getValue());
                    message.setNodeKey(dataSnapshot.getKey());
                    message.setDeliveredStatus(true);

                    // parseMessageContent sets type -1 for a membership event about the current
                    // user, and such events are ignored.
                    if (message.getMessageType() > -1) {
                        // For the current user's own non-system message, the list is scanned from
                        // newest to oldest for a pending entry. A pending entry has a null or
                        // empty node key and getDate of -1, and its timestamp equals the echo's
                        // localTimestamp. The first match takes the server timestamp, the key and
                        // the delivered flag. The method returns whether or not a match is found.
                        if (message.getSenderUserId() == currentUserId && message.getMessageType() != 2) {
                            for (int i = messages.size() - 1; i > -1; i--) {
                                if (((messages.get(i).getNodeKey() == null && messages.get(i).getDate() == -1L) || (messages.get(i).getNodeKey() != null && messages.get(i).getNodeKey().isEmpty() && messages.get(i).getDate() == -1L)) && messages.get(i).getTimestamp() == message.getLocalTimestamp()) {
                                    messages.get(i).setTimestamp(message.getTimestamp());//updating timestamp
                                    messages.get(i).setNodeKey(dataSnapshot.getKey());
                                    messages.get(i).setDeliveredStatus(true);

                                    ContentValues cv = new ContentValues();
                                    cv.put("message_node_key", message.getNodeKey());
                                    cv.put("delievered_status", message.isDeliveredStatus());
                                    cv.put("message_timestamp", message.getTimestamp());
                                    // Persists the key, the delivered flag and the server
                                    // timestamp to provider rows whose message_node_key equals the
                                    // new key. The adapter is then told so it can redraw the
                                    // delivery state.
                                    getActivity().getContentResolver().update(Contract.RecentList.contentUri, cv, "message_node_key = ?", new String[]{message.getNodeKey()});

                                    switch (theme) {
                                        case 1:
                                            adapterStyleOne.updateDeliveredMessage(message);
                                            break;
                                        case 2:
                                            adapterStyleTwo.updateDeliveredMessage(message);
                                            break;
                                        default:
                                            break;
                                    }
                                    break;
                                }
                            }

                            return;
                        } else {
                            // skipNextChild drops exactly one incoming message from another sender
                            // and then resets.
                            if (skipNextChild) {
                                skipNextChild = false;

                            } else {
                                // A system message whose text is "added You", compared without
                                // case, is dropped.
                                if (message.getMessage().equalsIgnoreCase("added You") && message.getMessageType() == 2) {

                                    return;
                                } else {
                                    Cursor cursor = null;
                                    try {
                                        // A node key that already exists in the provider means the
                                        // message is cached and was shown earlier, so it is
                                        // skipped. Otherwise the message is saved as a group
                                        // message and appended through the adapter.
                                        cursor = getActivity().getContentResolver().query(Contract.RecentList.contentUri, new String[]{"message_node_key"}, "message_node_key = ?",
                                                new String[]{message.getNodeKey()}, null);
                                        if (cursor != null && cursor.moveToFirst()) {


                                            return;
                                        } else {
                                            if (AppState.getInstance().chatManager == null)
                                                AppState.getInstance().chatManager = new ChatMessageSender();
                                            AppState.getInstance().chatManager.saveGroupMessage(message, groupId, false);
                                            switch (theme) {
                                                case 1:
                                                    adapterStyleOne.addMessage(message);
                                                    break;
                                                case 2:
                                                    adapterStyleTwo.addMessage(message);
                                                    break;
                                                default:
                                                    break;
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    } finally {
                                        if (cursor != null)
                                            cursor.close();
                                    }
                                }
                            }


                            return;
                        }
                    }
                    return;
                }

                @Override
                public void onChildChanged(DataSnapshot dataSnapshot, String s) {

                }

                @Override
                public void onChildRemoved(DataSnapshot dataSnapshot) {

                }

                @Override
                public void onChildMoved(DataSnapshot dataSnapshot, String s) {

                }

                @Override
                public void onCancelled(final DatabaseError firebaseError) {
                    Log.e(TAG, firebaseError.getMessage());
                }
            };
        if (query != null) {
            query.addChildEventListener(childListener);
        } else
            messagesRef.addChildEventListener(childListener);
    }

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
        // Clearing firstKey, detaching the listener and emptying the adapter leaves onResume to
        // rebuild everything from the provider.
        firstKey = "";

        removeChildListener();
        switch (theme) {
            case 1:
                adapterStyleOne.clearMessages();
                break;
            case 2:
                adapterStyleTwo.clearMessages();
                break;
            default:
                break;
        }
    }

    /**
     * Detaches the listener from messagesRef and nulls the field, so the next listenForNewMessages
     * builds a fresh listener.
     */
    private void removeChildListener() {
        if (childListener != null) {
            messagesRef.removeEventListener(childListener);
            childListener = null;
        }
    }

    public String getGroupId() {
        return groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    @Override
    public void onStop() {
        super.onStop();
        paused = true;
    }

    /**
     * Fetches up to 15 children whose keys are at or before firstKey. The endAt is inclusive, so
     * the oldest shown message comes back too and is filtered out below. New entries are
     * prepended, and firstKey moves back to the oldest key in the page. With no firstKey, it only
     * hides the progress area.
     */
    private void loadMoreMessages() {
        Log.e(TAG, "loadMore is called");
        loadedMessages = null;
        loadedMessages = new ArrayList<FirebaseGroupChatMessage>();
        if (firstKey != null && !firstKey.isEmpty()) {
            Log.e(TAG, "pagination key :" + firstKey);
            final Query query = messagesRef.orderByKey().endAt(firstKey).limitToLast(15);
            if (query != null) {
                // The existing paginationListener is reused when one is set.
                // fetchLastNodeFromFirebase clears the field before calling here, so that path
                // gets a new listener.
                if (paginationListener == null) {
                    paginationListener = new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            Log.e("CHAT", "No of messages in pagination: " + dataSnapshot.getChildrenCount());
                            progressBarLayout.setVisibility(View.GONE);
                            if (dataSnapshot.getChildrenCount() > 0) {
                                for (DataSnapshot childsnapshot : dataSnapshot.getChildren()) {
                                    FirebaseGroupChatMessage message = new FirebaseGroupChatMessage();
                                    message.setMessageType((Long) childsnapshot.child("messageType").getValue());
                                    parseMessageContent(message, message.getMessageType(), childsnapshot);

                                    // An entry with type -1 or empty text is skipped and also
                                    // turns paging off.
                                    if (message.getMessageType() != -1 && !message.getMessage().isEmpty()) {
                                        message.setSenderUserId((Long) childsnapshot.child("from").getValue());
                                        try {
                                            message.setLocalTimestamp((Long) childsnapshot.child("localTimestamp").getValue());
                                        } catch (Exception ex) {
                                            message.setLocalTimestamp(0L);
                                        }
                                        message.setTimestamp((Long) childsnapshot.child("timestamp").getValue());
                                        message.setNodeKey(childsnapshot.getKey());
                                        message.setDeliveredStatus(true);
                                        message.setNodeKey(childsnapshot.getKey());

                                        // cnt is the index in messages where the boundary message,
                                        // the current firstKey, is expected. Example: if
                                        // messages[2] has getDate greater than 1, cnt is 3.
                                        // Otherwise, if messages[1] has a positive getDate or
                                        // sender 1, cnt is 2. In every other case cnt is 1.
                                        int cnt = 1;
                                        if (messages.size() > 1) {
                                            if (messages.size() > 2 && messages.get(2).getDate() > 1) {
                                                cnt = 3;
                                            } else if (messages.get(1).getDate() > 0 || messages.get(1).getSenderUserId() == 1) {
                                                cnt = 2;
                                            }
                                        }
                                        // A page entry is kept unless its key equals the entry at
                                        // index cnt, which drops the inclusive endAt duplicate.
                                        // When the list holds exactly cnt entries, every entry is
                                        // kept, and when it holds fewer, none are.
                                        if (messages != null && messages.size() > cnt) {
                                            if (!message.getNodeKey().equals(messages.get(cnt).getNodeKey())) {
                                                Log.e(TAG, "adding child in pagination  !!!!!!!! key " + message.getNodeKey());
                                                loadedMessages.add(message);
                                            }
                                        } else if (messages != null && messages.size() == cnt) {
                                            loadedMessages.add(message);
                                        }
                                    } else {
                                        hasMoreMessages = false;
                                    }
                                }
                                // Children arrive in key order, so index 0 is the oldest and
                                // becomes the new firstKey. The page is saved to the provider only
                                // while the list holds fewer than 30 messages, and paging is
                                // turned back on.
                                if (loadedMessages.size() > 0) {
                                    firstKey = loadedMessages.get(0).getNodeKey();
                                    if (AppState.getInstance().chatManager == null)
                                        AppState.getInstance().chatManager = new ChatMessageSender();

                                    if (messages.size() < 30)
                                        AppState.getInstance().chatManager.saveGroupMessages(loadedMessages, groupId);
                                    switch (theme) {
                                        case 1:
                                            adapterStyleOne.prependMessages(loadedMessages);
                                            break;
                                        case 2:
                                            adapterStyleTwo.prependOldMessages(loadedMessages);
                                            break;
                                        default:
                                            break;
                                    }
                                    hasMoreMessages = true;
                                }
                                query.removeEventListener(paginationListener);

                            }
                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {
                            Log.e("Firebase Pagination", "Cancelled");
                        }
                    };
                }
                query.addListenerForSingleValueEvent(paginationListener);

            }
        } else
            progressBarLayout.setVisibility(View.GONE);
    }

    /**
     * Fills the display text from the snapshot by type. Type 0 uses messageText. Type 1 uses the
     * text "Photo" and the messagePhoto URL. Type 2 builds a membership line from the local user
     * and group tables. Other types leave the text unset.
     */
    private void parseMessageContent(FirebaseGroupChatMessage message, long type, DataSnapshot dataSnapshot) {

        switch ((int) type) {
            case 0:
                message.setMessage((String) dataSnapshot.child("messageText").getValue());

                break;
            case 1:
                message.setMessage("Photo");
                message.setPhotoMessage((String) dataSnapshot.child("messagePhoto").getValue());
                break;
            case 2:
                long uid;
                long msgType;
                // messageInfo.type 0 is an "added" event and reads the "added" user id. Any other
                // value is an exit and reads the "exit" id.
                msgType = (Long) dataSnapshot.child("messageInfo").child("type").getValue();
                if (msgType == 0) {
                    uid = (Long) dataSnapshot.child("messageInfo").child("added").getValue();
                } else {
                    uid = (Long) dataSnapshot.child("messageInfo").child("exit").getValue();
                }
                // get group admin id from cp
                Cursor cursor = null;
                String adminName = "";
                String name = "";

                int adid = -1;
                try {
                    cursor = getActivity().getContentResolver().query(Contract.GroupList.contentUri, new String[]{"group_admin"}, "group_id = ?",
                            new String[]{"" + groupId}, null);

                    // The added or leaving user's name and the admin's name are looked up only if
                    // the group row gives an admin id. Otherwise both names stay empty.
                    if (cursor != null && cursor.moveToFirst()) {
                        adid = cursor.getInt(0);
                        cursor.close();
                        cursor = getActivity().getContentResolver().query(Contract.UserList.contentUri, new String[]{"user_name"}, "uid = ?",
                                new String[]{"" + uid}, null);

                        if (cursor != null && cursor.moveToFirst()) {
                            name = cursor.getString(0);
                        }
                        cursor.close();
                        cursor = getActivity().getContentResolver().query(Contract.UserList.contentUri, new String[]{"user_name"}, "uid = ?",
                                new String[]{"" + adid}, null);


                        if (cursor != null && cursor.moveToFirst()) {
                            adminName = cursor.getString(0);
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (cursor != null)
                        cursor.close();
                }

                String msgText = "";
                // An add reads "You  added <name>" when the current user is the admin and
                // "<adminName>  added <name>" otherwise. If the current user is the one added, the
                // message becomes type -1 with empty text.
                if (msgType == 0) {
                    msgText = Integer.parseInt(AppState.getInstance().appPreferences.getUserId()) == adid ? "You " : (adminName + " ");
                    msgText += " added ";
                    if (Integer.parseInt(AppState.getInstance().appPreferences.getUserId()) == uid) {
                        msgText = "";
                        message.setMessageType(-1);
                    } else
                        msgText += name;
                } else {
                    // An exit reads "<name> left the group." and removes the user from the group's
                    // group_users string. If the current user is the one leaving, the message
                    // becomes type -1 with empty text instead.
                    if (Integer.parseInt(AppState.getInstance().appPreferences.getUserId()) == uid) {
                        msgText = "";
                        message.setMessageType(-1);
                    } else {
                        msgText = name + " left the group.";
                        cursor = getActivity().getContentResolver().query(Contract.GroupList.contentUri, new String[]{"group_users"}, "group_id = ?",
                                new String[]{groupId}, null);
                        if (cursor != null && cursor.moveToFirst()) {
                            String groupUsers = cursor.getString(0);
                            // The "!"-prefixed id is removed first, then any remaining plain
                            // occurrence of the id. Example: with uid 7, "!7" is removed as a
                            // whole before a bare "7" is searched for.
                            if (groupUsers.contains("!" + uid))
                                groupUsers = groupUsers.replace("!" + uid, "");
                            if (groupUsers.contains("" + uid))
                                groupUsers = groupUsers.replace("" + uid, "");
                            ContentValues cv = new ContentValues();
                            cv.put("group_users", groupUsers);
                            getActivity().getContentResolver().update(Contract.GroupList.contentUri, cv, "group_id = ?", new String[]{groupId});
                        }
                    }
                }
                message.setMessage(msgText);
                break;
        }
    }

    /**
     * Loads an older page when one of the two top items is visible, paging is enabled and the
     * network is reachable. Without a network, the retry icon is shown instead, and
     * hasMoreMessages stays set so a later scroll tries again.
     */
    private class PaginationScrollListener extends RecyclerView.OnScrollListener {
        int firstVisiblePosition = -1;

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
            if (firstVisiblePosition > -1) {
                if (firstVisiblePosition < 2) {
                    if (hasMoreMessages) {
                        progressBarLayout.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.VISIBLE);
                        progressBarRetry.setVisibility(View.GONE);
                        boolean reachable = AppUtils.isNetworkConnected(getActivity());
                        if (reachable) {
                            loadMoreMessages();
                            hasMoreMessages = false;
                        } else {
                            progressBar.setVisibility(View.GONE);
                            progressBarRetry.setVisibility(View.VISIBLE);
                        }

                    }
                }
            }
        }
    }

    /**
     * Calls listenForNewMessages again with the current lastKey whenever the base class asks for a
     * view update.
     */
    @Override
    public void updateView() {
        super.updateView();
        listenForNewMessages();
    }

}
