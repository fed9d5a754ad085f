// Stand-in for the chat's server side on the app's Firebase project (it keeps each member's groups); not part of the app.
package backend;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * The chat reads a member's groups at {@code <app>/users/<id>/groups} (group id to group name). A group's members are
 * its {@code details/users} ("12!11"); a group message whose messageInfo holds {@code exit} takes that member out, one
 * that holds {@code added} puts that member in.
 */
public class ChatServerStandIn implements ValueEventListener {
    private final DatabaseReference app;
    private final Map<String, Set<String>> members = new HashMap<>();
    private final Set<String> handled = new HashSet<>();

    private ChatServerStandIn(DatabaseReference app) {
        this.app = app;
    }

    /** app: the app's node, named by its primary app id. */
    public static void start(DatabaseReference app) {
        app.child("chat/group_chats").addValueEventListener(new ChatServerStandIn(app));
    }

    @Override
    public void onDataChange(DataSnapshot groups) {
        for (DataSnapshot group : groups.getChildren()) {
            Object users = group.child("details/users").getValue();
            if (users == null) continue;
            String[] listed = String.valueOf(users).split("!");
            Set<String> now = new LinkedHashSet<>(Arrays.asList(listed));
            for (DataSnapshot message : group.child("messages").getChildren()) {
                Object exit = message.child("messageInfo/exit").getValue();
                if (exit != null && handled.add(group.getKey() + "/" + message.getKey())) now.remove(String.valueOf(exit));
                Object added = message.child("messageInfo/added").getValue();
                if (added != null && handled.add(group.getKey() + "/" + message.getKey())) now.add(String.valueOf(added));
            }
            if (!String.join("!", now).equals(String.valueOf(users))) {
                app.child("chat/group_chats/" + group.getKey() + "/details/users").setValue(String.join("!", now));
            }
            Set<String> before = members.containsKey(group.getKey()) ? members.get(group.getKey()) : new HashSet<String>();
            for (String member : before) {
                if (!now.contains(member)) app.child("users/" + member + "/groups/" + group.getKey()).setValue(null);
            }
            for (String member : now) {
                if (!before.contains(member)) app.child("users/" + member + "/groups/" + group.getKey()).setValue(group.child("details/name").getValue());
            }
            members.put(group.getKey(), now);
        }
    }

    @Override
    public void onCancelled(DatabaseError databaseError) {
    }
}
