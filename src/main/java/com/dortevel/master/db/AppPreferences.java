/*
 * Keeps the app's settings, theme values, login and user profile, push, ad, media and shop
 * settings in the private SharedPreferences file "fwprefs", one key per value. Each getter reads
 * its key and falls back to a fixed default when the key is absent. Each setter writes one key,
 * either with apply(), which queues the disk write in the background, or with commit(), which
 * writes before it returns. Some values are derived rather than stored: login state and upload
 * folder come from the user id, payment mode from the CCAvenue merchant id, and navigation and
 * retail data are parsed from stored JSON with Gson. Many keys have only a getter here, so they
 * read as their defaults until something writes them into the same file.
 */
package com.dortevel.master.db;

import android.content.Context;
import android.content.SharedPreferences;

import catalog.utils.Utility;

import com.google.gson.Gson;
import com.dortevel.master.bean.Navigation;
import com.dortevel.master.bean.Retail;
import com.dortevel.master.global.AppState;

public class AppPreferences {

    public static final String TAG = "d";

    /**
     * Opened once in the constructor; every accessor below reads or writes through this one
     * handle.
     */
    private SharedPreferences prefs;

    public AppPreferences(Context context) {

        this.prefs = context.getSharedPreferences("fwprefs", Context.MODE_PRIVATE);

    }

    /**
     * Opens the same "fwprefs" file from the given context instead of returning the field, so
     * callers can write keys that have no setter in this class; writes through either handle reach
     * the same stored values.
     */
    public SharedPreferences getPreferences(Context context) {

        return context.getSharedPreferences("fwprefs", Context.MODE_PRIVATE);

    }

    public String getPrimaryAppId() {
        return prefs.getString("primary_app_id", "");
    }

    public void setPrimaryAppId(String primaryAppId) {
        // apply() returns at once and persists in the background, while readers in the same
        // process see the new value immediately.
        prefs.edit().putString("primary_app_id", primaryAppId).apply();
    }

    public String getFilterList() {
        return prefs.getString("filterList", "");
    }

    public void setFilterList(String filterList) {
        prefs.edit().putString("filterList", filterList).apply();
    }

    /**
     * Kept under a key separate from getFilterList, so writing one list leaves the other
     * unchanged.
     */
    public String getProductFilterList() {
        return prefs.getString("PRODUCT_FILTER_LIST", "");
    }

    public void setProductFilterList(String filterList) {
        prefs.edit().putString("PRODUCT_FILTER_LIST", filterList).apply();
    }

    public String getContentAppId() {
        return prefs.getString("CONTENT_APP_ID", "");
    }
    
    /**
     * 0 when no type has been stored; the secondary type below uses the same default.
     */
    public int getPrimaryAppType() {
        
        return prefs.getInt("primary_app_type", 0);

    }

    public String getRetailAppId() {
        return prefs.getString("RETAIL_APP_ID", "");
    }

    public String getSecondaryAppId() {
        return prefs.getString("secondary_app_id", "");
    }

    public int getSecondaryAppType() {

        return prefs.getInt("secondary_app_type", 0);

    }

    public String getPrimaryToolbarColor() {

        // Colors are hex strings, e.g. "#d5d5d5", left for the caller to parse; the default
        // applies only when the key is missing, not when an empty string was stored.
        return prefs.getString("primary_toolbar_color", "#d5d5d5");

    }

    public String getContentToolbarColor() {

        return prefs.getString("content_toolbar_color", "#979797");

    }

    public String getRetailToolbarColor() {

        return prefs.getString("RETAIL_TOOLBAR_COLOR", "#979797");

    }

    public String getAuthToken() {

        // An empty string means no token has been stored.
        return prefs.getString("auth_token", "");

    }

    public void setAuthToken(String authToken) {

        prefs.edit().putString("auth_token", authToken).apply();

    }

    public String getNotificationStatus() {

        return prefs.getString("NOTIFICATION_STATUS", "");

    }

    public void setNotificationStatus(String status) {

        prefs.edit().putString("NOTIFICATION_STATUS", status).apply();

    }

    public String getHeadingTypeface() {

        // Typeface values are font file names, and all three text levels default to
        // "Roboto-Regular.ttf".
        return prefs.getString("heading_typeface", "Roboto-Regular.ttf");

    }

    public String getSubheadingTypeface() {

        return prefs.getString("subheading_typeface", "Roboto-Regular.ttf");

    }

    public String getNormalTypeface() {

        return prefs.getString("normal_typeface", "Roboto-Regular.ttf");

    }

    public int getHeadingFontSize() {

        // Sizes default to 18, 16 and 14 for heading, subheading and normal text.
        return prefs.getInt("heading_font_size", 18);

    }

    public int getSubheadingFontSize() {

        return prefs.getInt("subheading_font_size", 16);

    }

    public int getNormalFontSize() {

        return prefs.getInt("normal_font_size", 14);

    }

    public String getHeadingColor() {

        return prefs.getString("heading_color", "#000000");

    }

    public String getSubheadingColor() {

        return prefs.getString("subheading_color", "#939393");

    }

    public String getDefaultTextColor() {

        return prefs.getString("default_text_color", "#4d4d4d");

    }

    public String getBackgroundColor() {

        return prefs.getString("background_color", "#FFFFFF");

    }

    public String getContactPhone() {
        return prefs.getString("contact_phone", "");
    }

    public String getAdMobUnitId() {
        return prefs.getString("ad_mob_unit_id", "");
    }

    public String getDefaultCurrency(){
        return prefs.getString("default_currency", "");
    }

    public int getSavedScreenId() {
        return prefs.getInt("savedScreenId", 0);
    }

    public void setSavedScreenId(int savedScreenId) {

        // commit() writes to disk before returning, unlike the apply() setters, and blocks the
        // calling thread while it does.
        prefs.edit().putInt("savedScreenId", savedScreenId).commit();

    }

    public void setAppType(String appType) {

        prefs.edit().putString("app_type", appType).commit();

    }

    public boolean isLaunchData() {
        return prefs.getBoolean("launchData", false);
    }

    public void setLaunchData(boolean launchData) {

        prefs.edit().putBoolean("launchData", launchData).commit();

    }

    public String getReportEmailId() {
        return prefs.getString("r_emailId", "");
    }

    public void setReportEmailId(String reportEmailId) {
        prefs.edit().putString("r_emailId", reportEmailId).apply();
    }

    public void setReportMessage(String message) {
        prefs.edit().putString("r_message", message).apply();
    }

    public String getReportMessage() {
        return prefs.getString("r_message", "");
    }

    public int getReportReason() {
        // -1 means no reason has been stored yet.
        return prefs.getInt("r_reason", -1);
    }

    public void setReportReason(int reportreason) {
        prefs.edit().putInt("r_reason", reportreason).apply();
    }

    public String getPushToken() {
        return prefs.getString("pushToken", "");
    }

    public void setPushToken(String pushToken) {
        prefs.edit().putString("pushToken", pushToken).commit();
    }

    public void setPushSendToServer(String orgId) {
        // The key is built per organisation, e.g. orgId "5" gives "pushSendToServer5"; only true
        // is ever written, so once set the flag stays set until the file is cleared.
        prefs.edit().putBoolean("pushSendToServer" + orgId, true).commit();
    }

    public boolean isPushSendToServer(String orgId) {
        return prefs.getBoolean("pushSendToServer" + orgId, false);
    }

    public int nextLocalEventId() {

        // Returns the stored counter and saves counter + 1: on a fresh install the first call
        // returns 0 and leaves 1 stored, and the next call returns 1. commit() makes the increment
        // durable before the id is handed out.
        int localId = prefs.getInt("local_event_id", 0);
        prefs.edit().putInt("local_event_id", localId + 1).commit();

        return localId;

    }

    public void incrementPopupLaunchCount() {

        // The default is 1, not 0: the first increment stores 2, and getNoTimesApopupLaunched
        // reads 1 before any increment.
        int launchCount = prefs.getInt("no_times_apopup_launched", 1);
        prefs.edit().putInt("no_times_apopup_launched", launchCount + 1).commit();

    }

    public int getNoTimesApopupLaunched() {

        int launchCount = prefs.getInt("no_times_apopup_launched", 1);
        return launchCount;

    }

    public boolean isLiked() {

        return prefs.getBoolean("is_liked", false);

    }

    public void setLiked(boolean isLiked) {

        prefs.edit().putBoolean("is_liked", isLiked).apply();

    }

    public long getLastTimeAppLaunched() {

        // 0 when no launch time has been recorded.
        return prefs.getLong("last_time_app_launched", 0L);

    }

    public void setLastTimeAppLaunched(long lastTimeLaunched) {

        prefs.edit().putLong("last_time_app_launched", lastTimeLaunched).commit();

    }

    /**
     * The key is built per screen. For example, screen 7 gives "add_screen_id7". getLastAdTime
     * returns 0 for a screen that was never set.
     */
    public void setLastAdTime(long time, int screen_id){
        prefs.edit().putLong("add_screen_id"+screen_id,time).commit();
    }

    public long getLastAdTime(int screen_id){
        return prefs.getLong("add_screen_id"+screen_id, 0L);
    }

    public int getLoginEnabled() {
        // -1 when nothing has been stored, which keeps "never set" apart from any value a caller
        // saves.
        return prefs.getInt("login_enabled", -1);
    }

    public void setLoginEnabled(int loginEnabled) {
        prefs.edit().putInt("login_enabled", loginEnabled).commit();
    }

    public String getLoginJson() {
        return prefs.getString("login_json", "");
    }

    public void setLoginJson(String loginJson) {
        prefs.edit().putString("login_json", loginJson).apply();
    }
    public int getContentHomeScreenId() {

        // -1 when no content home screen has been recorded.
        return prefs.getInt("content_home_screen_id", -1);

    }

    public void setContentHomeScreenId(int contentHomeScreenId) {

        prefs.edit().putInt("content_home_screen_id", contentHomeScreenId).commit();

    }

    public void setVersionCode(int versionCode) {

        prefs.edit().putInt("versionCode", versionCode).commit();

    }

    public int getVersionCode() {
        // 0 until a version code has been saved.
        return prefs.getInt("versionCode", 0);
    }

    public void setCoverImage(String coverImage) {
        prefs.edit().putString("cover_image", coverImage).apply();
    }

    /**
     * The launch data's merge flag.
     */
    public int getNavigationMode() {
        return prefs.getInt("IS_MERGE", 0);
    }

    public boolean isSessionExpired() {
        return prefs.getBoolean("session_expired", false);
    }

    public int getSyncState() {
        return prefs.getInt("sync_state", 0);
    }

    public Navigation getNavigation() {
        // The key is read as spelled, "NAVIAGTION_DATA", so whatever stores the data must use the
        // same spelling.
        String navigation = prefs.getString("NAVIAGTION_DATA", "");

        Gson gson = new Gson();
        // Gson returns null for the empty default, so callers get null when no navigation data is
        // stored; malformed JSON makes Gson throw.
        return gson.fromJson(navigation, Navigation.class);
    }

    public Retail getRetailData() {
        String retaildata = prefs.getString("RETAIL_DATA", "");

        Gson gson = new Gson();
        // As in getNavigation, the result is null when no retail data is stored.
        return gson.fromJson(retaildata, Retail.class);
    }

    public int getRetailAppType(){
        try {
            // The type is stored as a string and parsed here: the default "2" gives 2, while text
            // that is not an integer, such as "abc", lands in the catch and gives -1.
            return Integer.valueOf(prefs.getString("RETAIL_APP_TYPE", "2"));
        } catch (Exception e){
            return -1;
        }

    }

    public void setRetailAppType(String type){
        prefs.edit().putString("RETAIL_APP_TYPE", type).apply();
    }

    public String getRetailDiscountColor(){
        return prefs.getString("RETAIL_DISCOUNT_COLOR", "#dbdbdb");
    }

    public String getRetailFontColor(){
        return prefs.getString("RETAIL_FONT_COLOR", "#dbdbdb");
    }

    public String getRetailBackgroundColor(){
        return prefs.getString("RETAIL_BACKGROUND_COLOR", "#ffffff");
    }

    public String getUserPhoto() {
        return prefs.getString("USER_PHOTO", "");
    }

    public void setUserPhoto(String photo) {
        prefs.edit().putString("USER_PHOTO", photo).apply();
    }

    public String getUserCoverPhoto() {
        return prefs.getString("USER_COVER_PHOTO", "");
    }

    public void setUserCoverPhoto(String photo) {
        prefs.edit().putString("USER_COVER_PHOTO", photo).apply();
    }

    public String getUserName() {
        return prefs.getString("USER_NAME", "");
    }

    public void setUserName(String userName) {
        prefs.edit().putString("USER_NAME", userName).apply();
    }

    public String getUserGender() {
        return prefs.getString("USER_GENDER", "");
    }

    public void setUserGender(String gender) {
        prefs.edit().putString("USER_GENDER", gender).apply();
    }

    public String getUserEmail() {
        return prefs.getString("USER_EMAIL", "");
    }

    public void setUserEmail(String email) {
        prefs.edit().putString("USER_EMAIL", email).apply();
    }

    public String getUserId() {
        return prefs.getString("USER_ID", "");
    }

    /** A user is logged in once a user id is stored. */
    public boolean isUserLoggedIn() {
        return !getUserId().isEmpty();
    }

    /** The user's own folder name for uploads, e.g. "12/". */
    public String getUserFolder() {
        return getUserId() + "/";
    }

    public void setUserId(String userID) {
        prefs.edit().putString("USER_ID", userID).apply();
    }

    public String getUserPhone() {
        return prefs.getString("USER_PHONE", "");
    }

    public void setUserPhone(String phone) {
        prefs.edit().putString("USER_PHONE", phone).apply();
    }

    public String getUserAddress() {
        return prefs.getString("USER_ADDRESS", "");
    }

    public void setUserAddress(String address) {
        prefs.edit().putString("USER_ADDRESS", address).apply();
    }

    public void clearUserData() {
        // Each setter writes an empty string through its own apply(). Clearing the user id this
        // way makes isUserLoggedIn return false.
        setUserCoverPhoto("");
        setUserPhoto("");
        setUserName("");
        setUserGender("");
        setUserEmail("");
        setUserPhone("");
        setUserId("");
        setUserAddress("");

        // Resets the cart count through the preferences Utility returns for the main activity,
        // then redraws the action bar for the current fragment. Both steps go through AppState's
        // mainActivity, which must be set, or the call throws NullPointerException.
        Utility.getAppPreferences(AppState.getInstance().mainActivity).edit().putInt("CART_COUNT", 0).apply();
        AppState.getInstance().mainActivity.updateActionBar(AppState.getInstance().currentFragment);
    }

    public String getCurrentMediaType() {
        return prefs.getString("current_media_type", "");
    }

    public void setCurrentMediaType(String mediaType) {
        prefs.edit().putString("current_media_type", mediaType).apply();
    }

    public void setAppValidity(boolean valid) {
        prefs.edit().putBoolean("app_validity", valid).apply();
    }

    public boolean isAppValid() {
        // Defaults to true, so the app counts as valid until false is stored.
        return prefs.getBoolean("app_validity", true);
    }

    public void setVideoComponentId(int compId) {
        prefs.edit().putInt("video_component_id", compId).apply();
    }

    public void setVideoScreenId(int screenId) {
        prefs.edit().putInt("video_screen_id", screenId).apply();
    }

    public long getVideoSeekTime() {
        return prefs.getLong("video_seek_time", 0L);
    }

    public void setVideoSeekTime(long seekTime) {
        prefs.edit().putLong("video_seek_time", seekTime).apply();
    }

    public void resetVideoState() {
        // Zeroes screen, component and seek time, each with its own apply(), so no video position
        // is kept.
        setVideoScreenId(0);
        setVideoComponentId(0);
        setVideoSeekTime(0L);
    }

    public boolean isAudioRepeat() {
        return prefs.getBoolean("audio_repeat", false);
    }

    public void setAudioRepeat(boolean repeat) {
        prefs.edit().putBoolean("audio_repeat", repeat).apply();
    }

    public boolean isAudioShuffle() {
        return prefs.getBoolean("audio_shuffle", false);
    }

    public void setAudioShuffle(boolean shuffle) {
        prefs.edit().putBoolean("audio_shuffle", shuffle).apply();
    }

    public boolean isMediaIconStatus() {
        return  prefs.getBoolean("media_icon_status", false);
    }

    public void setMediaIconStatus(boolean status) {
        prefs.edit().putBoolean("media_icon_status", status).apply();
    }

    public boolean isFirebaseChatEnabled() {
        // Defaults to true, so chat counts as enabled unless false is stored.
        return prefs.getBoolean("firebase_chat", true);
    }

    public boolean isReviewAdded() {
        return prefs.getBoolean("REVIEW_ADDED", false);
    }

    public void setReviewAdded(boolean status) {
        prefs.edit().putBoolean("REVIEW_ADDED", status).apply();
    }

    public String getCcavenueMerchantId(){
        // Keys are read as spelled with "CCAVAENUE"; getPaymentMode depends on this merchant id.
        return prefs.getString("CCAVAENUE_MERCHANT_ID", "");
    }

    public String getCcavenueMerchantAccessCode(){
        return prefs.getString("CCAVAENUE_MERCHANT_ACCESS_CODE", "");
    }

    /**
     * The shop's payment options: 2 (cash on delivery and CCAvenue) once the launch data has given
     * CCAvenue merchant details, else 1 (cash on delivery only).
     */
    public int getPaymentMode(){
        return getCcavenueMerchantId().isEmpty() ? 1 : 2;
    }

    public void setFirebaseUserId(String id){
        prefs.edit().putString("firebase_user_id", id).apply();
    }

    public String getFirebaseUserId(){
        return  prefs.getString("firebase_user_id", "");
    }

    public void setFirebaseUserPic(String pic){
        prefs.edit().putString("firebase_user_pic", pic).apply();
    }

    public String getFirebaseUserPic(){
        return  prefs.getString("firebase_user_pic", "");
    }

    public void setLoggedOutUserId(int userId){
        // Stored as an int, unlike the string user id kept under "USER_ID".
        prefs.edit().putInt("logged_out_user_id", userId).apply();
    }

    public int getLoggedOutUserId(){
        // 0 when no logged-out user has been recorded.
        return prefs.getInt("logged_out_user_id", 0);
    }

    public String getActionBarHeadingColor(){
        return prefs.getString("action_bar_heading_color", "#FFFFFF");
    }

    /** Shop settings read by the drawer and the search screen; empty or 0 when not given. */
    public String getCollectionsId(){
        // My Collections pairs the content favourites with the shop (secondary app) wishlist,
        // as the profile screen's wishlist entry decides.
        return getSecondaryAppId();
    }

    public int getSearchMode(){
        // 0 when no search mode is stored; the filter and sort options below read as empty strings
        // in the same case.
        return prefs.getInt("search_mode", 0);
    }

    public String getFilterOptions(){
        return prefs.getString("filter_options", "");
    }

    public String getSortOptions(){
        return prefs.getString("sort_options", "");
    }


}
