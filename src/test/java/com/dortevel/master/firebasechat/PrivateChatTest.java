/*
 * Holds the helpers the chat tests share and two tests of a private chat between users 11 and 12.
 * The helpers reset the Firebase database singleton to an empty tree under node 101 and seed the
 * logged-in member and others. They also open activities started from the More screen, find and
 * count text in view trees, and read a node's value synchronously by settling after a one-shot
 * listener. The first test sends a text, checks it is stored once with sender and receiver ids,
 * then writes the other member's reply into the tree and checks each message shows exactly once.
 * The second sends while offline and checks that the pending glyph gives way to a time once the
 * message is delivered.
 */
package com.dortevel.master.firebasechat;

import static com.dortevel.master.AppRun.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.NetworkInfo;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dortevel.master.AppRun;
import com.dortevel.master.activity.MainActivity;
import com.dortevel.master.db.AppPreferences;
import com.dortevel.master.global.AppState;
import com.dortevel.master.firebasechat.ui.ChatRoomActivity;
import com.eureka.my.jiet.R;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.database.DatabaseError;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class PrivateChatTest {

    /**
     * Counts visible TextViews whose text equals text, depth first; a hidden view hides its whole
     * subtree, so a hidden parent with two matching children counts 0.
     */
    public static int countText(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) return 0;
        // contentEquals compares characters with the CharSequence, so styled text counts when its
        // characters match.
        int count = root instanceof TextView && text.contentEquals(((TextView) root).getText()) ? 1 : 0;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) count += countText(((ViewGroup) root).getChildAt(i), text);
        }
        return count;
    }

    /** Types into a field as the person does: it takes the focus, then the text. */
    public static void type(View field, String text) {
        field.requestFocus();
        ((EditText) field).setText(text);
    }

    /** Scrolls the last (topmost) list under root down until a view shows text. */
    public static TextView scrollTo(View root, String text) {
        TextView found = AppRun.findText(root, text);
        // Only one list is scrolled: the last found, searching children from last to first.
        RecyclerView list = lastList(root);
        // At most 20 steps of 300 px (6000 px in all); returns null if the text never shows, and
        // returns at once if root holds no list.
        for (int i = 0; found == null && list != null && i < 20; i++) {
            list.scrollBy(0, 300);
            AppRun.settle();
            found = AppRun.findText(root, text);
        }
        return found;
    }

    public static RecyclerView lastList(View root) {
        // A RecyclerView root is returned as it is, without searching lists nested in it.
        if (root instanceof RecyclerView) return (RecyclerView) root;
        if (root instanceof ViewGroup) {
            for (int i = ((ViewGroup) root).getChildCount() - 1; i >= 0; i--) {
                RecyclerView list = lastList(((ViewGroup) root).getChildAt(i));
                if (list != null) return list;
            }
        }
        return null;
    }

    /** The Firebase stand-in keeps one tree per process: each test starts from an empty one. */
    public static DatabaseReference freshAppNode() throws Exception {
        // Clearing the static field instance makes the getInstance call below create a new
        // database.
        Field instance = FirebaseDatabase.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // The app's shared chat sender keeps references into the old tree.
        AppState.getInstance().chatManager = null;
        // The returned node 101 is the root that the helpers and tests write under, as in
        // users/... and chat/....
        return FirebaseDatabase.getInstance().getReference().child("101");
    }

    /** A fresh tree where Dora (11) logged in earlier and Ann (12) is a member too. */
    public static DatabaseReference doraWithAnn() throws Exception {
        // The tree is reset first, so the users written next land in the new one.
        DatabaseReference app = freshAppNode();
        logIn(app, "11", "Dora Demo", "dora@example.org");
        addUser(app, "12", "Ann Lee", "ann@example.org");
        return app;
    }

    /** A member who logged in earlier: the ids that the login stores, and the user node it writes. */
    public static void logIn(DatabaseReference app, String userId, String name, String email) {
        // The member's id, name and e-mail are stored in AppPreferences as a login would store
        // them, and the user node is written as well.
        AppPreferences prefs = new AppPreferences(RuntimeEnvironment.getApplication());
        prefs.setUserId(userId);
        prefs.setUserName(name);
        prefs.setUserEmail(email);
        addUser(app, userId, name, email);
    }

    public static void addUser(DatabaseReference app, String userId, String name, String email) {
        // Empty photoUrl and instanceId, and platform 1, fill the fields of a user node.
        Map<String, Object> user = new HashMap<>();
        user.put("name", name);
        user.put("email", email);
        user.put("photoUrl", "");
        user.put("instanceId", "");
        user.put("platform", 1);
        app.child("users").child(userId).setValue(user);
    }

    /** Opens the More screen and taps the component whose text is text; returns the activity it starts. */
    public static Activity openFromMore(MainActivity main, String text, Class<? extends Activity> started) {
        tap(scrollTo(main.findViewById(R.id.content_frame), "Open more"));
        return openFrom(main, text, started);
    }

    /** Taps the view that shows text on the current screen; returns the activity it starts. */
    public static Activity openFrom(MainActivity main, String text, Class<? extends Activity> started) {
        tap(scrollTo(main.findViewById(R.id.content_frame), text));
        // The tap's started intent is recorded by Robolectric; its class is checked before the
        // activity is built from it.
        Intent intent = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(started.getName(), intent.getComponent().getClassName());
        // setup drives the activity through create, start and resume, so it is ready for taps once
        // settled.
        Activity activity = Robolectric.buildActivity(started, intent).setup().get();
        AppRun.settle();
        return activity;
    }

    public static Object read(DatabaseReference ref) {
        // A one-element array lets the anonymous listener hand its value back to this method.
        final Object[] value = new Object[1];
        ref.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Keeps the plain value: a Map for a node with children, and null when the node is
                // absent.
                value[0] = dataSnapshot.getValue();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
        // The value is read only after settling, which lets the listener run first.
        AppRun.settle();
        return value[0];
    }

    @Test
    public void sendsATextAndShowsTheOtherUsersReplyOnce() throws Exception {
        AppRun run = new AppRun();
        DatabaseReference app = doraWithAnn();
        MainActivity main = run.launch();

        Activity chat = openFromMore(main, "Chat with members", ChatRoomActivity.class);
        View root = chat.getWindow().getDecorView();
        tap(chat.findViewById(R.id.open_contact_fragment));
        tap(AppRun.findText(root, "Ann Lee"));
        type(chat.findViewById(R.id.write_message_edittext), "Hello Ann");
        tap(chat.findViewById(R.id.send_message_icon));

        // The chat's key joins both e-mails, '.' made '@', the shorter first.
        DatabaseReference messages = app.child("chat/private_chats/ann@example@orgdora@example@org/messages");
        Map<?, ?> sent = (Map<?, ?>) read(messages);
        assertEquals(1, sent.size());
        Map<?, ?> message = (Map<?, ?>) sent.values().iterator().next();
        assertEquals("Hello Ann", message.get("messageText"));
        // Whole numbers come back from getValue as Long, hence 12L and 11L.
        assertEquals(12L, message.get("to"));
        assertEquals(11L, message.get("from"));
        assertEquals(1, countText(root, "Hello Ann"));

        // The reply is written straight into the tree as the other member's client would, with the
        // server time placeholder as its timestamp.
        Map<String, Object> reply = new HashMap<>();
        reply.put("messageText", "Hi Dora");
        reply.put("email", "ann@example.org");
        reply.put("timestamp", ServerValue.TIMESTAMP);
        reply.put("localTimestamp", System.currentTimeMillis());
        reply.put("to", 11);
        reply.put("from", 12);
        messages.push().setValue(reply);
        AppRun.settle();

        // The reply shows once, and the sent message is not shown a second time when the listener
        // fires.
        assertEquals(1, countText(root, "Hi Dora"));
        assertEquals(1, countText(root, "Hello Ann"));
        run.backend.stop();
    }

    @Test
    public void showsTheTimeOfAMessageSentOfflineOnceItIsDelivered() throws Exception {
        AppRun run = new AppRun();
        DatabaseReference app = doraWithAnn();
        Activity chat = openFromMore(run.launch(), "Chat with members", ChatRoomActivity.class);
        View root = chat.getWindow().getDecorView();
        tap(chat.findViewById(R.id.open_contact_fragment));
        tap(AppRun.findText(root, "Ann Lee"));

        // Sent offline it waits, marked by the icon font's pending glyph; the next send, online, delivers both.
        NetworkInfo online = AppRun.setNetwork(null);
        type(chat.findViewById(R.id.write_message_edittext), "Sent offline");
        tap(chat.findViewById(R.id.send_message_icon));
        // The time view is found within the sent message's parent, on the right side.
        TextView time = (TextView) ((View) AppRun.findText(root, "Sent offline").getParent()).findViewById(R.id.chat_message_time_view_right);
        // The typeface is kept to check later that the time no longer uses it.
        Typeface iconFont = time.getTypeface();
        assertEquals("\uEA6B", time.getText().toString());
        // With the network restored, the next send delivers both, so two messages are stored.
        AppRun.setNetwork(online);
        type(chat.findViewById(R.id.write_message_edittext), "Back online");
        tap(chat.findViewById(R.id.send_message_icon));

        assertEquals(2, ((Map<?, ?>) read(app.child("chat/private_chats/ann@example@orgdora@example@org/messages"))).size());
        time = (TextView) ((View) AppRun.findText(root, "Sent offline").getParent()).findViewById(R.id.chat_message_time_view_right);
        // Once delivered, the time view shows neither the pending glyph nor the icon font.
        assertNotEquals("\uEA6B", time.getText().toString());
        assertNotEquals(iconFont, time.getTypeface());
        run.backend.stop();
    }
}
