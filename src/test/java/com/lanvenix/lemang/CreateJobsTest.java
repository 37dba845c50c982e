/*
 * Drives the create-association and create-activity screens through their forms, checks and
 * results, with users and subjects made directly through the server's API. openMain logs in and
 * keeps the MainActivity controller in the static mainCtl. clickAway pauses it when a child screen
 * opens, and returnTo hands the child's result back and resumes it, as the framework would between
 * real activities. close runs after every test to finish and destroy that controller. The check
 * tests tap Done after each change, because the messages come one at a time in the order the test
 * fills the fields.
 */
package com.lanvenix.lemang;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.lanvenix.lemang.activity.FinishCreateOrgnizationActivity;
import com.lanvenix.lemang.activity.InviteFriendActivity;
import com.lanvenix.lemang.activity.MainActivity;
import com.lanvenix.lemang.model.ActivityData;
import com.lanvenix.lemang.model.OrgnizationData;
import com.lanvenix.lemang.utils.Utils;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs: create an association, create an activity (issue 15 items 1 and 2). */
public class CreateJobsTest extends AppTestBase {

    static ActivityController<MainActivity> mainCtl;

    /** A request of the server's own API (setup of this test's own users and subjects). */
    static String api(String method, String path, String json) throws Exception {
        // Unlike BrowseJobsTest.http, this reads only the input stream, so a status of 400 or more
        // throws an IOException instead of returning a body.
        HttpURLConnection c = (HttpURLConnection) new URL("http://backend.example:8080/quickstart/api/v1/" + path).openConnection();
        c.setRequestMethod(method);
        if (json != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            c.getOutputStream().write(json.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /**
     * The university, area and department ids given to every user and subject created here.
     */
    static final String PLACE = "\"university\":{\"id\":2},\"area\":{\"id\":3},\"department\":{\"id\":4}";

    static long newUser(String name) throws Exception {
        // The response body is parsed as the new user's id; a body that is not a number throws
        // NumberFormatException.
        return Long.parseLong(api("POST", "user", "{\"loginName\":\"" + name + "\",\"plainPassword\":\"pass123\"," + PLACE + "}"));
    }

    /** An association (kind "association") or an activity ("activity") created by the user. */
    static long create(String kind, long by, String name) throws Exception {
        // Associations and activities use different field names ("name" against "title"), and an
        // activity also needs begin and end times; the shared fields are appended after.
        String body = kind.equals("association") ? "\"name\":\"" + name + "\",\"tags\":\"Music;jazz\",\"contact\":\"c@x.org\""
                : "\"title\":\"" + name + "\",\"beginTime\":\"2031-06-01 10:00:00\",\"endTime\":\"2031-06-01 12:00:00\",\"activityGroup\":\"Private\",\"tags\":\"Music\",\"contact\":\"139\"";
        return Long.parseLong(api("POST", kind, "{" + body + ",\"description\":\"" + name + " meets every week.\",\"peopleLimit\":30,"
                + "\"address\":\"Hall 1\",\"createdBy\":{\"id\":" + by + "}," + PLACE + "}"));
    }

    /** The two users become friends (a request and its acceptance). */
    static void befriend(long a, long b) throws Exception {
        // The inner PUT sends the friend request; its body, the message id, goes into the path
        // that accepts it.
        api("POST", "message/accept/friend/" + api("PUT", "user/" + a + "/friend/" + b, ""), "");
    }

    static String unique(String prefix) {
        // The remainder keeps at most six digits of nanoTime, so names stay short.
        return prefix + System.nanoTime() % 1000000;
    }

    /** Logs in, opens the main screen on the given tab. */
    static MainActivity openMain(String user, String pwd, int tab) {
        login(user, pwd);
        // The new MainActivity is built after the login so that it loads as the logged-in user.
        mainCtl = Robolectric.buildActivity(MainActivity.class).setup();
        settle();
        ((FragmentTabHost) mainCtl.get().findViewById(android.R.id.tabhost)).setCurrentTab(tab);
        settle();
        return mainCtl.get();
    }

    /** The main screen goes (its fragments reset their shared lists), so the next test starts afresh. */
    @After
    public void close() {
        // Runs even when a test fails, so no main screen is left behind for the next test.
        closeMain();
    }

    static void closeMain() {
        if (mainCtl != null) {
            // finish comes before destroy, so the screen is finishing when it is torn down, as
            // when a user leaves it.
            mainCtl.get().finish();
            mainCtl.destroy();
            mainCtl = null;
        }
    }

    /** Clicks a view of the main screen and opens the screen it starts (main is left: paused). */
    static Activity clickAway(View view) {
        // The click records the start; pausing main puts it where it would be behind the new
        // screen before startNext builds that screen.
        view.performClick();
        mainCtl.pause();
        return startNext(mainCtl.get());
    }

    /** The child screen closed: its result goes back to the parent (main is resumed). */
    static void returnTo(Activity parent, Activity child) {
        assertTrue(child.isFinishing());
        // Hands the child's result code and data to the parent's onActivityResult, as the
        // framework would when the child finishes.
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        // Only main has a controller here; other parents are left as they are.
        if (parent == mainCtl.get()) {
            mainCtl.resume();
        }
        settle();
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static String done(Activity a) {
        // Resetting first means a null result shows the click raised no toast, rather than
        // returning an older one.
        ShadowToast.reset();
        a.findViewById(R.id.btDone).performClick();
        settle();
        return ShadowToast.getTextOfLatestToast();
    }

    /** The row of a list whose texts contain the text. */
    static View row(ListView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        // Fails with all of the list's texts, to show what was there.
        throw new AssertionError(text + " not in " + texts(list));
    }

    @Test
    public void createAssociationThenInviteNow() throws Exception {
        // Unique names keep reruns against the same server from clashing with data from earlier
        // runs.
        String user = unique("u"), friend = unique("f"), name = unique("Kite club ");
        long me = newUser(user), them = newUser(friend);
        // The friendship must exist before the invite list opens, so that the friend appears in
        // it.
        befriend(me, them);
        MainActivity main = openMain(user, "pass123", 1);
        Activity create = clickAway(main.findViewById(R.id.btAddOrg));
        // The screen text doubles as the failure message. The campus and department already filled
        // in are those of the user's PLACE.
        assertTrue(screenText(create), screenText(create).contains("Campus | Main Campus | Department | Physics | Tags | Sports | Music"));
        type(create, R.id.etEnterOrgName, name);
        type(create, R.id.etEnterOrgIntro, "We fly kites on the hill every Sunday.");
        tag(create, "Outdoors").performClick();
        type(create, R.id.etOtherTag, "kites");
        // No toast on success: the form finishes, and returnTo delivers its result to main.
        assertNull(done(create));
        returnTo(main, create);

        // the new association is in the Associations tab
        ListView list = (ListView) main.findViewById(R.id.lvOrgnization);
        waitFor(() -> texts(list).contains(name));
        View row = row(list, name);
        assertTrue(texts(row).toString(), texts(row).containsAll(List.of("Outdoors", "kites")));
        // The row's data object, reached through its position, gives the new association's id.
        long newId = ((OrgnizationData) list.getItemAtPosition(list.getPositionForView(row))).mId;

        // "Invite now": the invitation list of the NEW association; an invitation from it reaches the friend
        Activity finish = startNext(main);
        // After returning, main has started FinishCreateOrgnizationActivity, and startNext picks
        // up that recorded start.
        assertTrue(finish instanceof FinishCreateOrgnizationActivity);
        assertTrue(screenText(finish).contains(name));
        finish.findViewById(R.id.btInviteNow).performClick();
        assertTrue(finish.isFinishing());
        Activity invite = startNext(finish);
        assertTrue(invite instanceof InviteFriendActivity);
        // The inviterId extra must be the new association's id, the one read from the list row.
        assertEquals(newId, invite.getIntent().getLongExtra("inviterId", -1));
        row((ListView) invite.findViewById(R.id.lvFriends), friend).findViewById(R.id.btnFriend).performClick();
        settle();
        assertEquals("Invite succeeded", ShadowToast.getTextOfLatestToast());
        // The friend's messages on the server must include the invitation naming the new
        // association.
        assertTrue(api("GET", "user/" + them + "/messages", null).contains("invites you to join " + name));

        // "Later" just closes
        Activity later = Robolectric.buildActivity(FinishCreateOrgnizationActivity.class, finish.getIntent()).setup().get();
        // A second copy, built from the same intent, checks the other button.
        later.findViewById(R.id.btLater).performClick();
        assertTrue(later.isFinishing());
        assertNull(shadowOf(later).getNextStartedActivity());
    }

    @Test
    public void createAssociationChecks() {
        // Logs in as a seeded user and opens tab 1, where btAddOrg starts the association form.
        MainActivity main = openMain("carol", "carol123", 1);
        Activity create = clickAway(main.findViewById(R.id.btAddOrg));
        // Each done call shows exactly one message; the test then fixes one more field and taps
        // again.
        assertEquals("Please enter organization name", done(create));
        type(create, R.id.etEnterOrgName, "K");
        assertEquals("organization name is too short", done(create));
        type(create, R.id.etEnterOrgName, "Kite club");
        assertEquals("Please enter organization introduction", done(create));
        type(create, R.id.etEnterOrgIntro, "Kites.");
        assertEquals("organization introduction is too short", done(create));
        type(create, R.id.etEnterOrgIntro, "We fly kites on the hill every Sunday.");
        // another school: its campus and department must be chosen
        otherSchool(create);
        // After another school is chosen, campus and department fall back to their prompts, so
        // both must be picked again.
        assertTrue(screenText(create).contains("Northfield University | Choose school | Campus | Choose campus"));
        assertEquals("Please choose your campus", done(create));
        pick(create, R.id.spinnerCampus, "South Campus");
        assertEquals("Please choose your department", done(create));
        pick(create, R.id.spinnerDepart, "Fine Arts");
        // Tags typed here are split on ';'; two separators in a row give an empty tag.
        type(create, R.id.etOtherTag, "kites;;flying");
        assertEquals("A tag cannot be empty", done(create));
        type(create, R.id.etOtherTag, "kites;kites on windy days");
        assertEquals("A tag is too long", done(create));
        // The form never finishes while any check fails.
        assertFalse(create.isFinishing());
    }

    @Test
    public void createActivityWithLogo() throws Exception {
        // The modulo keeps the name short while still differing between runs.
        String name = "Kite day " + System.nanoTime() % 100000;
        MainActivity main = openMain("carol", "carol123", 2);
        Activity summary = clickAway(main.findViewById(R.id.btAddOrg));
        type(summary, R.id.etEnterActivityName, name);
        type(summary, R.id.etEnterActivityIntro, "Bring a kite, we bring the wind and tea.");
        // Months are zero-based here: 4 means May, which the server later returns as 2031-05-01.
        setDate(summary, R.id.btSetStartDate, 2031, 4, 1);
        setTime(summary, R.id.btSetStartTime, 10, 0);
        setTime(summary, R.id.btSetEndTime, 12, 30);
        setDate(summary, R.id.btSetEndDate, 2031, 4, 1);
        // The whole-day sign-up box; the server later reports sign-up times ending in 09:00:00 and
        // 18:00:00.
        summary.findViewById(R.id.cbApplyWholeDay).performClick();
        // The saved file's bytes are kept, to compare with what the server serves for the icon.
        byte[] logo = choosePhoto(summary, summary.findViewById(R.id.ivUploadLogo));
        // Done on the summary opens the detail form rather than finishing the screen.
        summary.findViewById(R.id.btDone).performClick();
        Activity detail = startNext(summary);
        assertTrue(screenText(detail), screenText(detail).contains("Riverside University | Choose school | Campus | Main Campus | Department | Physics"));
        // Selects the personal owner; the server later reports activityGroup as "Private".
        detail.findViewById(R.id.radioPersonal).performClick();
        tag(detail, "Outdoors").performClick();
        type(detail, R.id.etActivityAddress, "North hill");
        type(detail, R.id.etPeopleLimit, "12");
        assertEquals("Create activity succeeded", done(detail));
        // Results go back in the order a user backs out: detail to summary, then summary to main.
        returnTo(summary, detail);
        returnTo(main, summary);

        // the server has it as typed, with the logo; the Activities tab shows it with that logo
        ListView list = (ListView) main.findViewById(R.id.lvActivity);
        waitFor(() -> texts(list).contains(name));
        View row = row(list, name);
        ActivityData ad = (ActivityData) list.getItemAtPosition(list.getPositionForView(row));
        ImageView icon = (ImageView) row.findViewById(R.id.ivActivityIcon);
        // The icon loads asynchronously, so the test waits until it is a BitmapDrawable.
        waitFor(() -> icon.getDrawable() instanceof BitmapDrawable);
        Bitmap shown = ((BitmapDrawable) icon.getDrawable()).getBitmap();
        // The same colour that choosePhoto painted into the bitmap.
        assertEquals(0xff3366cc, shown.getPixel(1, 1));      // the logo the user chose
        assertTrue(texts(row).toString(), texts(row).contains("Outdoors"));
        JSONObject a = new JSONObject(Utils.remoteQuery("http://backend.example:8080/quickstart/api/v1/activity/" + ad.mId));
        assertEquals("2031-05-01 10:00:00", a.getString("beginTime"));
        assertEquals("2031-05-01 12:30:00", a.getString("endTime"));
        assertTrue(a.getString("enrollBeginTime").endsWith(" 09:00:00"));
        assertTrue(a.getString("enrollEndTime").endsWith(" 18:00:00"));
        assertEquals("Private", a.getString("activityGroup"));
        assertEquals(12, a.getInt("peopleLimit"));
        assertEquals("Main Campus", a.getJSONObject("area").getString("name"));
        // mIconUrl holds the full URL, which must end with the server's stored iconUrl.
        assertTrue(ad.mIconUrl, ad.mIconUrl.endsWith(a.getString("iconUrl")));
        // Equal bytes show that the server serves exactly the file the app saved.
        assertArrayEquals(logo, fetch(ad.mIconUrl));
    }

    @Test
    public void createActivityChecks() {
        MainActivity main = openMain("carol", "carol123", 2);
        Activity summary = clickAway(main.findViewById(R.id.btAddOrg));
        // times: a start in the past, an end too close to its start, a sign-up end before its start
        setDate(summary, R.id.btSetStartDate, 2020, 0, 1);
        // dialogMessage reads and then dismisses the alert, so the next check sees a fresh one.
        assertEquals("The start time must be later than now.", dialogMessage());
        setDate(summary, R.id.btSetStartDate, 2031, 4, 1);       // the end follows: start + 5 minutes
        // The start-time button's text must parse as an ISO time. The end is expected at start
        // plus five minutes: for example, 10:00 gives "2031-05-01 10:05".
        LocalDateTime start = LocalDateTime.parse("2031-05-01T" + text(summary, R.id.btSetStartTime));
        assertEquals(start.plusMinutes(5).toString().replace('T', ' '), text(summary, R.id.btSetEndDate) + " " + text(summary, R.id.btSetEndTime));
        // Sets the end date to 30 April, before the start.
        setDate(summary, R.id.btSetEndDate, 2031, 3, 30);
        assertEquals("The end time must be at least 5 minutes after the start.", dialogMessage());
        // A sign-up end in 2020, before the sign-up start.
        setDate(summary, R.id.btApplySetEndDate, 2020, 0, 1);
        assertEquals("The sign-up end must be at least 5 minutes after the sign-up start.", dialogMessage());
        // name and introduction
        assertEquals("Please enter activity name", done(summary));
        type(summary, R.id.etEnterActivityName, "K");
        assertEquals("activity name is too short", done(summary));
        type(summary, R.id.etEnterActivityName, "Kite day");
        assertEquals("Please enter activity introduction", done(summary));
        type(summary, R.id.etEnterActivityIntro, "Kites.");
        assertEquals("activity introduction is too short", done(summary));
        type(summary, R.id.etEnterActivityIntro, "Bring a kite, we bring the wind and tea.");
        // With a valid name and introduction, done raises no toast and opens the detail form.
        assertNull(done(summary));
        Activity detail = startNext(summary);
        // detail: owner, campus and department of another school, address, people limit, tags
        assertTrue(((RadioButton) detail.findViewById(R.id.radioGroup)).isChecked());
        assertEquals("Please choose the owning organization", done(detail));
        pick(detail, R.id.spinnerActivityAssociation, "Chess Club");
        otherSchool(detail);
        assertEquals("Please choose your campus", done(detail));
        pick(detail, R.id.spinnerCampus, "North Campus");
        assertEquals("Please choose your department", done(detail));
        pick(detail, R.id.spinnerDepart, "Mathematics");
        assertEquals("Please enter the activity address", done(detail));
        type(detail, R.id.etActivityAddress, "North hill");
        assertEquals("Please enter the people limit", done(detail));
        // A value larger than an int can hold must be refused as an invalid people limit.
        type(detail, R.id.etPeopleLimit, "99999999999");
        assertEquals("Invalid people limit", done(detail));
        type(detail, R.id.etPeopleLimit, "20");
        // A leading ';' makes the first tag empty.
        type(detail, R.id.etOtherTag, ";kites");
        assertEquals("A tag cannot be empty", done(detail));
        assertFalse(detail.isFinishing());
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static String dialogMessage() {
        // Robolectric keeps the most recently shown AlertDialog, which is read here.
        AlertDialog dlg = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        String message = shadowOf(dlg).getMessage().toString();
        dlg.dismiss();
        return message;
    }

    static void setDate(Activity a, int buttonId, int year, int month, int day) {
        a.findViewById(buttonId).performClick();
        DatePickerDialog dlg = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Sets the picker's date, then presses the positive button so the dialog's date listener
        // runs as it would for a user.
        dlg.updateDate(year, month, day);
        dlg.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    static void setTime(Activity a, int buttonId, int hour, int minute) {
        a.findViewById(buttonId).performClick();
        TimePickerDialog dlg = (TimePickerDialog) ShadowDialog.getLatestDialog();
        dlg.updateTime(hour, minute);
        dlg.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    /** Clicks the logo view, takes a picture with the camera, crops it; returns the saved file's bytes. */
    static byte[] choosePhoto(Activity caller, View logoView) throws Exception {
        logoView.performClick();
        Activity chooser = startNext(caller);
        chooser.findViewById(R.id.take_picture).performClick();
        // The camera intent is answered with RESULT_OK and no data; the chooser then starts a crop
        // intent, answered below.
        Intent camera = shadowOf(chooser).getNextStartedActivity();
        shadowOf(chooser).receiveResult(camera, Activity.RESULT_OK, null);
        Intent crop = shadowOf(chooser).getNextStartedActivity();
        Bitmap bmp = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(0xff3366cc);
        // The crop result carries a 60×60 bitmap in the "data" extra, which the chooser saves to a
        // file.
        shadowOf(chooser).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", bmp));
        // Waits for the chooser to finish; returnTo then delivers its result, with the file's URI,
        // to the caller.
        waitFor(chooser::isFinishing);
        returnTo(caller, chooser);
        // The result intent's data path is read as a local file.
        return Files.readAllBytes(Paths.get(shadowOf(chooser).getResultIntent().getData().getPath()));
    }

    static byte[] fetch(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    /** Chooses Northfield University with the school button (job 44). */
    static void otherSchool(Activity a) {
        // Opens the school list; returnTo then hands the chosen school back to the form.
        a.findViewById(R.id.btSchool).performClick();
        Activity schools = startNext(a);
        ListView lv = (ListView) schools.findViewById(R.id.lvSchools);
        lv.performItemClick(row(lv, "Northfield University"), 0, 0);
        returnTo(a, schools);
    }

    /** Opens a spinner's chooser and picks the entry. */
    static void pick(Activity a, int spinnerId, String entry) {
        a.findViewById(spinnerId).performClick();
        // The spinner's chooser is an AlertDialog list; entries are matched by their toString.
        AlertDialog dlg = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ListView lv = dlg.getListView();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            if (entry.equals(lv.getAdapter().getItem(i).toString())) {
                shadowOf(dlg).clickOnItem(i);
                settle();
                return;
            }
        }
        // The failure message is the entry that was not found.
        throw new AssertionError(entry);
    }

    /** The check box of a tag loaded from the server. */
    static View tag(Activity a, String tag) {
        // Searches every descendant of tlTags, including check boxes nested in rows.
        for (View v : allViews(a.findViewById(R.id.tlTags))) {
            if (v instanceof CheckBox && tag.equals(((CheckBox) v).getText().toString())) {
                return v;
            }
        }
        throw new AssertionError("no tag " + tag);
    }

    static List<View> allViews(View v) {
        List<View> l = new ArrayList<>();
        // The view itself comes first, then its descendants depth first.
        l.add(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                l.addAll(allViews(((ViewGroup) v).getChildAt(i)));
            }
        }
        return l;
    }
}
