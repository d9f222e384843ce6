/*
 * Lets the user choose, from drop-down lists, which RC input drives roll, pitch, yaw, command and
 * the FC roll and pitch axes, plus a virtual mode and, on board version 30 or newer, a Spektrum
 * data option. initUIElements builds each spinner's names from Dict lists that ParamsUIFactory
 * returns for the board version. setSectionData selects the entry whose id matches the current
 * profile value. The listeners turn a chosen position back into an id and write it to
 * MyApplication's current profile. initUIElements must run before the other two, because it fills
 * the lists they index.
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

public class RCInputMappingSection extends UISection {

	private WellSpinner spRollPinMode;
	private WellSpinner spRoll;
	private WellSpinner spPitch;
	private WellSpinner spYaw;
	private WellSpinner spCmd;
	private WellSpinner spFCRoll;
	private WellSpinner spFCPitch;
	private WellSpinner spSpektrumData;
	/**
	 * Row holding the Spektrum spinner; it is visible only when boardVer is 30 or higher.
	 */
	private View rlSpektrumData;
	
	/**
	 * The lists are kept after their names go into the spinners, so that a spinner position can be
	 * mapped back to the Dict at the same index and its id.
	 */
	private List<Dict> virtModeList;
	private List<Dict> rcMapList;
	private List<Dict> listSpektrumData;
	/**
	 * Stays 0 when no version info is available, which selects the older-board lists and hides the
	 * Spektrum row, since 0 < 30.
	 */
	private int boardVer = 0;
	
	public RCInputMappingSection(Context ctx, FavRemovedListenter delFavListister) {
		super(ctx, R.layout.f_rc_input_mapping, delFavListister);
	}

	@Override
	protected void initUIElements(View view, Context ctx) {
		spRollPinMode = (WellSpinner)view.findViewById(R.id.spRCRollPinMode);
		spRoll = (WellSpinner)view.findViewById(R.id.spRCRoll);
		spPitch = (WellSpinner)view.findViewById(R.id.spRCPitch);
		spYaw = (WellSpinner)view.findViewById(R.id.spRCYaw);
		spCmd = (WellSpinner)view.findViewById(R.id.spRCCmd);
		spFCRoll = (WellSpinner)view.findViewById(R.id.spRCFCRoll);
		spFCPitch = (WellSpinner)view.findViewById(R.id.spRCFCPitch);
		rlSpektrumData = view.findViewById(R.id.rlSpektrumData);
		spSpektrumData = (WellSpinner)view.findViewById(R.id.spSpektrumData);
		
		// Read once and cached; the Spektrum check in setSectionData depends on this value.
		if(MyApplication.getVersionInfo() != null)
			boardVer = MyApplication.getVersionInfo().getBoardVer();
		
		virtModeList = ParamsUIFactory.getRCVirtModeList(boardVer);
		// Names are index-aligned with virtModeList, so spinner position i stands for
		// virtModeList.get(i).
		String[] virtModes = new String[virtModeList.size()];
		
		for(int i=0; i < virtModeList.size(); i++) {
			virtModes[i] = virtModeList.get(i).getName();
		}
	
		rcMapList = ParamsUIFactory.getRCMapList(boardVer, ctx);
		String[] rcMapNames = new String[rcMapList.size()];
		
		for(int i=0; i < rcMapList.size(); i++) {
			rcMapNames[i] = rcMapList.get(i).getName();
		}
		
		// The Spektrum list is built only on version 30 or newer; otherwise listSpektrumData stays
		// null and its row is removed from the layout with GONE.
		if (boardVer >= 30){
			rlSpektrumData.setVisibility(View.VISIBLE);
			listSpektrumData = ParamsUIFactory.getSpektrumDataList(boardVer, ctx);
			String[] listSpektrumDateName = new String[listSpektrumData.size()];
			
			for(int i=0; i < listSpektrumData.size(); i++) {
				listSpektrumDateName[i] = listSpektrumData.get(i).getName();
			}
			
			spSpektrumData.setList(listSpektrumDateName);
		}else{
			rlSpektrumData.setVisibility(View.GONE);
		}
		
		// All six RC map spinners share one names array backed by rcMapList, so a given position
		// means the same id in each of them.
		spRollPinMode.setList(virtModes);
		spRoll.setList(rcMapNames);
		spPitch.setList(rcMapNames);
		spYaw.setList(rcMapNames);
		spCmd.setList(rcMapNames);
		spFCRoll.setList(rcMapNames);
		spFCPitch.setList(rcMapNames);
	}

	@Override
	protected void setSectionData(DeviceParams deviceParams) {
		// Values come from MyApplication's current profile, not from the deviceParams argument.
		// The check below reads the live version info, and a value out of range leaves the spinner
		// as it was. For example, virtMode 5 on a version-20 board is skipped, while virtMode 5 on
		// a version-32 board is selected.
		int virtMode = MyApplication.getCurrentProfile().getRcVirtMode();
		
		// select only virt modes supported by the board version
		if ((MyApplication.getVersionInfo() != null) && ((MyApplication.getVersionInfo().getBoardVer() >= 30) && (virtMode <= 10)
				|| (MyApplication.getVersionInfo().getBoardVer() < 30) && (virtMode < 2)))
			spRollPinMode.setSelection(ParamsUIFactory.getIndexOfCmd(virtModeList, virtMode));
		
		// getIndexOfCmd maps a stored id to the index of its Dict in rcMapList, which is also the
		// spinner position.
		spRoll.setSelection(ParamsUIFactory.getIndexOfCmd(rcMapList, MyApplication.getCurrentProfile().getRoll().getRcMap()));
		spPitch.setSelection(ParamsUIFactory.getIndexOfCmd(rcMapList, MyApplication.getCurrentProfile().getPitch().getRcMap()));
		spYaw.setSelection(ParamsUIFactory.getIndexOfCmd(rcMapList, MyApplication.getCurrentProfile().getYaw().getRcMap()));
		spCmd.setSelection(ParamsUIFactory.getIndexOfCmd(rcMapList, MyApplication.getCurrentProfile().getRcMapCmd()));
		spFCRoll.setSelection(ParamsUIFactory.getIndexOfCmd(rcMapList, MyApplication.getCurrentProfile().getRoll().getRcMapFc()));
		spFCPitch.setSelection(ParamsUIFactory.getIndexOfCmd(rcMapList, MyApplication.getCurrentProfile().getPitch().getRcMapFc()));
		// Uses the boardVer cached by initUIElements, the only place listSpektrumData gets filled.
		if (boardVer >= 30)
			spSpektrumData.setSelection(ParamsUIFactory.getIndexOfCmd(listSpektrumData, MyApplication.getCurrentProfile().getSpektrumMode()));
	}

	/**
	 * This section has no text fields, so the four text and edit hooks do nothing.
	 */
	@Override
	protected void initTextListeners(OnInputNumberListener input) {
		
	}

	@Override
	protected void initEditListeners(OnInputNumberListener input) {
		
	}

	@Override
	protected void removeTextListeners() {
		
	}

	@Override
	protected void setTextListeners() {
		
	}

	/**
	 * Each listener resolves the position against the same list that filled its spinner and stores
	 * that entry's id, not the position. clickListister is registered together with each listener.
	 */
	@Override
	protected void initDDnToggleListeners(OnUIActionListener clickListister) {
		spRollPinMode.setOnUserSelectedListeners(new WellSpinner.OnUserSelectedListener() {
			
			@Override
			public void onUserSelected(int position) {
				MyApplication.getCurrentProfile().setRcVirtMode(virtModeList.get(position).getId());
			}
		}, clickListister);

		spRoll.setOnUserSelectedListeners(new WellSpinner.OnUserSelectedListener() {
			
			@Override
			public void onUserSelected(int position) {
				MyApplication.getCurrentProfile().getRoll().setRcMap(rcMapList.get(position).getId());
			}
		}, clickListister);
		
		spPitch.setOnUserSelectedListeners(new WellSpinner.OnUserSelectedListener() {
			
			@Override
			public void onUserSelected(int position) {
				MyApplication.getCurrentProfile().getPitch().setRcMap(rcMapList.get(position).getId());
			}
		}, clickListister);
		
		spYaw.setOnUserSelectedListeners(new WellSpinner.OnUserSelectedListener() {
			
			@Override
			public void onUserSelected(int position) {
				MyApplication.getCurrentProfile().getYaw().setRcMap(rcMapList.get(position).getId());
			}
		}, clickListister);
		
		spCmd.setOnUserSelectedListeners(new WellSpinner.OnUserSelectedListener() {
			
			@Override
			public void onUserSelected(int position) {
				MyApplication.getCurrentProfile().setRcMapCmd(rcMapList.get(position).getId());
			}
		}, clickListister);

		spFCRoll.setOnUserSelectedListeners(new WellSpinner.OnUserSelectedListener() {
			
			@Override
			public void onUserSelected(int position) {
				// The FC spinners write the axis's separate rcMapFc field rather than rcMap.
				MyApplication.getCurrentProfile().getRoll().setRcMapFc(rcMapList.get(position).getId());
			}
		}, clickListister);

		spFCPitch.setOnUserSelectedListeners(new WellSpinner.OnUserSelectedListener() {
			
			@Override
			public void onUserSelected(int position) {
				MyApplication.getCurrentProfile().getPitch().setRcMapFc(rcMapList.get(position).getId());
			}
		}, clickListister);
		
		spSpektrumData.setOnUserSelectedListeners(new WellSpinner.OnUserSelectedListener() {
			
			@Override
			public void onUserSelected(int position) {
				// The position indexes listSpektrumData, which is filled only on boards with
				// version 30 or newer.
				MyApplication.getCurrentProfile().setSpektrumMode(listSpektrumData.get(position).getId());
			}
		}, clickListister);
	}
}
