/*
 * Runs a playback screen for recorded video: a list that at first holds the files found in the
 * local video folder, and a RealView panel that plays either a local file or a recording streamed
 * from the device. The search button opens a dialog for channel, record type, date and, for one
 * login type, cloud. Confirming it runs a background task that stops playback, switches the list
 * to remote mode and asks NetManage for a file list. That list comes back through m_Handler and
 * replaces the list adapter. m_bIsLocal decides whether a tap plays a local path or downloads by
 * position, and whether a long press offers deletion. The panel is built in onResume and torn down
 * in onStop, with its destroy deferred on a timer thread.
 */
package com.elsator.smarthome;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.adapter.AdapterReplay;
import com.android.ButtonUtil;
import com.android.LoadingDialog;
import com.android.MaCustomDialog;
import com.android.SlipButton;
import com.seldeto.manage.NetManage;
import com.network.MaAccount;
import com.network.MaSingleton;
import com.tech.struct.StructNetInfo;
import com.tech.struct.StructSearchRecordFile;
import com.util.WheelUtil;
import com.view.HorizontalNumPicker;
import com.view.RealView;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class MaReplayActivity extends MaBaseFragmentActivity {

    private final String TAG = "smart_" + getClass().getSimpleName();

    private HorizontalNumPicker mPickerCh;
    private HorizontalNumPicker mPickerType;
    private SlipButton mSbCloud;

    private Button m_btnPlay;
    private Button m_btnAudio;
    private Button m_btnSpeed;
    private Button m_btnSearch;

    private ListView m_list;
    private Date m_date;
    private Dialog m_winDialog;
    /**
     * Zero-based channel chosen in the search dialog; the device search sends it as a bit mask, so
     * channel 2 becomes 1 << 2 = 4, while the cloud search receives it unchanged.
     */
    private int m_nCh = 0;
    private int m_nType = 0;
    /**
     * Holds the timer for the deferred panel destroy so a later stop can cancel a pending one
     * before scheduling its own.
     */
    private Timer mTimerDelayStop;

    private WheelUtil m_wheelUtil;

    private RealView m_real;
    private LoadingDialog m_dialogWait = null;

    /**
     * Stays -1 until StartPlayThread records a tapped remote item; the play button only restarts a
     * stream when this is set, and otherwise just logs.
     */
    int m_s32ListNum = -1;
    /**
     * True while the list shows local files; the search task sets it false, and no code here sets
     * it back, so after a first search taps and long presses work in remote mode.
     */
    boolean m_bIsLocal = true;

    /**
     * Parallel to m_fileNames: both are filled from the same directory listing in the same order,
     * so a list position indexes both, and deletion removes the matching entry from each.
     */
    private ArrayList<String> m_filePathes;
    private ArrayList<String> m_fileNames;

    private String m_strFileName = null;
    private String m_strFilePath = null;

    private LinearLayout m_layoutVideo;
    /**
     * Guards createVideoView so a repeated onResume does not add a second panel; destroyVideoView
     * clears it.
     */
    private boolean mIsVideoViewCreated = false;
    /**
     * Gate for remote taps: a tap starts a StartPlayThread only while this is true, and the thread
     * sets it back once its start call returns, so taps during a start only change the button
     * icon.
     */
    private boolean mIsPlayInited = true;
    private LinearLayout m_layoutList;
    private LinearLayout m_layoutBottom;
    private RelativeLayout m_layoutHeader;

    /**
     * Shared by the search, back, audio, play and speed buttons; each branch is picked by view id.
     */
    View.OnClickListener m_listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            switch (id) {
                case R.id.btn_search: // 按钮 搜索
                    showDialog();
                    break;
                case R.id.btn_back: // back just return
                    Log.d(TAG, "btn_back click");
                    // Sets the flag that m_Handler checks, so a search result arriving after the
                    // screen closes is ignored instead of touching the list.
                    mIsActivityFinished = true;
                    if (m_dialogWait != null) {
                        m_dialogWait.dismiss();
                    }
                    finish();
                    overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
                    break;
                case R.id.btn_audio: // 按钮 音频开关
                    if (m_real.isPlay()) { // if play stream
                        // The icon shows the next action: while audio is open the button shows the
                        // close-audio image, and while it is closed or nothing plays it shows the
                        // open-audio image.
                        if (m_real.isAudio()) {
                            m_btnAudio.setBackgroundResource(R.drawable.replay_open_audio);
                            m_real.closeAudio();// close audio
                        } else {
                            m_btnAudio.setBackgroundResource(R.drawable.replay_close_audio);
                            m_real.openAudio();// open audio
                        }
                    } else {
                        m_btnAudio.setBackgroundResource(R.drawable.replay_open_audio);
                        Log.e(TAG, "please play");
                    }
                    break;
                case R.id.btn_play: // 按钮 视频开关
                    // While streaming, this stops the download; otherwise it restarts the last
                    // tapped remote item, read from m_s32ListNum, choosing cloud or device by the
                    // switch state at press time.
                    if (m_real.isPlay()) {
                        m_btnPlay.setBackgroundResource(R.drawable.replay_play);
                        m_real.stopDownLoadVideoFile();
                    } else {
                        if (m_s32ListNum != -1) { // a searched file was selected
                            if (mSbCloud.isSelect()) {
                                m_real.startDownLoadCloudVideoFile(m_s32ListNum); // start av stream
                            } else {
                                m_real.startDownLoadVideoFile(m_s32ListNum); // start av stream
                            }

                            m_btnPlay.setBackgroundResource(R.drawable.replay_stop);
                        } else {
                            Log.e(TAG, "please search");
                        }
                    }
                    break;
                case R.id.btn_speed: // 按钮 快慢放
                    if (m_real.isPlay()) {
                        // Toggles between fast and normal speed; when nothing plays, the icon is
                        // reset to its fast image and nothing else changes.
                        if (m_real.isFast()) {
                            m_btnSpeed.setBackgroundResource(R.drawable.replay_fast);
                            m_real.setNormal();
                        } else {
                            m_btnSpeed.setBackgroundResource(R.drawable.replay_normal);
                            m_real.setFast();
                        }
                    } else {
                        m_btnSpeed.setBackgroundResource(R.drawable.replay_fast);
                        Log.e(TAG, "please play");
                    }
                    break;
                default:
                    break;
            }
        }
    };

    // callback handler
    private Handler m_Handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            Log.d(TAG, "handleMessage");
            if (!mIsActivityFinished) {
                switch (msg.what) {
                    // Both codes are handled as a finished search: the loading view is closed and
                    // the list in msg.obj, a list of strings, becomes the new adapter content.
                    case 4380: // search callback
                    case 39168: // search callback
                        if (m_dialogWait != null) { // close loading view
                            m_dialogWait.dismiss();
                        }
                        @SuppressWarnings("unchecked")
                        ArrayList<String> listTime = (ArrayList<String>) msg.obj;

                        AdapterReplay adapter = new AdapterReplay(MaReplayActivity.this, listTime);
                        m_list.setAdapter(adapter);
                        break;
                    default:
                        Log.e(TAG, "CMD = " + msg.what);
                        break;
                }
            }
            // Returning false lets the Handler's own handleMessage also run after this callback.
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        setContentView(R.layout.activity_ma_replay);
        Log.d(TAG, "onCreate()");

        m_layoutList = (LinearLayout) findViewById(R.id.layout_ctrl);
        m_layoutBottom = (LinearLayout) findViewById(R.id.layout_bottom);
        m_layoutHeader = (RelativeLayout) findViewById(R.id.layout_header);

        // Only the header is set here; the list and bottom bar get their visibility from
        // createVideoView, which runs in onResume after this.
        if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
            Log.d(TAG, "portrait");
            m_layoutHeader.setVisibility(View.VISIBLE);
        } else {
            Log.d(TAG, "landscape");
            m_layoutHeader.setVisibility(View.GONE);
        }

        m_btnSearch = ButtonUtil.setButtonListener(this, R.id.btn_search, m_listener);
        m_btnPlay = ButtonUtil.setButtonListener(this, R.id.btn_play, m_listener);
        m_btnAudio = ButtonUtil.setButtonListener(this, R.id.btn_audio, m_listener);
        m_btnSpeed = ButtonUtil.setButtonListener(this, R.id.btn_speed, m_listener);
        ButtonUtil.setButtonListener(this, R.id.btn_back, m_listener);

        m_list = (ListView) findViewById(R.id.lv_onlineFile);

        m_layoutVideo = (LinearLayout) findViewById(R.id.layout_video);
        // Starts at today and serves as the search date; the dialog's OK button overwrites its
        // year, month and day in place.
        m_date = new Date(System.currentTimeMillis());

        // A single loading dialog is reused for every search: shown in onPreExecute, and dismissed
        // by the search result, the back button or onStop.
        m_dialogWait = new LoadingDialog(this);
        m_dialogWait.setText(getString(R.string.all_please_wait));

        m_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                Log.d(TAG, "onItemClick");
                // Local mode stops both kinds of playback before opening the tapped path; the
                // position indexes m_filePathes, which lines up with the names shown by the
                // adapter.
                if (m_bIsLocal) { // if local file list
                    if (m_real != null) {
                        m_real.stopDownLoadVideoFile(); // stop av stream
                        m_real.stopPlayLocalFile();// stop local play
                        m_strFilePath = m_filePathes.get(position);
                        m_real.startPlayLocalFile(m_strFilePath); // start local play

                    }
                } else { // search file
                    // Remote mode passes the position to the stream start on a StartPlayThread,
                    // keeping the stop/start calls off the UI thread.
                    if (m_real != null) {
                        m_real.stopDownLoadVideoFile(); // stop av stream
                        if (mIsPlayInited) {
                            mIsPlayInited = false;
                            StartPlayThread playThread= new StartPlayThread(position);
                            playThread.start();
                            // start av stream
                        }
                        m_btnPlay.setBackgroundResource(R.drawable.replay_stop);
                    }

                }
            }
        });

        // File.listFiles returns null when the folder is missing or not a directory; in that case
        // both lists stay empty and no adapter is set.
        m_filePathes = new ArrayList<String>();
        m_fileNames = new ArrayList<String>();
        // 获取指定文件夹
        File filePath = new File(MaApplication.getLocalVideoPath());
        // 将这个文件夹下的所有文件以一个数组Files来表示
        File[] files = filePath.listFiles();
        if (files != null) {

            Log.d(TAG, "files.length = " + files.length);
            for (int i = 0; i < files.length; i++) {
                File file = files[i];
                m_filePathes.add(file.getPath().toString()); // add local file
                m_fileNames.add(file.getName().toString());
            }

            AdapterReplay adapter = new AdapterReplay(this, m_fileNames);
            m_list.setAdapter(adapter); // show local files in listview
        }

        m_list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Only local files can be deleted; local playback is stopped first so the file is
                // not played while it is removed, and the path and name are kept for CreatDialog's
                // confirm handler.
                if (m_bIsLocal) {
                    if (m_real.isPlay()) { // if play
                        m_real.stopPlayLocalFile(); // stop local play
                    }
                    m_strFilePath = m_filePathes.get(position);
                    m_strFileName = m_fileNames.get(position);
                    CreatDialog(); // create dialog
                }
                // Returning true consumes the long press, so the list does not also deliver a
                // normal item click.
                return true;
            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        // Landscape hides header, list and bottom bar so the video fills the screen; portrait
        // shows all three again, before the base class handles the change.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) // 横屏
        {
            Log.d(TAG, "onConfigurationChanged() orientation_landscape");
            m_layoutHeader.setVisibility(View.GONE);
            m_layoutList.setVisibility(View.GONE);
            m_layoutBottom.setVisibility(View.GONE);

        } else {
            Log.d(TAG, "onConfigurationChanged() orientation_portrait");
            m_layoutHeader.setVisibility(View.VISIBLE);
            m_layoutList.setVisibility(View.VISIBLE);
            m_layoutBottom.setVisibility(View.VISIBLE);

        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onDestroy() {
        Log.d(TAG, "onDestory()");
        super.onDestroy();
    }

    /**
     * Runs the request on an AsyncTask; doInBackground returns nothing useful and onPostExecute
     * only logs, so the result and the closing of the loading view both come through m_Handler.
     */
    private void SearchTask(final boolean bIsCloud) {

        // 开启线程去执行搜索任务
        AsyncTask<Object, Object, Object> task = new AsyncTask<Object, Object, Object>() {

            @Override
            protected void onPreExecute() { // show loading view
                super.onPreExecute();
                m_dialogWait.show();

            }

            @Override
            protected Object doInBackground(Object... params) {

                // Playback is stopped before the list changes meaning, since positions from the
                // old list no longer match the new one.
                m_real.stopPlayLocalFile();// stop local play
                m_real.stopDownLoadVideoFile(); // stop av stream
                m_bIsLocal = false; // list now shows search results
                @SuppressWarnings("deprecation")
                Calendar cal = Calendar.getInstance();
                cal.set(Calendar.YEAR, m_date.getYear());
                cal.set(Calendar.MONTH, m_date.getMonth());
                cal.set(Calendar.DATE, m_date.getDate());

                // 搜索指定日期的文件列表

                StructSearchRecordFile stSearchRecordFile = new StructSearchRecordFile();
                StructSearchRecordFile.SysTime stSysTime = stSearchRecordFile.getSysTime();
                stSysTime.setYear(cal.get(Calendar.YEAR) - 2000);
                // Date months are zero-based and the request's month is one-based, so March,
                // stored as 2, is sent as 3; the year is sent as an offset from 2000.
                stSysTime.setMon(m_date.getMonth() + 1);
                stSysTime.setMday(cal.get(Calendar.DATE));
                stSearchRecordFile.setChannel(1 << m_nCh); // set channol
                                                           // number
                stSearchRecordFile.setRecordType(m_nType); // set video type

                // Device searches send the filled struct; cloud searches send channel, type and
                // date directly, and both reply to the same handler.
                if (!bIsCloud) {
                    NetManage.getSingleton().getPlayBackList(m_Handler, stSearchRecordFile);
                } else {
                    NetManage.getSingleton().getCloudPlayBackCount(m_Handler, m_nCh, m_nType, m_date);
                }
                Log.d(TAG, "doInBackground()");
                return null;
            }

            @Override
            protected void onPostExecute(Object result) {
                Log.d(TAG, "onPostExecute()");
                super.onPostExecute(result);
            }

        };
        task.execute();

    }

    /**
     * Builds a fresh dialog each time and reassigns the pickers, the wheel and mSbCloud, so those
     * fields always refer to the most recent dialog.
     */
    void showDialog() {
        View view = getLayoutInflater().inflate(R.layout.dialog_replay, null);
        // Search cloud
        RelativeLayout layout = (RelativeLayout) view.findViewById(R.id.layout_cloud);
        mSbCloud = (SlipButton) view.findViewById(R.id.sb_cloud);
        // The cloud switch row is shown only for the CMS login type; for others it stays hidden
        // but mSbCloud is still assigned and read.
        if (MaSingleton.getSingleton().getLoginType() != MaAccount.TYPE_CMS) {
            layout.setVisibility(View.GONE);
        }

        // Channel number
        mPickerCh = (HorizontalNumPicker) view.findViewById(R.id.hnp_channel);
        // Only the low 8 bits of the device type go to the channel picker, so a value of 0x0104
        // gives 4.
        int nCh = (MaSingleton.getSingleton().getDevType() & 0x000000FF);
        mPickerCh.setChannel(nCh);
        // PlayBack Search Type
        mPickerType = (HorizontalNumPicker) view.findViewById(R.id.hnp_type);
        String[] arrayType = getResources().getStringArray(R.array.PlayBackSearchType);
        mPickerType.setText(arrayType);
        // Time
        m_wheelUtil = new WheelUtil(view);
        m_wheelUtil.initDateTimePicker();
        // OK
        Button btnOk = (Button) view.findViewById(R.id.btn_ok);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The wheel month is reduced by one for Date's zero-based month, so choosing March
                // stores 2.
                m_date.setYear(m_wheelUtil.getYear());
                m_date.setMonth(m_wheelUtil.getMonth() - 1);
                m_date.setDate(m_wheelUtil.getDay());
                m_nCh = mPickerCh.getNum();
                m_nType = mPickerType.getNum();
                m_winDialog.dismiss();
                // The search runs only when the account is online and the permission check passes;
                // otherwise a toast explains why, and the chosen values are still saved.
                if (MaSingleton.getSingleton().isOnline()) {
                    if (NetManage.getSingleton().isPermiss(11)) {
                        SearchTask(mSbCloud.isSelect());
                    } else {
                        Toast.makeText(MaReplayActivity.this, getString(R.string.all_no_permiss), Toast.LENGTH_SHORT)
                                .show();
                    }
                } else {
                    Toast.makeText(MaReplayActivity.this, getString(R.string.all_offline), Toast.LENGTH_SHORT).show();
                }
            }
        });
        // No
        Button btnNo = (Button) view.findViewById(R.id.btn_no);
        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_winDialog.dismiss();
            }
        });

        m_winDialog = new Dialog(this, R.style.myDialogTheme);
        m_winDialog.setContentView(view);
        m_winDialog.show();
    }

    /**
     * Asks to confirm deleting m_strFileName; on confirm it deletes the path, removes the entry
     * from both parallel lists by value and rebuilds the adapter so the list matches the folder.
     */
    public void CreatDialog() {
        MaCustomDialog.Builder builder = new MaCustomDialog.Builder(this);
        LayoutInflater factory = LayoutInflater.from(this);
        builder.setTitle(R.string.all_tips);
        builder.setMessage(getString(R.string.all_del) + " " + m_strFileName);
        builder.setPositiveButton(R.string.all_decided, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

                File file = new File(m_strFilePath);
                deleteFoder(file); // delete file

                m_filePathes.remove(m_strFilePath); // update array
                m_fileNames.remove(m_strFileName);

                AdapterReplay adapter = new AdapterReplay(MaReplayActivity.this, m_fileNames);
                m_list.setAdapter(adapter); // show local files in listview

                dialog.cancel();
            }
        });
        builder.setNegativeButton(R.string.all_cancel, new android.content.DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();
            }
        });
        builder.create().show();
    }

    /**
     * Returns true when the file does not exist; a folder has its children deleted recursively
     * first, with their results ignored, and the result is whether the final delete of this path
     * succeeded.
     */
    public static boolean deleteFoder(File file) {
        if (file.exists()) { // 判断文件是否存在
            if (file.isFile()) { // 判断是否是文件
                return file.delete(); // 删除文件
            } else if (file.isDirectory()) { // 否则如果它是一个目录
                File[] files = file.listFiles(); // 声明目录下所有的文件 files[];
                if (files != null) {
                    for (int i = 0; i < files.length; i++) { // 遍历目录下所有的文件
                        deleteFoder(files[i]); // 把每个文件用这个方法进行迭代
                    }
                }
            }
            boolean isSuccess = file.delete();
            if (!isSuccess) {
                return false;
            }
        }
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The panel is rebuilt on each return to the foreground because onStop tears it down.
        createVideoView();
    }

    @Override
    protected void onStop() {
        Log.i(TAG, "onStop");
        // Both dialogs are closed so no window stays attached to an activity that is no longer
        // visible.
        if (m_dialogWait != null) { // close loading view
            m_dialogWait.dismiss();
        }

        if (m_winDialog != null) {
            if (m_winDialog.isShowing()) {
                m_winDialog.dismiss();
            }
        }

        destroyVideoView();
        super.onStop();
    }

    /**
     * Creates the panel in download mode and points it at the logged-in account's address, port
     * and type, with the account id used both as id and as did, and channel 0.
     */
    private void createVideoView() {
        if (!mIsVideoViewCreated) {
            m_real = new RealView(this, 0xFF); // init play panel
            m_real.setDownLoadMode(); // download model
            m_real.setShowBorder(false);

            StructNetInfo stNetInfo = new StructNetInfo();
            stNetInfo.setDomain(MaSingleton.getSingleton().getAccount().getIp());
            stNetInfo.setPort(MaSingleton.getSingleton().getAccount().getPort());
            stNetInfo.setId(MaSingleton.getSingleton().getAccount().getId());
            stNetInfo.setType(MaSingleton.getSingleton().getAccount().getType());
            stNetInfo.setDid(MaSingleton.getSingleton().getAccount().getId());
            stNetInfo.setCh(0);
            m_real.setNetInfo(stNetInfo);

            m_real.setOnClick(new RealView.ICallBack() {
                @Override
                public void onClickView(int id, int ln) {
                    // Tapping the panel pauses or resumes only remote streams; local playback
                    // ignores taps.
                    if (!m_bIsLocal) { // if play stream
                        if (m_real.isPlay() && !(m_real.isPause())) {
                            m_real.pausePlay();
                        } else if (m_real.isPause()) {
                            m_real.continuePlay();
                        }
                    }
                }
            });

            m_layoutVideo.addView(m_real, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT));

            // Applies the same orientation rule as onConfigurationChanged, so a panel built in
            // landscape starts full screen.
            if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
                Log.d(TAG, "portrait");
                m_layoutHeader.setVisibility(View.VISIBLE);
                m_layoutList.setVisibility(View.VISIBLE);
                m_layoutBottom.setVisibility(View.VISIBLE);
            } else {
                Log.d(TAG, "landscape");
                m_layoutHeader.setVisibility(View.GONE);
                m_layoutList.setVisibility(View.GONE);
                m_layoutBottom.setVisibility(View.GONE);
            }
            mIsVideoViewCreated = true;
        }
    }

    /**
     * Stops any playback, then destroys the panel 100 ms later on a daemon timer thread; a pending
     * earlier timer is cancelled before the new one is scheduled.
     */
    private void destroyVideoView() {
        if (m_real != null) {
            if (m_real.isPlay()) {
                m_real.stopPlayLocalFile(); // stop local play if play
                m_real.stopDownLoadVideoFile();
            }
            if (mTimerDelayStop != null) {
                mTimerDelayStop.cancel();
            }
            // The panel is captured so the timer destroys this one even if onResume has already
            // made a new one; m_real is cleared only if it still points at the old panel.
            final RealView realToDestroy = m_real;
            mTimerDelayStop = new Timer(true);
            mTimerDelayStop.schedule(new TimerTask() {
                @Override
                public void run() {
                    realToDestroy.destroy();
                    if (m_real == realToDestroy) {
                        m_real = null;
                    }
                }
            }, 100);
        }

        if (m_layoutVideo.getChildCount() > 0) {
            // m_real is still the old panel here because the timer has not run yet, so the right
            // view is removed.
            m_layoutVideo.removeView(m_real);
        }
        m_btnPlay.setBackgroundResource(R.drawable.replay_play);
        // Cleared so the next onResume builds a new panel, while m_real may briefly still point at
        // the old one.
        mIsVideoViewCreated = false;
    }
    
    /**
     * Does a remote start off the UI thread: stops any stream, records the position in
     * m_s32ListNum for the play button, starts a cloud or device download by the switch state,
     * then reopens the gate in mIsPlayInited.
     */
    private class StartPlayThread extends Thread {
        private int mPosition;
        
        public StartPlayThread(int index) {
            mPosition = index;
        }
        
        @Override
        public void run() {
            m_real.stopDownLoadVideoFile(); // stop av stream
            m_s32ListNum = mPosition;
            if (mSbCloud.isSelect()) {
                m_real.startDownLoadCloudVideoFile(mPosition); // start av stream
            } else {
                m_real.startDownLoadVideoFile(mPosition); // start av stream
            }
            
            mIsPlayInited = true;
        }
    }
}
