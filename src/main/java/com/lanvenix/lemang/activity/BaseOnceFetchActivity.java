/*
 * Base for screens whose data is loaded once by an AsyncDataLoader into mData, keyed by mId. The
 * loader is built only when mData is set, and its first run waits until the main message queue is
 * idle. The retry methods cancel the loader and build a fresh one with the same data and
 * credentials before calling loadData.
 */
package com.lanvenix.lemang.activity;

import android.os.Bundle;
import android.os.Looper;
import android.os.MessageQueue;

import com.lanvenix.lemang.getter.AsyncDataLoader;

/**
 * 类描述：只需要获取一次数据的界面
 */
public abstract class BaseOnceFetchActivity extends BaseActivity {
	protected AsyncDataLoader mAsyncDataLoader;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (null != mData) {
			mAsyncDataLoader = new AsyncDataLoader(this);
			mAsyncDataLoader.setDataLoader(this);
			mAsyncDataLoader.setData(mData);
			mAsyncDataLoader.setUserName(getUserName());
			mAsyncDataLoader.setUserPwd(getUserPwd());
			// Returning false removes the handler after its first call, so the first load starts
			// only once.
			Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {//等消息队列空闲时再加载数据
				@Override
				public boolean queueIdle() {
					BaseOnceFetchActivity.this.loadData();
					return false;
				}
			});
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (null != mAsyncDataLoader) {
			mAsyncDataLoader.cancel(true);
		}
	}
	/**
	 * 重试
	 */
	@Override
	protected void doRetry() {
		if (null != mAsyncDataLoader) {
			mAsyncDataLoader.cancel(true);
			// A fresh loader replaces the cancelled one, which is not executed again.
			mAsyncDataLoader = new AsyncDataLoader(BaseOnceFetchActivity.this);
			mAsyncDataLoader.setUserName(getUserName());
			mAsyncDataLoader.setUserPwd(getUserPwd());
			mAsyncDataLoader.setDataLoader(BaseOnceFetchActivity.this);
			mAsyncDataLoader.setData(mData);
			loadData();
		} 
	}
	/**
	 * 子类可用的重试方法，有没加载进度对话框的重试
	 */
	protected void doRetryWithNoProgressDlg() {
		if (null != mAsyncDataLoader) {
			mAsyncDataLoader.cancel(true);
			mAsyncDataLoader = new AsyncDataLoader(BaseOnceFetchActivity.this);
			mAsyncDataLoader.setNeedShowProgress(false);
			mAsyncDataLoader.setUserName(getUserName());
			mAsyncDataLoader.setUserPwd(getUserPwd());
			mAsyncDataLoader.setDataLoader(BaseOnceFetchActivity.this);
			mAsyncDataLoader.setData(mData);
			loadData();
		} 
	}
	/**
	 * 加载数据
	 */
	protected void loadData() {
		// Nothing is loaded without a loader or while mId is still -1.
		if (null != mAsyncDataLoader
			&& mId != -1L
			&& (checkNetWorkStatus() 
				|| !mbNeedCheckNetStatus)) {
			mAsyncDataLoader.execute(mId);
		}
	}
	/**
	 * 获取用户名，需要权限才能访问时才重写
	 */
	protected String getUserName() {
		return null;
	}
	/**
	 * 获取密码，需要权限才能访问时才重写
	 */
	protected String getUserPwd() {
		return null;
	}

}
