/*
 * Base fragment that keeps a screen title across recreation, tints the layout's background view
 * from the stored color preference, and reports screen views to analytics on a background task.
 * The title starts as an empty string, is saved under "screen_title" in onSaveInstanceState and
 * restored in onViewCreated. updateScreenTitle shows it in the main activity's action bar and
 * toolbar only when it is non-empty. sendStringToAnalytics hands a string to a new AsyncTask,
 * which combines it with the stored APP_NAME preference.
 */
package catalog.widget;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import catalog.utils.Utility;

import com.eureka.my.jiet.R;
import com.dortevel.master.global.AppState;

public class CommonRetailFragment extends Fragment {

    private String					screenName;
    public  String                  screen_title;
    /**
     * Because the title starts out empty, updateScreenTitle leaves the action bar and toolbar
     * alone until a caller sets screen_title.
     */
    public  CommonRetailFragment()
    {
        screen_title = "";
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if(savedInstanceState != null)
            screen_title = savedInstanceState.getString("screen_title");
        // Only layouts that contain a view with the id background are tinted; the stored hex color
        // string is turned into a color int by Utility.hexToColor.
        View view1 = view.findViewById(R.id.background);
        if(view1 != null) {
            int bg_col = Utility.hexToColor(AppState.getInstance().appPreferences.getBackgroundColor());
            view1.setBackgroundColor(bg_col);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void refreshView() {

    }

    /**
     * The title argument is converted from HTML to plain text and kept in screenName, but only
     * screen_title drives the display. A null or empty screen_title changes nothing. For example,
     * "Men &amp; Women" is shown as "Men & Women". Exceptions are caught and logged.
     */
    public void updateScreenTitle(String title, FragmentManager.BackStackEntry entry)
    {
        try {
            screenName  = title;
            screenName  = Html.fromHtml(screenName).toString();
            if(screen_title != null && !screen_title.isEmpty()) {
                String fragTitle = Html.fromHtml(screen_title).toString();
                AppState.getInstance().mainActivity.setActionBarTitle(fragTitle, R.drawable.menu);
                AppState.getInstance().mainActivity.toolbar.setTitle(Html.fromHtml(screen_title).toString());
            }

        }catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    public void sendStringToAnalytics(String analyticString)
    {
        new RetailAnalyticsTask().execute(analyticString);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Uses the same key that onViewCreated reads, so the title comes back after the fragment
        // is recreated.
        outState.putString("screen_title", screen_title);
        super.onSaveInstanceState(outState);
    }

    private class RetailAnalyticsTask extends AsyncTask<String,Void,String>
    {
        @Override
        protected void onPreExecute() {

        }
        @Override
        protected String doInBackground(String... tracks) {
            return trackScreen(tracks);
        }

        @Override
        protected void onPostExecute(String result) {
            showResult(result);
        }
        @Override
        protected void onProgressUpdate(Void... values) {
            onProgress(values);
        }

        /**
         * Runs off the UI thread and, when analytics exists and a string was given, reports the
         * APP_NAME preference joined with title[0] as both the screen name and the class name.
         * Errors such as a detached fragment are only logged, and the result is always "Executed".
         */
        protected String trackScreen(String ... title)
        {
            try{
                if(AppState.getInstance().analytics != null && (title != null && title.length != 0)) {
                    AppState.getInstance().analytics.setCurrentScreen(getActivity(), "Android:AppName Android    " + Utility.getAppPreferences(getActivity().getApplicationContext()).getString("APP_NAME", "")+"  "+ title[0], "Android: Android:AppName " +Utility.getAppPreferences(getActivity().getApplicationContext()).getString("APP_NAME", "")+"  "+ title[0]);
                }
            }catch(Exception e)
            {
                e.printStackTrace();
            }
            return "Executed";
        }

        /**
         * Empty UI-thread hooks called from onPostExecute and onProgressUpdate.
         */
        protected void showResult(String result){

        }
        protected void onProgress(Void ... args){

        }
    }
}
