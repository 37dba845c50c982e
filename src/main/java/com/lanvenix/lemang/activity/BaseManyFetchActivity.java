/*
 * Base for screens that fetch a list in several rounds. onCreate asks the subclass, in this order,
 * to read its intent, create mDataGetter, create the optional adapter and build the query
 * condition. It then points the adapter and the getter at the same mDataList. Each load ends in
 * onDataLoaded, which redraws the list and keeps the adapter's more button visible until the
 * getter reports completion; pressing that button calls handleFetchMore, which starts the getter
 * again.
 */
package com.lanvenix.lemang.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;

import com.lanvenix.lemang.R;
import com.lanvenix.lemang.adapter.BaseHasMoreBtnAdapter;
import com.lanvenix.lemang.getter.BaseAsyncDataGetter;
import com.lanvenix.lemang.model.Data;
import com.lanvenix.lemang.querycondition.QueryCondition;
import com.lanvenix.lemang.utils.Utils;

import java.util.LinkedList;
import java.util.List;

/**
 * 类描述：需要多次获取数据的界面基类
 */
public abstract class BaseManyFetchActivity extends BaseActivity implements BaseHasMoreBtnAdapter.IFetchMore {
	//有数据列表的界面
	protected BaseHasMoreBtnAdapter mAdapter;
	protected ListView mListView;
	protected BaseAsyncDataGetter mDataGetter;
	//存放界面上要显示的所有数据
	protected List<Data> mDataList = new LinkedList<Data>();
	protected QueryCondition mQueryCondition;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		checkIntent();
		initGetter();
		initAdapter();
		initQueryCondition();
		if (null != mAdapter) {
			mAdapter.setDataList(mDataList);
			mAdapter.setListView(mListView);
			mAdapter.setFetchMoreHandler(this);
			mListView.setAdapter(mAdapter);
		}
		// initGetter must have set mDataGetter, because it is used here without a null check.
		mDataGetter.setDataLoader(this);
		mDataGetter.setDataList(mDataList);
		mDataGetter.setQueryCondition(mQueryCondition);
		// The first fetch starts only when the network is up or the subclass has turned the
		// network check off.
		if (checkNetWorkStatus() 
			|| !mbNeedCheckNetStatus) {
			mDataGetter.start();// 开始获取数据
		}
		//分享按钮点击事件
		ImageButton ibShare = (ImageButton)findViewById(R.id.btShare);
		if (null != ibShare) {
			ibShare.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Utils.showShare(BaseManyFetchActivity.this, mTitle);
				}
			});
		}
	}
	/**
	 * 初始化数据获取器
	 */
	protected abstract void initGetter();
	/**
	 * 初始化适配器
	 */
	protected abstract void initAdapter();
	/**
	 * 检查intent是否带有相应参数，没有就进行赋值设置
	 */
	protected abstract void checkIntent();
	/**
	 * 初始化查询条件
	 */
	protected abstract void initQueryCondition();

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (null != mDataGetter) {
			mDataGetter.stop();
		}
		if (null != mAdapter) {
			mAdapter.destroy();
		}
	}
	/**
	 * 数据获取完毕的回调
	 */
	@Override
	public void onDataLoaded(boolean bComplete, int dataType) {
		super.onDataLoaded(bComplete, dataType);
		if (null != mAdapter) {
			mAdapter.notifyDataSetChanged();
			// bComplete false keeps the more button visible, so the user can ask for another
			// round.
			mAdapter.setShowMoreBtn(!bComplete);
		}
	}
	
	@Override
	protected View getMainView() {
		return mListView;
	}
	/**
	 * listView底部的“更多按钮”点击事件触发的回调事件
	 */
	@Override
	public void handleFetchMore() {
		mDataGetter.start();
	}

}
