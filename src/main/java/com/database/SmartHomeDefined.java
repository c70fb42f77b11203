package com.database;

import com.elsator.smarthome.R;

import java.util.HashMap;

/**
 * Smart-home device action functions (the Fun text of a device action, such as "on", "zb_open" or
 * "moveToLevel") to the string that names the action and to its icon. A function missing from a
 * map gives null, and callers then show their default text and icon.
 */
public class SmartHomeDefined 
{
	public static final HashMap<String, Integer> SCENE_ACTION_NAME = new HashMap<String, Integer>();
	
	public static final HashMap<String, Integer> SCENE_ACTION_ICON = new HashMap<String, Integer>();
	
	static
	{
		// switches and lights
		SCENE_ACTION_NAME.put("on", R.string.scene_act_on);
		SCENE_ACTION_NAME.put("off", R.string.scene_act_off);
		SCENE_ACTION_NAME.put("moveToLevel", R.string.scene_act_move_to_level);
		SCENE_ACTION_NAME.put("moveToHue", R.string.scene_act_move_to_hue);
		SCENE_ACTION_NAME.put("moveToSaturation", R.string.scene_act_move_to_saturation);
		SCENE_ACTION_NAME.put("moveToHueAndSaturation", R.string.scene_act_move_to_hue_and_saturation);
		SCENE_ACTION_NAME.put("moveToColorTemp", R.string.scene_act_move_to_color_temp);
		// curtains
		SCENE_ACTION_NAME.put("zb_open", R.string.scene_act_zb_open);
		SCENE_ACTION_NAME.put("zb_close", R.string.scene_act_zb_close);
		SCENE_ACTION_NAME.put("zb_stop", R.string.scene_act_zb_stop);
		// door locks
		SCENE_ACTION_NAME.put("lock_open", R.string.scene_act_lock_open);
		SCENE_ACTION_NAME.put("lock_close", R.string.scene_act_lock_close);
		SCENE_ACTION_NAME.put("open_lock", R.string.scene_act_lock_open);
		SCENE_ACTION_NAME.put("close_lock", R.string.scene_act_lock_close);
		// gas detectors: monitoring off, reset, monitoring on
		SCENE_ACTION_NAME.put("gas_close", R.string.scene_act_gas_close);
		SCENE_ACTION_NAME.put("gas_reset", R.string.scene_act_gas_reset);
		SCENE_ACTION_NAME.put("gas_test", R.string.scene_act_gas_test);
		// wireless sirens: test, silence, wireless pairing
		SCENE_ACTION_NAME.put("warm_test", R.string.scene_act_warm_test);
		SCENE_ACTION_NAME.put("warm_clear", R.string.scene_act_warm_clear);
		SCENE_ACTION_NAME.put("warm_wls", R.string.scene_act_warm_wls);
		
		SCENE_ACTION_ICON.put("on", R.drawable.act_on);
		SCENE_ACTION_ICON.put("off", R.drawable.act_off);
		SCENE_ACTION_ICON.put("moveToLevel", R.drawable.act_light_adjust);
		SCENE_ACTION_ICON.put("moveToHue", R.drawable.act_light_adjust);
		SCENE_ACTION_ICON.put("moveToSaturation", R.drawable.act_light_adjust);
		SCENE_ACTION_ICON.put("moveToHueAndSaturation", R.drawable.act_light_adjust);
		SCENE_ACTION_ICON.put("moveToColorTemp", R.drawable.act_light_adjust);
		SCENE_ACTION_ICON.put("zb_open", R.drawable.act_curtain_open);
		SCENE_ACTION_ICON.put("zb_close", R.drawable.act_curtain_close);
		SCENE_ACTION_ICON.put("zb_stop", R.drawable.act_curtain_stop);
		SCENE_ACTION_ICON.put("lock_open", R.drawable.act_lock_open);
		SCENE_ACTION_ICON.put("lock_close", R.drawable.act_lock_close);
		SCENE_ACTION_ICON.put("open_lock", R.drawable.act_lock_open);
		SCENE_ACTION_ICON.put("close_lock", R.drawable.act_lock_close);
		SCENE_ACTION_ICON.put("gas_close", R.drawable.act_gas_monitor_off);
		SCENE_ACTION_ICON.put("gas_reset", R.drawable.act_reset);
		SCENE_ACTION_ICON.put("gas_test", R.drawable.act_gas_monitor_on);
		SCENE_ACTION_ICON.put("warm_test", R.drawable.act_test);
		SCENE_ACTION_ICON.put("warm_clear", R.drawable.act_silence);
		SCENE_ACTION_ICON.put("warm_wls", R.drawable.act_pair);
	}
}
