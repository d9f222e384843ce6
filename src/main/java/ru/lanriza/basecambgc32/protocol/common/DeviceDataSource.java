package ru.lanriza.basecambgc32.protocol.common;

/**
 * A board parameter. The group is the parameter block it is written in (0, 100, 200, 300, as
 * DeviceOperationService.scheduleWriteCommand takes them; 500 for the profile id).
 */
public class DeviceDataSource<T> extends BaseDataSource<T> {

    private final int group;

    public DeviceDataSource(T value, IDataSourceContainer container, String name, int group) {
        super(value, container, name);
        this.group = group;
    }

    @Override
    public void onEditComplite(IDataSourceApplyer applyer) {
        if (applyer != null)
            applyer.apply(group, getName());
    }
}
