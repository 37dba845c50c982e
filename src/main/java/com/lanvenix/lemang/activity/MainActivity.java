/*
 * Acts as the app's launch screen: it sets up the shared image loader, builds a four-tab bottom
 * bar from three parallel arrays, and starts background work. In onCreate it starts an auto-login
 * task when the saved user is not valid, and it always starts a filter-choice load under a guest
 * account, enables push messaging and posts device info. Loaders and the editor call back into
 * this activity through the loader and editor interfaces. onDataLoaded routes each result by data
 * type, either closing the login dialog and asking the home tab to recheck login, or recording
 * whether the filter choices completed.
 */
package com.lanvenix.lemang.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.os.MessageQueue;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.Window;

import com.lanvenix.lemang.R;
import com.lanvenix.lemang.fragment.FragmentActiv;
import com.lanvenix.lemang.fragment.FragmentMain;
import com.lanvenix.lemang.fragment.FragmentOrgnizationList;
import com.lanvenix.lemang.fragment.FragmentUser;
import com.lanvenix.lemang.getter.AsyncDataLoader;
import com.lanvenix.lemang.inf.IDataEditor;
import com.lanvenix.lemang.inf.IDataLoader;
import com.lanvenix.lemang.inf.IHomePageDataLoader;
import com.lanvenix.lemang.model.CurrentUser;
import com.lanvenix.lemang.model.Data;
import com.lanvenix.lemang.model.FilterChoices;
import com.lanvenix.lemang.poster.AsyncDataEditor;
import com.lanvenix.lemang.utils.AsyncCleanupDir;
import com.lanvenix.lemang.utils.BitmapUtil;
import com.lanvenix.lemang.utils.Utils;
import com.lanvenix.lemang.widget.BottomTabHost;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.umeng.message.PushAgent;

public class MainActivity extends FragmentActivity implements
		IHomePageDataLoader, IDataLoader, IDataEditor {

	private BottomTabHost mBottomTabHost;
	/**
	 * The three arrays are parallel: index i of each gives the fragment, icon and title of tab i,
	 * so they must keep the same length and order, matching the TAB_ constants below.
	 */
	private Class[] fragmentArray = new Class[] { FragmentMain.class,
			FragmentOrgnizationList.class, FragmentActiv.class,
			FragmentUser.class };
	private int[] mTitleArray = new int[] { R.string.home,
			R.string.orgnization, R.string.activity, R.string.user };
	private int[] mImageResArray = new int[] { R.drawable.tab_home_btn,
			R.drawable.tab_orgnization_btn, R.drawable.tab_activity_btn,
			R.drawable.tab_user_btn };

	/**
	 * Tab positions into those arrays; only TAB_MAIN_PAGE is read in this class.
	 */
	private final static int TAB_MAIN_PAGE = 0;
	private final static int TAB_ORGNIZATION = 1;
	private final static int TAB_ACTIVITY = 2;
	private final static int TAB_USER = 3;

	public static final int REQUEST_CREATE_ORG = 1;
	public static final int REQUEST_CREATE_ACTIVITY = 2;
	public static final int REQUEST_LOGIN = 3; 
	public static final int REQUEST_SELECT_PIC = 4;

	/**
	 * The dialog is created lazily in checkToAutoLogin and reused if that method runs again;
	 * onDataLoaded and onDestroy dismiss it.
	 */
	private AsyncDataLoader mAutoLoginTask;
	private ProgressDialog mLoginProgressDlg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initImageLoader(this);
		// requestWindowFeature must run before setContentView or Android throws; the image loader
		// singleton is configured before the tabs are built below.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);

		// Its result comes back through onDataLoaded with Data.TYPE_USER, which reads
		// mBottomTabHost set by loadTab below.
		checkToAutoLogin();

		// 根据顺序去拿
		loadTab();
		mBottomTabHost.setCurrentTab(TAB_MAIN_PAGE);
		
		// 空闲时执行的任务，目前不做任何事
		MessageQueue curMsgQueue = Looper.myQueue();
		// Returning false from queueIdle removes the handler after its first call, so it runs
		// once, when the main queue first goes idle.
		MessageQueue.IdleHandler idleHandler = new MessageQueue.IdleHandler() {
			@Override
			public boolean queueIdle() {
				
				return false;
			}
		};
		curMsgQueue.addIdleHandler(idleHandler);
		
		loadFilterChoiceData();
	    
		//使用友盟的 sdk
	    PushAgent mPushAgent = PushAgent.getInstance(this);
	    mPushAgent.enable();
	    
	    collectUserDeviceInfo();
	}

	/**
	 * 加载UIL组件
	 * 
	 * @param context
	 *            Context
	 */
	private static void initImageLoader(Context context) {
		// Worker threads run below normal priority (NORM_PRIORITY - 2 = 3), each image is cached
		// in memory at one size only, disk files are named by MD5 hash with the cache capped at 50
		// * 1024 * 1024 = 52,428,800 bytes, and LIFO order loads the most recently requested image
		// first.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.diskCacheFileNameGenerator(new Md5FileNameGenerator())
				.diskCacheSize(50 * 1024 * 1024)
				// 50 Mb
				.tasksProcessingOrder(QueueProcessingType.LIFO).build();
		// Initialize ImageLoader with configuration.
		ImageLoader.getInstance().init(config);
	}
	
	private void collectUserDeviceInfo(){
		AsyncDataEditor ade = new AsyncDataEditor(this);
		ade.setDataEditor(this);
		ade.setDataType(Data.TYPE_DEVICE_INFO);
		ade.setEditorType(IDataEditor.TYPE_POST);
		// Posts the device info as a JSON object; the result comes back through onDataEdited,
		// which does nothing here.
		ade.setJSONObject(Utils.getDeviceInfo(this));
		ade.execute("");
	}

	private void checkToAutoLogin() {
		// 如果没有session信息，直接登录
		CurrentUser curUser = CurrentUser.getInstance();
		// Only an invalid saved user triggers a login; the loader is handed the user object, and
		// progress shows in this dialog because the loader's own progress is turned off.
		if (!curUser.isValid()) {
			if (mLoginProgressDlg == null) {
				mLoginProgressDlg = new ProgressDialog(this);
				mLoginProgressDlg.setMessage(getString(R.string.logging_in));
			}
			mLoginProgressDlg.show();
			mAutoLoginTask = new AsyncDataLoader(this);
			mAutoLoginTask.setData(curUser.get());
			mAutoLoginTask.setDataLoader(this);
			mAutoLoginTask.setNeedShowProgress(false);
			mAutoLoginTask.execute(0l);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(mLoginProgressDlg != null){
			mLoginProgressDlg.dismiss();
		}
		hideProgress();
		
		// Runs after both dialogs are closed, emptying the bitmap directory in a background task.
		AsyncCleanupDir task = new AsyncCleanupDir();
		task.execute(BitmapUtil.DIR);
	}


	/**
	 * 创建底部标签栏及其各个fragment
	 */
	private void loadTab() {
		mBottomTabHost = new BottomTabHost(MainActivity.this, fragmentArray,
				mImageResArray, mTitleArray);
	}

	private void asyncLoadHomePage() {
		// 显示进度条
		showProgress();

		hideProgress();
	}

	private void loadFilterChoiceData() {
		FilterChoices fc = FilterChoices.getInstance();
		// Empties the shared filter choices before the reload; onDataLoaded later records in their
		// mbComplete flag whether the load finished.
		fc.clearAllData();
		
		// 使用guest用户自动登录服务器
		AsyncDataLoader task = new AsyncDataLoader(this);
		// Unlike checkToAutoLogin, which passes only the saved user object, this loader is given a
		// fixed guest name and password.
		task.setUserName("user");
		task.setUserPwd("user");
		task.setData(fc.get());
		task.setDataLoader(this);
		task.setNeedShowProgress(false);
		task.execute(0l); 
	} 

	@Override
	public void showProgress() {

	}

	@Override
	public void hideProgress() {

	}


	@Override
	public void onHomePageDataLoaded(boolean bComplete) {
		hideProgress();
	}


	@Override
	public void onDataLoaded(boolean bComplete, int dataType) {
		// Results are routed by data type; any other type falls through with no action.
		switch (dataType) {
		case Data.TYPE_USER:

			// The dialog exists only if checkToAutoLogin created it; afterwards only the home tab
			// is asked to recheck the login state, and other tabs are left alone.
			mLoginProgressDlg.dismiss();
			Fragment currentFragment = mBottomTabHost.getCurrentFragment();
			if (currentFragment instanceof FragmentMain) {
				FragmentMain fm = (FragmentMain) currentFragment;
				fm.checkLogin();
			}
			break;

		case Data.TYPE_FILTER_CHOICE:
			FilterChoices fc = FilterChoices.getInstance();
			fc.get().mbComplete = bComplete;
			break;

		}
	}

	@Override
	public void showDataEditProgress(int editorType) {
		
	}

	@Override
	public void onDataEdited(int statusCode, int dataType, int editorType) {
		
	}

	@Override
	public void hideDataEditProgress(int editorType) {
		
	}
}
