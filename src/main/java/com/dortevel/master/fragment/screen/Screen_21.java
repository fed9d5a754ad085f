/*
 * Shows a screen's components as a vertical recycler list, gathers their values into a JSON form
 * and submits it, and uploads files or a signature chosen for individual rows. getData either
 * submits at once or, when isBookService is set, first obtains location permission and a last
 * known fix and adds latitude and longitude to form_data. result, when called, closes the waiting
 * dialog and, on success, saves the snapshot that fetchDataFromForm built into form history.
 * fileBrowser relies on type being set through setTypeOfFileOpen. The pick returns through
 * onActivityResult, is checked by uploadFile and is sent by UploadFileToServer. The reply then
 * writes the server URL into the row at fileBrowserPosition or digitalSignatureViewPosition.
 */
package com.dortevel.master.fragment.screen;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import com.eureka.my.jiet.R;
import com.dortevel.master.adapter.ComponentAdapter;
import com.dortevel.master.activity.FilePickerActivity;
import com.dortevel.master.calc.AppUtils;
import com.dortevel.master.calc.MultipartUploader;
import com.dortevel.master.common.AppSettings;
import com.dortevel.master.common.ComponentData;
import com.dortevel.master.common.FWConstants;
import com.dortevel.master.common.ScreenFragment2;
import com.dortevel.master.db.Contract;
import com.dortevel.master.global.AppState;
import com.dortevel.master.network.ApiUrls;
import com.dortevel.master.widget.DigitalSignatureView;
import com.dortevel.master.widget.FWBrowser;
import com.dortevel.master.widget.FWRecyclerView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Form screen that collects the component values and submits them,
 * optionally together with the device location
 */
public class Screen_21 extends ScreenFragment2 {
    FWRecyclerView linearList;
    String json;
    /**
     * Snapshot of the last form built by fetchDataFromForm, keyed by each component's unsuffixed
     * key with its heading, component type and value; result saves it to history, so a form must
     * have been built before result(1) runs.
     */
    private JSONObject dataBaseData;
    ComponentAdapter listRecyclerAdapter;
    LinearLayoutManager linearLayoutManager;
    /**
     * Shared builder and the dialog it last created; the submit paths and the size and extension
     * checks all reassign appCompatDialog, and result dismisses whichever one is current.
     */
    AlertDialog.Builder builder;
    AppCompatDialog appCompatDialog;
    /**
     * Last coordinates handed to submitFormWithLocation, kept as the text form of the double
     * values.
     */
    String latitude, longitude;
    private LocationManager locationManager;
    /**
     * Raw upload reply, written from the background upload thread.
     */
    private String response;
    /**
     * Created in onPreExecute and dismissed from doInBackground or onPostExecute.
     */
    ProgressDialog progressDialog;

    // used for opening file browser
    int serverResponseCode = 0;
    /**
     * Picker kind used by fileBrowser and reused as its request code: 12 any file, 13 image, 14
     * audio, 15 video; -1 until setTypeOfFileOpen runs.
     */
    int type = -1;

    /**
     * Request code given to requestPermissions and matched again in onRequestPermissionsResult.
     */
    private final int LOCATION_ACCESS = 1;
    private String currentLocation;
    /**
     * fileBrowserPosition is the adapter row that receives an uploaded file's URL;
     * firstComponentId is the id of the first listed component; both stay -1 until set.
     */
    public int fileBrowserPosition = -1, firstComponentId = -1;
    /**
     * Adapter row of the signature component that setDigitalSignature updates.
     */
    private int digitalSignatureViewPosition = -1;

    @Override
    public void initializeScreen() {
        super.initializeScreen();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.screen_21, container, false);

        // Taken from the main activity and read later by fetchLocation.
        locationManager = (LocationManager) AppState.getInstance().mainActivity.getSystemService(Context.LOCATION_SERVICE);

        builder = new AlertDialog.Builder(getActivity());
        linearList = (FWRecyclerView) mView.findViewById(R.id.linearlist);

        setScreenData();
        setBackground();

        return mView;
    }

    private void setScreenData() {
        try {
            // Fills componentList before the adapter is built over it.
            getScreenComponent();

            linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
            listRecyclerAdapter = new ComponentAdapter(getActivity(), componentList, linearList);
            linearList.setLayoutManager(linearLayoutManager);

            // An empty list leaves firstComponentId at its previous value.
            if (componentList.size() > 0) {
                firstComponentId = componentList.get(0).component.componentId;
            }

            linearList.setHasFixedSize(false);
            linearList.setAdapter(listRecyclerAdapter);
            linearList.getMyJson();
        } catch (Exception ex) {
            // on failure clear the components and hand this fragment back to the activity
            if (componentList.size() > 0) {
                componentList.clear();
            }

            AppState.getInstance().mainActivity.showFragment(this, FWConstants.ScreenNavigation.SCREEN_NAVIGATION_FORWARD.ordinal(), true);
        }
    }

    @Override
    public void updateView() {
        super.updateView();
        if (componentList.size() != 0) {
            // Loads the next batch using the current size as the offset and appends it, so a list
            // of 10 items asks for components from 10 onward; an empty list is rebuilt through
            // setScreenData instead.
            componentList.addAll(AppState.getInstance().screenController.loadComponents(screenId, componentList.size(), false));

            firstComponentId = componentList.get(0).component.componentId;
            // The adapter's items are pointed at the grown list before it is told to redraw.
            listRecyclerAdapter.items = componentList;
            listRecyclerAdapter.notifyDataSetChanged();
        } else {
            setScreenData();
        }
    }

    /**
     * This method is called when the user submits the form
     */
    public void getData() {
        try {
            // Hides the keyboard first; with no focused view getCurrentFocus returns null, the
            // exception is caught and submission still proceeds.
            InputMethodManager inputManager = (InputMethodManager) AppState.getInstance().mainActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Without isBookService the form is sent immediately; with it, sending waits for location
        // permission and a last known fix.
        if (!isBookService) {
            if (AppUtils.isNetworkConnected(AppState.getInstance().mainActivity)) {
                // The cast needs componentList to be an ArrayList at runtime; building the form
                // also refreshes dataBaseData for result.
                JSONObject jsonObject = fetchDataFromForm((ArrayList<ComponentData>) componentList);
                AppState.getInstance().screenController.submitForm(screenId, jsonObject.toString());
                // A fresh non-cancelable dialog stays in appCompatDialog until result dismisses
                // it.
                builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(getResources().getString(R.string.pls_wait));
                builder.setMessage("Submitting data ..... ");
                builder.setCancelable(false);
                appCompatDialog = builder.create();
                appCompatDialog.show();
            } else {
                // Offline, nothing is built or sent.
                Toast.makeText(AppState.getInstance().mainActivity, getResources().getString(R.string.on_fail), Toast.LENGTH_SHORT).show();
            }
        } else {
            askForLocationPermission();
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void askForLocationPermission() {
        // ask for the permission
        if (ActivityCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION}, LOCATION_ACCESS);
        } else {
            // have the required permission already
            fetchLocation();
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case LOCATION_ACCESS: {
                // if success just fetch location
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    fetchLocation();
                } else {
                    Toast.makeText(getActivity(), "Cannot submit as location permission is denied", Toast.LENGTH_SHORT).show();
                }
            }
            // The break sits outside the case block but still ends the switch.
            break;
        }
    }

    private void fetchLocation() {
        // The cached locations are read only while the GPS provider is switched on; otherwise the
        // user is pointed to settings and nothing is submitted.
        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            try {
                // Only last-known fixes are used and no new update is requested, so a device with
                // no cached fix in any provider ends at the failure toast.
                Location networkLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                Location gpsLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                Location passiveLocation = locationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);

                // Priority is network, then GPS, then passive; the first non-null fix is
                // submitted, so a cached network fix wins even when a GPS fix also exists.
                if (networkLocation != null) {
                    double latitude = networkLocation.getLatitude();
                    double longitude = networkLocation.getLongitude();
                    this.latitude = String.valueOf(latitude);
                    this.longitude = String.valueOf(longitude);

                    submitFormWithLocation(this.latitude, this.longitude);
                } else if (gpsLocation != null) {
                    double latitude = gpsLocation.getLatitude();
                    double longitude = gpsLocation.getLongitude();
                    this.latitude = String.valueOf(latitude);
                    this.longitude = String.valueOf(longitude);

                    submitFormWithLocation(this.latitude, this.longitude);
                } else if (passiveLocation != null) {
                    double latitude = passiveLocation.getLatitude();
                    double longitude = passiveLocation.getLongitude();
                    this.latitude = String.valueOf(latitude);
                    this.longitude = String.valueOf(longitude);

                    submitFormWithLocation(this.latitude, this.longitude);
                } else {
                    Toast.makeText(getActivity(), "Unable to fetch your location", Toast.LENGTH_SHORT).show();
                }
            } catch (SecurityException e) {
                // A SecurityException from a permission missing at call time is only logged and
                // nothing is sent.
                e.printStackTrace();
            }
        } else {
            buildAlertMessageNoGps();
        }
    }

    private void buildAlertMessageNoGps() {
        // This local builder shadows the field, so the shared builder's settings are left
        // untouched.
        final AlertDialog.Builder builder = new AlertDialog.Builder(AppState.getInstance().mainActivity);
        builder.setMessage("Please Turn ON your GPS Connection")
                .setCancelable(false)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        // Opens the system location settings; nothing resumes afterwards, so the
                        // user has to submit again once GPS is on.
                        startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        dialog.cancel();
                    }
                });
        final AlertDialog alert = builder.create();
        alert.show();
    }

    private void submitFormWithLocation(String latitude, String longitude) {
        if (AppUtils.isNetworkConnected(AppState.getInstance().mainActivity)) {
            try {
                JSONObject jsonObject = fetchDataFromForm((ArrayList<ComponentData>) componentList);
                // Coordinates are added as strings inside form_data beside the component values.
                jsonObject.getJSONObject("form_data").put("latitude", latitude);
                jsonObject.getJSONObject("form_data").put("longitude", longitude);

                AppState.getInstance().screenController.submitForm(screenId, jsonObject.toString());

                builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(getResources().getString(R.string.pls_wait));
                builder.setMessage("Submitting data ..... ");
                builder.setCancelable(false);
                appCompatDialog = builder.create();
                appCompatDialog.show();
            } catch (Exception e) {
                // A JSON or other failure here is logged and no waiting dialog is shown.
                e.printStackTrace();
            }
        } else {
            Toast.makeText(AppState.getInstance().mainActivity, getResources().getString(R.string.on_fail), Toast.LENGTH_SHORT).show();
        }
    }

    public void setTypeOfFileOpen(int type) {
        this.type = type;
    }

    /**
     * This method is used to pick files
     */
    public void fileBrowser() {
        // Types other than 12 to 15, including the default -1, leave both strings empty.
        String mimeType = "";
        String headingMessage = "";

        switch (type) {
            // any file
            case 12:
                // Any-file picks get no heading because they use FilePickerActivity rather than a
                // chooser.
                mimeType = "*/*";
                break;

            // image
            case 13:
                mimeType = "image/*";
                headingMessage = "Select image";
                break;

            // audio
            case 14:
                mimeType = "audio/*";
                headingMessage = "Select audio";
                break;

            // video
            case 15:
                mimeType = "video/*";
                headingMessage = "Select video";
                break;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // When the permission helper reports the check as failed, the pick is abandoned here.
            if (!AppState.getInstance().permissionHelper.checkPermission(3)) {
                return;
            }
        }

        // if type is file then open internal file picker else use android file picker
        if (type == 12) {
            // Request code 12 makes onActivityResult read the path from the file_path extra rather
            // than resolving a content URI.
            startActivityForResult(new Intent(getActivity(), FilePickerActivity.class), 12);
        } else {
            // Below API 19 a chooser over ACTION_GET_CONTENT is used; from 19 on,
            // ACTION_OPEN_DOCUMENT limited to openable content. Either way the request code is the
            // type, so onActivityResult can resolve the URI per media kind.
            if (Build.VERSION.SDK_INT < 19) {
                Intent lIntent = new Intent();
                lIntent.setType(mimeType);
                lIntent.setAction(Intent.ACTION_GET_CONTENT);
                startActivityForResult(Intent.createChooser(lIntent, headingMessage), type);
            } else {
                Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType(mimeType);
                startActivityForResult(intent, type);
            }
        }
    }

    // result 1 stores the form and shows the success message
    // any other result just shows the error message
    public void result(int result) {
        // Dismisses the dialog opened on submission; appCompatDialog must already exist, so this
        // expects a prior submit.
        appCompatDialog.dismiss();

        if (result == 1) {

            try {
                ContentValues contentValues = new ContentValues();
                // History rows hold the screen title, the formatted current time and the snapshot
                // from fetchDataFromForm; an insert failure is logged and the success toast still
                // follows.
                contentValues.put("form_type", title);
                contentValues.put("created_date", AppUtils.formatDate(System.currentTimeMillis()));
                contentValues.put("data_json", dataBaseData.toString());
                AppState.getInstance().context.getContentResolver().insert(Contract.FormHistory.contentUri, contentValues);
            } catch (Exception e) {
                e.printStackTrace();
            }

            Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.form_submitted), Toast.LENGTH_SHORT).show();
            // Leaves the screen by popping the activity's framework back stack.
            getActivity().getFragmentManager().popBackStack();
        } else {
            Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.network_issue), Toast.LENGTH_SHORT).show();
        }
    }

    // check size of the file
    // file size should be less than 2 MB
    //
    // returns true if the file is of valid size else false
    private boolean checkFileSize(String filePath) {
        // File.length gives 0 for a missing file, so a missing path passes this check.
        File file = new File(filePath);
        // file.length() file size in byte
        // 1024 * 1024 * 2 (2 MegaByte)
        //
        // if file size is more than 2 MB then show error else upload file to server
        boolean returnValue = true;
        // 2097152 is 2 × 1024 × 1024 bytes; a file of exactly 2097152 bytes passes and one of
        // 2097153 fails.
        if (Long.parseLong(String.valueOf(file.length())) > 2097152) {
            returnValue = false;
            // The warning is posted to the UI thread and built on the shared builder.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    builder.setMessage("File size should be less than 2 MB");
                    builder.setCancelable(false);
                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // do nothing
                        }
                    });
                    appCompatDialog = builder.create();
                    appCompatDialog.show();
                }
            });
        }

        return returnValue;
    }


    /**
     * This method is used to upload files
     *
     * @param imagepath image path
     * @param type      type of upload
     */
    public void uploadFile(String imagepath, int type) {
        // Offline attempts only show a toast; size is checked before extension, so an oversized
        // file of the wrong type reports only the size.
        if (AppUtils.isNetworkConnected(getActivity())) {
            if (!checkFileSize(imagepath)) {
                return;
            }

            String fileExtenxion = AppUtils.getFileExtension(imagepath);

            if (type == 13) {
                // Image extensions are lower-cased first, so JPG and Png pass.
                switch (fileExtenxion.toLowerCase()) {
                    case "gif":
                    case "png":
                    case "jpg":
                    case "jpeg":
                        new UploadFileToServer().execute(imagepath);
                        break;
                    default:
                        builder.setMessage("Please select .jpg, .png or .gif file.");
                        builder.setCancelable(false);
                        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // do nothing
                            }
                        });
                        appCompatDialog = builder.create();
                        appCompatDialog.show();
                        break;
                }
            } else if (type == 14) {
                // Audio accepts only mp3, in any letter case.
                if (fileExtenxion.equalsIgnoreCase("mp3")) {
                    new UploadFileToServer().execute(imagepath);
                } else {
                    builder.setMessage("Please select .mp3 file.");
                    builder.setCancelable(false);
                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // do nothing
                        }
                    });
                    appCompatDialog = builder.create();
                    appCompatDialog.show();
                }
            } else {

                if (type == 15) {
                    // Video extensions are matched as written without changing case, so only
                    // lower-case avi, flv or mp4 pass.
                    switch (fileExtenxion) {
                        case "avi":
                        case "flv":
                        case "mp4":
                            new UploadFileToServer().execute(imagepath);
                            break;
                        default:
                            builder.setMessage("Please select .mp4, .avi or .flv file.");
                            builder.setCancelable(false);
                            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // do nothing
                                }
                            });
                            appCompatDialog = builder.create();
                            appCompatDialog.show();
                            break;
                    }
                } else if (type == 12) {
                    // Any-file uploads skip the extension check; a type outside 12 to 15 reaches
                    // no branch and neither uploads nor warns.
                    new UploadFileToServer().execute(imagepath);
                }
            }
        } else {
            Toast.makeText(getActivity(), getString(R.string.internet_not_available), Toast.LENGTH_SHORT).show();
        }
    }

    public void setFileBrowserPosition(int position) {
        fileBrowserPosition = position;
    }

    public void setDigitalSignatureViewPosition(int position) {
        digitalSignatureViewPosition = position;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 200 marks a signature capture; the path is uploaded with "200" as the second argument so
        // UploadFileToServer routes the URL to setDigitalSignature. Without a path, the signature
        // value is set to an empty string.
        if (requestCode == 200) {
            // file type is digital_signature
            if (data != null && data.hasExtra("path")) {
                new UploadFileToServer().execute(data.getStringExtra("path"), "" + requestCode);
            } else {
                setDigitalSignature("");
            }
        } else {
            // Other request codes are the picker type from fileBrowser; resultCode is not read, so
            // a cancelled pick with no data leaves the path empty and ends at the failure toast.
            String imagepath = "";
            if (data != null) {
                if (requestCode != 12) {
                    Uri uri = data.getData();
                    // The content URI is resolved to a file path with the request code naming the
                    // media kind.
                    imagepath = AppUtils.getPathFromMediaUri(uri, requestCode);
                } else {
                    // FilePickerActivity returns the chosen path in the file_path extra.
                    Bundle bundle = data.getExtras();
                    // selected file path
                    imagepath = bundle.getString("file_path");
                }
            }

            if (!imagepath.isEmpty()) {
                // The request code is passed on as the type, so uploadFile applies that kind's
                // size and extension rules.
                uploadFile(imagepath, requestCode);
            } else {
                Toast.makeText(getActivity(), "Upload Failed !! Please try again.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    // set digital signature value to the component
    private void setDigitalSignature(final String digitalSignatureImagePath) {
        // Posted to the UI thread because the upload task calls this from doInBackground.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // findViewHolderForAdapterPosition returns null for a row not currently laid
                    // out; the resulting exception is caught and the row is left unchanged.
                    View view = linearList.findViewHolderForAdapterPosition(digitalSignatureViewPosition).itemView;
                    DigitalSignatureView digitalSignatureView = (DigitalSignatureView) view.findViewById(R.id.digitalSignatureView);
                    // The same string becomes the component's form value and the image source.
                    digitalSignatureView.setComponentFormValue(digitalSignatureImagePath);
                    digitalSignatureView.setImageURI(digitalSignatureImagePath);

                    TextView asteriskText = (TextView) view.findViewById(R.id.asterisk);
                    // Greys the required marker and clears the error text now that a value is
                    // present.
                    asteriskText.setTextColor(AppUtils.parseColorOrDefault("#8b8b8b"));

                    TextView error_text = (TextView) view.findViewById(R.id.errorText);
                    error_text.setText("");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    // set file path to the file component
    // `path` is a local file path
    // `databaseUrl` is the files url in server
    private void setValueInFileComponent(final String path, final String databaseUrl) {
        // Posted to the UI thread because the upload task calls this from doInBackground.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    View view = linearList.findViewHolderForAdapterPosition(fileBrowserPosition).itemView;
                    TextView edttext = (TextView) view.findViewById(R.id.edttext);
                    // Shows only the name after the last slash, so /sdcard/Docs/report.pdf appears
                    // as report.pdf.
                    edttext.setText(path.substring(path.lastIndexOf("/") + 1));
                    FWBrowser button_text = (FWBrowser) view.findViewById(R.id.button_text);
                    // The server URL, not the local path, becomes the component's form value.
                    button_text.componentHolder.formComponentValue = databaseUrl;
                    TextView file_type = (TextView) view.findViewById(R.id.file_type);
                    file_type.setTextColor(Color.DKGRAY);
                } catch (NullPointerException npe) {

                }
            }
        });
    }

    /**
     * Builds {"form_data":{key:value,...}} from the components and rebuilds dataBaseData alongside
     * it as a side effect.
     */
    private JSONObject fetchDataFromForm(ArrayList<ComponentData> list) {
        JSONObject data = new JSONObject();
        JSONObject dataInner = new JSONObject();
        dataBaseData = new JSONObject();
        JSONObject childData = null;
        String key, keyName, value;

        // The bound is size() - 1, so the last component in the list is not read.
        for (int i = 0; i < list.size() - 1; i++) {
            ComponentData rowItem = list.get(i);
            JSONArray jsonArray = null;
            value = "";

            // multiselect checkbox component
            if (rowItem.component.componentType == 39) {
                // Type 39: formComponentKey holds the heading followed by the option keys, and
                // formComponentValue holds one flag per option. With key "colors,red,blue" and
                // value "1,0" the heading is colors and the array is ["red"].
                jsonArray = new JSONArray();
                String[] keyValuesCheckbox = rowItem.formComponentKey.split(",");
                String[] labelCheckbox = rowItem.formComponentValue.split(",");
                key = keyName = keyValuesCheckbox[0];

                // The option key for flag m sits at m + 1 because index 0 is the heading.
                for (int m = 0; m < labelCheckbox.length; m++) {
                    if (labelCheckbox[m].equalsIgnoreCase("1")) {
                        jsonArray.put(keyValuesCheckbox[m + 1]);
                    }
                }
            } else {
                key = keyName = rowItem.formComponentKey;
                value = rowItem.formComponentValue;
            }

            // A key already used by an earlier component gets the index appended: if items 0 and 2
            // both use name, item 2 is sent as name2. Earlier checkbox entries are compared by
            // their whole comma-separated key.
            if (i > 0) {
                for (int j = 0; j < i; j++) {
                    if (key.equals(list.get(j).formComponentKey)) {
                        key = rowItem.formComponentKey + i;
                    }
                }
            }

            try {
                if (rowItem.component.componentType == 39) {
                    childData = new JSONObject();
                    childData.put("heading", keyName);
                    childData.put("component_id", rowItem.component.componentType);
                    childData.put("value", jsonArray);
                    // dataBaseData keeps the unsuffixed keyName, so a later duplicate replaces the
                    // earlier entry there while both remain in dataInner.
                    dataBaseData.put(keyName, childData);

                    dataInner.put(key, jsonArray);
                } else {
                    childData = new JSONObject();
                    childData.put("heading", keyName);
                    childData.put("component_id", rowItem.component.componentType);
                    childData.put("value", value);
                    dataBaseData.put(keyName, childData);

                    dataInner.put(key, value);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        try {
            // Wraps every collected value under the single form_data key.
            data.put("form_data", dataInner);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.e("FORM_DATA", data.toString());
        return data;
    }

    /* -------------------------- Upload file or image ---------------------- */
    private class UploadFileToServer extends AsyncTask<String, String, String> {
        /**
         * Upload endpoint appended to the configured base URL.
         */
        final String uploadFilePath = ApiUrls.getBaseUrl() + "upload.php/index";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shown on the UI thread before the background upload begins.
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage("Uploading file");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            String returnValue = "";
            // params[0] is the local path; params[1], when present, is the request code as text.
            File sourceFile = new File(params[0]);
            // uploads started from uploadFile() pass only the path
            int type_of_file = params.length > 1 ? Integer.parseInt(params[1]) : -1;

            // A path that is not a regular file returns empty, which makes onPostExecute show the
            // failure toast.
            if (!sourceFile.isFile()) {
                progressDialog.dismiss();
                return returnValue;
            }

            try {
                MultipartUploader multipart = new MultipartUploader(uploadFilePath, "UTF-8");
                // Sends the app's client key as app_id and the file under filename; finish returns
                // the reply body as text.
                multipart.addFormField("app_id", AppState.getInstance().clientKey);
                multipart.addFilePart("filename", sourceFile);
                response = multipart.finish();

                Log.e("RESPONSE", response);

                // The reply is read as {"response":{"msg_code":…,"file_url":…}}; optInt gives 0
                // when msg_code is absent, which counts as failure.
                JSONObject jsonObject = new JSONObject(response).getJSONObject("response");
                int status = jsonObject.optInt("msg_code");
                String databaseUrl = jsonObject.optString("file_url");

                // Only msg_code 200 updates the row and returns "200"; any other code, I/O error
                // or JSON error returns empty.
                if (status == 200) {
                    progressDialog.dismiss();

                    // if digital signature is updating then call setDigitalSignature()
                    // else set value in file component
                    if (type_of_file == 200) {
                        setDigitalSignature(databaseUrl);
                    } else {
                        setValueInFileComponent(params[0], databaseUrl);
                    }

                    returnValue = "200";
                } else {
                    progressDialog.dismiss();
                }

            } catch (IOException ex) {
                System.err.println(ex);
                progressDialog.dismiss();
            } catch (JSONException e) {
                e.printStackTrace();
                progressDialog.dismiss();
            }

            return returnValue;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // An empty result means failure; the dialog is dismissed again and a toast is shown.
            if (result.isEmpty()) {
                progressDialog.dismiss();
                Toast.makeText(getActivity(), "Upload failed !! Please try again.", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
