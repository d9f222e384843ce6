package ru.lanriza.simplebgc32.protocol;

public class DeviceParams {
    public static final int MAX_PROFILES = 5;

    /**
     * Profile slots and names are fixed at MAX_PROFILES (5). Any index outside 0..4 throws
     * ArrayIndexOutOfBoundsException in every indexed accessor here.
     */
    private Profile[] profiles = new Profile[MAX_PROFILES];
    private int currentProfileId;
    private String profileNames[] = new String[MAX_PROFILES];

    /**
     * Returns the stored array itself, so a caller's writes into it change the names held here.
     */
    public String[] getProfileNames() {
        return profileNames;
    }

    public String getProfileName(int index) {
        return profileNames[index];
    }

    public void setProfileName(String profileName, int index) {
        profileNames[index] = profileName;
    }

    public int getCurrentProfileId() {
        return currentProfileId;
    }

    public void setCurrentProfileId(int currentProfileId) {
        this.currentProfileId = currentProfileId;
    }

    public void setProfile(int profileId, Profile profile) {
        profiles[profileId] = profile;
    }

    public Profile getProfile(int profileId) {
        return profiles[profileId];
    }

    /**
     * Creates an empty Profile in the current slot on first use, so this never returns null.
     * getProfile(id) can still return null for an unset slot.
     */
    public Profile getCurrentProfile() {
        if (profiles[currentProfileId] == null)
            profiles[currentProfileId] = new Profile();
        return profiles[currentProfileId];
    }

    /**
     * Swaps in a fresh all-null array. Arrays handed out earlier by getProfileNames keep the old
     * names.
     */
    public void resetProfileNames() {
        profileNames = new String[MAX_PROFILES];
    }
}
