/*
 * Chat entry screen: reads a "zoopim_key" from the first screen component's JSON and, when the key
 * is present, launches ZopimActivity with it and the screen title. When the key is empty it shows
 * a toast instead. Either way it pops the main activity's fragment back stack. setScreen runs from
 * onCreateView and again from each updateView until a chat has started.
 */
package com.dortevel.master.fragment.screen;

import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.eureka.my.jiet.R;
import com.dortevel.master.activity.ZopimActivity;
import com.dortevel.master.common.ScreenFragment2;
import com.dortevel.master.global.AppState;

import org.json.JSONObject;

public class Screen_20 extends ScreenFragment2 {

    View rootView;
    /**
     * Set once ZopimActivity has been launched, so that later refreshes do not open a second chat.
     */
    private boolean chatStarted;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.screen_20, container, false);

        setScreen();
        return rootView;
    }

    private void setScreen() {

        getScreenComponent();
        // If parsing throws, the key is cleared so the empty check below reports it.
        String KEY = "0";
        JSONObject jsonObject;
        // With no components nothing happens at all: no toast, no back-stack pop, and chatStarted
        // stays false, so the next updateView tries again.
        if (componentList != null && componentList.size() > 0) {
            try {
                jsonObject = componentList.get(0).componentJsonObject;
                JSONObject action_data = jsonObject.optJSONObject("details");
                // action_data holds a JSON string that is parsed a second time. A missing
                // "details" or unparseable text throws and clears the key, and optString gives ""
                // for a missing key.
                JSONObject zoopim = new JSONObject(action_data.optString("action_data"));
                if(zoopim !=null){
                    KEY = zoopim.optString("zoopim_key");
                }
            }
            catch (Exception e)
            {
                KEY = "";
            }

            if (!KEY.isEmpty()) {
                chatStarted = true;
                Intent zopimintent = new Intent(AppState.getInstance().mainActivity, ZopimActivity.class);
                zopimintent.putExtra("ZOPIM_KEY", KEY);
                zopimintent.putExtra("SCREEN_NAME", title);
                AppState.getInstance().mainActivity.startActivity(zopimintent);
            } else
                Toast.makeText(getActivity(), " Zopim Key is empty. ", Toast.LENGTH_SHORT).show();

            // popBackStack is asynchronous, so the screen leaves the stack after the current work
            // completes.
            FragmentManager fm = AppState.getInstance().mainActivity.getFragmentManager();
            fm.popBackStack();
        }
    }

    @Override
    public void updateView() {

        super.updateView();
        // A refresh (the screen's data arriving) starts the chat only if onCreateView has not.
        if (!chatStarted)
            setScreen();
    }
}
