package ru.lanriza.simplebgc32.ui;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import ru.lanriza.simplebgc32.R;
import ru.lanriza.simplebgc32.utils.Dict;

public class ParamsUIFactory {

	/**
	 * Board versions are compared with >=, so this value is a lower bound.
	 */
	public static final int BOARD_VER_3 = 30;
	
	/**
	 * The list follows display order, not id order, and the ids are the command values. Board 30
	 * and later adds ids 14, 15 and 16 to 21; firmware 2500 and later adds 23 to 27 and 33.
	 */
	public static ArrayList<Dict> getCmdList(int boardVer, int firmareVer, Context ctx) {
		ArrayList<Dict> list = new ArrayList<Dict>();
		list.add(new Dict((byte) 0, ctx.getString(R.string.no_action)));
		list.add(new Dict((byte) 1, ctx.getString(R.string.use_profile_1)));
		list.add(new Dict((byte) 2, ctx.getString(R.string.use_profile_2)));
		list.add(new Dict((byte) 3, ctx.getString(R.string.use_profile_3)));
		if (boardVer >= BOARD_VER_3) {
			list.add(new Dict((byte) 14, ctx.getString(R.string.use_profile_4)));
			list.add(new Dict((byte) 15, ctx.getString(R.string.use_profile_5)));
		}
		list.add(new Dict((byte) 6, ctx.getString(R.string.calibrate_acc)));
		list.add(new Dict((byte) 9, ctx.getString(R.string.calibrate_gyro)));
		list.add(new Dict((byte) 4, ctx.getString(R.string.swap_rc_pitch_roll)));
		list.add(new Dict((byte) 5, ctx.getString(R.string.swap_rc_yaw_roll)));
		list.add(new Dict((byte) 8, ctx.getString(R.string.set_tilt_angles)));
		list.add(new Dict((byte) 7, ctx.getString(R.string.reset_controller)));
		list.add(new Dict((byte) 10, ctx.getString(R.string.menu_cmd_motors_toggle)));
		list.add(new Dict((byte) 11, ctx.getString(R.string.menu_cmd_motors_on)));
		list.add(new Dict((byte) 12, ctx.getString(R.string.menu_cmd_motors_off)));
		list.add(new Dict((byte) 13, ctx.getString(R.string.frame_upside_down)));
		if (boardVer >= BOARD_VER_3) {
			list.add(new Dict((byte) 16, ctx.getString(R.string.menu_cmd_auto_pid)));
			list.add(new Dict((byte) 17, ctx.getString(R.string.menu_cmd_look_down)));
			list.add(new Dict((byte) 18, ctx.getString(R.string.menu_cmd_home_position)));
			list.add(new Dict((byte) 19, ctx.getString(R.string.menu_cmd_rc_bind)));
			list.add(new Dict((byte) 20, ctx.getString(R.string.menu_cmd_calib_gyro_temp)));
			list.add(new Dict((byte) 21, ctx.getString(R.string.menu_cmd_calib_acc_temp)));
		}

		// Same threshold as FERMAREVER_2500.
		if (firmareVer >= 2500) {
			list.add(new Dict((byte) 23, ctx.getString(R.string.menu_cmd_run_script1)));
			list.add(new Dict((byte) 24, ctx.getString(R.string.menu_cmd_run_script2)));
			list.add(new Dict((byte) 25, ctx.getString(R.string.menu_cmd_run_script3)));
			list.add(new Dict((byte) 26, ctx.getString(R.string.menu_cmd_run_script4)));
			list.add(new Dict((byte) 27, ctx.getString(R.string.menu_cmd_run_script5)));
			list.add(new Dict((byte) 33, ctx.getString(R.string.menu_cmd_calib_mag)));
		}

		return list;
	}
	
	public static ArrayList<Dict> getRCMapList (int boardVer, Context ctx) {
		ArrayList<Dict> list = new ArrayList<Dict>();
		list.add(new Dict((byte) 0, ctx.getString(R.string.none)));
		
		
		
		// The same ids carry different meanings per board: from 30, id 3 is FC_ROLL and 5 is
		// RC_YAW, and there is no id 36.
		if (boardVer >= BOARD_VER_3) {
			list.add(new Dict(1, "RC_ROLL - PWM"));
			list.add(new Dict(2, "RC_PITCH - PWM"));
			list.add(new Dict(5, "RC_YAW - PWM"));
			list.add(new Dict(3, "FC_ROLL - PWM"));
			list.add(new Dict(4, "FC_PITCH - PWM"));
			
			list.add(new Dict(33, "ADC1 - analog"));
			list.add(new Dict(34, "ADC2 - analog"));
			list.add(new Dict(35, "ADC3 - analog"));	
		} else {
			list.add(new Dict(1, "RC_ROLL - PWM"));
			list.add(new Dict(2, "RC_PITCH - PWM"));
			list.add(new Dict(3, "EXT_ROLL - PWM"));
			list.add(new Dict(4, "EXT_PITCH - PWM"));
			
			list.add(new Dict(33, "RC_ROLL - analog"));
			list.add(new Dict(34, "RC_PITCH - analog"));
			list.add(new Dict(35, "EXT_ROLL - analog"));
			list.add(new Dict(36, "EXT_PITCH - analog"));
		}
		
		int count = 8;
		
		if (boardVer >= BOARD_VER_3) count = 32;
		
		// virtual channels are flagged with bit 0x40
		for (int i = 1; i <= count; i++) {
			// The channel number is kept in the low bits: on boards below 30, channels 1 to 8
			// become ids 65 to 72; on 30 and later, 32 channels run up to id 96.
			list.add(new Dict(i | 0x40, "VIRT_CH_" + i));
		}
				
		return list;
	}
	
	/**
	 * Boards below 30 get an empty list.
	 */
	public static ArrayList<Dict> getSpektrumDataList(int boardVer, Context ctx) {
		ArrayList<Dict> list = new ArrayList<Dict>();
		
		if (boardVer >= BOARD_VER_3) {
			list.add(new Dict(0, ctx.getString(R.string.auto_detection)));
			list.add(new Dict(1, ctx.getString(R.string.dsm2_11ms_10bit)));
			list.add(new Dict(2, ctx.getString(R.string.dsm2_11ms_11bit)));
			list.add(new Dict(3, ctx.getString(R.string.dsm2_22ms_10bit)));
			list.add(new Dict(4, ctx.getString(R.string.dsm2_22ms_11bit)));
			list.add(new Dict(5, ctx.getString(R.string.dsmx_11ms_10bit)));
			list.add(new Dict(6, ctx.getString(R.string.dsmx_11ms_11bit)));
			list.add(new Dict(7, ctx.getString(R.string.dsmx_22ms_10bit)));
			list.add(new Dict(8, ctx.getString(R.string.dsmx_22ms_11bit)));

					
		}
			
		return list;
	}
	
	public static ArrayList<Dict> getRCVirtModeList(int boardVer) {
		ArrayList<Dict> list = new ArrayList<Dict>();
		
		list.add(new Dict(0, "Normal"));
		list.add(new Dict(1, "Sum-PPM"));
		
		if (boardVer >= BOARD_VER_3) {
			list.add(new Dict(2, "Futaba s-bus"));
			list.add(new Dict(3, "Spektrum"));
			list.add(new Dict(10, "SBGC Serial API 2nd UART"));
			
		}
		
		return list;
	}
	
	/**
	 * Returns the position of the first entry with this id, or -1 when it is absent or the list is
	 * empty.
	 */
	public static int getIndexOfCmd(List<Dict> list, int cmd) {
		int index = -1;
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).getId() == cmd) {
				index = i;
				break;
			}
		}
		
		return index;
	}

	public static final int FERMAREVER_2500 = 2500;

	
	
}
