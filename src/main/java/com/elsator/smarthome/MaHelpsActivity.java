/*
 * Settings screen with switches for running in the background, alarms and P2P mode, plus rows that
 * open the image gallery, the about page and the CMS password screen, and a row that quits. Each
 * switch starts from the value MaApplication reports and writes changes back through
 * m_changedListener; the back-run switch also sends a START or STOP intent to NetworkService.
 * Quitting goes through dialog(), which starts processThread() as a background task, cancels the
 * alarm notification, stops the service with an EXIT flag and finishes. onCreate registers the
 * activity with MaApplication.addKeepActivity, and the quit path calls removeKeepActivity.
 */
package com.elsator.smarthome;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.SlipButton;
import com.seldeto.manage.NetManage;
import com.seldeto.manage.NetManageAll;
import com.network.MaAccount;
import com.network.MaSingleton;
import com.server.NetworkService;
import com.tech.util.ViewUtil;

public class MaHelpsActivity extends MaBaseActivity {
	
	private final String TAG = "smart_" + this.getClass().getSimpleName();
	
	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		setContentView( R.layout.activity_ma_helps );
		//初始化UI
		//是否后台运行
		SlipButton sbtn = (SlipButton)findViewById( R.id.sbtn_backRun );
		sbtn.setCheck( MaApplication.isBackRun() );
		sbtn.SetOnChangedListener( m_changedListener );
		//是否报警
		sbtn = (SlipButton)findViewById( R.id.sbtn_alarmSwitch );
		sbtn.setCheck( MaApplication.isAlarm() );
		sbtn.SetOnChangedListener( m_changedListener );
		
		sbtn = (SlipButton)findViewById( R.id.sbtn_p2pSwitch );
		sbtn.setCheck( MaApplication.isHadP2pMode() );
		sbtn.SetOnChangedListener( m_changedListener );
		
		LinearLayout layoutP2p = (LinearLayout) findViewById(R.id.layout_p2p);
		// The P2P row is hidden when NetManage reports no P2P support, so its switch is reachable
		// only where that support exists.
		if ( !NetManage.getSingleton().isHadP2p() ) {
			layoutP2p.setVisibility(View.GONE);
		}

		//设置按钮
		ViewUtil.setViewListener( this, R.id.layout_quit, m_clickListener );
		ViewUtil.setViewListener( this, R.id.layout_image, m_clickListener );
		ViewUtil.setViewListener( this, R.id.layout_password, m_clickListener );

		// The version row is wired to m_clickListener only when MaApplication reports the update
		// feature.
		if (MaApplication.isHadUpdateFunc()) {
			ViewUtil.setViewListener( this, R.id.layout_version, m_clickListener );
		}

		//在CMS登录模式才允许修改密码
		int loginType = MaSingleton.getSingleton().getLoginType();
		// Visibility is only raised here for CMS logins; in other login types the password row
		// keeps whatever visibility the layout gives it.
		if ( loginType == MaAccount.TYPE_CMS ) {
			findViewById( R.id.layout_password ).setVisibility( View.VISIBLE );
		}

		//获取软件版本号
		TextView version = ( TextView )findViewById( R.id.tv_version );
		PackageManager manager = this.getPackageManager();
		try {
			// The version is read from the package "com.smart"; if that package is not found, the
			// exception is only printed and tv_version keeps its layout text.
			PackageInfo info = manager.getPackageInfo( "com.smart", 0 );
			version.setText( info.versionName );
		} catch ( PackageManager.NameNotFoundException e ) {
			e.printStackTrace();
		}
		MaApplication.addKeepActivity( this );
	}
	
	SlipButton.OnChangedListener m_changedListener = new SlipButton.OnChangedListener() {
		
		@Override
		public void OnChanged( View v, boolean checkState )
		{
			switch ( v.getId() )
			{
			case R.id.sbtn_backRun:
				MaApplication.saveBackRun( MaHelpsActivity.this, checkState );
				// Both branches address NetworkService explicitly through setClass, and only the
				// action string tells it to start or stop.
				if ( checkState )
				{
					Intent runIntent = new Intent( "com.server.NetworkService.START" );
					runIntent.setClass( MaHelpsActivity.this, NetworkService.class );

					startService( runIntent );
				}else{
					Intent runIntent = new Intent( "com.server.NetworkService.STOP" );
					runIntent.setClass( MaHelpsActivity.this, NetworkService.class );

					startService( runIntent );
				}
				break;
				
			case R.id.sbtn_alarmSwitch:
				MaApplication.saveAlarmSwitch( MaHelpsActivity.this, checkState );
				break;
			case R.id.sbtn_p2pSwitch:
				MaApplication.saveP2pSwitch(MaHelpsActivity.this, checkState);
				break;

			default:
				break;
			}
		}
	};
	
	View.OnClickListener m_clickListener = new View.OnClickListener() {
		
		@Override
		public void onClick( View v )
		{
			switch ( v.getId() )
			{
			case R.id.layout_quit:
				dialog();
				break;
			case R.id.layout_version:
				
				Intent intent = new Intent( MaHelpsActivity.this, MaAboutActivity.class );
				startActivity( intent );
				overridePendingTransition( R.anim.slide_right_in, R.anim.slide_left_out );
				break;
			case R.id.layout_image: 
				Intent intentImage = new Intent( MaHelpsActivity.this, MaImageGridViewActivity.class );
				startActivity( intentImage );
				overridePendingTransition( R.anim.slide_right_in, R.anim.slide_left_out );
				break;
			case R.id.layout_password:
				Intent intentModify = new Intent( MaHelpsActivity.this, MaModifyCmsAccountActivity.class );
				startActivity( intentModify );
				overridePendingTransition( R.anim.slide_left_in, R.anim.slide_right_out );
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * @Title: dialog
	 * @Description: 退出对话框
	 * @return void 返回类型
	 */
	protected void dialog()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder( this );
		builder.setMessage( getString( R.string.all_decided_to_quit ) );
		builder.setTitle( getString( R.string.all_prompt ) );
		builder.setPositiveButton( getString( R.string.all_decided ), new android.content.DialogInterface.OnClickListener() {

			@Override
			public void onClick( DialogInterface dialog, int which )
			{
				// processThread() only starts an AsyncTask, so the notification is cancelled, the
				// service stopped and the activity finished without waiting for the network
				// teardown.
				dialog.dismiss();
				// 清理线程
				processThread();
				NotificationManager m = (NotificationManager) MaHelpsActivity.this.getSystemService(Context.NOTIFICATION_SERVICE);
				m.cancel(MaApplication.NOTIFICATION_ALARM_ID);

				Intent runIntent = new Intent( "com.server.NetworkService.STOP" );
				runIntent.setClass( MaHelpsActivity.this, NetworkService.class );
				// EXIT tells this STOP apart from the one sent when the back-run switch is turned
				// off, which carries no extras.
				runIntent.putExtra( "EXIT", true );
				startService( runIntent );  

				finish();  

				MaApplication.removeKeepActivity( null, true );
			}
		});
		builder.setNegativeButton( getString( R.string.all_cancel ), new android.content.DialogInterface.OnClickListener() {

			@Override
			public void onClick( DialogInterface dialog, int which )
			{
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
	
	public void processThread()
	{
		// P2P resources in NetManageAll are released first, and only when NetManage reports P2P.
		// After that NetManage logs out and closes in every case. No caller waits for the result.
		new AsyncTask<Object, Object, Object>() {
			@Override
			protected Object doInBackground(Object... params)
			{
				if( NetManage.getSingleton().isHadP2p() )
				{
					NetManageAll.getSingleton().delDevice( NetManageAll.getSingleton().getDid() );
					NetManageAll.getSingleton().unInit();
					
					NetManageAll.getSingleton().finalClose();
				}
				
				NetManage.getSingleton().unLogin();  
				NetManage.getSingleton().finalClose();
				return null;
			}
		}.execute();
	}
	
	@Override
	public boolean onKeyDown( int keyCode, KeyEvent event )
	{
		
		// The first press of Back, not auto-repeats, sends the whole task to the background
		// instead of finishing. super.onKeyDown is skipped for it, so the session and the activity
		// stay alive.
		if ( keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0 )
		{
			moveTaskToBack( true );
			return false;
		} else
		{
			return super.onKeyDown( keyCode, event );
		}
	}
	
}
