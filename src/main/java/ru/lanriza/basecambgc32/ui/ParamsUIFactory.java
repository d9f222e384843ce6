/*
 * Builds the id-and-label lists (Dict) that fill selection widgets for controller settings: menu
 * commands, MAVLink port speeds, battery presets and any string-array resource. Every method is
 * static and keeps no state, so they can be called in any order. Command labels come from the
 * caller's Context, while the port speeds are fixed text.
 */
package ru.lanriza.basecambgc32.ui;

import android.content.Context;

import java.util.ArrayList;

import ru.lanriza.basecambgc32.protocol.SProtocol;
import ru.lanriza.basecambgc32.utils.Dict;
import ru.lanriza.basecambgc32.widget.WellSpinner;
import ru.lanriza.simplebgc32.R;

/**
 * getCmdList and getMavLinkPortSettingsList build a new list on each call, so a caller can change
 * its copy without touching another's.
 */
public class ParamsUIFactory {

	/**
	 * The list follows display order, not id order, and the ids are the command values. The
	 * sections are built before a board is connected, so every command is listed.
	 */
	public static ArrayList<Dict> getCmdList(Context ctx) {
		// Labels are read through ctx when the method runs, so they follow that context's
		// resources at that moment.
		ArrayList<Dict> list = new ArrayList<Dict>();
		list.add(new Dict(SProtocol.MENU_CMD_NO, ctx.getString(R.string.no_action)));
		list.add(new Dict(SProtocol.MENU_CMD_PROFILE1, ctx.getString(R.string.use_profile_1)));
		list.add(new Dict(SProtocol.MENU_CMD_PROFILE2, ctx.getString(R.string.use_profile_2)));
		list.add(new Dict(SProtocol.MENU_CMD_PROFILE3, ctx.getString(R.string.use_profile_3)));
		list.add(new Dict(SProtocol.MENU_CMD_PROFILE4, ctx.getString(R.string.use_profile_4)));
		list.add(new Dict(SProtocol.MENU_CMD_PROFILE5, ctx.getString(R.string.use_profile_5)));
		list.add(new Dict(SProtocol.MENU_CMD_CALIB_ACC, ctx.getString(R.string.calibrate_acc)));
		list.add(new Dict(SProtocol.MENU_CMD_CALIB_GYRO, ctx.getString(R.string.calibrate_gyro)));
		list.add(new Dict(SProtocol.MENU_CMD_SWAP_PITCH_ROLL, ctx.getString(R.string.swap_rc_pitch_roll)));
		list.add(new Dict(SProtocol.MENU_CMD_SWAP_YAW_ROLL, ctx.getString(R.string.swap_rc_yaw_roll)));
		list.add(new Dict(SProtocol.MENU_CMD_SET_ANGLE, ctx.getString(R.string.set_tilt_angles)));
		list.add(new Dict(SProtocol.MENU_CMD_RESET, ctx.getString(R.string.reset_controller)));
		list.add(new Dict(SProtocol.MENU_CMD_MOTOR_TOGGLE, ctx.getString(R.string.menu_cmd_motors_toggle)));
		list.add(new Dict(SProtocol.MENU_CMD_MOTOR_ON, ctx.getString(R.string.menu_cmd_motors_on)));
		list.add(new Dict(SProtocol.MENU_CMD_MOTOR_OFF, ctx.getString(R.string.menu_cmd_motors_off)));
		list.add(new Dict(SProtocol.MENU_CMD_FRAME_UPSIDE_DOWN, ctx.getString(R.string.frame_upside_down)));
		list.add(new Dict(SProtocol.MENU_CMD_AUTO_PID, ctx.getString(R.string.menu_cmd_auto_pid)));
		list.add(new Dict(SProtocol.MENU_CMD_LOOK_DOWN, ctx.getString(R.string.menu_cmd_look_down)));
		list.add(new Dict(SProtocol.MENU_CMD_HOME_POSITION, ctx.getString(R.string.menu_cmd_home_position)));
		list.add(new Dict(SProtocol.MENU_CMD_RC_BIND, ctx.getString(R.string.menu_cmd_rc_bind)));
		list.add(new Dict(SProtocol.MENU_CMD_CALIB_GYRO_TEMP, ctx.getString(R.string.menu_cmd_calib_gyro_temp)));
		list.add(new Dict(SProtocol.MENU_CMD_CALIB_ACC_TEMP, ctx.getString(R.string.menu_cmd_calib_acc_temp)));

		// An entry's position in the list and its id are separate: inserting a line here moves the
		// positions of the entries below it, but their ids stay the same.
		list.add(new Dict(SProtocol.MENU_CMD_RUN_SCRIPT1, ctx.getString(R.string.menu_cmd_run_script1)));
		list.add(new Dict(SProtocol.MENU_CMD_RUN_SCRIPT2, ctx.getString(R.string.menu_cmd_run_script2)));
		list.add(new Dict(SProtocol.MENU_CMD_RUN_SCRIPT3, ctx.getString(R.string.menu_cmd_run_script3)));
		list.add(new Dict(SProtocol.MENU_CMD_RUN_SCRIPT4, ctx.getString(R.string.menu_cmd_run_script4)));
		list.add(new Dict(SProtocol.MENU_CMD_RUN_SCRIPT5, ctx.getString(R.string.menu_cmd_run_script5)));
		list.add(new Dict(SProtocol.MENU_CMD_CALIB_MAG, ctx.getString(R.string.menu_cmd_calib_mag)));

		return list;
	}

	/**
	 * Ids are array positions: {"A", "B"} gives (0, "A") and (1, "B").
	 */
	public static ArrayList<Dict> getResourceList(Context ctx, int arrayResId) {
		// getStringArray throws Resources.NotFoundException if arrayResId does not name a
		// string-array resource.
		return WellSpinner.getListOfString(ctx.getResources().getStringArray(arrayResId));
	}

	/**
	 * Port speeds for bits 0..3 of a MAVLink channel's MavCfgFlags; the id is the value of those
	 * bits.
	 */
	public static ArrayList<Dict> getMavLinkPortSettingsList() {
		ArrayList<Dict> list = new ArrayList<Dict>();
		// Ids rise as speeds fall; four bits can hold 0..15, but only 0..4 have an entry here.
		list.add(new Dict(0, "115200"));
		list.add(new Dict(1, "57600"));
		list.add(new Dict(2, "38400"));
		list.add(new Dict(3, "19200"));
		list.add(new Dict(4, "9600"));
		return list;
	}

	/**
	 * Battery presets, ids 0..11: 0 none, 1..5 LiPo 2S..6S, 6..11 LiFe 2S..7S.
	 */
	public static ArrayList<Dict> getDefaultBattaryList(Context ctx) {
		// The id-to-preset mapping above holds only while the default_battery array keeps these
		// twelve entries in this order, since ids come from array positions.
		return getResourceList(ctx, R.array.default_battery);
	}
}
