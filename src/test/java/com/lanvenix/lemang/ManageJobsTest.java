/*
 * Checks the Me tab's My associations and My activities lists, editing through the summary and
 * detail screens, and deleting. Data is seeded mostly through api calls and create, and the
 * screens are driven with the shared test helpers. Each list screen opened from the main activity
 * is finished, and mainCtl resumed, before the next one is opened. Items are named with unique, so
 * tests running against the same server data don't see each other's items.
 */
package com.lanvenix.lemang;

import static com.lanvenix.lemang.CreateJobsTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.lanvenix.lemang.activity.EditOrgSummaryActivity;
import com.lanvenix.lemang.activity.InviteFriendActivity;
import com.lanvenix.lemang.activity.MainActivity;
import com.lanvenix.lemang.adapter.MyOrgOrActivityListAdapter;
import com.lanvenix.lemang.fragment.FragmentActiv;
import com.lanvenix.lemang.fragment.FragmentOrgnizationList;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs: my associations and activities, edit, delete (issue 15 items 3 to 5, issue 11 item 6). */
public class ManageJobsTest extends AppTestBase {

    /**
     * Runs after every test, whether it passed or failed.
     */
    @After
    public void close() {
        closeMain();
    }

    /** Me tab: My associations (row llMyOrg) or My activities (llMyActivity). */
    static Activity openMine(MainActivity main, int rowId) {
        Activity mine = clickAway(main.findViewById(rowId));
        // The screen counts as ready when the first list has rows or its empty-state text shows;
        // the other two lists are not waited on.
        waitFor(() -> ((ListView) mine.findViewById(R.id.clvFirst)).getChildCount() > 0
                || mine.findViewById(R.id.tvFirstNoItem).getVisibility() == View.VISIBLE);
        return mine;
    }

    /** How many entries of a spinner read so. */
    static int entries(Activity a, int spinnerId, String entry) {
        // Compares each item's toString exactly. For example, a school that appears twice counts
        // 2, and the edit tests expect 1.
        SpinnerAdapter adapter = ((Spinner) a.findViewById(spinnerId)).getAdapter();
        int n = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            n += entry.equals(adapter.getItem(i).toString()) ? 1 : 0;
        }
        return n;
    }

    /**
     * Concatenates the bracketed text of each visible button in the fixed order action, edit,
     * delete; hidden buttons add nothing. A row with only the action button gives [Invite], and a
     * row with none gives an empty string.
     */
    static String buttons(View row) {
        String s = "";
        for (int id : new int[] {R.id.btAction, R.id.btEdit, R.id.btDelete}) {
            View b = row.findViewById(id);
            s += b.getVisibility() == View.VISIBLE ? "[" + ((TextView) b).getText() + "]" : "";
        }
        return s;
    }

    @Test
    public void myAssociationsAndActivities() throws Exception {
        // Two fresh users: me is the one logged in, and them creates the items that me joins and
        // follows.
        String user = unique("u"), other = unique("o");
        long me = newUser(user), them = newUser(other);
        MainActivity main = openMain(user, "pass123", 3);
        // Both kinds run the same checks; only the ids, names and words differ.
        for (String kind : new String[] {"association", "activity"}) {
            boolean org = kind.equals("association");
            int rowId = org ? R.id.llMyOrg : R.id.llMyActivity;
            // k is the first two letters of the kind and prefixes the unique names; the bookmark
            // path uses group for associations.
            String k = kind.substring(0, 2), bookmark = org ? "group" : "activity";
            Activity mine = openMine(main, rowId);
            // With nothing created yet, all three lists show their empty texts, read in the order
            // first, second, third.
            assertEquals(org ? "There are no managed organizations | There are no joined organizations | There are no followed organizations"
                    : "There are no created activities | There are no joined activities | There are no followed activities",
                    text(mine, R.id.tvFirstNoItem) + " | " + text(mine, R.id.tvSecondNoItem) + " | " + text(mine, R.id.tvThirdNoItem));
            // Finishing the list and resuming main leaves one list screen at a time, so the next
            // openMine starts it afresh and loads the new data.
            mine.finish();
            mainCtl.resume();
            String own = unique("Own " + k), joined = unique("Joined " + k), followed = unique("Followed " + k);
            // own belongs to me, while joined and followed belong to them.
            long ownId = create(kind, me, own), joinedId = create(kind, them, joined), followedId = create(kind, them, followed);
            // them invites me to the joined item. The call returns the invitation id, and
            // accepting that invitation by message makes me a member.
            long invitation = Long.parseLong(api("POST", "user/" + them + "/invite/" + me + "/" + kind + "/" + joinedId, ""));
            api("POST", "message/accept/" + kind + "/" + invitation, "");
            api("POST", "bookmark/" + me + "/" + bookmark + "/" + followedId, "");
            // Following one's own item as well puts own in the third list, so the hidden apply
            // button can be checked there.
            api("POST", "bookmark/" + me + "/" + bookmark + "/" + ownId, "");
            mine = openMine(main, rowId);
            ListView first = (ListView) mine.findViewById(R.id.clvFirst), second = (ListView) mine.findViewById(R.id.clvSecond),
                    third = (ListView) mine.findViewById(R.id.clvThird);
            // The first list holds what me manages or created, with all three buttons. The second
            // holds joined items, with invite only. The third holds followed items, where the
            // action button applies.
            assertEquals("[Invite][Edit][Delete]", buttons(row(first, own)));
            assertEquals("[Invite]", buttons(row(second, joined)));
            String apply = org ? "Enroll" : "Join";
            assertEquals("[" + apply + "]", buttons(row(third, followed)));
            assertEquals("", buttons(row(third, own)));     // one's own: no apply button
            // apply to the followed one: the creator gets the application
            row(third, followed).findViewById(R.id.btAction).performClick();
            settle();
            assertEquals("Application succeeded", ShadowToast.getTextOfLatestToast());
            // The creator's messages on the server show the application, which is checked beyond
            // the toast.
            assertTrue(api("GET", "user/" + them + "/messages", null).contains("asks to join " + followed));
            // invite to the joined one: the invitation list for it
            row(second, joined).findViewById(R.id.btAction).performClick();
            // The action button on a joined row starts the invite screen for that item.
            Activity invite = startNext(mine);
            assertTrue(invite instanceof InviteFriendActivity);
            assertEquals(joinedId, invite.getIntent().getLongExtra("inviterId", -1));
            // inviteType is 1 for an association and 2 for an activity, while inviterId carries
            // the item's id rather than the user's.
            assertEquals(org ? 1 : 2, invite.getIntent().getIntExtra("inviteType", -1));
            mine.finish();
            mainCtl.resume();
        }
    }

    /** Issue 11 item 6: a followed item whose creator bears the user's name is refused with its own kind's words. */
    @Test
    public void applyingToAFollowedItemOfOnesOwnNameNamesItsKind() throws Exception {
        String user = unique("u");
        // me's display name differs from its login name, while namesake's display name equals me's
        // login name. So the items below come from another account whose name reads like me's.
        long me = Long.parseLong(api("POST", "user", "{\"loginName\":\"" + user + "\",\"name\":\"" + user + " N\",\"plainPassword\":\"pass123\"," + PLACE + "}"));
        long namesake = Long.parseLong(api("POST", "user", "{\"loginName\":\"" + unique("n") + "\",\"name\":\"" + user
                + "\",\"plainPassword\":\"pass123\"," + PLACE + "}"));
        MainActivity main = null;
        for (String kind : new String[] {"association", "activity"}) {
            boolean org = kind.equals("association");
            String name = unique("Namesake " + kind);
            // Each item is created by namesake and followed by me before its list opens, so it
            // sits in the third list.
            api("POST", "bookmark/" + me + "/" + (org ? "group" : "activity") + "/" + create(kind, namesake, name), "");
            // The main screen is opened once, on the first pass, and then reused.
            main = main == null ? openMain(user, "pass123", 3) : main;
            Activity mine = openMine(main, org ? R.id.llMyOrg : R.id.llMyActivity);
            row((ListView) mine.findViewById(R.id.clvThird), name).findViewById(R.id.btAction).performClick();
            settle();
            // The refusal text depends on the kind: cannot_apply_the_org for associations,
            // cannot_apply_the_activity for activities.
            assertEquals(mine.getString(org ? R.string.cannot_apply_the_org : R.string.cannot_apply_the_activity),
                    ShadowToast.getTextOfLatestToast());
            mine.finish();
            mainCtl.resume();
        }
    }

    @Test
    public void editAssociation() throws Exception {
        String user = unique("u"), name = unique("Jazz club "), renamed = unique("Jazz society ");
        long me = newUser(user), id = create("association", me, name);
        // with no association held (the app restarted), the edit screen still opens
        MyOrgOrActivityListAdapter.sCurrentEditedData = null;
        // setup must complete without an exception for the test to go on.
        Robolectric.buildActivity(EditOrgSummaryActivity.class).setup();
        // Sets the short name and type directly on the server; the first edit below must leave
        // them as they are.
        api("PUT", "association/" + id, "{\"shortName\":\"JZ\",\"groupType\":\"Company\"}");
        MainActivity main = openMain(user, "pass123", 3);
        Activity mine = openMine(main, R.id.llMyOrg);
        // Nothing is followed yet, so the third list shows its empty text.
        assertEquals(View.VISIBLE, mine.findViewById(R.id.tvThirdNoItem).getVisibility());
        row((ListView) mine.findViewById(R.id.clvFirst), name).findViewById(R.id.btEdit).performClick();
        api("POST", "bookmark/" + me + "/group/1", ""); // meanwhile the user follows Hiking Club
        // The bookmark is made between the edit click and the edit screen starting, so the list
        // can only show it if it reloads after the edit.
        Activity summary = startNext(mine);
        // The summary ends with the current short name, the name and the introduction, which is
        // the name followed by meets every week as seeded.
        assertTrue(screenText(summary).endsWith("Short name | JZ | Organization name | " + name + " | Introduction | " + name + " meets every week."));
        type(summary, R.id.etEnterOrgName, renamed);
        type(summary, R.id.etEnterOrgIntro, "We play jazz on Friday nights.");
        // choosePhoto returns the bytes of the chosen image, which are compared later with the
        // stored logo.
        byte[] logo = choosePhoto(summary, summary.findViewById(R.id.ivUploadLogo));
        summary.findViewById(R.id.btDone).performClick();
        // Done on the summary starts the detail screen with the remaining fields.
        Activity detail = startNext(summary);
        assertTrue(screenText(detail), screenText(detail).contains("Riverside University | Choose school | Campus | Main Campus | Department | Physics"
                + " | Address | Hall 1 | Contact | c@x.org | People limit | 30 |"));
        // The seeded values show on the detail screen: Music checked, jazz in the free tag field,
        // and the Company type as the business radio.
        assertTrue(((CheckBox) tag(detail, "Music")).isChecked());
        assertEquals("jazz", text(detail, R.id.etOtherTag));
        assertTrue(((RadioButton) detail.findViewById(R.id.radioBusiness)).isChecked());
        assertEquals(1, entries(detail, R.id.spinnerSchool, "Riverside University"));   // the school is loaded once
        type(detail, R.id.etOrgAddress, "Hall 2");
        type(detail, R.id.etPeopleLimit, "40");
        tag(detail, "Art").performClick();
        assertEquals("Photo upload succeeded", done(detail)); // the last toast, after the update's
        returnTo(summary, detail);
        returnTo(mine, summary);
        // the list and the detail page show the change, and the new logo
        ListView managed = (ListView) mine.findViewById(R.id.clvFirst);
        // Waiting on the new name shows that the managed list reloaded on return.
        waitFor(() -> texts(managed).contains(renamed));
        // The third list now holds the bookmark made during the edit, so its empty text is gone.
        assertEquals(View.GONE, mine.findViewById(R.id.tvThirdNoItem).getVisibility());
        // The row texts in order: the name, the limit label and value, then the button texts.
        assertEquals("[" + renamed + ", Member limit:, 40, Edit, Delete, Invite]", texts(managed).toString());
        managed.performItemClick(row(managed, renamed), 0, 0);
        Activity page = startNext(mine);
        waitFor(() -> screenText(page).contains("Friday"));
        assertTrue(screenText(page).contains(renamed + " | Location | Hall 2 | Member limit | 40 | Introduction | We play jazz on Friday nights."));
        JSONObject a = new JSONObject(api("GET", "association/" + id, null));
        // Tags are stored joined by semicolons: the checked boxes first, Music then Art, then the
        // free tag.
        assertEquals("Music;Art;jazz", a.getString("tags"));
        // The logo on the server, fetched from the media host plus iconUrl, must match the chosen
        // photo byte for byte.
        assertArrayEquals(logo, fetch("http://media.example:8080/quickstart/resources" + a.getString("iconUrl")));
        assertEquals("JZ Company", a.getString("shortName") + " " + a.getString("groupType")); // untouched, kept
        // a second edit changes the short name and the type
        row(managed, renamed).findViewById(R.id.btEdit).performClick();
        Activity summary2 = startNext(mine);
        type(summary2, R.id.etEnterOrgAbbr, "Jazz");
        summary2.findViewById(R.id.btDone).performClick();
        Activity detail2 = startNext(summary2);
        // Choosing the personal radio stores the type as Private.
        detail2.findViewById(R.id.radioPersonal).performClick();
        assertEquals("Organization update succeeded", done(detail2));
        a = new JSONObject(api("GET", "association/" + id, null));
        assertEquals("Jazz Private", a.getString("shortName") + " " + a.getString("groupType"));
        // a third edit that leaves the type alone keeps Personal
        returnTo(summary2, detail2);
        returnTo(mine, summary2);
        row(managed, renamed).findViewById(R.id.btEdit).performClick();
        Activity summary3 = startNext(mine);
        summary3.findViewById(R.id.btDone).performClick();
        Activity detail3 = startNext(summary3);
        // The detail screen reopens with the stored type, so Personal is checked and saving keeps
        // Private.
        assertTrue(((RadioButton) detail3.findViewById(R.id.radioPersonal)).isChecked());
        type(detail3, R.id.etOrgAddress, "Hall 3");
        assertEquals("Organization update succeeded", done(detail3));
        a = new JSONObject(api("GET", "association/" + id, null));
        assertEquals("Hall 3 Private", a.getString("address") + " " + a.getString("groupType"));
    }

    @Test
    public void editActivity() throws Exception {
        String user = unique("u"), name = unique("Jazz night "), renamed = unique("Jazz evening "), open = unique("Open end ");
        long me = newUser(user), id = create("activity", me, name);
        // The second activity's end time is cleared on the server, for the last check of this
        // test.
        api("PUT", "activity/" + create("activity", me, open), "{\"endTime\":null}");
        MainActivity main = openMain(user, "pass123", 3);
        Activity mine = openMine(main, R.id.llMyActivity);
        row((ListView) mine.findViewById(R.id.clvFirst), name).findViewById(R.id.btEdit).performClick();
        Activity summary = startNext(mine);
        // The dates and times come from the seeded activity, each shown as separate date and time
        // fields.
        assertTrue(screenText(summary).contains("Activity name | " + name + " | Introduction | " + name + " meets every week."
                + " | Start time | 2031-06-01 | 10:00 | End time | 2031-06-01 | 12:00 |"));
        type(summary, R.id.etEnterActivityName, renamed);
        // Moves the end time from 12:00 to 13:00 through its button.
        setTime(summary, R.id.btSetEndTime, 13, 0);
        summary.findViewById(R.id.btDone).performClick();
        Activity detail = startNext(summary);
        // The activity's detail screen shows the seeded place fields and, unlike the association,
        // the personal radio.
        assertTrue(screenText(detail), screenText(detail).contains("Campus | Main Campus | Department | Physics | Address | Hall 1 | Contact | 139 | People limit | 30 |"));
        assertTrue(((RadioButton) detail.findViewById(R.id.radioPersonal)).isChecked());
        // The school must appear only once here as well.
        assertEquals(1, entries(detail, R.id.spinnerSchool, "Riverside University"));
        assertTrue(((CheckBox) tag(detail, "Music")).isChecked());
        type(detail, R.id.etActivityAddress, "Hall 2");
        assertEquals("Activity update succeeded", done(detail));
        returnTo(summary, detail);
        returnTo(mine, summary);
        // the list and the detail page show the change
        ListView created = (ListView) mine.findViewById(R.id.clvFirst);
        waitFor(() -> texts(created).contains(renamed));
        // The row reads the name, the limit label, 30, then the button texts.
        assertEquals("[" + renamed + ", Member limit:, 30, Edit, Delete, Invite]", texts(row(created, renamed)).toString());
        // Clicks by the row's real adapter position, whereas the association test passes 0.
        created.performItemClick(row(created, renamed), created.getPositionForView(row(created, renamed)), 0);
        Activity page = startNext(mine);
        waitFor(() -> screenText(page).contains("Hall 2"));
        assertTrue(screenText(page).contains(renamed + " |"));
        // The page shows start and end as full timestamps with seconds, the end now at 13:00.
        assertTrue(screenText(page).contains("Time | 2031-06-01 10:00:00 - 2031-06-01 13:00:00 |"));
        // an activity with no end time keeps its start date in the editor
        row(created, open).findViewById(R.id.btEdit).performClick();
        String shown = screenText(startNext(mine));
        // Only the start fields are checked; what the empty end time shows is not asserted.
        assertTrue(shown, shown.contains("Start time | 2031-06-01 | 10:00 | End time | "));
    }

    @Test
    public void deleteAssociationAndActivity() throws Exception {
        String user = unique("u"), club = unique("Old club "), party = unique("Old party ");
        long me = newUser(user);
        create("association", me, club);
        create("activity", me, party);
        // made through the server, so flag the lists for reload as the app's create screens do
        FragmentOrgnizationList.setNeedRefresh(true);
        FragmentActiv.sNeedRefresh = true;
        // Opens on tab 1, the association list.
        MainActivity main = openMain(user, "pass123", 1);
        FragmentTabHost tabs = (FragmentTabHost) main.findViewById(android.R.id.tabhost);
        // Pass 1 handles the association on tab 1, and pass 2 the activity on tab 2.
        for (int tab = 1; tab <= 2; tab++) {
            String name = tab == 1 ? club : party;
            ListView list = (ListView) main.findViewById(tab == 1 ? R.id.lvOrgnization : R.id.lvActivity);
            // The item must be listed before it is deleted, so its absence afterwards shows the
            // deletion.
            waitFor(() -> texts(list).contains(name));
            assertTrue(texts(list).contains(name));
            // Tab 3 is Me, where the My lists are opened.
            tabs.setCurrentTab(3);
            settle();
            Activity mine = openMine(main, tab == 1 ? R.id.llMyOrg : R.id.llMyActivity);
            row((ListView) mine.findViewById(R.id.clvFirst), name).findViewById(R.id.btDelete).performClick();
            // The delete button raises a confirmation dialog, taken here as the latest one
            // recorded.
            AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("Delete this item?", shadowOf(confirm).getMessage().toString());
            confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            settle();
            assertEquals("Deleted", ShadowToast.getTextOfLatestToast());
            assertFalse(screenText(mine).contains(name));
            // The empty-state text shows that the deleted item was the only one in the first list.
            assertTrue(screenText(mine).contains("| There are no " + (tab == 1 ? "managed organizations" : "created activities") + " |"));
            // back on the main screen, the tab's list no longer has it
            mine.finish();
            mainCtl.resume();
            tabs.setCurrentTab(tab);
            settle();
            ListView reloaded = (ListView) main.findViewById(tab == 1 ? R.id.lvOrgnization : R.id.lvActivity);
            // Waiting for any row tells a reloaded list apart from one still loading, so the list
            // must hold other items for this wait to end.
            waitFor(() -> reloaded.getChildCount() > 0);
            assertTrue(reloaded.getChildCount() > 0);
            assertFalse(texts(reloaded).contains(name));
            // After pass 1 this moves to tab 2, ready for pass 2; after pass 2 the tab is already
            // 2.
            tabs.setCurrentTab(2);
            settle();
        }
    }

    @Test
    public void editChecks() throws Exception {
        String user = unique("u"), club = unique("Chess fans "), night = unique("Chess night ");
        long me = newUser(user);
        create("association", me, club);
        create("activity", me, night);
        MainActivity main = openMain(user, "pass123", 3);
        // the association: summary, then detail
        Activity mine = openMine(main, R.id.llMyOrg);
        row((ListView) mine.findViewById(R.id.clvFirst), club).findViewById(R.id.btEdit).performClick();
        Activity summary = startNext(mine);
        // Each check empties or breaks one field, reads the toast that done returns, then repairs
        // the field, so the next toast names the next rule that fails.
        type(summary, R.id.etEnterOrgName, "");
        assertEquals("Please enter organization name", done(summary));
        // A single letter is too short for the name.
        type(summary, R.id.etEnterOrgName, "C");
        assertEquals("organization name is too short", done(summary));
        type(summary, R.id.etEnterOrgName, club);
        type(summary, R.id.etEnterOrgIntro, "");
        assertEquals("Please enter organization introduction", done(summary));
        // Chess. is too short for an introduction.
        type(summary, R.id.etEnterOrgIntro, "Chess.");
        assertEquals("organization introduction is too short", done(summary));
        type(summary, R.id.etEnterOrgIntro, "We play chess every evening.");
        // Once the summary is valid, no toast appears and the detail screen opens.
        assertNull(done(summary));
        Activity detail = startNext(summary);
        // After otherSchool, the campus and then the department are asked for in turn.
        otherSchool(detail);
        assertEquals("Please choose your campus", done(detail));
        pick(detail, R.id.spinnerCampus, "North Campus");
        assertEquals("Please choose your department", done(detail));
        pick(detail, R.id.spinnerDepart, "Mathematics");
        // A single space counts as no address.
        type(detail, R.id.etOrgAddress, " ");
        assertEquals("Please enter the organization address", done(detail));
        type(detail, R.id.etOrgAddress, "Hall 3");
        type(detail, R.id.etContact, "");
        assertEquals("Please enter the organization contact", done(detail));
        type(detail, R.id.etContact, "c@x.org");
        type(detail, R.id.etPeopleLimit, "");
        assertEquals("Please enter the member limit", done(detail));
        // 99999999999 exceeds the largest int, 2147483647, and is refused as an invalid limit.
        type(detail, R.id.etPeopleLimit, "99999999999");
        assertEquals("Invalid member limit", done(detail));
        type(detail, R.id.etPeopleLimit, "40");
        // The doubled semicolon leaves an empty tag between jazz and blues.
        type(detail, R.id.etOtherTag, "jazz;;blues");
        assertEquals("A tag cannot be empty", done(detail));
        // the activity: its detail (the summary's checks are those of creating one)
        mine = openMine(main, R.id.llMyActivity);
        row((ListView) mine.findViewById(R.id.clvFirst), night).findViewById(R.id.btEdit).performClick();
        summary = startNext(mine);
        // The activity's summary is accepted unchanged.
        summary.findViewById(R.id.btDone).performClick();
        detail = startNext(summary);
        // Choosing the radioGroup option makes an owning association required, and it is then
        // picked from the one created above.
        detail.findViewById(R.id.radioGroup).performClick();
        assertEquals("Please choose the owning organization", done(detail));
        pick(detail, R.id.spinnerActivityAssociation, club);
        otherSchool(detail);
        assertEquals("Please choose your campus", done(detail));
        pick(detail, R.id.spinnerCampus, "South Campus");
        assertEquals("Please choose your department", done(detail));
        pick(detail, R.id.spinnerDepart, "Fine Arts");
        type(detail, R.id.etActivityAddress, "");
        assertEquals("Please enter the activity address", done(detail));
        type(detail, R.id.etActivityAddress, "Hall 3");
        // A contact of a single space is refused as missing.
        type(detail, R.id.etContact, " ");
        assertEquals("Please enter contact information", done(detail));
        type(detail, R.id.etContact, "139");
        type(detail, R.id.etPeopleLimit, "");
        assertEquals("Please enter the people limit", done(detail));
        type(detail, R.id.etPeopleLimit, "99999999999");
        assertEquals("Invalid people limit", done(detail));
        type(detail, R.id.etPeopleLimit, "40");
        // This tag is refused because of its length.
        type(detail, R.id.etOtherTag, "a very long tag");
        assertEquals("A tag is too long", done(detail));
    }
}
