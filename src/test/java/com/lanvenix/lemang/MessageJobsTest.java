/*
 * Drives the app's screens to check invitations, applications, friend requests and the message
 * centre from end to end. One user creates an association or activity and invites or admits
 * others, and another user's inbox is then opened and its messages answered. The helpers build on
 * each other: createActivity and createOrg make the subject, inviteFrom or the invite-now button
 * reach the invite screen, invite taps a friend's row and returns the toast, and tapMessage opens
 * a message's dialog. That dialog's buttons accept, refuse or open the detail behind the message.
 * Each test registers its own users, except the last, which answers the seeded messages of the
 * account alice.
 */
package com.lanvenix.lemang;

import static com.lanvenix.lemang.FriendJobsTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvenix.lemang.activity.ActivityDetailActivity;
import com.lanvenix.lemang.activity.InviteFriendActivity;
import com.lanvenix.lemang.activity.OrgnizationDetailActivity;
import com.lanvenix.lemang.activity.PersonalInfoActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** Jobs of issue 16: invite friends into an association or activity; the message centre. */
public class MessageJobsTest extends AppTestBase {

    /** Creates an activity on the Activities tab (summary, then detail, as a personal activity). */
    static void createActivity(String creator, String title) {
        // Tab index 2 leads through the add button to the summary form, and its Done opens the
        // detail form; only the detail form's Done completes the creation.
        Activity summary = click(main(creator, 2), R.id.btAddOrg);
        ((EditText) summary.findViewById(R.id.etEnterActivityName)).setText(title);
        ((EditText) summary.findViewById(R.id.etEnterActivityIntro)).setText("An activity made by a test.");
        Activity detail = click(summary, R.id.btDone);
        detail.findViewById(R.id.radioPersonal).performClick();
        choose(detail, R.id.spinnerCampus, R.id.spinnerDepart);
        ((EditText) detail.findViewById(R.id.etActivityAddress)).setText("Room 7");
        ((EditText) detail.findViewById(R.id.etPeopleLimit)).setText("20");
        // The save runs in the background, so waitFor polls until the detail screen is finishing,
        // and the assert names the title if that never happens.
        detail.findViewById(R.id.btDone).performClick();
        waitFor(detail::isFinishing);
        assertTrue("created " + title, detail.isFinishing());
    }

    /** Presses a friend's Invite button on the invite screen; returns the toast. */
    static String invite(Activity inviteScreen, String friend) {
        // Guards that the caller passed the invite screen itself and not the screen it was
        // launched from.
        assertTrue(inviteScreen instanceof InviteFriendActivity);
        // Finds the friend's row in the friend list and taps its own button; tap hands back the
        // toast text, which the tests compare with the success or already-invited string.
        return tap(row((ListView) inviteScreen.findViewById(R.id.lvFriends), friend).findViewById(R.id.btnFriend));
    }

    /** Presses the Invite button of a row of My associations / My activities. */
    static Activity inviteFrom(Activity mine, String title) {
        // Each row of My associations / My activities has its own action button; settle lets the
        // click's work run before startNext picks up the activity it launched.
        row((ListView) mine.findViewById(R.id.clvFirst), title).findViewById(R.id.btAction).performClick();
        settle();
        return startNext(mine);
    }

    /**
     * Gets the resource id of the drawable at index 0 of the message text's compound drawables,
     * which Android orders left, top, right, bottom; the tests compare it with the unread and read
     * icons.
     */
    static int icon(View row) {
        TextView tv = (TextView) row.findViewById(R.id.tvMessage);
        return shadowOf(tv.getCompoundDrawables()[0]).getCreatedFromResId();
    }

    @Test
    public void invitedFriendsGetOneMessageEach() {
        // y is the inviter and x the friend; they are made friends first so that x can be found on
        // y's invite screen.
        String y = register(), x = register();
        befriend(y, x);
        Activity inviteNow = click(createOrg(y, "Band of " + y), R.id.btInviteNow);
        assertEquals(str(R.string.invite, R.string.success), invite(inviteNow, x));
        // A second tap on the same friend gives the already-invited toast, because the first
        // invitation is still unanswered and the server's pending check answers 409.
        assertEquals(str(R.string.have_already_invited_this_friend), invite(inviteNow, x));
        createActivity(y, "Party of " + y);
        Activity myActivities = click(main(y, 3), R.id.llMyActivity);
        // The party is a different subject, so this invitation succeeds even though x still has an
        // unanswered one for the band.
        assertEquals(str(R.string.invite, R.string.success), invite(inviteFrom(myActivities, "Party of " + y), x));
        Activity myOrgs = click(main(y, 3), R.id.llMyOrg);
        // Reaching the band again through My associations still finds the first invitation
        // pending, so this route also gives the already-invited toast.
        assertEquals(str(R.string.have_already_invited_this_friend), invite(inviteFrom(myOrgs, "Band of " + y), x));
        Activity inbox = click(main(x, 3), R.id.btMessage);
        // An inbox row reads as the sender's name followed by the stored content, which the server
        // builds as "invites you to join " plus the title.
        row((ListView) inbox.findViewById(R.id.lvMessages), y + " invites you to join Band of " + y);
        row((ListView) inbox.findViewById(R.id.lvMessages), y + " invites you to join Party of " + y);
    }

    @Test
    public void messagesMarkReadAndAcceptAFriendRequest() {
        // request sends a friend request with the given text, and the row shows the sender's name
        // before that text, so text is the row to look for.
        String x = register(), y = register(), text = x + " Be my friend, " + y;
        request(x, y, "Be my friend, " + y);
        Activity inbox = click(main(y, 3), R.id.btMessage);
        ListView list = (ListView) inbox.findViewById(R.id.lvMessages);
        // A new message starts UNREAD on the server and so shows the unread icon.
        assertEquals(R.drawable.icon_unread_message, icon(row(list, text)));
        AlertDialog dialog = tapMessage(inbox, text);
        // Opening the message switches its icon to read at once, in the same list.
        assertEquals(R.drawable.icon_read_message, icon(row(list, text)));
        assertTrue(texts(dialog.getWindow().getDecorView()).contains(text));
        dialog.dismiss();

        Activity reloaded = click(main(y, 3), R.id.btMessage); // read on the server too
        assertEquals(R.drawable.icon_read_message, icon(row((ListView) reloaded.findViewById(R.id.lvMessages), text)));
        dialog = tapMessage(reloaded, text);
        // Accepting adds each user to the other's friend set and marks the request DONE, which is
        // why x then shows in y's friend list.
        assertEquals(str(R.string.accept_invitation, R.string.success), answer(dialog, AlertDialog.BUTTON_POSITIVE));
        assertTrue(shows(click(main(y, 3), R.id.llMyFriend), x));

        Activity again = click(main(y, 3), R.id.btMessage);
        AlertDialog handled = tapMessage(again, text);
        // A DONE request can't be accepted again, so its dialog hides the positive button, while
        // the neutral button still opens the sender's profile.
        assertTrue(handled.getButton(AlertDialog.BUTTON_POSITIVE).getVisibility() != View.VISIBLE);
        press(handled, AlertDialog.BUTTON_NEUTRAL);
        Activity profile = startNext(again);
        assertTrue(profile instanceof PersonalInfoActivity);
        assertTrue(shows(profile, x));
    }

    @Test
    public void acceptedInvitationsAndApprovedApplicationsMakeMembers() {
        // y owns both subjects; x joins by accepting invitations and z by applying and being
        // approved. The activity's people limit of 20 leaves room for both, since the server
        // refuses to add a member once members reach the limit.
        String y = register(), x = register(), z = register(), org = "Crew of " + y, act = "Picnic of " + y;
        befriend(y, x);
        invite(click(createOrg(y, org), R.id.btInviteNow), x);
        createActivity(y, act);
        invite(inviteFrom(click(main(y, 3), R.id.llMyActivity), act), x);
        Activity inbox = click(main(x, 3), R.id.btMessage);
        // Each invitation is looked up by its content alone and accepted, which adds x to the
        // members and sends y a notice.
        for (String title : new String[] {org, act}) {
            AlertDialog dialog = tapMessage(inbox, "invites you to join " + title);
            assertEquals(str(R.string.accept_invitation, R.string.success), answer(dialog, AlertDialog.BUTTON_POSITIVE));
        }
        // z has no tie to y, so it finds the association in the list on tab 1 and the activity on
        // tab 2, and applies with the sign button.
        Activity orgPage = tapRow(main(z, 1), R.id.lvOrgnization, org);
        assertEquals(str(R.string.apply_the_org, R.string.success), tap(orgPage.findViewById(R.id.btSign)));
        Activity actPage = tapRow(main(z, 2), R.id.lvActivity, act);
        assertEquals(str(R.string.apply_the_activity, R.string.success), tap(actPage.findViewById(R.id.btSign)));
        // The applications arrive in the creator's inbox, y's, as z's name followed by "asks to
        // join " and the title.
        Activity requests = click(main(y, 3), R.id.btMessage);
        for (String title : new String[] {org, act}) {
            AlertDialog dialog = tapMessage(requests, z + " asks to join " + title);
            assertEquals(str(R.string.accept_apply, R.string.success), answer(dialog, AlertDialog.BUTTON_POSITIVE));
        }
        // Both routes must end in membership: the My lists include subjects the user belongs to,
        // so x and z should each see both titles.
        for (String member : new String[] {x, z}) {
            assertTrue(shows(click(main(member, 3), R.id.llMyOrg), org));
            assertTrue(shows(click(main(member, 3), R.id.llMyActivity), act));
        }
    }

    @Test
    public void refusedMessagesAreHandledAndShowTheirDetail() { // alice's seed messages, given to these tests
        Activity inbox = click(main("alice", 3), R.id.btMessage);
        // Clears the recorded latest dialog, so the null check below sees only what tapping the
        // notice opened.
        ShadowAlertDialog.reset();
        tapRow(inbox, R.id.lvMessages, "Welcome to lemang!");
        assertNull(ShadowAlertDialog.getLatestAlertDialog()); // a notice is only read
        // Each row holds the message text, the screen its neutral button opens (the subject, or
        // the sender for the friend request) and the string that starts the refusal toast.
        // Invitations are refused through reject, applications through disapprove.
        Object[][] messages = {
                {"carol invites you to join Chess Club", OrgnizationDetailActivity.class, R.string.reject_invitation},
                {"dave invites you to join Beach Cleanup", ActivityDetailActivity.class, R.string.reject_invitation},
                {"dave wants to be your friend", PersonalInfoActivity.class, R.string.reject_invitation},
                {"erin asks to join Hiking Club", OrgnizationDetailActivity.class, R.string.reject_apply},
                {"erin asks to join Spring Hike", ActivityDetailActivity.class, R.string.reject_apply}};
        for (Object[] m : messages) {
            // Each message is opened twice: first to follow the neutral button to its detail, then
            // again to refuse it with the negative button.
            press(tapMessage(inbox, (String) m[0]), AlertDialog.BUTTON_NEUTRAL);
            assertEquals(m[1], startNext(inbox).getClass());
            assertEquals(str((Integer) m[2], R.string.success), answer(tapMessage(inbox, (String) m[0]), AlertDialog.BUTTON_NEGATIVE));
        }
        // After a reload every refused message is DONE on the server, so none of their dialogs
        // shows the negative button.
        Activity reloaded = click(main("alice", 3), R.id.btMessage);
        for (Object[] m : messages) {
            AlertDialog handled = tapMessage(reloaded, (String) m[0]);
            assertTrue((String) m[0], handled.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility() != View.VISIBLE);
            handled.dismiss();
        }
        Activity friends = click(main("alice", 3), R.id.llMyFriend);
        // Refusing dave's request made no friendship, so dave is absent while carol still shows.
        assertTrue(shows(friends, "carol") && !screenText(friends).contains("dave"));
    }
}
