/*
 * Opens a remote-control page for the device number passed in DEVICE_NUMBER, titled with the TITLE
 * extra, and closes at once if no number is given. Once a number is accepted, it builds a
 * drop-down popup menu from the RemoteMenu string array and shows it under the menu button when
 * that button is pressed. Picking an item only closes the popup. The back button closes the page
 * with a slide animation.
 */
package com.control;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.android.ButtonUtil;
import com.elsator.smarthome.MaBaseActivity;
import com.elsator.smarthome.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 遥控器控制页面
 *
 */
public class MaDevRemoteActivity extends MaBaseActivity
{

    private final String TAG = "smart_" + this.getClass().getSimpleName();
    private LinearLayout     mLayoutContent;
    
    private PopupWindow                     m_popupMenu;
    private ListView                        m_lvMenu;
    
    private Button btn_menu;
    private int mDevNo;
    
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        //.设置界面布局
        setContentView(R.layout.activity_dev_remote);
        mLayoutContent = (LinearLayout)findViewById(R.id.layout_content);
        btn_menu = (Button)findViewById(R.id.btn_menu);
        //.获取界面传入的值
        Intent intent = getIntent();
        mDevNo = intent.getIntExtra("DEVICE_NUMBER", -1);       
        // -1 is the default for a missing extra, and the menu and its listeners are set up only
        // when a number is present.
        if (mDevNo == -1)
        {
            finish();
        }
        else
        {
            String title = intent.getStringExtra("TITLE");      
            TextView tv_title = (TextView) findViewById(R.id.tv_title);
            tv_title.setText(title);
            
            //.设置控件的监听器
            ButtonUtil.setButtonListener(this, R.id.btn_back, m_listener);
            initPopupMenuWindow();
            // Set after initPopupMenuWindow, so m_popupMenu already exists when the click handler
            // shows it.
            btn_menu.setOnClickListener(m_listener);
        }
    }
    
    View.OnClickListener m_listener = new View.OnClickListener(){
        @Override
        public void onClick(View v)
        {
            int id = v.getId();
            switch (id)
            {
                case R.id.btn_back:
                    MaDevRemoteActivity.this.finish();
                    MaDevRemoteActivity.this.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
                    break;
                    
                case R.id.btn_menu:
                    // Shown below the menu button, aligned with its left edge.
                    m_popupMenu.showAsDropDown(btn_menu);
                    break;
                    
                default:
                    break;
            }
        }
    };
    
    //.创建右上方菜单
    private void initPopupMenuWindow(){
        
        View view = getLayoutInflater().inflate(R.layout.popup_edit_area, null);
        m_lvMenu = (ListView)view.findViewById(R.id.popup_edit_area_listview);
        // Each map's "text" value is bound to the tv_name view of one menu row.
        SimpleAdapter adapter = new SimpleAdapter(this, getPopupWindowData(),
                R.layout.item_right_top_menu, new String[]{"text"},
                new int[]{R.id.tv_name});
        m_lvMenu.setAdapter(adapter);
        m_lvMenu.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id){
                // The item position is not used, so any choice just closes the menu.
                m_popupMenu.dismiss();
            }
        });
        
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The popup width is a third of the screen width in pixels, so a 1080-pixel-wide display
        // gives 360.
        int width = (dm.widthPixels/3);
        m_popupMenu = new PopupWindow(view, width, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Focusable, so the popup takes touch and key input, including back to close it.
        m_popupMenu.setFocusable(true);
        // Passing 0 for both measure specs means UNSPECIFIED, so the content measures its natural
        // size before the update.
        m_popupMenu.getContentView().measure(0, 0);
        LinearLayout layout = (LinearLayout)view.findViewById(R.id.layout_menu);
        m_popupMenu.update();
        // Touches outside the popup close it, and the background drawable is set alongside this.
        m_popupMenu.setOutsideTouchable(true);
        m_popupMenu.setBackgroundDrawable(getResources().getDrawable(R.drawable.list_blockbg_normal_selectlist));
    }
    
    //.获取菜单项目
    private List<Map<String, String>> getPopupWindowData(){        
        
        // Builds one map per string in RemoteMenu, in array order, so three strings give three
        // menu rows.
        String[] strArray = this.getResources().getStringArray(R.array.RemoteMenu);
        List<Map<String, String>> localArrayList = new ArrayList<Map<String, String>>();
        Map<String, String> localHashMap = new HashMap<String, String>();
        for (int i = 0; i < strArray.length; ++i){
            localHashMap = new HashMap<String, String>();
            localHashMap.put("text", strArray[i]);
            localArrayList.add(localHashMap);
        }
        return localArrayList;
    }
}
