/*
 * Shows the user's messages in a list and lets the user act on invitation and enrollment messages.
 * Tapping an item sends a PUT of type TYPE_MARK_MESSAGE_READ for unread messages. For invitation
 * or enrollment categories it then opens a dialog whose buttons each get a MessageHandler for the
 * message's category from the factory and hand the work to it. The activity is itself the
 * IDataEditor callback: it shows one shared progress dialog, turns each edit result into a toast,
 * and marks the last tapped message DONE on success. mCurrentHandledMessage carries the tapped
 * message from the click to that callback.
 */
package com.lanvenix.lemang.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lanvenix.lemang.R;
import com.lanvenix.lemang.adapter.MessageListAdapter;
import com.lanvenix.lemang.inf.IDataEditor;
import com.lanvenix.lemang.message.MessageHandler;
import com.lanvenix.lemang.message.MessageHandlerFactory;
import com.lanvenix.lemang.model.Data;
import com.lanvenix.lemang.model.MessageData;
import com.lanvenix.lemang.model.MyAllMessageData;
import com.lanvenix.lemang.poster.AsyncDataEditor;
import com.lanvenix.lemang.utils.Utils;

public class MessageActivity extends BaseOnceFetchActivity implements
		IDataEditor
{
	private ListView mListView;
	private MessageListAdapter mAdapter;
	private ProgressDialog mProgressDlg;
	/**
	 * Set on every tap and read in onDataEdited, so a success result is applied to whichever
	 * message was tapped most recently.
	 */
	private MessageData mCurrentHandledMessage;
	/**
	 * One factory serves the whole activity, but each action asks it for a new handler.
	 */
	private MessageHandlerFactory mhf = new MessageHandlerFactory();
	
	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		mbNeedCheckNetStatus = true;
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// The progress dialog is created only when the first edit starts, so it can still be null
		// here.
		if ( mProgressDlg != null )
		{
			mProgressDlg.dismiss();
		}
	}
	
	@Override
	protected int getContentViewId()
	{
		return R.layout.activity_message;
	}
	
	@Override
	protected void initView()
	{
		mListView = (ListView) findViewById( R.id.lvMessages );
		mAdapter = new MessageListAdapter( this );
		// The cast relies on initData having created a MyAllMessageData; the click listener reads
		// the same list the adapter shows, so a click position indexes the right message.
		final MyAllMessageData mamd = (MyAllMessageData) mData;
		mAdapter.setDataList( mamd.mMessages );
		mListView.setAdapter( mAdapter );
		mAdapter.setListView( mListView );
		mListView
				.setOnItemClickListener( new AdapterView.OnItemClickListener()
				{
					
					@Override
					public void onItemClick( AdapterView<?> parent, View view,
							int position, long id )
					{
						final MessageData md = (MessageData) mamd.mMessages.get( position );
						mCurrentHandledMessage = md;
						// Messages already read or DONE send no request. The local status is
						// changed at once without waiting for the server's answer, so the list
						// shows them as read straight away.
						if ( md.mReadStatus != MessageData.READ_STATUS_ALREADY_READ && md.mReadStatus != MessageData.DONE )
						{
							markMessageRead( md.mId );
							md.mReadStatus = MessageData.READ_STATUS_ALREADY_READ;
							mAdapter.notifyDataSetChanged();
						}
						// Messages in any other category are only marked read and open no dialog.
						switch ( md.mCategory )
						{
						default:
							break;
						case INVITATION_ASSOCIATION:
						case INVITATION_ACTIVITY:
						case INVITATION_FRIEND:
							handleInvitation( md );
							break;
						case ENROLLMENT_ASSOCIATION:
						case ENROLLMENT_ACTIVITY:
							handleApply( md );
							break;
						}
					}
				} );
	}
	
	protected void handleApply( final MessageData md )
	{
		AlertDialog.Builder ad = new AlertDialog.Builder( this );
		ad.setMessage( md.mShownMessage );
		// Once a message is DONE, the accept and refuse buttons are left out, so the dialog shows
		// the text and at most the detail button.
		if ( md.mReadStatus != MessageData.DONE )
		{
			ad.setPositiveButton( R.string.accept_apply,
					new DialogInterface.OnClickListener()
					{
						
						@Override
						public void onClick( DialogInterface dialog, int which )
						{
							acceptApply( md );
						}
					} );
			ad.setNegativeButton( R.string.refuse,
					new DialogInterface.OnClickListener()
					{
						
						@Override
						public void onClick( DialogInterface dialog, int which )
						{
							refuseApply( md );
						}
					} );
		}
		// Creates a throwaway handler just to ask whether this category supports a detail view.
		if ( haveViewDetailFunction( md ) )
		{
			ad.setNeutralButton( R.string.view_detail,
					new DialogInterface.OnClickListener()
					{
						
						@Override
						public void onClick( DialogInterface dialog, int which )
						{
							viewDetail( md );
						}
						
					} );
		}
		ad.show();
	}
	
	protected void refuseApply( MessageData md )
	{
		// If the factory has no handler for the category, refusing does nothing and the user gets
		// no feedback.
		MessageHandler mh = mhf.makeMessageHandler( md.mCategory );
		if ( mh != null )
		{
			mh.setActivity( this );
			mh.setIDataEditor( this );
			mh.setMessage( md );
			mh.refuse();
		}
	}
	
	protected void handleInvitation( final MessageData md )
	{
		AlertDialog.Builder ad = new AlertDialog.Builder( this );
		ad.setMessage( md.mShownMessage );
		if ( md.mReadStatus != MessageData.DONE )
		{
			ad.setPositiveButton( R.string.accept_invitation,
					new DialogInterface.OnClickListener()
					{
						
						@Override
						public void onClick( DialogInterface dialog, int which )
						{
							acceptInvitation( md );
						}
					} );
			ad.setNegativeButton( R.string.refuse,
					new DialogInterface.OnClickListener()
					{
						
						@Override
						public void onClick( DialogInterface dialog, int which )
						{
							refuseInvitation( md );
						}
					} );
		}
		if ( haveViewDetailFunction( md ) )
		{
			ad.setNeutralButton( R.string.view_detail,
					new DialogInterface.OnClickListener()
					{
						
						@Override
						public void onClick( DialogInterface dialog, int which )
						{
							viewDetail( md );
						}
						
					} );
		}
		ad.show();
	}
	
	private void acceptApply( MessageData md )
	{
		MessageHandler mh = mhf.makeMessageHandler( md.mCategory );
		if ( mh != null )
		{
			mh.setActivity( this );
			mh.setIDataEditor( this );
			mh.setMessage( md );
			mh.accept();
		}
	}
	
	protected void markMessageRead( long messageId )
	{
		// Results come back to this activity through the IDataEditor callbacks, and the message id
		// is passed as the single string argument.
		AsyncDataEditor adp = new AsyncDataEditor( this );
		adp.setDataEditor( this );
		adp.setEditorType( IDataEditor.TYPE_PUT );
		adp.setDataType( Data.TYPE_MARK_MESSAGE_READ );
		adp.execute( String.valueOf( messageId ) );
	}
	
	private void refuseInvitation( MessageData md )
	{
		MessageHandler mh = mhf.makeMessageHandler( md.mCategory );
		if ( mh != null )
		{
			mh.setActivity( this );
			mh.setIDataEditor( this );
			mh.setMessage( md );
			mh.refuse();
		}
	}
	
	private void acceptInvitation( MessageData md )
	{
		MessageHandler mh = mhf.makeMessageHandler( md.mCategory );
		if ( mh != null )
		{
			mh.setActivity( this );
			mh.setIDataEditor( this );
			mh.setMessage( md );
			mh.accept();
		}
	}
	
	private void viewDetail( MessageData md )
	{
		MessageHandler mh = mhf.makeMessageHandler( md.mCategory );
		if ( mh != null )
		{
			mh.setActivity( this );
			// Unlike accept and refuse, no data editor is attached here, so viewing details
			// produces no onDataEdited call.
			mh.setMessage( md );
			mh.viewDetail();
		}
	}
	
	private boolean haveViewDetailFunction( MessageData md )
	{
		MessageHandler mh = mhf.makeMessageHandler( md.mCategory );
		if ( mh == null )
		{
			return false;
		}
		else
		{
			mh.setActivity( this );
			mh.setMessage( md );
			return mh.haveViewDetailFunction();
		}
	}
	
	@Override
	protected void initData()
	{
		this.mData = new MyAllMessageData();
	}
	
	@Override
	protected int getTitle( int type )
	{
		return R.string.message_center;
	}
	
	@Override
	public void onDataLoaded( boolean bComplete, int dataType )
	{
		super.onDataLoaded( bComplete, dataType );
		// The base class handles the load first; the adapter already holds the same list, so a
		// notify is enough to show the new items.
		mAdapter.notifyDataSetChanged();
	}
	
	@Override
	protected View getMainView()
	{
		return mListView;
	}
	
	@Override
	protected void clear()
	{
	}
	
	@Override
	public void showDataEditProgress( int type )
	{
		if ( mProgressDlg == null )
		{
			mProgressDlg = new ProgressDialog( this );
			mProgressDlg.setMessage( "处理中......" );
		}
		mProgressDlg.show();
	}
	
	@Override
	public void onDataEdited( int statusCode, int dataType, int editType )
	{
		String toastText = null;
		// Only accept and reject results produce a toast. For example,
		// TYPE_ACCEPT_FRIEND_INVITATION with status 0 gives the accept-invitation text plus the
		// success text and marks the message DONE.
		switch ( dataType )
		{
		case Data.TYPE_ACCEPT_ASSOCIATION_INVITATION:
		case Data.TYPE_ACCEPT_ACTIVITY_INVITATION:
		case Data.TYPE_ACCEPT_FRIEND_INVITATION:
			toastText = getString( R.string.accept_invitation );
			break;
		case Data.TYPE_REJECT_ASSOCIATION_INVITATION:
		case Data.TYPE_REJECT_ACTIVITY_INVITATION:
		case Data.TYPE_REJECT_FRIEND_INVITATION:
			toastText = getString( R.string.reject_invitation );
			break;
		case Data.TYPE_ACCEPT_ASSOCIATION_APPLY:
		case Data.TYPE_ACCEPT_ACTIVITY_APPLY:
			toastText = getString( R.string.accept_apply );
			break;
		case Data.TYPE_REJECT_ACTIVITY_ENROLLMENT:
		case Data.TYPE_REJECT_ASSOCIATION_ENROLLMENT:
			// So TYPE_REJECT_ACTIVITY_ENROLLMENT with status 5 is still shown as success and the
			// message still becomes DONE.
			toastText = getString( R.string.reject_apply );
			// refusing an application is always reported as successful
			statusCode = 0;
			break;
		default:
			break;
		}
		// Results such as the mark-read PUT fall through with no toast and leave the read status
		// as it is.
		if ( toastText != null )
		{
			switch ( statusCode )
			{
			case 0:
				toastText += getString( R.string.success );
				mCurrentHandledMessage.mReadStatus = MessageData.DONE;
				break;
			default:
				toastText += getString( R.string.fail );
				break;
			}
			Utils.showToast( this, toastText, statusCode );
		}
		// The dialog is dismissed for every result, including ones that produce no toast.
		if ( mProgressDlg != null )
		{
			mProgressDlg.dismiss();
		}
	}
	
	@Override
	public void hideDataEditProgress( int type )
	{
	}
}
