/*
 * Hosts a live chat screen. onCreate reads a chat key and a title from the launching intent's
 * extras, initialises ZopimChatApi with the key and styles the toolbar. It then resumes the
 * existing chat, or starts a new one if that chat has ended. The chosen ChatApi and the SDK data
 * source feed a ZopimChatRepository, the six chat widgets feed a ZopimChatView, and a
 * ZopimPresenter links the two. After setup the activity only forwards events to the presenter:
 * destroy, back navigation, files returned from another activity and camera permission results.
 */
package com.dortevel.master.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.eureka.my.jiet.R;
import com.dortevel.master.calc.AppUtils;
import com.dortevel.master.common.FWConstants;
import com.dortevel.master.global.AppState;
import com.dortevel.master.zopim.ZopimChatRepository;
import com.dortevel.master.zopim.ZopimChatView;
import com.dortevel.master.zopim.ZopimPresenter;
import com.dortevel.master.zopim.contract.ChatPresenter;
import com.dortevel.master.zopim.contract.ZopimView;
import com.zendesk.belvedere.BelvedereResult;
import com.zopim.android.sdk.api.ChatApi;
import com.zopim.android.sdk.api.ZopimChatApi;
import com.zopim.android.sdk.util.BelvedereProvider;

import java.util.ArrayList;
import java.util.List;

public class ZopimActivity extends AppCompatActivity implements FWConstants {

    private ChatPresenter presenter;

    ProgressBar progressBar;

    RecyclerView recyclerView;

    FloatingActionButton sendButton;

    ImageView cameraButton;

    ImageView galleryButton;

    AppCompatEditText messageInput;




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zopim);

        // Both extras are read with no default, so the launching intent must carry an extras
        // bundle.
        String zopim_key = getIntent().getExtras().getString("ZOPIM_KEY");
        String title = getIntent().getExtras().getString("SCREEN_NAME");

        // Initialise with the key before any resume or start call further down.
        ZopimChatApi.init(zopim_key);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The toolbar colour comes from the primary toolbar colour in the singleton AppState
        // preferences, parsed by AppUtils.
        toolbar.setBackgroundColor(AppUtils.parseColorOrDefault(AppState.getInstance().appPreferences.getPrimaryToolbarColor()));
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);


        // Views, chat and presenter are wired on every creation, including a recreated activity.
        cameraButton = (ImageView) findViewById(R.id.chat_camera_btn);
        galleryButton = (ImageView) findViewById(R.id.chat_gallery_btn);
        sendButton = (FloatingActionButton) findViewById(R.id.chat_send_btn);
        messageInput = (AppCompatEditText) findViewById(R.id.chat_input);



        progressBar = (ProgressBar) findViewById(R.id.chat_progressbar);
        recyclerView = (RecyclerView) findViewById(R.id.chat_recycler);

        // ZopimChatView receives the six widgets as one list, in this order.
        ArrayList<View> viewArrayList = new ArrayList<>();
        viewArrayList.add(cameraButton);
        viewArrayList.add(galleryButton);
        viewArrayList.add(sendButton);
        viewArrayList.add(messageInput);
        viewArrayList.add(progressBar);
        viewArrayList.add(recyclerView);

        ChatApi chatApi = ZopimChatApi.resume(this);

        // Start a new chat when the resumed one has already ended
        if (chatApi.hasEnded()) {
            chatApi = ZopimChatApi.start(this);
        }

        // Holds whichever ChatApi was chosen: the resumed one or a freshly started one.
        final ChatApi finalChatApi = chatApi;

        ZopimChatRepository chatRepository = new ZopimChatRepository(finalChatApi, ZopimChatApi.getDataSource(), getApplicationContext());
        // The repository and the view are given the application context, not the activity.
        ZopimView view = new ZopimChatView(viewArrayList, getApplicationContext());
        presenter = new ZopimPresenter(chatRepository, view);


        view.setPresenter(presenter);
        presenter.start(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each destroy tears down the presenter, including one for a configuration change.
        // onCreate builds a new presenter every time.
        presenter.destroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The result is passed to Belvedere, which resolves any files returned by the started
        // activity. Only the success callback is implemented, and it hands the list to the
        // presenter.
        BelvedereProvider.INSTANCE.getInstance(this).getFilesFromActivityOnResult(requestCode, resultCode, data, new com.zendesk.belvedere.BelvedereCallback<List<BelvedereResult>>() {
            @Override
            public void success(List<BelvedereResult> result) {
                presenter.onFilesSelected(result);
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The presenter is notified after the default back handling, which finishes the activity.
        presenter.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                // The toolbar up arrow behaves like the back key: default handling, then the
                // presenter is notified, and the event is consumed.
                super.onBackPressed();
                presenter.onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(menuItem);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 12 with at least one result is handled, and grantResults[0] alone
        // decides between opening the camera through ZopimChatView's static method and showing a
        // short toast. An empty result array, as when the request is interrupted, reaches the
        // framework call below with neither outcome.
        if (requestCode == 12 && grantResults.length > 0) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                ZopimChatView.openCamera();
            } else {
                Toast.makeText(this, "Cant open camera as you denied the permission", Toast.LENGTH_SHORT).show();
            }
        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
