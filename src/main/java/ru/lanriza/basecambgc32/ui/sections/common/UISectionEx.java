package ru.lanriza.basecambgc32.ui.sections.common;

import android.content.Context;
import android.view.View;

import ru.lanriza.basecambgc32.protocol.common.IDataSourceApplyer;
import ru.lanriza.basecambgc32.ui.sections.IFavoriteSessionListenter;
import ru.lanriza.basecambgc32.ui.sections.IInputNumberListener;
import ru.lanriza.basecambgc32.ui.sections.UISection;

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
}
