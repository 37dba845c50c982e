/*
 * End-to-end Robolectric tests that drive the association and activity detail screens, member
 * lists, notices and comments through the clicks a user would make, against the app's backend and
 * its seeded accounts and data. A test moves between screens by clicking, then calling startNext
 * or next to build the activity that was asked for, and back to return its result. Main screens
 * built by main() are kept in the static mains list, and noCrash destroys them after every test.
 * Uncaught exceptions from any thread are collected by a default handler installed in watchCrashes
 * and asserted empty only after teardown. The helpers create associations and activities through
 * the app's own create screens, so each test sets up its own server state.
 */
package com.lanvenix.lemang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.lanvenix.lemang.activity.ActivityDetailActivity;
import com.lanvenix.lemang.activity.BrowserActivity;
import com.lanvenix.lemang.activity.ImagePreviewActivity;
import com.lanvenix.lemang.activity.LoginActivity;
import com.lanvenix.lemang.activity.MainActivity;
import com.lanvenix.lemang.activity.MemberDetailActivity;
import com.lanvenix.lemang.activity.PersonalInfoActivity;
import com.lanvenix.lemang.model.CurrentUser;
import com.lanvenix.lemang.model.OrgnizationActivityData;
import com.lanvenix.lemang.model.SubjectData;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs of issue 13: association and activity details, members, notices, comments. */
public class DetailJobsTest extends AppTestBase {

    /** An exception on a background thread stops the app on a device: it fails the test. */
    private final List<Throwable> crashes = new CopyOnWriteArrayList<>();
    /**
     * The default handler that was in place before the test, so noCrash can put it back.
     */
    private Thread.UncaughtExceptionHandler handler;
    /** The main screens a test started, closed at its end (their tabs reset the app's list statics). */
    private static final List<ActivityController<MainActivity>> mains = new ArrayList<>();

    @Before
    public void watchCrashes() {
        // Saved before replacing it. Otherwise this test's lambda, holding its crash list, would
        // stay installed for every later test.
        handler = Thread.getDefaultUncaughtExceptionHandler();
        // Unwraps one level of cause so a wrapper exception is reported as its real error. The
        // throwable is recorded, not rethrown, so the test itself fails later in noCrash.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> crashes.add(e.getCause() != null ? e.getCause() : e));
    }

    @After
    public void noCrash() {
        for (ActivityController<MainActivity> main : mains) {
            // Takes each main screen through its whole lifecycle in controller order, so its tab
            // fragments run their teardown before the next test builds new ones.
            main.pause().stop().destroy();
        }
        // The list is static. Without clearing it, the next test would try to destroy these
        // controllers a second time.
        mains.clear();
        // Runs the work posted during destroy while the recording handler is still installed, so a
        // crash during teardown is still caught.
        settle();
        Thread.setDefaultUncaughtExceptionHandler(handler);
        // Asserted only after the handler is restored, so a failing test never leaves the
        // recording handler behind.
        assertTrue("the app crashed: " + crashes, crashes.isEmpty());
    }

    // ------------------------------------------------------------------ 1. association detail

    @Test
    public void associationDetailShowsItsDataActivitiesAndShares() {
        Activity org = open(1, "Hiking Club");
        String text = screenText(org);
        for (String s : new String[] {"Weekend hikes in the hills around Northfield.", "Student Centre, room 101", "50", "(3)",
                "Spring Hike", "Hiking Club meeting"}) {
            assertTrue(s + " in " + text, text.contains(s));
        }
        // Exactly three member photos are added to the photo strip.
        assertEquals(3, ((ViewGroup) org.findViewById(R.id.mtdMemberPhoto)).getChildCount());
        // The layout's default icon is 48 px wide, the server's logo is larger.
        assertTrue("the logo was loaded", bitmap(org, R.id.lvLogo).getWidth() > 48);
        // The share text is the association's name alone, with nothing added.
        assertEquals("Hiking Club", sharedText(org));
        // openRow pages through the association's activity list with its more row, so the activity
        // is found even if it is not on the first page.
        Activity act = openRow(org, (ListView) org.findViewById(R.id.lvActivity), "Spring Hike");
        assertTrue(act instanceof ActivityDetailActivity);
        assertEquals("Spring Hike", ((TextView) act.findViewById(R.id.tvName)).getText().toString());
    }

    // ------------------------------------------------------------------ 2. favourite and apply (association)

    @Test
    public void favouriteAndApplyToAnAssociation() {
        login("erin", "erin123");
        // The association is created by a different user, so the user who then applies is not its
        // creator.
        createOrg("Kite Flyers");
        signOut();
        login("dave", "dave123");
        Activity page = open(1, "Kite Flyers");
        // A second page is loaded before the first one favourites. Its like button is still
        // enabled, so clicking it tests the refusal from the backend, not a disabled button.
        Activity second = open(1, "Kite Flyers");
        assertEquals("only admins publish notices", View.INVISIBLE, page.findViewById(R.id.btCreateNotice).getVisibility());
        page.findViewById(R.id.btSign).performClick();
        assertEquals("Join request succeeded", toast());
        page.findViewById(R.id.btSign).performClick();
        assertEquals("Already applied to this organization", toast());
        page.findViewById(R.id.btLike).performClick();
        assertEquals("Add to favorites succeeded", toast());
        // A successful favourite disables the button on that page only.
        assertFalse(page.findViewById(R.id.btLike).isEnabled());
        second.findViewById(R.id.btLike).performClick();
        assertEquals("Organization already in favorites", toast());
        // The creator, logging in on a page opened as a guest, is refused.
        signOut();
        Activity own = open(1, "Kite Flyers");
        own.findViewById(R.id.btSign).performClick();
        // As a guest, tapping sign-up opens the login screen. The creator logs in there, and the
        // same page, never reopened, then sends the request as that user.
        loginThere(startNext(own), "erin", "erin123");
        own.findViewById(R.id.btSign).performClick();
        assertEquals("You cannot apply to your own organization", toast());
    }

    // ------------------------------------------------------------------ 3. members and admins

    @Test
    public void membersProfileAndAdminSetAndCancelledByTheCreator() throws Exception {
        Activity org = open(1, "Hiking Club");
        org.findViewById(R.id.llMemberContainer).performClick();
        // The extra defaults to -1, so a missing creatorId fails here. The value 1 is the seeded
        // founder's user id.
        assertEquals(1, shadowOf(org).peekNextStartedActivity().getLongExtra("creatorId", -1)); // alice
        // The expected text fixes the order of the members screen: founder, school and campus, the
        // admins section, then the members section.
        assertTrue(screenText(startNext(org)).contains("Founder | alice | Northfield University | North Campus | Admins | bob | Members | alice | bob | carol"));
        login("erin", "erin123");
        Activity act = open(2, "Open Mic Night");
        act.findViewById(R.id.ibShowMemberList).performClick();
        // next is used instead of startNext so the controller is kept, and the page can be paused
        // and resumed later to reload it.
        ActivityController<Activity> page = next(act);
        Activity members = page.get();
        assertTrue(members instanceof MemberDetailActivity);
        assertEquals("erin", ((TextView) members.findViewById(R.id.tvInitiatorId)).getText().toString());
        // A fresh activity has no admins, so the empty label shows.
        assertEquals(View.VISIBLE, members.findViewById(R.id.tvEmptySocietyAdmin).getVisibility());
        assertEquals("[alice]", texts(members.findViewById(R.id.gvMembers)).toString());
        Activity profile = openCell(members, R.id.gvMembers, 0);
        assertTrue(profile instanceof PersonalInfoActivity);
        assertTrue(screenText(profile).contains("alice_wx"));
        TextView admin = profile.findViewById(R.id.tvSetToAdmin);
        // The same view is used both to set and to remove admin, and its text switches with the
        // state, as the next assertion checks.
        admin.performClick();
        assertEquals("Set as admin succeeded", toast());
        assertEquals("Remove admin", admin.getText().toString());
        // Back on the members page, which reloads: alice is an admin; the creator removes her again.
        page.pause().resume();
        settle();
        assertEquals("[alice]", texts(members.findViewById(R.id.gvAdmins)).toString());
        // The profile is now opened from the admins grid, and it still shows the remove action.
        profile = openCell(members, R.id.gvAdmins, 0);
        admin = profile.findViewById(R.id.tvSetToAdmin);
        assertEquals("Remove admin", admin.getText().toString());
        admin.performClick();
        assertEquals("Remove admin succeeded", toast());
        page.pause().resume();
        settle();
        // After removal the admins grid is empty again and the empty label is back.
        assertEquals("[]", texts(members.findViewById(R.id.gvAdmins)).toString());
        assertEquals(View.VISIBLE, members.findViewById(R.id.tvEmptySocietyAdmin).getVisibility());
    }

    // ------------------------------------------------------------------ 4. notice

    @Test
    public void adminPublishesANoticeShownInTheAssociationsActivities() {
        login("erin", "erin123");
        createOrg("Lakeside Gliders");
        Activity org = open(1, "Lakeside Gliders");
        // The creator of an association counts as its admin, so the notice button is visible,
        // unlike for the guest in the test above.
        assertEquals(View.VISIBLE, org.findViewById(R.id.btCreateNotice).getVisibility());
        org.findViewById(R.id.btCreateNotice).performClick();
        // A notice goes through the same two screens as an activity: a summary with name and
        // introduction, then the detail form.
        Activity summary = startNext(org);
        type(summary, R.id.etEnterActivityName, "Glider meeting");
        type(summary, R.id.etEnterActivityIntro, "We plan the season in room 5.");
        summary.findViewById(R.id.btDone).performClick();
        Activity detail = startNext(summary);
        finishDetail(detail, "Room 5");
        // Results are handed back one step at a time, detail to summary and then summary to the
        // association page. Only then does the page's list show the new notice.
        back(detail, summary);
        back(summary, org);
        assertTrue(screenText(org), screenText(org).contains("Glider meeting"));
    }

    // ------------------------------------------------------------------ 5. activity detail

    @Test
    public void activityDetailShowsItsDataAndShares() {
        Activity act = open(2, "Spring Hike");
        String text = screenText(act);
        for (String s : new String[] {"Spring Hike", "3/30", "Meeting point 1", "公开", "2030-05-01 08:00:00 - 2030-05-01 17:00:00",
                "A day on the ridge trail. Bring water and lunch.", "Well organised", "(2)"}) {
            assertTrue(s + " in " + text, text.contains(s));
        }
        // Popularity is read from its own view, because a bare "1" in the joined screen text would
        // match almost anything.
        assertEquals("1", ((TextView) act.findViewById(R.id.tvPopularity)).getText().toString());
        assertEquals(4f, ((RatingBar) act.findViewById(R.id.rbComment)).getRating(), 0.01);
        assertEquals(4.5f, ((RatingBar) act.findViewById(R.id.rbScore)).getRating(), 0.01);
        assertEquals(3, ((ViewGroup) act.findViewById(R.id.mtdMemberPhoto)).getChildCount());
        // With no link set the more button is hidden. It appears only after a link is added in the
        // next test.
        assertEquals(View.GONE, act.findViewById(R.id.ibMore).getVisibility());
        assertEquals("Spring Hike", sharedText(act));
    }

    @Test
    public void favouriteApplyAndLinkOfAnActivity() throws Exception {
        login("erin", "erin123");
        // Created by another user, so the later sign-up and favourite are not refused as the
        // user's own.
        createActivity("Kite Day");
        signOut();
        login("dave", "dave123");
        Activity page = open(2, "Kite Day");
        Activity second = open(2, "Kite Day");
        page.findViewById(R.id.btSign).performClick();
        assertEquals("Sign-up succeeded", toast());
        page.findViewById(R.id.btSign).performClick();
        assertEquals("Already applied to this activity", toast());
        page.findViewById(R.id.btLike).performClick();
        assertEquals("Add to favorites succeeded", toast());
        // Popularity counts favourites, so it rises from 0 to 1 on this page.
        assertEquals("1", ((TextView) page.findViewById(R.id.tvPopularity)).getText().toString());
        second.findViewById(R.id.btLike).performClick();
        assertEquals("Activity already in favorites", toast());
        // The organiser gives the activity a web page; the page opens in the in-app browser.
        long id = page.getIntent().getLongExtra("id", -1);
        // The link is changed over HTTP outside the app, as another client would do. The page is
        // then reopened because the open one loaded its data before the change.
        assertEquals(200, put("/activity/" + id, "{\"linkUrl\":\"http://app.portal.example/kite\"}"));
        page = open(2, "Kite Day");
        page.findViewById(R.id.ibMore).performClick();
        Activity browser = startNext(page);
        assertTrue(browser instanceof BrowserActivity);
        assertEquals("http://app.portal.example/kite", shadowOf((WebView) browser.findViewById(R.id.wvContent)).getLastLoadedUrl());
        signOut();
        Activity own = open(2, "Kite Day");
        // Same flow as for the association: a guest tap leads to login, and the creator's retry on
        // that page is refused.
        own.findViewById(R.id.btSign).performClick();
        loginThere(startNext(own), "erin", "erin123");
        own.findViewById(R.id.btSign).performClick();
        assertEquals("You cannot apply to your own activity", toast());
    }

    // ------------------------------------------------------------------ 6. comments

    @Test
    public void commentsWritePagePhotoAndDelete() {
        login("erin", "erin123");
        createActivity("Kite Night");
        Activity act = open(2, "Kite Night");
        act.findViewById(R.id.btComment).performClick();
        Activity write = startNext(act);
        // An empty comment is rejected with a toast before anything is sent.
        write.findViewById(R.id.btOk).performClick();
        assertEquals("Write your comment here", toast());
        ((RatingBar) write.findViewById(R.id.rbScore)).setRating(4);
        type(write, R.id.etWriteComment, "Lanterns on the kites");
        write.findViewById(R.id.tvUpload).performClick();
        Activity chooser = startNext(write);
        // Choosing the gallery starts a picker, which is answered with a media content URI.
        chooser.findViewById(R.id.choose_from_gallery).performClick();
        shadowOf(chooser).receiveResult(shadowOf(chooser).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        // The chooser then starts another activity. It is answered with an 80×80 bitmap in the
        // "data" extra, the form a camera or crop result takes.
        shadowOf(chooser).receiveResult(shadowOf(chooser).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(80, 80, Bitmap.Config.ARGB_8888)));
        // The chooser finishes by itself once it has the image, which may take a moment. The test
        // waits for that before handing its result back.
        waitFor(chooser::isFinishing);
        back(chooser, write);
        assertEquals(1, ((GridView) write.findViewById(R.id.gvUploadPhoto)).getAdapter().getCount());
        write.findViewById(R.id.btOk).performClick();
        // Sending is asynchronous, and the write screen finishes only after it succeeds.
        waitFor(write::isFinishing);
        back(write, act);
        assertTrue(screenText(act).contains("Lanterns on the kites"));

        act.findViewById(R.id.llActivityComment).performClick();
        Activity comments = startNext(act);
        // Ten more comments make 11 in all, one more than the first page shows.
        for (int i = 1; i <= 10; i++) {
            comments.findViewById(R.id.btComment).performClick();
            write = startNext(comments);
            type(write, R.id.etWriteComment, "Comment " + i);
            write.findViewById(R.id.btOk).performClick();
            waitFor(write::isFinishing);
            back(write, comments);
        }
        ListView lv = comments.findViewById(R.id.lvComment);
        // The first page holds 10 comments plus the more row. After loading the next page, row 10
        // is the oldest comment, so the list is newest first.
        assertEquals("10 rows and more", 11, lv.getAdapter().getCount());
        assertTrue(more(lv));
        View last = row(lv, 10);
        assertEquals("Lanterns on the kites", ((TextView) last.findViewById(R.id.tvCommentContent)).getText().toString());
        assertEquals(4f, ((RatingBar) last.findViewById(R.id.rbComment)).getRating(), 0.01);
        GridView photos = last.findViewById(R.id.cgvCommentPhotos);
        // Taps the first photo cell of that comment, passing the position also as the id.
        photos.performItemClick(photos.getAdapter().getView(0, null, photos), 0, 0);
        Activity preview = startNext(comments);
        assertTrue(preview instanceof ImagePreviewActivity);
        assertTrue(preview.getIntent().getStringExtra(ImagePreviewActivity.INTENT_IMAGE_PATH).contains("/upload/comment/"));
        assertNotNull("the photo was loaded", bitmap(preview, R.id.image));

        // Row 0 is the newest comment, "Comment 10". The confirmation dialog's positive button
        // performs the deletion.
        row(lv, 0).findViewById(R.id.ibRecycleBin).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals("Comment deleted", toast());
        // The expected 10 is the 11 comments less the deleted one, so the more row is gone once
        // every page is loaded.
        assertEquals(10, lv.getAdapter().getCount());
        assertFalse(texts(lv).contains("Comment 10"));
    }

    @Test
    public void aNonMemberIsToldOnlyMembersCanComment() {
        login("dave", "dave123");
        // The seeded activity does not count this user as a member, so commenting is refused with
        // a toast.
        Activity act = open(2, "Spring Hike");
        act.findViewById(R.id.btComment).performClick();
        assertEquals("Only members can comment", toast());
        // The refusal only shows a toast, and no write screen is started.
        assertEquals(null, shadowOf(act).getNextStartedActivity());
    }

    // ------------------------------------------------------------------ helpers

    /** Logs out as the Me tab does, then the app starts again without a user. */
    void signOut() {
        // The user is cleared with the application context, as no screen of the Me tab is open
        // here.
        CurrentUser.getInstance().logout(RuntimeEnvironment.getApplication());
        logOut();
    }

    static MainActivity main(int tab) {
        // setup runs create, start and resume. The controller is kept in mains so noCrash can
        // destroy it.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        mains.add(controller);
        MainActivity main = controller.get();
        // Lets the first tab finish loading before switching, so its work does not land on the
        // newly chosen tab.
        settle();
        ((FragmentTabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(tab);
        settle();
        return main;
    }

    /** Opens the row titled name of the Associations (tab 1) or Activities (tab 2) list, pulled to refresh. */
    static Activity open(int tab, String name) {
        MainActivity main = main(tab);
        // Only the visible fragment, which is the chosen tab's, is refreshed. Calling onRefresh
        // directly stands for the pull gesture.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f.isVisible() && f instanceof SwipeRefreshLayout.OnRefreshListener) {
                ((SwipeRefreshLayout.OnRefreshListener) f).onRefresh();
            }
        }
        // Advances the main looper's clock by a second so work posted with a delay also runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ListView lv = main.findViewById(tab == 1 ? R.id.lvOrgnization : R.id.lvActivity);
        // Waits until the adapter holds more than two entries, so data rows have arrived and not
        // just the list's fixed entries.
        waitFor(() -> lv.getAdapter().getCount() > 2);
        return openRow(main, lv, name);
    }

    static Activity openRow(Activity from, ListView lv, String name) {
        // Scans every loaded row, then loads the next page through the more row, until the name is
        // found or no more row is left.
        do {
            ListAdapter a = lv.getAdapter();
            for (int i = 0; i < a.getCount(); i++) {
                // View type 0 marks data rows, and a null item is skipped, so the more row and
                // other entries are never matched.
                if (a.getItemViewType(i) == 0 && a.getItem(i) != null && name.equals(title(a.getItem(i)))) {
                    lv.performItemClick(a.getView(i, null, lv), i, i);
                    return startNext(from);
                }
            }
        } while (more(lv));
        // The message lists every loaded title and the adapter count to show what was there
        // instead.
        throw new AssertionError("no row " + name + " in " + texts(lv) + " count " + lv.getAdapter().getCount());
    }

    static String title(Object item) {
        // Anything that is not a SubjectData is cast to OrgnizationActivityData, so an item of any
        // other type throws ClassCastException.
        return item instanceof SubjectData ? ((SubjectData) item).mName
                : ((OrgnizationActivityData) item).mActivityTitle;
    }

    /** Taps the "more" row at the end of a list, if there is one. */
    static boolean more(ListView lv) {
        ListAdapter a = lv.getAdapter();
        // A fresh view of the last position is built. If it has no llMore view, the last row is a
        // data row and there is nothing more to load.
        View more = a.getView(a.getCount() - 1, null, lv).findViewById(R.id.llMore);
        if (more == null) {
            return false;
        }
        more.performClick();
        // Lets the next page be appended before the caller reads the adapter again.
        settle();
        return true;
    }

    /** Starts the activity that the given one asked for, keeping its controller. */
    @SuppressWarnings("unchecked")
    static ActivityController<Activity> next(Activity from) throws ClassNotFoundException {
        // getNextStartedActivity removes the intent from the queue, so the same request is not
        // started twice.
        Intent intent = shadowOf(from).getNextStartedActivity();
        ActivityController<Activity> c = Robolectric.buildActivity(
                (Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent).setup();
        settle();
        return c;
    }

    static Bitmap bitmap(Activity a, int imageViewId) {
        BitmapDrawable d = (BitmapDrawable) ((ImageView) a.findViewById(imageViewId)).getDrawable();
        // Returns null when the view has no drawable. A drawable that is not a BitmapDrawable
        // fails the cast.
        return d == null ? null : d.getBitmap();
    }

    static View row(ListView lv, int i) {
        // Builds a fresh, unattached view, so rows that would be off screen can still be
        // inspected.
        return lv.getAdapter().getView(i, null, lv);
    }

    static Activity openCell(Activity from, int gridId, int i) {
        GridView gv = from.findViewById(gridId);
        // The cell is tapped with its position also used as the id, and the screen it asks for is
        // started.
        gv.performItemClick(gv.getAdapter().getView(i, null, gv), i, i);
        return startNext(from);
    }

    /** The text the share button hands to the share chooser. */
    static String sharedText(Activity a) {
        a.findViewById(R.id.btShare).performClick();
        Intent chooser = shadowOf(a).getNextStartedActivity();
        // The share chooser wraps the actual send intent under EXTRA_INTENT, and the text is read
        // from that inner intent.
        return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
    }

    static String toast() {
        // Settles first, because a toast can be posted after the click that caused it.
        settle();
        return ShadowToast.getTextOfLatestToast();
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Logs in on the login screen the app opened, and hands its result back. */
    static void loginThere(Activity login, String name, String pwd) {
        assertTrue(login instanceof LoginActivity);
        type(login, R.id.etAccount, name);
        type(login, R.id.etPassword, pwd);
        login.findViewById(R.id.btLogin).performClick();
        waitFor(() -> CurrentUser.getInstance().isLoggedIn());
        // Checked again so the test fails right here if the user is still not logged in.
        assertTrue(CurrentUser.getInstance().isLoggedIn());
    }

    /** Chooses the first entry of a spinner in its dialog, as a user does. */
    static void pick(Activity a, int id) {
        settle();
        a.findViewById(id).performClick();
        // clickOnItem(0) chooses the first entry of the dialog the spinner opened.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        settle();
    }

    /** Hands the result of the finished activity back to the one that started it. */
    static void back(Activity from, Activity to) {
        // Only a finishing activity has a final result to hand back.
        assertTrue(from.getClass().getSimpleName() + " finished", from.isFinishing());
        // The finished activity's own intent is passed back, so the request it answers can be
        // matched.
        shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
        settle();
    }

    /** Creates an association of the current user from the Associations tab's "+". */
    static void createOrg(String name) {
        MainActivity main = main(1);
        main.findViewById(R.id.btAddOrg).performClick();
        Activity create = startNext(main);
        type(create, R.id.etEnterOrgName, name);
        type(create, R.id.etEnterOrgIntro, name + " meets every weekend on the lawn.");
        // Campus and department are chosen before Done, as the form needs both.
        pick(create, R.id.spinnerCampus);
        pick(create, R.id.spinnerDepart);
        create.findViewById(R.id.btDone).performClick();
        waitFor(create::isFinishing);
        assertTrue(create.isFinishing());
    }

    /** Creates a personal activity of the current user from the Activities tab's "+". */
    static void createActivity(String name) {
        MainActivity main = main(2);
        // The "+" on the Activities tab has the same btAddOrg id as the one on the Associations
        // tab.
        main.findViewById(R.id.btAddOrg).performClick();
        Activity summary = startNext(main);
        type(summary, R.id.etEnterActivityName, name);
        type(summary, R.id.etEnterActivityIntro, name + ": bring a kite and a friend.");
        summary.findViewById(R.id.btDone).performClick();
        Activity detail = startNext(summary);
        // Personal makes the activity the user's own rather than an association's.
        detail.findViewById(R.id.radioPersonal).performClick();
        finishDetail(detail, "The lawn");
    }

    static void finishDetail(Activity detail, String address) {
        type(detail, R.id.etActivityAddress, address);
        // A people limit of 20 is entered as text, since the field is an EditText.
        type(detail, R.id.etPeopleLimit, "20");
        pick(detail, R.id.spinnerCampus);
        pick(detail, R.id.spinnerDepart);
        detail.findViewById(R.id.btDone).performClick();
        waitFor(detail::isFinishing);
        assertTrue(detail.isFinishing());
    }

    /** A PUT to the server stand-in, as another client of the service would send it. */
    static int put(String path, String json) throws Exception {
        // The path is appended to the API base, for example "/activity/5" for the activity with id
        // 5.
        HttpURLConnection c = (HttpURLConnection) new URL("http://backend.example:8080/quickstart/api/v1" + path).openConnection();
        c.setRequestMethod("PUT");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
        c.getOutputStream().write(json.getBytes(StandardCharsets.UTF_8));
        // getResponseCode sends the request and blocks until the status arrives, which the caller
        // compares with 200.
        return c.getResponseCode();
    }
}
