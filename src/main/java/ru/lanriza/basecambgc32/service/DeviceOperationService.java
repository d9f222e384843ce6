/*
 * Turns app-level requests into protocol commands for whichever command pool executor start last
 * stored: profile writes and read-backs, version and profile switching, motors, control settings
 * and virtual channels. stop passes a reason to the executor and drops it. Every public method
 * checks for a missing executor first and then does nothing or returns false, so calls made before
 * start or after stop are silently ignored. Commands either go through scheduleCommand with a log
 * text, or through executeCommand, whose boolean result is passed back. Profile payloads are built
 * from the application-wide device params.
 */
package ru.lanriza.basecambgc32.service;

import java.util.ArrayList;

import ru.lanriza.basecambgc32.app.MyApplication;
import ru.lanriza.basecambgc32.protocol.ControlCmd;
import ru.lanriza.basecambgc32.protocol.ControlConfigCmd;
import ru.lanriza.basecambgc32.protocol.DeviceParams;
import ru.lanriza.basecambgc32.protocol.SProtocol;
import ru.lanriza.basecambgc32.ui.sections.VirtualChannel;
import ru.lanriza.basecambgc32.utils.LogUtils;

public class DeviceOperationService {
	private ICommandPoolExecutor commandPoolExecutor;
	/**
	 * Timeout byte that is added to the version request only when the connection is Bluetooth LE.
	 */
	private static final int timeoutBLE = 20;

	public void start(ICommandPoolExecutor executor){
		this.commandPoolExecutor = executor;
	}
	
	public void stop(String reason) {
		if (commandPoolExecutor == null)
			return;

		commandPoolExecutor.stop(reason);
		commandPoolExecutor = null;
	}
	
	/**
	 * group picks the block to write: 0 is the base profile, 100 ext, 200 ext2 and 300 the
	 * adjustable-variables config. After the write is queued, the matching read is queued so the
	 * device's values come back. Any other group queues nothing. When version info is missing the
	 * write is only logged as an error, but the read is still queued.
	 */
	public void scheduleWriteCommand(int group, String reason) {
		if (commandPoolExecutor == null)
			return;
		
		writeCurrentProfile(group, "Send write command" + reason);
		if (group == 0) 
			readProfile();
		
		if (group == 100) 
			readExtParam(); 
		
		if (group == 200) 
			readExtParam2(); 
		
		if (group == 300) 
			readAdjVarsCfg(); 
	}
	
	public void enableAdjsVarsState(boolean isEnable) {
		if (commandPoolExecutor == null)
			return;
		
		if (isEnable)
			commandPoolExecutor.getAdjVarStateController().start();
		else
			commandPoolExecutor.getAdjVarStateController().stop();
	}
	
	/**
	 * On BLE the payload is the two bytes {20, 0}; on other connections the command has no
	 * payload. Returns false when there is no executor.
	 */
	public boolean requestVersion() {
		return executeCommand(
		     GetDeviceConnectionType() == DeviceConnectionType.BluetoothLe  
			 ? Command.Create(SProtocol.CMD_VERSION, new byte[] { (byte) timeoutBLE, 0 }) : Command.Create(SProtocol.CMD_VERSION));
	}

	/**
	 * Falls back to USB when no executor is set.
	 */
	public DeviceConnectionType GetDeviceConnectionType() {
		if (commandPoolExecutor != null)		
			return commandPoolExecutor.GetDeviceConnection().getType();
		
		return DeviceConnectionType.USB;
	}
	
	public boolean executeCommand(Command command) {
		if (commandPoolExecutor != null)
			return commandPoolExecutor.executeCommand(command);
		else
			return false;
	}

	public void startRealTimeDataRequests() {
		if (commandPoolExecutor != null)
			commandPoolExecutor.getRealTimeDataCommandController().start();
	}
	
	public void readProfile() {
		if (commandPoolExecutor != null) {
			// The single argument byte selects the currently selected profile on the device.
			Command cmd = Command.Create(SProtocol.CMD_READ_PARAMS_3, new byte[] { SProtocol.CODE_CURRENT_SELECTED_PROFILE });
			commandPoolExecutor.scheduleCommand(cmd, "readProfile CMD_READ_PARAMS_3 ");	
		}
	}

	public void readExtParam() {
		if (commandPoolExecutor != null) {
			Command cmd = Command.Create(SProtocol.CMD_READ_PARAMS_EXT, new byte[] { SProtocol.CODE_CURRENT_SELECTED_PROFILE });
			commandPoolExecutor.scheduleCommand(cmd, "ReadExtParam(int delay)");	
		}
	}
	
	public void readExtParam2() {
		if (commandPoolExecutor != null) {
			Command cmd = Command.Create(SProtocol.CMD_READ_PARAMS_EXT2, new byte[] { SProtocol.CODE_CURRENT_SELECTED_PROFILE });
			commandPoolExecutor.scheduleCommand(cmd, "ReadExtParam2(int delay)");
		}
	}
	
	public void readAdjVarsCfg() {
		if (commandPoolExecutor != null) {
			Command cmd = Command.Create(SProtocol.CMD_READ_ADJ_VARS_CFG);
			commandPoolExecutor.scheduleCommand(cmd, "ReadAdjVarsCfg(int delay)");
		}
	}
	public void restartRealTimeDataRequestsIfStarted() {
		if (commandPoolExecutor != null)
			commandPoolExecutor.getRealTimeDataCommandController().restartIfStarted();
	}

	
	/**
	 * The command is handed to the control command controller, not scheduled here, so the
	 * controller decides when it is sent.
	 */
	public void sendControlCommand(ControlCmd cmd){
		if (commandPoolExecutor != null)
			commandPoolExecutor.getControlCommandController().setCommand(cmd);		
	}
	
	public void sendControlConfigCommand(ControlConfigCmd cmd) {
		if (commandPoolExecutor != null) {
			Command command = Command.Create(SProtocol.CMD_CONTROL_CONFIG, SProtocol.getCMDControlConfigDataArray(cmd));
			commandPoolExecutor.scheduleCommand(command, "update cmd control config");
		}		
	}
	
	public final void turnMotors(boolean on){
		if (commandPoolExecutor != null) {
			Command command = Command.Create(on ? SProtocol.CMD_SWITCH_MOTORS_ON : SProtocol.CMD_SWITCH_MOTORS_OFF);
			commandPoolExecutor.scheduleCommand(command, "turn motors " + on);	
		}
	}	
	
	public void onRTDataRequestsPause() {
		if (commandPoolExecutor != null)	
			commandPoolExecutor.getRealTimeDataCommandController().pause();
	}
	
	public void onRTDataRequestsResume() {
		if (commandPoolExecutor != null)
			commandPoolExecutor.getRealTimeDataCommandController().resume();
	}
		
	/**
	 * Writing needs both version info and an executor; otherwise only an error is logged. The
	 * group values are mutually exclusive, so at most one block is scheduled per call, even though
	 * 300 is tested in a separate if.
	 */
	private final void writeCurrentProfile(int profileID, String reason) {
		if (MyApplication.getVersionInfo() != null && commandPoolExecutor != null) {
			if (profileID == 0) {
				Command command = Command.Create(SProtocol.CMD_WRITE_PARAMS_3, SProtocol.getProfileDataArray(MyApplication.getDeviceParams()));
				commandPoolExecutor.scheduleCommand(command, "write profile " + reason);
							
			} else if (profileID == 100) {
				Command command = Command.Create(SProtocol.CMD_WRITE_PARAMS_EXT, SProtocol.getProfileDataArrayExt(MyApplication.getDeviceParams()));
				commandPoolExecutor.scheduleCommand(command, "write profile ext " + reason);

                
			}else if (profileID == 200) {
				Command command = Command.Create(SProtocol.CMD_WRITE_PARAMS_EXT2, SProtocol.getProfileDataArrayExt2(MyApplication.getDeviceParams()));
				commandPoolExecutor.scheduleCommand(command, "write profile ext2 " + reason);
				 
            }
			
			if (profileID == 300) {
				Command command = Command.Create(SProtocol.CMD_WRITE_ADJ_VARS_CFG, SProtocol.getProfileDataArrayAdjVarsCfg(MyApplication.getDeviceParams()));
				commandPoolExecutor.scheduleCommand(command, "write adj vars " + reason);
            }
		} else {
			LogUtils.LOGE(LogUtils.makeLogTag(CommandPoolExecutor.class), "version info is null");
		}
	}
	
	public boolean executeWriteProfileNames() {
		if (commandPoolExecutor == null)
			return false;
        
		DeviceParams deviceParams = MyApplication.getDeviceParams();
		// Exactly five names are copied, so deviceParams.ProfileNames must hold at least five
		// entries.
		String[] profileNames = new String[5];
		
		for(int i = 0; i < profileNames.length; ++i)
			profileNames[i] = deviceParams.ProfileNames[i].get();
		Command command = Command.Create(SProtocol.CMD_WRITE_PROFILE_NAMES, SProtocol.getProfileNamesByteArray(profileNames));
		return commandPoolExecutor.executeCommand(command);
	}
	
	/**
	 * index is zero-based. For example, index 2 sends menu byte 3. Any index outside 0..4,
	 * including negatives, returns false and sends nothing.
	 */
	public final boolean executeChangeProfile(int index) {
		if (commandPoolExecutor == null)
			return false;
        
		// profiles 1-3 map to codes 1-3, profiles 4 and 5 to codes 14 and 15
		if (index >= 0 && index <= 2) {
			Command command = Command.Create(SProtocol.CMD_EXECUTE_MENU, new byte[] { (byte)(index + 1) });
			return commandPoolExecutor.executeCommand(command);
		} else if (index == 3) {
			Command command = Command.Create(SProtocol.CMD_EXECUTE_MENU, new byte[] { SProtocol.MENU_CMD_PROFILE4 });
			return commandPoolExecutor.executeCommand(command);
		} else if (index == 4) {
			Command command = Command.Create(SProtocol.CMD_EXECUTE_MENU, new byte[] { SProtocol.MENU_CMD_PROFILE5 });
			return commandPoolExecutor.executeCommand(command);
        }
		return false;
	}

	public void writeVirtualChannels(ArrayList<VirtualChannel> chan) {
		if (commandPoolExecutor == null)
			return;

		// The whole channel list is serialized into one command.
		Command command = Command.Create(SProtocol.CMD_API_VIRT_CH_CONTROL, SProtocol.getVirtualChannelsCfg(chan));
		commandPoolExecutor.scheduleCommand(command, "write vitrual channels");		
	}

    /**
     * Passes a reply from the device to the executor, which matches it against pending commands.
     */
    public void onCommandReceived(Command command) {
    	if (commandPoolExecutor != null)
    		commandPoolExecutor.onCommandReceived(command);    
    }

	/**
	 * Starts and stops the control command controller that sends commands set via
	 * sendControlCommand.
	 */
	public void enableCommandRequests() {
    	if (commandPoolExecutor != null)
    	    commandPoolExecutor.getControlCommandController().start();
	}

	public void disableCommandRequests() {
    	if (commandPoolExecutor != null)    		
    		commandPoolExecutor.getControlCommandController().stop();
	}

}
