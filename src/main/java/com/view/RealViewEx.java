/*
 * A FrameLayout tile that shows one video stream. It inflates a layout with a play button,
 * progress spinner, speed and time text, a seek bar, a selection border and four direction arrows
 * around a VideoSurfaceEx. Public methods mostly forward playback, audio, recording, download and
 * PTZ calls to that surface and then change the overlays. Each overlay change goes as a message
 * code to mHandler, whose switch applies it on the handler's thread; the surface reports back
 * through a VideoListener that reuses the same codes, so surface events and caller requests take
 * one path. Taps, long presses and flings come through a GestureDetector: taps and long presses
 * call the two ICallBack listeners with the tile index, and flings send a PTZ direction and show
 * an arrow that a Timer hides after a delay.
 */
package com.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elsator.smarthome.R;
import com.tech.struct.StructNetInfo;

import java.util.Timer;
import java.util.TimerTask;

public class RealViewEx extends FrameLayout implements GestureDetector.OnGestureListener{
    private final String TAG="smart_"+getClass().getSimpleName();
    /**
     * Message codes for mHandler; the surface's VideoListener sends the same values, so every code
     * must stay distinct from the others.
     */
    public static final int PROGRESS_BAR_GONE =1;
    public static final int PROGRESS_BAR_VISIBLE=2;
    public static final int BUTTON_PLAY_GONE =3;
    public static final int BUTTON_PLAY_VISIBLE =4;
    public static final int IMAGE_BOX_GONE=5;
    public static final int IMAGE_BOX_VISIBLE=6;
    public static final int INIT_SURFACE=7;
    public static final int DOWNLOAD_MODE=8;
    public static final int PLAYFILE_MODE=9;
    public static final int TEXT_SHOW_SPEED=10;
    public static final int TEXT_SHOW_CH=11;
    public static final int TEXT_SHOW_FINISH =12;
    public static final int TEXT_SHOW_CLEAR=13;
    public static final int TEXT_SHOW_DOWNLOAD=14;
    public static final int TEXT_SHOW_TIME_START=15;
    public static final int TEXT_SHOW_TIME_END=16;
    public static final int SEEKBAR_SHOW_TIME_NOW=17;
    public static final int REMOTE_VIDEO_FINISH=18;

    /**
     * Codes for the direction arrows and for playback status; the value 19 is not used.
     */
    public static final int IMAGE_ALL_GONE =20;
    public static final int IMAGE_LEFT_SHOW=21;
    public static final int IMAGE_RIGHT_SHOW=22;
    public static final int IMAGE_TOP_SHOW =23;
    public static final int IMAGE_BOTTOM_SHOW =24;
    public static final int VIDEO_PLAYED=25;
    public static final int VIDEO_NO_SOURCE=26;


    /**
     * Gates onFling: only when true does a fling send a PTZ command; it is set through setPtzCtrl.
     */
    private boolean m_isCanPtz =false;
    /**
     * Index of this tile; it is passed to both click callbacks and shown one-based in the
     * TEXT_SHOW_CH label. 0 and 255 get a surface in the constructor, and any other value gets one
     * on the first start.
     */
    private int m_s32Num;
    /**
     * Kept so that a surface created later by INIT_SURFACE can be given the same info; getCh reads
     * it, so it must be set before getCh is called.
     */
    private StructNetInfo m_stNetInfo;
    private boolean m_isShowBorder;
    private Context m_Context;
    private ProgressBar m_progressBar;
    private LinearLayout m_layoutReal;
    private LinearLayout m_layoutTime;
    private Button m_btnPlay;
    private ImageView m_ivBox;
    private PlaySeekBar m_seekBar;
    private TextView m_text;
    private TextView m_tvTimeStart;
    private TextView m_tvTimeEnd;
    private ImageView m_ivLeft;
    private ImageView m_ivRight;
    private ImageView m_ivTop;
    private ImageView m_ivBottom;

    private VideoSurfaceEx m_RealSurface;
    /**
     * The pending arrow-hide task and its timer; both are replaced together in setHiddenTime and
     * guarded by this view's monitor.
     */
    private HiddenTask m_task;
    private Timer m_timer;

    private GestureDetector m_detector;

    /**
     * Stream type from the last start call, reused when INIT_SURFACE creates the surface and by
     * continueSubVideo.
     */
    private int mPlayerType;
    /**
     * Set by startPreRealPlay; when VIDEO_PLAYED arrives while this is true the stream is stopped,
     * so a preview plays only until that first report.
     */
    private boolean m_isPreViewStart =false;
    private boolean m_isPreViewFinished =false;

    /**
     * m_icallBack receives taps and play-button clicks; m_doubleClickCallBack receives long
     * presses on the view or on the button.
     */
    private ICallBack m_icallBack;
    private ICallBack m_doubleClickCallBack;

    boolean m_bIsCms;
    /**
     * Checked by startPreRealPlay; when false it posts VIDEO_NO_SOURCE instead of starting a
     * stream.
     */
    private boolean m_isHaveVideo =true;
    private boolean m_isP2PEx =true;

    public RealViewEx(Context context, int s32Num) {
        super(context);
        this.m_s32Num =s32Num;
        this.m_Context =context;
        // The detector gets raw touches from onTouchEvent and reports back to this class's
        // OnGestureListener methods.
        m_detector=new GestureDetector(getContext(),this);
        // Inflated with no parent, then added to this frame at the end of the constructor at
        // MATCH_PARENT size.
        View view= LayoutInflater.from(m_Context).inflate(R.layout.view_real,null);
        m_progressBar= (ProgressBar) view.findViewById(R.id.pb_wait);
        m_layoutReal= (LinearLayout) view.findViewById(R.id.layout_real);
        m_layoutTime= (LinearLayout) view.findViewById(R.id.layout_time);
        m_btnPlay= (Button) view.findViewById(R.id.btn_play);
        m_ivBox= (ImageView) view.findViewById(R.id.iv_box);
        m_seekBar= (PlaySeekBar) view.findViewById(R.id.sb_time);
        m_text= (TextView) view.findViewById(R.id.tv_show);
        m_tvTimeStart= (TextView) view.findViewById(R.id.tv_timeStart);
        m_tvTimeEnd= (TextView) view.findViewById(R.id.tv_timeEnd);

        // The spinner starts hidden and is shown only once a start call begins loading.
        m_progressBar.setVisibility(View.GONE);

        m_ivLeft= (ImageView) view.findViewById(R.id.iv_left);
        m_ivRight= (ImageView) view.findViewById(R.id.iv_right);
        m_ivTop= (ImageView) view.findViewById(R.id.iv_top);
        m_ivBottom= (ImageView) view.findViewById(R.id.iv_bottom);

        // The play button and a single tap on the view report the same event: type 0 with the tile
        // index.
        m_btnPlay.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(m_icallBack!=null)
                {
                    m_icallBack.onClickView(0,m_s32Num);
                }
            }
        });

        // Returning true consumes the long click, so no normal click follows it.
        m_btnPlay.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if(m_doubleClickCallBack!=null)
                {
                    m_doubleClickCallBack.onClickView(0,m_s32Num);
                }
                return true;
            }
        });


        // Tiles 0 and 255 get their surface now; other tiles wait for INIT_SURFACE, posted by
        // startRealPlay or startPreRealPlay.
        if(m_s32Num==0||m_s32Num==255)
        {
            if(m_s32Num==0)
            {
                m_RealSurface=new VideoSurfaceEx(m_Context);
            }
            else
            {
                m_RealSurface=new VideoSurfaceEx(m_Context,255);
            }
            m_layoutReal.addView(m_RealSurface,new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT));
            // Surface reports are turned into handler messages, so views change only on the
            // handler's thread. Label codes carry a number in arg1 through setLabel, and other
            // codes go through setView. A finish report also shows the play button and hides the
            // spinner.
            m_RealSurface.setVideoListener(new VideoListener() {
                @Override
                public void onVideoCallBack(int s32What, int s32Num) {
                    if(s32What== TEXT_SHOW_FINISH)
                    {
                        setView(s32What);
                        setView(BUTTON_PLAY_VISIBLE);
                        setView(PROGRESS_BAR_GONE);
                    }
                    if(s32What==TEXT_SHOW_SPEED|| s32What==TEXT_SHOW_DOWNLOAD
                            || s32What==TEXT_SHOW_TIME_START|| s32What==TEXT_SHOW_TIME_END
                            || s32What==SEEKBAR_SHOW_TIME_NOW)
                    {
                        setLabel(s32What,s32Num);
                    }
                    else
                    {
                        setView(s32What);
                    }
                }
            });
        }
        addView(view,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
    }

    public void setOnClick(ICallBack iBack)
    {
        this.m_icallBack =iBack;
    }

    public void setOnDoubleClick(ICallBack iBack)
    {
        this.m_doubleClickCallBack=iBack;
    }

    public interface ICallBack
    {
        void onClickView(int type, int s32Num);
    }

    public void refresh()
    {
        if(m_RealSurface!=null)
        {
            m_RealSurface.refresh();
        }
    }

    /**
     * Can be called before the surface exists; the stored value is then applied when INIT_SURFACE
     * builds it.
     */
    public void setNetInfo(StructNetInfo stNetInfo)
    {
        m_stNetInfo =stNetInfo;
        //通知device设置实时的参数
        if(m_RealSurface!=null)
        {
            m_RealSurface.setNetInfo(m_stNetInfo);
        }
    }

    /**
     * Throws a NullPointerException if setNetInfo has not been called with a non-null value.
     */
    public int getCh()
    {
        return m_stNetInfo.getCh();
    }

    /**
     * Without a surface, the type is stored and INIT_SURFACE is posted; the handler then creates
     * the surface, applies the net info and starts it. With a surface that is already playing,
     * nothing changes. Example: tile 3's first call posts INIT_SURFACE, and a second call after
     * the stream runs does nothing.
     */
    public void startRealPlay(int videoType)
    {
        mPlayerType =videoType;
        if(m_RealSurface==null)
        {
            Log.d(TAG,"m_RealSurface == null");
            setView(INIT_SURFACE);
        }
        else if(!m_RealSurface.isPlay())
        {
            setView(PROGRESS_BAR_VISIBLE);
            setView(BUTTON_PLAY_GONE);
            m_RealSurface.startPlayReal(videoType);
        }
    }

    /**
     * Needs an existing surface; unlike the live start, it does not create one.
     */
    public void startPlayLocalFile(String file)
    {
        setView(TEXT_SHOW_CLEAR);
        setView(BUTTON_PLAY_GONE);
        m_RealSurface.startPlayLocalFile(file);
    }

    public void stopPlayLocalFile()
    {
        m_RealSurface.stopPlayLocalFile();
    }

    /**
     * Hides the spinner and brings back the play button so the user can resume; continuePlay hides
     * the button again.
     */
    public void pausePlay()
    {
        m_RealSurface.pausePlay();
        setView(PROGRESS_BAR_GONE);
        setView(BUTTON_PLAY_VISIBLE);
    }

    public void continuePlay()
    {
        m_RealSurface.continuePlay();
        setView(BUTTON_PLAY_GONE);
    }

    /**
     * Each of these queries answers false when no surface exists yet, instead of failing.
     */
    public boolean isPlay()
    {
        return m_RealSurface==null?false:m_RealSurface.isPlay();
    }

    public boolean isAudio()
    {
        return m_RealSurface==null?false:m_RealSurface.isAudio();
    }


    public boolean openAudio()
    {
        return m_RealSurface==null?false:m_RealSurface.openAudio();
    }

    public boolean closeAudio()
    {
        return m_RealSurface==null?false:m_RealSurface.closeAudio();
    }

    public boolean isPause()
    {
        return m_RealSurface==null?false:m_RealSurface.isPause();
    }

    /**
     * Restarts with the type saved by the last start call; the surface must already exist.
     */
    public void continueSubVideo()
    {
        setView(PROGRESS_BAR_VISIBLE);
        setView(BUTTON_PLAY_GONE);
        m_RealSurface.continueSubVideo(mPlayerType);
    }

    public void pauseSubVideo()
    {
        m_RealSurface.pauseSubVideo();
    }

    /**
     * Acts only while the surface reports playing; it then restores the idle look: no spinner, the
     * play button shown, and the channel label.
     */
    public void stopPlayReal()
    {
        if(m_RealSurface!=null && m_RealSurface.isPlay())
        {
            m_RealSurface.stopPlayReal();
            setView(PROGRESS_BAR_GONE);
            setView(BUTTON_PLAY_VISIBLE);
            setView(TEXT_SHOW_CH);
        }
    }

    /**
     * The flag is kept for isShowBorder; the border image itself changes only when the handler
     * runs.
     */
    public void setShowBorder(boolean flag)
    {
        this.m_isShowBorder =flag;
        if(flag)
        {
            setView(IMAGE_BOX_VISIBLE);
        }
        else
        {
            setView(IMAGE_BOX_GONE);
        }
    }

    public void setHidText()
    {
        setView(TEXT_SHOW_CLEAR);
    }

    public void setShowPlayButton(boolean flag)
    {
        if(flag)
        {
            setView(BUTTON_PLAY_VISIBLE);
        }
        else
        {
            setView(BUTTON_PLAY_GONE);
        }
    }

    public boolean isShowBorder()
    {
        return this.m_isShowBorder;
    }

    /**
     * Returns -1 when there is no surface, otherwise the surface's own result.
     */
    public int startRecordVideo()
    {
        return m_RealSurface!=null?m_RealSurface.startRecordVideo():-1;
    }

    public void stopRecordVideo()
    {
        if(m_RealSurface!=null)
        {
            m_RealSurface.stopRecordVideo();
        }
    }

    public boolean isRecord()
    {
        return m_RealSurface!=null?m_RealSurface.isRecord():false;
    }

    public void shotScreen()
    {
        if(m_RealSurface!=null)
        {
            m_RealSurface.shotScreen();
        }
    }

    /**
     * Both download starts clear the label and hide the play button first, and both need an
     * existing surface.
     */
    public void startDownLoadVideoFile(int num)
    {
        setView(TEXT_SHOW_CLEAR);
        setView(BUTTON_PLAY_GONE);
        m_RealSurface.startDownLoadVideoFile(num);
    }

    public void startDownLoadCloudVideoFile(int num)
    {
        setView(TEXT_SHOW_CLEAR);
        setView(BUTTON_PLAY_GONE);
        m_RealSurface.startDownLoadCloudVideoFile(num);
    }

    public void stopDownLoadVideoFile()
    {
        m_RealSurface.stopDownLoadVideoFile();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return m_detector.onTouchEvent(event);
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        if(m_icallBack!=null)
        {
            m_icallBack.onClickView(0,m_s32Num);
        }
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        if(m_doubleClickCallBack!=null)
        {
            m_doubleClickCallBack.onClickView(0,m_s32Num);
        }
    }

    public boolean onDoubleTapEvent(MotionEvent e) {
        return false;
    }
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        if(m_RealSurface != null && m_isCanPtz)
        {
            if(e1.getX() - e2.getX() > 120 ){
                m_RealSurface.setPtz(1);
                setView(IMAGE_LEFT_SHOW);
                setHiddenTime(1000);
            }else if(e1.getX() - e2.getX() < -120){
                m_RealSurface.setPtz(2);
                setView(IMAGE_RIGHT_SHOW);
                setHiddenTime(1000);
            }else if(e1.getY() - e2.getY() > 120){
                m_RealSurface.setPtz(3);
                setView(IMAGE_TOP_SHOW);
                setHiddenTime(1000);
            }else if(e1.getY() - e2.getY() < -120) {
                m_RealSurface.setPtz(4);
                setView(IMAGE_BOTTOM_SHOW);
                setHiddenTime(1000);
            }
        }

        return true;
    }

    public void setPtzCtrl(boolean flag)
    {
        this.m_isCanPtz =flag;
    }

    /**
     * Posts the code to mHandler instead of changing views directly, so it can be called from any
     * thread, including timer and surface callbacks; the change happens later, in posting order.
     */
    public void setView(int what)
    {
        Message msg=mHandler.obtainMessage();
        msg.what=what;
        msg.sendToTarget();
    }

    /**
     * Same as setView, but carries a number in arg1, such as a speed, a percent or a count of
     * seconds.
     */
    public void setLabel(int what, int num) {
        Message msg=mHandler.obtainMessage();
        msg.what=what;
        msg.arg1=num;
        msg.sendToTarget();
    }

    // Hides the PTZ direction arrows once the delay has passed.
    private class HiddenTask extends TimerTask
    {
        /**
         * Runs on the timer's thread. The identity check under the view's lock skips a task that
         * setHiddenTime has already replaced, so an old fling cannot hide the arrow of a newer
         * one. The hide itself is posted to the handler, and then the task and its timer are
         * cancelled and cleared.
         */
        public void run()
        {
            synchronized (RealViewEx.this)
            {
                if (m_task != this)
                {
                    return;
                }
                setView(IMAGE_ALL_GONE);

                if (m_task != null)
                {
                    m_task.cancel();
                    m_task = null;
                }
                if (m_timer != null)
                {
                    m_timer.cancel();
                    m_timer = null;
                }
            }
        }

    }
    /**
     * Synchronized on the same object as HiddenTask.run. Any earlier task and timer are cancelled
     * first, so only the latest fling's delay counts; a new daemon timer is made each time because
     * a cancelled Timer cannot schedule again.
     */
    private synchronized void setHiddenTime(int nTime)
    {
        if (m_task != null)
        {
            m_task.cancel();
            m_task = null;
        }
        if (m_timer != null)
        {
            m_timer.cancel();
            m_timer = null;
        }
        m_task = new HiddenTask();
        m_timer = new Timer(true);
        m_timer.schedule(m_task, nTime);
    }

    /**
     * Created with the no-argument constructor, so it is bound to the looper of the thread that
     * builds this view, and every case below runs on that thread.
     */
    Handler mHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case PROGRESS_BAR_GONE:
                    m_progressBar.setVisibility(View.GONE);
                    break;
                case PROGRESS_BAR_VISIBLE:
                    m_progressBar.setVisibility(View.VISIBLE);
                    break;
                case BUTTON_PLAY_GONE:
                    m_btnPlay.setVisibility(View.GONE);
                    break;
                case BUTTON_PLAY_VISIBLE:
                    m_btnPlay.setVisibility(View.VISIBLE);
                    break;
                case IMAGE_BOX_GONE:
                    m_ivBox.setVisibility(View.GONE);
                    break;
                case IMAGE_BOX_VISIBLE:
                    m_ivBox.setVisibility(View.VISIBLE);
                    break;
                // Runs only once, because a later INIT_SURFACE finds the surface and stops. It
                // builds the surface, wires a listener that turns reports into messages, applies
                // the stored net info and starts with the stored type.
                case INIT_SURFACE:
                    if(m_RealSurface!=null)
                    {
                        break;
                    }
                    m_RealSurface=new VideoSurfaceEx(m_Context);
                    m_layoutReal.addView(m_RealSurface,new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT));
                    m_RealSurface.setVideoListener(new VideoListener() {
                        @Override
                        public void onVideoCallBack(int s32What, int s32Num) {
                            if(s32What== TEXT_SHOW_FINISH)
                            {
                                setView(s32What);
                                setView(BUTTON_PLAY_VISIBLE);
                            }
                            if(s32What==TEXT_SHOW_SPEED|| s32What==TEXT_SHOW_DOWNLOAD
                                    || s32What==TEXT_SHOW_TIME_START|| s32What==TEXT_SHOW_TIME_END
                                    || s32What==SEEKBAR_SHOW_TIME_NOW)
                            {
                                setLabel(s32What,s32Num);
                            }
                            else
                            {
                                setView(s32What);
                            }
                        }
                    });
                    m_RealSurface.setNetInfo(m_stNetInfo);
                    m_btnPlay.setVisibility(View.GONE);
                    m_progressBar.setVisibility(View.VISIBLE);
                    m_RealSurface.startPlayReal(mPlayerType);
                    break;
                case PLAYFILE_MODE:
                    m_layoutTime.setVisibility(VISIBLE);
                    m_tvTimeStart.setVisibility(VISIBLE);
                    m_tvTimeEnd.setText("00:00:00");
                    m_seekBar.setProgress(0);
                    m_text.setText("");
                    break;
                case DOWNLOAD_MODE:
                    m_layoutTime.setVisibility(INVISIBLE);
                    m_tvTimeStart.setVisibility(View.GONE);
                    // Shows the percent from arg1; setView leaves arg1 at 0, which gives "  0 %".
                    m_tvTimeEnd.setText("  " + msg.arg1 + " %");
                    m_seekBar.setProgress(0);
                    m_text.setText("");
                    break;
                case TEXT_SHOW_SPEED:
                    // A rate of 0 is shown as under 1 KB/s rather than as 0.
                    if(msg.arg1==0)
                    {
                        m_text.setText("  <1 KB/s");
                    }
                    else
                    {
                        m_text.setText("  " + msg.arg1 + " KB/s");
                    }
                    break;
                case TEXT_SHOW_CH:
                    // Index 0 is shown as channel 1.
                    m_text.setText("  "+ m_Context.getString(R.string.all_ch) + (m_s32Num + 1));
                    break;
                case TEXT_SHOW_FINISH:
                    m_text.setText("Play Finish");
                    break;
                case TEXT_SHOW_CLEAR:
                    m_text.setText("");
                    break;
                case TEXT_SHOW_DOWNLOAD:
                    m_layoutTime.setVisibility(VISIBLE);
                    m_seekBar.setProgress(msg.arg1);
                    m_text.setText("");
                    m_tvTimeEnd.setText("  "+msg.arg1+" %");
                    break;
                case TEXT_SHOW_TIME_START:
                    // arg1 is a count of seconds. Example: 3725 gives 3725/3600=1 hour,
                    // (3725-3600)/60=2 minutes and 3725%60=5 seconds, shown as 01:02:05. Hours are
                    // not capped at two digits.
                    int nHourS = msg.arg1 / 3600;
                    int nMinS = (msg.arg1 - nHourS * 3600) / 60;
                    int nSecS = msg.arg1 % 60;
                    m_tvTimeStart.setText(String.format("%02d:%02d:%02d",nHourS,nMinS,nSecS));
                    break;
                case TEXT_SHOW_TIME_END:
                    // Same seconds-to-time conversion as the start label.
                    int nHourE = msg.arg1 / 3600;
                    int nMinE = (msg.arg1 - nHourE * 3600) / 60;
                    int nSecE = msg.arg1 % 60;
                    m_tvTimeEnd.setText(String.format("%02d:%02d:%02d",nHourE,nMinE,nSecE));
                    break;
                case SEEKBAR_SHOW_TIME_NOW:
                    m_text.setText("");
                    m_seekBar.setProgress(msg.arg1);
                    break;
                case REMOTE_VIDEO_FINISH:
                    m_text.setText(m_Context.getString(R.string.real_finish));
                    break;

                // The arrow cases show at most one arrow, each hiding the other three.
                case IMAGE_ALL_GONE:
                    m_ivLeft.setVisibility(GONE);
                    m_ivRight.setVisibility(GONE);
                    m_ivTop.setVisibility(GONE);
                    m_ivBottom.setVisibility(GONE);
                    break;
                case IMAGE_LEFT_SHOW:
                    m_ivLeft.setVisibility(VISIBLE);
                    m_ivRight.setVisibility(GONE);
                    m_ivTop.setVisibility(GONE);
                    m_ivBottom.setVisibility(GONE);
                    break;
                case IMAGE_RIGHT_SHOW:
                    m_ivLeft.setVisibility(GONE);
                    m_ivRight.setVisibility(VISIBLE);
                    m_ivTop.setVisibility(GONE);
                    m_ivBottom.setVisibility(GONE);
                    break;
                case IMAGE_TOP_SHOW:
                    m_ivLeft.setVisibility(GONE);
                    m_ivRight.setVisibility(GONE);
                    m_ivTop.setVisibility(VISIBLE);
                    m_ivBottom.setVisibility(GONE);
                    break;
                case IMAGE_BOTTOM_SHOW:
                    m_ivLeft.setVisibility(GONE);
                    m_ivRight.setVisibility(GONE);
                    m_ivTop.setVisibility(GONE);
                    m_ivBottom.setVisibility(VISIBLE);
                    break;
                // Marks the preview finished for IsPreViewFinished; if startPreRealPlay began the
                // stream, it is stopped and the flag is cleared, so a later plain start is not
                // stopped by this case.
                case VIDEO_PLAYED:
                    m_isPreViewFinished =true;
                    if(m_isPreViewStart)
                    {
                        stopPlayReal();
                        m_isPreViewStart =false;
                    }
                    break;
                case VIDEO_NO_SOURCE:
                    // Takes the video out of the layout with removeAllViewsInLayout, which does
                    // not request a new layout pass, and shows a background picture in its place.
                    if(m_layoutReal!=null)
                    {
                        m_layoutReal.removeAllViewsInLayout();
                        m_layoutReal.setBackgroundResource(R.drawable.all_video_bg);
                    }
                    m_btnPlay.setVisibility(GONE);
                    m_progressBar.setVisibility(GONE);
                    break;

            }
            super.handleMessage(msg);
        }
    };

    /**
     * Only the surface is closed; the overlays and any pending arrow timer are left as they are.
     */
    public void destroy() {
        if(m_RealSurface!=null)
        {
            m_RealSurface.finalClose();
        }
    }

    /**
     * Changes views directly rather than through the handler, so it must run on the view's thread;
     * setPlayFileMode posts the same changes instead.
     */
    public void setDownLoadMode() {
        m_layoutTime.setVisibility(VISIBLE);
        m_tvTimeStart.setVisibility(VISIBLE);
        m_tvTimeEnd.setText("00:00:00");
        m_seekBar.setProgress(0);
        m_text.setText("");
    }

    public void setPlayFileMode() {
        setView(PLAYFILE_MODE);
    }

    /**
     * Sends a raw PTZ command without showing an arrow; onFling uses the values 1 to 4.
     */
    public void setPtz(int command) {
        if(m_RealSurface!=null)
        {
            m_RealSurface.setPtz(command);
        }
    }

    public boolean isFast() {
        return m_RealSurface!=null?m_RealSurface.isFast():false;
    }

    public void setFast() {
        if(m_RealSurface!=null)
        {
            m_RealSurface.setFast();
        }
    }

    public void setNormal() {
        if(m_RealSurface!=null)
        {
            m_RealSurface.setNormal();
        }
    }

    public boolean IsPreViewFinished() {
        return m_isPreViewFinished;
    }

    /**
     * Like startRealPlay, but it also sets the preview flags so that the VIDEO_PLAYED case later
     * stops the stream; the flags are set even if the surface is already playing. If no video is
     * available, it posts VIDEO_NO_SOURCE instead.
     */
    public void startPreRealPlay(int type) {

        if(m_isHaveVideo)
        {
            mPlayerType =type;
            m_isPreViewStart =true;
            m_isPreViewFinished =false;
            if(m_RealSurface==null)
            {
                Log.d(TAG,"m_RealSurface == null");
                setView(INIT_SURFACE);
            }
            else if(!m_RealSurface.isPlay())
            {
                setView(PROGRESS_BAR_VISIBLE);
                setView(BUTTON_PLAY_GONE);
                m_RealSurface.startPlayReal(mPlayerType);
            }
        }
        else
        {
            setView(VIDEO_NO_SOURCE);
        }

    }
}
