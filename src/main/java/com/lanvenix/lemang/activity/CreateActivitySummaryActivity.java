/*
 * Collects a name, an introduction, an optional logo and two time ranges (the event and its
 * application window) for a new activity or notice, checks them, and passes them as intent extras
 * to the detail screen. The same date picker and time picker serve all eight date and time
 * buttons. onClick records which button was pressed, and onDateSet and onTimeSet use that record
 * to send the chosen value to the right check and button. The checks parse the button texts with
 * the pattern "yyyy-MM-dd HH:mm". A start must lie after the current moment, and an end must be at
 * least five minutes after its start; when a new start breaks that gap, the end is moved to start
 * plus five minutes. The Next button runs checkInput, fills the extras and starts the detail
 * screen with request code 3; an OK result from that screen closes this one as well.
 */
package com.lanvenix.lemang.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.lanvenix.lemang.R;
import com.lanvenix.lemang.inf.IDataEditor;
import com.lanvenix.lemang.model.ActivityData;
import com.lanvenix.lemang.utils.BitmapUtil;
import com.lanvenix.lemang.utils.Utils;
import com.lanvenix.lemang.widget.CustomDatePickerDialog;
import com.lanvenix.lemang.widget.CustomTimePickerDialog;
import com.lanvenix.lemang.widget.LogoView;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class CreateActivitySummaryActivity extends BaseCommitDataActivity
		implements IDataEditor, View.OnClickListener, DatePickerDialog.OnDateSetListener,
		TimePickerDialog.OnTimeSetListener {

	/**
	 * Minimum gap in milliseconds between a start and its end: 300000 ms is five minutes. It is
	 * also the length of the default ranges set in initView and the amount the adjust methods add
	 * to a start.
	 */
	private static final int ACTIVITY_INTERVAL_TIME = 300000;

	/**
	 * Read from the launching intent's "activityType" extra and passed on unchanged in
	 * fillSpecialItems. It stays null when the inherited mIntent is null.
	 */
	protected String mActivityType;

	protected EditText mEtActivityName;
	protected EditText mEtActivityIntro;

	protected Button mBtStartDate, mBtStartTime;
	protected Button mBtEndDate, mBtEndTime;
	protected CheckBox mCbWholeDay;

	protected Button mBtApplyStartDate, mBtApplyStartTime;
	protected Button mBtApplyEndDate, mBtApplyEndTime;
	protected CheckBox mCbApplyWholeDay;

	protected LogoView mIvUploadPhoto;

	protected CustomDatePickerDialog mDatePickerDlg;
	protected CustomTimePickerDialog mTimePickerDlg;

	/**
	 * Id of the date or time button pressed last, set in onClick before a picker opens. The picker
	 * callbacks switch on it, because one picker of each kind is shared by all the buttons.
	 */
	protected int mClickedButtonId;

	/**
	 * Decoded preview of the chosen logo. Only mFilePath below is forwarded to the next screen,
	 * and it stays null until a picture has been chosen.
	 */
	protected Bitmap mUploadBmp;
	protected String mFilePath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Keeps the soft keyboard closed when the screen opens, even though the name field can
		// take focus.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		if (mIntent != null) {
			mActivityType = mIntent
					.getStringExtra("activityType");
		}

		// Notice mode changes only labels and hints. The layout, the length rules and the time
		// rules stay the same.
		if (isCreateNotice()) {
			loadUIForNotice();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Both request codes act only on RESULT_OK, so a cancelled chooser or a cancelled detail
		// screen leaves this screen as it was.
		if (resultCode != RESULT_OK) {
			return;
		}

		switch (requestCode) {
		// The picture chooser started from the logo view. The URI path is taken
		// as a local file path.
		case REQ_CODE_SELECT_PIC:
			if (data != null) {
				Uri uri = data.getData();
				if (uri != null) {
					// Example: a content or file URI whose path is "/x/y.jpg" gives mFilePath
					// "/x/y.jpg", which is then decoded as a local file.
					mFilePath = uri.getPath();
					loadLocalUploadPhoto();
				}
			}
			break;
		// Request code 3 is the detail screen started by onFinish. Its OK result is handed back to
		// the caller of this screen and this screen finishes, so both screens close together.
		case 3:
			if (resultCode != RESULT_CANCELED) {
				setResult(resultCode);
				finish();
			}
			break;
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mDatePickerDlg.dismiss();
		mTimePickerDlg.dismiss();
	}

	@Override
	protected int getContentViewId() {
		return R.layout.activity_create_activity_summary;
	}

	@Override
	protected void initView() {
		mEtActivityName = (EditText) findViewById(R.id.etEnterActivityName);
		mEtActivityIntro = (EditText) findViewById(R.id.etEnterActivityIntro);
		mBtStartDate = (Button) findViewById(R.id.btSetStartDate);
		mBtStartTime = (Button) findViewById(R.id.btSetStartTime);
		mBtEndDate = (Button) findViewById(R.id.btSetEndDate);
		mBtEndTime = (Button) findViewById(R.id.btSetEndTime);
		mCbWholeDay = (CheckBox) findViewById(R.id.cbWholeDay);
		mBtApplyStartDate = (Button) findViewById(R.id.btApplySetStartDate);
		mBtApplyStartTime = (Button) findViewById(R.id.btApplySetStartTime);
		mBtApplyEndDate = (Button) findViewById(R.id.btApplySetEndDate);
		mBtApplyEndTime = (Button) findViewById(R.id.btApplySetEndTime);
		mCbApplyWholeDay = (CheckBox) findViewById(R.id.cbApplyWholeDay);

		mBtStartDate.setOnClickListener(CreateActivitySummaryActivity.this);
		mBtEndDate.setOnClickListener(CreateActivitySummaryActivity.this);
		mBtStartTime.setOnClickListener(CreateActivitySummaryActivity.this);
		mBtEndTime.setOnClickListener(CreateActivitySummaryActivity.this);
		mCbWholeDay
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// INVISIBLE rather than GONE keeps the space the time buttons take up.
						// Their texts remain, but fillNormalItems ignores them while the box is
						// checked.
						if (isChecked) {
							mBtStartTime.setVisibility(View.INVISIBLE);
							mBtEndTime.setVisibility(View.INVISIBLE);
						} else {
							mBtStartTime.setVisibility(View.VISIBLE);
							mBtEndTime.setVisibility(View.VISIBLE);
						}
					}
				});

		mCbApplyWholeDay
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Same toggle for the application window's time buttons.
						if (isChecked) {
							mBtApplyStartTime.setVisibility(View.INVISIBLE);
							mBtApplyEndTime.setVisibility(View.INVISIBLE);
						} else {
							mBtApplyStartTime.setVisibility(View.VISIBLE);
							mBtApplyEndTime.setVisibility(View.VISIBLE);
						}
					}
				});
		mBtApplyStartDate.setOnClickListener(CreateActivitySummaryActivity.this);
		mBtApplyEndDate.setOnClickListener(CreateActivitySummaryActivity.this);
		mBtApplyStartTime.setOnClickListener(CreateActivitySummaryActivity.this);
		mBtApplyEndTime.setOnClickListener(CreateActivitySummaryActivity.this);

		// Defaults: both ranges start at the current time and end five minutes later. That is
		// exactly the minimum gap the end checks accept.
		long endTime = System.currentTimeMillis() + ACTIVITY_INTERVAL_TIME;
		String timeStr = Utils.getCurrentTime();
		mBtStartTime.setText(timeStr);
		mBtEndTime.setText(Utils.getTime(endTime));
		mBtApplyStartTime.setText(timeStr);
		mBtApplyEndTime.setText(Utils.getTime(endTime));

		String dateStr = Utils.getCurrentDate();
		mBtStartDate.setText(dateStr);
		mBtEndDate.setText(Utils.getDate(endTime));
		mBtApplyStartDate.setText(dateStr);
		mBtApplyEndDate.setText(Utils.getDate(endTime));

		// The pickers are built once here, seeded with today's date and the current hour and
		// minute. Every date or time button reuses them.
		Calendar calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		mDatePickerDlg = new CustomDatePickerDialog(this,
				CreateActivitySummaryActivity.this, year, month, day);
		mTimePickerDlg = new CustomTimePickerDialog(CreateActivitySummaryActivity.this,
				CreateActivitySummaryActivity.this, calendar
						.get(Calendar.HOUR_OF_DAY),
				calendar.get(Calendar.MINUTE), true);

		// The shared done button in the title bar is shown with the next image and acts as Next
		// for this screen.
		ImageButton ibDone = (ImageButton) findViewById(R.id.btDone);
		ibDone.setImageResource(R.drawable.next_btn);
		ibDone.setVisibility(View.VISIBLE);
		ibDone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onFinish();
			}
		});

		mIvUploadPhoto = (LogoView) findViewById(R.id.ivUploadLogo);
		mIvUploadPhoto.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Passes the logo view's current width and height along. The chosen picture comes
				// back in onActivityResult under REQ_CODE_SELECT_PIC.
				Utils.gotoChoosePicture(CreateActivitySummaryActivity.this, mIvUploadPhoto.getWidth(), 
						mIvUploadPhoto.getHeight(), REQ_CODE_SELECT_PIC);
			}
		});

	}

	private void loadUIForNotice() {
		TextView tvActivityName = (TextView) findViewById(R.id.tvActivityName);
		TextView tvActivityIntro = (TextView) findViewById(R.id.tvActivityIntro);
		TextView tvActivityStartTime = (TextView) findViewById(R.id.tvActivityStartTime);
		TextView tvActivityEndTime = (TextView) findViewById(R.id.tvActivityEndTime);

		tvActivityName.setText(R.string.notice_name);
		tvActivityIntro.setText(R.string.notice_introduction);
		mEtActivityName.setHint(R.string.notice_name_hint);
		mEtActivityIntro.setHint(R.string.notice_introduction_hint);
		tvActivityStartTime.setText(R.string.notice_start_time);
		tvActivityEndTime.setText(R.string.notice_end_time);
	}

	/**
	 * Checks the text fields in order and stops at the first failure with a single toast: empty
	 * name, name shorter than 2 characters, empty introduction, introduction shorter than 15
	 * characters. For example, the name "Go" passes, while a 14-character introduction fails.
	 * Times are not checked here, because they were checked when picked.
	 */
	protected boolean checkInput() {
		boolean valid = false;

		String activityName = mEtActivityName.getText().toString();
		if (activityName == null || activityName.isEmpty()) {
			String toastText;
			// The toast wording changes in notice mode; the limits stay the same.
			if (!isCreateNotice())
				toastText = getString(R.string.please_enter)
						+ getString(R.string.activity_name);
			else {
				toastText = getString(R.string.please_enter)
						+ getString(R.string.notice_name);
			}
			Utils.showToast(this, toastText, Toast.LENGTH_SHORT);
		} else {
			if (activityName.length() < 2) {
				String toastText;
				if (!isCreateNotice())
					toastText = getString(R.string.activity_name)
							+ getString(R.string.too_short);
				else {
					toastText = getString(R.string.notice_name)
							+ getString(R.string.too_short);
				}
				Utils.showToast(this, toastText, Toast.LENGTH_SHORT);
			} else {
				String activityIntro = mEtActivityIntro.getText().toString();
				if (activityIntro == null || activityIntro.isEmpty()) {

					String toastText;
					if (!isCreateNotice())
						toastText = getString(R.string.please_enter)
								+ getString(R.string.activity_introduction);
					else {
						toastText = getString(R.string.please_enter)
								+ getString(R.string.notice_introduction);
					}
					Utils.showToast(this, toastText, Toast.LENGTH_SHORT);
				} else {

					if (activityIntro.length() < 15) {
						String toastText;
						if (!isCreateNotice())
							toastText = getString(R.string.activity_introduction)
									+ getString(R.string.too_short);
						else {
							toastText = getString(R.string.notice_introduction)
									+ getString(R.string.too_short);
						}
						Utils.showToast(this, toastText, Toast.LENGTH_SHORT);
					} else {
						valid = true;
					}
				}
			}
		}

		return valid;
	}

	/**
	 * Next button path. When checkInput fails, its toast has already been shown and nothing
	 * starts. Subclasses can override getFinishIntent or either fill method to change the target
	 * screen or its extras.
	 */
	protected void onFinish() {
		if (checkInput()) {
			Intent intent = getFinishIntent();
			fillNormalItems(intent);
			fillSpecialItems(intent);
			// Request code 3 matches the case handled in onActivityResult.
			Utils.startActivityForResultWithAnimation(this, intent,
					3);
		}
	}

	protected void loadLocalUploadPhoto() {
		if (mFilePath != null) {
			// Decodes the chosen file using the logo view's current width and height, then shows
			// the result in that view.
			mUploadBmp = BitmapUtil.getLocalBitmap(true, mFilePath, 50, 
					mIvUploadPhoto.getWidth(), mIvUploadPhoto.getHeight());
			mIvUploadPhoto.setImageBitmap(mUploadBmp);
		}
	}

	/**
	 * Extras that depend on how this screen was opened: the activity type, the inherited mType and
	 * mId, and the logo path, which is null when no picture was chosen.
	 */
	protected void fillSpecialItems(Intent intent) {
		intent.putExtra(CreateActivityDetailActivity.INTENT_ACTIVITY_TYPE,
				mActivityType);
		intent.putExtra("type", mType);
		intent.putExtra("id", mId);
		intent.putExtra(EditActivityDetailActivity.INTENT_LOGO_PATH,
				mFilePath);
	}

	/**
	 * Builds full "date time:seconds" strings from the button texts. For example, a time text
	 * "14:30" gives "<date text> 14:30:00". With the whole-day box checked, the fixed times
	 * 9:00:00 and 18:00:00 are used instead, and the whole-day flags are sent along as well.
	 */
	protected void fillNormalItems(Intent intent) {
		intent.putExtra(CreateActivityDetailActivity.INTENT_ACTIVITY_TITLE,
				mEtActivityName.getText().toString());
		intent.putExtra(CreateActivityDetailActivity.INTENT_ACTIVITY_INTRO,
				mEtActivityIntro.getText().toString());
		String startDate = mBtStartDate.getText().toString();
		String endDate = mBtEndDate.getText().toString();
		boolean bWholeDay = mCbWholeDay.isChecked();
		if (!bWholeDay) {
			startDate += " " + mBtStartTime.getText().toString() + ":00";
			endDate += " " + mBtEndTime.getText().toString() + ":00";
		} else { // whole day activity
			startDate += " 9:00:00";
			endDate += " 18:00:00";
		}

		// The application window is built the same way from its own buttons and checkbox.
		String applyStartDate = mBtApplyStartDate.getText().toString();
		String applyEndDate = mBtApplyEndDate.getText().toString();
		boolean bApplyWholeDay = mCbApplyWholeDay.isChecked();
		if (!bApplyWholeDay) {
			applyStartDate += " " + mBtApplyStartTime.getText().toString()
					+ ":00";
			applyEndDate += " " + mBtApplyEndTime.getText().toString() + ":00";
		} else { // whole day activity
			applyStartDate += " 9:00:00";
			applyEndDate += " 18:00:00";
		}

		intent.putExtra(CreateActivityDetailActivity.INTENT_START_DATE,
				startDate);
		intent.putExtra(CreateActivityDetailActivity.INTENT_END_DATE, endDate);
		intent.putExtra(CreateActivityDetailActivity.INTENT_WHOLE_DAY, bWholeDay);
		intent.putExtra(
				CreateActivityDetailActivity.INTENT_APPLY_START_DATE,
				applyStartDate);
		intent.putExtra(CreateActivityDetailActivity.INTENT_APPLY_END_DATE,
				applyEndDate);
		intent.putExtra(CreateActivityDetailActivity.INTENT_APPLY_WHOLE_DAY,
				bApplyWholeDay);
	}

	protected Intent getFinishIntent() {
		return new Intent(this, CreateActivityDetailActivity.class);
	}

	@Override
	protected View getMainView() {
		return null;
	}

	@Override
	protected void doRetry() {

	}

	@Override
	protected void initData() {

	}

	/**
	 * Notice mode depends only on the inherited mType; mActivityType plays no part in it.
	 */
	private boolean isCreateNotice() {
		return mType == ActivityData.ACTIVITY_TYPE_NOTICE;
	}

	/**
	 * The screen title follows the same notice test as the labels.
	 */
	@Override
	protected int getTitle(int type) {
		return isCreateNotice() ? R.string.notice_summary
				: R.string.activity_summary;
	}

	@Override
	public void onDataEdited(int statusCode, int dataType, int postType) {

	}

	@Override
	public void showDataEditProgress(int type) {
		showPutDataDialog(true);
	}

	@Override
	public void hideDataEditProgress(int type) {
		showPutDataDialog(false);
	}

	@Override
	public void onClick(View v) {
		// The id is stored first because onDateSet and onTimeSet arrive later and carry no link to
		// the button that opened the picker.
		mClickedButtonId = v.getId();

		switch (mClickedButtonId) {
		case R.id.btApplySetStartDate:
		case R.id.btApplySetEndDate:
		case R.id.btSetStartDate:
		case R.id.btSetEndDate:
			mDatePickerDlg.show();
			break;
		case R.id.btApplySetStartTime:
		case R.id.btApplySetEndTime:
		case R.id.btSetStartTime:
		case R.id.btSetEndTime:
			mTimePickerDlg.show();
			break;
		default:
			break;
		}
	}

	/**
	 * Start date: it must combine with the current start time into a moment after now, or the
	 * error dialog shows and nothing changes. Once the start is accepted, an end closer than five
	 * minutes is moved forward. End date: it is accepted only if it is at least five minutes after
	 * the current start; otherwise a dialog shows. An end change never moves the start.
	 */
	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear,
			int dayOfMonth) {
		switch (mClickedButtonId) {
		case R.id.btApplySetStartDate:
			String timeString = mBtApplyStartTime.getText().toString();
			if (checkStartDate(timeString, year, monthOfYear, dayOfMonth)) {
				String startDateString = Utils.getDate(year, monthOfYear, dayOfMonth);
				mBtApplyStartDate.setText(startDateString);
				// Example: the start becomes 10:00 while the end reads 10:03. The gap is three
				// minutes, which is under five, so adjustApplyEndTime moves the end to 10:05.
				String startTimeString = startDateString + " " + timeString;
				String endTimeString = mBtApplyEndDate.getText().toString() + " "
						+ mBtApplyEndTime.getText().toString();
				// checkStartEndFullTime shows no dialog, so here the end is adjusted silently
				// instead of reporting an error.
				if (!checkStartEndFullTime(startTimeString, endTimeString)) {
					adjustApplyEndTime();
				}
			}
			break;
		case R.id.btApplySetEndDate:
			timeString = mBtApplyEndTime.getText().toString();
			if (checkApplyEndDate(timeString, year, monthOfYear, dayOfMonth)) {
				mBtApplyEndDate.setText(Utils.getDate(year, monthOfYear, dayOfMonth));
			}
			break;
		case R.id.btSetStartDate:
			timeString = mBtStartTime.getText().toString();
			if (checkStartDate(timeString, year, monthOfYear, dayOfMonth)) {
				String startDateString = Utils.getDate(year, monthOfYear, dayOfMonth);
				mBtStartDate.setText(startDateString);
				String startTimeString = startDateString + " " + timeString;
				String endTimeString = mBtEndDate.getText().toString() + " "
						+ mBtEndTime.getText().toString();
				if (!checkStartEndFullTime(startTimeString, endTimeString)) {
					adjustEndTime();
				}
			}
			break;
		case R.id.btSetEndDate:
			timeString = mBtEndTime.getText().toString();
			if (checkEndDate(timeString, year, monthOfYear, dayOfMonth)) {
				mBtEndDate.setText(Utils.getDate(year, monthOfYear, dayOfMonth));
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCancelCommitData() {

	}

	/**
	 * Moves the event end to the event start plus five minutes. If the start texts do not parse,
	 * the end buttons keep their texts.
	 */
	private void adjustEndTime() {
		// The ":00" appended below runs past the pattern and is left unread, because
		// DateFormat.parse(String) needs only the beginning of the text to match.
		DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		String startTimeStr = mBtStartDate.getText().toString() + " "
				+ mBtStartTime.getText().toString() + ":00";
		try {
			Date startDate = dateFormat.parse(startTimeStr);
			long endTime = startDate.getTime() + ACTIVITY_INTERVAL_TIME;
			mBtEndDate.setText(Utils.getDate(endTime));
			mBtEndTime.setText(Utils.getTime(endTime));
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Same adjustment as adjustEndTime, applied to the application window's buttons.
	 */
	private void adjustApplyEndTime() {
		DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		String startTimeStr = mBtApplyStartDate.getText().toString() + " "
				+ mBtApplyStartTime.getText().toString() + ":00";
		try {
			Date startDate = dateFormat.parse(startTimeStr);
			long endTime = startDate.getTime() + ACTIVITY_INTERVAL_TIME;
			mBtApplyEndDate.setText(Utils.getDate(endTime));
			mBtApplyEndTime.setText(Utils.getTime(endTime));
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Puts the picked date together with the start time already shown and tests that moment
	 * against now.
	 */
	private boolean checkStartDate(String timeString, int year, int monthOfYear,
			int dayOfMonth) {
		String startDateString = Utils.getDate(year, monthOfYear, dayOfMonth);
		String startTimeStr = startDateString + " " + timeString;
		return checkStartFullTime(startTimeStr);
	}

	private void showStartTimeErrorDialog() {
		AlertDialog.Builder ab = new AlertDialog.Builder(this);
		ab.setTitle(R.string.hint);
		ab.setMessage(R.string.start_date_alert_hint);
		ab.setPositiveButton(android.R.string.ok, null);
		ab.show();
	}

	/**
	 * Puts the picked date together with the event end time already shown and tests it against the
	 * event start.
	 */
	private boolean checkEndDate(String timeString, int year, int monthOfYear,
			int dayOfMonth) {
		String endDateString = Utils.getDate(year, monthOfYear, dayOfMonth);
		String endTimeStr = endDateString + " " + timeString;
		return checkEndFullTime(endTimeStr);
	}
	
	private boolean checkApplyEndDate(String timeString, int year, int monthOfYear,
			int dayOfMonth) {
		String endDateString = Utils.getDate(year, monthOfYear, dayOfMonth);
		String endTimeStr = endDateString + " " + timeString;
		return checkApplyEndFullTime(endTimeStr);
	}
	
	/**
	 * Compares a candidate application end with the current application start texts. A gap under
	 * five minutes, or text that does not parse, shows the application-end dialog and returns
	 * false.
	 */
	private boolean checkApplyEndFullTime(String endTimeStr) {
		try {
			String startTimeStr = mBtApplyStartDate.getText().toString() + " "
					+ mBtApplyStartTime.getText().toString();
			DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			Date startDate = dateFormat.parse(startTimeStr);
			Date endDate = dateFormat.parse(endTimeStr);

			// Example: start 10:00 and end 10:05 gives a gap of exactly 300000 ms and passes; an
			// end of 10:04 fails.
			if (endDate.getTime() - startDate.getTime() >= ACTIVITY_INTERVAL_TIME) {
				return true;
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}

		showApplyEndTimeErrorDialog();
		return false;
	}

	private void showEndTimeErrorDialog() {
		AlertDialog.Builder ab = new AlertDialog.Builder(this);
		ab.setTitle(R.string.hint);
		ab.setMessage(R.string.end_date_alert_hint);
		ab.setPositiveButton(android.R.string.ok, null);
		ab.show();
	}
	
	private void showApplyEndTimeErrorDialog() {
		AlertDialog.Builder ab = new AlertDialog.Builder(this);
		ab.setTitle(R.string.hint);
		ab.setMessage(R.string.apply_end_date_alert_hint);
		ab.setPositiveButton(android.R.string.ok, null);
		ab.show();
	}

	/**
	 * Mirrors onDateSet for the time buttons: the picked time is joined with the date already
	 * shown on the matching date button.
	 */
	@Override
	public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
		switch (mClickedButtonId) {
		case R.id.btApplySetStartTime:
			String startDateString = mBtApplyStartDate.getText().toString();
			if (checkStartTime(startDateString, hourOfDay, minute)) {
				String startTimeString = Utils.getTime(hourOfDay, minute);
				mBtApplyStartTime.setText(startTimeString);
				String startFullTimeString = startDateString + " " + startTimeString;
				String endTimeString = mBtApplyEndDate.getText().toString() + " "
						+ mBtApplyEndTime.getText().toString();
				// When the new start leaves less than five minutes before the end, the application
				// end is moved rather than rejected.
				if (!checkStartEndFullTime(startFullTimeString, endTimeString)) {
					adjustApplyEndTime();
				}
			}
			break;
		case R.id.btApplySetEndTime:
			String endDateString = mBtApplyEndDate.getText().toString();
			if (checkApplyEndTime(endDateString, hourOfDay, minute)) {
				mBtApplyEndTime.setText(Utils.getTime(hourOfDay, minute));
			}
			break;
		case R.id.btSetStartTime:
			startDateString = mBtStartDate.getText().toString();
			if (checkStartTime(startDateString, hourOfDay, minute)) {
				String startTimeString = Utils.getTime(hourOfDay, minute);
				mBtStartTime.setText(startTimeString);
				String startFullTimeString = startDateString + " " + startTimeString;
				String endTimeString = mBtEndDate.getText().toString() + " "
						+ mBtEndTime.getText().toString();
				if (!checkStartEndFullTime(startFullTimeString, endTimeString)) {
					adjustEndTime();
				}
			}
			break;
		case R.id.btSetEndTime:
			endDateString = mBtEndDate.getText().toString();
			if (checkEndTime(endDateString, hourOfDay, minute)) {
				mBtEndTime.setText(Utils.getTime(hourOfDay, minute));
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Formats the picked hour and minute with Utils.getTimeString for the check. The button text
	 * itself is set later with Utils.getTime.
	 */
	private boolean checkStartTime(String startDateString, int hourOfDay,
			int minute) {
		String timeString = Utils.getTimeString(hourOfDay, minute);
		String startTimeStr = startDateString + " " + timeString;
		return checkStartFullTime(startTimeStr);
	}

	private boolean checkEndTime(String endDateString, int hourOfDay, int minute) {
		String timeString = Utils.getTimeString(hourOfDay, minute);
		String endTimeStr = endDateString + " " + timeString;
		return checkEndFullTime(endTimeStr);
	}
	
	private boolean checkApplyEndTime(String endDateString, int hourOfDay, int minute) {
		String timeString = Utils.getTimeString(hourOfDay, minute);
		String endTimeStr = endDateString + " " + timeString;
		return checkApplyEndFullTime(endTimeStr);
	}

	/**
	 * The start must be strictly after the moment of the check, at minute precision, since the
	 * pattern has no seconds. A start equal to or before now, or text that does not parse, shows
	 * the start-error dialog and returns false.
	 */
	private boolean checkStartFullTime(String startTimeStr) {
		try {
			DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			Date startDate = dateFormat.parse(startTimeStr);
			Date endDate = new Date();
			if (startDate.after(endDate))
				return true;
		} catch (ParseException e) {
			e.printStackTrace();
		}

		showStartTimeErrorDialog();
		return false;
	}
	
	/**
	 * A pure comparison with no dialog. Text that does not parse returns false, which makes the
	 * callers try the adjust method; that method then also fails to parse and leaves the end
	 * unchanged.
	 */
	private boolean checkStartEndFullTime(String startTimeStr, String endTimeStr) {
		try {
			DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			Date startDate = dateFormat.parse(startTimeStr);
			Date endDate = dateFormat.parse(endTimeStr);

			if (endDate.getTime() - startDate.getTime() >= ACTIVITY_INTERVAL_TIME)
				return true;
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * The event counterpart of checkApplyEndFullTime: it compares a candidate end with the event
	 * start buttons and shows the end-error dialog when the end is under five minutes after the
	 * start or does not parse.
	 */
	private boolean checkEndFullTime(String endTimeStr) {
		try {
			String startTimeStr = mBtStartDate.getText().toString() + " "
					+ mBtStartTime.getText().toString();
			DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			Date startDate = dateFormat.parse(startTimeStr);
			Date endDate = dateFormat.parse(endTimeStr);

			if (endDate.getTime() - startDate.getTime() >= ACTIVITY_INTERVAL_TIME)
				return true;
		} catch (ParseException e) {
			e.printStackTrace();
		}

		showEndTimeErrorDialog();
		return false;
	}

	@Override
	protected void clear() {
		
	}

}
