/*
 * Shows the scene list, runs a scene when its row is tapped, and offers a long-press menu to edit
 * or delete the chosen scene. Each server request goes through
 * NetManage.getSingleton().ReqSimpleSet with m_Handler as the reply target. Every reply comes back
 * as a StructDocument, and its label decides what happens: ScenceList rebuilds the list adapter,
 * DelScence, AddScence and EditScence fetch the list again, and CtrlScence shows a toast.
 * mEditMapLabel is one parameter map shared by all requests and is cleared before each one.
 * mSelectSceneIndex is set on long press and later read by the popup menu and the delete dialog.
 */
package com.control;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.android.ButtonUtil;
import com.android.LoadingDialog;
import com.android.MaCustomDialog;
import com.elsator.smarthome.MaBaseActivity;
import com.elsator.smarthome.R;
import com.seldeto.manage.NetManage;
import com.tech.custom.PopupView;
import com.tech.struct.StructDocument;
import com.tech.struct.StructScene;
import com.tech.util.ViewUtil;
import com.tech.xml.XmlDevice;
import com.util.UiUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MaSceneControlActivity extends MaBaseActivity {
	/**
	 * Log tag built from the runtime class name and shared by every log call in m_Handler.
	 */
	private final String TAG = "smart_"+getClass().getSimpleName();
	
	private Context mContext;

	/**
	 * Request codes that are also sent as the ACTIVITY_TYPE extra; onActivityResult handles both
	 * the same way, with a list refresh.
	 */
	private static final int ACTIVITY_NEW_ADD=0;
	private static final int ACTIVITY_EDIT=1;
	
    private Button mBtnMenu;
	private LinearLayout m_layoutPopup;
	private ListView mPopupListView;
    private PopupWindow mPopupMenu;
    private ListView m_lvMenu;
    private PopupView mPopupView;//场景操作列表的弹出窗口
    private View m_viewMask;// 用作半透明的遮罩

	private ListView lv_scene;
	private TextView mTvHintAdd;
	
	private GridViewAdapter mAdapter;
	
	
	private GridView m_gvAddList; // 添加页面列表
    private PopupWindow m_popupAddDevice; // 菜单项的弹出窗口,从底部弹出,高度屏幕高度的50%
    private HorizontalScrollView mHsSceneLayout;
    private LinearLayout mLayoutBody;
	private int m_nType = 0;// 场景类型
	
	/**
	 * Replaced by every ScenceList reply and null until the first one arrives; positions in
	 * lv_scene index straight into this list.
	 */
	private List<StructScene> mListDataScene;
	/**
	 * Written by the long-press handler before the popup opens, then read by the edit entries and
	 * the delete dialog.
	 */
	private int mSelectSceneIndex;
	
	private int mAddType;
	
	/**
	 * Loaded in onCreate after the first list request has been sent.
	 */
	private String[] mCtrlSceneLabel;
	
	/**
	 * Dialog kinds for CreatDialog, which fills in content only for DIALOG_DEL_SCENE.
	 */
	private final int DIALOG_ADD_SCENE = 0;
	private final int DIALOG_DEL_SCENE = 1;
	private final int DIALOG_EDIT_SCENE = 2;
	private Dialog m_dialog = null;
	
	//请求添加、修改、删除同一时间内视为操作同一个场景，不必设置多个参数
	private HashMap<String, String> mEditMapLabel = new HashMap<String, String>();//修改
	
	/**
	 * Shown at the end of onCreate and dismissed when the first ScenceList reply is handled.
	 */
	private LoadingDialog m_dialogWait = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.activity_ma_scene_ex);
		
		mTvHintAdd = (TextView)findViewById(R.id.add_scene_hint);
		mHsSceneLayout = (HorizontalScrollView) findViewById(R.id.layout_scene);
		mLayoutBody = (LinearLayout)findViewById(R.id.layout_body);
		lv_scene = (ListView)findViewById(R.id.lv_scene);
		
		ButtonUtil.setButtonListener(this, R.id.btn_back, m_listener);
		mBtnMenu = ButtonUtil.setButtonListener(this, R.id.btn_menu, m_listener);
		
		// initPopupView must run before initPopupDeviceView, because the latter reads the list
		// view out of mPopupView.
		initPopupMenuWindow();
		initPopupView();
		initPopupDeviceView();
		initPopupAddSceneWindow();
		
		// m_Handler runs on this main thread, so the reply cannot be handled before onCreate
		// returns and the wait dialog below is showing.
		reqSceneList();
		mCtrlSceneLabel = this.getResources().getStringArray(
				R.array.SceneCtrlLabel);
		
		m_dialogWait = new LoadingDialog(MaSceneControlActivity.this);
		m_dialogWait.setText(getString(R.string.all_please_wait));
		m_dialogWait.show();
	}
	
	/**
	 * Fetches the Home/ScenceList document with an empty parameter map, so no ScenceNo left over
	 * from an earlier request is sent. The reply reaches m_Handler labelled ScenceList.
	 */
	public void reqSceneList(){
		if(mEditMapLabel!=null){
			mEditMapLabel.clear();
			NetManage.getSingleton().ReqSimpleSet(m_Handler, "Home", "ScenceList",
					mEditMapLabel, new String[] { "Ln" });
		}
	}
	
	View.OnClickListener m_listener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			int id = view.getId();
			switch (id) {
			case R.id.btn_menu:
				ViewUtil.showRightTopMenu(mContext, mPopupMenu, mBtnMenu);
				break;
			case R.id.view_mask:
				mPopupView.dismiss();
				break;
			case R.id.btn_back:
                // Raised before finish() so that m_Handler ignores replies that arrive after the
                // user leaves.
                mIsActivityFinished = true;
				finish();
				overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
				break;
			}
		}
	};
	
	/**
	 * Builds the bottom popup that shows a grid of scene types. Tapping a cell stores its position
	 * in m_nType and passes it to CreatDialog.
	 */
	private void initPopupAddSceneWindow() {
		View view = getLayoutInflater().inflate(R.layout.popup_add_device, null);
		TextView tv_Title = (TextView) view.findViewById(R.id.tv_add_device);
		tv_Title.setText(getString(R.string.scene_select));
		m_gvAddList = (GridView) view.findViewById(R.id.gv_addDeviceTable);
		// A transparent selector hides the default highlight on grid cells.
		m_gvAddList.setSelector(new ColorDrawable(Color.TRANSPARENT));

		// 创建弹出窗口上显示的可用的自定义的图形进行适配.
		AdapterSceneType adapter = new AdapterSceneType(this);
		m_gvAddList.setAdapter(adapter);

		m_gvAddList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                            int position, long id) {
                    	m_nType = position;
                    	CreatDialog(DIALOG_ADD_SCENE,m_nType);
                    }
                });
		//创建弹出菜单窗口，并添加动画
		m_popupAddDevice = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
						true);
		m_popupAddDevice.setAnimationStyle(android.R.style.Animation_InputMethod);
		// A PopupWindow needs a background drawable to close on an outside touch or the back key
		// on older platform versions.
		m_popupAddDevice.setBackgroundDrawable(new BitmapDrawable());

		WindowManager manager = getWindowManager();
		Display display = manager.getDefaultDisplay();
		// The popup takes half the display height, for example 960 px on a 1920 px display.
		m_popupAddDevice.setHeight((int) (display.getHeight() * 0.5));
	}
	
	/**
     * 初始化弹出窗口和ListView
     */
    private void initPopupMenuWindow() {
        View view = getLayoutInflater().inflate(R.layout.popup_edit_area, null);
        m_lvMenu = (ListView) view.findViewById(R.id.popup_edit_area_listview);
        SimpleAdapter adapter = new SimpleAdapter(this, getPopupWindowData(),
                R.layout.item_right_top_menu, new String[] { "text" },
                new int[] { R.id.tv_name });
        m_lvMenu.setAdapter(adapter);
        
        m_lvMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(
                    AdapterView<?> parent, View view,
                    int position, long id) {
                
            	mPopupMenu.dismiss();
            	Intent intent = new Intent();
            	// Positions follow the order of R.array.SceneMenu. Position 0 fetches the list
            	// again, 1 opens the editor for a new scene, and 2 opens the trigger list without
            	// waiting for a result.
            	if(position ==0){
            		reqSceneList();
            	}else if(position ==1){
            		intent.putExtra("ACTIVITY_TYPE", ACTIVITY_NEW_ADD);
            		intent.setClass(MaSceneControlActivity.this, MaControlEditSceneActivity.class);
            		// A RESULT_OK return from this request refreshes the list in onActivityResult.
            		startActivityForResult(intent,ACTIVITY_NEW_ADD);
        	        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
            	}else if(position ==2){
            		intent.setClass(MaSceneControlActivity.this, MaSceneTriggerListActivity.class);
            		startActivity(intent);
            	}
            }
        });
        //获取屏幕宽度
        final DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The menu is one third of the screen width, for example 360 px on a 1080 px screen.
        int screenWidth = dm.widthPixels/3;//以部分作为宽度.

        // Despite its name, this value is passed as the popup height.
        int layoutWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
        mPopupMenu = new PopupWindow(view, screenWidth, layoutWidth);
        mPopupMenu.setFocusable(true);
        // Measuring with unspecified specs sizes the content view before the popup is first shown.
        mPopupMenu.getContentView().measure(0, 0);
        LinearLayout layout=(LinearLayout)view.findViewById(R.id.layout_menu);
        mPopupMenu.update();
        mPopupMenu.setOutsideTouchable(true);
        mPopupMenu.setBackgroundDrawable(getResources().getDrawable(R.drawable.list_blockbg_normal_selectlist));
    }
	
    //菜单数据
    private List<Map<String, String>> getPopupWindowData() {
        // Builds one map per menu string under the key "text", which the SimpleAdapter binds to
        // tv_name.
        String[] listStrArea = getResources().getStringArray(R.array.SceneMenu);
        List<Map<String, String>> data = new ArrayList<Map<String, String>>();
        Map<String, String> temp = new HashMap<String, String>();
        for (int i = 0; i < listStrArea.length; i++) {
            temp = new HashMap<String, String>();
            temp.put("text", listStrArea[i]);
            data.add(temp);
        }
        
        return data;
    }
    
    /**
     * 初始化弹出的listview
     */
    private void initPopupView() {
        // The mask is shown and hidden by the status listener set in initPopupDeviceView; tapping
        // it closes the popup through m_listener.
        m_viewMask = findViewById(R.id.view_mask);
        m_layoutPopup = (LinearLayout)findViewById(R.id.layout_popup);
        mPopupView = new PopupView(this, R.layout.popup_listview);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopupView.setLayoutParams(params);
        // The popup lives inside the activity layout's layout_popup container, not in a separate
        // window.
        m_layoutPopup.addView(mPopupView);
        
        ViewUtil.setViewListener(this, R.id.view_mask, m_listener);
    }
    
    private void initPopupDeviceView(){
    	mPopupListView=(ListView) mPopupView.getView().findViewById(R.id.lv_list);
        // Four fixed rows (action edit, timer edit, delete, cancel), whose positions 0 to 3 drive
        // the switch below.
        List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
        Map<String, Object> item = new HashMap<String, Object>();
        item.put("name",  getString(R.string.scene_action_edit));
        items.add(item);
        item = new HashMap<String, Object>();
        item.put("name", getString(R.string.scene_timer_edit));
        items.add(item);
        item = new HashMap<String, Object>();
        item.put("name",  getString(R.string.all_del));
        items.add(item);
        item = new HashMap<String, Object>();
        item.put("name", getString(R.string.all_cancel));
        items.add(item);

        SimpleAdapter adapter = new SimpleAdapter(MaSceneControlActivity.this, items,
                R.layout.item_simple_text, new String[] { "name" },
                new int[] { R.id.tv_name});

        mPopupListView.setAdapter(adapter);
        mPopupListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(
                    AdapterView<?> parent, View view,
                    int position, long id) {
                mPopupView.dismiss();
                Intent intent = new Intent();
                switch (position) {
                // Cases 0 and 1 send the same extras and request code, giving the editor the
                // selected scene's number, name, type and mode.
                case 0://编辑情景动作

                	intent.putExtra("ACTIVITY_TYPE", ACTIVITY_EDIT);
                	intent.putExtra("SCENE_NUM",mListDataScene.get(mSelectSceneIndex).getScenceNo() );
                	intent.putExtra("SCENE_NAME", mListDataScene.get(mSelectSceneIndex).getScenceName());
                	intent.putExtra("SCENE_TYPE", mListDataScene.get(mSelectSceneIndex).getScenceType());
                	intent.putExtra("SCENE_CONTROL_TYPE", mListDataScene.get(mSelectSceneIndex).getScenceMode());
            		intent.setClass(MaSceneControlActivity.this, MaControlEditSceneActivity.class);
            		startActivityForResult(intent,ACTIVITY_EDIT);
                    break;
                case 1://编辑情景定时
                	intent.putExtra("ACTIVITY_TYPE", ACTIVITY_EDIT);
                	intent.putExtra("SCENE_NUM",mListDataScene.get(mSelectSceneIndex).getScenceNo() );
                	intent.putExtra("SCENE_NAME", mListDataScene.get(mSelectSceneIndex).getScenceName());
                	intent.putExtra("SCENE_TYPE", mListDataScene.get(mSelectSceneIndex).getScenceType());
                	intent.putExtra("SCENE_CONTROL_TYPE", mListDataScene.get(mSelectSceneIndex).getScenceMode());
            		intent.setClass(MaSceneControlActivity.this, MaControlEditSceneActivity.class);
            		startActivityForResult(intent,ACTIVITY_EDIT);
                    break;
                // Passes the long-pressed index, which dialogDeleteScene checks against the
                // current list size.
                case 2://删除
                    CreatDialog(DIALOG_DEL_SCENE, mSelectSceneIndex);
                    break;
                // Position 3 (cancel) needs no action because the popup was already dismissed
                // above.
                default:
                	break;
                }
            }
        });

        // Keeps the dimming mask visible only while the popup is showing.
        mPopupView.setOnStatusListener(new PopupView.onStatusListener() {
        	@Override
        	public void onShow()
        	{
                m_viewMask.setVisibility(View.VISIBLE);
        	}

        	@Override
        	public void onDismiss()
        	{
                m_viewMask.setVisibility(View.GONE);
        	}
        });
        
        	
    }
	
    /**
     * Shortcut that passes null for strVal.
     */
    public void CreatDialog(int s32DialogType, int s32Position) {
        CreatDialog(s32DialogType, s32Position, null);
    }
    
    /**
     * Picks the content by dialog type, then always creates and shows the dialog and keeps it in
     * m_dialog.
     */
    public void CreatDialog(int s32DialogType, int s32Position, String strVal) {
        MaCustomDialog.Builder customBuilder = new MaCustomDialog.Builder(this);
        LayoutInflater factory = LayoutInflater.from(this);
        switch (s32DialogType) {
            case DIALOG_DEL_SCENE:
                dialogDeleteScene(customBuilder, factory, s32Position);
                break;

            default:
                break;
        }

        m_dialog = customBuilder.create();
        m_dialog.show();
    }
    
    /**
     * Fills the builder for deleting the scene at s32Position. If the position is not below the
     * list size, only the title is set and no buttons are added.
     */
    private void dialogDeleteScene(MaCustomDialog.Builder builder, LayoutInflater factory, final int s32Position) {
        builder.setTitle(R.string.all_tips);
        
        if(s32Position < mListDataScene.size()){
        	builder.setMessage(getString(R.string.scene_delete)+" "+mListDataScene.get(s32Position).getScenceName());
        
        // The positive slot carries the cancel label, and the negative slot carries the confirming
        // action.
        builder.setPositiveButton(R.string.all_cancel,
                new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.cancel();
                    }
                });

        builder.setNegativeButton(R.string.all_decided,
                new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.cancel();
                        if(mEditMapLabel!=null){
            				mEditMapLabel.clear();
            				// Sends the scene number after a fixed prefix, for example scene 5
            				// becomes "S32,0,65535|5". The DelScence reply then triggers
            				// reqSceneList.
            				mEditMapLabel.put("ScenceNo","S32,0,65535|" +
            						mListDataScene.get(s32Position).getScenceNo());
            				NetManage.getSingleton().ReqSimpleSet(m_Handler,"Home",
            						"DelScence", mEditMapLabel,
            						new String[] { "ScenceNo" });
            			}
                    }
                });
        }
    }	
    
	/**
	 * Builds a new adapter over the given list each time. The adapter holds the same list object
	 * as mListDataScene, so clearData empties both.
	 */
	private void setListView(List<StructScene> listDataScene) {
		mAdapter = new GridViewAdapter(this
				.getApplicationContext(), listDataScene);
		lv_scene.setAdapter(mAdapter);
		lv_scene.setSelector(new ColorDrawable(Color.TRANSPARENT));
		lv_scene.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				GridViewAdapter ad = (GridViewAdapter) parent.getAdapter();
				// Marks the tapped row for the fade animation, then sends CtrlScence for that
				// scene. The reply shows a success or failure toast.
				ad.setNotifyDataChange(position);
				if(mEditMapLabel!=null){
					mEditMapLabel.clear();
					mEditMapLabel.put("ScenceNo","S32,0,65535|" +
							mListDataScene.get(position).getScenceNo());
					NetManage.getSingleton().ReqSimpleSet(m_Handler,"Home",
							"CtrlScence", mEditMapLabel,
							new String[] { "ScenceNo" });
				}
			}
			
		});
		
		// A long press toggles the action popup. It returns true to consume the event, so the tap
		// listener does not also run the scene.
		lv_scene.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(
			        AdapterView<?> parent, View view,
			        int position, long id) {
			    if (mPopupView.isShow()) {
				mPopupView.dismiss();
			    } else {
					mPopupView.show();
			    }
				// The index is recorded even when this press only closes the popup.
				mSelectSceneIndex = position;
			    return true;
			}
	    });
	}
	
	@Override
	protected void onActivityResult(int nRequestCode, int nResultCode,
			Intent intent) {
		super.onActivityResult(nRequestCode, nResultCode, intent);
		
		// Only a RESULT_OK return refreshes; a cancelled editor leaves the list unchanged.
		if (RESULT_OK == nResultCode) {
			switch (nRequestCode) {
			case ACTIVITY_NEW_ADD:
			case ACTIVITY_EDIT:
				reqSceneList();
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Adapter with a fixed count of 2: an icon keyed by the position string and the label at the
	 * same index of R.array.SceneMenu, which therefore needs at least two entries.
	 */
	public class AdapterSceneMenu extends BaseAdapter {
        private LayoutInflater m_inflater;
        private Map<String, Integer> AreaCtrl;
        private Context m_Context;
        private String[] m_arrayAreaMenu;

        public AdapterSceneMenu(Context context) {
            m_Context = context;
            m_inflater = LayoutInflater.from(m_Context);
            m_arrayAreaMenu = m_Context.getResources().getStringArray(R.array.SceneMenu);
            AreaCtrl = new HashMap<String, Integer>();
            AreaCtrl.put(String.valueOf(0), Integer.valueOf(R.drawable.area_refresh));//刷新
            AreaCtrl.put(String.valueOf(1), Integer.valueOf(R.drawable.area_add_area));//添加区域
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = m_inflater.inflate(R.layout.item_area_menu, null);
            ImageView ivIcon = (ImageView) v.findViewById(R.id.iv_icon);
            TextView tvName = (TextView) v.findViewById(R.id.tv_name);

            ivIcon.setBackgroundResource(AreaCtrl.get(String.valueOf(position)).intValue());
            tvName.setText(m_arrayAreaMenu[position]);
            
            return v;
        }
    }
	
	/**
	 * One cell per entry in R.array.SceneTypeName, with icons taken from R.array.SceneIcon by the
	 * same index, so SceneIcon needs at least as many entries.
	 */
	public class AdapterSceneType extends BaseAdapter {
		private final String TAG = "smart_"+getClass().getSimpleName();
        private LayoutInflater m_inflater;
        private Context m_Context;
        private String[] m_strDeviceName;
        private int[] m_iconIds;

        public AdapterSceneType(Context context) {
            m_Context = context;
            m_inflater = LayoutInflater.from(m_Context);
            m_strDeviceName = context.getResources().getStringArray(
                    R.array.SceneTypeName);
            TypedArray ar = context.getResources().obtainTypedArray(R.array.SceneIcon);
            m_iconIds = new int[ar.length()];
            for (int i = 0; i < ar.length(); i++) {
                // Entries that are not resource references become 0.
                m_iconIds[i] = ar.getResourceId(i, 0);
               
            }
            // The TypedArray must be recycled once the IDs have been copied into m_iconIds.
            ar.recycle();    
        }

        @Override
        public int getCount() {
            return m_strDeviceName.length;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = m_inflater.inflate(R.layout.item_area, null);
            ImageView ivIcon = (ImageView) v.findViewById(R.id.item_icon);
            TextView tvName = (TextView) v.findViewById(R.id.item_name);
            
            ivIcon.setBackgroundResource(m_iconIds[position]);
            tvName.setText(m_strDeviceName[position]);
            return v;
        }
    }
    
    /**
     * Row adapter for lv_scene that shows each scene's icon, name and mode text.
     */
    public class GridViewAdapter extends BaseAdapter {
		private Context context;
		List<StructScene> list;
		/**
		 * Position of the row to animate; -1 means no row is selected.
		 */
		private int selectPic = -1;
		/**
		 * List size taken when the adapter is built; only clearData changes it, so later additions
		 * to the list are not counted.
		 */
		private int mSize;
		private String[] m_arrayName;
		private String[] mArrayModeText; 
		private int[] m_iconIds;

		public GridViewAdapter(Context _context, List<StructScene> _list) {
			list = _list;
			mSize = list.size();
			context = _context;
			m_arrayName = context.getResources().getStringArray(
					R.array.SceneTypeName);
			mArrayModeText = context.getResources().getStringArray(
					R.array.SceneModeText);
			TypedArray ar = context.getResources().obtainTypedArray(
					R.array.SceneIcon);
			m_iconIds = new int[ar.length()];
			for (int i = 0; i < ar.length(); i++) {
				m_iconIds[i] = ar.getResourceId(i, 0);

			}
			ar.recycle();
		}
		
		/**
		 * Empties the shared list, sets the count to zero and redraws, which leaves an empty list
		 * on screen.
		 */
		public void clearData(){
			if (list != null){
				list.clear();
			}
			mSize = 0;
			super.notifyDataSetChanged();
		}

		public void setNotifyDataChange(int id) {
			selectPic = id;
			super.notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return mSize;
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = LayoutInflater.from(context).inflate(
					R.layout.item_ma_scene, null);
			TextView tvSceneName = (TextView) view.findViewById(R.id.tv_name);
			ImageView ivPicture = (ImageView) view
					.findViewById(R.id.iv_picture);
			TextView tv_mode = (TextView) view.findViewById(R.id.tv_mode);

			StructScene scene = list.get(position);
			
			// A type past the end of the icon table falls back to the last icon, for example type
			// 7 with three icons uses index 2.
			int sceneType = scene.getScenceType();
			if (sceneType < m_iconIds.length){
				ivPicture.setBackgroundResource(m_iconIds[sceneType]);
			}else{
				ivPicture.setBackgroundResource(m_iconIds[m_iconIds.length-1]);
			}
			
			String sceneName = scene.getScenceName();
			// When the scene has no name, the type name is used, with the same last-entry fallback
			// as the icons.
			if(sceneName == null){
				if(sceneType < m_arrayName.length){
					sceneName = m_arrayName[sceneType];
				}else{
					sceneName = m_arrayName[m_arrayName.length-1];
				}
			}
			tvSceneName.setText(sceneName);
			
			int sceneMode = scene.getScenceMode();
			// A mode past the end of mArrayModeText shows the first mode text.
			if(sceneMode < mArrayModeText.length){
				tv_mode.setText(mArrayModeText[sceneMode]);
			}else{
				tv_mode.setText(mArrayModeText[0]);
			}
			
			// Only the row set by setNotifyDataChange plays fade_into; every other row gets
			// CENTER_INSIDE scaling.
			if (selectPic == position) {
				Animation testAnim = AnimationUtils.loadAnimation(
						MaSceneControlActivity.this, R.anim.fade_into);
				ivPicture.startAnimation(testAnim);
			} else {
				ivPicture.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			}
			return view;
		}
	}
    
    /**
     * Created on the main thread, so replies passed to it by NetManage run on the UI thread.
     */
    private Handler m_Handler = new Handler(new Handler.Callback() {
 		
 		@Override
 		public boolean handleMessage(Message msg) {
 			Log.d(TAG, "m_Handler 0x" + Integer.toHexString(msg.what));
 			// Replies that arrive after the back button set mIsActivityFinished are logged and
 			// dropped.
 			if(!mIsActivityFinished){// activity not finish
 				switch (msg.what) {
 				
 				// 返回的文档数据
 				case 41222:
 					// Only message code 41222 is handled, and its obj is cast to StructDocument.
 					StructDocument stDocument = (StructDocument) msg.obj;
 					if (stDocument.getLabel() != null) {
 						Log.d(TAG,"stDocument.getLabel() = "+stDocument.getLabel());
 						if (stDocument.getLabel().equals("ScenceList")){
 							if(m_dialogWait != null && m_dialogWait.isShowing()){
 								m_dialogWait.dismiss();
 							}
 							// The parsed list replaces the previous one; setListView then builds a
 							// new adapter over it.
 							mListDataScene = XmlDevice.parseSceneList(stDocument.getDocument());
 							if(mListDataScene != null && mListDataScene.size()>0){
 								setListView(mListDataScene);
 								mTvHintAdd.setVisibility(View.GONE);
 							}else{
 								mTvHintAdd.setVisibility(View.VISIBLE);
 								// An empty or missing list shows the add hint and clears any
 								// adapter from an earlier reply.
 								if (mAdapter != null){
 									mAdapter.clearData();
 								}
 							}
 						}else if (stDocument.getLabel().equals("DelScence")) {
							reqSceneList();
						}else if (stDocument.getLabel().equals("CtrlScence")){
							// Control succeeded only if the Err value's label result equals "00";
							// any other value, including null, shows the failure toast.
							HashMap<String, String> mapLabel = XmlDevice.parseThird(stDocument.getDocument());
							if( XmlDevice.getLabelResult(mapLabel.get("Err")) != null 
									&& XmlDevice.getLabelResult(mapLabel.get("Err")).equals("00")){
								UiUtil.showToastTips(R.string.all_ctrl_success);
							}else{
								UiUtil.showToastTips(R.string.all_ctrl_fail);
							}
 						}else if(stDocument.getLabel().equals("AddScence")){
 							reqSceneList();
 						}else if(stDocument.getLabel().equals("EditScence")){
 							reqSceneList();
 						}
 					}

 					break;
 					
 				default:
 					Log.e(TAG, "CMD = " + msg.what);
 					break;
 				}
 			}
 			
 			// Returning false lets the Handler's own handleMessage also run.
 			return false;
 		}
 	});
	
	
}
