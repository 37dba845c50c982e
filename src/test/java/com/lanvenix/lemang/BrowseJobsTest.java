/*
 * Drives the app's launch and browsing screens end to end. Each test opens screens with
 * Robolectric, taps views as a user would, and waits with await until data loaded from the server
 * appears. Tests that need many rows first create them through http, create and newUser, then
 * remove them in a finally block with delete, so later tests see only the seeded data. main clears
 * the static caches of the tab fragments before opening MainActivity and keeps its controller in
 * shown, which the activities test uses to destroy the screen. rows, first and tapMore read the
 * ListView children that are laid out, which the tall screen qualifier makes cover a whole page.
 */
package com.lanvenix.lemang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import org.robolectric.android.controller.ActivityController;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvenix.lemang.activity.ActivityDetailActivity;
import com.lanvenix.lemang.activity.AdvActivity;
import com.lanvenix.lemang.activity.BrowserActivity;
import com.lanvenix.lemang.activity.GuideActivity;
import com.lanvenix.lemang.activity.MainActivity;
import com.lanvenix.lemang.activity.NewsDetailActivity;
import com.lanvenix.lemang.activity.UniversityActivity;
import com.lanvenix.lemang.activity.WelcomeActivity;
import com.lanvenix.lemang.fragment.FragmentActiv;
import com.lanvenix.lemang.fragment.FragmentMain;
import com.lanvenix.lemang.fragment.FragmentOrgnizationList;
import com.umeng.message.PushAgent;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * Issue 12, "Jobs: launch and browse": each job as a user runs it from the launcher and the four tabs,
 * against the server stand-in. Rows for paging are made through the server's own requests and deleted.
 * A tall screen lets the lists lay out all rows of a page.
 */
@Config(qualifiers = "w360dp-h4000dp")
public class BrowseJobsTest extends AppTestBase {

    /**
     * Base of every path passed to http; these requests reach the server directly, without going
     * through the app.
     */
    static final String API = "http://backend.example:8080/quickstart/api/v1";
    /**
     * Text of a list's last row while another page can be loaded. Tests wait for it to know the
     * first page is in, and assert it is gone once all rows fit.
     */
    static final String MORE = "Tap to load more";

    @Test
    public void launchShowsTheGuideFirstThenTheAdForThreeSecondsThenTheMainScreen() throws Exception {
        // The device record count is taken before launch, so the check below can require exactly
        // one new record no matter how many earlier tests added.
        long devices = serverRecords("device");
        // The same WelcomeActivity leads to GuideActivity here and to AdvActivity on its second
        // start below, so the steps of this test must stay in this order.
        Activity guide = startNext(Robolectric.buildActivity(WelcomeActivity.class).setup().get());
        assertTrue(guide instanceof GuideActivity);
        ViewPager pager = (ViewPager) guide.findViewById(R.id.vpGuide);
        // Moves to the last page before looking for the ImageButton inside the pager; settle lets
        // that page be laid out.
        pager.setCurrentItem(pager.getAdapter().getCount() - 1);
        settle();
        find(pager, ImageButton.class).performClick();
        Activity main = startNext(guide);
        assertTrue(main instanceof MainActivity);
        assertTrue(screenText(main).endsWith("Home | Organizations | Activities | Me"));
        // Reads the private mEnabled field of the PushAgent instance by reflection, so renaming
        // that field breaks this check.
        assertTrue((Boolean) ReflectionHelpers.getField(PushAgent.getInstance(main), "mEnabled"));
        assertEquals(devices + 1, serverRecords("device"));

        Activity adv = startNext(Robolectric.buildActivity(WelcomeActivity.class).setup().get());
        assertTrue(adv instanceof AdvActivity);
        assertNotNull(((ImageView) adv.findViewById(R.id.image)).getDrawable());
        // Together, 2900 ms and then 200 ms bracket the three-second delay: nothing may start
        // before 2.9 s, and MainActivity must have started by 3.1 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertNull(shadowOf(adv).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(MainActivity.class.getName(), shadowOf(adv).getNextStartedActivity().getComponent().getClassName());
        assertTrue(adv.isFinishing());

        // Back during the ad leaves the app: the main screen does not open later
        Intent again = shadowOf(Robolectric.buildActivity(WelcomeActivity.class).setup().get()).getNextStartedActivity();
        assertEquals(AdvActivity.class.getName(), again.getComponent().getClassName());
        // The controller is kept so the screen can be paused, stopped and destroyed after back is
        // pressed.
        ActivityController<AdvActivity> left = Robolectric.buildActivity(AdvActivity.class, again).setup();
        settle();
        left.get().onBackPressed();
        left.pause().stop().destroy();
        // Idles past the three seconds; the null below shows the delayed start was dropped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        assertNull(shadowOf(left.get()).getNextStartedActivity());
    }

    @Test
    public void homeTabListsNewsRefreshesSwitchesToTheUniversityAndOpensAnItem() {
        // The logged-in user's university decides which items the Related view lists below.
        login("alice", "alice123"); // Northfield University
        MainActivity main = main();
        ListView list = (ListView) main.findViewById(R.id.lvMain);
        // Four items on first load; after the pull the count must still be four, which would fail
        // if a refresh appended to the list.
        await(() -> list.getCount() == 4);
        pull(main);
        await(() -> list.getCount() == 4);
        String all = screenText(main);
        assertTrue(all.contains("Riverside chess open") && all.contains("Welcome to lemang") && !all.contains(MORE));
        Button type = (Button) main.findViewById(R.id.btDisplayType);
        type.performClick();
        type.performClick(); // a second tap while the first list loads: all news, once each
        settle();
        // The two taps bring the view back to all news. Exactly four rows shows that the two
        // overlapping loads did not both add their items.
        assertEquals(4, list.getCount());
        // The third tap switches to the university's news: two items, with the button reading
        // Related.
        type.performClick();
        await(() -> list.getCount() == 2);
        assertEquals("Related", type.getText().toString());
        assertTrue(screenText(main).contains("Northfield sports week | A week of games on North Campus. | 2025-03-05 10:30:00"));
        assertFalse(screenText(main).contains("Riverside chess open"));

        // Clicks the first laid-out row at position 0; the detail screen must show that same
        // item's fields.
        list.performItemClick(list.getChildAt(0), 0, 0);
        Activity news = startNext(main);
        assertTrue(news instanceof NewsDetailActivity);
        assertEquals("Northfield sports week", text(news, R.id.tvContentTitle));
        assertEquals("Football, basketball and a fun run.\nSign up with the Hiking Club.", text(news, R.id.tvDesc));
        assertEquals("作者：alice  2025-03-05 10:30:00", text(news, R.id.tvCreatedBy));
        assertNotNull(((ImageView) news.findViewById(R.id.lvIcon)).getDrawable());
    }

    @Test
    public void portalButtonOpensTheInAppBrowser() {
        MainActivity main = main();
        // The home tab's portal button opens BrowserActivity; the loaded URL is read from the
        // WebView's Robolectric shadow.
        main.findViewById(R.id.ibMain).performClick();
        Activity browser = startNext(main);
        assertTrue(browser instanceof BrowserActivity);
        assertTrue(screenText(browser).startsWith("Portal"));
        assertEquals("http://app.portal.example", shadowOf((WebView) browser.findViewById(R.id.wvContent)).getLastLoadedUrl());
    }

    @Test
    public void associationsTabListsRefreshesPagesAndItsFilterMenuOpensTheSearch() throws Exception {
        // Tab index 1 is Organizations, in the order of the four tab labels checked in the launch
        // test.
        MainActivity main = tab(main(), 1);
        ListView list = (ListView) main.findViewById(R.id.lvOrgnization);
        // Waits for a seeded association, so the first load has finished before new rows are
        // added.
        await(() -> screenText(main).contains("Lakeside Student Union"));
        String uid = newUser();
        // Creates six associations, "Pgo3 0" to "Pgo3 5": %d takes the index, and the ids come
        // back in creation order.
        List<String> ids = create(uid, "association", 6, "\"name\":\"Pgo3 %d\",\"groupType\":\"Company\",\"tags\":\"Alpha;Beta\","
                + "\"peopleLimit\":30,\"regionLimit\":\"本校\"");
        try {
            // Bookmarks the last one created, so its row shows a Favorites count of 1.
            http("POST", "/bookmark/" + uid + "/group/" + ids.get(5), null);
            // The pull reloads the list so the new rows appear, with the newest, index 5, as the
            // first child.
            pull(main);
            await(() -> screenText(main).contains(MORE));
            View row = list.getChildAt(0);
            // The row's texts in depth-first order: title, region, labels with their counts, then
            // the tags split on ';'.
            assertEquals("Pgo3 5 | 本校 | Member limit: | 30 | Favorites: | 1 | Alpha | Beta", String.join(" | ", texts(row)));
            TextView title = (TextView) row.findViewById(R.id.tvTitle);
            // Index 2 of getCompoundDrawables is the right-hand drawable; for a group of type
            // Company the test expects buisness_icon.
            assertEquals(R.drawable.buisness_icon, shadowOf(title.getCompoundDrawables()[2]).getCreatedFromResId());
            // A page holds ten rows; six new rows plus the seeded ones overflow it, so the more
            // row appears and tapping it adds more.
            assertEquals(10, rows(list));
            tapMore(list);
            await(() -> rows(list) > 10);
        } finally {
            // The finally block deletes the rows even when an assertion fails, so later tests'
            // counts and first rows are not shifted.
            delete(uid, "association", ids);
        }

        main.findViewById(R.id.btFilter).performClick();
        // The filter's drop-down lives in its own window, which tapMenu searches. Choosing a tag
        // opens the search screen with that tag as its key.
        tapMenu(R.id.listViewTag, "Music");
        Activity byTag = startNext(main);
        await(() -> screenText(byTag).contains("Lakeside Student Union"));
        assertEquals("Music", text(byTag, R.id.etSearch));
        assertFalse(screenText(byTag).contains("Hiking Club"));
        main.findViewById(R.id.btFilter).performClick();
        tapMenu(R.id.listViewSchool, "Riverside University");
        Activity bySchool = startNext(main);
        await(() -> screenText(bySchool).contains("Green Volunteers"));
        assertTrue(screenText(bySchool).contains("Chess Club") && !screenText(bySchool).contains("Hiking Club"));
    }

    @Test
    public void searchOffersHotKeysRefusesAnEmptyKeySortsPagesAndKeepsItsHistory() throws Exception {
        String uid = newUser(), other = newUser();
        // Eleven, so that a search fills one page of ten plus one more row.
        List<String> ids = create(uid, "association", 11, "\"name\":\"Qsr3 %d\"");
        try {
            // Qsr3 1 is the newest by date, Qsr3 0 has the most members, Qsr3 10 the newest id
            http("PUT", "/association/" + ids.get(1), "{\"createdDate\":\"2031-01-01 00:00:00\"}");
            // A join request by the other user, then its approval by the creator, gives index 0
            // one more member than the rest. The request's body, element 1 of the result, is the
            // message id that the approval path needs.
            String msg = http("POST", "/user/" + other + "/request/association/" + ids.get(0), null)[1];
            http("POST", "/user/" + uid + "/approve/association/" + msg, null);
            MainActivity main = tab(main(), 1);
            main.findViewById(R.id.etSearch).performClick();
            Activity search = startNext(main);
            EditText key = (EditText) search.findViewById(R.id.etSearch);
            assertEquals("Search organizations", key.getHint().toString());
            await(() -> screenText(search).contains("Popular searches | Sports | Music | Photography | Volunteer | Games"));
            // A blank key only raises a toast; no search runs.
            search(key, " ");
            assertEquals("Please enter a keyword", ShadowToast.getTextOfLatestToast());

            ListView results = (ListView) search.findViewById(R.id.lvSearchResult);
            search(key, "Qsr3");
            await(() -> screenText(search).contains(MORE));
            // In the default order the last created, index 10, comes first.
            assertEquals("Qsr3 10", first(results));
            assertEquals(10, rows(results));
            tapMore(results);
            // After the more tap all eleven rows are listed and the more row is gone.
            await(() -> rows(results) == 11);
            assertFalse(screenText(search).contains(MORE));
            search.findViewById(R.id.btSortJoinCount).performClick();
            await(() -> "Qsr3 0".equals(first(results)));
            search.findViewById(R.id.btSortByDate).performClick();
            await(() -> "Qsr3 1".equals(first(results)));

            search(key, "zzqx3");
            await(() -> search.findViewById(R.id.tvNoSearchResult).isShown());
            assertTrue(screenText(search).endsWith("No results"));
            // Tapping the key field brings back the hot keys and the history.
            key.performClick(); // back to the hot keys and the history
            find(search.findViewById(R.id.tlSearchKeyContainer), "Volunteer").performClick();
            await(() -> screenText(search).contains("Green Volunteers"));
            search(key, "Hiking"); // a typed key after a hot key searches by name again
            await(() -> screenText(search).contains("Hiking Club"));
            key.performClick();
            ListView history = (ListView) search.findViewById(R.id.lvRecentlySearch);
            settle();
            List<String> keys = texts(history);
            // History lists keys newest first, each once; the blank key from earlier is not kept.
            assertEquals(List.of("Hiking", "Volunteer", "zzqx3", "Qsr3"), keys.subList(0, 4));
            assertEquals("Clear search history", keys.get(keys.size() - 1));
            // The history's last row is "Clear search history", reached through its llMore child;
            // afterwards the history is empty.
            tapMore(history);
            settle();
            assertEquals(0, history.getCount());
            // The id is added to ids so the finally block deletes it too. The test expects its tag
            // among the hot keys, and tapping that tag finds the club.
            ids.addAll(create(uid, "association", 1, "\"name\":\"Code Club\",\"tags\":\"C++\""));
            find(search.findViewById(R.id.tlSearchKeyContainer), "C++").performClick();
            await(() -> screenText(search).contains("Code Club"));
        } finally {
            delete(uid, "association", ids);
        }

        // The activities tab has its own search screen, with a different hint.
        MainActivity main = tab(main(), 2);
        main.findViewById(R.id.etSearch).performClick();
        Activity search = startNext(main);
        EditText key = (EditText) search.findViewById(R.id.etSearch);
        assertEquals("Search activities", key.getHint().toString());
        search(key, "Chess");
        await(() -> screenText(search).contains("Chess Night"));
    }

    @Test
    public void activitiesTabRotatesItsBannerOpensItsActivityRefreshesAndPages() throws Exception {
        MainActivity main = tab(main(), 2);
        ViewPager banner = (ViewPager) main.findViewById(R.id.ads_container);
        ListView list = (ListView) main.findViewById(R.id.lvActivity);
        // Waits until the banner has an adapter and the list shows a seeded activity.
        await(() -> banner.getAdapter() != null && screenText(main).contains("Open Mic Night"));
        assertEquals(0, banner.getCurrentItem());
        // Five seconds of looper time must move the banner on by exactly one page.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(1, banner.getCurrentItem());
        for (int i = 0; i < banner.getChildCount(); i++) {
            // Banner pages carry their index as a tag; the page tagged 1 is the one now shown.
            if (Integer.valueOf(1).equals(banner.getChildAt(i).getTag())) {
                banner.getChildAt(i).performClick();
            }
        }
        Activity detail = startNext(main);
        assertTrue(detail instanceof ActivityDetailActivity);
        assertTrue(screenText(detail).contains("Photo Walk")); // second by topOrder

        String uid = newUser();
        // Five activities. The assertion below expects the newest, "Pga3 4", at child index 1 of
        // the list.
        List<String> ids = create(uid, "activity", 5, "\"title\":\"Pga3 %d\",\"beginTime\":\"2030-01-01 10:00:00\","
                + "\"endTime\":\"2030-01-01 12:00:00\",\"tags\":\"Alpha\",\"regionLimit\":\"本校\"");
        try {
            pull(main);
            await(() -> screenText(main).contains(MORE));
            assertEquals("Pga3 4 | 2030-01-01 10:00:00 - 2030-01-01 12:00:00 | 本校 | Favorites: | 0 | Alpha",
                    String.join(" | ", texts(list.getChildAt(1))));
            assertEquals(10, rows(list));
            tapMore(list);
            await(() -> rows(list) > 10);
            // After the reload the banner holds more than one page.
            assertTrue(banner.getAdapter().getCount() > 1);
        } finally {
            delete(uid, "activity", ids);
        }
        // the banner stops with the screen
        int item = banner.getCurrentItem();
        // Destroying the main screen through shown must stop the banner's timer: six seconds later
        // the page is unchanged.
        shown.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(item, banner.getCurrentItem());
    }

    @Test
    public void universityLauncherShowsTheGridAndAUniversityPage() {
        // Queries the package manager for launcher entries of the app's package, to check that
        // UniversityActivity is one of them.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.lanvenix.lemang");
        List<String> entries = new ArrayList<>();
        for (ResolveInfo info : Robolectric.setupActivity(Activity.class).getPackageManager().queryIntentActivities(launcher, 0)) {
            entries.add(info.activityInfo.name);
        }
        assertTrue(entries.contains(UniversityActivity.class.getName()));
        Activity host = Robolectric.buildActivity(UniversityActivity.class).setup().get();
        GridView grid = (GridView) host.findViewById(R.id.gridview);
        // Three universities; a child count of three means every cell has been laid out.
        await(() -> grid.getChildCount() == 3);
        assertEquals("Northfield University | Riverside University | Lakeside Institute of Technology", screenText(host));
        // Clicking the second cell opens that university inside the same screen: the title changes
        // and the WebView loads its page.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        settle();
        assertEquals("Riverside University", text(host, R.id.tvTitle));
        assertTrue(host.findViewById(R.id.wvUniversityDetail).isShown());
        assertEquals("http://app.portal.example/university/2", shadowOf((WebView) host.findViewById(R.id.wvUniversityDetail)).getLastLoadedUrl());
    }

    // ---------------------------------------------------------------- helpers

    /** Starts the main screen as a new run of the app does: with no list loaded yet. */
    /** The main screen that main() opened last. */
    static ActivityController<MainActivity> shown;

    /**
     * The fragments' static flags and lists outlive an activity, so they are cleared first;
     * otherwise rows and loaded flags from an earlier test would carry over.
     */
    static MainActivity main() {
        FragmentMain.mbDataLoaded = false;
        FragmentMain.mShowDataList.clear();
        FragmentOrgnizationList.mbDataLoaded = false;
        FragmentOrgnizationList.mShowDataList.clear();
        FragmentActiv.mbDataLoaded = false;
        // The controller is kept in shown so a test can later end the screen's lifecycle.
        shown = Robolectric.buildActivity(MainActivity.class).setup();
        settle();
        return shown.get();
    }

    static MainActivity tab(MainActivity main, int index) {
        ((FragmentTabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(index);
        settle();
        return main;
    }

    /** Settles until the condition holds, and fails if it does not. */
    static void await(BooleanSupplier condition) {
        waitFor(condition);
        // waitFor does not fail on timeout, so the condition is checked once more here.
        assertTrue(condition.getAsBoolean());
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The data rows the list holds (not its header or its more row). */
    static int rows(ListView list) {
        int rows = 0;
        for (int i = 0; i < list.getCount(); i++) {
            // Only view type 0 counts as a data row. For example, ten items followed by a more row
            // give 10.
            rows += list.getAdapter().getItemViewType(i) == 0 ? 1 : 0;
        }
        return rows;
    }

    static String first(ListView list) {
        // Returns null when nothing is laid out; otherwise the first text of the top child, which
        // is its title.
        return list.getChildCount() == 0 ? null : texts(list.getChildAt(0)).get(0);
    }

    static void search(EditText key, String text) {
        key.setText(text);
        // IME_ACTION_SEARCH runs the field's editor-action handling, as pressing search on a
        // keyboard does.
        key.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        settle();
    }

    /** Pulls the list down; Robolectric runs no spinner animation, so its end hands on to the listener. */
    static void pull(Activity activity) {
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) activity.findViewById(R.id.swipe_refresh);
        // Every event shares the down time t, while event times advance, so the layout sees one
        // drag from y 50 to y 600.
        long t = SystemClock.uptimeMillis();
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 50, 0));
        for (int y = 60; y <= 600; y += 30) {
            swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, 100, 600, 0));
        // The drag itself must turn refreshing on. The listener is then called by hand through its
        // private field mListener, read by reflection.
        assertTrue(swipe.isRefreshing());
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipe, "mListener")).onRefresh();
        // Half a second lets the reload finish; refreshing must be off afterwards.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertFalse(swipe.isRefreshing());
    }

    /** Taps the last row of the list: "more", or "clear search history". */
    static void tapMore(ListView list) {
        // Uses the last laid-out child, so the whole list must fit on the tall screen.
        list.getChildAt(list.getChildCount() - 1).findViewById(R.id.llMore).performClick();
        settle();
    }

    /** Taps the row with this text in a list of the drop-down menu on screen. */
    static void tapMenu(int listId, String text) {
        settle();
        // A drop-down menu sits in its own window, so every root view known to WindowManagerGlobal
        // is searched.
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        for (String name : windows.getViewRootNames()) {
            ListView list = (ListView) windows.getRootView(name).findViewById(listId);
            // Roots that lack the list give null and are skipped.
            for (int i = 0; list != null && i < list.getChildCount(); i++) {
                if (texts(list.getChildAt(i)).contains(text)) {
                    list.performItemClick(list.getChildAt(i), i, i);
                    return;
                }
            }
        }
        // Reached only when no root shows a row with that text.
        fail("no menu row " + text);
    }

    static <T extends View> T find(View view, Class<T> type) {
        // Depth first: the view itself is tested before its children, and the first match wins.
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    static View find(View view, String text) {
        // Needs an exact text match on a single TextView.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** One request to the server stand-in: {status, body}. */
    static String[] http(String method, String path, String json) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(API + path).openConnection();
        c.setRequestMethod(method);
        if (json != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            c.getOutputStream().write(json.getBytes("UTF-8"));
        }
        // getResponseCode sends the request; for codes of 400 or more the body comes from the
        // error stream instead.
        int code = c.getResponseCode();
        InputStream in = code < 400 ? c.getInputStream() : c.getErrorStream();
        // The status as a string at index 0 and the body at index 1; a missing stream gives an
        // empty body.
        return new String[] {"" + code, in == null ? "" : new String(in.readAllBytes(), "UTF-8")};
    }

    static String newUser() throws Exception {
        // nanoTime makes the login name differ on every call; the response body is taken as the
        // new user's id.
        return http("POST", "/user", "{\"loginName\":\"b3u" + System.nanoTime() + "\",\"plainPassword\":\"pw1234\"}")[1];
    }

    /** n associations or activities by the user, oldest first; fields is a JSON fragment with %d for the index. */
    static List<String> create(String uid, String kind, int n, String fields) throws Exception {
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            // Each body is the fragment formatted with i plus createdBy. For example,
            // "\"name\":\"Qsr3 %d\"" with i = 2 gives {"name":"Qsr3 2","createdBy":{"id":uid}}.
            ids.add(http("POST", "/" + kind, "{" + String.format(fields, i) + ",\"createdBy\":{\"id\":" + uid + "}}")[1]);
        }
        return ids;
    }

    static void delete(String uid, String kind, List<String> ids) throws Exception {
        for (String id : ids) {
            // One request per id, sent through the creator's path; the status is not checked.
            http("DELETE", "/" + kind + "/" + id + "/by/" + uid, null);
        }
    }

    /** How many records of this kind the server stand-in keeps. */
    static long serverRecords(String kind) {
        // Counts the records whose "kind" field equals the given kind; records without that field
        // don't match.
        return serverRecords().stream().filter(r -> kind.equals(r.optString("kind"))).count();
    }
}
