/*
 * Runs the account flows end to end under Robolectric, checking screens, toasts, the stored user
 * and the records the server keeps. Static helpers walk between screens: a click records a started
 * intent, open builds that activity and notes its request code in requests, and back returns the
 * finished screen's result to its caller. So open must follow the click that started something,
 * and back must follow that screen's finish. The default uncaught-exception handler is swapped for
 * each test, so a background failure fails the test. CurrentUser is shared by every screen within
 * one test.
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
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.FragmentTabHost;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.lanvenix.lemang.activity.ChoosePictureActivity;
import com.lanvenix.lemang.activity.LoginActivity;
import com.lanvenix.lemang.activity.MainActivity;
import com.lanvenix.lemang.activity.RegisterActivity;
import com.lanvenix.lemang.fragment.FragmentUser;
import com.lanvenix.lemang.model.CurrentUser;
import com.lanvenix.lemang.model.UserData;
import com.lanvenix.lemang.widget.CustomSpinner;


import org.json.JSONObject;

import com.lanvenix.lemang.utils.BitmapUtil;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs of the account: log in, register, the Me tab, my account, identity, mobile, choosing a picture. */
public class AccountJobsTest extends AppTestBase {

    /** An exception on a background thread (an AsyncTask's) ends the app on a device. */
    final List<String> crashes = new ArrayList<>();
    /**
     * The handler in place before the test, put back in noCrash.
     */
    Thread.UncaughtExceptionHandler before;

    @Before
    public void catchCrashes() {
        before = Thread.getDefaultUncaughtExceptionHandler();
        // Stores the cause when there is one, so a wrapped exception shows the error that started
        // it.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> crashes.add(String.valueOf(e.getCause() != null ? e.getCause() : e)));
    }

    @After
    public void noCrash() {
        // Restored before the assert, so a failing test does not leave this handler for the next
        // one; comparing against "[]" puts every recorded crash in the failure message.
        Thread.setDefaultUncaughtExceptionHandler(before);
        assertEquals("[]", crashes.toString());
    }

    // ------------------------------------------------------------------ helpers shared with SettingsJobsTest

    /** The main screen on its Me tab. */
    static ActivityController<MainActivity> meTab() {
        // setup takes the activity through create, start and resume, as a launch would.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        settle();
        ((FragmentTabHost) main.get().findViewById(android.R.id.tabhost)).setCurrentTab(3);
        // Tab index 3 is the Me tab; settling again lets it finish showing.
        settle();
        return main;
    }

    /** The request code each opened screen was started with (-1: no result asked for). */
    static final Map<Activity, Integer> requests = new WeakHashMap<>();

    /** Starts the screen that `from` asked for last. */
    @SuppressWarnings("unchecked")
    static ActivityController<Activity> open(Activity from) {
        // Taking the started intent consumes it, so each open uses up one start; if nothing was
        // started, the message names the activity.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull(from + " opened nothing", next);
        try {
            // The class comes from the intent's component, and the intent itself is passed on, so
            // the new screen reads the same extras.
            ActivityController<Activity> c = Robolectric.buildActivity(
                    (Class<Activity>) Class.forName(next.getComponent().getClassName()), next).setup();
            ShadowActivity.IntentForResult asked = shadowOf(from).getNextStartedActivityForResult();
            // The same intent must also head the for-result record, so the request code taken
            // belongs to this start.
            assertTrue(asked.intent == next);
            // Weak keys let finished screens drop out once collected; back reads this code.
            requests.put(c.get(), asked.requestCode);
            settle();
            return c;
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    /** Clicks the view with the given id and opens the screen it asks for. */
    static ActivityController<Activity> tap(Activity from, int id) {
        click(from, id);
        return open(from);
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        settle();
    }

    /** The finished screen's result goes back to the screen that asked for it, which comes to the front again. */
    static void back(ActivityController<? extends Activity> to, Activity done) {
        assertTrue(done + " is still open", done.isFinishing());
        // Pausing first and delivering the result before resume follows a device's order, so the
        // caller's onActivityResult runs before its onResume.
        to.pause();
        // Screens missing from the map count as 0, and -1 marks a plain start whose caller gets
        // nothing; example: a screen opened for result with code 2 has its result code and intent
        // handed back.
        if (requests.getOrDefault(done, 0) >= 0) {
            shadowOf(to.get()).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
        }
        to.resume();
        settle();
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Picks entry i of a spinner through its dialog. */
    static void pick(Activity a, int spinnerId, int i) {
        ((CustomSpinner) a.findViewById(spinnerId)).performClick();
        // Row i of the dialog is caller position i, which CustomSpinner turns into adapter item i
        // + 1, past the prompt.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(i);
        settle();
    }

    static String str(int... ids) {
        StringBuilder b = new StringBuilder();
        for (int id : ids) {
            // Texts join with nothing between them, matching toasts built from two strings; for
            // example, please_choose followed by located_school gives one message.
            b.append(RuntimeEnvironment.getApplication().getString(id));
        }
        return b.toString();
    }

    /** Clicks and expects a toast. */
    static void toast(Activity a, int id, String expected) {
        // Reset so that a toast left by an earlier step cannot pass the assert.
        ShadowToast.reset();
        click(a, id);
        assertEquals(expected, ShadowToast.getTextOfLatestToast());
    }

    static String screen(ActivityController<? extends Activity> c) {
        return screenText(c.get());
    }

    /** Registers a new account from the Me tab's login button and is logged in with it; returns the main screen. */
    static ActivityController<MainActivity> register(String name, String pwd) {
        ActivityController<MainActivity> main = meTab();
        // With nobody logged in, this button starts the login screen; when someone is logged in it
        // asks for confirmation first.
        click(main.get(), R.id.btLogout);
        ActivityController<Activity> login = open(main.get());
        ActivityController<Activity> reg = tap(login.get(), R.id.btRegister);
        Activity r = reg.get();
        // A count above 1 means the schools have arrived beyond the prompt item.
        waitFor(() -> ((CustomSpinner) r.findViewById(R.id.spinnerSchool)).getCount() > 1);
        type(r, R.id.etAccount, name);
        type(r, R.id.etPassword, pwd);
        type(r, R.id.etConfirmPassword, pwd);
        pick(r, R.id.spinnerSchool, 1);             // Riverside University
        // The campus and college lists load only after a school is picked, so the wait is on the
        // college list.
        waitFor(() -> ((CustomSpinner) r.findViewById(R.id.spinnerCollege)).getCount() > 1);
        pick(r, R.id.spinnerCampus, 0);             // Main Campus
        pick(r, R.id.spinnerCollege, 0);            // Physics
        click(r, R.id.btRegister);
        waitFor(r::isFinishing);
        // Registration finishes first, login then finishes on its result, and the main screen gets
        // login's result last.
        back(login, r);
        waitFor(login.get()::isFinishing);
        back(main, login.get());
        return main;
    }

    // ------------------------------------------------------------------ job 1

    @Test
    public void logInFromMeTab() {
        ActivityController<MainActivity> main = meTab();
        click(main.get(), R.id.btLogout);
        ActivityController<Activity> login = open(main.get());
        Activity l = login.get();
        assertTrue(l instanceof LoginActivity);
        // Each missing field has its own toast, checked in order: the account, then the password,
        // then the two together.
        toast(l, R.id.btLogin, str(R.string.inputaccount));
        type(l, R.id.etAccount, "alice");
        toast(l, R.id.btLogin, str(R.string.inputpassword));
        type(l, R.id.etPassword, "wrong1");
        toast(l, R.id.btLogin, str(R.string.account_error));
        // A wrong password leaves the login screen open.
        assertFalse(l.isFinishing());

        type(l, R.id.etPassword, "alice123");
        click(l, R.id.btLogin);
        waitFor(l::isFinishing);
        back(main, l);
        // Screen text separates the fields with " | ", so name, level, school and signature read
        // as one run.
        assertTrue(screen(main), screen(main).contains("Alice | 1 | Northfield University | Hello, I am Alice."));
    }

    @Test
    public void registerFromLoginScreen() {
        ActivityController<MainActivity> main = meTab();
        click(main.get(), R.id.btLogout);
        ActivityController<Activity> login = open(main.get());
        Activity r = tap(login.get(), R.id.btRegister).get();
        assertTrue(r instanceof RegisterActivity);
        toast(r, R.id.btRegister, str(R.string.inputaccount));
        type(r, R.id.etAccount, "u5reg");
        toast(r, R.id.btRegister, str(R.string.inputpassword));
        type(r, R.id.etPassword, "abc12");
        // A five-character password is refused; six characters pass the length check.
        toast(r, R.id.btRegister, str(R.string.check_input_pwd_length_hint));
        type(r, R.id.etPassword, "abc123");
        toast(r, R.id.btRegister, str(R.string.inputconfirmpassword));
        type(r, R.id.etConfirmPassword, "abc124");
        toast(r, R.id.btRegister, str(R.string.pwd_not_same));
        type(r, R.id.etConfirmPassword, "abc123");
        // School, campus and college are demanded in that order, and each is checked only after
        // the one before it is picked.
        toast(r, R.id.btRegister, str(R.string.please_choose, R.string.located_school));
        pick(r, R.id.spinnerSchool, 0);
        waitFor(() -> ((CustomSpinner) r.findViewById(R.id.spinnerCollege)).getCount() > 1);
        toast(r, R.id.btRegister, str(R.string.please_choose, R.string.located_campus));
        // Caller position 1 for the campus and 2 for the college pick the second campus and the
        // third college, checked at the end as South Campus and Fine Arts.
        pick(r, R.id.spinnerCampus, 1);
        toast(r, R.id.btRegister, str(R.string.please_choose, R.string.located_depart));
        pick(r, R.id.spinnerCollege, 2);
        click(r, R.id.btRegister);
        waitFor(r::isFinishing);
        assertEquals(str(R.string.register, R.string.success), ShadowToast.getTextOfLatestToast());

        back(login, r);
        waitFor(login.get()::isFinishing);
        back(main, login.get());
        assertTrue(CurrentUser.getInstance().isLoggedIn());
        // The new account comes back logged in, shown as Freshman at the school picked.
        assertTrue(screen(main), screen(main).contains("u5reg | Freshman | Northfield University"));
        UserData ud = CurrentUser.getInstance().get();
        assertEquals(Arrays.asList("South Campus", "Fine Arts"), Arrays.asList(ud.mArea, ud.mDepart));
    }

    // ------------------------------------------------------------------ job 2 (and forgot password of job 1)

    @Test
    public void meTabSummaryThenLogOut() throws Exception {
        login("bob", "bob123");
        ActivityController<MainActivity> main = meTab();
        Activity m = main.get();
        // -1 means a loaded bitmap has replaced the resource, so the wait lasts until the user's
        // photo arrives.
        waitFor(() -> res(m, R.id.lvPhoto) == -1);
        assertEquals(-1, res(m, R.id.lvPhoto));
        assertTrue(screen(main), screen(main).contains("Bob | 1 | Northfield University | Hello, I am Bob. | Not verified | Bound"));
        assertEquals(R.drawable.male, res(m, R.id.ivUserSex));
        // The identity is not verified yet, so verifying is enabled; the mobile is already bound,
        // so binding is disabled.
        assertTrue(m.findViewById(R.id.btUserAuth).isEnabled());
        assertFalse(m.findViewById(R.id.btBindMobile).isEnabled());

        click(m, R.id.btLogout);
        // Logging out asks first, and the positive button confirms it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        assertFalse(screen(main).contains("Bob"));
        // After logout the same button shows the login image and starts the login screen.
        assertEquals(R.drawable.login, res(m, R.id.btLogout));
        click(m, R.id.btLogout);
        Activity login = open(m).get();
        assertTrue(login instanceof LoginActivity);
        // The login screen is filled with the last user's login name.
        assertEquals("bob", ((EditText) login.findViewById(R.id.etAccount)).getText().toString());
        // a failed login keeps the user's name; a reset is for the typed account alone
        type(login, R.id.etAccount, "alice");
        type(login, R.id.etPassword, "wrong1");
        toast(login, R.id.btLogin, str(R.string.account_error));
        assertEquals("bob", CurrentUser.getInstance().get().mLoginName);
        // A reset for an account the server does not know is refused with this text.
        toast(login, R.id.btForgetPwd, "Log in first: no such account");
        type(login, R.id.etAccount, "bob");
        toast(login, R.id.btForgetPwd, str(R.string.reset_pwd, R.string.success));
        // The reset sends the account's password by SMS to the bound number.
        assertTrue(lastSms("13800000002").contains("bob123"));
    }

    // ------------------------------------------------------------------ job 3

    @Test
    public void myAccountEditsReachServerAndSurviveRestart() {
        // A fresh account keeps these edits away from the accounts other tests read.
        ActivityController<MainActivity> main = register("u5edit", "abc123");
        ActivityController<Activity> acc = tap(main.get(), R.id.llMyAccount);
        int[] rows = {R.id.llNickName, R.id.llSignature, R.id.llQQ, R.id.llWeChatNo};
        String[] values = {"Nick Five", "Signing five", "55555", "5050"};
        for (int i = 0; i < rows.length; i++) {
            // Each row opens a one-field editor; Done saves the value and closes it.
            Activity ed = tap(acc.get(), rows[i]).get();
            if (i == 0) {
                // Only the nickname is tried empty, and it is refused with a toast.
                type(ed, R.id.etContent, "");
                toast(ed, R.id.btDone, str(R.string.please_enter, R.string.nickname));
            }
            type(ed, R.id.etContent, values[i]);
            click(ed, R.id.btDone);
            waitFor(ed::isFinishing);
            back(acc, ed);
        }
        click(acc.get(), R.id.llSex);
        // Item 1 of the sex dialog is Female.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        waitFor(() -> screen(acc).contains(str(R.string.female)));

        Activity school = tap(acc.get(), R.id.llSchool).get();
        waitFor(() -> ((CustomSpinner) school.findViewById(R.id.spinnerSchool)).getCount() > 1);
        // The school screen demands school, campus and college in order, just as registration
        // does.
        toast(school, R.id.btDone, str(R.string.please_choose, R.string.located_school));
        pick(school, R.id.spinnerSchool, 2);
        waitFor(() -> ((CustomSpinner) school.findViewById(R.id.spinnerCollege)).getCount() > 1);
        toast(school, R.id.btDone, str(R.string.please_choose, R.string.located_campus));
        pick(school, R.id.spinnerCampus, 0);
        toast(school, R.id.btDone, str(R.string.please_choose, R.string.located_depart));
        pick(school, R.id.spinnerCollege, 1);
        click(school, R.id.btDone);
        waitFor(school::isFinishing);
        back(acc, school);
        String[] shown = {"Nick Five", "Signing five", "Female", "Lakeside Institute of Technology", "Design", "55555", "5050"};
        shows(screen(acc), shown);

        // Back finishes My account, and back then hands its result to the main screen.
        acc.get().onBackPressed();
        back(main, acc.get());
        String me = "Nick Five | Freshman | Lakeside Institute of Technology | Signing five";
        assertTrue(screen(main), screen(main).contains(me));
        assertEquals(R.drawable.female, res(main.get(), R.id.ivUserSex));

        // a restart of the app reads the saved user
        CurrentUser.getInstance().get().clone(new UserData());
        // Reset so the new Me tab does not take its data as already loaded.
        FragmentUser.mbDataLoaded = false;
        ActivityController<MainActivity> again = meTab();
        assertTrue(screen(again), screen(again).contains(me));
        shows(screen(tap(again.get(), R.id.llMyAccount)), shown);
        // the server has them too: log in anew and open My account
        login("u5edit", "abc123");
        shows(screen(tap(meTab().get(), R.id.llMyAccount)), shown);
    }

    static void shows(String screen, String... parts) {
        for (String part : parts) {
            // The trailing " |" lets the last field match, and "| part |" matches only whole
            // fields: "Design" would not match inside "Designer".
            assertTrue(part + " not in: " + screen, (screen + " |").contains("| " + part + " |"));
        }
    }

    /** The resource an image view shows, or -1 for a loaded bitmap. */
    static int res(Activity a, int id) {
        return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    // ------------------------------------------------------------------ job 4

    @Test
    public void verifyIdentityThenBindMobile() throws Exception {
        ActivityController<MainActivity> main = register("u5auth", "abc123");
        click(main.get(), R.id.btUserAuth);
        ActivityController<Activity> auth = open(main.get());
        Activity a = auth.get();
        // The photo, name and student id are demanded in that order.
        toast(a, R.id.btOk, str(R.string.please, R.string.upload_photo));
        click(a, R.id.rlUploadPhoto);
        takePicture(auth);
        toast(a, R.id.btOk, str(R.string.please_enter, R.string.name));
        type(a, R.id.etName, "Five Auth");
        toast(a, R.id.btOk, str(R.string.please_enter, R.string.student_id));
        type(a, R.id.etStudentId, "2015005");
        click(a, R.id.btOk);
        waitFor(a::isFinishing);
        assertEquals(str(R.string.authentication, R.string.success), ShadowToast.getTextOfLatestToast());
        back(main, a);
        // After submitting, the Me tab shows the verification as pending.
        assertTrue(screen(main), screen(main).contains(str(R.string.authing)));

        Activity b = tap(main.get(), R.id.btBindMobile).get();
        // Both sending a code and finishing need a phone number.
        toast(b, R.id.btSendAuthMms, str(R.string.please_enter, R.string.phone_num));
        toast(b, R.id.btDone, str(R.string.please_enter, R.string.phone_num));
        type(b, R.id.etPhoneNum, "13900000055");
        toast(b, R.id.btSendAuthMms, str(R.string.send_auth_mms, R.string.success));
        toast(b, R.id.btDone, str(R.string.please_enter_auth_code));
        type(b, R.id.etAuthCode, "12345");
        toast(b, R.id.btDone, str(R.string.wrong_auth_code_hint));
        // Keeps only the digits of the SMS, which form the code that was sent.
        type(b, R.id.etAuthCode, lastSms("13900000055").replaceAll("\\D", ""));
        type(b, R.id.etPhoneNum, "13900000066");   // the code is for the number it was sent to
        toast(b, R.id.btDone, str(R.string.wrong_auth_code_hint));
        type(b, R.id.etPhoneNum, "13900000055");
        click(b, R.id.btDone);
        waitFor(b::isFinishing);
        assertEquals(str(R.string.bind_mobile, R.string.success), ShadowToast.getTextOfLatestToast());
        back(main, b);
        assertTrue(screen(main), screen(main).contains(str(R.string.is_bound)));
        assertFalse(main.get().findViewById(R.id.btBindMobile).isEnabled());

        // A new login reloads the user from the server, so the fields below prove the server
        // stored them.
        login("u5auth", "abc123");
        UserData ud = CurrentUser.getInstance().get();
        assertEquals(Arrays.asList("Five Auth", "2015005"), Arrays.asList(ud.mFullName, ud.mCode));
        shows(screen(tap(meTab().get(), R.id.llMyAccount)), str(R.string.authing_user), "13900000055");
    }

    /** In the picture chooser that `caller` opened: the camera takes a photo, which is cropped and handed back. */
    static void takePicture(ActivityController<? extends Activity> caller) {
        Activity chooser = open(caller.get()).get();
        assertTrue(chooser instanceof ChoosePictureActivity);
        click(chooser, R.id.take_picture);
        Intent camera = shadowOf(chooser).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera answers with no data, so the chooser must use the output URI it gave the
        // camera, and crop checks that this URI is what gets cropped.
        shadowOf(chooser).receiveResult(camera, Activity.RESULT_OK, null);
        crop(chooser, (Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        back(caller, chooser);
    }

    /** Answers the crop request for `source` with a cropped bitmap; the chooser saves it and closes. */
    static void crop(Activity chooser, Uri source) {
        Intent crop = shadowOf(chooser).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertEquals(source, crop.getData());
        // Sized as the crop request asked through outputX and outputY.
        Bitmap cropped = Bitmap.createBitmap(crop.getIntExtra("outputX", 0), crop.getIntExtra("outputY", 0), Bitmap.Config.ARGB_8888);
        // The cropped bitmap travels under the data extra.
        shadowOf(chooser).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
        waitFor(chooser::isFinishing);
    }

    /** The text of the last SMS the server stand-in sent to the number (the user reads it on the phone). */
    static String lastSms(String to) {
        // Scans every record and keeps overwriting, so the last matching SMS wins; null means none
        // matched.
        String text = null;
        for (JSONObject r : serverRecords()) {
            if ("sms".equals(r.optString("kind")) && to.equals(r.optString("to"))) {
                text = r.optString("text");
            }
        }
        return text;
    }

    // ------------------------------------------------------------------ job 6, with the photo of job 3

    @Test
    public void choosePictureForMyAccountPhoto() throws Exception {
        ActivityController<MainActivity> main = register("u5photo", "abc123");
        // A new account shows the default logo.
        assertEquals(R.drawable.user_logo, res(main.get(), R.id.lvPhoto));
        ActivityController<Activity> acc = tap(main.get(), R.id.llMyAccount);
        click(acc.get(), R.id.rlUploadPhoto);
        ActivityController<Activity> choosing = open(acc.get());
        click(choosing.get(), R.id.take_picture);
        Intent camera = shadowOf(choosing.get()).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri photo = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertNotNull(photo);
        // the chooser is recreated while the camera runs, which answers without a data URI
        Activity chooser = choosing.recreate().get();
        shadowOf(chooser).receiveResult(camera, Activity.RESULT_OK, null);
        Intent cropPhoto = shadowOf(chooser).getNextStartedActivityForResult().intent;
        assertEquals(photo, cropPhoto.getData());
        // A cancelled crop leaves the chooser open for another try.
        shadowOf(chooser).receiveResult(cropPhoto, Activity.RESULT_CANCELED, null);
        assertFalse(chooser.isFinishing());

        click(chooser, R.id.choose_from_gallery);
        Intent gallery = shadowOf(chooser).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        Uri picked = Uri.parse("content://media/external/images/media/5");
        // The gallery answers with a content URI as its data.
        shadowOf(chooser).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picked));
        // this crop step answers with the path of the file it wrote
        Intent crop = shadowOf(chooser).getNextStartedActivityForResult().intent;
        assertEquals(picked, crop.getData());
        // Writes a real file, so the chooser can read the path it is handed.
        String croppedPath = BitmapUtil.saveBmpToSd(Bitmap.createBitmap(80, 80, Bitmap.Config.ARGB_8888), BitmapUtil.TMP_DIR, "cropped.png", 100);
        shadowOf(chooser).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("filePath", croppedPath));
        waitFor(chooser::isFinishing);
        // The chooser's result carries the URI of its saved copy, which must be a file under
        // BitmapUtil.DIR.
        File saved = new File(shadowOf(chooser).getResultIntent().getData().getPath());
        assertTrue(saved + "", saved.isFile() && saved.getPath().startsWith(BitmapUtil.DIR));

        back(acc, chooser);
        // The change toast appears once the upload has finished.
        waitFor(() -> str(R.string.change, R.string.success).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(-1, res(acc.get(), R.id.lvPersonalPhoto));
        // Downloading the stored photo URL and comparing bytes proves the server holds the same
        // image.
        try (InputStream in = new URL(CurrentUser.getInstance().get().mPhotoPath).openStream()) {
            assertTrue(Arrays.equals(Files.readAllBytes(saved.toPath()), in.readAllBytes()));
        }
        acc.get().onBackPressed();
        back(main, acc.get());
        waitFor(() -> res(main.get(), R.id.lvPhoto) == -1);
        assertEquals(-1, res(main.get(), R.id.lvPhoto));
    }

    // ------------------------------------------------------------------ job 3: the full school list (reached from creating an association)

    @Test
    public void schoolListFiltersAsTyped() {
        login("alice", "alice123");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        ((FragmentTabHost) main.get().findViewById(android.R.id.tabhost)).setCurrentTab(1);
        // Settles after switching to tab 1, which holds the add-association button.
        settle();
        ActivityController<Activity> create = tap(main.get(), R.id.btAddOrg);
        Activity list = tap(create.get(), R.id.btSchool).get();
        ListView lv = (ListView) list.findViewById(R.id.lvSchools);
        // Three schools in all.
        waitFor(() -> lv.getCount() == 3);
        assertEquals(3, lv.getCount());
        // Filtering is case-sensitive and matches anywhere in the name: "Riv" finds one school,
        // "riv" none, and "Univ" the two universities.
        type(list, R.id.etSearch, "Riv");
        assertEquals(1, lv.getCount());
        type(list, R.id.etSearch, "riv");
        assertEquals(0, lv.getCount());
        type(list, R.id.etSearch, "Univ");
        assertEquals(2, lv.getCount());
        // Row 1 of the filtered list is Riverside University, as the create screen then shows.
        shadowOf(lv).performItemClick(1);
        back(create, list);
        assertTrue(screen(create), screen(create).contains("School | Riverside University | Choose school | Campus"));
        CustomSpinner campus = (CustomSpinner) create.get().findViewById(R.id.spinnerCampus);
        // Choosing a school loads its campuses; item 1 is the first real campus after the prompt.
        waitFor(() -> campus.getCount() > 1);
        assertEquals("Main Campus", campus.getAdapter().getItem(1));
        pick(create.get(), R.id.spinnerSchool, 0); // a pick in the school spinner reloads the chosen school's lists
        waitFor(() -> campus.getCount() > 1);
        assertEquals("Main Campus", campus.getAdapter().getItem(1));
    }
}
