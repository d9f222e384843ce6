package ru.lanriza.basecambgc32.protocol;

import ru.lanriza.basecambgc32.protocol.common.DataSourceContainer;
import ru.lanriza.basecambgc32.protocol.common.IDataSource;
import ru.lanriza.basecambgc32.protocol.common.MemoryDataSource;

/**
 * The board's parameters: one long-lived Profile, whose Id follows the board's current profile
 * slot, and the names of the five profiles.
 */
public class DeviceParams extends DataSourceContainer {
    public static final int MAX_PROFILES = 5;

    public Profile Profile = new Profile(this, "Profile");

    @SuppressWarnings("unchecked")
    public IDataSource<String>[] ProfileNames = new IDataSource[MAX_PROFILES];

    public DeviceParams() {
        super(null, "Device");
        for (int i = 0; i < MAX_PROFILES; i++)
            ProfileNames[i] = new MemoryDataSource<>(null, this, "ProfileNames[" + i + "]");
    }

    public void setProfileName(int index, String profileName) {
        ProfileNames[index].set(profileName);
    }

    public int getCurrentProfileId() {
        return Profile.Id.get();
    }

    public Profile getCurrentProfile() {
        return Profile;
    }
}
