/*
 * Builds each profile parameter block with SProtocol's builders and parses it back through
 * SProtocol.parseCmd, checking that each integer parameter of the block's group comes back. setUp
 * sets the board and firmware version on MyApplication, then takes the current profile. roundTrip
 * finds parameters by reflection through collect, keyed by group number: 0, 100, 200 and 300 for
 * the four blocks tested here. All tests work on the application's shared profile, so each
 * roundTrip overwrites its values. Profile names have their own builder and command and are
 * checked separately.
 */
package ru.lanriza.basecambgc32.protocol;

import static org.junit.Assert.assertEquals;

import android.os.Handler;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import ru.lanriza.basecambgc32.app.MyApplication;
import ru.lanriza.basecambgc32.protocol.common.DataSourceContainer;
import ru.lanriza.basecambgc32.protocol.common.DeviceDataSource;
import ru.lanriza.basecambgc32.service.Command;

/**
 * Each parameter block the app writes parses back, through parseCmd as the app receives it, into
 * the values it was built from.
 */
@RunWith(RobolectricTestRunner.class)
public class ParameterBlockTest {

    /**
     * parseCmd takes a Handler, and this one is bound to Robolectric's main looper.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Profile profile;

    @Before
    public void setUp() {
        // The version is set before the profile is fetched. The older-board test later lowers the
        // board version to 22 to get a block without the extended part.
        VersionInfo versionInfo = new VersionInfo();
        versionInfo.setBoardVer(30);
        versionInfo.setFirmwareVer(2604);
        MyApplication.setVersionInfo(versionInfo);
        profile = MyApplication.getCurrentProfile();
    }

    /** Every device parameter of a block, found in the profile and its nested containers. */
    private static void collect(Object container, int group, Map<String, DeviceDataSource<Integer>> out) throws Exception {
        // Walks the class and every superclass up to Object, so fields declared in base containers
        // are found too.
        for (Class<?> c = container.getClass(); c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (f.isSynthetic() || java.lang.reflect.Modifier.isStatic(f.getModifiers()))
                    continue;
                f.setAccessible(true);
                Object v = f.get(container);
                if (v instanceof DeviceDataSource) {
                    // The group is read from DeviceDataSource's field named group by reflection.
                    Field g = DeviceDataSource.class.getDeclaredField("group");
                    g.setAccessible(true);
                    @SuppressWarnings("unchecked") DeviceDataSource<Integer> ds = (DeviceDataSource<Integer>) v;
                    // Only sources of the wanted group that hold an Integer are kept, keyed by
                    // full name. A later source with the same name replaces the earlier entry.
                    if (g.getInt(ds) == group && ds.get() instanceof Integer)
                        out.put(ds.getName(), ds);
                } else if (v instanceof DataSourceContainer) {
                    collect(v, group, out);
                } else if (v instanceof DataSourceContainer[]) {
                    for (Object item : (Object[]) v)
                        collect(item, group, out);
                }
            }
        }
    }

    /** Parses a reply as MainActivity hands it on: the frame without its leading '>'. */
    private void parse(byte cmd, byte[] payload) {
        // copyOfRange drops the leading byte and zero-pads past the frame's end, so parseCmd
        // always gets 260 bytes, however short the payload.
        byte[] frame = Command.Create(cmd, payload).getRawBytes();
        SProtocol.parseCmd(cmd, Arrays.copyOfRange(frame, 1, 261), payload.length, handler, "test");
    }

    /**
     * Gives every parameter of the block a distinct value, builds the block, clears the values,
     * parses the block back and returns the parameters that did not come back (less the skipped).
     */
    private List<String> roundTrip(int group, byte readCmd, Builder builder, String... skipped) throws Exception {
        // LinkedHashMap keeps discovery order, so each run gives each parameter the same value.
        Map<String, DeviceDataSource<Integer>> sources = new LinkedHashMap<>();
        collect(profile, group, sources);
        // Skipped names are given relative to the profile, so they are prefixed to match full
        // names such as Device.Profile.yaw.RcMapFc.
        for (String name : skipped)
            sources.remove("Device.Profile." + name);
        Map<String, Integer> expected = new LinkedHashMap<>();
        int k = 0;
        for (DeviceDataSource<Integer> ds : sources.values()) {
            // Values cycle 1..120: the 1st source gets 1, the 120th gets 120 and the 121st wraps
            // to 1. None is 0, so a value the parse did not restore stands out after the clear
            // below.
            int value = 1 + (k++ % 120);
            ds.set(value);
            expected.put(ds.getName(), value);
        }
        // Id is set to 3 for the build and cleared to 0 afterwards, so the group-0 check below
        // sees whether parsing restored it.
        profile.Id.set(3);
        byte[] payload = builder.build();
        // Clearing after the build means only the parse can bring the expected values back.
        for (DeviceDataSource<Integer> ds : sources.values())
            ds.set(0);
        profile.Id.set(0);
        parse(readCmd, payload);
        List<String> wrong = new ArrayList<>();
        for (DeviceDataSource<Integer> ds : sources.values())
            if (!expected.get(ds.getName()).equals(ds.get()))
                wrong.add(ds.getName() + " " + expected.get(ds.getName()) + "->" + ds.get());
        // Id is checked only for group 0, the block getProfileDataArray builds.
        if (group == 0 && profile.Id.get() != 3)
            wrong.add("Id");
        return wrong;
    }

    /**
     * The build is deferred so roundTrip can set the parameter values before the block is made.
     */
    interface Builder {
        byte[] build();
    }

    /**
     * Shared by the two tests that read this block back, under command 21 and under 'R'.
     */
    private static final Builder PARAMS_3 = new Builder() {
        public byte[] build() { return SProtocol.getProfileDataArray(MyApplication.getDeviceParams()); }
    };

    /** The yaw axis has no external FC gain or mixing in this block. */
    private static final String[] NOT_IN_PARAMS_3 = {"yaw.ExtFcGain", "yaw.RcMapFc", "yaw.RcMixFc"};

    @Test
    public void readParams3RoundTrips() throws Exception {
        assertEquals("[]", roundTrip(0, (byte) 21, PARAMS_3, NOT_IN_PARAMS_3).toString());
        // the sub-trim is signed, -127..127
        profile.getYaw().RcTrim.set(-12);
        // Builds and parses the block again with only RcTrim changed to a negative value.
        parse((byte) 21, PARAMS_3.build());
        assertEquals(-12, (int) profile.getYaw().RcTrim.get());
    }

    @Test
    public void readProfileOfAnOlderBoardRoundTripsWithoutTheExtendedPart() throws Exception {
        // With board version 22 the same builder and the 'R' command are expected to carry only
        // the older fields, so the skipped list names all the rest.
        MyApplication.getVersionInfo().setBoardVer(22);
        List<String> skipped = new ArrayList<>(Arrays.asList(NOT_IN_PARAMS_3));
        skipped.addAll(Arrays.asList("Servo1Out", "Servo2Out", "Servo3Out", "Servo4Out", "ServoRate",
                "AdaptivePIDEnabled", "AdaptivePIDThreshold", "AdaptivePIDRate", "AdaptivePIDRecoveryFactor",
                "GeneralFlags1", "ProfileFlags1", "SpektrumMode", "OrderOfAxes", "EulerOrder"));
        // Per-axis names take the axis container's name first, for example "roll.FollowLpf".
        for (String axis : new String[]{"roll", "pitch", "yaw"}) {
            skipped.add(axis + ".RcMemoryAngle");
            skipped.add(axis + ".FollowLpf");
        }
        assertEquals("[]", roundTrip(0, (byte) 'R', PARAMS_3, skipped.toArray(new String[0])).toString());
    }

    @Test
    public void extRoundTrips() throws Exception {
        // Group 100 is built by getProfileDataArrayExt and read back under command 33, with
        // nothing skipped.
        assertEquals("[]", roundTrip(100, (byte) 33, new Builder() {
            public byte[] build() { return SProtocol.getProfileDataArrayExt(MyApplication.getDeviceParams()); }
        }).toString());
    }

    @Test
    public void ext2RoundTrips() throws Exception {
        // Group 200 is built by getProfileDataArrayExt2 and read back under command 62.
        assertEquals("[]", roundTrip(200, (byte) 62, new Builder() {
            public byte[] build() { return SProtocol.getProfileDataArrayExt2(MyApplication.getDeviceParams()); }
        }).toString());
    }

    @Test
    public void adjustableVariablesRoundTrip() throws Exception {
        // Group 300 is built by getProfileDataArrayAdjVarsCfg and read back under command 43.
        assertEquals("[]", roundTrip(300, (byte) 43, new Builder() {
            public byte[] build() { return SProtocol.getProfileDataArrayAdjVarsCfg(MyApplication.getDeviceParams()); }
        }).toString());
    }

    @Test
    public void profileNamesRoundTrip() {
        // A 48-character name is expected back whole, and the null third entry back as null.
        String[] names = {"OutdoorLongLensAndFollowFocusOnTheCarSuctionCup2", "Car", null, "Walk2", "Tripod"};
        parse((byte) 28, SProtocol.getProfileNamesByteArray(names));
        DeviceParams params = MyApplication.getDeviceParams();
        for (int i = 0; i < names.length; i++)
            assertEquals(names[i], params.ProfileNames[i].get());
    }
}
