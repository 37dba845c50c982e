/*
 * Drives paged loading for a list screen. start posts a fetch to a private low-priority
 * HandlerThread, where the subclass's fetchData appends items to a staging list. A result message
 * then carries the status back to the UI thread, which moves the staged items into the shown list
 * and notifies the loader. Every fetch is tagged with mRequestId, and cancel increments it so that
 * results from an older request are dropped on both threads. mFetchStartIdx starts at 1 and
 * advances after each successful page, and restart resets it.
 */
package com.lanvenix.lemang.getter;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.lanvenix.lemang.R;
import com.lanvenix.lemang.inf.IDataLoader;
import com.lanvenix.lemang.model.Data;
import com.lanvenix.lemang.querycondition.QueryCondition;
import com.lanvenix.lemang.utils.Utils;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;

public abstract class BaseAsyncDataGetter {
    private static final String TAG = "BaseAsyncDataGetter";
    private static final String THREAD_NAME = "BaseAsyncDataGetter";
    private HandlerThread mHandlerThread = null;
    private Handler mUiHandler = null;
    /**
     * Supplied by the caller and changed only on the UI thread, where results are appended and
     * restart clears it; it must be set before a result arrives or restart is called.
     */
    private List<Data> mShowDataList = null;
    /**
     * Filled by fetchData on the worker thread and moved into mShowDataList on the UI thread once
     * the result message arrives; the worker also clears it when it sees a new request id.
     */
    private List<Data> mFetchDataList = new LinkedList<Data>();

    /**
     * This and UI_MESSAGE_SHOW_DATA share the value 0 but go to different handlers, so they never
     * meet.
     */
    private static final int NON_UI_MESSAGE_GET_DATA = 0;

    private static final int UI_MESSAGE_SHOW_DATA = 0;

    protected WeakReference<IDataLoader> mDataLoaderRef;

    protected QueryCondition mQueryCondition;

    /**
     * Any status below STATUS_NETWORK_ERROR counts as a fetched page and advances mFetchStartIdx;
     * only STATUS_COMPLETE tells the loader that no pages remain.
     */
    public static final int STATUS_COMPLETE = 0;
    public static final int STATUS_NOT_COMPLETE = 1;
    public static final int STATUS_NETWORK_ERROR = 2;
    public static final int STATUS_OTHER_ERROR = 3;

    private int mStatus = STATUS_COMPLETE;
    protected int mFetchStartIdx = 1;
    private Context mContext;
    protected NonUiHandler mNonUiHandler = null;
    protected boolean mStop = false;
    /**
     * Volatile because cancel increments it on the UI thread while the worker reads it to decide
     * whether to post its results.
     */
    private volatile int mRequestId = 0;
    /**
     * Touched only on the worker thread; it records the last request id fetched for, so that a new
     * id can be noticed and leftover staged items discarded.
     */
    private int mFetchedRequestId = 0;
    protected int mDataType = Data.TYPE_ACTIVITY;

    public void setQueryCondition(QueryCondition qc) {
        mQueryCondition = qc;
    }

    public void setDataLoader(IDataLoader dataLoader) {
        mDataLoaderRef = new WeakReference<IDataLoader>(dataLoader);
    }

    public void setDataList(List<Data> dataList) {
        mShowDataList = dataList;
    }

    public BaseAsyncDataGetter(Context context) {
        // The application context is kept, so the getter holds no reference to the caller's own
        // context.
        mContext = context.getApplicationContext();
        mHandlerThread = new HandlerThread(THREAD_NAME);
        mHandlerThread.setPriority(Thread.MIN_PRIORITY);
        mHandlerThread.start();
        mNonUiHandler = new NonUiHandler(mHandlerThread.getLooper());

        // No looper is passed, so this Handler binds to the constructing thread's looper; results
        // reach the UI thread only when the getter is created there.
        mUiHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case UI_MESSAGE_SHOW_DATA:
                        // The id check drops results posted before a cancel; for example, a result
                        // tagged 3 that arrives after cancel has raised the id to 4 is ignored,
                        // and its staged items stay until the worker clears them on its next
                        // fetch.
                        if (!mStop && msg.arg1 == mRequestId) {
                            // Items are moved before the loader checks, so the shown list is
                            // updated even when no loader remains.
                            mShowDataList.addAll(mFetchDataList);
                            mFetchDataList.clear();

                            if (null == mDataLoaderRef) {
                                return;
                            }
                            IDataLoader idl = mDataLoaderRef.get();
                            if (null == idl) {
                                return;
                            }

                            int status = (Integer) msg.obj;
                            // For example, STATUS_NOT_COMPLETE (1) moves from page 1 to page 2,
                            // while a network error (2) keeps the same page so that the next start
                            // fetches it again.
                            if (status < STATUS_NETWORK_ERROR) {
                                mFetchStartIdx++;
                            }
                            idl.hideProgress();
                            boolean bComplete = false;
                            if (status == STATUS_COMPLETE) {
                                bComplete = true;
                            }
                            else if (status == STATUS_NETWORK_ERROR) {
                                Utils.showToast(mContext, R.string.please_connect_network);
                            }
                            // bComplete is true only for STATUS_COMPLETE, and of the errors only a
                            // network error shows a toast.
                            idl.onDataLoaded(bComplete, mDataType);
                        }
                        break;
                    default:
                        break;
                }
            }
        };
    }

    protected abstract int fetchData(QueryCondition qc, int startIdx, List<Data> fetchDataList)
            throws ClientProtocolException, IOException, JSONException;

    /**
     * Clears mStop and then queues one fetch tagged with the current request id; the page fetched
     * is whatever mFetchStartIdx holds when the worker runs.
     */
    public void start() {
        mStop = false;
        // show loading dialog
        if (null != mDataLoaderRef) {
            IDataLoader idl = mDataLoaderRef.get();
            if (null != idl) {
                idl.showProgress();
            }
        }

        // Removing the pending message keeps repeated start calls from queuing more than one
        // fetch; a fetch already running is not interrupted.
        mNonUiHandler.removeMessages(NON_UI_MESSAGE_GET_DATA);
        mNonUiHandler.sendMessage(mNonUiHandler.obtainMessage(NON_UI_MESSAGE_GET_DATA, mRequestId, 0));
    }

    /**
     * The order matters: cancel raises the request id before start tags the new message, so a
     * fetch still running for the old request posts nothing. setDataList must have been called
     * first.
     */
    public void restart() {
        mFetchStartIdx = 1;
        mShowDataList.clear();

        cancel();
        start();
    }

    /**
     * Quitting the HandlerThread is final, and messages sent by later start calls are not handled;
     * cancel abandons only the current request and keeps the thread.
     */
    public void stop() {
        if (null != mDataLoaderRef) {
            IDataLoader idl = mDataLoaderRef.get();
            if (null != idl) {
                idl.hideProgress();
            }
        }

        mStop = true;
        mNonUiHandler.removeCallbacksAndMessages(null);
        mHandlerThread.quit();
    }
    
    /**
     * mStop stays true until the next start, so a fetch still queued is skipped by the worker.
     */
    public void cancel() {
    	if (null != mDataLoaderRef) {
            IDataLoader idl = mDataLoaderRef.get();
            if (null != idl) {
                idl.hideProgress();
            }
        }
        mStop = true;
        // A fetch still running for the cancelled request drops its results.
        mRequestId++;
    }

    protected final class NonUiHandler extends Handler {
        public NonUiHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case NON_UI_MESSAGE_GET_DATA:
                    try {
                        // Skipped entirely while stopped, so a queued fetch after cancel or stop
                        // makes no request.
                        if (!mStop) {
                            if (msg.arg1 != mFetchedRequestId) {
                                // Items that a cancelled request left undelivered are dropped.
                                mFetchDataList.clear();
                                mFetchedRequestId = msg.arg1;
                            }
                            // Runs synchronously on the worker; the subclass appends into
                            // mFetchDataList and returns one of the status codes.
                            mStatus = fetchData(mQueryCondition, mFetchStartIdx, mFetchDataList);
                            
                            // Checked again after the slow call because cancel may have run during
                            // it; items staged by the dropped fetch stay until the next request id
                            // clears them.
                            if (mStop || msg.arg1 != mRequestId) {
                            	return;
                            }

                            Message msgSend = obtainMessage(UI_MESSAGE_SHOW_DATA, msg.arg1, 0);
                            msgSend.obj = mStatus;
                            mUiHandler.sendMessage(msgSend);
                        }
                    } catch (IOException e) {
                    	// ClientProtocolException is an IOException too, so every transport
                    	// failure lands here; the message is tagged with the request id so the UI
                    	// handler applies the same stale-request check, and items appended before
                    	// the failure are still moved to the shown list.
                    	Message msgSend = obtainMessage(UI_MESSAGE_SHOW_DATA, msg.arg1, 0);
                        msgSend.obj = STATUS_NETWORK_ERROR;
                        mUiHandler.sendMessage(msgSend);
                        e.printStackTrace();
                    } catch (JSONException e) {
                        // Malformed responses are reported as STATUS_OTHER_ERROR, which shows no
                        // toast, keeps the page index and tells the loader the list is not
                        // complete.
                        Message msgSend = obtainMessage(UI_MESSAGE_SHOW_DATA, msg.arg1, 0);
                        msgSend.obj = STATUS_OTHER_ERROR;
                        mUiHandler.sendMessage(msgSend);
                        e.printStackTrace();
                    }
                    break;

                default:
                    break;
            }
        }
    }
}
