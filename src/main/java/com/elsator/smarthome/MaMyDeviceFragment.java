/*
 * Shows a device tree on one side and a name list on the other, and switches between them by
 * toggling their visibility. Typing in the search box filters m_deviceNames by substring or by a
 * prefix of the CharacterParser conversion. Picking a name scans the tree adapter's rows and
 * scrolls to the first match. While mIsSelectMode is set, the name list instead offers six status
 * choices, and a click on one goes to the callback as CMD_REFRESH. Tree data passed to setNodeData
 * before onActivityCreated is bound there, and clicks on tree leaves report their keyId to the
 * callback.
 */
package com.elsator.smarthome;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.adapter.AdapterMyDeviceIndex;
import com.adapter.AdapterMyDeviceSearchFilter;
import com.tech.custom.CallBackListener;
import com.tech.custom.TreeListView.TreeListFileBean;
import com.tech.custom.TreeListView.TreeListNode;
import com.tech.custom.TreeListView.TreeListViewAdapter;
import com.tech.util.CharacterParser;
import com.util.UiUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MaMyDeviceFragment extends Fragment {

	// 左边树列表
	private ListView m_lvTree;
	// 右边名称列表
	private ListView m_lvNames;
	
	/**
	 * Stays null until setAdapter builds it, and searchDeviceByName returns early while it is
	 * null.
	 */
	private AdapterMyDeviceIndex m_adapter;
	/**
	 * A new adapter is built every time the right list's contents change.
	 */
	private AdapterMyDeviceSearchFilter m_adapterNames;
	
	private CharacterParser m_characterParser;
	// 搜索框
	private EditText m_edtSearchId;
	// 搜索按钮
	private Button m_btnSearchDev;
	// 设备名
	private String[] m_deviceNames;
	// 过滤设备名
	private String[] m_filterNames;
	
	/**
	 * True while the right list holds the six status entries and false while it holds filtered
	 * device names, so it decides what a click on m_lvNames means.
	 */
	private boolean mIsSelectMode;
	
	/**
	 * The fragment's own list, filled by setNodeData and cleared and dropped in onDestroyView, so
	 * it must be supplied again before a recreated view can bind it.
	 */
	private List<TreeListFileBean> mNodeData;

	// 为其它fragment发送回调命令,如下面声明的命令
	private CallBackListener m_callBackListener;
	/* 用于切换Fragment */
	public static final int CMD_CHANGE_FRAGMENT = 0;
	/**
	 * Sent with the row position of the status entry picked in select mode.
	 */
	public static final int CMD_REFRESH = 1;
	/**
	 * Sent with argument 0 on every onResume.
	 */
	public static final int CMD_REFRESH_STATUS = 2;
	
	/**
	 * Command code sent with a tree leaf's keyId when that leaf is clicked.
	 */
	private static final int TYPE_ALL_DEVICE = 0;

	private Timer mRefreshTimer;
	private RefreshTask mRefreshTask;
	
	/**
	 * Set true in onActivityCreated and false in onDestroyView.
	 */
	private boolean mIsCreatedView;
	/**
	 * Mirrors the search box's focus, and filterData uses it to decide whether empty text shows
	 * the status list or the tree.
	 */
	private boolean mIsHaveFocused;
	
	/** log tag */
    private final String TAG = "smart_" + getClass().getSimpleName();

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		Log.d(TAG, "onAttach");
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.d(TAG, "onCreateView");
		
		View view = inflater.inflate(R.layout.fragment_ma_my_device, container, false);
		
		m_lvTree = (ListView) view.findViewById(R.id.lv_tree);
		m_lvNames = (ListView) view.findViewById(R.id.lv_names);
		m_btnSearchDev = (Button) view.findViewById(R.id.btn_searchId);
		m_edtSearchId = (EditText) view.findViewById(R.id.edt_devId);
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Log.d(TAG, "onActivityCreated");
		
		// Each new view starts in name mode.
		mIsSelectMode = false;
		mIsCreatedView = true;

		
		// Binds only data that setNodeData delivered earlier; with null or empty data the tree
		// gets no adapter here.
		if (null != mNodeData && mNodeData.size() > 0) {
			setAdapter(mNodeData);
		}

		/** 查找设备处理 **/
		// 根据名称查找
		m_btnSearchDev.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				searchDeviceByName(m_edtSearchId.getText().toString());
			}
		});
		// 在右边列表选择查找
		m_characterParser = CharacterParser.getInstance();

		// Every keystroke reruns filterData, so the right list follows the typed text.
		m_edtSearchId.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// 当输入框里面的值为空时，更新为原来的列表，否则为过滤数据列表
				filterData(s.toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}

			@Override
			public void afterTextChanged(Editable s) {
				
				
			}
		});
		// Losing focus returns to the tree; gaining focus with an empty box outside select mode
		// opens the status entries.
		m_edtSearchId.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				mIsHaveFocused = hasFocus;
				if (!hasFocus) {
					// 默认隐藏右边列表，显示设备信息列表
					m_lvNames.setVisibility(View.INVISIBLE);
					m_lvTree.setVisibility(View.VISIBLE);
				} else {
					if (hasFocus && m_edtSearchId.getText().toString().trim().equals("") && !mIsSelectMode) {
						displaySelectOnlineItem();
					}
				}
			}
		});
		// A click still opens the status entries when the box already has focus, since the focus
		// listener will not fire again then.
		m_edtSearchId.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (m_edtSearchId.getText().toString().trim().equals("") && !m_lvNames.isShown()) {
					displaySelectOnlineItem();
				}
			}
		});
		
		/** 点击右边名称找出设备处理 **/
		m_lvNames.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// select按位置快速定位
				if (!mIsSelectMode) {
					// The bound check keeps the index inside m_filterNames. For example, with
					// filtered names ["Lamp"], clicking row 0 sets the text to "Lamp", which
					// reruns filterData through the text watcher; the search then hides the right
					// list again if the tree has a match.
					if (position < m_filterNames.length) {
						m_edtSearchId.setText(m_filterNames[position]);
						searchDeviceByName(m_edtSearchId.getText().toString());
					}
				}
				// 选择在线离线设备
				else {
					if (m_callBackListener != null) {
						// Position 0 to 5 follows the entry order built in
						// displaySelectOnlineItem.
						m_callBackListener.onVideoCallBack(CMD_REFRESH, position, null);
					}
					
					m_lvTree.setVisibility(View.VISIBLE);
					m_lvNames.setVisibility(View.INVISIBLE);
					mIsSelectMode = false;
					
					// 隐藏软键盘
					((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE))
					.hideSoftInputFromWindow(m_edtSearchId.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}
		});
	}
	
	@Override
	public void onDestroyView() {
		mIsCreatedView = false;
		if (null != mNodeData) {
			mNodeData.clear();
		}
		mNodeData = null;
		super.onDestroyView();
	}
	
	/**
	 * 设置设备信息数据
	 * @param NodeData TreeListViewAdapter的树结构节点数据[自定义]
	 *					
	 */
	public void setNodeData(List<TreeListFileBean> NodeData) {
		// Null or empty input is ignored and keeps the previous data.
		if (null == NodeData 	|| 
			NodeData.size() <= 0) {
			return;
		}
	
		if (null == mNodeData) {
			mNodeData = new ArrayList<TreeListFileBean>();
		} else {
			mNodeData.clear();
		}
	
		
		// The list itself is copied, while the bean objects are shared with the caller.
		for(int i = 0; i < NodeData.size(); i++) {
			mNodeData.add(NodeData.get(i));
		}
	}
	
	public void setAdapter(List<TreeListFileBean> NodeData) {
        try {
        	// If the constructor throws, m_adapter keeps its previous value and the list view is
        	// left unchanged.
        	m_adapter = new AdapterMyDeviceIndex<TreeListFileBean>( m_lvTree, getActivity(), NodeData, 10);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        m_adapter.setOnTreeNodeClickListener(new TreeListViewAdapter.OnTreeNodeClickListener() {
            @Override
            public void onClick(TreeListNode node, int position) {
	            // Only leaves report, and a keyId of Integer.MAX_VALUE is skipped; the search box
	            // is cleared only when a callback is set.
	            if (node.isLeaf()) {
	            	if (node.getkeyId() != Integer.MAX_VALUE) {
            			int index = node.getkeyId();
            			if (m_callBackListener != null) {
            				m_callBackListener.onVideoCallBack(TYPE_ALL_DEVICE, index, null);
            				m_edtSearchId.setText("");
            			}
	            	}
	            }
            }
        });
        m_lvTree.setAdapter(m_adapter);
        
        m_adapter.notifyDataSetChanged();
	}
	
	/**
	 * // 在右边名称列表查找
	 * // 根据名称查找 */
	private void searchDeviceByName(String devId) {
		// 如果设备名为空或没有数据，不处理
		if (null == devId 
			|| devId.trim().equals("")
			|| null == m_adapter) {
			return;
		}
		// 遍历树列表寻找设备名，如果该名子在树列表
		int pos = -1;
		// Linear scan over the adapter's rows; the first row whose name matches wins, and device
		// nodes can also match on their user id.
		for (int i = 0; i < m_adapter.getCount(); i++) {
		    TreeListNode node = (TreeListNode)m_adapter.getItem(i);
			if (devId.equals(node.getName()) 
				|| (node.getIsDevice() && devId.equals(node.getUserId()))
				) {
				pos = i;
				break;
			}
		}
		// 设备名在树列表中，点亮树列表该项
		if (pos != -1) {
			// 清除焦点，不再显示软键盘
			m_edtSearchId.clearFocus();
			// Moving focus to the tree first keeps the soft keyboard from returning.
			m_lvTree.requestFocus();
			// 显示设备列表中此项
			m_lvTree.setSelection(pos);
			
			m_lvTree.setVisibility(View.VISIBLE);
			m_lvNames.setVisibility(View.INVISIBLE);
			
			// 隐藏键盘
			((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE))
			.hideSoftInputFromWindow(m_edtSearchId.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		} 
		// 设备名不在树列表中，提示错误
		else {
			// No matching row leaves both lists as they are and shows a toast.
			UiUtil.showToastTips(R.string.select_account_search_unknow);
		}
	}	
	
	/**
	 * 设置设备名字
	 * @param names 要设置的设备数组名字
	 */
	public void setDeviceShortNames(String[] names) {
		// Only the reference is stored, and filterData reads it on each change; while it is null,
		// non-empty filter text changes nothing.
		m_deviceNames = names;
	}

	/**
	 * 根据输入框中的值来过滤数据并更新ListView
	 * @param filterStr 输入框中的值	 
	 */
	private void filterData(String filterStr){
		// The comparison is case-insensitive. A name matches if it contains the filter text or if
		// its converted form starts with it: filter "Ab" matches "xaby" because "xaby" contains
		// "ab".
		List<String> filterDateList = new ArrayList<String>();
		
		if(TextUtils.isEmpty(filterStr)){
			if (mIsHaveFocused) {
				// 选择显示在线设备等
				displaySelectOnlineItem();
			} else {
				// 默认隐藏右边列表，显示设备信息列表
				m_lvNames.setVisibility(View.INVISIBLE);
				m_lvTree.setVisibility(View.VISIBLE);
			}
		} else {
			if (m_deviceNames == null) {
				return;
			}
			// Typing a name leaves select mode, so later clicks on the right list search the tree.
			mIsSelectMode = false;
			
			filterDateList.clear();
			for(int i = 0; i < m_deviceNames.length; i++) {
				String sortModel = m_deviceNames[i];
				String name = sortModel;
				name = name.toLowerCase();
				//汉字转换成拼音
				if (name.indexOf(filterStr.toLowerCase()) != -1 || 
						m_characterParser.getSelling(name).startsWith(filterStr.toLowerCase())) {
					filterDateList.add(sortModel);
				}
			}
			
			// With no device names at all the right list keeps its previous contents; with names
			// but no match it shows an empty list.
			if(m_deviceNames.length > 0) {
				m_filterNames = new String[filterDateList.size()];
				filterDateList.toArray(m_filterNames);
				m_adapterNames = new AdapterMyDeviceSearchFilter(getActivity(), m_filterNames);
		        
		        m_lvNames.setAdapter(m_adapterNames);
		        // 显示右边列表，隐藏左树列表
		        m_lvNames.setVisibility(View.VISIBLE);
		        m_lvTree.setVisibility(View.INVISIBLE);
			}
		}
	}
	
	
	

	public void setCallBackListener(CallBackListener callBackListener) {
		this.m_callBackListener = callBackListener;
	}
		
	@Override
	public void onResume() {
		// Asks the owner to refresh device status each time the fragment resumes.
		if (m_callBackListener != null) {
			m_callBackListener.onVideoCallBack(CMD_REFRESH_STATUS, 0, null);
		}
		super.onResume();
	}

	private void displaySelectOnlineItem() {
		// The order of these six entries fixes the position value sent with CMD_REFRESH.
		m_filterNames = new String[6];
		m_filterNames[0] = getString(R.string.dev_status_all);
		m_filterNames[1] = getString(R.string.dev_status_online);
		m_filterNames[2] = getString(R.string.dev_status_offline);
		m_filterNames[3] = getString(R.string.dev_status_arm);
		m_filterNames[4] = getString(R.string.dev_status_disarm);
		m_filterNames[5] = getString(R.string.dev_status_refresh);
		
		m_adapterNames = new AdapterMyDeviceSearchFilter(getActivity(), m_filterNames);
        
        m_lvNames.setAdapter(m_adapterNames);
        // 显示右边列表，隐藏左树列表
        m_lvNames.setVisibility(View.VISIBLE);
        m_lvTree.setVisibility(View.INVISIBLE);
        
        // From here on, clicks on the right list count as status choices and not as names.
        mIsSelectMode = true;
	}
	
	 private void startTimerRefreshTask()
	 {
	  // Stopping first ensures only one timer and one task exist at a time.
	  stopTimerRefreshTask();
	  mRefreshTask = new RefreshTask();
	  mRefreshTimer = new Timer();
	  // The first run comes after one minute, and then one follows every minute.
	  mRefreshTimer.schedule(mRefreshTask, 1000 * 60, 1000 * 60);
	 }
	  
	 private void stopTimerRefreshTask()
	 {
	  // Both are cancelled and nulled so a later start creates fresh ones; when nothing is
	  // scheduled, calling this does nothing.
	  if(mRefreshTask != null)
	  {
	   mRefreshTask.cancel();
	   mRefreshTask = null;
	  }
	  if(mRefreshTimer != null)
	  {
	   mRefreshTimer.cancel();
	   mRefreshTimer = null;
	  }
	 }
	 
	
	
	// 1分钟刷新一次定时任务
   private class RefreshTask extends TimerTask
   {
    @Override
    public void run()
  {
   }
   }	
	
	
}
