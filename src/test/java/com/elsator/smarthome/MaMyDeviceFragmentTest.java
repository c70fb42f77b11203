package com.elsator.smarthome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.database.MaDataBase;
import com.seldeto.manage.NetManage;
import com.tech.custom.CallBackListener;
import com.tech.custom.TreeListView.TreeListFileBean;
import com.tech.custom.TreeListView.TreeListNode;
import com.tech.struct.StructAreaInfo;
import com.tech.struct.StructAreaInfoList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * The my-device tree after a CMS login, hosted as MaMyDeviceActivity hosts it: the areas come from the
 * stand-in's area list (0x1035), the devices from the login's device table, filtered as the activity does.
 * The account (src/test/resources/mydevice-data.xml) has two areas with two devices each.
 */
public class MaMyDeviceFragmentTest extends StandInTest
{
	private ActivityController<FragmentActivity> m_controller;
	private MaMyDeviceFragment m_fragment;
	private StructAreaInfoList m_areas;
	/** What the fragment told its host: {what, num}. */
	private final List<int[]> m_listCall = new ArrayList<int[]>();

	@Before
	public void openTree() throws Exception
	{
		System.setProperty("netcore.data", "src/test/resources/mydevice-data.xml");
		cmsLogin("1234");
		NetManage.getSingleton().getAllAreaInfo(m_handler);
		m_areas = (StructAreaInfoList) waitForMsg(0x1035).obj;

		m_controller = Robolectric.buildActivity(FragmentActivity.class).setup();
		m_fragment = new MaMyDeviceFragment();
		m_fragment.setCallBackListener(new CallBackListener()
		{
			@Override
			public void onVideoCallBack(int what, int num, String msg)
			{
				m_listCall.add(new int[] {what, num});
				// a filter choice: the host builds the tree again with the devices that pass it
				if (what == MaMyDeviceFragment.CMD_REFRESH && num < 5)
				{
					m_fragment.setAdapter(treeData(num));
				}
			}
		});
		m_fragment.setNodeData(treeData(0));
		m_controller.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, m_fragment).commit();
		m_controller.get().getSupportFragmentManager().executePendingTransactions();
		idle();
	}

	@After
	public void closeTree()
	{
		m_controller.pause().stop().destroy();
		System.clearProperty("netcore.data");
	}


	/** The tree's beans as MaMyDeviceActivity builds them: every area, then the devices of one filter. */
	private List<TreeListFileBean> treeData(int s32Type)
	{
		List<TreeListFileBean> list = new ArrayList<TreeListFileBean>();
		for (StructAreaInfo area : m_areas.getListAreaInfo())
		{
			list.add(new TreeListFileBean(area.getAreaID(), area.getParentAreaID(), area.getAreaName(), Integer.MAX_VALUE, false, "", 0, 0));
		}
		MaDataBase db = new MaDataBase(m_controller.get());
		db.selectOnlineTable(MaDataBase.TABLE_ONLINE);
		Cursor cur = s32Type == 0 ? db.fetchOnlineAllData() : s32Type == 1 ? db.fetchDeviceOnlineAllData()
				: s32Type == 2 ? db.fetchDeviceOfflineAllData() : s32Type == 3 ? db.fetchDeviceArmDeviceData() : db.fetchDeviceDisarmDeviceData();
		while (cur.moveToNext())
		{
			int s32Area = cur.getInt(cur.getColumnIndex(MaDataBase.KEY_DEV_AREA_INDEX));
			String strId = cur.getString(cur.getColumnIndex(MaDataBase.KEY_DEV_USER_ID));
			list.add(new TreeListFileBean(s32Area + 1, s32Area, cur.getString(cur.getColumnIndex(MaDataBase.KEY_DEV_USER_NAME)) + "(" + strId + ")",
					cur.getInt(cur.getColumnIndex(MaDataBase.KEY_ID)), true, strId,
					cur.getInt(cur.getColumnIndex(MaDataBase.KEY_DEV_IS_ONLINE)), cur.getInt(cur.getColumnIndex(MaDataBase.KEY_DEV_DEV_STATUS))));
		}
		cur.close();
		String[] names = new String[list.size()];
		for (int i = 0; i < names.length; i++)
		{
			names[i] = list.get(i).getName();
		}
		m_fragment.setDeviceShortNames(names);
		return list;
	}

	private View view(int s32Id)
	{
		return m_fragment.getView().findViewById(s32Id);
	}

	private ListView tree()
	{
		return (ListView) view(R.id.lv_tree);
	}

	private ListView names()
	{
		return (ListView) view(R.id.lv_names);
	}

	/** The tree's rows, each as its name indented by two spaces a level. */
	private List<String> rows()
	{
		List<String> list = new ArrayList<String>();
		for (int i = 0; i < tree().getAdapter().getCount(); i++)
		{
			TreeListNode node = (TreeListNode) tree().getAdapter().getItem(i);
			list.add(new String(new char[node.getLevel() * 2]).replace('\0', ' ') + node.getName());
		}
		return list;
	}

	private List<String> nameRows()
	{
		List<String> list = new ArrayList<String>();
		for (int i = 0; i < names().getAdapter().getCount(); i++)
		{
			list.add(((TextView) names().getAdapter().getView(i, null, names()).findViewById(R.id.id_device_name)).getText().toString());
		}
		return list;
	}

	private int row(String strName)
	{
		return rows().indexOf(strName);
	}

	private void clickRow(ListView list, int s32Position)
	{
		list.performItemClick(list.getAdapter().getView(s32Position, null, list), s32Position, s32Position);
		idle();
	}

	private int drawn(View row, int s32Id)
	{
		ImageView iv = (ImageView) row.findViewById(s32Id);
		return iv.getVisibility() == View.VISIBLE ? shadowOf(iv.getDrawable()).getCreatedFromResId() : 0;
	}

	private void type(String strText)
	{
		((EditText) view(R.id.edt_devId)).setText(strText);
		idle();
	}

	@Test
	public void showsTheAccountsAreasWithTheirDevices() throws Exception
	{
		// the area list holds the areas of this account's devices, numbered as the devices carry them
		assertEquals(2, m_areas.getCount());
		assertEquals("Building 1", m_areas.getListAreaInfo().get(0).getAreaName());
		assertEquals("Office", m_areas.getListAreaInfo().get(1).getAreaName());
		// device 20001 (in area 1) has the id 2 in the tree, as the Office area: it still holds nothing
		List<String> expected = new ArrayList<String>();
		expected.add("Building 1");
		expected.add("  客厅主机(20001)");
		expected.add("  车库摄像机(20002)");
		expected.add("Office");
		expected.add("  Office panel(20003)");
		expected.add("  Store DVR(20004)");
		assertEquals(expected, rows());
		assertEquals(View.VISIBLE, tree().getVisibility());
		assertEquals(View.INVISIBLE, names().getVisibility());

		// the rows: an area's mark, a device's online and arm-state icons
		View area = tree().getAdapter().getView(0, null, tree());
		assertEquals(R.drawable.tree_expand, drawn(area, R.id.iv_tree_icon));
		assertEquals(0, drawn(area, R.id.iv_online));
		View armed = tree().getAdapter().getView(row("  客厅主机(20001)"), null, tree());
		assertEquals(R.drawable.device_online, drawn(armed, R.id.iv_online));
		assertEquals(R.drawable.device_arm, drawn(armed, R.id.iv_status));
		assertEquals(0, drawn(armed, R.id.iv_tree_icon));
		View offline = tree().getAdapter().getView(row("  车库摄像机(20002)"), null, tree());
		assertEquals(R.drawable.device_not_online, drawn(offline, R.id.iv_online));
		assertEquals(0, drawn(offline, R.id.iv_status));
		assertEquals(R.drawable.device_home_stay, drawn(tree().getAdapter().getView(row("  Store DVR(20004)"), null, tree()), R.id.iv_status));
		assertEquals(R.drawable.device_disarm, drawn(tree().getAdapter().getView(row("  Office panel(20003)"), null, tree()), R.id.iv_status));

		// coming into view, the fragment asks its host to bring the states up to date
		assertEquals(MaMyDeviceFragment.CMD_REFRESH_STATUS, m_listCall.get(0)[0]);
	}

	@Test
	public void anAreaFoldsAndADeviceIsReportedByItsRow() throws Exception
	{
		clickRow(tree(), row("Building 1"));
		assertEquals("[Building 1, Office,   Office panel(20003),   Store DVR(20004)]", rows().toString());
		assertEquals(R.drawable.tree_collapse, drawn(tree().getAdapter().getView(0, null, tree()), R.id.iv_tree_icon));
		clickRow(tree(), row("Building 1"));
		assertEquals(6, rows().size());
		// folding and opening an area reports no device
		assertEquals(1, m_listCall.size());

		clickRow(tree(), row("  Office panel(20003)"));
		int[] call = m_listCall.get(1);
		assertEquals(0, call[0]);
		// the device's row in the device table, which the host opens
		MaDataBase db = new MaDataBase(m_controller.get());
		Cursor cur = db.fetchOnlineAllData();
		String strId = null;
		while (cur.moveToNext())
		{
			if (cur.getInt(cur.getColumnIndex(MaDataBase.KEY_ID)) == call[1])
			{
				strId = cur.getString(cur.getColumnIndex(MaDataBase.KEY_DEV_USER_ID));
			}
		}
		cur.close();
		assertEquals("20003", strId);
	}

	@Test
	public void eachFilterBuildsTheTreeOfTheDevicesThatPassIt() throws Exception
	{
		String[] expected = {
			"[Building 1,   客厅主机(20001),   车库摄像机(20002), Office,   Office panel(20003),   Store DVR(20004)]",
			"[Building 1,   客厅主机(20001), Office,   Office panel(20003),   Store DVR(20004)]",
			"[Building 1,   车库摄像机(20002), Office]",
			"[Building 1,   客厅主机(20001), Office]",
			"[Building 1, Office,   Office panel(20003)]",
		};
		// offline first, so that the next choice starts from another tree
		for (int s32Filter : new int[] {2, 1, 3, 4, 0})
		{
			view(R.id.edt_devId).performClick();
			idle();
			assertEquals(View.VISIBLE, names().getVisibility());
			assertEquals("[All devices, Online devices, Offline devices, Armed devices, Disarmed devices, Refresh]", nameRows().toString());
			clickRow(names(), s32Filter);
			assertEquals(View.VISIBLE, tree().getVisibility());
			assertEquals(View.INVISIBLE, names().getVisibility());
			assertEquals("filter " + s32Filter, expected[s32Filter], rows().toString());
		}
		int[] last = m_listCall.get(m_listCall.size() - 1);
		assertEquals(MaMyDeviceFragment.CMD_REFRESH, last[0]);
		assertEquals(0, last[1]);
	}

	@Test
	public void typingNarrowsTheNamesByTextOrPinyinAndAChoiceShowsItsRow() throws Exception
	{
		type("office");
		assertEquals(View.VISIBLE, names().getVisibility());
		assertEquals(View.INVISIBLE, tree().getVisibility());
		assertEquals("[Office, Office panel(20003)]", nameRows().toString());

		// the pinyin of a Chinese name: 客厅主机 is ketingzhuji
		type("keting");
		assertEquals("[客厅主机(20001)]", nameRows().toString());
		type("che");
		assertEquals("[车库摄像机(20002)]", nameRows().toString());
		type("20004");
		assertEquals("[Store DVR(20004)]", nameRows().toString());

		// choosing a name puts it in the box and brings the tree back on its row
		type("ke");
		clickRow(names(), 0);
		assertEquals("客厅主机(20001)", ((EditText) view(R.id.edt_devId)).getText().toString());
		assertEquals(View.VISIBLE, tree().getVisibility());
		assertEquals(View.INVISIBLE, names().getVisibility());
		assertEquals(row("  客厅主机(20001)"), tree().getSelectedItemPosition());
	}

	@Test
	public void theSearchButtonFindsADeviceByItsIdOrTellsItIsUnknown() throws Exception
	{
		type("20004");
		((Button) view(R.id.btn_searchId)).performClick();
		idle();
		assertEquals(View.VISIBLE, tree().getVisibility());
		assertEquals(row("  Store DVR(20004)"), tree().getSelectedItemPosition());
		assertNull(ShadowToast.getLatestToast());

		type("Garage");
		((Button) view(R.id.btn_searchId)).performClick();
		idle();
		assertEquals(m_controller.get().getString(R.string.select_account_search_unknow), ShadowToast.getTextOfLatestToast());
		// an unknown name leaves the list of names up
		assertTrue(names().isShown());
		assertFalse(tree().isShown());
	}
}
