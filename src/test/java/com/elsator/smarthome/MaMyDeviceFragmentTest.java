package com.elsator.smarthome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tech.custom.TreeListView.TreeListNode;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * The my-device tree of the Device tab after a CMS login from the launcher of the my-device variant: the
 * areas come from the stand-in's area list (0x1035), the devices from the login's device table, filtered as
 * MaMyDeviceActivity does. The account (src/test/resources/mydevice-data.xml) has two areas with two devices each.
 */
public class MaMyDeviceFragmentTest extends StandInTest
{
	private MaMyDeviceActivity m_my;

	@Before
	public void openTree() throws Exception
	{
		System.setProperty("netcore.data", "src/test/resources/mydevice-data.xml");
		m_my = myDeviceTree().get();
	}

	@After
	public void closeTree()
	{
		System.clearProperty("netcore.data");
	}

	private View view(int s32Id)
	{
		return m_my.findViewById(s32Id);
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
		// the areas of this account's devices, numbered as the devices carry them:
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
	}

	@Test
	public void anAreaFoldsAndADeviceOpensByItsRow() throws Exception
	{
		clickRow(tree(), row("Building 1"));
		assertEquals("[Building 1, Office,   Office panel(20003),   Store DVR(20004)]", rows().toString());
		assertEquals(R.drawable.tree_collapse, drawn(tree().getAdapter().getView(0, null, tree()), R.id.iv_tree_icon));
		clickRow(tree(), row("Building 1"));
		assertEquals(6, rows().size());
		// folding and opening an area opens no device
		assertTrue(tree().isShown());

		m_app.getSharedPreferences(MaApplication.getPreferencesName(), Context.MODE_PRIVATE).edit()
				.putString("MA_NET_TIME_URL", "http://127.0.0.1:1/").commit();
		openDevice(m_my, "Office panel(20003)");
		assertEquals("Office panel(ID:20003)", ((TextView) view(R.id.tv_title)).getText().toString());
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
			final String strExpected = expected[s32Filter];
			waitFor("the tree of filter " + s32Filter, new Condition()
			{
				public boolean holds()
				{
					return strExpected.equals(rows().toString());
				}
			});
		}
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
		assertEquals(m_my.getString(R.string.select_account_search_unknow), ShadowToast.getTextOfLatestToast());
		// an unknown name leaves the list of names up
		assertTrue(names().isShown());
		assertFalse(tree().isShown());
	}
}
