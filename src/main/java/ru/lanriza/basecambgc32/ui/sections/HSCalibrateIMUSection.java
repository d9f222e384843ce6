/*
 * Wires two calibration buttons and one profile toggle when the section initializes. Each button
 * click builds a command and hands it to executeInBackground, which runs
 * deviceOperationService.executeCommand on a new thread.
 */
package ru.lanriza.basecambgc32.ui.sections;

import android.content.Context;
import android.view.View;

import ru.lanriza.basecambgc32.app.MyApplication;
import ru.lanriza.basecambgc32.protocol.SProtocol;
import ru.lanriza.basecambgc32.service.Command;
import ru.lanriza.basecambgc32.ui.sections.common.ClickController;
import ru.lanriza.basecambgc32.ui.sections.common.ToogleEditController;
import ru.lanriza.basecambgc32.ui.sections.common.UISectionEx;
import ru.lanriza.simplebgc32.R;

/**
 * Gyroscope and accelerometer calibration. MainActivity shows the start and finish notices when
 * the board confirms.
 */
public class HSCalibrateIMUSection extends UISectionEx {

    public HSCalibrateIMUSection(Context context, IFavoriteSessionListenter listener) {
        super(context, R.layout.f_hs_calibrate_imu, listener);
    }

    @Override
    protected void initialize(View rootView, Context context) {
        RegistryControl(new ClickController(R.id.btnCalibGyro, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The gyro command is sent with no payload.
                executeInBackground(Command.Create(SProtocol.CMD_CALIBRATE_GYRO));
            }
        }));
        RegistryControl(new ClickController(R.id.btnCalibAcc, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The accelerometer command carries the payload from
                // SProtocol.getCalibrateAccelerometerData, built at the time of the click.
                executeInBackground(Command.Create(SProtocol.CMD_CALIBRATE_ACCELEROMETER, SProtocol.getCalibrateAccelerometerData()));
            }
        }));

        // Unlike the buttons, this toggle is bound to the profile's SkipGyroCalib value.
        RegistryControl(new ToogleEditController(R.id.tbSkipGyroCalib, MyApplication.getCurrentProfile().SkipGyroCalib, 0));
    }

    /**
     * executeCommand waits for the board's confirm, so it must not run on the UI thread.
     */
    private void executeInBackground(final Command command) {
        // Each call starts its own thread, and the result of executeCommand is not read here.
        new Thread(new Runnable() {
            @Override
            public void run() {
                deviceOperationService.executeCommand(command);
            }
        }).start();
    }
}
