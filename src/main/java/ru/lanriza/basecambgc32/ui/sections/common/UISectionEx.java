package ru.lanriza.basecambgc32.ui.sections.common;

import android.content.Context;
import android.view.View;

import ru.lanriza.basecambgc32.app.MyApplication;
import ru.lanriza.basecambgc32.protocol.common.IDataSourceApplyer;
import ru.lanriza.basecambgc32.service.Command;
import ru.lanriza.basecambgc32.ui.sections.IFavoriteSessionListenter;
import ru.lanriza.basecambgc32.ui.sections.IInputNumberListener;
import ru.lanriza.basecambgc32.ui.sections.UISection;
import ru.lanriza.basecambgc32.widget.TitleView;

/**
 * A section whose controls are bound to data sources by controllers. Finishing an edit writes the
 * edited parameter block to the board.
 */
public abstract class UISectionEx extends UISection {

    public UISectionEx(Context context, int sectionID, IFavoriteSessionListenter favoriteSessionListenter) {
        super(context, sectionID, favoriteSessionListenter);
    }

    public UISectionEx(Context context, int sectionID, IFavoriteSessionListenter favoriteSessionListenter, int viewLevel) {
        super(context, sectionID, favoriteSessionListenter, viewLevel);
    }

    /**
     * Runs from UISection's constructor, before the fields of this class and of the subclass are
     * initialized.
     */
    protected abstract void initialize(View section, Context context);

    @Override
    protected final void initUIElements(View section, Context context) {
        initialize(section, context);
    }

    @Override
    protected void onStateChanged() {
    }

    protected void RegistryControl(IBaseUIControlController controller) {
        RegistryControl(getSection(), controller);
    }

    protected void RegistryControl(View root, IBaseUIControlController controller) {
        IDataSourceApplyer applyer = new IDataSourceApplyer() {
            @Override
            public void apply(int group, String reason) {
                if (deviceOperationService != null)
                    deviceOperationService.scheduleWriteCommand(group, reason);
            }
        };
        IInputNumberListener inputNumberListener = context instanceof IInputNumberListener ? (IInputNumberListener) context : null;
        controller.initalize(new ControllerInitializeParams(root, context, applyer, inputNumberListener));
    }

    /**
     * The title's auto button sends the calibration command. The command waits for the board's
     * confirm, so it runs off the UI thread; the board sets the values itself, so the profile is
     * read back afterwards.
     */
    protected void setAutoCalibrationCommand(final byte commandId) {
        getTitleView().setOnAutoClickListener(new TitleView.OnAutoClickListener() {
            @Override
            public void onAutoClick() {
                if (MyApplication.getVersionInfo() == null) return;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        if (deviceOperationService.executeCommand(Command.Create(commandId)))
                            deviceOperationService.readProfile();
                    }
                }).start();
            }
        });
    }
}
