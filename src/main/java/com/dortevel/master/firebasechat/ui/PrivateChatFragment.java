/*
 * Shows a one-to-one chat between the signed-in user and another user, backed by a local content
 * provider and a Firebase Realtime Database messages node, with photo messages picked from the
 * camera or gallery. On resume it loads the locally stored history into the adapter for the chosen
 * theme. It then attaches a child listener that starts at the newest known node key. The listener
 * matches echoes of the user's own sends to their pending entries and appends new incoming
 * messages. Scrolling near the top pages older messages backwards through paginationKey, and
 * onPause detaches the listener and clears the adapter so the next resume rebuilds the list from
 * storage. Outgoing text and image messages are shown at once through addMessage and handed to the
 * shared ChatMessageSender.
 */
package com.dortevel.master.firebasechat.ui;

import android.Manifest;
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

import catalog.utils.Utility;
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
import com.dortevel.master.firebasechat.adapter.CardMessageAdapter;
import com.dortevel.master.firebasechat.adapter.PrivateChatAdapter;
import com.dortevel.master.firebasechat.adapter.PrivateChatAdapter2;
import com.dortevel.master.firebasechat.adapter.PrivateChatAdapter3;
import com.dortevel.master.firebasechat.ChatMessageSender;
import com.dortevel.master.firebasechat.bean.PrivateChatMessage;
import com.dortevel.master.global.AppState;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PrivateChatFragment extends EmptyStateFragment {
	
	private static final String   TAG                      = "f";
	private View                  rootView;
	private FirebaseDatabase      database;
	private DatabaseReference     messagesReference;
	private int                   userId;
	private RecyclerView          chatList;
	private TextView              imageUploadIcon;
	private TextView              sendIcon;
	private FrameLayout           loaderProgressLayout;
	private FrameLayout           paginationProgressLayout;
	private ImageView             paginationRetryButton;
	private CustomProgress        paginationProgressBar;
	private int                   chatTheme;
	private EditText              messageInput;
	
	private FrameLayout           sendIconContainer;
	private RelativeLayout        chatContainer;
	LinearLayoutManager           layoutManager;
	private String                userName;
	private FirebaseStorage       storage;
	private StorageReference      photosReference;
	private AppCompatDialog       pickerDialog;
	public Uri                    imageUri;
	/** pagination helper variables */
	String                        lastNodeKey              = "";
	/**
	 * Node key of the oldest message loaded so far. Each page query ends at this key, and every
	 * successful page moves it further back.
	 */
	String                        paginationKey            = "";
	/**
	 * Gate for the scroll listener. It is cleared when a page request starts and set again only
	 * when a page or the first remote node arrives, so one scroll burst cannot start many
	 * requests.
	 */
	boolean                       canPaginate              = true;
	/** chat message adapters */
	PrivateChatAdapter            bubbleAdapter;
	PrivateChatAdapter2           listAdapter;
	PrivateChatAdapter3           plainAdapter;
	CardMessageAdapter            cardAdapter;
	/**
	 * Holds the messages of the current batch, either the rows read from storage or one page from
	 * Firebase, before they are handed to the adapter in one call.
	 */
	ArrayList<PrivateChatMessage> loadedMessages;;
	/** fragment visibility and draft preserving */
	boolean                       inBackground             = false;
	private String                draftText                = "";
	
	private String                myDisplayName, myPhoneNumber, myEmail;
	
	private boolean               isBlocked;
	
	/**
	 * The list handed to each theme adapter. The fragment reads its size and entries when matching
	 * own-message echoes and filtering pages.
	 */
	private List<PrivateChatMessage> messages;
	
	private String                 userEmail;
	/**
	 * Created once and reused. It is nulled only by removeMessageListener, so listenForNewMessages
	 * builds a new one after every pause.
	 */
	private ChildEventListener     childEventListener;
	private int                    myUserId;
	/**
	 * Shared by the first-node fetch and pagination: whichever of them finds it null creates its
	 * own listener, and the other then reuses the listener held here.
	 */
	private ValueEventListener     valueEventListener;
	
	/**
	 * Makes the first updateView call only record that it ran. Later calls re-attach the message
	 * listener.
	 */
	private boolean          firstUpdate      = true;
	/**
	 * When set, the next child event for a message not matched as the user's own echo is dropped
	 * once and the flag is cleared. It is set just before launching the camera or gallery.
	 */
	private boolean skipNextChildEvent=false;
	/**
	 * Target file the camera writes to. onActivityResult reads it for request code 1.
	 */
	private File pendingImageFile=null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Theme defaults to 0 when absent; only themes 1 to 4 inflate a layout and create an
		// adapter.
		chatTheme = getArguments().getInt("chat_screen_theme", 0);
		userEmail=getArguments().getString("user_email_id");
		userId=getArguments().getInt("user_id");
		
		
		Cursor cursor=null;
		try
		{
			// Reads the partner's display name and block flag from the local user list. A missing
			// row leaves userName null and isBlocked false.
			cursor=getActivity().getContentResolver().query(Contract.UserList.contentUri, new String[]{"user_name","is_block"}, "uid = ? ", new String[]{""+userId}, null);
			if(cursor!=null && cursor.moveToFirst())
			{
				userName=cursor.getString(0);
				isBlocked=cursor.getInt(1)==1 ? true : false;
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		finally{
			if(cursor!=null)
				cursor.close();
		}
		
		// The own numeric id is used to tell sent messages from received ones when echoes arrive.
		myUserId=Integer.parseInt(AppState.getInstance().appPreferences.getUserId());
		myDisplayName=AppState.getInstance().appPreferences.getUserName();
		
		myPhoneNumber=AppState.getInstance().appPreferences.getUserPhone();
		myEmail=AppState.getInstance().appPreferences.getUserEmail();
		
		
		database = FirebaseDatabase.getInstance();
		
		storage=FirebaseStorage.getInstance();
		// The messages path is built from the app id, a fixed segment and a key made from both
		// emails. Both users compute the same key, so they share one node.
		messagesReference = database.getReference().child(AppState.getInstance().appPreferences.getPrimaryAppId()+"/chat/private_chats/".concat(buildChatKey(myEmail, userEmail)+"/messages"));
		photosReference=storage.getReference().child("chat_photos");
		
		messages=new ArrayList<>();
		
		
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		ChatRoomActivity chatRoomActivity;
		chatRoomActivity = (ChatRoomActivity) getActivity();
		chatRoomActivity.getToolbar().setTitle(userName);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		AppState.getInstance().visibleFragment = this;
		AppState.getInstance().analytics.setCurrentScreen(getActivity(), "Android: Screen Chat", "Android: Screen Chat");
		// Themes 1 to 3 share one layout; theme 4 uses another that also wraps the send glyph in a
		// container whose circle background shows the enabled state.
		switch (chatTheme) {
			case 1:
			case 2:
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
		loaderProgressLayout = (FrameLayout) rootView.findViewById(R.id.loader_progress_bar);
		paginationProgressBar = (CustomProgress) rootView.findViewById(R.id.pagination_progress_bar);
		paginationProgressLayout = (FrameLayout) rootView.findViewById(R.id.pagination_progress_bar_layout);
		paginationRetryButton = (ImageView) rootView.findViewById(R.id.pagination_progress_bar_retry);
		// Retry shows the progress bar again and, after a 1000 ms delay, pages if the network is
		// up. Otherwise it restores the retry button and shows a centered toast.
		paginationRetryButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				paginationProgressBar.setVisibility(View.VISIBLE);
				paginationRetryButton.setVisibility(View.GONE);
				Handler handle = new Handler();
				handle.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (AppUtils.isNetworkConnected(null)) {
							loadMoreMessages();
							canPaginate = false;
						} else {
							paginationProgressBar.setVisibility(View.GONE);
							paginationRetryButton.setVisibility(View.VISIBLE);
							Toast toast = Toast.makeText(AppState.getInstance().context, "Internet is Not Available", Toast.LENGTH_SHORT);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
						}
					}
				}, 1000);
			}
		});
		chatContainer = (RelativeLayout) rootView.findViewById(R.id.container);
		imageUploadIcon = (TextView) rootView.findViewById(R.id.image_upload_icon);
		sendIcon = (TextView) rootView.findViewById(R.id.send_message_icon);
		sendIcon.setEnabled(false);
		messageInput = (EditText) rootView.findViewById(R.id.write_message_edittext);
		chatList = (RecyclerView) rootView.findViewById(R.id.chat_list);
		layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
		chatList.setLayoutManager(layoutManager);
		chatList.addOnScrollListener(new PaginationScrollListener());
		// When the list's bottom edge moves up, the view jumps to the last item so the newest
		// message stays visible.
		chatList.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
			@Override
			public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
				if (bottom < oldBottom) {
					if (messages.size() > 0) {
						chatList.scrollToPosition(chatList.getAdapter().getItemCount() - 1);
					}
				}
			}
		});
		imageUploadIcon.setTypeface(AppState.getInstance().themeStyle.getIconTypeface());
		sendIcon.setTypeface(AppState.getInstance().themeStyle.getIconTypeface());
		paginationProgressBar.setBarColor(AppUtils.parseColorOrDefault(AppState.getInstance().appPreferences.getPrimaryToolbarColor()));
		imageUploadIcon.setTextColor(AppUtils.parseColorOrDefault(AppState.getInstance().appPreferences.getPrimaryToolbarColor()));
		// Sets up the adapter and input listeners only after all views above are bound, because
		// applyTheme uses them.
		applyTheme();
		return rootView;
	}
	
	private void applyTheme() {
		// Each theme picks a background, icon glyphs and colors, then creates its own adapter over
		// the fragment's messages list. Only that adapter field is non-null for the rest of the
		// fragment's life.
		switch (chatTheme) {
			case 1:
				chatContainer.setBackground(new ColorDrawable(Color.WHITE));
				imageUploadIcon.setText("\ue090");
				sendIcon.setText("\ueac5");
				imageUploadIcon.setTextColor(AppUtils.parseColorOrDefault(AppState.getInstance().appPreferences.getPrimaryToolbarColor()));
				sendIcon.setTextColor(Color.LTGRAY);
				bubbleAdapter = new PrivateChatAdapter(getActivity(), chatList, messages, layoutManager);
				chatList.setAdapter(bubbleAdapter);
				break;
			case 2:
				chatContainer.setBackground(new ColorDrawable(AppUtils.parseColorOrDefault("#ededed")));
				imageUploadIcon.setText("\ue090");
				sendIcon.setText("\ue60c");
				imageUploadIcon.setTextColor(AppUtils.parseColorOrDefault(AppState.getInstance().appPreferences.getPrimaryToolbarColor()));
				sendIcon.setTextColor(Color.LTGRAY);
				listAdapter = new PrivateChatAdapter2(getActivity(), messages, layoutManager, chatList);
				chatList.setAdapter(listAdapter);
				break;
			case 3:
				chatContainer.setBackground(new ColorDrawable(AppUtils.parseColorOrDefault("#f6f6f6")));
				imageUploadIcon.setText("\ueac4");
				sendIcon.setText("\ue60c");
				imageUploadIcon.setTextColor(AppUtils.parseColorOrDefault("#b7b7b7"));
				sendIcon.setTextColor(Color.LTGRAY);
				plainAdapter = new PrivateChatAdapter3(messages, chatList, layoutManager, getActivity());
				chatList.setAdapter(plainAdapter);
				break;
			case 4:
				chatContainer.setBackground(new ColorDrawable(AppUtils.parseColorOrDefault("#f6f6f6")));
				imageUploadIcon.setText("\ueac4");
				sendIcon.setText("\ueac3");
				imageUploadIcon.setTextColor(AppUtils.parseColorOrDefault("#b7b7b7"));
				sendIcon.setTextColor(Color.WHITE);
				sendIconContainer.setBackground(AppUtils.createCircleDrawable(Color.LTGRAY));
				cardAdapter = new CardMessageAdapter(getActivity(), messages, layoutManager, chatList);
				chatList.setAdapter(cardAdapter);
				break;
			default:
				break;
		}

		// Keeps the send control in step with the input: enabled with the toolbar color when the
		// trimmed text is non-empty, disabled and light gray otherwise.
		messageInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
			
			}
			
			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
				// Whitespace-only input counts as empty, so "   " keeps send disabled.
				if (charSequence.toString().trim().length() > 0) {
					sendIcon.setEnabled(true);
					if (chatTheme == 4) {
						sendIconContainer.setBackground(AppUtils.createCircleDrawable(AppUtils.parseColorOrDefault(AppState.getInstance().appPreferences.getPrimaryToolbarColor())));
					} else {
						sendIcon.setTextColor(AppUtils.parseColorOrDefault(AppState.getInstance().appPreferences.getContentToolbarColor()));
					}
				} else {
					sendIcon.setEnabled(false);
					if (chatTheme == 4) {
						sendIconContainer.setBackground(AppUtils.createCircleDrawable(Color.LTGRAY));
					} else {
						sendIcon.setTextColor(Color.LTGRAY);
					}
				}
			}
			
			@Override
			public void afterTextChanged(Editable editable) {
			
			}
		});
		// Blocked partners get a toast instead of a send. Otherwise the message is shown at once
		// and then handed to the sender.
		sendIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(isBlocked){
					Utility.displayToastMessage(R.string.user_is_blocked);
				}else{

					
					// Built with the own email, trimmed text, no image, own id as sender and the
					// partner id as receiver.
					PrivateChatMessage chatMessage = new PrivateChatMessage(myEmail, messageInput.getText().toString().trim().trim(), null, Integer.parseInt(AppState.getInstance().appPreferences.getUserId()), userId);
					// The local timestamp lets onChildAdded find this pending entry when the
					// server echo arrives with the same local timestamp.
					chatMessage.setLocalTimestamp(System.currentTimeMillis());
					addMessage(chatMessage);
					
					if(AppState.getInstance().chatManager==null)
						AppState.getInstance().chatManager=new ChatMessageSender();
					
					AppState.getInstance().chatManager.checkPrivateMessageCount(chatMessage);
					// Clearing the input fires the text watcher, which disables and grays the send
					// control again.
					messageInput.setText("");
				}
			}
		});
		imageUploadIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(isBlocked){
					Utility.displayToastMessage(R.string.user_is_blocked);
				}else{
					showImagePicker();
				}
			}
		});
	}
	

    /**
     * Shows a two-option dialog; each option launches its intent and then dismisses the dialog
     * held in pickerDialog.
     */
    private void showImagePicker() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		final View convertLayout = getActivity().getLayoutInflater().inflate(R.layout.profile_image_selector, null);
		builder.setView(convertLayout);
		final LinearLayout cameraLayout = (LinearLayout) convertLayout.findViewById(R.id.cam_layout);
		final LinearLayout galleryLayout = (LinearLayout) convertLayout.findViewById(R.id.gal_layout);
		cameraLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openCamera();
				pickerDialog.dismiss();
			}
		});
		galleryLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openGallery();
				pickerDialog.dismiss();
			}
		});
		pickerDialog = builder.create();
		pickerDialog.show();
	}

	
	/** create an action picker dialog */
	public void openGallery() {
		// Every activity that answers an image pick is visited, and the last one found becomes
		// both the component and the package of the intent.
		Intent intent2 = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		List<ResolveInfo> resInfoList = getActivity().getPackageManager().queryIntentActivities(intent2, 0);
		String packageName = "";
		Intent galleryIntent=null;
		for (ResolveInfo resolveInfo : resInfoList) {
			packageName = resolveInfo.activityInfo.packageName;
			galleryIntent = new Intent(intent2);
			galleryIntent.setComponent(new ComponentName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name));
		}
		galleryIntent.setPackage(packageName);
		galleryIntent.setType("image/*");
		// Without storage permission only a request with code 4 is made and nothing is launched;
		// the user must tap again after granting.
		if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(getActivity(), new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, 4);
		} else {
			// The skip flag is set when the list is null or its last message came from the
			// partner.
			if(messages==null || (messages!=null && messages.size()>0 && messages.get(messages.size()-1).getFrom()==userId))
				skipNextChildEvent=true;
			// Gallery results come back with request code 2.
			startActivityForResult(Intent.createChooser(galleryIntent, "Complete action using"), 2);
		}
	}
	
	public void openCamera() {
		// Needs storage and then camera permission. A missing one is requested (code 2 for
		// storage, 3 for camera) and the capture is not started on that tap.
		Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		try {
			boolean isWriteExternalStorageGranted = false;
			boolean isCameraGranted = false;
			int writeExternalStoragePermission = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
			if (writeExternalStoragePermission != PackageManager.PERMISSION_GRANTED) {
				ActivityCompat.requestPermissions(getActivity(), new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, 2);
			} else if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
				ActivityCompat.requestPermissions(getActivity(), new String[] { Manifest.permission.CAMERA }, 3);
				isWriteExternalStorageGranted = true;
			} else {
				isWriteExternalStorageGranted = true;
				isCameraGranted = true;
			}
			if (isWriteExternalStorageGranted && isCameraGranted) {
				// Photos are written under the app package's chat media folder on external
				// storage, which is created if absent.
				File file = new File(Environment.getExternalStorageDirectory() + "/" + AppState.getInstance().mainActivity.getPackageName() + "/chat/media/PrivateChatMedia/");
				if (!file.exists())
					file.mkdirs();
				if(messages==null || (messages!=null && messages.size()>0 && messages.get(messages.size()-1).getFrom()==userId))
					skipNextChildEvent=true;
				// The file is named by the current time in milliseconds, and its URI is passed as
				// the capture output so the camera writes the full image there.
				pendingImageFile=new File(file + "/" + System.currentTimeMillis() + ".jpg");
				imageUri = AppUtils.getImageUriForFile(getActivity(), pendingImageFile);
				takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
	            startActivityForResult(takePictureIntent, 1);
			}
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}

    
    /** called when the fragment is resumed */
    @Override
	public void onResume() {
		super.onResume();
		// Each resume rebuilds the list from local storage, since onPause cleared the adapter and
		// detached the listener.
		loadLastMessages();
	}
	
	
    
	/**
	 * Reads this partner's stored messages oldest first. It fills both pagination keys and the
	 * adapter, then listens for newer nodes. With no stored rows it asks Firebase for the newest
	 * node instead.
	 */
	private void loadLastMessages() {
		Log.e(TAG, "addLastMessageFromDatabase is called");
		Cursor recentCursor=null;
		try
		{
			// Sorting by message_timestamp puts the oldest row first, which lets the loop take
			// paginationKey from the first keyed row and lastNodeKey from the last.
			recentCursor=getActivity().getContentResolver().query(Contract.RecentList.contentUri, FWConstants.PRIVATE_MESSAGE_PROJECTION, "userid = ?", new String[]{""+userId}, "message_timestamp");
			if(recentCursor!=null && recentCursor.moveToFirst())
			{
				loadedMessages=new ArrayList<>();
				boolean first=true;
				do
				{
					
						int id,from;
						String message;
						String key,imageUrl;
						long timestamp;
						boolean deliveryStatus;
						
						// Column positions follow FWConstants.PRIVATE_MESSAGE_PROJECTION: 0 row
						// id, 3 text, 4 timestamp, 5 sender, 6 node key, 7 image URL, 8 delivered
						// flag.
						id=recentCursor.getInt(0);
						from=recentCursor.getInt(5);
						message=recentCursor.getString(3);
						timestamp=recentCursor.getLong(4);
						imageUrl=recentCursor.getString(7);
						key=recentCursor.getString(6);
						deliveryStatus=recentCursor.getInt(8)==1 ? true :false;
						
						// A row with a node key exists on the server, so it is marked delivered
						// both in storage and in the built message.
						if(key!=null && !key.isEmpty())
						{
							ContentValues values=new ContentValues();
							values.put("delievered_status", 1);
							
							getActivity().getContentResolver().update(Contract.RecentList.contentUri, values, "message_node_key = ?", new String[]{key});
							deliveryStatus=true;
						}
						
						// The receiver is derived from the sender: a message from the partner is
						// addressed to the own id, and any other sender means it went to the
						// partner.
						PrivateChatMessage chatMessage = new PrivateChatMessage("",message,imageUrl, from,from != userId ? userId : Integer.parseInt(AppState.getInstance().appPreferences.getUserId()));
						chatMessage.setDelieveredStatus(deliveryStatus);
						chatMessage.setTimestamp(timestamp);
						chatMessage.setNodeKey(key);
						
						
							// Rows without a node key are skipped here. For keys k1, null, k2
							// stored in that order, paginationKey becomes k1 and lastNodeKey
							// becomes k2.
							if(first && key!=null)
							{
								paginationKey=key;
								first=false;
							}
						
						if(key!=null)
							lastNodeKey=key;
						
						loadedMessages.add(chatMessage);
						
						try
						{
							// The row id is also used as a notification id, so opening the chat
							// dismisses that message's notification; failures are only logged.
							NotificationManagerCompat.from(getActivity().getApplicationContext()).cancel(id);
						}catch(Exception e)
						{
							e.printStackTrace();
						}
				}while(recentCursor.moveToNext());
				
				Log.e(TAG, "Last key from Database: " + lastNodeKey);
				// The rows go to the theme adapter in one call.
				if (loadedMessages != null && loadedMessages.size() > 0) {
					switch (chatTheme) {
						case 1:
							bubbleAdapter.appendMessages(loadedMessages);
							break;
						case 2:
							listAdapter.addMessages(loadedMessages);
							break;
						case 3:
							plainAdapter.addMessages(loadedMessages);
							break;
						case 4:
							cardAdapter.appendMessages(loadedMessages);
							break;
						default:
							break;
					}
				}
				
				// Starts the live listener from lastNodeKey. That node is delivered again and then
				// filtered by the local-storage check.
				listenForNewMessages();
			}
			else
			{
				// Only reached when storage has no rows for this partner.
				fetchLastNodeFromFirebase();
			}
			
		
		}
		catch(Exception e)
		{
			e.printStackTrace();
			
		}finally
		{
			if(recentCursor!=null)
				recentCursor.close();
		}
		
	}

	/**
	 * Finds the newest server node once so that pagination and live listening have a starting key.
	 * It goes straight to listening when a key is already known.
	 */
	private void fetchLastNodeFromFirebase()
	{
		Log.e(TAG, "getLastNodeFromFirebaseBackend is called");
		
		// Ordered by key and limited to the last one, this returns only the newest message node,
		// or no child for an empty chat.
		final Query first_time_query = messagesReference.orderByKey().limitToLast(1);
		// A listener is built only when no key is known and none is stored. If the field already
		// holds the pagination listener, that one is attached instead.
		if (lastNodeKey.isEmpty() && valueEventListener == null) {
			
			
			valueEventListener = new ValueEventListener() {
				
				@Override
				public void onDataChange(DataSnapshot dataSnapshot) {
					Log.e("CHAT", "No of messages: " + dataSnapshot.getChildrenCount());
					paginationProgressLayout.setVisibility(View.GONE);
					// The first pass through sets both keys to the single child, so paging later
					// ends at the newest message and live listening starts there. An empty chat
					// leaves both empty and listens to the whole node.
					if (lastNodeKey.isEmpty()) {
						if (dataSnapshot.getChildrenCount() > 0) {
							for (DataSnapshot child : dataSnapshot.getChildren()) {
								paginationKey = child.getKey();
								lastNodeKey = child.getKey();
								canPaginate = true;
								break;
							}
							Log.e("FIRST KEY", lastNodeKey);
						}
						listenForNewMessages();
						// The listener is detached and the field cleared so a later call can build
						// it again.
						first_time_query.removeEventListener(valueEventListener);
						valueEventListener = null;
					}
				}
				
				@Override
				public void onCancelled(DatabaseError databaseError) {
					Log.e(TAG, " database error .... !!");
				}
			};
		}
		// With a key already known there is nothing to fetch, and live listening starts at once.
		if (lastNodeKey.isEmpty()) {
			first_time_query.addListenerForSingleValueEvent(valueEventListener);
		}
		else {
			listenForNewMessages();
		}
	}
	
	/** called  when image is selected from gallery or camera */
    @Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		Uri imageUri=null;
		
		try {
			
			// Request code 1 is the camera. Whether a picture was taken is judged by whether the
			// target file exists, not by resultCode.
			if (requestCode == 1)
			{
				if(pendingImageFile.exists())
				{
					// images above 2 MB are compressed before sending
					if (pendingImageFile.length() > 2097152L) {
						imageUri = Uri.fromFile(AppUtils.compressImageFile(pendingImageFile));
						// Only in the compressed case is the uncompressed capture deleted; the
						// compressed file is sent instead.
						pendingImageFile.delete();
					}
					else
						imageUri=Uri.fromFile(pendingImageFile);
				}
				else
				{
					pendingImageFile=null;
					Toast.makeText(getActivity(), "Failed To Get Image", Toast.LENGTH_LONG).show();
				}
			}
			else if (requestCode == 2 && resultCode == getActivity().RESULT_OK && data != null)
			{
				// The picked content URI is resolved to a filesystem path and turned into a file
				// URI, so the size check can read the file.
				imageUri = data.getData();
				imageUri = Uri.fromFile(new File(AppUtils.resolveUriPath(getActivity(), imageUri)));
				
				Log.e(TAG, imageUri.toString() + "to be send !!!!");
				File file = new File(AppUtils.resolveUriPath(getActivity(), imageUri));
				if(file.exists())
				{
					// A gallery image is compressed into a new file when over 2097152 bytes (2 ×
					// 1024 × 1024); the user's original is left in place.
					if (file.length() > 2097152L)
						imageUri = Uri.fromFile(AppUtils.compressImageFile(file));
				}
				else
					imageUri = null;
			}
			else
			{
				Toast.makeText(getActivity(), "Failed To Get Image", Toast.LENGTH_LONG).show();
			}
			
		} catch (Exception e) {
			Toast.makeText(getActivity(), "Failed To Get Image", Toast.LENGTH_LONG).show();
		}
		// Any branch that leaves imageUri null, including a thrown exception, ends in the failure
		// toast and no message.
		if (imageUri != null) {

			if(AppState.getInstance().chatManager==null)
				AppState.getInstance().chatManager=new ChatMessageSender();
			
			// An image message has null text and carries the file URI string as its image, with
			// the own id as sender.
			PrivateChatMessage chatMessage = new PrivateChatMessage(AppState.getInstance().appPreferences.getUserEmail(), null,imageUri.toString(), myUserId,userId);
			chatMessage.setLocalTimestamp(System.currentTimeMillis());
			addMessage(chatMessage);
			
			Log.e(TAG, "save message in db ");
			
			AppState.getInstance().chatManager.checkPrivateMessageCount(chatMessage);
		} else {
			Toast.makeText(getActivity(), "Failed To Get Image", Toast.LENGTH_LONG).show();
		}
	}
	
	
	
	/**
	 * Attaches one child listener to the messages node, starting at lastNodeKey when known. Own
	 * echoes are matched to pending entries, and other messages are shown only if storage has no
	 * row with their node key.
	 */
	private void listenForNewMessages() {
		
		Log.e(TAG, "getMessagesAfterSavedNodeIfAvailable is called");
		
		Query query=null;
		
			// startAt is inclusive, so the node at lastNodeKey is delivered again on every attach.
			if (!lastNodeKey.isEmpty())
			{
				query = messagesReference.orderByKey().startAt(lastNodeKey);
			}
			
			// The listener body is the same each time; only the query it is attached to changes.
			if (childEventListener == null)
			{
				
				childEventListener = new ChildEventListener()
				{
					
					@Override
					public void onChildAdded(DataSnapshot dataSnapshot, String s)
					{
						
						if(!isBlocked)
						{
								final PrivateChatMessage chatMessage = dataSnapshot.getValue(PrivateChatMessage.class);
								chatMessage.setNodeKey(dataSnapshot.getKey());
								chatMessage.setDelieveredStatus(true);
								
								// Own messages are only matched against pending entries; when the
								// list is empty they fall through to the incoming-message path.
								if (chatMessage.getFrom() == myUserId && messages.size() > 0)
								{
									
									// Scans from the newest entry back and stops at the first
									// match, so only the most recent pending entry with that
									// timestamp is updated.
									for (int i = messages.size() - 1; i > -1; i--)
									{
										if (messages.get(i).getNodeKey() == null)
										{
											if (messages.get(i).getDate() == -1)
											{
												// A pending entry has no node key and a date of -1.
												// Its timestamp must equal the local timestamp the
												// echo carries, which was set when the message was
												// sent.
												if (messages.get(i).getTimestamp() == chatMessage.getLocalTimestamp())
												{
													messages.get(i).setTimestamp(chatMessage.getTimestamp());
													messages.get(i).setNodeKey(dataSnapshot.getKey());
													messages.get(i).setDelieveredStatus(true);
													
													ContentValues values = new ContentValues();
													
													values.put("message_node_key", chatMessage.getNodeKey());
													values.put("delievered_status", chatMessage.isDelieveredStatus());
													values.put("message_timestamp", chatMessage.getTimestamp());
													
													// Stores the server key, delivered flag and server
													// timestamp for the row whose node key equals the
													// echo's key.
													getActivity().getContentResolver().update(Contract.RecentList.contentUri, values, "message_node_key = ?", new String[] { chatMessage.getNodeKey() });
													
													switch (chatTheme)
													{
														case 1:
															bubbleAdapter.updateSentMessage(chatMessage);
															break;
														case 2:
															listAdapter.updateMessageStatus(chatMessage);
															break;
														case 3:
															plainAdapter.updateSentMessage(chatMessage);
															break;
														case 4:
															cardAdapter.updateDeliveredMessage(chatMessage);
															break;
														default:
															break;
													}
													// Stops after the first match so an older pending
													// message with the same timestamp is not touched.
													break;
												}
											}
										}
									}
								}
								else
								{
									
									// The skip flag swallows exactly one such event and is then
									// reset.
									if(skipNextChildEvent)
									{
										skipNextChildEvent=false;
									}
									else
									{
									
									Cursor recentCursor=null;
										
										try
										{
											// A node key already in storage means the message is
											// already shown, for example the re-delivered node at
											// lastNodeKey, so nothing is added.
											recentCursor=getActivity().getContentResolver().query(Contract.RecentList.contentUri, new String[]{"message_node_key"}, "message_node_key = ?", new String[]{chatMessage.getNodeKey()}, null);
											if(recentCursor==null || !recentCursor.moveToFirst())
											{
												
												if(AppState.getInstance().chatManager==null)
													AppState.getInstance().chatManager=new ChatMessageSender();
												
												// New incoming messages go to the sender's trim step
												// for this partner and are then shown.
												AppState.getInstance().chatManager.trimPrivateMessages(chatMessage,userId);
												
												addMessage(chatMessage);
											}
										}catch(Exception e)
										{
											e.printStackTrace();
										}
										finally
										{
											if(recentCursor!=null)
												recentCursor.close();
										}
										
									}
								}
						}
					}
					
					@Override
					public void onChildChanged(DataSnapshot dataSnapshot, String s)
					{
					
					}
					
					@Override
					public void onChildRemoved(DataSnapshot dataSnapshot)
					{
					
					}
					
					@Override
					public void onChildMoved(DataSnapshot dataSnapshot, String s)
					{
					
					}
					
					@Override
					public void onCancelled(DatabaseError databaseError)
					{
						Log.e(TAG, databaseError.getMessage());
					}
				};
			}
			// Detaching first keeps the same listener from being registered twice on the messages
			// node when this method runs again from updateView or resume.
			messagesReference.removeEventListener(childEventListener);
			if (query != null)
			{
				query.addChildEventListener(childEventListener);
			}
			else
			{
				messagesReference.addChildEventListener(childEventListener);
			}
		
	}
	
	
	@Override
	public void onPause() {
		super.onPause();
		// Clearing paginationKey stops paging until a reload sets it again.
		inBackground = true;
		paginationKey = "";
		removeMessageListener();
        // Emptying the adapter pairs with the reload in onResume, so resumed messages are not
        // shown twice.
        switch (chatTheme) {
		case 1:
			bubbleAdapter.clear();
			break;
		case 2:
			listAdapter.clear();
		    break;
		case 3:
			plainAdapter.clearMessages();
			break;
		case 4:
			cardAdapter.clearMessages();
			break;
		default:
			break;
	    }
	}
	
	// A message goes to the adapter of the chat's theme.
	private void addMessage(PrivateChatMessage chatMessage) {
		switch (chatTheme) {
			case 1:
				bubbleAdapter.addMessage(chatMessage);
				break;
			case 2:
				listAdapter.addMessage(chatMessage);
				break;
			case 3:
				plainAdapter.addMessage(chatMessage);
				break;
			case 4:
				cardAdapter.addMessage(chatMessage);
				break;
			default:
				break;
		}
	}

	/**
	 * Nulling the field makes listenForNewMessages build a new listener on its next call.
	 */
	private void removeMessageListener() {
		if (childEventListener != null) {
			messagesReference.removeEventListener(childEventListener);
			childEventListener = null;
		}
	}
	
	@Override
	public void onStop() {
		super.onStop();
		inBackground = true;
	}
	
	
	
	/**
	 * Loads up to 30 messages ending at paginationKey and prepends them. Only then are
	 * paginationKey moved back and canPaginate restored; otherwise paging stays blocked.
	 */
	private void loadMoreMessages() {
		Log.e(TAG, "loadMore is called");
		loadedMessages=null;
		loadedMessages=new ArrayList<>();
			// An empty key means no older page is known, and the progress layout is simply hidden.
			if (!paginationKey.isEmpty()) {
			Log.e(TAG, "pagination key :" + paginationKey);
			// endAt is inclusive, so the page also contains the node at paginationKey itself.
			final Query query = messagesReference.orderByKey().endAt(paginationKey).limitToLast(30);
			if (query != null) {
				
				
				// Reuses the listener already stored in the shared field. A new one is built only
				// when the field is null.
				if (valueEventListener == null) {
					
					
					valueEventListener = new ValueEventListener() {
						@Override
						public void onDataChange(DataSnapshot dataSnapshot) {
							Log.e("CHAT", "No of messages in pagination: " + dataSnapshot.getChildrenCount());
							paginationProgressLayout.setVisibility(View.GONE);
							if (dataSnapshot.getChildrenCount() > 0) {
								for (DataSnapshot dataSnapshot_child : dataSnapshot.getChildren()) {
									PrivateChatMessage message = dataSnapshot_child.getValue(PrivateChatMessage.class);
									message.setDelieveredStatus(true);
									message.setNodeKey(dataSnapshot_child.getKey());
									if (messages != null && messages.size() > 0) {
										// A child is kept only when its key differs from that of
										// the second entry in messages. Children are skipped while
										// the list is empty.
										if (!message.getNodeKey().equals(messages.get(1).getNodeKey())) {
											Log.e(TAG, "adding child in pagination  !!!!!!!! key " + message.getNodeKey());
												
												if(messages.size()<30 && AppState.getInstance().chatManager==null)
													AppState.getInstance().chatManager=new ChatMessageSender();
												
												loadedMessages.add(message);
											
										}
									}
								}
								
								if(loadedMessages.size()>0)
								{
									// The first kept child is the oldest in the page, so it
									// becomes the end key for the next request.
									paginationKey =loadedMessages.get(0).getNodeKey();
									
									// Pages are saved locally only while fewer than 30 messages
									// are shown.
									if(messages.size()<30)
										AppState.getInstance().chatManager.savePrivateMessages(loadedMessages, userId);
									switch (chatTheme)
									{
										case 1:
											bubbleAdapter.prependMessages(loadedMessages);
											break;
										case 2:
											listAdapter.prependMessages(loadedMessages);
											break;
										case 3:
											plainAdapter.prependMessages(loadedMessages);
											break;
										case 4:
											cardAdapter.prependOldMessages(loadedMessages);
											break;
										default:
											break;
									}
									canPaginate = true;
								}
								// The listener is detached from this query only when the snapshot
								// had children.
								query.removeEventListener(valueEventListener);
							}
							
						}
						
						@Override
						public void onCancelled(DatabaseError databaseError) {
							Log.e("Firebase Pagination", "Cancelled");
						}
					};
				}
				query.addListenerForSingleValueEvent(valueEventListener);
				
			}
			
		} else {
			// With no key the scroll listener's progress row is hidden, and canPaginate stays
			// false.
			paginationProgressLayout.setVisibility(View.GONE);
		}
	}
    
	
	/**
	 * Starts a page load when the first or second item becomes visible, as long as canPaginate
	 * allows it.
	 */
	private class PaginationScrollListener extends RecyclerView.OnScrollListener {
		
		int firstVisible_position = -1;
		
		public PaginationScrollListener() {
		}
		
		@Override
		public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
			super.onScrolled(recyclerView, dx, dy);
			
			firstVisible_position = layoutManager.findFirstVisibleItemPosition();
				// Positions 0 and 1 count as the top. -1 comes from the layout manager when
				// nothing is visible, and then no page is loaded.
				if (firstVisible_position > -1 && firstVisible_position < 2) {
					if (canPaginate) {
                        paginationProgressLayout.setVisibility(View.VISIBLE);
                        paginationProgressBar.setVisibility(View.VISIBLE);
                        paginationRetryButton.setVisibility(View.GONE);

                        // Offline, the spinner gives way to the retry button, and canPaginate
                        // stays true so a later scroll tries again.
                        if (AppUtils.isNetworkConnected(getActivity())) {
                            loadMoreMessages();
                            canPaginate = false;
                        } else {
                            //No internet connection
                            paginationProgressBar.setVisibility(View.GONE);
                            paginationRetryButton.setVisibility(View.VISIBLE);
                        }
					}
				}
		}
	}
	
	/**
	 * Builds the same key for both users no matter whose email comes first, so both devices reach
	 * the same chat node.
	 */
	private String buildChatKey(String email, String otherEmail) 
	{
        String key = "";
        // Dots become "@" in both emails before comparing and concatenating.
        email	   = email.replace(".", "@");
        otherEmail	   = otherEmail.replace(".","@");
        
        if (email.length() == otherEmail.length()) 
        {
            if (!email.equals(otherEmail)) 
            {
                int i = 0, length = email.length();

                char chatKey1[] = email.toCharArray(), chatKey2[] = otherEmail
                        .toCharArray();

                while (i < length) {
                    char a = chatKey1[i], b = chatKey2[i++];
                    if (a != b) {
                        if (a < b) 
                        	key =  email + otherEmail;
                        else 
                        	key =  otherEmail + email;
                        break;
                    }
                }
            } 
            else 
            {
               key = email + otherEmail;
            }
        } 
        else if (email.length() < otherEmail.length()) 
        {
            key = email + otherEmail;
        } 
        else 
        {
            key = otherEmail + email;
        } 
        return key;
  }

	public String getUserName() {
		return userName;
	}
	
	public int getUserId()
	{
		return userId;
	}
	
	@Override
	public void updateView() {
		super.updateView();

		Cursor cursor=null;

		try
		{

			// Re-reads the block flag each time the view is refreshed and sets the input hint to
			// match. A missing row keeps the previous flag.
			cursor=getActivity().getContentResolver().query(Contract.UserList.contentUri, new String[]{"is_block"}, "uid = ? ", new String[]{""+userId}, null);
			if(cursor!=null && cursor.moveToFirst())
			{
				isBlocked=cursor.getInt(0)==1?true:false;

				if(isBlocked)
				{
					messageInput.setHint("User Is Blocked ,Unblock To send Message");
				}
				else
				{
					messageInput.setHint("Write a message ...");
				}

			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		finally{
			if(cursor!=null)
				cursor.close();
		}

		// Later refreshes re-attach the live listener from lastNodeKey; the first one only clears
		// firstUpdate.
		if(!firstUpdate)
		{
			listenForNewMessages();
		}
		else
			firstUpdate=false;


	}
}
