/*
 * Builds the menu-button settings page: six drop-downs map button presses (one to five clicks and
 * a long press) to commands, and three toggles edit bits of the current profile's general flags.
 * initUIElements must run first, since it binds the views, reads the board and firmware versions
 * and builds cmdList, the shared list that translates between spinner positions and command ids.
 * setSectionData pushes profile values into the widgets, while the listeners from
 * initDDnToggleListeners write user choices back into the application-wide device params. The
 * three toggle rows are shown only for board version 30 or above.
 */
package ru.lanriza.simplebgc32.ui.sections;

import android.content.Context;
import android.view.View;
import android.widget.ToggleButton;

import java.util.ArrayList;

import ru.lanriza.simplebgc32.R;
import ru.lanriza.simplebgc32.app.MyApplication;
import ru.lanriza.simplebgc32.protocol.DeviceParams;
import ru.lanriza.simplebgc32.protocol.SProtocol;
import ru.lanriza.simplebgc32.ui.ParamsUIFactory;
import ru.lanriza.simplebgc32.utils.Dict;
import ru.lanriza.simplebgc32.widget.WellSpinner;

public class MenuButtonSection extends UISection {
	/**
	 * Stays 0 when no version info is available, which hides the version-gated rows and requests
	 * the command list for version 0.
	 */
	private int boardVer = 0;
	private int firmareVer = 0;
	/**
	 * Spinner position i shows the name of cmdList entry i, so the same index turns a stored
	 * command id into a selection and a selection back into an id.
	 */
	private ArrayList<Dict> cmdList;
	private WellSpinner sp1Click;
	private WellSpinner sp2Clicks;
	private WellSpinner sp3Clicks;
	private WellSpinner sp4Clicks;
	private WellSpinner sp5Clicks;
	private WellSpinner spLongPress;
	private ToggleButton tbRemeberLastUsedProfile;
	private ToggleButton tbUpsideDownAuto;
	private ToggleButton tbSwapFramAndMainSensors;
	private View rlRemeberLastUsedProfile;
	private View rlUpsideDownAuto;
	private View rlSwapFramAndMainSensors;

	public MenuButtonSection(Context context, FavRemovedListenter favListener) {
		super(context, R.layout.f_menu_button, favListener);
	}

	@Override
	protected void initUIElements(View v, Context c) {
		sp1Click = (WellSpinner) v.findViewById(R.id.sp1click);
		sp2Clicks = (WellSpinner) v.findViewById(R.id.sp2clicks);
		sp3Clicks = (WellSpinner) v.findViewById(R.id.sp3clicks);
		sp4Clicks = (WellSpinner) v.findViewById(R.id.sp4clicks);
		sp5Clicks = (WellSpinner) v.findViewById(R.id.sp5clicks);
		spLongPress = (WellSpinner) v.findViewById(R.id.spLongClick);
		tbRemeberLastUsedProfile = (ToggleButton) v.findViewById(R.id.tbRemeberLastUsedProfile);
		tbUpsideDownAuto = (ToggleButton) v.findViewById(R.id.tbUpsideDownAuto);
		tbSwapFramAndMainSensors = (ToggleButton) v.findViewById(R.id.tbSwapFramAndMainSensors);
		rlRemeberLastUsedProfile = v.findViewById(R.id.rlRemeberLastUsedProfile);
		rlUpsideDownAuto = v.findViewById(R.id.rlUpsideDownAuto);
		rlSwapFramAndMainSensors = v.findViewById(R.id.rlSwapFramAndMainSensors);

		if (MyApplication.getVersionInfo() != null) {
			boardVer = MyApplication.getVersionInfo().getBoardVer();
			firmareVer = MyApplication.getVersionInfo().getFirmwareVer();
		}

		// Each of the three flag rows needs board version 30 or higher; for example, board 25 sets
		// all three to GONE so they take no layout space.
		rlRemeberLastUsedProfile.setVisibility(boardVer >= 30 ? View.VISIBLE : View.GONE);
		rlUpsideDownAuto.setVisibility(boardVer >= 30 ? View.VISIBLE : View.GONE);
		rlSwapFramAndMainSensors.setVisibility(boardVer >= 30 ? View.VISIBLE : View.GONE);

		// the available commands depend on board and firmware versions
		cmdList = ParamsUIFactory.getCmdList(boardVer, firmareVer, c);

		// Names are copied in list order so spinner positions line up with cmdList indices, and
		// all six spinners share this one array.
		String[] cmds = new String[cmdList.size()];
		for (int i = 0; i < cmdList.size(); i++) {
			cmds[i] = cmdList.get(i).getName();
		}

		sp1Click.setList(cmds);
		sp2Clicks.setList(cmds);
		sp3Clicks.setList(cmds);
		sp4Clicks.setList(cmds);
		sp5Clicks.setList(cmds);
		spLongPress.setList(cmds);
	}

		/**
		 * Clears the masked bits of src, then sets them again only if state is true, leaving every
		 * other bit as it was. Example: src 0b1010, mask 0b0010, state false gives 0b1000, while
		 * state true gives 0b1010.
		 */
		private static int updateBit(int src, int bitMask, boolean state) {
			return (src & (~bitMask)) | (state ? bitMask : 0);
		}

	@Override
	protected void setSectionData(DeviceParams p) {
		// cmdList is null until initUIElements has run; in that case the spinner selections are
		// left untouched.
		if (cmdList != null) {
			// Each stored command id is looked up in cmdList to find the spinner position that
			// shows it.
			sp1Click.setSelection(ParamsUIFactory.getIndexOfCmd(cmdList, p.getCurrentProfile().getMenuCmd1()));
			sp2Clicks.setSelection(ParamsUIFactory.getIndexOfCmd(cmdList, p.getCurrentProfile().getMenuCmd2()));
			sp3Clicks.setSelection(ParamsUIFactory.getIndexOfCmd(cmdList, p.getCurrentProfile().getMenuCmd3()));
			sp4Clicks.setSelection(ParamsUIFactory.getIndexOfCmd(cmdList, p.getCurrentProfile().getMenuCmd4()));
			sp5Clicks.setSelection(ParamsUIFactory.getIndexOfCmd(cmdList, p.getCurrentProfile().getMenuCmd5()));
			spLongPress.setSelection(ParamsUIFactory.getIndexOfCmd(cmdList, p.getCurrentProfile().getMenuCmdLong()));
		}
		// Checks the board version again at call time, using the same threshold of 30 as the row
		// visibility, so the toggles are only updated when their rows are shown.
		if (MyApplication.getVersionInfo() != null && MyApplication.getVersionInfo().getBoardVer() >= 30) {
			// A toggle is checked when its flag bit is non-zero in generalFlags1.
			tbRemeberLastUsedProfile.setChecked((p.getCurrentProfile().getGeneralFlags1() & SProtocol.FLAG1_REMEBER_LAST_USED_PROFILE) != 0);
			tbUpsideDownAuto.setChecked((p.getCurrentProfile().getGeneralFlags1() & SProtocol.FLAG1_UPSIDE_DOWN_AUTO) != 0);
			tbSwapFramAndMainSensors.setChecked((p.getCurrentProfile().getGeneralFlags1() & SProtocol.FLAG1_SWAP_FRAME_AND_MAIN_SENSORS) != 0);
		}
	}

	/**
	 * This section has no numeric text fields, so the text and edit listener hooks are left empty.
	 */
	@Override
	protected void initTextListeners(OnInputNumberListener listener) {

	}

	@Override
	protected void initEditListeners(OnInputNumberListener listener) {

	}

	@Override
	protected void removeTextListeners() {

	}

	@Override
	protected void setTextListeners() {

	}

	@Override
	protected void initDDnToggleListeners(OnUIActionListener listener) {
		// Each spinner callback turns the chosen position back into a command id through cmdList
		// and writes it into the current profile of the global device params, not into the params
		// passed to setSectionData.
		sp1Click.setOnUserSelectedListeners(new WellSpinner.OnUserSelectedListener() {
			@Override
			public void onUserSelected(int selected) {
				MyApplication.getDeviceParams().getCurrentProfile().setMenuCmd1(cmdList.get(selected).getId());
			}
		}, listener);
		sp2Clicks.setOnUserSelectedListeners(new WellSpinner.OnUserSelectedListener() {
			@Override
			public void onUserSelected(int selected) {
				MyApplication.getDeviceParams().getCurrentProfile().setMenuCmd2(cmdList.get(selected).getId());
			}
		}, listener);
		sp3Clicks.setOnUserSelectedListeners(new WellSpinner.OnUserSelectedListener() {
			@Override
			public void onUserSelected(int selected) {
				MyApplication.getDeviceParams().getCurrentProfile().setMenuCmd3(cmdList.get(selected).getId());
			}
		}, listener);
		sp4Clicks.setOnUserSelectedListeners(new WellSpinner.OnUserSelectedListener() {
			@Override
			public void onUserSelected(int selected) {
				MyApplication.getDeviceParams().getCurrentProfile().setMenuCmd4(cmdList.get(selected).getId());
			}
		}, listener);
		sp5Clicks.setOnUserSelectedListeners(new WellSpinner.OnUserSelectedListener() {
			@Override
			public void onUserSelected(int selected) {
				MyApplication.getDeviceParams().getCurrentProfile().setMenuCmd5(cmdList.get(selected).getId());
			}
		}, listener);
		spLongPress.setOnUserSelectedListeners(new WellSpinner.OnUserSelectedListener() {
			@Override
			public void onUserSelected(int selected) {
				MyApplication.getDeviceParams().getCurrentProfile().setMenuCmdLong(cmdList.get(selected).getId());
			}
		}, listener);

		tbRemeberLastUsedProfile.setOnClickListener(new ToggleWrapper(listener, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Read-modify-write of generalFlags1: only this toggle's bit changes, so the other
				// flag bits, including those edited by the other two toggles, are kept.
				int b = MyApplication.getDeviceParams().getCurrentProfile().getGeneralFlags1();
				b = updateBit(b, SProtocol.FLAG1_REMEBER_LAST_USED_PROFILE, tbRemeberLastUsedProfile.isChecked());
				MyApplication.getDeviceParams().getCurrentProfile().setGeneralFlags1(b);
			}
		}));

		tbUpsideDownAuto.setOnClickListener(new ToggleWrapper(listener, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int b = MyApplication.getDeviceParams().getCurrentProfile().getGeneralFlags1();
				b = updateBit(b, SProtocol.FLAG1_UPSIDE_DOWN_AUTO, tbUpsideDownAuto.isChecked());
				MyApplication.getDeviceParams().getCurrentProfile().setGeneralFlags1(b);
			}
		}));

		tbSwapFramAndMainSensors.setOnClickListener(new ToggleWrapper(listener, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int b = MyApplication.getDeviceParams().getCurrentProfile().getGeneralFlags1();
				b = updateBit(b, SProtocol.FLAG1_SWAP_FRAME_AND_MAIN_SENSORS, tbSwapFramAndMainSensors.isChecked());
				MyApplication.getDeviceParams().getCurrentProfile().setGeneralFlags1(b);
			}
		}));

	}
}
