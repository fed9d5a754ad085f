/*
 * Exercises rows of the settings list opened from the drawer: rating, terms and form history.
 * Rating opens the store through a confirm dialog and records that the user liked the app, after
 * which the row no longer offers that dialog. Terms load their page into a WebView. A form
 * submitted from a home tile is sent to the backend and then listed in Form History with today's
 * date and its values. Each test stores its AppRun in run so that stopBackend can stop the backend
 * afterwards, pass or fail.
 */
package com.dortevel.master.adapter;

import static com.dortevel.master.AppRun.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.dortevel.master.AppRun;
import com.dortevel.master.activity.MainActivity;
import com.dortevel.master.global.AppState;
import com.eureka.my.jiet.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class SettingsAdapterTest {

    private AppRun run;

    @After
    public void stopBackend() {
        run.backend.stop();
    }

    @Test
    public void rateOpensTheStoreOnceAndIsNotOfferedAgain() throws Exception {
        run = new AppRun();
        MainActivity activity = run.launch();
        RecyclerView list = AppRun.openSetting(activity, "Rate the app");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.settle();

        // The store intent is recorded on the application's shadow rather than the activity's, so
        // it is read from there.
        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=" + activity.getPackageName(), store.getDataString());
        assertTrue(AppState.getInstance().appPreferences.isLiked());

        tap(AppRun.findText(list, "Rate the app"));
        // Getting the same dialog object back means the second tap opened no new dialog.
        assertSame(dialog, ShadowDialog.getLatestDialog());
    }

    @Test
    public void termsShowTheirPageFromTheSettingsUrl() throws Exception {
        run = new AppRun();
        MainActivity activity = run.launch();
        AppRun.openSetting(activity, "Terms and conditions");
        WebView page = (WebView) activity.findViewById(R.id.termswebview);
        // Robolectric's WebView loads nothing; its shadow only records the last URL requested, and
        // that URL is what gets compared.
        assertEquals("https://www.example.org/terms", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void aSubmittedFormIsListedInFormHistoryWithItsValues() throws Exception {
        run = new AppRun();
        MainActivity activity = run.launch();
        tap(AppRun.findHomeTile(activity, "Open contact form"));
        RecyclerView fields = (RecyclerView) activity.findViewById(R.id.linearlist);
        List<EditText> inputs = new ArrayList<>();
        // Only rows the RecyclerView has laid out have child views, so inputs holds the fields
        // visible now, in layout order: name first, then e-mail.
        collect(fields, inputs);
        inputs.get(0).setText("Ada Lovelace");
        inputs.get(1).setText("ada@example.org");
        // Scrolls far past the end so the Submit row gets laid out and findText can reach it.
        fields.scrollBy(0, 10000);
        AppRun.settle();
        tap(AppRun.findText(fields, "Submit"));
        assertEquals(1, run.backend.getFormEntries().size());

        AppRun.openSetting(activity, "Form History");
        View history = activity.findViewById(R.id.formTitle).getRootView();
        TextView date = (TextView) history.findViewById(R.id.formDate);
        // The history row shows the submission date as day-month-year. The form was sent moments
        // ago, so today's date is expected.
        assertEquals(new SimpleDateFormat("dd-MM-yyyy").format(new Date()), date.getText().toString());
        tap(date);
        String message = ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
        // The whole message is passed as the failure text, so a mismatch shows what the dialog
        // held.
        assertTrue(message, message.contains("Name: Ada Lovelace\n") && message.contains("E-mail: ada@example.org\n"));
    }

    /**
     * Collects every EditText under root depth-first in child order, so the list keeps the order
     * of the fields on screen.
     */
    private static void collect(View root, List<EditText> found) {
        if (root instanceof EditText) found.add((EditText) root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) collect(((ViewGroup) root).getChildAt(i), found);
        }
    }
}
