/*
 * Drives the settings screen, reached from the Me tab, through each of its jobs: changing the
 * password, sending feedback, the help guide, about us and the update check. Password and feedback
 * are checked both by the toasts the screens show and by their effect on the in-memory server,
 * that is, a later login and the stored feedback record. The version check edits the server's seed
 * data for one request and then restores it.
 */
package com.lanvenix.lemang;

import static com.lanvenix.lemang.AccountJobsTest.back;
import static com.lanvenix.lemang.AccountJobsTest.click;
import static com.lanvenix.lemang.AccountJobsTest.meTab;
import static com.lanvenix.lemang.AccountJobsTest.register;
import static com.lanvenix.lemang.AccountJobsTest.str;
import static com.lanvenix.lemang.AccountJobsTest.tap;
import static com.lanvenix.lemang.AccountJobsTest.toast;
import static com.lanvenix.lemang.AccountJobsTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.lanvenix.lemang.activity.AboutUsActivity;
import com.lanvenix.lemang.activity.GuideActivity;



import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Jobs of the settings screen (Me tab, settings button): password, feedback, help, about us, version check. */
public class SettingsJobsTest extends AppTestBase {

    /**
     * Taps the settings button on the main screen held by the controller, and returns the
     * controller of the settings activity that the tap starts.
     */
    static ActivityController<Activity> settings(ActivityController<?> main) {
        return tap(main.get(), R.id.ibSetting);
    }

    @Test
    public void changePassword() {
        // The steps below follow the screen's checks in order, and each toast names the first rule
        // the current input breaks: empty old password, wrong old password, empty new password,
        // length, empty confirmation, mismatch, and new equal to old.
        ActivityController<Activity> set = settings(register("u5pwd", "abc123"));
        Activity p = tap(set.get(), R.id.llModifyPwd).get();
        toast(p, R.id.btOk, str(R.string.input_old_pwd));
        type(p, R.id.etOldPwd, "abc999");
        toast(p, R.id.btOk, str(R.string.old_pwd_error));
        type(p, R.id.etOldPwd, "abc123");
        toast(p, R.id.btOk, str(R.string.input_new_password));
        // Five characters give the length toast, while the six of abc123 pass it.
        type(p, R.id.etNewPassword, "abc12");
        toast(p, R.id.btOk, str(R.string.check_input_pwd_length_hint));
        type(p, R.id.etNewPassword, "abc123");
        toast(p, R.id.btOk, str(R.string.input_confirm_new_password));
        type(p, R.id.etConfirmNewPassword, "abc456");
        toast(p, R.id.btOk, str(R.string.pwd_not_same));
        type(p, R.id.etConfirmNewPassword, "abc123");
        toast(p, R.id.btOk, str(R.string.new_pwd_same_as_old_pwd_error));
        type(p, R.id.etNewPassword, "abc456");
        type(p, R.id.etConfirmNewPassword, "abc456");
        click(p, R.id.btOk);
        // The change goes to the server, so the test waits for the screen to finish before it
        // reads the success toast.
        waitFor(p::isFinishing);
        assertEquals(str(R.string.modify_pwd, R.string.success), ShadowToast.getTextOfLatestToast());
        back(set, p);
        Activity again = tap(set.get(), R.id.llModifyPwd).get(); // a second change in the same run
        // The old password is now abc456, so this change gets through only if the first change
        // replaced the password the app checks against.
        type(again, R.id.etOldPwd, "abc456");
        type(again, R.id.etNewPassword, "abc789");
        type(again, R.id.etConfirmNewPassword, "abc789");
        click(again, R.id.btOk);
        waitFor(again::isFinishing);
        assertEquals(str(R.string.modify_pwd, R.string.success), ShadowToast.getTextOfLatestToast());
        // Logging in with the final password proves the server stored it, since the user search
        // answers 401 unless the password matches.
        login("u5pwd", "abc789");
    }

    @Test
    public void feedbackHelpAndAboutUs() throws Exception {
        login("alice", "alice123");
        ActivityController<Activity> set = settings(meTab());
        Activity f = tap(set.get(), R.id.llFeedback).get();
        // The screen stops an empty feedback with the please-enter toast.
        toast(f, R.id.btDone, str(R.string.please_enter, R.string.your_feedback));
        type(f, R.id.etContent, "u5 likes the app");
        click(f, R.id.btDone);
        waitFor(f::isFinishing);
        assertEquals(str(R.string.commit, R.string.success), ShadowToast.getTextOfLatestToast());
        // The server keeps each feedback as a record holding its text, so the record list must
        // contain this exact sentence.
        assertTrue(serverRecords().stream().anyMatch(r -> "u5 likes the app".equals(r.optString("text"))));
        back(set, f);

        ActivityController<Activity> help = tap(set.get(), R.id.llQuestion);
        Activity guide = tap(help.get(), R.id.tvHelp).get();
        // Opened from help, the guide carries the question-screen origin in its intent.
        assertEquals(GuideActivity.FROM_QUESTION_ACTIVITY, guide.getIntent().getIntExtra(GuideActivity.INTENT_FROM_TYPE, -1));
        ViewPager pager = (ViewPager) guide.findViewById(R.id.vpGuide);
        // Index 3 is the fourth page, which the test takes as the last, where the go-now button
        // shows.
        pager.setCurrentItem(3);
        settle();
        goNow(pager).performClick();
        // Started from help, go-now only finishes the guide and starts nothing, whereas on a first
        // launch it leads on to the main screen.
        assertTrue(guide.isFinishing());
        assertEquals(null, shadowOf(guide).getNextStartedActivity());
        back(help, guide);
        help.get().onBackPressed();
        back(set, help.get());

        Activity about = tap(set.get(), R.id.llAboutUs).get();
        assertTrue(about instanceof AboutUsActivity);
        assertTrue(screenText(about).contains(str(R.string.lbl_about_text)));
    }

    @Test
    public void versionCheck() throws Exception {
        login("alice", "alice123");
        Activity set = settings(meTab()).get();
        toast(set, R.id.llVersionUpdate, str(R.string.already_latest_version));

        // The server answers system/version with the seed's version object itself, so changing it
        // here changes the next answer. The finally block puts 1.0 back, so later checks see the
        // latest version again even if the click throws.
        JSONObject version = ReflectionHelpers.<JSONObject>getField(serverApi(), "seed").getJSONObject("version");
        version.put("version", "1.1");
        try {
            click(set, R.id.llVersionUpdate);
        } finally {
            version.put("version", "1.0");
        }
        // A newer version makes the screen show a dialog instead of a toast, and its positive
        // button opens the seed's update link in a view intent.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(str(R.string.have_new_version), shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        Intent browser = shadowOf(set).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(version.getString("updateLink"), browser.getDataString());
    }

    /** The guide's go-now button, on its last page. */
    static View goNow(View v) {
        // Searches depth first, with children before the view itself, and returns the first
        // ImageButton met in child order, or null when there is none.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = goNow(((ViewGroup) v).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return v instanceof ImageButton ? v : null;
    }
}
