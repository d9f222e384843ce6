/*
 * Lets the user assign a command to each of three RC levels, low, mid and high, through spinners.
 * initUIElements fetches the command list for the board and firmware version, both 0 when unknown,
 * and fills all three spinners with the same names in the same order. A spinner position therefore
 * indexes cmdList directly. A selection maps that position to a command id stored in the current
 * profile, and setSectionData maps stored ids back to positions through getIndexOfCmd.
 */
package ru.lanriza.simplebgc32.ui.sections;

import android.content.Context;
import android.view.View;

import java.util.List;

import ru.lanriza.simplebgc32.R;
import ru.lanriza.simplebgc32.app.MyApplication;
import ru.lanriza.simplebgc32.protocol.DeviceParams;
import ru.lanriza.simplebgc32.ui.ParamsUIFactory;
import ru.lanriza.simplebgc32.utils.Dict;
import ru.lanriza.simplebgc32.widget.WellSpinner;

public class CommandAssignmentSection extends UISection {

	private WellSpinner spLow;
	private WellSpinner spMid;
	private WellSpinner spHigh;

	/**
	 * Null until initUIElements runs, and read by both the selection listeners and setSectionData.
	 */
	private List<Dict> cmdList;

	public CommandAssignmentSection(Context context, FavRemovedListenter favRemovedListenter) {
		super(context, R.layout.f_cmd_assignment, favRemovedListenter);
	}
	@Override
	protected void initUIElements(View view, Context context) {
		spLow = (WellSpinner) view.findViewById(R.id.spCmdALow);
		spMid = (WellSpinner) view.findViewById(R.id.spCmdAMid);
		spHigh = (WellSpinner) view.findViewById(R.id.spCmdAHigh);
		int boardVer = 0;
		int firmareVer = 0;
		if (MyApplication.getVersionInfo() != null) {
			boardVer = MyApplication.getVersionInfo().getBoardVer();
			firmareVer = MyApplication.getVersionInfo().getFirmwareVer();
		}
		cmdList = ParamsUIFactory.getCmdList(boardVer, firmareVer, context);
		
		// The names array parallels cmdList index for index, and the position-to-id lookups in the
		// listeners depend on this.
		String[] cmdNames = new String[cmdList.size()];
		for (int i = 0; i < cmdList.size(); i++) {
			cmdNames[i] = cmdList.get(i).getName();
		}
		spLow.setList(cmdNames);
		spMid.setList(cmdNames);
		spHigh.setList(cmdNames);
	}

	@Override
	protected void initTextListeners(final OnInputNumberListener uiNumberListener) {
	}
	@Override
	protected void initEditListeners(final OnInputNumberListener uiNumberListener) {
	}

	@Override
	protected void removeTextListeners() {
	}
	@Override
	protected void setTextListeners() {
	}

	@Override
	protected void initDDnToggleListeners(OnUIActionListener actionListener) {
		// Converts the selected position to a command id through cmdList.get(pos), so pos must lie
		// within cmdList.
		spLow.setOnUserSelectedListeners(new WellSpinner.OnUserSelectedListener() {
					@Override
					public void onUserSelected(int pos) {
						MyApplication.getDeviceParams().getCurrentProfile().setRcCmdLow(cmdList.get(pos).getId());
					}
				}, actionListener);
		spMid.setOnUserSelectedListeners(new WellSpinner.OnUserSelectedListener() {
					@Override
					public void onUserSelected(int pos) {
						MyApplication.getDeviceParams().getCurrentProfile().setRcCmdMid(cmdList.get(pos).getId());
					}
				}, actionListener);
		spHigh.setOnUserSelectedListeners(new WellSpinner.OnUserSelectedListener() {
			@Override
			public void onUserSelected(int pos) {
				MyApplication.getDeviceParams().getCurrentProfile().setRcCmdHigh(cmdList.get(pos).getId());
			}
		}, actionListener);
	}
	@Override
	protected void setSectionData(final DeviceParams params) {
		// The guard skips updating the spinners if data arrives before initUIElements has built
		// the list.
		if (cmdList != null) {
			spLow.setSelection(ParamsUIFactory.getIndexOfCmd(cmdList, params.getCurrentProfile().getRcCmdLow()));
			spMid.setSelection(ParamsUIFactory.getIndexOfCmd(cmdList, params.getCurrentProfile().getRcCmdMid()));
			spHigh.setSelection(ParamsUIFactory.getIndexOfCmd(cmdList, params.getCurrentProfile().getRcCmdHigh()));
		}
	}
}
