/*
 * Drives the friend screens end to end through Robolectric. Static helpers register users, log in,
 * open the main screen on a tab, search, tap rows and dialogs, and send friend requests, and the
 * two tests chain them together. Every helper that opens a screen clicks, settles and then takes
 * the next started activity with startNext, so calls must follow the app's own navigation order.
 * The helpers are package-static so other tests can reuse them. The only state they share is the
 * seq counter, which keeps registered names distinct.
 */
package com.lanvenix.lemang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.lanvenix.lemang.activity.LoginActivity;
import com.lanvenix.lemang.activity.MainActivity;
import com.lanvenix.lemang.activity.PersonalInfoActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs of issue 16: My friends, Add friend, a friend request from a profile. Helpers for MessageJobsTest. */
public class FriendJobsTest extends AppTestBase {
    /**
     * Counts registrations within one run. register combines it with a time fraction, so names
     * still differ across runs where seq starts again at zero.
     */
    private static int seq;

    /**
     * Concatenates resource strings with no separator, to match toasts the app builds from two
     * strings. For example, str(R.string.send, R.string.success) is the text expected after a
     * request is sent.
     */
    static String str(int... ids) {
        StringBuilder sb = new StringBuilder();
        for (int id : ids) {
            sb.append(RuntimeEnvironment.getApplication().getString(id));
        }
        return sb.toString();
    }

    /**
     * Returns null when no toast has been shown since the last ShadowToast.reset, which is what
     * tap's wait relies on.
     */
    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Clicks and waits for the toast that follows. */
    static String tap(View view) {
        // Clearing first means the wait below only sees a toast raised by this click, not an
        // earlier one.
        ShadowToast.reset();
        view.performClick();
        waitFor(() -> toast() != null);
        return toast();
    }

    /**
     * The dialog must already be showing, because the button is looked up on it; button is one of
     * the AlertDialog.BUTTON_* constants.
     */
    static String answer(AlertDialog dialog, int button) {
        return tap(dialog.getButton(button));
    }

    /** Waits until the screen shows the text (it may be loading). */
    static boolean shows(Activity activity, String text) {
        // The text is read again after waiting, so false is returned if it never appeared.
        waitFor(() -> screenText(activity).contains(text));
        return screenText(activity).contains(text);
    }

    /** Registers a fresh user through login → register; its password is its name + "123", as in the seed. */
    static String register() {
        // For example, with seq at 1 and a nanoTime ending in 4821 the name is fr7u1x4821. The
        // modulo keeps the name short, and seq keeps two calls in one run apart even if the time
        // part repeats.
        String name = "fr7u" + (++seq) + "x" + System.nanoTime() % 10000;
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // On the login screen, btRegister starts the registration screen, which startNext returns.
        Activity reg = click(login, R.id.btRegister);
        // The spinners are filled in this order, school first.
        choose(reg, R.id.spinnerSchool, R.id.spinnerCampus, R.id.spinnerCollege);
        ((EditText) reg.findViewById(R.id.etAccount)).setText(name);
        ((EditText) reg.findViewById(R.id.etPassword)).setText(name + "123");
        ((EditText) reg.findViewById(R.id.etConfirmPassword)).setText(name + "123");
        // Success is judged only by the screen finishing; the assertion turns a silent failure
        // into one that names the user.
        reg.findViewById(R.id.btRegister).performClick();
        waitFor(reg::isFinishing);
        assertTrue("registered " + name, reg.isFinishing());
        return name;
    }

    /** Picks the first entry of each spinner once it has loaded. */
    static void choose(Activity activity, int... spinners) {
        for (int id : spinners) {
            Spinner sp = (Spinner) activity.findViewById(id);
            // Waits for more than one entry before selecting, so position 0 is chosen only after
            // the list has loaded.
            waitFor(() -> sp.getAdapter().getCount() > 1);
            sp.setSelection(0);
            // Settling after each selection lets the app react to it before the next spinner is
            // waited on.
            settle();
        }
    }

    /** Logs in and opens the main screen on the given tab (1 associations, 2 activities, 3 Me). */
    static MainActivity main(String name, int tab) {
        // Uses the register password convention, so this works for registered users and for seed
        // users alike.
        login(name, name + "123");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        ((FragmentTabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(tab);
        // Settling after the switch lets the chosen tab build its views before callers look them
        // up.
        settle();
        return main;
    }

    /** Clicks a view and starts the activity it asked for. */
    static Activity click(Activity activity, int viewId) {
        activity.findViewById(viewId).performClick();
        settle();
        // Returns whatever activity the click started, so the caller gets the next screen
        // directly.
        return startNext(activity);
    }

    static void search(Activity activity, String key) {
        EditText et = (EditText) activity.findViewById(R.id.etSearch);
        et.setText(key);
        // Fires the keyboard search action rather than a button. An empty key makes the screen
        // toast please_enter_search_key, as the first test checks.
        et.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        settle();
    }

    /** The shown row of a list that has the text. */
    static View row(ListView lv, String text) {
        // Waits because lists fill asynchronously; if no row turns up, the failure message lists
        // the texts actually shown.
        waitFor(() -> find(lv, text) != null);
        View row = find(lv, text);
        assertTrue("a row with " + text + " in " + texts(lv), row != null);
        return row;
    }

    /**
     * Scans only the child views currently laid out, not the adapter. It returns the first row
     * whose joined texts contain text as a substring, so a key of Jazz also matches a row reading
     * Jazz club.
     */
    private static View find(ListView lv, String text) {
        for (int i = 0; i < lv.getChildCount(); i++) {
            if (String.join(" ", texts(lv.getChildAt(i))).contains(text)) {
                return lv.getChildAt(i);
            }
        }
        return null;
    }

    /** Taps the row that has the text; returns the activity it started, if any. */
    static Activity tapRow(Activity activity, int listId, String text) {
        ListView lv = (ListView) activity.findViewById(listId);
        View row = row(lv, text);
        // getPositionForView turns the row into its adapter position, so the list's item listener
        // gets the right index.
        lv.performItemClick(row, lv.getPositionForView(row), 0);
        settle();
        return startNext(activity);
    }

    /** Taps a message and returns its dialog. */
    static AlertDialog tapMessage(Activity messages, String text) {
        // The started activity is ignored here: a message tap shows a dialog instead, fetched as
        // the latest one Robolectric recorded.
        tapRow(messages, R.id.lvMessages, text);
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    static void press(AlertDialog dialog, int button) {
        // Unlike answer, this does not wait for a toast.
        dialog.getButton(button).performClick();
        settle();
    }

    /** Sends a friend request on the request screen and checks that it closes. */
    static void send(Activity request, String message) {
        ((EditText) request.findViewById(R.id.etContent)).setText(message);
        // The toast must read send then success; any other toast, such as the empty-message
        // warning, fails here.
        assertEquals(str(R.string.send, R.string.success), tap(request.findViewById(R.id.btDone)));
        assertTrue(request.isFinishing());
    }

    /** On Add friend: finds the user and sends a friend request from the row's button. */
    static void addFriend(Activity add, String to, String message) {
        search(add, to);
        // btnFriend exists only on rows of non-friends. Clicking it starts the request screen,
        // which startNext then takes.
        row((ListView) add.findViewById(R.id.lvFriends), to).findViewById(R.id.btnFriend).performClick();
        send(startNext(add), message);
    }

    /** from sends to a friend request through My friends → Add friend. */
    static void request(String from, String to, String message) {
        // Read from the inside out: from logs in on the Me tab, opens My friends, then its add
        // button, then searches and sends.
        addFriend(click(click(main(from, 3), R.id.llMyFriend), R.id.ibAdd), to, message);
    }

    /** from asks, to accepts in Messages: they are friends. */
    static void befriend(String from, String to) {
        request(from, to, "Hello from " + from);
        // to then logs in, opens Messages from the Me tab and taps the request by its text.
        AlertDialog dialog = tapMessage(click(main(to, 3), R.id.btMessage), "Hello from " + from);
        // The positive button accepts the request, and the expected toast confirms that it was
        // accepted.
        assertEquals(str(R.string.accept_invitation, R.string.success), answer(dialog, AlertDialog.BUTTON_POSITIVE));
    }

    /** Creates an association on the Associations tab; returns the screen that follows (invite now or later). */
    static Activity createOrg(String creator, String name) {
        MainActivity main = main(creator, 1);
        main.findViewById(R.id.btAddOrg).performClick();
        // The intent is peeked before startNext consumes it, because receiveResult below needs the
        // exact intent that main started.
        Intent asked = shadowOf(main).peekNextStartedActivity();
        Activity create = startNext(main);
        ((EditText) create.findViewById(R.id.etEnterOrgName)).setText(name);
        ((EditText) create.findViewById(R.id.etEnterOrgIntro)).setText("An association made by a test.");
        choose(create, R.id.spinnerCampus, R.id.spinnerDepart);
        create.findViewById(R.id.btDone).performClick();
        waitFor(create::isFinishing);
        // Hands the create screen's result intent back to main as an OK result, as if that screen
        // had returned. Main then starts the follow-up screen, which startNext returns.
        shadowOf(main).receiveResult(asked, Activity.RESULT_OK, shadowOf(create).getResultIntent());
        settle();
        return startNext(main);
    }

    @Test
    public void myFriendsFindsFriendsOpensProfilesAndAddsFriends() {
        String x = register();
        Activity friends = click(main("alice", 3), R.id.llMyFriend);
        // Both seeded friends appear before any search.
        assertTrue(shows(friends, "bob") && shows(friends, "carol"));
        search(friends, "");
        assertEquals(str(R.string.please_enter_search_key), toast());
        search(friends, "Riverside"); // carol's university
        assertTrue(screenText(friends).contains("carol"));
        assertFalse(screenText(friends).contains("bob"));
        // A friend's row has no add button, so findViewById returns null.
        assertNull(row((ListView) friends.findViewById(R.id.lvFriends), "carol").findViewById(R.id.btnFriend));
        Activity profile = tapRow(friends, R.id.lvFriends, "carol");
        assertTrue(profile instanceof PersonalInfoActivity);
        assertTrue(shows(profile, "Hello, I am Carol."));
        assertTrue(profile.findViewById(R.id.btDone).getVisibility() != View.VISIBLE); // a friend's profile: no add

        // Add friend is opened from the same list, and an empty search is refused there as well.
        Activity add = click(friends, R.id.ibAdd);
        search(add, "");
        assertEquals(str(R.string.please_enter_search_key), toast());
        addFriend(add, x, "Hi, it is alice");
        Activity messages = click(main(x, 3), R.id.btMessage);
        // The request reaches x's Messages as the sender's name followed by the message text.
        assertTrue(shows(messages, "alice Hi, it is alice"));
    }

    @Test
    public void friendRequestFromAProfileNeedsAMessage() {
        // y owns the association, and x will ask y for friendship from the leader's profile.
        String y = register(), x = register();
        // btLater skips inviting members right after the association is created.
        createOrg(y, "Club of " + y).findViewById(R.id.btLater).performClick();
        Activity detail = tapRow(main(x, 1), R.id.lvOrgnization, "Club of " + y);
        // Opens the member list, then the leader row opens y's profile.
        Activity profile = click(click(detail, R.id.llMemberContainer), R.id.llLeader);
        // btDone is waited for: on a non-friend's profile it offers the request once the profile
        // has loaded.
        waitFor(() -> profile.findViewById(R.id.btDone).getVisibility() == View.VISIBLE);
        Activity request = click(profile, R.id.btDone);
        // An empty message is refused with please_enter followed by sent_message, and the screen
        // stays open.
        assertEquals(str(R.string.please_enter, R.string.sent_message), tap(request.findViewById(R.id.btDone)));
        assertFalse(request.isFinishing());
        send(request, "Hello " + y + ", I like your club");
        Activity messages = click(main(y, 3), R.id.btMessage);
        assertTrue(shows(messages, "I like your club"));
        // the only message: the empty one was not sent
        assertEquals(x + " Hello " + y + ", I like your club", screenText(messages).replaceFirst(".*\\| ", ""));
    }
}
