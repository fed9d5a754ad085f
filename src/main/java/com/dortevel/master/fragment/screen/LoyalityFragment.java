/*
 * Shows a referral summary and a referral list built from a bundled asset file. onCreateView binds
 * the views and sets a linear layout manager, then calls getReferralList. That method checks
 * connectivity, loads settings.txt through AssetJSONFile, maps it with Gson into a
 * ReferralResponse and passes it to createlist. createlist fills the count and earned-points text
 * and attaches a ReferralAdapter with a divider. Everything runs synchronously on the calling
 * thread, so the progress overlay is shown and hidden within one call.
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

import catalog.widget.CommonMergeFragment;

import com.eureka.my.jiet.R;
import com.google.gson.Gson;
import com.dortevel.master.adapter.ReferralAdapter;
import com.dortevel.master.bean.Referral;
import com.dortevel.master.bean.ReferralResponse;
import com.dortevel.master.bean.loyaltyData;
import com.dortevel.master.calc.AppUtils;
import com.dortevel.master.decoration.DividerDecoration;
import com.dortevel.master.global.AppState;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.json.JSONTokener;

public class LoyalityFragment extends CommonMergeFragment {

    private View view;
    private RecyclerView.Adapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    private RecyclerView referralRecylerView;
    private TextView couponCode, totalReferee, totalValueEarned, noReferral;
    private List<Referral> Items;
    FrameLayout progressBar;
    LinearLayout totalearnedlayout;
    JSONObject jsonObject;
    boolean userLoginActivityCalled = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.referral_fragment, container, false);
        Items = new ArrayList<Referral>();
        referralRecylerView = (RecyclerView) view.findViewById(R.id.referralRecycler_view);
        totalValueEarned = (TextView) view.findViewById(R.id.earned);
        progressBar = (FrameLayout) view.findViewById(R.id.progress_bar);
        // The overlay stays hidden until getReferralList starts loading.
        progressBar.setVisibility(View.GONE);
        totalearnedlayout = (LinearLayout) view.findViewById(R.id.totalvalue);
        noReferral = (TextView) view.findViewById(R.id.noreferral);
        totalReferee = (TextView) view.findViewById(R.id.noOfRefree);
        couponCode = (TextView) view.findViewById(R.id.couponcode);
        // Fixed size lets the RecyclerView skip resizing itself when adapter content changes,
        // since its size depends only on the layout.
        referralRecylerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(getActivity());
        referralRecylerView.setLayoutManager(mLayoutManager);

        // Runs only after every view is bound, because createlist writes into them.
        getReferralList();

        return view;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }


    private void createlist(ReferralResponse r) {



        loyaltyData referrals = r.getData().getLoyaltyData();


        totalReferee.setText(referrals.getTotalAppShare());
        // getTotalAppShare must hold an integer string or parseInt throws NumberFormatException;
        // above one the heading switches to the plural label, so "2" gives Referrals while "1"
        // keeps the layout's text.
        if (Integer.parseInt(referrals.getTotalAppShare())>1)
            couponCode.setText("Referrals");


        // With no referral list the earned total reads 0; otherwise it shows the loyalty points
        // string as given.
        if (referrals.getReferrals()==null)
            totalValueEarned.setText("0");
        else
       totalValueEarned.setText(referrals.getLoyaltyPoints());

        if (referrals.getReferrals().size() == 0) {
            noReferral.setVisibility(View.VISIBLE);


        }

        mAdapter = new ReferralAdapter(referrals.getReferrals(), getActivity());

        // addItemDecoration appends rather than replaces, so each call of createlist adds one more
        // divider decoration.
        referralRecylerView.addItemDecoration(new DividerDecoration(ContextCompat.getDrawable(getActivity(), R.drawable.divider), false, false));

        referralRecylerView.setAdapter(mAdapter);
    }


    public void getReferralList() {
        // Without connectivity only a toast appears and the list is left unpopulated.
        if (AppUtils.isNetworkConnected(getActivity())) {
            progressBar.setVisibility(View.VISIBLE);
            try {


                // Reads through the activity held in AppState, not getActivity(). On failure the
                // exception is printed and jsonObject keeps its previous value, which is null on
                // the first load.
                jsonObject = AssetJSONFile("settings.txt", AppState.getInstance().mainActivity);


            } catch (Exception e) {
                e.printStackTrace();

            }

            // Gson parses the JSONObject's string form, so the org.json and Gson layers meet only
            // through this text.
            ReferralResponse r = new Gson().fromJson(String.valueOf(jsonObject), ReferralResponse.class);
            Log.e("response", r.toString());
            createlist(r);
            progressBar.setVisibility(View.GONE);
        } else {
            Toast.makeText(getActivity(), "Internet Not Available", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Reads the whole asset into memory: the buffer is sized from available() and filled by one
     * read, then decoded as UTF-8. An IOException from open or read propagates to the caller.
     */
    public static JSONObject AssetJSONFile(String filename, Context context) throws IOException {
        AssetManager manager = context.getAssets();
        InputStream file = manager.open(filename);
        byte[] formArray = new byte[file.available()];
        file.read(formArray);
        file.close();

        String jsonString = new String(formArray, "UTF-8");
        JSONObject returnJSON = null;
        try {
            // Peeking the first value with JSONTokener makes a top-level array or scalar yield
            // null instead of a JSONObject; parse errors are printed and also give null.
            if (new JSONTokener(jsonString).nextValue() instanceof JSONObject) {
                returnJSON = new JSONObject(jsonString);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return returnJSON;
    }

}
