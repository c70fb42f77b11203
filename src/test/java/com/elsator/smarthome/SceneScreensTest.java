/*
 * Drives the scene screens of the smart-home build, opened from the slide menu, and checks each
 * change twice: once on screen and once by asking the gateway directly for its scene list, actions
 * and timer. open() must run first in every test because it fills m_scenes and m_lvScene, which
 * the helpers read. triggers() in turn fills m_triggers, which saveTrigger needs. Child screens
 * are reached with follow(), and their results are passed back by returnTo(), because Robolectric
 * records a start for result but does not deliver the result itself. Every wait polls through
 * waitFor, so the gateway's answers can arrive before anything is asserted.
 */
package com.elsator.smarthome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.android.SlipButton;
import com.control.MaControlEditSceneActivity;
import com.control.MaControlSelectDevActionActivity;
import com.control.MaSceneControlActivity;
import com.control.MaSceneEditTrigger;
import com.control.MaSceneTriggerListActivity;
import com.control.MaMainSlideMenuActivity;
import com.seldeto.manage.NetManage;
import com.tech.struct.StructDocument;
import com.tech.struct.StructMutilList;
import com.tech.xml.XmlDevice;

import org.junit.Test;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Scenes, from the slide menu of the smart-home variant, against the stand-in's gateway (scene 1 "Home":
 * Ceiling light and Curtain open, set off by the Front door; scene 2 "Away": Ceiling light, Wall switch and
 * Curtain close, 08:00 Monday to Friday): adding, editing and deleting them with their actions and timer,
 * running them, and their triggers.
 */
public class SceneScreensTest extends SmartHomeTestBase
{
	/**
	 * Set by open() and used by almost every helper and test; it stays null until open() runs.
	 */
	private MaSceneControlActivity m_scenes;
	private ListView m_lvScene;
	/**
	 * Set by triggers(); saveTrigger hands the trigger editor's result back to this screen, so
	 * triggers() must be called before saveTrigger.
	 */
	private Activity m_triggers;

	/** Logs in as the smart-home variant and opens the scene list from the slide menu. */
	private void open() throws Exception
	{
		MaMainSlideMenuActivity main = slideMenu();
		menu(main, 0);
		m_scenes = follow(main, MaSceneControlActivity.class).get();
		m_lvScene = (ListView) m_scenes.findViewById(R.id.lv_scene);
		// Both of the gateway's scenes must be listed before a test presses a row; otherwise row
		// positions would point at rows that do not exist yet.
		waitForScenes(2);
	}

	private void waitForScenes(final int s32Count) throws Exception
	{
		waitFor(s32Count + " scenes", new Condition()
		{
			public boolean holds()
			{
				// The adapter is null until the first scene list arrives, so it is checked before
				// its count is read.
				return m_lvScene.getAdapter() != null && m_lvScene.getAdapter().getCount() == s32Count;
			}
		});
	}

	private static String text(View view, int s32Id)
	{
		return ((TextView) view.findViewById(s32Id)).getText().toString();
	}

	private static String text(Activity activity, int s32Id)
	{
		// Searches the window's decor view, so the lookup is not limited to the content layout.
		return text(activity.getWindow().getDecorView(), s32Id);
	}

	/** Long-presses a row of a list (or the row's own view) and picks an entry of the edit panel it opens. */
	private static void longPress(Activity activity, ListView lv, int s32Row, int s32Entry)
	{
		// A list takes a long press either through its own item listener or through a listener on
		// the row's view, so whichever one is set is used. The edit panel then appears as lv_list
		// in the same activity. In these tests, entry 0 edits the row, entry 1 opens the timer
		// editor or deletes, and entry 2 deletes a scene.
		if(lv.getOnItemLongClickListener() != null)
		{
			lv.getOnItemLongClickListener().onItemLongClick(lv, row(lv, s32Row), s32Row, s32Row);
		}
		else
		{
			row(lv, s32Row).performLongClick();
		}
		clickItem((ListView) activity.findViewById(R.id.lv_list), s32Entry);
	}

	private void waitForFinish(final Activity activity) throws Exception
	{
		waitFor("the screen to close", new Condition()
		{
			public boolean holds()
			{
				return activity.isFinishing();
			}
		});
		// The editor must close with RESULT_OK; finishing alone does not pass this check.
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
	}

	/** Gives a screen the result of the one it started. */
	private static void returnTo(Activity to, Activity from)
	{
		// Takes the intent the starting screen recorded and pairs it with the child's result code
		// and data. The next recorded start for result must be the child's, so call this right
		// after the child finishes.
		Intent started = shadowOf(to).getNextStartedActivityForResult().intent;
		shadowOf(to).receiveResult(started, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
	}

	/** Picks the action of a device's button in the action picker (Ceiling light, Wall switch, Curtain). */
	private void pickAction(Activity editor, String strDevice, int s32Button)
	{
		Activity picker = follow(editor, MaControlSelectDevActionActivity.class).get();
		ListView lv = (ListView) picker.findViewById(R.id.lv_device);
		// Only device rows carry iv_icon, so heading rows are skipped. Every row whose name
		// matches gets the button clicked, and the picker is expected to close after the pick.
		for(int i = 0; i < lv.getAdapter().getCount(); i++)
		{
			View row = row(lv, i);
			if(row.findViewById(R.id.iv_icon) != null && strDevice.equals(text(row, R.id.tv_name)))
			{
				row.findViewById(s32Button).performClick();
			}
		}
		assertTrue(picker.isFinishing());
		returnTo(editor, picker);
	}

	/** Sets the timer in the editor's dialog: the time and the days tapped (1 Monday ... 7 Sunday). */
	private static void setTimer(Activity editor, int s32Hour, int s32Min, int... arrayDay) throws Exception
	{
		editor.findViewById(R.id.layout_edit_timer).performClick();
		((NumberPicker) latestDialog().findViewById(R.id.hour)).setValue(s32Hour);
		((NumberPicker) latestDialog().findViewById(R.id.min)).setValue(s32Min);
		// Day n taps the view at index n-1: 1 is iv_num1 (Monday) and 7 is iv_num7 (Sunday). Each
		// tap toggles a day. For example, tapping 5 on Away's Mon–Fri timer leaves Mon–Thu, as
		// editsAScenesActionsAndTimer checks.
		int[] arrayId = {R.id.iv_num1, R.id.iv_num2, R.id.iv_num3, R.id.iv_num4, R.id.iv_num5, R.id.iv_num6, R.id.iv_num7};
		for(int s32Day : arrayDay)
		{
			latestDialog().findViewById(arrayId[s32Day - 1]).performClick();
		}
		latestDialog().findViewById(R.id.btn_ok).performClick();
	}

	/** Asks the gateway (through NetManage) and returns the list items of its answer. */
	private List<HashMap<String, String>> ask(String strLabel, String strScene) throws Exception
	{
		// Cleared so that waitForMsg sees only the answer to this request, not a message left over
		// from an earlier one.
		m_listMsg.clear();
		HashMap<String, String> mapLabel = new HashMap<String, String>();
		// The value carries a type prefix before the bar and the scene number after it. ScenceList
		// is not tied to one scene, so it is asked with an empty number.
		mapLabel.put("ScenceNo", "S32,0,255|" + strScene);
		NetManage.getSingleton().ReqSimpleSet(m_handler, "Home", strLabel, mapLabel, new String[] {"ScenceNo", "Ln"});
		// Waits for message 41222, whose object holds the gateway's XML, and parses the list under
		// "Home" and the label. A missing list becomes an empty one, so callers can loop without a
		// null check.
		StructMutilList stList = XmlDevice.parseMultilList(((StructDocument) waitForMsg(41222).obj).getDocument(), "Home", strLabel);
		return stList.getList() != null ? stList.getList() : new ArrayList<HashMap<String, String>>();
	}

	/** "device command" of each action of a scene, as the gateway holds them. */
	private List<String> actions(int s32Scene) throws Exception
	{
		List<String> list = new ArrayList<String>();
		for(HashMap<String, String> map : ask("GetScenceAct", "" + s32Scene))
		{
			// getStringIntValue drops the type prefix. For example, the Evening scene added below
			// gives "1 1" for Ceiling light open and "4 2" for Curtain close.
			list.add(XmlDevice.getStringIntValue(map.get("DevNo")) + " " + XmlDevice.getStringIntValue(map.get("DevActionNo")));
		}
		return list;
	}

	/** "minutes days" of a scene's timer, as the gateway holds it. */
	private String timer(int s32Scene) throws Exception
	{
		m_listMsg.clear();
		HashMap<String, String> mapLabel = new HashMap<String, String>();
		mapLabel.put("ScenceNo", "S32,0,255|" + s32Scene);
		NetManage.getSingleton().ReqSimpleSet(m_handler, "Home", "GetScenceTimer", mapLabel, R.array.EditScenceTimerLabel);
		HashMap<String, String> map = XmlDevice.parseThird(((StructDocument) waitForMsg(41222).obj).getDocument());
		// Time is minutes from midnight and WorkDay holds one bit per day, Monday lowest. For
		// example, 19:30 on Saturday and Sunday reads "1170 96": 19*60+30 = 1170, and 0x60 = 96.
		return XmlDevice.getStringIntValue(map.get("Time")) + " " + XmlDevice.getStringIntValue(map.get("WorkDay"));
	}

	/** Opens the trigger list from the scene list's menu and waits for its rows. */
	private ListView triggers(int s32Count) throws Exception
	{
		// Entry 2 of the menu popup opens the trigger list. The popup lives in its own window,
		// hence findInWindows.
		m_scenes.findViewById(R.id.btn_menu).performClick();
		clickItem((ListView) findInWindows(R.id.popup_edit_area_listview), 2);
		m_triggers = follow(m_scenes, MaSceneTriggerListActivity.class).get();
		ListView lv = (ListView) m_triggers.findViewById(R.id.lv_scene);
		waitForRows(lv, s32Count);
		return lv;
	}

	private void waitForRows(final ListView lv, final int s32Count) throws Exception
	{
		waitFor(s32Count + " rows", new Condition()
		{
			public boolean holds()
			{
				return lv.getAdapter().getCount() == s32Count;
			}
		});
	}

	/** Picks the scene and the device in the trigger editor and saves. */
	private void saveTrigger(final Activity editor, int s32Scene, String strDevice) throws Exception
	{
		final ListView lvScene = (ListView) editor.findViewById(R.id.lv_scene);
		ListView lvDev = (ListView) editor.findViewById(R.id.lv_dev);
		// The editor loads the scenes itself, and clicking before both rows exist would miss.
		// s32Scene is a row position: 0 is Home and 1 is Away.
		waitFor("the scenes", new Condition()
		{
			public boolean holds()
			{
				return lvScene.getAdapter() != null && lvScene.getAdapter().getCount() == 2;
			}
		});
		clickItem(lvScene, s32Scene);
		// Only device rows carry iv_icon; the row whose name matches strDevice is clicked.
		for(int i = 0; i < lvDev.getAdapter().getCount(); i++)
		{
			if(row(lvDev, i).findViewById(R.id.iv_icon) != null && strDevice.equals(text(row(lvDev, i), R.id.tv_name)))
			{
				clickItem(lvDev, i);
			}
		}
		editor.findViewById(R.id.btn_save).performClick();
		waitForFinish(editor);
		returnTo(m_triggers, editor);
	}

	/** How each scene runs (ControlMode of the gateway's scene list). */
	private List<Integer> modes() throws Exception
	{
		List<Integer> list = new ArrayList<Integer>();
		for(HashMap<String, String> map : ask("ScenceList", ""))
		{
			list.add(XmlDevice.getStringIntValue(map.get("ControlMode")));
		}
		return list;
	}

	@Test
	public void addsATrigger() throws Exception
	{
		open();
		// The gateway starts with one trigger, the Front door, and it is enabled.
		ListView lv = triggers(1);
		assertEquals("Front door", text(row(lv, 0), R.id.tv_name));
		assertTrue(((SlipButton) row(lv, 0).findViewById(R.id.sbtn_enable)).isSelect());

		m_triggers.findViewById(R.id.btn_add).performClick();
		saveTrigger(follow(m_triggers, MaSceneEditTrigger.class).get(), 1, "Siren");
		waitForRows(lv, 2);
		assertEquals("Siren", text(row(lv, 1), R.id.tv_name));
		// After the Siren trigger is added on Away, the gateway reports ControlMode 2 for both
		// scenes.
		assertEquals("[2, 2]", modes().toString());
	}

	@Test
	public void editsATrigger() throws Exception
	{
		open();
		final ListView lv = triggers(1);
		// Entry 0 of the trigger's panel opens the editor for that trigger.
		longPress(m_triggers, lv, 0, 0);
		Activity editor = follow(m_triggers, MaSceneEditTrigger.class).get();
		final ListView lvDev = (ListView) editor.findViewById(R.id.lv_dev);
		// The editor marks the current device with a visible iv_select. The first marked row must
		// be the Front door, and saving waits until the editor has loaded it.
		waitFor("the trigger's device marked", new Condition()
		{
			public boolean holds()
			{
				for(int i = 0; i < lvDev.getAdapter().getCount(); i++)
				{
					View row = row(lvDev, i);
					if(row.findViewById(R.id.iv_select) != null && row.findViewById(R.id.iv_select).getVisibility() == View.VISIBLE)
					{
						return text(row, R.id.tv_name).equals("Front door");
					}
				}
				return false;
			}
		});
		// Row 0 of the editor's scene list is Home, so the trigger stays on Home and only its
		// device changes.
		saveTrigger(editor, 0, "Siren");
		waitFor("the device changed", new Condition()
		{
			public boolean holds()
			{
				return text(row(lv, 0), R.id.tv_name).equals("Siren");
			}
		});
		assertEquals(1, lv.getAdapter().getCount());

		// Tapping the SlipButton switches the trigger off at the gateway; the success toast shows
		// the gateway answered.
		row(lv, 0).findViewById(R.id.sbtn_enable).performClick();
		waitFor("the trigger switched off", new Condition()
		{
			public boolean holds()
			{
				return string(R.string.all_ctrl_success).equals(toast());
			}
		});
		// With Home's trigger off, Home reports 0 and Away, which keeps its timer, reports 1.
		assertEquals("[0, 1]", modes().toString());
	}

	/** The list deletes the trigger of a device, and a scene's trigger goes with the scene. */
	@Test
	public void triggersGoWithTheirDeviceOrScene() throws Exception
	{
		open();
		ListView lv = triggers(1);
		// Entry 1 deletes the trigger, and the confirmation's OK is its negative button.
		longPress(m_triggers, lv, 0, 1);
		dialogButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		waitForRows(lv, 0);

		m_triggers.findViewById(R.id.btn_add).performClick();
		saveTrigger(follow(m_triggers, MaSceneEditTrigger.class).get(), 1, "Siren");
		waitForRows(lv, 1);
		// Entry 2 deletes Away, which now holds the Siren trigger. triggers(0) then waits for an
		// empty trigger list.
		longPress(m_scenes, m_lvScene, 1, 2);
		dialogButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		waitForScenes(1);
		triggers(0);
	}

	/** An empty name is refused: the gateway keeps its scenes and the editor stays open. */
	@Test
	public void aSceneNeedsAName() throws Exception
	{
		open();
		// Entry 0 of Home's panel opens the editor. Its two actions must load before the name is
		// cleared, so the save carries a full scene.
		longPress(m_scenes, m_lvScene, 0, 0);
		final Activity editor = follow(m_scenes, MaControlEditSceneActivity.class).get();
		waitForRows((ListView) editor.findViewById(R.id.scene_listview), 2);
		((EditText) editor.findViewById(R.id.edit_sence_name)).setText("");
		editor.findViewById(R.id.btn_save).performClick();
		// Saving shows a dialog while the request runs; once it is gone, the answer has come back.
		waitFor("the answer", new Condition()
		{
			public boolean holds()
			{
				return !latestDialog().isShowing();
			}
		});
		assertFalse(editor.isFinishing());
		// Names come back as "type|text", so the part after the bar must still be Home.
		assertEquals("Home", ask("ScenceList", "").get(0).get("Name").split("\\|")[1]);
	}

	@Test
	public void addsASceneWithActionsAndATimer() throws Exception
	{
		open();
		m_scenes.findViewById(R.id.btn_menu).performClick();
		// Entry 1 of the menu adds a scene; a new scene's timer starts at 00:00.
		clickItem((ListView) findInWindows(R.id.popup_edit_area_listview), 1);
		final Activity editor = follow(m_scenes, MaControlEditSceneActivity.class).get();
		assertEquals("00:00", text(editor, R.id.tv_hour));
		((EditText) editor.findViewById(R.id.edit_sence_name)).setText("Evening");

		editor.findViewById(R.id.btn_add_scene_content).performClick();
		pickAction(editor, "Ceiling light", R.id.btn_open);
		editor.findViewById(R.id.btn_add_scene_content).performClick();
		pickAction(editor, "Curtain", R.id.btn_close);
		ListView lvAction = (ListView) editor.findViewById(R.id.scene_listview);
		assertEquals(2, lvAction.getAdapter().getCount());
		assertEquals("Living room Ceiling light", text(row(lvAction, 0), R.id.tv_name));
		assertEquals(View.GONE, row(lvAction, 0).findViewById(R.id.btn_close).getVisibility());

		setTimer(editor, 19, 30, 6, 7);
		assertEquals("19:30", text(editor, R.id.tv_hour));
		assertEquals("Sat Sun", text(editor, R.id.tv_timer));
		editor.findViewById(R.id.btn_save).performClick();
		waitForFinish(editor);

		returnTo(m_scenes, editor);
		waitForScenes(3);
		assertEquals("Evening", text(row(m_lvScene, 2), R.id.tv_name));
		assertEquals("Timer", text(row(m_lvScene, 2), R.id.tv_mode));
		assertEquals("[1 1, 4 2]", actions(3).toString());
		// Scene 3 is the new scene: 19*60+30 = 1170 minutes, and Saturday and Sunday are bits 5
		// and 6, which gives 0x60.
		assertEquals((19 * 60 + 30) + " " + 0x60, timer(3));
	}

	@Test
	public void editsAScenesActionsAndTimer() throws Exception
	{
		open();
		// Entry 1 of Away's panel starts the timer editor, and only its intent is checked. Entry 0
		// then opens the full editor.
		longPress(m_scenes, m_lvScene, 1, 1);
		Intent timerEdit = shadowOf(m_scenes).getNextStartedActivity();
		assertEquals(MaControlEditSceneActivity.class.getName(), timerEdit.getComponent().getClassName());
		longPress(m_scenes, m_lvScene, 1, 0);
		final Activity editor = follow(m_scenes, MaControlEditSceneActivity.class).get();
		final ListView lvAction = (ListView) editor.findViewById(R.id.scene_listview);
		waitFor("the scene's actions and timer", new Condition()
		{
			public boolean holds()
			{
				// Away's three actions and its 08:00 timer arrive separately, so the wait covers
				// both.
				return lvAction.getAdapter().getCount() == 3 && text(editor, R.id.tv_hour).equals("08:00");
			}
		});
		assertEquals("Away", ((EditText) editor.findViewById(R.id.edit_sence_name)).getText().toString());
		assertEquals("Mon Tue Wed Thu Fri", text(editor, R.id.tv_timer));
		// each action shows its own command: the lights go off
		assertEquals(View.GONE, row(lvAction, 0).findViewById(R.id.btn_open).getVisibility());
		assertEquals(View.VISIBLE, row(lvAction, 0).findViewById(R.id.btn_close).getVisibility());

		// Entry 1 of an action's panel deletes it after the dialog. Row 1 is the Wall switch,
		// which leaves Ceiling light and Curtain.
		longPress(editor, lvAction, 1, 1);
		dialogButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertEquals(2, lvAction.getAdapter().getCount());
		setTimer(editor, 7, 15, 5);
		editor.findViewById(R.id.btn_save).performClick();
		waitForFinish(editor);

		assertEquals("[1 2, 4 2]", actions(2).toString());
		// Tapping Friday (day 5) on the Mon–Fri timer clears bit 4, so 0x1F becomes 0x0F. 7:15 is
		// 435 minutes.
		assertEquals((7 * 60 + 15) + " " + 0x0F, timer(2));
	}

	/** The delay picked for an action is saved, and the others keep theirs (the curtain waits 5 s). */
	@Test
	public void savesTheDelayPickedForAnAction() throws Exception
	{
		open();
		longPress(m_scenes, m_lvScene, 1, 0);
		final Activity editor = follow(m_scenes, MaControlEditSceneActivity.class).get();
		ListView lvAction = (ListView) editor.findViewById(R.id.scene_listview);
		waitForRows(lvAction, 3);
		row(lvAction, 0).findViewById(R.id.btn_delay).performClick();
		((NumberPicker) latestDialog().findViewById(R.id.min)).setValue(1);
		((NumberPicker) latestDialog().findViewById(R.id.second)).setValue(30);
		latestDialog().findViewById(R.id.btn_ok).performClick();
		// 1 minute and 30 seconds are shown as 90 seconds.
		assertEquals("90s", ((TextView) row(lvAction, 0).findViewById(R.id.btn_delay)).getText().toString());
		editor.findViewById(R.id.btn_save).performClick();
		waitForFinish(editor);

		List<Integer> listDelay = new ArrayList<Integer>();
		for(HashMap<String, String> map : ask("GetScenceAct", "2"))
		{
			listDelay.add(XmlDevice.getStringIntValue(map.get("ActDelay")));
		}
		// ActDelay is in seconds: the Ceiling light now waits 90, the Wall switch keeps 0 and the
		// Curtain keeps 5.
		assertEquals("[90, 0, 5]", listDelay.toString());
	}

	@Test
	public void deletesAScene() throws Exception
	{
		open();
		// Entry 2 deletes Home, row 0, which leaves only Away.
		longPress(m_scenes, m_lvScene, 0, 2);
		dialogButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		waitForScenes(1);
		assertEquals("Away", text(row(m_lvScene, 0), R.id.tv_name));
	}

	@Test
	public void runsASceneAndTheDevicesChange() throws Exception
	{
		open();
		// Device 1's switch reads 2 before Home runs and 1 after, while the curtain, device 4,
		// gets zb_open.
		assertEquals(2, gatewayStatus(1, "switch"));
		clickItem(m_lvScene, 0);
		waitFor("the scene run", new Condition()
		{
			public boolean holds()
			{
				return string(R.string.all_ctrl_success).equals(toast());
			}
		});
		assertEquals(1, gatewayStatus(1, "switch"));
		assertEquals("zb_open", gatewayStatus(4).get(0).getActionName());

		clickItem(m_lvScene, 1);
		// The toast may still show the first run's success, so this wait polls the gateway until
		// device 1 is back at 2.
		waitFor("the second scene run", new Condition()
		{
			public boolean holds() throws Exception
			{
				return gatewayStatus(1, "switch") == 2;
			}
		});
		assertEquals(2, gatewayStatus(2, "switch"));
		assertEquals("zb_close", gatewayStatus(4).get(0).getActionName());
	}
}
