// Robolectric shadows of the start host (PhoneHost): the phone's own behaviour where Robolectric's differs.
package host;

import android.app.Activity;
import android.app.FragmentManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

public class PhoneShadows {

    /** Back pops the activity's fragment back stack and finishes only when it is empty, as Activity.onBackPressed
     *  does on a phone (Robolectric's ShadowActivity finishes at once). */
    @Implements(Activity.class)
    public static class BackStack extends ShadowActivity {
        @Implementation
        protected void onBackPressed() {
            if (realActivity.getActionBar() != null && realActivity.getActionBar().collapseActionView()) return;
            FragmentManager fragments = realActivity.getFragmentManager();
            if (fragments.isStateSaved() || !fragments.popBackStackImmediate()) realActivity.finish();
        }
    }
}
