/*
 * Base fragment that keeps a screen title across recreation, shows it in the main activity's
 * action bar and toolbar, and reports screen views to analytics off the main thread. screen_title
 * is written to the saved-state bundle in onSaveInstanceState and read back in onViewCreated, so a
 * title set before a configuration change survives it. updateScreenTitle reads that field rather
 * than its arguments, so screen_title must be set before it is called. sendStringToAnalytics
 * starts a new AsyncTask for each call, and that task's background step builds the screen name
 * from the stored APP_NAME preference and the first string passed.
 */
package catalog.widget;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import catalog.utils.Utility;

import com.eureka.my.jiet.R;
import com.dortevel.master.global.AppState;

public class CommonMergeFragment extends Fragment {

    private String					screenName;
    public  String					title;
    public  int						flag;
    public  String					screen_title;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Only a recreated fragment receives a bundle; on first creation screen_title keeps
        // whatever a caller assigned before the view was built.
        if(savedInstanceState != null)
        {
            screen_title = savedInstanceState.getString("screen_title");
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

    /**
     * Marks the image view as a background under the tag_is_background key, stores the saved
     * "background" preference (empty string when absent) as its plain tag, then calls getMyJson on
     * it; a null view is ignored.
     */
    private void setBackground(BaseImageView base_img)
    {
        if(base_img == null) return;

        base_img.setTag(R.id.tag_is_background, "backgroundImage");
        SharedPreferences spref = Utility.getAppPreferences(AppState.getInstance().mainActivity);
        String val = spref.getString("background","");
        base_img.setTag(val);
        base_img.getMyJson();
    }
    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("screen_title", screen_title);
    }

    public void refreshView() {

    }

    /**
     * Both parameters are ignored: screen_title is passed as is to setActionBarTitle with the menu
     * drawable, and its HTML is converted to plain text for the toolbar. Any exception, such as a
     * missing activity or toolbar, is caught and logged instead of reaching the caller.
     */
    public void updateScreenTitle(String title, FragmentManager.BackStackEntry entry)
    {
        try {
             AppState.getInstance().mainActivity.setActionBarTitle(screen_title, R.drawable.menu);
             AppState.getInstance().mainActivity.toolbar.setTitle( Html.fromHtml(screen_title).toString() );

        }catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * A new task is created on each call because an AsyncTask instance can run only once; the
     * string becomes the only varargs element.
     */
    public void sendStringToAnalytics(String analyticString)
    {
        new MergeAnalyticsTask().execute(analyticString);
    }

    private class MergeAnalyticsTask extends AsyncTask<String,Void,String>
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
         * Runs on the background thread: when analytics exists and at least one string was passed,
         * it builds a screen name and a class name from the stored APP_NAME preference plus
         * title[0] and passes both with the host activity. For example, APP_NAME "Shop" and title
         * "Cart" give names ending in "Shop  Cart". Failures, such as getActivity returning null
         * after detach, are only logged, and the result is always "Executed".
         */
        protected String trackScreen(String ... title)
        {
            try{
                if(AppState.getInstance().analytics != null && title != null && title.length != 0) {
                    AppState.getInstance().analytics.setCurrentScreen(getActivity(), "Android:AppName Android    " + Utility.getAppPreferences(getActivity().getApplicationContext()).getString("APP_NAME", "")+"  "+ title[0], "Android: Android:AppName " +Utility.getAppPreferences(getActivity().getApplicationContext()).getString("APP_NAME", "")+"  "+ title[0]);
                }
            }catch(Exception e)
            {
                e.printStackTrace();
            }
            return "Executed";
        }

        /**
         * Empty hooks that run on the UI thread from onPostExecute and onProgressUpdate; nothing
         * in this task publishes progress.
         */
        protected void showResult(String result){

        }
        protected void onProgress(Void ... args){

        }
    }
}
