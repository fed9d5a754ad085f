/*
 * Turns server JSON and Firebase snapshots into local state: launch settings go to
 * SharedPreferences, screens and components go through content-provider URIs from Contract, and
 * chat users, blocked flags and groups go to the user, group and recent-message tables.
 * saveLaunchData parses one launch object and passes its parts to the private savers in a fixed
 * order. saveCommonProperties must run before saveContent, because saveContent reads the ad_data
 * preference that saveCommonProperties writes. saveScreenUpdate fills one already stored screen
 * with its components. saveFirebaseUsers inserts or updates users, then fetches the current user's
 * blocked list asynchronously, and saveBlockedUsers applies it only to rows that already exist.
 */
package com.dortevel.master.calendar;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import catalog.widget.CustomProgress;

import com.eureka.my.jiet.R;
import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.Gson;
import com.dortevel.master.bean.AdData;
import com.dortevel.master.bean.CCAvenueDetails;
import com.dortevel.master.bean.CommonProperties;
import com.dortevel.master.bean.ComponentProperties;
import com.dortevel.master.bean.ContactDetails;
import com.dortevel.master.bean.Content;
import com.dortevel.master.bean.ContentTheme;
import com.dortevel.master.bean.FeedbackDetails;
import com.dortevel.master.bean.Launch;
import com.dortevel.master.bean.Navigation;
import com.dortevel.master.bean.Retail;
import com.dortevel.master.bean.RetailAppProperties;
import com.dortevel.master.bean.Screen;
import com.dortevel.master.common.FWConstants;
import com.dortevel.master.calc.AppUtils;
import com.dortevel.master.db.Contract;
import com.dortevel.master.firebasechat.MediaDownloadTask;
import com.dortevel.master.global.AppState;

import java.io.File;
import java.util.ArrayList;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds no cached data of its own; every save writes straight through to the shared preferences or
 * to the content resolver of the context given at construction.
 */
public class LaunchDataStore {

    private static final String logTag = "b";
    private Context context;
    /**
     * Preferences obtained once from the app-wide AppState in the constructor; each save opens its
     * own editor and applies it, so writes are visible in memory at once and reach disk
     * asynchronously.
     */
    private SharedPreferences prefs;
    private static final String[] EMPTY_STRINGS = new String[0];


    /**
     * The context serves both preference lookup and every content-resolver call in this class
     * except those in saveGroup that use AppState's context.
     */
    public LaunchDataStore(Context context) {
        this.context = context;
        prefs = AppState.getInstance().appPreferences.getPreferences(this.context);
    }


    /**
     * Entry point for a full launch payload, deserialized with Gson into the bean tree before
     * anything is stored.
     */
    public void saveLaunchData(JSONObject jsonObject){


        // One try covers all the steps, so an exception in any saver stops the savers after it
        // while the earlier writes stay in place.
        try {

            Launch launch = new Gson().fromJson(jsonObject.toString(),Launch.class);

            // Order matters: common properties first, because saveContent later reads the ad_data
            // preference stored there; retail is passed to two savers, one for the whole JSON and
            // one for its colors.
            if (launch!=null) {
                saveCommonProperties(launch.getCommonProperties());
                saveContent(launch.getContent());
                saveNavigation(launch.getNavigationData());
                saveRetail(launch.getRetail());
                saveRetailAppProperties(launch.getRetail());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Serializes the whole navigation bean back to JSON with Gson and stores it as one string, so
     * readers must deserialize it with the same bean type.
     */
    private void saveNavigation(Navigation navigationData) {

        Gson gson = new Gson();
        String navigationString = gson.toJson(navigationData);
        prefs.edit().putString("NAVIAGTION_DATA",navigationString).apply();
    }

    /**
     * Stores the retail bean and its default currency as two separate JSON strings; a null retail
     * throws here, and the surrounding catch in saveLaunchData then skips saveRetailAppProperties.
     */
    private void saveRetail(Retail retail) {

        Gson gson = new Gson();
        String retailData = gson.toJson(retail);
        String currency_value = gson.toJson(retail.getDefaultcurrency());

        prefs.edit().putString("RETAIL_DATA",retailData).apply();
        prefs.edit().putString("default_currency",currency_value).apply();

    }

    /**
     * Only the discount and font colors are stored; when the properties object is absent, the
     * previous values stay in the preferences.
     */
    private void saveRetailAppProperties(Retail retail) {

        RetailAppProperties retailAppProperties = retail.getReatilAppProperties();

        if (retailAppProperties!=null) {

            prefs.edit().putString("RETAIL_DISCOUNT_COLOR", retailAppProperties.getDiscountColor()).apply();
            prefs.edit().putString("RETAIL_FONT_COLOR", retailAppProperties.getFontColor()).apply();
        }
    }

    /**
     * Copies app ids, types and flags, the toolbar and heading colors, tokens, order and ad data
     * into preferences, then hands the nested theme, contact, feedback and payment beans to their
     * own savers.
     */
    private void saveCommonProperties(CommonProperties commonProperties) {

        if (commonProperties !=null) {

            // Ids are stored as strings and types and the merge flag as ints; readers must use the
            // matching getter type for each key.
            prefs.edit().putString("primary_app_id", commonProperties.getPrimaryAppId()).apply();
            prefs.edit().putString("RETAIL_APP_ID", commonProperties.getRetailAppId()).apply();
            prefs.edit().putString("RETAIL_APP_TYPE", commonProperties.getRetailAppType()).apply();
            prefs.edit().putString("CONTENT_APP_ID", commonProperties.getContentAppId()).apply();
            prefs.edit().putInt("primary_app_type", commonProperties.getPrimaryAppType()).apply();
            prefs.edit().putInt("IS_MERGE", commonProperties.getMerge()).apply();
            prefs.edit().putString("secondary_app_id", commonProperties.getSecondaryAppId()).apply();
            prefs.edit().putInt("secondary_app_type", commonProperties.getSecondaryAppType()).apply();

            // The cover image goes through AppState's preference helper rather than this editor.
            AppState.getInstance().appPreferences.setCoverImage(commonProperties.getCover_image());

            // The whole color block, including the chat flag, runs only when a primary background
            // color is present, although the values written come from the action-bar bean.
            if (commonProperties.getPrimaryBackgroundColor() != null) {
                String tag_primary = "primary_toolbar_color";


                String tag_content = "content_toolbar_color";
                String tag_retail = "RETAIL_TOOLBAR_COLOR";

                // When the primary app is not the content app, the content and retail key names
                // trade places before the writes below.
                if (!commonProperties.getPrimaryAppId().equalsIgnoreCase(commonProperties.getContentAppId())) {
                    tag_retail = "content_toolbar_color";
                    tag_content = "RETAIL_TOOLBAR_COLOR";
                }

                // An empty action-bar background color falls back to the fixed gray; the primary,
                // content and retail toolbar keys are all filled from this same value.
                prefs.edit().putString(tag_primary,
                        commonProperties.getActionBar().getBackgroundColor().isEmpty() ? "#979797" :
                                commonProperties.getActionBar().getBackgroundColor()).apply();

                // Recolors both progress wheels of the main activity with whatever
                // getPrimaryToolbarColor returns, after the primary color has been written above;
                // any failure here, such as a missing view, is only logged so the remaining colors
                // are still saved.
                try {
                    if (AppState.getInstance().mainActivity != null) {
                        ((CustomProgress) (AppState.getInstance().mainActivity.findViewById(R.id.progress_wheel)))
                                .setBarColor(AppUtils.parseColorOrDefault(AppState.getInstance().appPreferences.getPrimaryToolbarColor()));

                        ((CustomProgress) (AppState.getInstance().mainActivity.findViewById(R.id.bottom_progress_wheel)))
                                .setBarColor(AppUtils.parseColorOrDefault(AppState.getInstance().appPreferences.getPrimaryToolbarColor()));

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

                prefs.edit().putString(tag_content,
                        commonProperties.getActionBar().getBackgroundColor().isEmpty() ? "#979797" :
                                commonProperties.getActionBar().getBackgroundColor()).apply();
                prefs.edit().putString(tag_retail,
                        commonProperties.getActionBar().getBackgroundColor().isEmpty() ? "#979797" :
                                commonProperties.getActionBar().getBackgroundColor()).apply();
                // An empty heading color falls back to the fixed light value.
                prefs.edit().putString("action_bar_heading_color",
                        commonProperties.getActionBar().getHeadingColor().isEmpty() ? "#FFFFFF" :
                                commonProperties.getActionBar().getHeadingColor()).apply();

                prefs.edit().putBoolean("firebase_chat",
                        commonProperties.isFirebaseChatEnabled()).apply();
            }
            // A separate try keeps an analytics failure from skipping the login, token, order and
            // ad writes that follow; an empty id is replaced by the fixed default id.
            try {
                if (commonProperties.getGoogleAnalytics() != null) {
                    prefs.edit().putString("google_analytics",
                            commonProperties.getGoogleAnalytics().isEmpty() ? "UA-00000000-0"
                                    : commonProperties.getGoogleAnalytics()).apply();
                }
            }catch (Exception e){
                e.printStackTrace();
            }

            // These four values are stored as they arrive, null included, with no fallback.
            prefs.edit().putString("last_login", commonProperties.getLastLogin()).apply();

            prefs.edit().putString("NOTIFICATION_STATUS",commonProperties.getNotificationStatus()).apply();

            prefs.edit().putString("auth_token", commonProperties.getAuthToken()).apply();
            prefs.edit().putString("tnc",commonProperties.getTnc()).apply();

            // save order details

            Gson gson = new Gson();
            // Order details are kept as a Gson JSON string so they can be rebuilt as a bean later.
            String orderDetailsString = gson.toJson(commonProperties.getOrderDetails());
            prefs.edit().putString("order_details",orderDetailsString).apply();

            // Only the first ad entry is kept; with no ad data, the value stored by an earlier
            // launch stays and saveContent will still apply it.
            if (commonProperties.getAdData()!=null && commonProperties.getAdData().size()>0){
                String listString = new Gson().toJson(commonProperties.getAdData().get(0));
                prefs.edit().putString("ad_data",listString).apply();
            }


            //save theme
            saveContentTheme(commonProperties.getContentTheme());
            //save contact details
            saveContactDetails(commonProperties.getContactDetails());
            //save feedback details
            saveFeedbackDetails(commonProperties.getFeedbackDetails());
            saveCCAvenueDetails(commonProperties.getCCAvenueDetails());
        }
    }

    /**
     * Fills typography and color preferences. A null string field leaves its old preference
     * untouched, while an empty string is replaced by a built-in default.
     */
    private void saveContentTheme(ContentTheme contentTheme) {

        if (contentTheme!=null) {

            // Each typeface falls back to the same bundled font file name when the server sends an
            // empty string.
            if (contentTheme.getHeadingTypeface()!=null) {
                prefs.edit().putString("heading_typeface",
                        contentTheme.getHeadingTypeface().isEmpty() ? "Roboto-Regular.ttf" :
                                contentTheme.getHeadingTypeface()).apply();
            }
            if (contentTheme.getSubHeadingTypeface()!=null) {
                prefs.edit().putString("subheading_typeface",
                        contentTheme.getSubHeadingTypeface().isEmpty() ? "Roboto-Regular.ttf" :
                                contentTheme.getSubHeadingTypeface()).apply();
            }
            if (contentTheme.getNormalTypeface()!=null) {
                prefs.edit().putString("normal_typeface",
                        contentTheme.getNormalTypeface().isEmpty() ? "Roboto-Regular.ttf" :
                                contentTheme.getNormalTypeface()).apply();
            }

            // A size of zero means unset: for example, 0 is stored as 18 for headings, 16 for
            // subheadings and 14 for normal text, while any nonzero value such as 20 is stored as
            // given.
            prefs.edit().putInt("heading_font_size",
                    contentTheme.getHeadingFontSize() == 0 ? 18 : contentTheme.getHeadingFontSize()).apply();

            prefs.edit().putInt("subheading_font_size",
                    contentTheme.getSubheadingFontSize() == 0 ? 16 : contentTheme.getSubheadingFontSize()).apply();

            prefs.edit().putInt("normal_font_size",
                    contentTheme.getNormalFontSize() == 0 ? 14 : contentTheme.getNormalFontSize()).apply();

            // Color fallbacks apply only to empty strings; whatever non-empty value arrives is
            // stored unchecked.
            if (contentTheme.getHeadingColor()!=null) {
                prefs.edit().putString("heading_color",
                        contentTheme.getHeadingColor().isEmpty() ? "#000000" :
                                contentTheme.getHeadingColor()).apply();
            }
            if (contentTheme.getSubHeadingColor()!=null) {
                prefs.edit().putString("subheading_color",
                        contentTheme.getSubHeadingColor().isEmpty() ? "#939393" :
                                contentTheme.getSubHeadingColor()).apply();
            }
            if (contentTheme.getDefaultTextColor()!=null) {
                prefs.edit().putString("default_text_color",
                        contentTheme.getDefaultTextColor().isEmpty() ? "#4d4d4d" :
                                contentTheme.getDefaultTextColor()).apply();
            }

            if (contentTheme.getDefaultBackgroundColor()!=null) {
                prefs.edit().putString("background_color",
                        contentTheme.getDefaultBackgroundColor().isEmpty() ? "#ffffff" :
                                contentTheme.getDefaultBackgroundColor()).apply();
            }
        }
    }


    /**
     * Both contact values are stored as given; there is no null check on the bean, so a missing
     * contact object throws and the catch in saveLaunchData skips every later step.
     */
    private void saveContactDetails(ContactDetails contactDetails){

        prefs.edit().putString("contact_email",contactDetails.getContactEmail()).apply();
        prefs.edit().putString("contact_phone",contactDetails.getContactPhone()).apply();
    }

    /**
     * Like the contact saver, this expects a non-null bean and stores both fields unchanged.
     */
    private void saveFeedbackDetails(FeedbackDetails feedbackDetails){

        prefs.edit().putString("feedback_email",feedbackDetails.getFeedbackEmail()).apply();
        prefs.edit().putString("feedback_phone",feedbackDetails.getFeedbackPhone()).apply();
    }

    /**
     * The merchant values are written only when the payment details exist; otherwise the previous
     * ones are kept.
     */
    private void saveCCAvenueDetails(CCAvenueDetails ccAvenueDetails){

        if (ccAvenueDetails!=null) {
            prefs.edit().putString("CCAVAENUE_MERCHANT_ACCESS_CODE", ccAvenueDetails.getMerchantAccessCode()).apply();
            prefs.edit().putString("CCAVAENUE_MERCHANT_ID", ccAvenueDetails.getMerchantId()).apply();
        }
    }


    /**
     * Rebuilds the screen table from the launch content with one bulk insert, keeping any local
     * dirty mark, records the home screen, and then tags the screens named in the stored ad data.
     */
    private void saveContent(Content content) {

        Log.e("MASTER",content.toString());
        ArrayList<Screen> screens = content.getScreenData();

        if (screens!=null && screens.size()>0) {


            // Rows are gathered first and inserted in a single bulkInsert call rather than one
            // insert per screen.
            Vector<ContentValues> screenVector = new Vector<>(screens.size());


            for (int i = 0; i < screens.size(); i++) {

                ContentValues screenValues = new ContentValues();
                boolean dirtyFlag = Boolean.FALSE;

                Screen screen = screens.get(i);

                // Looks up the stored row for this screen id to learn whether it is already marked
                // dirty before its values are replaced.
                Cursor screenCursor = context.getContentResolver().query(Contract.Screen.getUriForScreen(screen.getScreenId()),
                        new String[]{"dirty_flag"},
                        null,
                        null, null);


                // A stored dirty_flag of 1 overrides the server's flag for this screen, so a
                // screen marked dirty locally stays marked after the reload; a missing row or any
                // other value leaves the server value.
                if (screenCursor!=null && screenCursor.moveToFirst()){

                    if (screenCursor.getInt(0)==1){

                        dirtyFlag=Boolean.TRUE;
                    }
                }
                if (screenCursor!=null){
                    screenCursor.close();
                }

                // Each screen is offered to app indexing before its row is built; indexing
                // failures are caught inside indexScreen.
                indexScreen(screen);

                // A parent id of 0 marks a top-level screen; if several arrive, the last one in
                // the list becomes the stored home screen id.
                if (screen.getParentId()==0) {
                    AppState.getInstance().appPreferences.setContentHomeScreenId(screen.getScreenId());
                }

                // store id values in the content values
                screenValues.put("screen_id", screen.getScreenId());
                screenValues.put("parent_id", screen.getParentId());
                screenValues.put("screen_type", screen.getScreenType());
                screenValues.put("tag", screen.getTag());

                // store other data in the content values
                if (dirtyFlag != Boolean.FALSE) {

                    // Forces the preserved dirty mark into the new row.
                    screenValues.put("dirty_flag", 1);
                } else {
                    screenValues.put("dirty_flag", screen.getDirtyFlag());
                }
                screenValues.put("time_stamp", screen.getServerTime());
                screenValues.put("screen_json", screen.getScreenProperties());

                //store all data in the vector
                screenVector.add(screenValues);
            }

            // Stays 0 when no screens were supplied.
            int rowsInserted = 0;

            if (screenVector.size() > 0) {
                ContentValues[] screenArray = new ContentValues[screenVector.size()];
                screenVector.toArray(screenArray);

                // How conflicts with existing rows are handled is left to the provider behind
                // Contract.Screen.
                rowsInserted = context.getContentResolver().bulkInsert(
                        Contract.Screen.contentUri, screenArray);
            }

            Log.e("LAUNCH DATA OF SCREENS","Screens added:  "+rowsInserted+" Inserted");


        }
            // Runs even when the content had no screens, and uses whatever ad_data the preferences
            // hold, written by saveCommonProperties in this launch or left from an earlier one.
            String adDataJson = prefs.getString("ad_data","");

            if (!adDataJson.isEmpty()) {

                AdData adData = new Gson().fromJson(adDataJson, AdData.class);

                if (adData!=null) {

                    // The ad unit id is stored before the screens are tagged.
                    prefs.edit().putString("ad_mob_unit_id",adData.getUnit_id()).apply();

                    // mark the screens that show the placement ad
                    for (int i = 0; i < adData.getScreens().size(); i++) {

                        // Each listed screen is tagged only if its row already exists; ids with no
                        // stored screen are skipped and their cursors closed.
                        Cursor cursor = context.getContentResolver().query(Contract.Screen.getUriForScreen(adData.getScreens().get(i).getScreenId()),
                                new String[]{"screens.screen_id"}, null, null, null);

                        ContentValues values = new ContentValues();
                        values.put("contains_add", "1");

                        // The contains_add column is set to the string 1 through an update on that
                        // screen's own URI.
                        if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                            int update = context.getContentResolver().update(Contract.Screen.getUriForScreen(adData.getScreens().get(i).getScreenId())
                                    , values, null, null);
                            Log.e("Updated Screen", adData.getScreens().get(i).getScreenId() + "   " + update);
                        }
                        cursor.close();
                    }
                }
        }
    }


    /**
     * Applies a single screen's full data: it updates the stored row, records the ids of three
     * special screen types, replaces or adds component rows, and finally marks the screen as
     * having data. Nothing happens unless the screen already exists locally.
     */
    public void saveScreenUpdate(JSONObject jsonObject){

        Screen screen = new Gson().fromJson(jsonObject.toString(),Screen.class);
        boolean dirtyFlag = Boolean.FALSE;


        // A parse yielding null, or a screen id with no stored row, leaves the database unchanged.
        if (screen!=null){

            int screenId = screen.getScreenId();


            Cursor existingScreen = context.getContentResolver().query(
                    Contract.Screen.getUriForScreen(screenId),
                    new String[]{"screens.screen_id", "screens.dirty_flag"},
                    null,
                    null,
                    null
            );

            // Column 1 of the projection is the stored dirty flag; a value of 1 later triggers
            // removal of the screen's old components.
            if (existingScreen!=null && existingScreen.moveToFirst()){

                if (existingScreen.getInt(1)==1){
                    dirtyFlag = Boolean.TRUE;
                }
                // The cursor is closed here on the found path; the else branch below closes it
                // when no row was found.
                existingScreen.close();


                ContentValues values = new ContentValues();
                // store id values in the content values
                values.put("screen_id", screen.getScreenId());
                values.put("parent_id", screen.getParentId());
                values.put("screen_type", screen.getScreenType());


                // remember the ids of special screens
                switch (screen.getScreenType()){
                    // Screen types 14, 16 and 19 have their id saved as a string under the key
                    // named in each case, so other code can find these screens by key.
                    case 14:
                        prefs.edit().putString("report_misconduct_screen_id",""+screenId).apply();
                        break;
                    case 16:
                        prefs.edit().putString("feedback_screen_id",""+screenId).apply();
                        break;
                    case 19:
                        prefs.edit().putString("contact_us_screen_id",""+screenId).apply();
                        break;
                }


                values.put("screen_json",screen.getScreenProperties());
                values.put("tag",screen.getTag());
                values.put("is_by_pass",screen.getIsByPassScreen());
                values.put("time_stamp",screen.getServerTime());
                values.put("pagination",screen.getPagination());
                values.put("screen_json",screen.getScreenProperties());
                values.put("screen_child_count",screen.getComponentCount());

                // The update targets only the row for this id; the count is logged but not
                // checked.
                int updatedRows = context.getContentResolver().update(
                        Contract.Screen.getUriForScreen(screenId),
                        values,
                        null,
                        null
                );

                Log.e("Screen Updated", "Screen updated from screen data: "+updatedRows);



                // delete all the children from the components table
                if (dirtyFlag){
                    // Only a dirty screen has its old component rows removed first; otherwise new
                    // components are added alongside any already stored for it.
                    int deleteComps = context.getContentResolver().delete(
                            Contract.Component.contentUri,
                            "screen_id = ? ",
                            new String[]{""+screenId}
                    );

                    Log.e("Deleted","All comonents deleted "+deleteComps);

                }

                // Each component row pairs the Gson bean at index i with the raw JSON element at
                // the same index of comp_array, so both lists must keep the same order and length.
                ArrayList<ComponentProperties> componentList = screen.getComponentArray();


                if (componentList!=null && componentList.size()>0){

                    for (int i=0;i<componentList.size(); i++){

                        ContentValues compValues = new ContentValues();
                        ComponentProperties component = componentList.get(i);

                        // store id values in the content values
                        compValues.put("component_id", component.getComponentId());
                        compValues.put("screen_id", screenId);

                        // The stored json_data is the raw comp_elements object from the request,
                        // not a Gson re-serialization of the bean.
                        JSONArray componentArray = jsonObject.optJSONArray( "comp_array" );
                        JSONObject componentObject = componentArray.optJSONObject( i );
                        JSONObject compElements = componentObject.optJSONObject( "comp_elements" );

                        String componentProperties = compElements.toString();

                        compValues.put("component_type", component.getComponentType());
                        compValues.put("link_to", component.getLinkToScreenId());

                        compValues.put("tag", component.getTag());
                        compValues.put("position", component.getPosition());
                        compValues.put("json_data", componentProperties);

                        // Inserting other column data in the database
                        compValues.put("is_linked_to_catalogue", component.getIsLinkToCatalogue());
                        // storing the json string
                        String json = new Gson().toJson(component.getCatalogueComponent());
                        compValues.put("catalogue_component", json);


                        // Components are inserted one by one; the returned URI is only logged.
                        Uri newRowUri = context.getContentResolver().insert(Contract.Component.contentUri,compValues);


                        Log.e("INSERTED COMPONENT",newRowUri+" where screen id "+screenId);

                    }
                }

                Log.e("DATA OF SCREENS","Components added:  Inserted");

                // has_data is set to 1 only after the components have been written.
                ContentValues screenHasDataUpdate = new ContentValues();
                screenHasDataUpdate.put("has_data",1);

                int isUpdated = context.getContentResolver().update(Contract.Screen.getUriForScreen(screenId),
                        screenHasDataUpdate, null, null);

                Log.e("UPDATED COLUMN","screen has data "+isUpdated);

            } else if (existingScreen!=null) {
                existingScreen.close();
            }
        }
    }


    /**
     * Registers a view action for the screen with the app-indexing API, using the title from the
     * screen's properties JSON and a deep link of APP_URI with the screen id appended, for example
     * APP_URI plus a path of 42 for screen 42.
     */
    private void indexScreen(Screen screen) {


        String title = "";
        try {
            // Indexing is skipped when the main activity's package matches the wizard package name
            // string resource.
            if (!(AppState.getInstance().mainActivity.getPackageName()
                    .equalsIgnoreCase(context.getString(R.string.wizard_package_name)))) {

                // Screen properties must be a JSON object string; a parse error or a null main
                // activity lands in the catch and is only logged.
                JSONObject json = new JSONObject(screen.getScreenProperties());
                title = json.optString("title");
                Action viewAction = Action.newAction(
                        "http://schema.org/ViewAction",
                        title,
                        FWConstants.APP_URI.buildUpon().appendPath(screen.getScreenId() + "").build()
                );
                // Uses the shared Google API client held by AppState.
                AppIndex.AppIndexApi.start(AppState.getInstance().googleApiClient, viewAction);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("APP INDEXING", "Not working " + title);
        }


    }


    /**
     * Inserts or updates one local user row per child of the snapshot, keyed by the child's key as
     * uid, downloads a changed profile picture, and then starts the blocked-list fetch.
     */
    public void saveFirebaseUsers(DataSnapshot dataSnapshot){

        try {

            for (DataSnapshot snapshot : dataSnapshot.getChildren()) {

                String uid = snapshot.getKey();

                // Missing name, photo or email values become empty strings, so later equality and
                // emptiness checks never see null from these fields.
                String username = snapshot.child("name").getValue() == null ? "" : snapshot.child("name").getValue().toString();
                String profilePic = snapshot.child("photoUrl").getValue() == null ? "" : snapshot.child("photoUrl").getValue().toString();
                String email = snapshot.child("email").getValue() == null ? "" : snapshot.child("email").getValue().toString();

                Cursor cursor = null;

                //check in local for profile pic
                boolean exists = false;
                String locaUserProfilePic = "";
                String userExistingProfilePic = "";

                try {

                    // Columns 3 and 4 of the user-list projection hold the stored remote photo URL
                    // and the local copy's path, as read below.
                    cursor = context.getContentResolver().query(Contract.UserList.contentUri,
                            FWConstants.USER_LIST_COLUMNS, "uid = ?",new String[]{snapshot.getKey()}, null);

                    if (cursor != null &&
                            cursor.moveToFirst()) {

                        //existing profile pic
                        userExistingProfilePic = cursor.getString(3);

                        //existing local profile pic
                        locaUserProfilePic = cursor.getString(4);

                        exists = true;

                        Log.e(logTag, "user name: "+username);
                        Log.e(logTag, " existing user profile pic"+ userExistingProfilePic);
                        Log.e(logTag, "local profile pic "+locaUserProfilePic);
                    }

                }catch (Exception e){
                    e.printStackTrace();

                }finally {

                    if (cursor!=null){
                        cursor.close();
                    }
                }

                // No download is attempted when the snapshot has no photo URL; the row is still
                // written with an empty photo value.
                if (!profilePic.isEmpty()) {

                    // A download starts when the URL differs from the stored one, ignoring case,
                    // or when no local path is recorded; a new user has an empty stored URL, so
                    // any non-empty photo differs and is downloaded.
                    if (!profilePic.equalsIgnoreCase(userExistingProfilePic) || locaUserProfilePic==null){

                        // if local profile pic file exists
                        if (locaUserProfilePic!=null){

                            // The old local file is deleted before the new download so a stale
                            // picture is not left behind.
                            File file = new File(Uri.parse(locaUserProfilePic).getPath());

                            if (file.exists()){
                                file.delete();
                                Log.e(logTag,"file removed");
                            }
                        }

                        Log.e(logTag,"starting downloading "+username);

                        // Passes the photo URL, the uid, the literal 1 and an empty string to the
                        // download task.
                        new MediaDownloadTask(context).execute(new String[]{profilePic,snapshot.getKey(),"1",""});
                    }

                }else {
                    Log.e(logTag, username+"'s User Pic is Missing");
                }


                ContentValues values = new ContentValues();
                values.put("user_name", username);
                values.put("user_email", email);
                values.put("user_profile_pic", profilePic);


                // exists comes from the lookup above; if that lookup threw, the user is treated as
                // new and inserted.
                if (!exists) {
                    values.put("uid", snapshot.getKey());
                    Uri insertedUri = context.getContentResolver().insert(
                            Contract.UserList.contentUri, values);
                    Log.e("FIREBASE USER LIST", insertedUri.toString());

                } else {


                    int updatedRows = context.getContentResolver().update(
                            Contract.UserList.contentUri, values,
                            "uid = ? ", new String[]{uid});

                    Log.e("FIREBASE USER LIST", updatedRows+"");
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }


        // Runs after all users have been written, even if the loop failed partway, so that blocked
        // flags can land on existing rows.
        fetchBlockedList();
    }

    /**
     * Reads once, without a lasting listener, the blockedList node under the primary app id, then
     * users, then the current user id.
     */
    private void fetchBlockedList(){



        try {
            // Both ids come from preferences; an exception while building the path is only logged.
            FirebaseDatabase.getInstance().getReference()
                    .child(AppState.getInstance().appPreferences.getPrimaryAppId())
                    .getRef().child("users")
                    .getRef().child(AppState.getInstance().appPreferences.getUserId())
                    .getRef().child("blockedList")
                    .addListenerForSingleValueEvent(new ValueEventListener() {

                // The callback arrives asynchronously, after saveFirebaseUsers has already
                // returned.
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    // An empty node skips saving, so previously stored blocked flags stay as they
                    // were.
                    if (dataSnapshot.getValue()!=null) {
                        saveBlockedUsers(dataSnapshot);
                    }

                    Log.e("","");

                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets is_block on each local user whose uid matches a child key; children with no local row
     * are skipped.
     */
    public void saveBlockedUsers(DataSnapshot dataSnapshot){

        try {

            for (DataSnapshot snapshot : dataSnapshot.getChildren()) {


                String uid = snapshot.getKey();
                // A missing isBlocked value is stored as the string 0; any present value is stored
                // in its string form.
                String is_block =  snapshot.child("isBlocked").getValue()==null ?

                        "0" : snapshot.child("isBlocked").getValue().toString();

                Cursor cursor = null;


                try {


                    cursor = context.getContentResolver().query(Contract.UserList.contentUri,
                            FWConstants.USER_LIST_COLUMNS, "uid = ?",new String[]{snapshot.getKey()}, null);

                    // The update runs only when the lookup found the user, so this method never
                    // inserts rows.
                    if (cursor != null &&
                            cursor.moveToFirst()) {


                        ContentValues values = new ContentValues();

                        values.put("is_block", is_block);

                        int updatedRows = context.getContentResolver().update(
                                Contract.UserList.contentUri, values,
                                "uid = ? ", new String[]{uid});

                        Log.e("FIREBASE USER LIST", updatedRows+"");


                    }

                }catch (Exception e){
                    e.printStackTrace();

                }finally {

                    if (cursor!=null){
                        cursor.close();
                    }
                }


            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }


    /**
     * Stores a chat group the first time it is seen, together with its opening system messages;
     * the group picture download starts on every call, even for groups already stored.
     */
    public void saveGroup(DataSnapshot dataSnapshot, String groupId){


        DataSnapshot details = dataSnapshot.child("details");
        String admin = (String) details.child("admin").getValue();
        String adminName="";

        Cursor cursor = null;

        try {

            // The admin's display name is taken from the local user list; if the admin is not
            // stored, the name stays empty.
            cursor = AppState.getInstance().context.getContentResolver().query(Contract.UserList.contentUri,
                    new String[]{"user_name"},
                    "uid = ?",new String[]{admin}, null);


            if (cursor!=null && cursor.moveToFirst()){
                adminName = cursor.getString(0);
            }


        }catch (Exception e){
            e.printStackTrace();

        }finally {

            if (cursor!=null){
                cursor.close();
            }
        }

        // The created value must be present in the snapshot as a number, since it is unboxed here.
        long created = (Long) details.child("created").getValue();
        String groupPic = (String) details.child("group_pic").getValue();
        String groupName = (String) details.child("name").getValue();
        String users = (String) details.child("users").getValue();

        // Passes the picture URL, the group id, the literal 2 and an empty string to the download
        // task.
        new MediaDownloadTask(AppState.getInstance().context).execute(new String[]{groupPic,groupId,"2",""});


        try {

            // Existence is decided by group_id; an already stored group gets no new row and no
            // messages.
            cursor = AppState.getInstance().context.getContentResolver().query(Contract.GroupList.contentUri,
                    FWConstants.GROUP_LIST_COLUMNS, "group_id = ?",new String[]{groupId}, null);


            if (cursor==null || !cursor.moveToFirst()){

                ContentValues groupValues = new ContentValues();
                groupValues.put("group_id",groupId);
                groupValues.put("group_admin",admin);
                groupValues.put("group_created",created);
                groupValues.put("group_pic",groupPic);
                groupValues.put("group_name",groupName);
                groupValues.put("group_users",users);
                context.getContentResolver().insert(Contract.GroupList.contentUri,groupValues);



                ContentValues createdMessage = new ContentValues();
                ContentValues addedMessage = new ContentValues();

                // When the current user is the admin, only the self-created message is added;
                // otherwise a creation message naming the admin and a separate added message are
                // inserted.
                if (admin.equalsIgnoreCase(AppState.getInstance().appPreferences.getUserId())){

                    createdMessage.put("message_group_id",groupId);
                    createdMessage.put("message","You created group \""+groupName+"\"");
                    createdMessage.put("message_owner",1);
                    createdMessage.put("message_timestamp",created);
                    createdMessage.put("delievered_status",1);

                    context.getContentResolver().insert(Contract.RecentList.contentUri,createdMessage);
                }
                else {

                    createdMessage.put("message_group_id",groupId);
                    createdMessage.put("message",adminName+" created group \""+groupName+"\"");
                    createdMessage.put("message_owner",1);
                    // The creation message is dated one unit earlier than the added message so it
                    // sorts first: with created of 1000, the creation message gets 999 and the
                    // added message gets 1000.
                    createdMessage.put("message_timestamp",created-1);
                    createdMessage.put("delievered_status",1);
                    context.getContentResolver().insert(Contract.RecentList.contentUri,createdMessage);



                    addedMessage.put("message_group_id",groupId);
                    addedMessage.put("message","You were added");
                    addedMessage.put("message_owner",1);
                    addedMessage.put("message_timestamp",created);
                    addedMessage.put("delievered_status",1);
                    context.getContentResolver().insert(Contract.RecentList.contentUri,addedMessage);


                }



            }

        }catch (Exception e){
            e.printStackTrace();

        }finally {

            if (cursor!=null){
                cursor.close();
            }
        }

    }


}
