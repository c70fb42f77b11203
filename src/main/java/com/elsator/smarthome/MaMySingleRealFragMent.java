/*
 * Shows a set of live video views in a swipeable pager that wraps around, and plays, records,
 * captures and controls the view on the selected page. The host passes in the views, the device
 * list and the start page before the fragment's activity is created. A background thread then
 * fills the page list and signals a main-thread handler, which attaches the adapter and jumps to
 * the start page. Each later page change stops the old page, then half a second later moves the
 * border and starts playback through the same handler. The flag m_bisCanOpenVideo is shared by the
 * page logic and the click logic, and lets only one playback start until a stop or delay clears it
 * again.
 */
package com.elsator.smarthome;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.FixedSpeedScroller;
import com.seldeto.manage.NetManage;
import com.network.MaSingleton;
import com.tech.custom.CallBackResultListener;
import com.tech.struct.StructNetInfo;
import com.tech.struct.StructSingleDev;
import com.util.UiUtil;
import com.view.RealViewEx;
import com.view.TalkBack;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MaMySingleRealFragMent extends Fragment {
    private final String TAG = "smart_" + getClass().getSimpleName();

    private RealViewEx[] m_real = null;

    private LinearLayout m_layoutVideo;

    private List<View> m_listViews;

    private ScrollViewPager m_ViewPager;

    private AdapterViewPager m_adapterViewPager;

    /**
     * Holds the start page set by setSelect until the first page selection uses it; -1 means no
     * start page is pending, so that selection stops the page being left.
     */
    private int m_s32FirstSelect = -1;

    /**
     * Index into m_real (and into m_listStructSingleDev) of the page now shown; every per-page
     * action works on it.
     */
    private int m_s32Select = 0;

    private FixedSpeedScroller m_FixedSpeedScroller;

    private boolean m_bIsLandScape = false;

    private CallBackResultListener m_listener;

    /**
     * Index of the page whose audio is open, or -1 when none is; talkback starts only while it is
     * -1.
     */
    private int m_s32VolumeNum = -1;

    /**
     * Lets a playback start only while true; each start sets it false, and stopping or a delayed
     * click sets it true again.
     */
    private boolean m_bisCanOpenVideo = true;

    private TalkBack m_TalkBack;

    private List<StructSingleDev> m_listStructSingleDev;

    private boolean mIsPtzCtrl = false;

    private int mPlayType;

    /**
     * Set true only once the pager is built, and false on view teardown, so handler messages that
     * arrive afterwards do nothing.
     */
    private boolean m_isViewCreated = false;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Log.d(TAG, "onAttach");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");
        View view = inflater.inflate(R.layout.fregment_ma_single_video, container, false);
        m_layoutVideo = (LinearLayout) view.findViewById(R.id.layout_video);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.d(TAG, "onActivityCreated");
        m_listViews = new ArrayList<View>();
        m_ViewPager = new ScrollViewPager(getActivity());

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

        m_ViewPager.setLayoutParams(layoutParams);
        m_adapterViewPager = new AdapterViewPager();
        m_layoutVideo.addView(m_ViewPager);
        try {
            Field mField;

            // Replaces ViewPager's private scroller with FixedSpeedScroller to change how page
            // changes animate; if the field can't be found or set, the trace is printed and the
            // default scroller stays.
            mField = ViewPager.class.getDeclaredField("mScroller");
            mField.setAccessible(true);
            m_FixedSpeedScroller = new FixedSpeedScroller(m_ViewPager.getContext(), new AccelerateInterpolator());
            mField.set(m_ViewPager, m_FixedSpeedScroller);
        } catch (Exception e) {
            e.printStackTrace();
        }
        m_ViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int nPage) {
                int s32Previous = m_s32Select;

                // Any selection after the first stops playback and recording on the page being
                // left; the first one, caused by jumping to the start page, only clears the
                // pending start page.
                if (m_s32FirstSelect == -1) {
                    if (m_real[m_s32Select].isPlay()) {
                        m_real[m_s32Select].stopPlayReal();
                        if (m_real[m_s32Select].isRecord())
                            m_real[m_s32Select].stopRecordVideo();

                    }
                    m_bisCanOpenVideo = true;
                } else {
                    m_s32FirstSelect = -1;
                }

                // Adapter positions can run up to Integer.MAX_VALUE, so the view index is the
                // position modulo the view count; for example 202 % 4 = 2.
                m_s32Select = nPage % m_real.length;
                int nNext = m_s32Select;

                m_real[m_s32Select].refresh();

                // The border change and auto-play happen 500 ms later on the main thread, through
                // message 1 to the handler.
                new Thread(new DisappearThread(s32Previous, nNext)).start();
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int pState) {

            }
        });
        // Set before ThreadAdd starts, so the handler's check passes when the thread's message
        // arrives.
        m_isViewCreated = true;
        ThreadAdd thread = new ThreadAdd();
        thread.start();
        m_bisCanOpenVideo = true;
    }

    public void setCallBackListener(CallBackResultListener listerner) {
        m_listener = listerner;
    }

    public void setSelect(int s32Select) {
        m_s32FirstSelect = s32Select;
        m_s32Select = m_s32FirstSelect;
    }

    /**
     * Must be called before onActivityCreated, since ThreadAdd reads m_real. Each view is detached
     * from any earlier parent because a View can have only one parent and the adapter adds it to
     * the pager.
     */
    public void setReal(RealViewEx[] real, int type) {
        mPlayType = type;
        m_real = real;
        for (int i = 0; i < m_real.length; i++) {
            m_real[i].setShowBorder(false);
            if (m_real[i].getParent() != null)
                ((ViewGroup) m_real[i].getParent()).removeView(m_real[i]);
        }
    }

    /**
     * Only returns the selected page index; nothing is stopped.
     */
    public int setStop() {
        return m_s32Select;
    }

    private class AdapterViewPager extends PagerAdapter {
        public AdapterViewPager() {
        }

        public void destroyItem(ViewGroup container, int position, Object object) {
        }

        public void finishUpdate(View container) {
        }

        /**
         * One or two views are paged as they are; any other count gives a virtually endless pager
         * that wraps around through the modulo in instantiateItem.
         */
        public int getCount() {
            if (m_listViews.size() == 1 || m_listViews.size() == 2)
                return m_listViews.size();
            else
                return Integer.MAX_VALUE;
        }

        /**
         * The same view object serves every position with the same remainder, so it is detached
         * from wherever it sits before being added. The view itself is returned as the page key,
         * and isViewFromObject compares by identity. destroyItem does nothing, so views stay
         * attached until they are reused.
         */
        public Object instantiateItem(ViewGroup container, int position) {
            if (m_listViews.get(position % m_listViews.size()).getParent() != null)
                ((ViewGroup) m_listViews.get(position % m_listViews.size()).getParent()).removeView(m_listViews.get(position % m_listViews.size()));
            ((ViewPager) container).addView(m_listViews.get(position % m_listViews.size()), 0);
            return m_listViews.get(position % m_listViews.size());
        }

        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        public Parcelable saveState() {
            return null;
        }

        public void startUpdate(View container) {
        }
    }

    public class ScrollViewPager extends ViewPager {
        private boolean isCanScroll = true;

        public ScrollViewPager(Context context) {
            super(context);
        }

        public ScrollViewPager(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        /**
         * When false, the pager neither handles nor intercepts touches, so the user can't swipe
         * and child views still get their touches.
         */
        public void setIsCanScroll(boolean isCanScroll) {
            this.isCanScroll = isCanScroll;
        }

        @Override
        public void scrollTo(int x, int y) {
            super.scrollTo(x, y);
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            if (isCanScroll)
                return super.onTouchEvent(ev);
            else
                return false;
        }

        @Override
        public void setCurrentItem(int item, boolean smoothScroll) {
            super.setCurrentItem(item, smoothScroll);
        }

        @Override
        public void setCurrentItem(int item) {
            super.setCurrentItem(item);
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            if (isCanScroll)
                return super.onInterceptTouchEvent(ev);
            else
                return false;
        }
    }

    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Acts only while the view exists, a listener is set and that listener returns 0 for
            // (0, 0, null).
            if (m_isViewCreated && m_listener != null && m_listener.onResultCallBack(0, 0, null) == 0) {
                // Message 1 comes from DisappearThread: arg1 is the page left and arg2 the page
                // reached.
                if (msg.what == 1) {
                    m_real[msg.arg1].setShowBorder(false);
                    m_real[msg.arg2].setShowBorder(true);
                    if (m_bisCanOpenVideo) {
                        playThread(msg.arg2);
                        m_bisCanOpenVideo = false;
                    }
                } else {
                    m_ViewPager.setAdapter(m_adapterViewPager);
                    // In wrap-around mode the pager starts 50 full rounds in, so it can be swiped
                    // both ways. With 4 views and start page 2 this is item 202, which maps back
                    // to view 2.
                    m_ViewPager.setCurrentItem(m_adapterViewPager.getCount() == Integer.MAX_VALUE ? m_listViews.size() * 50 + m_s32FirstSelect : m_s32FirstSelect);
                }
            }
        }
    };

    /**
     * Waits 500 ms off the main thread, then sends message 1 with the previous and next page
     * indices to the handler.
     */
    public class DisappearThread implements Runnable {
        int m_nPrevious;
        int m_nNext;

        public DisappearThread(int nPrevious, int nNext) {
            m_nPrevious = nPrevious;
            m_nNext = nNext;
        }

        public void run() {
            try {
                Thread.sleep(500);
                Message message = new Message();
                message.what = 1;
                message.arg1 = m_nPrevious;
                message.arg2 = m_nNext;
                handler.sendMessage(message);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Copies the views into the page list on a background thread, then sends an empty message
     * (what 0) so the handler attaches the adapter.
     */
    class ThreadAdd extends Thread {
        public void run() {
            for (int i = 0; i < m_real.length; i++) {
                m_listViews.add(m_real[i]);
            }
            handler.sendMessage(new Message());
        }
    }

    /**
     * s32Num indexes both m_real and m_listStructSingleDev, so the two lists must match in order.
     * When the view is already playing, the click only re-enables starting. Otherwise it starts
     * playback if the device is online and no start is blocked, and shows an offline toast if not.
     */
    void onClickView(int s32What, int s32Num, int type) {
        mPlayType = type;
        if (m_real[s32Num].isPlay()) {
            // Reopening is re-enabled 500 ms later through the handler rather than at once.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    m_bisCanOpenVideo = true;
                }
            }, 500);
        } else {
            StructSingleDev stSingleDev = m_listStructSingleDev.get(s32Num);
            if (stSingleDev.isOnline()) {
                if (m_bisCanOpenVideo) {
                    playThread(s32Num);
                    m_bisCanOpenVideo = false;
                }
            } else {
                Toast.makeText(getActivity(), getString(R.string.all_offline), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Runs startRealPlay on an AsyncTask worker so the main thread is not blocked; it reads
     * mPlayType when the task runs.
     */
    public void playThread(final int num) {
        new AsyncTask<Object, Object, Object>() {

            @Override
            protected Object doInBackground(Object... arg0) {
                m_real[num].startRealPlay(mPlayType);
                return null;
            }

        }.execute();
    }

    @Override
    public void onDestroyView() {
        Log.d(TAG, "onDestroyView()");
        // Empties the video layout and page list and clears m_isViewCreated, so handler messages
        // still waiting are ignored.
        m_layoutVideo.removeAllViewsInLayout();
        m_listViews.clear();
        m_isViewCreated = false;
        super.onDestroyView();
    }

    /**
     * Removes the pager's children and the layout's contents, drops the adapter, and then calls
     * Fragment.onStop directly.
     */
    public void onStopBackGroundRun() {
        Log.d(TAG, "onStopBackGroundRun()");
        m_ViewPager.removeAllViewsInLayout();
        m_layoutVideo.removeAllViewsInLayout();
        m_listViews.clear();
        m_adapterViewPager = null;
        super.onStop();
    }

    public void setLandScape(boolean bIsLandScape) {
        m_bIsLandScape = bIsLandScape;
    }

    /**
     * Stops playback and any recording on the current page, and allows the next start.
     */
    public void stopVideo() {
        m_real[m_s32Select].stopPlayReal();
        if (m_real[m_s32Select].isRecord())
            m_real[m_s32Select].stopRecordVideo();
        m_bisCanOpenVideo = true;
    }

    public void setTalkBack(TalkBack talkBack, int s32VolumeNum) {
        m_TalkBack = talkBack;
        m_s32VolumeNum = s32VolumeNum;
        m_TalkBack.setTalkBackListener(new TalkBack.TalkBackListener() {

            @Override
            public void onTalkBackCallBack(int s32What, int s32Num) {
            }
        });
    }

    public int getVolumeNum() {
        return m_s32VolumeNum;
    }

    public void setStuctSingleDevList(List<StructSingleDev> listStructSingleDev) {
        m_listStructSingleDev = listStructSingleDev;
    }

    /**
     * Builds the talkback target from the account's IP, port and type, plus the selected device's
     * user id, used as both id and did, and its channel.
     */
    public void setTalkBackNetInfo() {
        StructNetInfo stNetInfo = new StructNetInfo();
        stNetInfo.setDomain(MaSingleton.getSingleton().getAccount().getIp());
        stNetInfo.setPort(MaSingleton.getSingleton().getAccount().getPort());
        stNetInfo.setId(m_listStructSingleDev.get(m_s32Select).getUserId());
        stNetInfo.setType(MaSingleton.getSingleton().getAccount().getType());
        stNetInfo.setDid(m_listStructSingleDev.get(m_s32Select).getUserId());
        stNetInfo.setCh(m_listStructSingleDev.get(m_s32Select).getCh());
        m_TalkBack.setNetInfo(stNetInfo);
    }

    /**
     * Needs permission 12, and works only while no page's audio is open. Starting builds the same
     * target as setTalkBackNetInfo and needs the device to be online. Starting or stopping changes
     * the button image only when play() or stop() returns true.
     */
    public void clickTalkBack(View view) {
        if (NetManage.getSingleton().isPermiss(12)) {
            if (m_s32VolumeNum == -1) {
                if (!m_TalkBack.isPlay()) {
                    StructNetInfo stNetInfo = new StructNetInfo();
                    stNetInfo.setDomain(MaSingleton.getSingleton().getAccount().getIp());
                    stNetInfo.setPort(MaSingleton.getSingleton().getAccount().getPort());
                    stNetInfo.setId(m_listStructSingleDev.get(m_s32Select).getUserId());
                    stNetInfo.setType(MaSingleton.getSingleton().getAccount().getType());
                    stNetInfo.setDid(m_listStructSingleDev.get(m_s32Select).getUserId());
                    stNetInfo.setCh(m_listStructSingleDev.get(m_s32Select).getCh());
                    m_TalkBack.setNetInfo(stNetInfo);
                    if (m_listStructSingleDev.get(m_s32Select).isOnline()) {
                        if (m_TalkBack.play()) {
                            view.setBackgroundResource(R.drawable.index_talkback_on);
                        }
                    } else {
                        UiUtil.showToastTips(R.string.all_offline);
                    }

                } else {
                    if (m_TalkBack.stop()) {
                        view.setBackgroundResource(R.drawable.index_talkback_off);
                    }
                }

            } else {
                UiUtil.showToastTips(R.string.real_close_ch);
            }
        } else {
            UiUtil.showToastTips(R.string.all_no_permiss);
        }

    }

    public void shotSreen() {
        m_real[m_s32Select].shotScreen();
    }

    /**
     * Toggles recording on the current page; returns true only when a recording was just started
     * and returned 0, and false after a stop or a failed start.
     */
    public boolean recordVideo(View view) {
        boolean result = false;
        if (!m_real[m_s32Select].isRecord()) {
            int res = m_real[m_s32Select].startRecordVideo();
            if (res == 0) {
                result = true;
            }
        } else {
            m_real[m_s32Select].stopRecordVideo();
        }
        return result;
    }

    /**
     * Refused while talkback plays. Opening audio records the current page in m_s32VolumeNum,
     * which blocks talkback; closing resets it to -1. On failure the button image shows the state
     * that did not change.
     */
    public void setAudio(View view) {
        if (!m_TalkBack.isPlay()) {
            if (!m_real[m_s32Select].isAudio()) {
                if (m_real[m_s32Select].openAudio()) {
                    view.setBackgroundResource(R.drawable.video_mode_close_audio);
                    m_s32VolumeNum = m_s32Select;
                } else
                    view.setBackgroundResource(R.drawable.video_mode_open_audio);
            } else {
                if (m_real[m_s32Select].closeAudio()) {
                    view.setBackgroundResource(R.drawable.video_mode_open_audio);
                    m_s32VolumeNum = -1;
                } else {
                    view.setBackgroundResource(R.drawable.video_mode_close_audio);
                }
            }
        } else {
            UiUtil.showToastTips(R.string.real_close_talkback);
        }
    }

    /**
     * Sends the command to the current view only with permission 14. It returns the mIsPtzCtrl
     * field whatever happens.
     */
    public boolean setPtzCtrl(int ptzCmd) {
        if (NetManage.getSingleton().isPermiss(14)) {
            m_real[m_s32Select].setPtz(ptzCmd);
        } else {
            UiUtil.showToastTips(R.string.all_no_permiss);
        }
        return mIsPtzCtrl;
    }

}
