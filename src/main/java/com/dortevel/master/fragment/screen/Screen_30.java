/*
 * Fills a referral summary screen from JSON stored in the app's settings.txt asset. onCreateView
 * binds the views and calls getReferralList. That method runs only when a network connection is
 * reported: it reads the asset into a JSONObject, maps it with Gson onto ReferralResponse, and
 * hands it to createlist. createlist writes the referee count, the earned points and the label,
 * then shows the referral list or a no-referral message. The progress overlay is visible only
 * while that load runs.
 */
package com.dortevel.master.fragment.screen;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.eureka.my.jiet.R;
import com.google.gson.Gson;
import com.dortevel.master.adapter.ReferralAdapter;
import com.dortevel.master.bean.Referral;
import com.dortevel.master.bean.ReferralResponse;
import com.dortevel.master.bean.loyaltyData;
import com.dortevel.master.calc.AppUtils;
import com.dortevel.master.common.ScreenFragment2;
import com.dortevel.master.decoration.DividerDecoration;
import com.dortevel.master.global.AppState;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.json.JSONTokener;

public class Screen_30 extends ScreenFragment2 {
    /**
     * Empty fallback list handed to the adapter when the response has no referrals.
     */
    private List<Referral> Items ;
    private RecyclerView referralRecylerView;
    private RecyclerView.Adapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    private TextView totalValueEarned,noReferral,totalReferee ,couponCode;
    private View view;
    LinearLayout totalearnedlayout;
    JSONObject jsonObject;
    FrameLayout progressBar;
    boolean userLoginActivityCalled = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this view fragment
        view = inflater.inflate(R.layout.referral_fragment, container, false);
        Items = new ArrayList<>();
        referralRecylerView = (RecyclerView) view.findViewById(R.id.referralRecycler_view);
        totalValueEarned = (TextView) view.findViewById(R.id.earned);
        progressBar = (FrameLayout)view.findViewById(R.id.progress_bar);
        // Hidden until getReferralList starts a load.
        progressBar.setVisibility(View.GONE);
        totalearnedlayout = (LinearLayout) view.findViewById(R.id.totalvalue);
        noReferral = (TextView)view.findViewById(R.id.noreferral);
        totalReferee = (TextView)view.findViewById(R.id.noOfRefree);
        couponCode =(TextView)view.findViewById(R.id.couponcode);
        referralRecylerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(getActivity());
        referralRecylerView.setLayoutManager(mLayoutManager);
        getReferralList();
        return view;
    }

    private void createlist(ReferralResponse responseData) {
        loyaltyData loyaltyDatavalue = responseData.getData().getLoyaltyData();
        totalReferee.setText(loyaltyDatavalue.getTotalAppShare());
        // totalAppShare is a numeric string. "3" switches the label to "Referrals"; "1" or "0"
        // keep the layout's text; a non-numeric value throws NumberFormatException.
        if (Integer.parseInt(loyaltyDatavalue.getTotalAppShare()) > 1) {
            couponCode.setText("Referrals");
        }
        // Earned shows "0" when the referral list is null, even if loyalty points are present.
        // Otherwise it shows the points string.
        if(loyaltyDatavalue.getReferrals() == null){
            totalValueEarned.setText("0");
        }else {
            totalValueEarned.setText(loyaltyDatavalue.getLoyaltyPoints());
        }
        // The no-referral message appears for a null or empty list and is not hidden again here.
        if(loyaltyDatavalue.getReferrals() == null || loyaltyDatavalue.getReferrals().size() == 0){
            noReferral.setVisibility(View.VISIBLE);
        }
        mAdapter = new ReferralAdapter(loyaltyDatavalue.getReferrals() == null ? Items : loyaltyDatavalue.getReferrals(),getActivity());
        referralRecylerView.addItemDecoration(new DividerDecoration(ContextCompat.getDrawable(getActivity(), R.drawable.divider), false, false));
        referralRecylerView.setAdapter(mAdapter);
    }

    public void getReferralList(){
        // Offline, only a toast is shown and the views keep their layout defaults.
        if (AppUtils.isNetworkConnected(getActivity())){
            progressBar.setVisibility(View.VISIBLE);
            try{
                // An unreadable asset is only logged, leaving jsonObject at its previous value.
                jsonObject = AssetJSONFile("settings.txt",AppState.getInstance().mainActivity);
            }catch (Exception e){
                e.printStackTrace();
            }
        // String.valueOf turns the JSONObject back into text for Gson to map onto
        // ReferralResponse.
        ReferralResponse responseData =new Gson().fromJson(String.valueOf(jsonObject) , ReferralResponse.class);
        Log.e("response",responseData.toString());
        createlist(responseData);
        progressBar.setVisibility(View.GONE);
        }else{
            Toast.makeText(getActivity(),"Internet Not Available",Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Reads the named asset whole into a buffer sized by available() and decodes it as UTF-8.
     * Throws IOException when the asset cannot be opened.
     */
    public static JSONObject AssetJSONFile (String filename, Context context) throws IOException {


        AssetManager manager = context.getAssets();
        InputStream file = manager.open(filename);
        byte[] formArray = new byte[file.available()];
        file.read(formArray);
        file.close();

        String json = new String(formArray, "UTF-8");
        JSONObject formObject = null;

        try {
            // Peeking with JSONTokener first means a top-level array, bare value or parse failure
            // returns null instead of a JSONObject.
            Object object = new JSONTokener(json).nextValue();

            if(object instanceof JSONObject) {
                formObject = new JSONObject(json);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return  formObject;
    }
}
