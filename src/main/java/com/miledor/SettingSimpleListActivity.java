/*
 * Shows a list of strings passed in by the caller, with the preselected one marked, and returns
 * the tapped row's index to the caller. onCreate turns the STRING_LIST extra into adapter rows and
 * marks the row at SEL_ITEM_POS. A tap ends the screen with RESULT_OK and a PARA value holding the
 * index. Back ends it with RESULT_CANCELED. onResume scrolls to the marked row.
 */
package com.miledor;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.miledor.adapter.MaSimpleEditAdapter;
import com.elsator.smarthome.MaBaseActivity;
import com.elsator.smarthome.R;
import com.tech.struct.StructEditItem;

import java.util.ArrayList;
import java.util.List;

public class SettingSimpleListActivity extends MaBaseActivity {
    MaSimpleEditAdapter m_simpleTextAdapter;
    private ListView m_lvSimpleList;
    private String m_tile;
    private int m_selectedPos;
    List<StructEditItem> m_list;
    private String[] m_selectors;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_module_list_para);

        TextView tvHeadTitle = (TextView) (this.findViewById(R.id.tv_title));
        m_lvSimpleList = (ListView) findViewById(R.id.lv_setting_system);

        Intent intent = getIntent();
        m_tile = intent.getStringExtra("TITLE");

        tvHeadTitle.setText(m_tile);

        m_selectedPos = intent.getIntExtra("SEL_ITEM_POS", 0);

        m_list = new ArrayList<StructEditItem>();
        // A missing extra leaves the list empty. Otherwise each string becomes one row in array
        // order, so a row's index equals the position the caller's array gives it.
        m_selectors = intent.getStringArrayExtra("STRING_LIST");
        if (m_selectors != null) {
            for (int i = 0; i < m_selectors.length; i++) {
                StructEditItem structEditItem = new StructEditItem(m_selectors[i], "", 8);
                m_list.add(structEditItem);
            }
        }

        // The upper bound check keeps a default or stale position from indexing past the list:
        // with three strings and position 5, no row is marked.
        if (m_selectors != null && m_selectedPos < m_selectors.length) {
            m_list.get(m_selectedPos).setM_bSelected(true);
        }

        m_simpleTextAdapter = new MaSimpleEditAdapter(this, m_list);
        m_lvSimpleList.setAdapter(m_simpleTextAdapter);

        m_lvSimpleList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                // The reply packs the tapped index after the bar. Tapping the third row returns
                // "TYP,0|2", which a caller can store directly as the new value of the field it
                // asked about.
                intent.putExtra("PARA", "TYP,0|" + position);
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                setResult(RESULT_CANCELED, intent);
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        // Uses the same bound check as onCreate, so scrolling only happens when a row was actually
        // marked.
        if (m_selectors != null && m_selectedPos < m_selectors.length) {
            m_lvSimpleList.requestFocus();
            m_lvSimpleList.setSelection(m_selectedPos);
        }
        super.onResume();
    }
}
