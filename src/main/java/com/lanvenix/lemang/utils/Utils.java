/*
 * Holds the app's static helpers: screen navigation with a common slide animation, date strings,
 * SharedPreferences storage, and the REST client with its JSON parsing. Reads and writes go
 * through request, which adds Basic credentials and an Accept header, stores the trimmed body in a
 * HttpResponseData and returns the status. send maps that status to 0, 2 or the raw code. The
 * getData and fillDataList methods fetch with remoteQuery, a GET that returns the body on 200
 * only. parseList and parseItem turn the JSON into the model classes, and several of them compare
 * ids with CurrentUser.
 */
package com.lanvenix.lemang.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.NetworkInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Base64;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvenix.lemang.R;
import com.lanvenix.lemang.activity.ActivityDetailActivity;
import com.lanvenix.lemang.activity.BaseActivity;
import com.lanvenix.lemang.activity.ChoosePictureActivity;
import com.lanvenix.lemang.activity.InviteFriendActivity;
import com.lanvenix.lemang.activity.LoginActivity;
import com.lanvenix.lemang.activity.MainActivity;
import com.lanvenix.lemang.activity.OrgnizationDetailActivity;
import com.lanvenix.lemang.activity.PersonalInfoActivity;
import com.lanvenix.lemang.activity.SchoolSelectorActivity;
import com.lanvenix.lemang.inf.IDataEditor;
import com.lanvenix.lemang.model.ActivityData;
import com.lanvenix.lemang.model.ActivityDetailData;
import com.lanvenix.lemang.model.ActivityMembersDetailData;
import com.lanvenix.lemang.model.AdvData;
import com.lanvenix.lemang.model.AssociationMembersDetailData;
import com.lanvenix.lemang.model.CampusData;
import com.lanvenix.lemang.model.CurrentUser;
import com.lanvenix.lemang.model.Data;
import com.lanvenix.lemang.model.DepartData;
import com.lanvenix.lemang.model.DetailData;
import com.lanvenix.lemang.model.FilterChoiceData;
import com.lanvenix.lemang.model.FriendData;
import com.lanvenix.lemang.model.HttpResponseData;
import com.lanvenix.lemang.model.MessageData;
import com.lanvenix.lemang.model.MyAllMessageData;
import com.lanvenix.lemang.model.NewsData;
import com.lanvenix.lemang.model.OrgnizationActivityData;
import com.lanvenix.lemang.model.OrgnizationData;
import com.lanvenix.lemang.model.OrgnizationDetailHeaderData;
import com.lanvenix.lemang.model.SearchHistoryData;
import com.lanvenix.lemang.model.SearchKeyData;
import com.lanvenix.lemang.model.SubjectData;
import com.lanvenix.lemang.model.UserData;
import com.lanvenix.lemang.model.UserNameData;
import com.lanvenix.lemang.model.VersionData;
import com.lanvenix.lemang.poster.AsyncDataEditor;
import com.lanvenix.lemang.widget.InfoMessage;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static helpers: screens, dates, local storage, the REST server and its JSON.
 */
public class Utils {
	private static final String BASE = "http://backend.example:8080/quickstart/api/v1";
	/** Prefix of the relative resource paths (icons, photos) the server returns. */
	private static final String RES = "http://media.example:8080/quickstart/resources";
	private static final String PREFS_NAME = "lemang";
	private static final String KEY_USER = "currentUser";
	private static final String KEY_SEARCH_HISTORY = "searchHistory";
	private static final String KEY_SHOW_GUIDE = "showGuide";
	private static final int MAX_TAG_LENGTH = 10;

	// ---------------------------------------------------------------- UI

	public static void showToast(Context context, int resId) {
		InfoMessage.showMessage(context, resId);
	}

	/**
	 * The third argument is often a status code, so anything but LENGTH_LONG shows a short toast.
	 * A null text shows nothing.
	 */
	public static void showToast(Context context, String text, int duration) {
		if (text != null) {
			InfoMessage.showMessage(context, text,
					duration == Toast.LENGTH_LONG ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
		}
	}

	public static boolean checkNetworkStatus(Context context) {
		// getActiveNetworkInfo returns null when no network is active, which also counts as
		// offline.
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static void startActivityWithAnimation(Activity activity, Intent intent) {
		activity.startActivity(intent);
		// Must run right after starting the activity, otherwise the default transition plays.
		activity.overridePendingTransition(R.anim.anim_in_from_right, R.anim.anim_out_to_left);
	}

	public static void startActivityForResultWithAnimation(Activity activity, Intent intent, int requestCode) {
		activity.startActivityForResult(intent, requestCode);
		activity.overridePendingTransition(R.anim.anim_in_from_right, R.anim.anim_out_to_left);
	}

	/**
	 * Started through the fragment, so the result reaches the fragment's onActivityResult.
	 */
	public static void startActivityForResultWithAnimation(Fragment fragment, Activity activity, Intent intent,
			int requestCode) {
		fragment.startActivityForResult(intent, requestCode);
		activity.overridePendingTransition(R.anim.anim_in_from_right, R.anim.anim_out_to_left);
	}

	public static void gotoLogin(Activity activity) {
		// The result comes back with MainActivity.REQUEST_LOGIN, whichever activity started it.
		startActivityForResultWithAnimation(activity, new Intent(activity, LoginActivity.class),
				MainActivity.REQUEST_LOGIN);
	}

	public static void gotoLogin(Fragment fragment, Activity activity) {
		startActivityForResultWithAnimation(fragment, activity, new Intent(activity, LoginActivity.class),
				MainActivity.REQUEST_LOGIN);
	}

	public static void gotoActivityDetail(ActivityData ad, Activity activity) {
		gotoDetail(activity, new Intent(activity, ActivityDetailActivity.class), ad.mId, ad.mName);
	}

	public static void gotoActivityDetail(OrgnizationActivityData oad, Activity activity) {
		gotoDetail(activity, new Intent(activity, ActivityDetailActivity.class), oad.mId, oad.mActivityTitle);
	}

	public static void gotoOrgDetail(OrgnizationData od, Activity activity) {
		Intent intent = new Intent(activity, OrgnizationDetailActivity.class);
		intent.putExtra(BaseActivity.INTENT_TYPE, od.mOrgType);
		gotoDetail(activity, intent, od.mId, od.mName);
	}

	private static void gotoDetail(Activity activity, Intent intent, long id, String title) {
		// Every detail screen gets the subject id and title the same way; gotoOrgDetail adds the
		// org type first.
		intent.putExtra(BaseActivity.INTENT_ID, id);
		intent.putExtra(BaseActivity.INTENT_TITLE, title);
		startActivityWithAnimation(activity, intent);
	}

	public static void gotoSchoolSelector(Activity activity) {
		startActivityForResultWithAnimation(activity, new Intent(activity, SchoolSelectorActivity.class),
				BaseActivity.REQ_CODE_GET_SELECTED_UNIVERSITY);
	}

	public static void gotoChoosePicture(Activity activity, int width, int height, int requestCode) {
		Intent intent = new Intent(activity, ChoosePictureActivity.class);
		intent.putExtra(ChoosePictureActivity.EXTRA_IMG_WIDTH, width);
		intent.putExtra(ChoosePictureActivity.EXTRA_IMG_HEIGHT, height);
		activity.startActivityForResult(intent, requestCode);
	}

	/**
	 * Returns the file the camera is asked to write, since its result may carry no data.
	 */
	public static Uri gotoTakePicture(Activity activity, int requestCode) {
		// The name comes from the current milliseconds, so each capture gets a new file in
		// TMP_DIR.
		Uri uri = Uri.fromFile(new File(BitmapUtil.TMP_DIR + "/" + System.currentTimeMillis() + ".jpg"));
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		activity.startActivityForResult(intent, requestCode);
		return uri;
	}

	/**
	 * Before KitKat the gallery crops into outUri itself (reqPick); from KitKat on it only picks
	 * (reqPickKitkat) and the caller crops afterwards.
	 */
	public static void gotoImageSelector(Activity activity, Uri outUri, int width, int height, int reqPick,
			int reqPickKitkat) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
			putCropExtras(intent, width, height);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, outUri);
			// false makes the gallery write the crop to outUri and not return the bitmap in the
			// result intent.
			intent.putExtra("return-data", false);
			activity.startActivityForResult(intent, reqPick);
		} else {
			Intent intent = new Intent(Intent.ACTION_PICK);
			intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
			activity.startActivityForResult(intent, reqPickKitkat);
		}
	}

	public static void gotoCropImage(Activity activity, Uri srcUri, int width, int height, int requestCode) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(srcUri, "image/*");
		putCropExtras(intent, width, height);
		// true returns the cropped bitmap in the result intent and not in a file.
		intent.putExtra("return-data", true);
		activity.startActivityForResult(intent, requestCode);
	}

	/**
	 * The aspect ratio equals the output size, e.g. 200 by 100 asks for a 2:1 crop scaled to
	 * 200x100 pixels.
	 */
	private static void putCropExtras(Intent intent, int width, int height) {
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", width);
		intent.putExtra("aspectY", height);
		intent.putExtra("outputX", width);
		intent.putExtra("outputY", height);
	}

	/**
	 * PersonalInfoActivity looks the user up by the name passed as its title.
	 */
	public static void showMemberProfile(Activity activity, String userName, int fromType, boolean isCreator,
			boolean isAdmin, int subjectType, long subjectId) {
		Intent intent = new Intent(activity, PersonalInfoActivity.class);
		intent.putExtra(BaseActivity.INTENT_TITLE, userName);
		intent.putExtra(PersonalInfoActivity.INTENT_FROM_TYPE, fromType);
		intent.putExtra(PersonalInfoActivity.INTENT_IS_CREATOR, isCreator);
		intent.putExtra(PersonalInfoActivity.INTENT_IS_ADMIN, isAdmin);
		intent.putExtra(PersonalInfoActivity.INTENT_SUBJECT_TYPE, subjectType);
		intent.putExtra(PersonalInfoActivity.INTENT_SUBJECT_ID, subjectId);
		startActivityWithAnimation(activity, intent);
	}

	public static void inviteToActivity(Activity activity, long activityId) {
		invite(activity, activityId, BaseActivity.SUBJECT_TYPE_ACTIVITY);
	}

	public static void inviteToOrg(Activity activity, long orgId) {
		invite(activity, orgId, BaseActivity.SUBJECT_TYPE_ORG);
	}

	/**
	 * Opens the current user's friend list in invite mode for the given subject.
	 */
	private static void invite(Activity activity, long subjectId, int inviteType) {
		Intent intent = new Intent(activity, InviteFriendActivity.class);
		// INTENT_ID carries the current user's id for the friend list; the subject id travels in
		// INTENT_TYPE_INVITER_ID.
		intent.putExtra(BaseActivity.INTENT_ID, CurrentUser.getInstance().get().mId);
		intent.putExtra(InviteFriendActivity.INTENT_TYPE_INVITER_ID, subjectId);
		intent.putExtra(BaseActivity.INTENT_INVITE_TYPE, inviteType);
		startActivityWithAnimation(activity, intent);
	}

	public static void showShare(Activity activity, String text) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, text);
		// A null title lets the system chooser show its default heading.
		activity.startActivity(Intent.createChooser(intent, null));
	}

	/**
	 * The title goes into the text view; the icon into the layout's image view, or above the text
	 * when the layout has none.
	 */
	public static View getTabItemView(Context context, LayoutInflater inflater, int imageRes, int titleRes) {
		// With a null root, the layout's own root layout params are not applied.
		View view = inflater.inflate(R.layout.tab_item_view, null);
		TextView tv = (TextView) view.findViewById(R.id.textview);
		tv.setText(titleRes);
		if (view instanceof ViewGroup) {
			ViewGroup vg = (ViewGroup) view;
			for (int i = 0; i < vg.getChildCount(); i++) {
				if (vg.getChildAt(i) instanceof ImageView) {
					((ImageView) vg.getChildAt(i)).setImageResource(imageRes);
					return view;
				}
			}
		}
		tv.setCompoundDrawablesWithIntrinsicBounds(0, imageRes, 0, 0);
		return view;
	}

	public static void fillTags(Context context, LinearLayout llTags, List<String> tags) {
		// Cleared first so repeated calls replace the tags and do not add to them; a null list
		// leaves the layout empty.
		llTags.removeAllViews();
		if (tags == null) {
			return;
		}
		float textSize = context.getResources().getDimension(R.dimen.tag_font_size);
		for (String tag : tags) {
			TextView tv = new TextView(context);
			tv.setText(tag);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			tv.setBackgroundResource(R.drawable.tag_background);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			// The gap equals half the text size, e.g. 24px text gives 12px between tags.
			lp.rightMargin = (int) (textSize / 2);
			llTags.addView(tv, lp);
		}
	}

	/**
	 * Drawable id for "MALE" or "FEMALE"; 0 (no icon) otherwise.
	 */
	public static int getSex(Context context, String sex) {
		// The match is exact and case-sensitive, so "male" or null gives 0.
		if ("FEMALE".equals(sex)) {
			return R.drawable.female;
		}
		return "MALE".equals(sex) ? R.drawable.male : 0;
	}

	public static int getMemberThumbnailSize(Context context) {
		return context.getResources().getDimensionPixelSize(R.dimen.member_img_width);
	}

	public static int getPhotoSize(Context context) {
		return context.getResources().getDimensionPixelSize(R.dimen.standard_img_width);
	}

	public static String getStringWithoutNull(String s) {
		return s == null ? "" : s;
	}

	/**
	 * Path segment of an org type in the org's activity list URL.
	 */
	public static String getOrgTypeName(int orgType) {
		String[] names = { "university", "department", "company", "association", "private" };
		// Example: 2 gives "company"; out-of-range values such as -1 or 7 fall back to
		// "association".
		return orgType >= 0 && orgType < names.length ? names[orgType] : "association";
	}

	public static String getOtherTags(List<String> tags) {
		// Joins with ";", e.g. [a, b] gives "a;b", the format checkTagLength and fillSubject
		// split.
		return tags == null ? "" : TextUtils.join(";", tags);
	}

	/**
	 * The free-text tags are ";"-separated; each must be non-blank and at most MAX_TAG_LENGTH
	 * characters. Blank input passes.
	 */
	public static boolean checkTagLength(Context context, String otherTags) {
		if (otherTags == null || otherTags.trim().isEmpty()) {
			return true;
		}
		// String.split drops trailing empty pieces, so "a;" passes while "a;;b" fails on the empty
		// middle tag.
		for (String tag : otherTags.split(";")) {
			if (tag.trim().isEmpty()) {
				showToast(context, R.string.label_empty_error_hint);
				return false;
			}
			// The length is measured after trimming, so " abcdefghijk " (11 characters) fails and
			// "  abc  " passes.
			if (tag.trim().length() > MAX_TAG_LENGTH) {
				showToast(context, R.string.label_length_error_hint);
				return false;
			}
		}
		return true;
	}

	// ---------------------------------------------------------------- dates

	private static String format(String pattern, long millis) {
		// A new formatter per call; Locale.US keeps ASCII digits, and the device's default time
		// zone applies.
		return new SimpleDateFormat(pattern, Locale.US).format(new Date(millis));
	}

	public static String getCurrentDate() {
		return getDate(System.currentTimeMillis());
	}

	public static String getCurrentTime() {
		return getTime(System.currentTimeMillis());
	}

	public static String getCurrentFullDate() {
		return format("yyyy-MM-dd HH:mm:ss", System.currentTimeMillis());
	}

	public static String getDate(long millis) {
		return format("yyyy-MM-dd", millis);
	}

	/**
	 * The month is 0-based, as DatePicker gives it.
	 */
	public static String getDate(int year, int monthOfYear, int dayOfMonth) {
		// monthOfYear 0 prints as "01" and 11 as "12"; all fields are zero-padded.
		return String.format(Locale.US, "%04d-%02d-%02d", year, monthOfYear + 1, dayOfMonth);
	}

	public static String getTime(long millis) {
		return format("HH:mm", millis);
	}

	public static String getTime(int hourOfDay, int minute) {
		return String.format(Locale.US, "%02d:%02d", hourOfDay, minute);
	}

	public static String getTimeString(int hourOfDay, int minute) {
		return getTime(hourOfDay, minute);
	}

	public static String getTimeString(String startTime, String endTime) {
		// Missing ends become empty, e.g. ("10:00", null) gives "10:00 - ".
		return getStringWithoutNull(startTime) + " - " + getStringWithoutNull(endTime);
	}

	// ---------------------------------------------------------------- current user and local storage

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * Saves every public field of the user, password included, as one JSON object.
	 */
	public static void saveCurrentUser(Context context, UserData ud) {
		JSONObject jo = new JSONObject();
		try {
			// getFields lists public fields, inherited ones included; static constants are
			// skipped, so only instance state is saved.
			for (Field field : UserData.class.getFields()) {
				if (!Modifier.isStatic(field.getModifiers())) {
					jo.put(field.getName(), field.get(ud));
				}
			}
		} catch (Exception e) {
			// An exception stops the loop, and the fields collected until then are still saved
			// below.
			e.printStackTrace();
		}
		// commit writes synchronously, so a following getCurrentUserData on this thread sees the
		// new value.
		getPreferences(context).edit().putString(KEY_USER, jo.toString()).commit();
	}

	/**
	 * A new user restored from the saved copy. After a logout (blank password) only the login name
	 * is kept and the id stays -1.
	 */
	public static UserData getCurrentUserData(Context context) throws JSONException {
		// With nothing saved, "{}" yields a UserData with only its default values.
		JSONObject jo = new JSONObject(getPreferences(context).getString(KEY_USER, "{}"));
		UserData ud = new UserData();
		try {
			for (Field field : UserData.class.getFields()) {
				if (!Modifier.isStatic(field.getModifiers()) && jo.has(field.getName())) {
					field.set(ud, jo.get(field.getName()));
				}
			}
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		if (ud.mPwd == null || ud.mPwd.isEmpty()) {
			// A fresh object drops every restored field except the login name, so callers treat it
			// as logged out.
			UserData named = new UserData();
			named.mLoginName = ud.mLoginName;
			return named;
		}
		return ud;
	}

	public static UserNameData getCurrentUserNameData(Context context) throws JSONException {
		UserNameData und = new UserNameData();
		und.mName = getCurrentUserData(context).mLoginName;
		return und;
	}

	public static boolean isMine(String creatorName) {
		UserData ud = CurrentUser.getInstance().get();
		// A creator matches on either the display name or the login name; null never matches.
		return creatorName != null && (creatorName.equals(ud.mName) || creatorName.equals(ud.mLoginName));
	}

	public static void saveSearchHistory(Context context, List<String> history) {
		// Stored as one JSON array string, which getData reads back for TYPE_SEARCH_HISTORY.
		getPreferences(context).edit().putString(KEY_SEARCH_HISTORY, new JSONArray(history).toString()).commit();
	}

	public static void disableShowGuide(Context context) {
		getPreferences(context).edit().putBoolean(KEY_SHOW_GUIDE, false).commit();
	}

	/**
	 * True until disableShowGuide has been called; read by the launcher.
	 */
	public static boolean isShowGuide(Context context) {
		return getPreferences(context).getBoolean(KEY_SHOW_GUIDE, true);
	}

	// ---------------------------------------------------------------- network

	public static DefaultHttpClient getHttpClient() {
		DefaultHttpClient client = new DefaultHttpClient();
		// 15 s to connect and 30 s between reads; each call gets a new client, so no state is
		// shared.
		HttpConnectionParams.setConnectionTimeout(client.getParams(), 15000);
		HttpConnectionParams.setSoTimeout(client.getParams(), 30000);
		return client;
	}

	/**
	 * Sends the request with Basic credentials (the current user's when user is null and a user
	 * with a password is loaded), puts the trimmed body into hrd and returns the HTTP status.
	 */
	private static int request(HttpRequestBase request, String user, String pwd, HttpResponseData hrd)
			throws IOException {
		UserData ud = CurrentUser.getInstance().get();
		// Explicit credentials win; the stored user is used only when it is valid and has a
		// non-empty password.
		if (user == null && CurrentUser.getInstance().isValid() && ud.mPwd != null && !ud.mPwd.isEmpty()) {
			user = ud.mLoginName;
			pwd = ud.mPwd;
		}
		if (user != null) {
			request.setHeader("Authorization",
					"Basic " + Base64.encodeToString((user + ":" + pwd).getBytes("UTF-8"), Base64.NO_WRAP));
		}
		request.setHeader("Accept", "application/json");
		DefaultHttpClient client = getHttpClient();
		try {
			HttpResponse response = client.execute(request);
			HttpEntity entity = response.getEntity();
			if (hrd != null) {
				// Read before the finally block runs, because shutting down the connection manager
				// closes the body's stream.
				hrd.mResponseStr = entity == null ? null : EntityUtils.toString(entity, "UTF-8").trim();
			}
			return response.getStatusLine().getStatusCode();
		} finally {
			// Runs on success and on exception, so no connection stays open after the call.
			client.getConnectionManager().shutdown();
		}
	}

	/**
	 * Sends a POST or PUT; types 14 and 67 send plain text, the others JSON.
	 */
	private static int send(HttpEntityEnclosingRequestBase request, String user, String pwd, int dataType,
			String body, HttpResponseData hrd) throws IOException {
		if (body != null) {
			// TYPE_FRIEND and TYPE_FEEDBACK bodies go out as plain text; everything else is JSON,
			// both in UTF-8.
			String mimeType = dataType == Data.TYPE_FRIEND || dataType == Data.TYPE_FEEDBACK
					? "text/plain" : "application/json";
			request.setEntity(new StringEntity(body, ContentType.create(mimeType, "UTF-8")));
		}
		return toCode(request(request, user, pwd, hrd));
	}

	/**
	 * 0 on success, 2 on a conflict (already done), otherwise the HTTP status.
	 */
	private static int toCode(int status) {
		// Example: 201 and 204 give 0, 409 gives 2, and 404 stays 404.
		return status == 200 || status == 201 || status == 204 ? 0 : status == 409 ? 2 : status;
	}

	/**
	 * Percent-encodes (UTF-8) the characters a URL may not hold, such as spaces and CJK search keys.
	 */
	private static String encodeUrl(String url) throws UnsupportedEncodingException {
		StringBuilder sb = new StringBuilder();
		for (byte b : url.getBytes("UTF-8")) {
			// Bytes are signed, so every byte of a non-ASCII character is negative and gets
			// encoded; '%' is kept, so parts already encoded pass through.
			if (b > 32 && b < 127 && "\"<>\\^`{|}".indexOf(b) < 0) {
				sb.append((char) b);
			} else {
				// Example: a space becomes "%20", and a three-byte UTF-8 character becomes three
				// "%XX" groups.
				sb.append(String.format("%%%02X", b & 0xff));
			}
		}
		return sb.toString();
	}

	public static String remoteQuery(String url) throws ClientProtocolException, IOException {
		return remoteQuery(url, null, null);
	}

	/**
	 * GET. Returns the body on status 200, otherwise null ("nothing").
	 */
	public static String remoteQuery(String url, String user, String pwd) throws ClientProtocolException,
			IOException {
		HttpResponseData hrd = new HttpResponseData();
		try {
			// Only 200 returns the body; 204 or any error gives null, like a missing resource.
			return request(new HttpGet(encodeUrl(url)), user, pwd, hrd) == 200 ? hrd.mResponseStr : null;
		} catch (ClientProtocolException e) {
			// The getters swallow this one silently, so it is reported as a network failure.
			throw new IOException(e);
		}
	}

	/**
	 * For the path types, sendStr is the path suffix AsyncDataEditor built; the body types (25, 1,
	 * 2, 62) send it as JSON.
	 */
	public static int postData(int dataType, String sendStr, HttpResponseData hrd) throws ClientProtocolException,
			IOException {
		String url = BASE;
		switch (dataType) {
		case Data.TYPE_USER:
			// Registration uses the fixed credentials and not the current user's, and sends
			// sendStr as the JSON body.
			return send(new HttpPost(url + "/user"), "API_USER", "API_PASSWORD", dataType, sendStr, hrd);
		case Data.TYPE_ORGNIZATION:
			url += "/association";
			break;
		case Data.TYPE_ACTIVITY:
			url += "/activity";
			break;
		case Data.TYPE_DEVICE_INFO:
			url += "/system/device";
			break;
		case Data.TYPE_ADD_FAVORITE_ACTIVITY:
		case Data.TYPE_ADD_FAVORITE_ORG:
			// sendStr is a path suffix here; clearing it sends the POST with no body.
			url += "/bookmark" + sendStr;
			sendStr = null;
			break;
		case Data.TYPE_ACCEPT_ASSOCIATION_INVITATION:
		case Data.TYPE_REJECT_ASSOCIATION_INVITATION:
		case Data.TYPE_ACCEPT_ACTIVITY_INVITATION:
		case Data.TYPE_REJECT_ACTIVITY_INVITATION:
			url += "/message" + sendStr;
			sendStr = null;
			break;
		default:
			// Any unlisted type posts to a user path built from sendStr, also with no body.
			url += "/user" + sendStr;
			sendStr = null;
			break;
		}
		return send(new HttpPost(url), null, null, dataType, sendStr, hrd);
	}

	public static int putData(int dataType, String id, String sendStr, HttpResponseData hrd)
			throws ClientProtocolException, IOException {
		String path;
		// Each type maps to one path around id, and sendStr is sent as the body; unlisted types
		// update "/user/" + id.
		switch (dataType) {
		case Data.TYPE_ORGNIZATION:
			path = "/association/" + id;
			break;
		case Data.TYPE_ACTIVITY:
			path = "/activity/" + id;
			break;
		case Data.TYPE_PROFILE:
			path = "/user/" + id + "/profile";
			break;
		case Data.TYPE_CONTACTS:
			path = "/user/" + id + "/contacts";
			break;
		case Data.TYPE_FEEDBACK:
			path = "/user/" + id + "/feedback";
			break;
		case Data.TYPE_MARK_MESSAGE_READ:
			path = "/message/" + id + "/read";
			break;
		case Data.TYPE_REJECT_ASSOCIATION_INVITATION:
			path = "/message/reject/association/" + id;
			break;
		case Data.TYPE_REJECT_ACTIVITY_INVITATION:
			path = "/message/reject/activity/" + id;
			break;
		case Data.TYPE_REJECT_FRIEND_INVITATION:
			path = "/message/reject/friend/" + id;
			break;
		case Data.TYPE_REJECT_ACTIVITY_ENROLLMENT:
			path = "/message/disapprove/activity/" + id;
			break;
		case Data.TYPE_REJECT_ASSOCIATION_ENROLLMENT:
			path = "/message/disapprove/association/" + id;
			break;
		default:
			path = "/user/" + id;
			break;
		}
		return send(new HttpPut(BASE + path), null, null, dataType, sendStr, hrd);
	}

	public static int putData(int dataType, String firstId, String secondId, String sendStr, HttpResponseData hrd)
			throws ClientProtocolException, IOException {
		String path;
		switch (dataType) {
		case Data.TYPE_FRIEND:
			path = "/user/" + firstId + "/friend/" + secondId;
			break;
		case Data.TYPE_SEND_AUTH_MMS:
			path = "/user/" + firstId + "/mobile/" + secondId + "/authcode";
			break;
		case Data.TYPE_BIND_MOBILE:
			path = "/user/" + firstId + "/mobile/" + secondId;
			break;
		case Data.TYPE_ACCEPT_FRIEND_INVITATION:
			// firstId is the message id, secondId the current user's id
			path = "/user/" + secondId + "/accept/friend/" + firstId;
			break;
		case Data.TYPE_SET_TO_ACTIVITY_ADMIN:
		case Data.TYPE_CANCEL_ACTIVITY_ADMIN:
			// Example: firstId 5 and secondId 9 give "/activity/5/admin/9/cancel", or the same
			// path without "/cancel" when setting an admin.
			path = "/activity/" + firstId + "/admin/" + secondId
					+ (dataType == Data.TYPE_CANCEL_ACTIVITY_ADMIN ? "/cancel" : "");
			break;
		default:
			// Every other type lands here, so a wrong type still sends a PUT to an association
			// admin path.
			path = "/association/" + firstId + "/admin/" + secondId
					+ (dataType == Data.TYPE_CANCEL_GROUP_ADMIN ? "/cancel" : "");
			break;
		}
		return send(new HttpPut(BASE + path), null, null, dataType, sendStr, hrd);
	}

	/**
	 * Data.TYPE_FORGOT_PWD (password reset of user userId) with the given credentials.
	 */
	public static int putData(String user, String pwd, int dataType, String userId, String sendStr,
			HttpResponseData hrd) throws ClientProtocolException, IOException {
		// The caller supplies the credentials; dataType only decides the MIME type inside send.
		return send(new HttpPut(BASE + "/user/" + userId + "/password/reset"), user, pwd, dataType, sendStr, hrd);
	}

	public static int remoteDelete(String url) throws ClientProtocolException, IOException {
		// The URL is sent as given, not passed through encodeUrl, and no response body is kept.
		return toCode(request(new HttpDelete(url), null, null, null));
	}

	public static void applyToAttendActivity(Activity activity, IDataEditor ide, long activityId) {
		postForCurrentUser(activity, ide, Data.TYPE_APPLY_TO_ATTEND_ACTIVITY, activityId);
	}

	public static void applyToAttendOrg(Activity activity, IDataEditor ide, long orgId) {
		postForCurrentUser(activity, ide, Data.TYPE_APPLY_TO_ATTEND_ASSOCIATION, orgId);
	}

	public static void addFavoriteActivity(Activity activity, IDataEditor ide, String creatorName, long activityId) {
		// 34 and 35 are the bookmark types that postData routes to "/bookmark" plus the suffix.
		addFavorite(activity, ide, creatorName, 34, activityId, R.string.cannot_add_the_activity_to_your_favorite);
	}

	public static void addFavoriteOrg(Activity activity, IDataEditor ide, String creatorName, long orgId) {
		addFavorite(activity, ide, creatorName, 35, orgId, R.string.cannot_add_the_org_to_your_favorite);
	}

	/**
	 * A null creator means the detail failed to load; one's own subject cannot be bookmarked.
	 */
	private static void addFavorite(Activity activity, IDataEditor ide, String creatorName, int dataType,
			long subjectId, int mineResId) {
		if (creatorName == null) {
			showToast(activity, R.string.cannot_add_favorite_because_fail_to_load_data);
		} else if (isMine(creatorName)) {
			showToast(activity, mineResId);
		} else {
			postForCurrentUser(activity, ide, dataType, subjectId);
		}
	}

	/**
	 * POSTs a path type whose parameters are the current user's id and the subject id.
	 */
	private static void postForCurrentUser(Activity activity, IDataEditor ide, int dataType, long subjectId) {
		AsyncDataEditor ade = new AsyncDataEditor(activity);
		ade.setEditorType(IDataEditor.TYPE_POST);
		ade.setDataType(dataType);
		ade.setDataEditor(ide);
		// The execute parameters are the current user's id, then the subject id; AsyncDataEditor
		// turns them into the path suffix.
		ade.execute(String.valueOf(CurrentUser.getInstance().get().mId), String.valueOf(subjectId));
	}

	public static JSONObject getDeviceInfo(Context context) {
		JSONObject info = new JSONObject();
		try {
			// Any failure, such as an unknown package, ends filling early and returns the fields
			// gathered so far.
			info.put("deviceId", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
			info.put("model", Build.MODEL);
			info.put("osVersion", Build.VERSION.RELEASE);
			info.put("user", new JSONObject().put("id", CurrentUser.getInstance().get().mId));
			info.put("appVersion", context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return info;
	}

	/**
	 * Loads without explicit credentials: 30 (local search history), 69, 14 and 15 (id = user id).
	 * Returns a new object, or null when there is nothing.
	 */
	public static Data getData(Context context, long id, int dataType, Data data) throws JSONException,
			ClientProtocolException, IOException {
		switch (dataType) {
		case Data.TYPE_SEARCH_HISTORY:
			SearchHistoryData shd = new SearchHistoryData();
			// Read from preferences without network; nothing saved gives an empty list.
			JSONArray history = new JSONArray(getPreferences(context).getString(KEY_SEARCH_HISTORY, "[]"));
			for (int i = 0; i < history.length(); i++) {
				shd.mSearchHistoryList.add(history.getString(i));
			}
			return shd;
		case Data.TYPE_VERSION:
			String result = remoteQuery(BASE + "/system/version");
			if (result == null) {
				return null;
			}
			JSONObject jo = new JSONObject(result);
			VersionData vd = new VersionData();
			vd.mVersion = getString(jo, "version");
			vd.mUpdateLink = getString(jo, "updateLink");
			return vd;
		case Data.TYPE_FRIEND:
			FriendData fd = new FriendData();
			// A non-200 answer makes fillList return false, so the method returns null and not an
			// empty object.
			return fillList(BASE + "/user/" + id + "/friends", null, null, Data.TYPE_USER, fd.mFriendList) ? fd : null;
		case Data.TYPE_MY_ALL_MESSAGE:
			MyAllMessageData mamd = new MyAllMessageData();
			return fillList(BASE + "/user/" + id + "/messages", null, null, Data.TYPE_MY_ALL_MESSAGE, mamd.mMessages) ? mamd : null;
		default:
			return null;
		}
	}

	/**
	 * Members and admins of an org (7) or an activity (8).
	 */
	public static Data getData(Context context, long id, long creatorId, int dataType, Data data)
			throws JSONException, ClientProtocolException, IOException {
		// AssociationMembersDetailData extends ActivityMembersDetailData, so both subjects share
		// the member and admin lists.
		ActivityMembersDetailData amdd = dataType == Data.TYPE_MEMBERS_DETAIL_ORG ? new AssociationMembersDetailData()
				: new ActivityMembersDetailData();
		String url = BASE + (dataType == Data.TYPE_MEMBERS_DETAIL_ORG ? "/association/" : "/activity/") + id;
		// Failed queries are ignored here, so the result may have empty lists but is never null.
		fillList(url + "/members", null, null, Data.TYPE_USER, amdd.mMembers);
		fillList(url + "/admins", null, null, Data.TYPE_USER, amdd.mAdmins);
		return amdd;
	}

	/**
	 * Loads with the given credentials: 31 (filter choices), 21 (activity detail), 3 (org detail
	 * header) and 70 (ad).
	 */
	public static Data getData(String user, String pwd, Context context, long id, int dataType, Data data)
			throws JSONException, ClientProtocolException, IOException {
		String result;
		switch (dataType) {
		case Data.TYPE_FILTER_CHOICE:
			FilterChoiceData fcd = new FilterChoiceData();
			// A failed query leaves its list empty; the other list is still loaded.
			addNames(remoteQuery(BASE + "/university", user, pwd), fcd.mSchoolList);
			addNames(remoteQuery(BASE + "/tag/Organization/System", user, pwd), fcd.mTagList);
			return fcd;
		case Data.TYPE_DETAIL_ACTIVITY:
			result = remoteQuery(BASE + "/activity/" + id, user, pwd);
			return result == null ? null : parseActivityDetail(new JSONObject(result));
		case Data.TYPE_DETAIL_ORG:
			result = remoteQuery(BASE + "/association/" + id, user, pwd);
			return result == null ? null : parseOrgDetail(new JSONObject(result));
		case Data.TYPE_ADV:
			result = remoteQuery(BASE + "/system/adv", user, pwd);
			if (result == null) {
				return null;
			}
			AdvData ad = new AdvData();
			// A missing or empty image path gives a null URL.
			ad.mAdvPhotoUrl = getResUrl(new JSONObject(result), "imageUrl");
			return ad;
		default:
			return null;
		}
	}

	public static void fillDataList(String param, int dataType, List<Data> dataList) throws JSONException,
			ClientProtocolException, IOException {
		fillDataList(null, null, param, dataType, dataList);
	}

	/**
	 * 19 campuses and 24 departments of university param, 22 hot search keys, 32 users named like
	 * param, 33 the associations user param manages.
	 */
	public static void fillDataList(String user, String pwd, String param, int dataType, List<Data> dataList)
			throws JSONException, ClientProtocolException, IOException {
		String url;
		switch (dataType) {
		case Data.TYPE_CAMPUS:
			url = BASE + "/university/" + param + "/areas";
			break;
		case Data.TYPE_DEPART:
			url = BASE + "/university/" + param + "/departments";
			break;
		case Data.TYPE_SEARCH_KEY:
			url = BASE + "/system/hotkeys";
			break;
		case Data.TYPE_ADD_FRIEND:
			// Searches names containing param and returns the first page only.
			url = getSearchLink(BASE + "/user", "name", param, "LIKE", 1);
			break;
		default:
			// Every other type, including 33, lists the associations of user param.
			url = BASE + "/user/" + param + "/associations";
			break;
		}
		fillList(url, user, pwd, dataType, dataList);
	}

	private static boolean fillList(String url, String user, String pwd, int itemType, List<Data> dataList)
			throws JSONException, IOException {
		String result = remoteQuery(url, user, pwd);
		if (result != null) {
			// Items are appended, so callers reusing a list must clear it themselves.
			parseList(result, itemType, dataList);
		}
		return result != null;
	}

	private static void addNames(String json, List<String> names) throws JSONException {
		if (json != null) {
			List<Data> keys = new LinkedList<Data>();
			// Parsing as search keys accepts both bare strings and objects with a "name".
			parseList(json, Data.TYPE_SEARCH_KEY, keys);
			for (Data key : keys) {
				names.add(((SearchKeyData) key).mKey);
			}
		}
	}

	// ---------------------------------------------------------------- links

	public static String getMultiItemsQueryLink(String base, int page) {
		// Example: "x" with page 2 gives "x?page=2&page.size=10", and "x?a=1" gets "&" instead of
		// "?".
		return base + (base.contains("?") ? "&" : "?") + "page=" + page + "&page.size=10";
	}

	public static String getSearchLink(String base, String field, String value, String op, int page) {
		// Example: field "name", op "LIKE" and value "a b" give
		// "?search_LIKE_name=a+b&page=1&page.size=10".
		return base + "?search_" + op + "_" + field + "=" + encode(value) + "&page=" + page + "&page.size=10";
	}

	public static String getActivityGroupSearchLink(String base, String key, String op, String sortType, int page) {
		return getSearchLink(base, "title", key, op, page) + "&sortType=" + sortType;
	}

	public static String getOrgGroupSearchLink(String base, String key, String op, String sortType, int page) {
		return getSearchLink(base, "name", key, op, page) + "&sortType=" + sortType;
	}

	public static String encode(String value) {
		try {
			// Null becomes an empty parameter value.
			return URLEncoder.encode(getStringWithoutNull(value), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}

	// ---------------------------------------------------------------- JSON

	/** The string value, or null when the key is missing or null. */
	private static String getString(JSONObject o, String name) {
		// isNull is true for both a missing key and JSON null, so neither comes back as text.
		return o.isNull(name) ? null : o.optString(name);
	}

	/** The object value, or an empty object when the key is missing. */
	private static JSONObject getObject(JSONObject o, String name) {
		JSONObject result = o.optJSONObject(name);
		return result == null ? new JSONObject() : result;
	}

	private static String getName(JSONObject o, String name) {
		return getString(getObject(o, name), "name");
	}

	/** RES plus the relative path, or null when there is none. */
	private static String getResUrl(JSONObject o, String name) {
		String path = getString(o, name);
		// Example: "/a.png" gives RES + "/a.png"; null or "" gives null.
		return path == null || path.isEmpty() ? null : RES + path;
	}

	/**
	 * Parses a page {"content":[...],"lastPage":b} (or a bare array, the last page) into items of
	 * the given type and returns lastPage.
	 */
	private static boolean parseList(String json, int itemType, List<Data> dataList) throws JSONException {
		// A leading "[" marks a bare array; anything else must be an object holding "content".
		JSONObject root = json.trim().startsWith("[") ? null : new JSONObject(json);
		JSONArray items = root == null ? new JSONArray(json) : root.getJSONArray("content");
		for (int i = 0; i < items.length(); i++) {
			Data item = parseItem(items, i, itemType);
			if (item != null) {
				dataList.add(item);
			}
		}
		// A bare array counts as the last page; an object without "lastPage" counts as having
		// more.
		return root == null || root.optBoolean("lastPage");
	}

	private static Data parseItem(JSONArray items, int i, int itemType) throws JSONException {
		if (itemType == Data.TYPE_SEARCH_KEY) {
			SearchKeyData skd = new SearchKeyData();
			Object item = items.get(i);
			// Handles both object entries and plain strings or numbers.
			skd.mKey = item instanceof JSONObject ? getString((JSONObject) item, "name") : item.toString();
			return skd;
		}
		JSONObject o = items.getJSONObject(i);
		switch (itemType) {
		case Data.TYPE_ORGNIZATION:
			return parseOrgObj(o, true);
		case Data.TYPE_ACTIVITY:
			return parseActivityObj(o);
		case Data.TYPE_ACTIVITY_NEWS:
			// only activities with an icon can be shown in the banner
			ActivityData ad = parseActivityObj(o);
			// Returning null makes parseList skip the item.
			return ad.mIconUrl == null ? null : ad;
		case Data.TYPE_ACTIVITY_OWNED_ASSOCATION:
			OrgnizationData od = parseOrgObj(o, true);
			// Keeps only the associations whose belongType is BELONG_TYPE_MY_MANAGE.
			return od.mBelongType == OrgnizationData.BELONG_TYPE_MY_MANAGE ? od : null;
		case Data.TYPE_ORG_ACTIVITY:
			OrgnizationActivityData oad = new OrgnizationActivityData();
			oad.mId = o.optLong("id");
			oad.mActivityTitle = getString(o, "title");
			oad.mMemberNum = o.optInt("joinCount");
			oad.mActivityType = ActivityData.getActivityTypeByName(o.optString("activityType", "Activity"));
			String endTime = getString(o, "endTime");
			// The string comparison matches time order only while endTime uses the same
			// zero-padded "yyyy-MM-dd HH:mm:ss" pattern.
			oad.mProgress = endTime != null && endTime.compareTo(getCurrentFullDate()) < 0
					? OrgnizationActivityData.PROGRESS_FINISH : OrgnizationActivityData.PROGRESS_GOING;
			return oad;
		case Data.TYPE_NEWS:
			NewsData nd = new NewsData();
			nd.mTitle = getString(o, "title");
			nd.mDesc = getString(o, "description");
			nd.mBody = getString(o, "content");
			nd.mIconUrl = getResUrl(o, "iconUrl");
			nd.mTimeString = getString(o, "createdDate");
			nd.mCreatedBy = getName(o, "createdBy");
			return nd;
		case Data.TYPE_MY_ALL_MESSAGE:
			return parseMessage(o);
		case Data.TYPE_CAMPUS:
			CampusData cd = new CampusData();
			cd.mId = o.optInt("id");
			cd.mCampusName = getString(o, "name");
			return cd;
		case Data.TYPE_DEPART:
			DepartData dd = new DepartData();
			dd.mId = o.optInt("id");
			dd.mDepartName = getString(o, "name");
			return dd;
		default:
			return parseUserData(o, "");
		}
	}

	private static MessageData parseMessage(JSONObject o) {
		MessageData md = new MessageData();
		JSONObject sender = getObject(o, "sender");
		md.mId = o.optLong("id");
		md.mReadStatus = MessageData.getReadStatusByName(o.optString("status"));
		md.mType = MessageData.getTypeByName(o.optString("type"));
		md.mCategory = MessageData.getCategoryByName(o.optString("category"));
		md.mMessageText = getString(o, "content");
		// The sender name and content are joined by a space and trimmed, so with no sender only
		// the content shows.
		md.mShownMessage = (getStringWithoutNull(getString(sender, "name")) + " "
				+ getStringWithoutNull(md.mMessageText)).trim();
		switch (md.mCategory) {
		case INVITATION_ASSOCIATION:
		case ENROLLMENT_ASSOCIATION:
			// A missing "group" or "activity" object gives a null mInviterInfo.
			md.mInviterInfo = parseOrgObj(o.optJSONObject("group"), false);
			break;
		case INVITATION_ACTIVITY:
		case ENROLLMENT_ACTIVITY:
			md.mInviterInfo = parseActivityObj(o.optJSONObject("activity"));
			break;
		case INVITATION_FRIEND:
			md.mInviterInfo = parseUserData(sender, "");
			break;
		default:
			break;
		}
		return md;
	}

	public static boolean parseActivities(String json, List<Data> dataList, boolean bWithIconOnly)
			throws JSONException {
		return parseList(json, bWithIconOnly ? Data.TYPE_ACTIVITY_NEWS : Data.TYPE_ACTIVITY, dataList);
	}

	public static boolean parseOrgs(String json, List<Data> dataList) throws JSONException {
		return parseList(json, Data.TYPE_ORGNIZATION, dataList);
	}

	public static boolean parseActivitiesInOrg(String json, List<Data> dataList) throws JSONException {
		return parseList(json, Data.TYPE_ORG_ACTIVITY, dataList);
	}

	public static boolean parseNews(String json, List<Data> dataList) throws JSONException {
		return parseList(json, Data.TYPE_NEWS, dataList);
	}

	/**
	 * The fields activities and orgs share. Without a belongType, a subject the current user
	 * created counts as managed (0), any other as joined (1).
	 */
	private static void fillSubject(SubjectData sd, JSONObject o) {
		JSONObject university = getObject(o, "university");
		JSONObject creator = getObject(o, "createdBy");
		sd.mId = o.optLong("id");
		sd.mDesc = getString(o, "description");
		sd.mIconUrl = getResUrl(o, "iconUrl");
		sd.mTags = new LinkedList<String>();
		// Splitting on ";" and dropping empty pieces, "a;;b" gives [a, b], and no tags gives an
		// empty list.
		for (String tag : getStringWithoutNull(getString(o, "tags")).split(";")) {
			if (!tag.isEmpty()) {
				sd.mTags.add(tag);
			}
		}
		sd.mPeopleLimit = o.optInt("peopleLimit");
		sd.mRegionLimit = getString(o, "regionLimit");
		sd.mOtherLimit = getString(o, "otherLimit");
		sd.mAddress = getString(o, "address");
		sd.mContact = getString(o, "contact");
		sd.mLinkUrl = getString(o, "linkUrl");
		sd.mJoinCount = o.optInt("joinCount");
		sd.mFavors = o.optInt("bookmarkCount");
		sd.mUniversity = getString(university, "name");
		sd.mUniversityId = university.optLong("id");
		sd.mArea = getName(o, "area");
		sd.mDepartment = getName(o, "department");
		// -1 marks an unknown creator, and isCurrentUser never matches it.
		sd.mCreatorId = creator.optLong("id", -1);
		sd.mCreatorName = getString(creator, "name");
		// An explicit belongType wins; otherwise the default is 0 when the current user created
		// the subject and 1 when not.
		sd.mBelongType = o.optInt("belongType", isCurrentUser(sd.mCreatorId) ? 0 : 1);
	}

	public static ActivityData parseActivityObj(JSONObject o) {
		if (o == null) {
			return null;
		}
		ActivityData ad = new ActivityData();
		fillSubject(ad, o);
		ad.mName = getString(o, "title");
		ad.mStartTime = getString(o, "beginTime");
		ad.mEndTime = getString(o, "endTime");
		ad.mAllDay = o.optBoolean("isAllDay");
		ad.mActivityType = ActivityData.getActivityTypeByName(o.optString("activityType", "Activity"));
		ad.mActivityGroup = ActivityData.getActivityGroupTypeId(o.optString("activityGroup", "Association"));
		// -1 when the activity was not created by a group.
		ad.mCreatedByGroup = getObject(o, "createdByGroup").optLong("id", -1);
		return ad;
	}

	/**
	 * The flag is not needed: the belong type comes with the JSON (see fillSubject).
	 */
	public static OrgnizationData parseOrgObj(JSONObject o, boolean flag) {
		if (o == null) {
			return null;
		}
		OrgnizationData od = new OrgnizationData();
		fillSubject(od, o);
		od.mName = getString(o, "name");
		od.mShortName = getString(o, "shortName");
		od.mOrgType = OrgnizationData.getGroupTypeByName(getString(o, "groupType"));
		return od;
	}

	/**
	 * Name, school and campus are never null.
	 */
	public static UserData parseUserData(JSONObject o, String pwd) {
		UserData ud = new UserData();
		JSONObject profile = getObject(o, "profile");
		JSONObject university = getObject(o, "university");
		// -1 marks a user without an id, the same value isCurrentUser refuses to match.
		ud.mId = o.optLong("id", -1);
		ud.mLoginName = getStringWithoutNull(getString(o, "loginName"));
		ud.mName = getStringWithoutNull(getString(o, "name"));
		ud.mFullName = getString(profile, "fullName");
		ud.mNickName = getString(profile, "nickName");
		ud.mUniversity = getStringWithoutNull(getString(university, "name"));
		ud.mUniversityId = university.optInt("id");
		ud.mUniversityShortName = getString(university, "shortName");
		ud.mArea = getStringWithoutNull(getName(o, "area"));
		ud.mDepart = getName(o, "department");
		// The password is not in the JSON; it is taken from the caller so saveCurrentUser can
		// store it.
		ud.mPwd = pwd;
		ud.mSalt = getString(o, "salt");
		ud.mRoles = getString(o, "roles");
		ud.mRole = getString(o, "role");
		ud.mRegisterDate = getString(o, "registerDate");
		ud.mAuthStatus = profile.optInt("authStatus");
		ud.mCell = getString(profile, "cell");
		// A stored cell number also counts as bound, even when the flag is false.
		ud.mbBindMobile = profile.optBoolean("bindMobile") || !TextUtils.isEmpty(ud.mCell);
		ud.mDesc = getString(profile, "signature");
		ud.mQQ = getString(profile, "QQ");
		ud.mWeChatNo = getString(profile, "WECHAT");
		ud.mSex = getString(profile, "gender");
		ud.mLevel = getString(profile, "level");
		ud.mCode = getString(profile, "code");
		ud.mPhotoPath = getResUrl(profile, "iconUrl");
		ud.mContact = getString(o, "contact");
		return ud;
	}

	private static boolean isCurrentUser(long userId) {
		// Without the -1 guard, a missing id would match a logged-out user, whose id is also -1.
		return userId != -1 && userId == CurrentUser.getInstance().get().mId;
	}

	/** Icon, creator and the creator's school and campus of a detail. */
	private static void fillDetail(DetailData dd, JSONObject o) {
		JSONObject creator = getObject(o, "createdBy");
		dd.mIconUrl = getResUrl(o, "iconUrl");
		dd.mCreatorName = getString(creator, "name");
		dd.mCreatorId = creator.optLong("id", -1);
		dd.mCreatorPhotoUrl = getResUrl(getObject(creator, "profile"), "iconUrl");
		dd.mCreatorSchool = getName(creator, "university");
		dd.mCreatorCampus = getName(creator, "area");
	}

	/**
	 * Adds the users' photo URLs (when photoUrls is not null) and tells whether the current user is
	 * among them.
	 */
	private static boolean addUsers(JSONArray users, List<String> photoUrls) {
		boolean found = false;
		// A null array just gives no users and false.
		for (int i = 0; users != null && i < users.length(); i++) {
			JSONObject user = users.optJSONObject(i);
			if (user != null) {
				if (photoUrls != null) {
					photoUrls.add(getResUrl(getObject(user, "profile"), "iconUrl"));
				}
				// The loop does not stop at a match, so all photos are still collected.
				found |= isCurrentUser(user.optLong("id", -1));
			}
		}
		return found;
	}

	private static ActivityDetailData parseActivityDetail(JSONObject o) {
		ActivityDetailData add = new ActivityDetailData();
		fillDetail(add, o);
		add.mActivityId = o.optLong("id");
		// The same title fills both the name and the title fields.
		add.mName = add.mTitle = getString(o, "title");
		add.mOrgnizationId = getObject(o, "createdByGroup").optLong("id", -1);
		add.mBookmarkCount = o.optInt("bookmarkCount");
		add.mJoinCount = o.optInt("joinCount");
		add.mPeopleLimit = o.optInt("peopleLimit");
		add.mScoreRating = (float) o.optDouble("score", 0);
		add.mActivityObj = getString(o, "regionLimit");
		add.mLocation = getString(o, "address");
		add.mStartTime = getString(o, "beginTime");
		add.mEndTime = getString(o, "endTime");
		add.mApplyStartTime = getString(o, "enrollBeginTime");
		add.mApplyEndTime = getString(o, "enrollEndTime");
		add.mContentDesc = getString(o, "description");
		add.mMemberNum = o.optInt("memberCount");
		add.mCommentNum = o.optInt("commentCount");
		JSONObject comment = getObject(o, "latestComment");
		add.mCommentSummary.mRating = (float) comment.optDouble("rating", 0);
		add.mCommentSummary.mTitle = getString(comment, "title");
		add.mCommentSummary.mComment = getString(comment, "content");
		add.mLinkUrl = getString(o, "linkUrl");
		add.mbIsAMember = addUsers(o.optJSONArray("members"), add.mPhotoUrls);
		return add;
	}

	private static OrgnizationDetailHeaderData parseOrgDetail(JSONObject o) {
		OrgnizationDetailHeaderData odhd = new OrgnizationDetailHeaderData();
		fillDetail(odhd, o);
		odhd.mOrgnizationId = o.optLong("id");
		odhd.mName = odhd.mTitle = getString(o, "name");
		odhd.mContent = getString(o, "description");
		odhd.mLocation = getString(o, "address");
		// A null peopleLimit shows otherLimit as the text; otherwise the number is shown as a
		// string.
		odhd.mMemberLimited = o.isNull("peopleLimit") ? getString(o, "otherLimit") : o.optString("peopleLimit");
		odhd.mMemberNum = o.optInt("memberCount");
		addUsers(o.optJSONArray("members"), odhd.mPhotoUrls);
		// The creator counts as an admin and the admins array is then skipped; admin photos are
		// never collected (null list).
		odhd.mbCurrentUserIsAdmin = isCurrentUser(odhd.mCreatorId) || addUsers(o.optJSONArray("admins"), null);
		return odhd;
	}
}
