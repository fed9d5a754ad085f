/*
 * Shows the page given by the "URL" argument in a JavaScript-enabled WebView, keeping a progress
 * layout visible until the page finishes or fails. Links clicked inside the page load in the same
 * WebView, and load errors show their description in a toast. The fragment also sets its
 * action-bar title and replaces the options menu with the profile menu.
 */
package catalog.ui.fragment;

import android.app.FragmentManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.Toast;

import catalog.widget.CommonRetailFragment;

import com.eureka.my.jiet.R;
import com.dortevel.master.global.AppState;

public class TermsAndConditionFragment extends CommonRetailFragment{

    private WebView mWebview;
    private String url;
    private LinearLayout progress;

    @Override
    public void onResume() {

        // The title is set on every resume, before the superclass runs.
        AppState.getInstance().mainActivity.setActionBarTitle("Terms and Conditions", 0);
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.terms_and_condition_fragment,null);
        screen_title = "Terms & Condition";
        setHasOptionsMenu(true);

        if(getArguments() != null){
            // url stays null when no arguments are given.
            url = getArguments().getString("URL");
        }

        mWebview = (WebView) view.findViewById(R.id.termswebview);
        progress = (LinearLayout) view.findViewById(R.id.progress);
        progress.setVisibility(View.VISIBLE);
        mWebview.getSettings().setJavaScriptEnabled(true);
        // Loading starts before the WebViewClient is attached on the next line.
        mWebview.loadUrl(url);
        mWebview.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true after loading here keeps followed links inside this WebView.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(mWebview, url);

                // The progress layout hides once a page finishes loading.
                progress.setVisibility(View.GONE);

            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

                // On a load error the progress layout hides too, and the WebView's error
                // description appears in a toast.
                progress.setVisibility(View.GONE);
                Toast.makeText(AppState.getInstance().mainActivity, "Oh no! " + description, Toast.LENGTH_SHORT).show();
            }

        });

        sendStringToAnalytics(getString(R.string.TermsAndConditionFragment));
        return view;
    }

    /**
     * Left empty, so a refresh request does not reload the page.
     */
    @Override
    public void refreshView() {
    }

    @Override
    public void updateScreenTitle(String screenTitle, FragmentManager.BackStackEntry backStackEntry) {
        super.updateScreenTitle(screenTitle, backStackEntry);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clearing first drops other menu items before the profile menu is inflated.
        menu.clear();
        inflater.inflate(R.menu.menu_profile, menu);
    }
}
