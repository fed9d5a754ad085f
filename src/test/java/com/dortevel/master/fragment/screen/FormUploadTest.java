/*
 * Fills the contact form screen, attaches a file through the app's file picker and a signature
 * drawn in the signature screen, submits, and checks the test backend stored both uploads. Each
 * picker activity is built separately with Robolectric from the intent the form started, and its
 * result intent is handed back to the main activity with receiveResult. read downloads an uploaded
 * file from the backend, and collect gathers views of one type from a view tree.
 */
package com.dortevel.master.fragment.screen;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.dortevel.master.AppRun.tap;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.dortevel.master.AppRun;
import com.dortevel.master.activity.FilePickerActivity;
import com.dortevel.master.activity.MainActivity;
import com.dortevel.master.activity.SignatureActivity;
import com.dortevel.master.widget.DigitalSignatureView;
import com.eureka.my.jiet.R;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class FormUploadTest {

    /**
     * Set at the start of the test; tearDown stops its backend.
     */
    private AppRun run;

    @After
    public void tearDown() {
        run.backend.stop();
    }

    @Test
    public void aPickedFileAndADrawnSignatureAreUploadedAndSentWithTheForm() throws Exception {
        MainActivity activity = AppRun.openFromHome(run = new AppRun(), "Open contact form");
        // Storage permission is granted so the app can reach the file written to external storage
        // below.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        RecyclerView fields = (RecyclerView) activity.findViewById(R.id.linearlist);
        List<EditText> inputs = new ArrayList<>();
        collect(fields, EditText.class, inputs);
        // Inputs are in tree order, so the form's first two text fields get the name and the
        // email.
        inputs.get(0).setText("Ada Lovelace");
        inputs.get(1).setText("ada@example.org");
        byte[] document = "%PDF-1.4 notes".getBytes("UTF-8");
        // The file the picker should offer, written into the shadow external storage; its bytes
        // are compared with the upload at the end.
        Files.write(new File(Environment.getExternalStorageDirectory(), "notes.pdf").toPath(), document);

        // A RecyclerView only has children for rows that are laid out, so the list is scrolled far
        // down to bring the lower rows in before searching them.
        fields.scrollBy(0, 10000);
        AppRun.settle();
        tap(AppRun.findText(fields, "Browse"));
        IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        FilePickerActivity picker = Robolectric.buildActivity(FilePickerActivity.class, pick.intent).setup().get();
        ListView files = picker.getListView();
        // List items are compared to the file name with equals, so only an item equal to
        // "notes.pdf" is clicked.
        for (int i = 0; i < files.getCount(); i++) {
            if ("notes.pdf".equals(files.getItemAtPosition(i))) files.performItemClick(null, i, i);
        }
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        AppRun.settle();
        assertTrue(AppRun.findText(fields, "notes.pdf") != null);

        List<DigitalSignatureView> pads = new ArrayList<>();
        collect(fields, DigitalSignatureView.class, pads);
        tap(pads.get(0));
        IntentForResult sign = shadowOf(activity).getNextStartedActivityForResult();
        // 200 is the request code the form uses when starting the signature screen.
        assertEquals(200, sign.requestCode);
        SignatureActivity signer = Robolectric.buildActivity(SignatureActivity.class, sign.intent).setup().get();
        // The pad is the first child of the first child of the activity's content view.
        View pad = ((ViewGroup) ((ViewGroup) signer.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        // Down at (10, 10), a move to (60, 40) 10 ms later and up at (90, 20) at 20 ms draw one
        // stroke.
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 60, 40, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 90, 20, 0));
        tap(AppRun.findText(signer.getWindow().getDecorView(), "Save"));
        shadowOf(activity).receiveResult(sign.intent, Activity.RESULT_OK, shadowOf(signer).getResultIntent());
        AppRun.settle();

        fields.scrollBy(0, 10000);
        AppRun.settle();
        tap(AppRun.findText(fields, "Submit"));
        assertEquals(1, run.backend.getFormEntries().size());
        // The entry nests its fields as form_data inside form_data; Attachment and Signature hold
        // URLs of the uploaded files.
        JsonObject sent = run.backend.getFormEntries().get(0).getAsJsonObject("form_data").getAsJsonObject("form_data");
        assertArrayEquals(document, read(sent.get("Attachment").getAsString()));
        byte[] signature = read(sent.get("Signature").getAsString());
        // A PNG file starts with one byte and then the ASCII letters "PNG", so bytes 1 to 3 show
        // the signature was saved as PNG.
        assertEquals("PNG", new String(signature, 1, 3, "US-ASCII"));
    }

    private byte[] read(String url) throws Exception {
        // Uploaded files must be served from the backend's files/ path; the URL is the failure
        // message otherwise.
        assertTrue(url, url.startsWith(run.backend.getBaseUrl() + "files/"));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = new URL(url).openStream()) {
            byte[] buffer = new byte[4096];
            // Copies in 4096-byte chunks until read returns -1 at the end of the stream.
            for (int n; (n = in.read(buffer)) != -1; ) out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /**
     * Walks the tree depth first, adding the root before its children, so found keeps tree order;
     * only views attached at the time are seen.
     */
    private static <T extends View> void collect(View root, Class<T> type, List<T> found) {
        if (type.isInstance(root)) found.add(type.cast(root));
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) collect(((ViewGroup) root).getChildAt(i), type, found);
        }
    }
}
