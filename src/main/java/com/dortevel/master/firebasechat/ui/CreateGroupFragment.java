/*
 * Collects a subject and an optional icon for the users passed in through setUsers. It writes the
 * new group to Firebase Realtime Database, copies it into the local content provider and opens
 * GroupChatFragment. setUsers must be called before onCreateView, which reads the list size and
 * binds the list to a five-column grid. Picking an icon goes through a camera or gallery dialog;
 * onActivityResult then uploads the image to Firebase Storage and keeps its download URL in
 * groupPicUrl for createGroup. The create button validates the subject and calls createGroup,
 * which writes the group and waits for a one-shot read before inserting local rows and navigating.
 */
package com.dortevel.master.firebasechat.ui;

import android.Manifest;
import android.app.Activity;
import android.app.FragmentManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import catalog.widget.CustomProgress;

import com.eureka.my.jiet.R;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.dortevel.master.calc.AppUtils;
import com.dortevel.master.common.EmptyStateFragment;
import com.dortevel.master.db.Contract;
import com.dortevel.master.firebasechat.adapter.CreateGroupUserAdapter;
import com.dortevel.master.firebasechat.bean.User;
import com.dortevel.master.firebasechat.widget.ProfilePicImageView;
import com.dortevel.master.global.AppState;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CreateGroupFragment extends EmptyStateFragment {

	private FrameLayout progressContainer;
	private TextView cameraIcon;
	private FrameLayout groupIconLayout;
	private ProfilePicImageView groupIcon;
	private EditText subjectEditText;
	private TextView usersCountText;
	private CustomProgress progressBar;
	private RecyclerView usersGridView;
	private TextView createButton;
	private ArrayList<User> users;
	private CreateGroupUserAdapter usersGridAdapter;
	private View rootView;
	private static final String TAG = "g";
    private int userListChatTheme;
    private int chatScreenTheme;

	private FirebaseDatabase database;
	private FirebaseStorage storage;
	private StorageReference chatPhotosRef;
	private DatabaseReference groupsRef;
	private DatabaseReference groupRef;
	private DatabaseReference messagesRef;
	private DatabaseReference detailsRef;
	private DatabaseReference usersRef;

	/**
	 * Stays empty until an upload succeeds. createGroup writes whatever this holds as group_pic,
	 * so a group created before or without an upload gets an empty value.
	 */
	private String groupPicUrl = "";
	/**
	 * Non-null while a details read is pending or after it succeeded. onCancelled sets it back to
	 * null so that a later createGroup can attach a new listener.
	 */
	private ValueEventListener groupListener;
	/**
	 * True from the start of createGroup until the details read either succeeds or is cancelled.
	 * It is exposed through isCreatingGroup.
	 */
	public boolean creatingGroup = false;

    private AppCompatDialog imageDialog;

    /**
     * Content URI of the camera output file, set in takePhoto. onActivityResult reads it back for
     * request code 1, because the camera writes to EXTRA_OUTPUT instead of returning the image.
     */
    public Uri imageUri;
    /**
     * Set by takePhoto. After a group is created it is copied into the .GroupProfile folder and
     * then deleted.
     */
    File cameraFile;

    /**
     * Set only by a successful gallery pick. It is used for the local copy only when no camera
     * file exists.
     */
    Uri galleryUri;


	/**
	 * Returning "" drops the inserted text and returning null keeps it. The check is that the
	 * whole inserted text occurs somewhere in the block set. A single typed character from the set
	 * is therefore dropped, while a multi-character paste passes unless it matches a run of the
	 * set exactly.
	 */
	private InputFilter invalidCharFilter = new InputFilter() {
		@Override
		public CharSequence filter(CharSequence source, int start, int end,
				Spanned dest, int dstart, int dend) {
			String blockCharacterSet = "~#^|$%*!@/()-'\":;,?{}=!$^';,?×÷<>{}€£¥₩%~`¤♡♥_|《》¡¿°•○●□■◇◆♧♣▲▼▶◀↑↓←→☆★▪:-);-):-D:-(:'(:O][.";
			if (source != null && blockCharacterSet.contains("" + source)) {
				return "";
			}
			return null;
		}
	};



	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Arguments are required here; each theme defaults to 1 if its key is missing.
        chatScreenTheme = bundle.getInt("chat_screen_theme", 1);
        userListChatTheme = bundle.getInt("user_list_chat_theme", 1);

		database = FirebaseDatabase.getInstance();
		storage = FirebaseStorage.getInstance();

		chatPhotosRef = storage.getReference().child("chat_photos");
		// Groups live under "<primary app id>/chat/group_chats" in the database, and pictures
		// under chat_photos in storage.
		groupsRef = database.getReference().child(AppState.getInstance().appPreferences.getPrimaryAppId() + "/chat/" + "group_chats");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

        AppState.getInstance().visibleFragment = this;

        rootView = inflater.inflate(R.layout.firebase_fragment_create_group, container, false);

        AppState.getInstance().analytics.setCurrentScreen(this.getActivity(), "Android: New Group", "Android: New Group");

		// ---- Initialize views ----
		progressContainer = (FrameLayout) rootView.findViewById(R.id.progress_container);
		progressBar = (CustomProgress) rootView.findViewById(R.id.progress_bar);
		groupIcon = (ProfilePicImageView) rootView.findViewById(R.id.group_icon);
		cameraIcon = (TextView) rootView.findViewById(R.id.group_icon_camera);
        cameraIcon.setTypeface(AppState.getInstance().themeStyle.getIconTypeface());
        groupIconLayout = (FrameLayout) rootView.findViewById(R.id.group_icon_layout);
        groupIconLayout.setBackground(AppUtils.createCircleDrawable(Color.LTGRAY));

		groupIconLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

                showImageSourceDialog();

			}
		});
		subjectEditText = (EditText) rootView.findViewById(R.id.add_subject_edit_text);
		// The character filter runs first, then the 25-character cap.
		subjectEditText.setFilters(new InputFilter[] { invalidCharFilter,new InputFilter.LengthFilter(25) });
		usersCountText = (TextView) rootView.findViewById(R.id.group_users_count);
		// Shows, for example, "Participants: 3/10" for three selected users. The 10 is fixed text.
		// This line requires setUsers to have been called.
		usersCountText.setText("Participants: " + users.size() + "/" + "10");
		createButton = (TextView) rootView.findViewById(R.id.create_group_tick);
        createButton.setTypeface(AppState.getInstance().themeStyle.getIconTypeface());
        createButton.setBackground(AppUtils.createCircleDrawable(AppUtils.parseColorOrDefault(AppState.getInstance().appPreferences.getPrimaryToolbarColor())));

        createButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
                // The button is disabled at once to block double taps. Every rejection below
                // enables it again. On the create path it stays disabled unless the read is cancelled.
                createButton.setClickable(false);
				// Checks run in order: the subject is non-empty, then it has no key-breaking
				// characters, then the device is online. Only when all three pass does the overlay
				// show and createGroup run.
				if (!subjectEditText.getText().toString().trim().isEmpty()) {
					if (isValidGroupName(subjectEditText.getText().toString()
							.trim())) {
						if (AppUtils.isNetworkConnected(getActivity())) {
							progressContainer.setVisibility(View.VISIBLE);
							createGroup();
						} else {
							Toast.makeText(
									getActivity(),
									"Couldn't Create Group. Please Check Your Internet",
									Toast.LENGTH_SHORT).show();
                            createButton.setClickable(true);
						}
					} else {
						Toast.makeText(
								getActivity(),
								"Couldn't Create Group. Please remove any of the invalid character '.' , '#' , '$' , ']' , '['",
								Toast.LENGTH_LONG).show();
                        createButton.setClickable(true);
                    }
				} else {
					Toast.makeText(
							getActivity(),
							"Provide a group subject and optional group icon",
							Toast.LENGTH_SHORT).show();
                    createButton.setClickable(true);
                }

			}
		});

        progressBar.setBarColor(AppUtils.parseColorOrDefault(AppState.getInstance().appPreferences.getPrimaryToolbarColor()));

		// ---- Initialize recycler view ----
		usersGridView = (RecyclerView) rootView.findViewById(R.id.users_grid_recycler_view);
		// Members are shown five per row.
		usersGridView.setLayoutManager(new GridLayoutManager(getActivity(), 5));
		usersGridAdapter = new CreateGroupUserAdapter(getActivity(), users);
		usersGridView.setAdapter(usersGridAdapter);

		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	/**
	 * Stores the caller's list by reference. createGroup appends the current user to this same
	 * list.
	 */
	public void setUsers(ArrayList users) {
		this.users = users;
	}

	// ---- Create Group ----

	private void createGroup() {
		// Connectivity is checked again here, and the offline branch hides the overlay and
		// re-enables the button.
		if(AppUtils.isNetworkConnected(getActivity())) {
            creatingGroup = true;
			// Each call appends the current user to users. That user is then written under users
			// and comes last in the ids string.
			users.add(new User("",Integer.parseInt(AppState.getInstance().appPreferences.getUserId()),AppState.getInstance().appPreferences.getUserName(),AppState.getInstance().appPreferences.getUserEmail(),AppState.getInstance().appPreferences.getUserPhoto(),"","",0L,-1));
			final String subject = subjectEditText.getText().toString().trim();
			// The subject doubles as the database key prefix. For example, "Team" at millis 12345
			// gives "Team12345". Realtime Database keys cannot contain . # $ [ ], which is what
			// isValidGroupName rejects.
			final String groupId = subject + System.currentTimeMillis();
			final String adminId = AppState.getInstance().appPreferences.getUserId();
			final String groupPic = groupPicUrl;
			String ids = "";

			// The layout is group_chats/<groupId>, holding details (name, admin, created,
			// group_pic, users) and one child per member under users.
			groupRef = groupsRef.getRef().child(groupId);
			messagesRef = groupRef.getRef().child("messages");
			detailsRef = groupRef.getRef().child("details");
			// Each field is a separate write. created uses the server-timestamp placeholder, which
			// the server replaces with its own time.
			detailsRef.child("name").setValue(subject);
			detailsRef.child("admin").setValue(adminId);
			detailsRef.child("created").setValue(ServerValue.TIMESTAMP);
			detailsRef.child("group_pic").setValue(groupPic);

			usersRef = groupRef.getRef().child("users");
			for (User user : users) {
				// Each member becomes a key equal to its id with an empty-string value.
				usersRef.child(user.getId() + "").setValue("");

				// Ids are joined with "!". For example, members 7 and 9 plus the current user 3
				// give "7!9!3".
				if(ids.isEmpty()) ids = ids + user.getId() + "";
				else ids = ids + "!" + user.getId() + "";
			}
			final String userIds = ids;
			detailsRef.child("users").setValue(userIds);

			// The listener is built and attached once per attempt; a cancelled read allows another.
			if(groupListener==null){
				// The single read of details supplies the resolved created value. Only then does
				// the local database receive the group, with created stored as the snapshot
				// value's string form.
				groupListener = new ValueEventListener() {
					@Override
					public void onDataChange(DataSnapshot dataSnapshot) {
                        // Save group details in local sqlite database
						ContentValues values = new ContentValues();
						values.put("group_id", groupId);
						values.put("group_name", subject);
						values.put("group_admin", adminId);
						values.put("group_pic", groupPic);
						values.put("group_users", userIds);
						values.put("group_created", dataSnapshot.child("created").getValue().toString());

                        // A camera file takes priority over a gallery pick. If neither exists,
                        // group_local_pic is not set at all.
                        if(cameraFile!=null && cameraFile.exists())
                        {
                            try {

                                File dpDir = new File(Environment.getExternalStorageDirectory() + "/" +
                                        AppState.getInstance().mainActivity.getPackageName() + "/" + "chat" + "/media" + "/" + ".GroupProfile" + "/");

                                // mkdirs also creates the package, chat and media folders if they
                                // are missing.
                                if (!dpDir.exists()) dpDir.mkdirs();

                                // The file name is the group id followed by the current millis.
                                // For example, "Team12345" at 67890 gives "Team1234567890.jpg".
                                File dp = new File(Environment.getExternalStorageDirectory() + "/" +
                                        AppState.getInstance().mainActivity.getPackageName() + "/" + "chat" + "/media" + "/" + ".GroupProfile" + "/"
                                        + groupId + System.currentTimeMillis() + ".jpg");

                                // The camera original is deleted only after the copy returns. If
                                // the copy throws, the error is logged, group_local_pic is left
                                // unset and the group row is still inserted.
                                AppUtils.copyFile(cameraFile, dp);
                                cameraFile.delete();
                                values.put("group_local_pic", Uri.fromFile(dp).toString());
                            }
                            catch (Exception e)
                            {
                                Log.e("tag",e.getMessage());
                            }

                        }
                        else if(galleryUri!=null)
                        {
                            try {

                                // The gallery URI is turned into a file path through AppUtils so
                                // it can be copied like the camera file. The gallery source is not
                                // deleted.
                                String filePath = AppUtils.resolveUriPath(getActivity(), galleryUri);

                                File dpDir = new File(Environment.getExternalStorageDirectory() + "/" +
                                        AppState.getInstance().mainActivity.getPackageName() + "/" + "chat" + "/media" + "/" + ".GroupProfile" + "/");

                                if (!dpDir.exists()) dpDir.mkdirs();

                                File dp = new File(Environment.getExternalStorageDirectory() + "/" +
                                        AppState.getInstance().mainActivity.getPackageName() + "/" + "chat" + "/media" + "/" + ".GroupProfile" + "/"
                                        + groupId + System.currentTimeMillis() + ".jpg");

                                AppUtils.copyFile(new File(filePath), dp);
                                values.put("group_local_pic", Uri.fromFile(dp).toString());
                            }
                            catch (Exception e)
                            {
                                Log.e(TAG,e.getMessage());
                            }


                        }
                        // The group row is inserted whether or not a local picture was copied.
                        getActivity().getContentResolver().insert(Contract.GroupList.contentUri, values);

						// ---- Save recent message ----
						ContentValues recentMessageValues = new ContentValues();
						recentMessageValues.put("message_group_id", groupId);
						recentMessageValues.put("message", "You created group \"" + subject + "\"");
						recentMessageValues.put("message_owner", 1);
						// The recent-list entry uses device time, while group_created uses the
						// server timestamp.
						recentMessageValues.put("message_timestamp", System.currentTimeMillis());
						recentMessageValues.put("delievered_status", 1);
						recentMessageValues.put("message_type", 2);
						getActivity().getContentResolver().insert(Contract.RecentList.contentUri, recentMessageValues);

						// ---- Open Chat ----
						GroupChatFragment groupChatFg = new GroupChatFragment();
						Bundle bundle = new Bundle();
                        bundle.putInt("chat_screen_theme", chatScreenTheme);
						bundle.putString("group_id", groupId);
						groupChatFg.setArguments(bundle);
						// With a null name and the INCLUSIVE flag, every back-stack entry is
						// popped. This removes this screen and the user picker before the chat
						// screen is added.
						getActivity().getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                        try{
                            // Hiding the keyboard needs a focused view. Any failure here, for
                            // example when nothing has focus, is ignored so navigation still
                            // happens.
                            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
                        } catch (Exception e){}
                        progressContainer.setVisibility(View.GONE);
						// Added under the back-stack name "screengroupchatfragment", and committed
						// even if state was already saved.
						getActivity().getFragmentManager().beginTransaction()
								.add(R.id.container, groupChatFg)
								.addToBackStack("screengroupchatfragment")
								.commitAllowingStateLoss();
                        creatingGroup = false;
					}

					@Override
					public void onCancelled(DatabaseError databaseError) {
                        // A cancelled read clears the pending state and re-enables the button, so
                        // the user can tap create again. The database writes made before it are
                        // not undone.
                        progressContainer.setVisibility(View.GONE);
                        Log.e(TAG, " Internet issue !!!!!!!");
                        creatingGroup = false;
                        groupListener = null;
                        createButton.setClickable(true);
					}
				};
				// A single-value listener fires once and then detaches itself. That is why
				// groupListener is only reset by onCancelled.
				detailsRef.addListenerForSingleValueEvent(groupListener);
			}
		}
		else{
			//notify user to check his connectivity
            progressContainer.setVisibility(View.GONE);
            // Offline at this point: nothing is written and the button becomes clickable again.
            Toast.makeText(getActivity(),getResources().getString(R.string.internet_not_available),Toast.LENGTH_SHORT).show();
            createButton.setClickable(true);
		}
	}

	public boolean isCreatingGroup() {
		return creatingGroup;
	}

	// ---- Pick Group Icon ----
    private void showImageSourceDialog() {

        // The dialog is kept in imageDialog so that each option's click handler can dismiss it
        // after starting its intent.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View convertView = getActivity().getLayoutInflater()
                .inflate(R.layout.profile_image_selector, null);
        builder.setView(convertView);

        LinearLayout cameraLayout, galleryLayout;

        cameraLayout = (LinearLayout) convertView.findViewById(R.id.cam_layout);
        galleryLayout = (LinearLayout) convertView.findViewById(R.id.gal_layout);

        cameraLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                takePhoto();
                imageDialog.dismiss();
            }
        });

        galleryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pickFromGallery();
                imageDialog.dismiss();
            }
        });


        imageDialog = builder.create();
        imageDialog.show();
    }

	/**
	 * Targets the last activity that resolves ACTION_PICK for external images, by explicit
	 * component and package. Without storage permission it only requests it, with code 4, and the
	 * picker opens on a later tap. The result returns with request code 2.
	 */
	public void pickFromGallery() {

        int galleryRequestCode = 2;

        String defaultTitle = "Complete action using";
        Intent pickIntent = new Intent(Intent.ACTION_PICK,
                android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

        List<ResolveInfo> list = getActivity().getPackageManager().queryIntentActivities(
                pickIntent, 0);
        String packageName = "";
        Intent galleryIntent = null;
        for (ResolveInfo resInfo : list) {
            packageName = resInfo.activityInfo.packageName;
            galleryIntent = new Intent(pickIntent);
            galleryIntent.setComponent(new ComponentName(
                    resInfo.activityInfo.packageName, resInfo.activityInfo.name));
        }
        galleryIntent.setPackage(packageName);
        galleryIntent.setType("image/*");

        if(ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
        {
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 4);
        }
        else
            startActivityForResult(Intent.createChooser(galleryIntent, defaultTitle), galleryRequestCode);




    }

    /**
     * Asks for one permission per tap: storage first with code 2, then camera with code 3. Capture
     * starts only on a tap where both are already granted. The result returns with request code 1.
     */
    public void takePhoto() {
        Intent localIntent1 = new Intent("android.media.action.IMAGE_CAPTURE");

        try {

            boolean writeStoragePermisssion = false;
            boolean cameraPermisssion = false;

            int writeStoragePermission;

            // Camera permission is only requested once storage permission is granted
            if ((writeStoragePermission = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
            } else {
                writeStoragePermisssion = true;

                if(ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA}, 3);
                } else
                    cameraPermisssion = true;
            }

            if(writeStoragePermisssion && cameraPermisssion)
            {
                // Camera shots go to <external storage>/<package>/chat/media/.
                File mediaStorageDir = new File(Environment.getExternalStorageDirectory() + "/" + AppState.getInstance().mainActivity.getPackageName() + "/" + "chat" + "/" + "media" + "/");

                // Create the storage directory if it does not exist
                if (!mediaStorageDir.exists()) {
                    // mkdirs also creates any missing parent directories.
                    mediaStorageDir.mkdirs();
                }

                // Named by the current millis, for example 12345.jpg. It is kept in cameraFile so
                // onActivityResult and createGroup can find it.
                cameraFile = new File(mediaStorageDir + "/" + System.currentTimeMillis() + ".jpg");

                // This URI is both where the camera writes and what onActivityResult uploads.
                imageUri = AppUtils.getImageUriForFile(getActivity(), cameraFile);

                localIntent1.putExtra(MediaStore.EXTRA_OUTPUT,
                        imageUri);
                startActivityForResult(localIntent1, 1);
            }



        } catch (ActivityNotFoundException localActivityNotFoundException) {
            localActivityNotFoundException.printStackTrace();

        }
    }


	/**
	 * Shows the overlay at once, and every failure path hides it again with a toast. For request
	 * 1, the result code is not checked; success means the camera file exists. Request 2 must
	 * return RESULT_OK with data, and its URI is also kept in galleryUri. Any exception, for
	 * example a null cameraFile, ends in the same toast.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode,
			Intent imageReturnedIntent) {
		super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
		progressContainer.setVisibility(View.VISIBLE);
		// This local variable shadows the imageUri field. It stays null on every failure path,
		// which skips the upload below.
		Uri imageUri = null;
		try {
			if (requestCode == 1) {
				imageUri = this.imageUri;
                if (!cameraFile.exists()) {
                    cameraFile = null;
                    imageUri = null;
                    progressContainer.setVisibility(View.GONE);
                    Toast.makeText(getActivity(), "Failed To Get Image",
                            Toast.LENGTH_LONG).show();
                }
			} else if (requestCode == 2
					&& resultCode == Activity.RESULT_OK) {
				if (imageReturnedIntent != null) {
					imageUri = imageReturnedIntent.getData();
					galleryUri = imageUri;
				} else {
					progressContainer.setVisibility(View.GONE);
					Toast.makeText(getActivity(), "Failed To Get Image",
							Toast.LENGTH_LONG).show();
				}
			} else {
				progressContainer.setVisibility(View.GONE);
				Toast.makeText(getActivity(), "Failed To Get Image",
						Toast.LENGTH_LONG).show();
			}

		} catch (Exception e3) {
			progressContainer.setVisibility(View.GONE);
			Toast.makeText(getActivity(), "Failed To Get Image",
					Toast.LENGTH_LONG).show();
		}
		if (imageUri != null) {
			// For example, user 42, millis 12345 and a last URI segment "photo.jpg" give
			// chat_photos/42_12345_photo.jpg.
			if (AppUtils.isNetworkConnected(getActivity())) {
				// Stored under chat_photos/<user id>_<millis>_<last URI segment>. The listeners are
				// bound to the activity and removed when it stops.
				chatPhotosRef.child(AppState.getInstance().appPreferences.getUserId() + "_" + System.currentTimeMillis() + "_" + imageUri.getLastPathSegment())
						.putFile(imageUri)
						.addOnSuccessListener(
								getActivity(),
								new OnSuccessListener<UploadTask.TaskSnapshot>() {
									@Override
									public void onSuccess(
											UploadTask.TaskSnapshot taskSnapshot) {
										// The download URL is stored for createGroup and shown as
										// the icon. A later upload overwrites it.
										groupPicUrl = taskSnapshot.getDownloadUrl()
												.toString();
										groupIcon.setProfilePic(1, groupPicUrl, 4);
										groupIcon.setVisibility(View.VISIBLE);
										cameraIcon.setVisibility(View.INVISIBLE);
										progressContainer.setVisibility(View.GONE);
									}
								})
						.addOnFailureListener(
								getActivity(),
								new OnFailureListener() {
									@Override
									public void onFailure(Exception e) {
										progressContainer.setVisibility(View.GONE);
										Toast.makeText(getActivity(),
												"Couldn't Upload Image. Please Check Your Internet",
												Toast.LENGTH_SHORT).show();
									}
								});
			} else {
				progressContainer.setVisibility(View.GONE);
				Toast.makeText(getActivity(),
						"Couldn't Upload Image. Please Check Your Internet",
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Returns false if the text contains any of . # $ [ ], and true otherwise. For example, "a.b"
	 * is false and "ab" is true.
	 */
	private boolean isValidGroupName(String text) {
		boolean isValid = false;

		if ((text.contains("."))||
				(text.contains("#"))||
				(text.contains("$")) ||
				(text.contains("[")) ||
				(text.contains("]"))
				)
			isValid =  false;
		else
			isValid = true;

		return isValid;


	}

	/**
	 * Acts only when offline while the overlay is visible. It hides the overlay and shows a toast,
	 * and leaves creatingGroup, groupListener and the button state unchanged.
	 */
	public void notifyNoInternet(){
		if(!AppUtils.isNetworkConnected(getActivity())){
			if(progressContainer.getVisibility()==View.VISIBLE){
				progressContainer.setVisibility(View.GONE);
				Toast.makeText(getActivity(),"Internet is not available !!",Toast.LENGTH_SHORT).show();
			}
		}
	}
}
