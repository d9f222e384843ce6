/*
 * Checks data sources without Robolectric. A listener fires only when set changes the value, and a
 * name joins its container chain with dots. Finishing an edit hands the group and name to the
 * applyer only for a DeviceDataSource.
 */
package ru.lanriza.basecambgc32.protocol.common;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class DataSourceTest {

    @Test
    public void notifiesOnlyOnChange() {
        // The source starts at 5, so set(5) is no change and the second set(7) repeats. That
        // leaves a single notification, for 7.
        DeviceDataSource<Integer> source = new DeviceDataSource<>(5, null, "P", 0);
        final List<Integer> seen = new ArrayList<>();
        source.addListener(new IDataSourceListener<Integer>() {
            @Override
            public void onDataChanged(IDataSource<Integer> s, Integer value) {
                seen.add(value);
            }
        });
        source.set(5);
        source.set(7);
        source.set(7);
        assertEquals("[7]", seen.toString());
    }

    @Test
    public void namesItselfByItsContainers() {
        DataSourceContainer profile = new DataSourceContainer(new DataSourceContainer(null, "Device"), "Profile");
        DataSourceContainer roll = new DataSourceContainer(profile, "roll");
        assertEquals("Device.Profile.roll.P", new DeviceDataSource<>(0, roll, "P", 0).getName());
        assertEquals("Selected", new MemoryDataSource<>(0, null, "Selected").getName());
    }

    @Test
    public void finishingAnEditAppliesTheParameterBlock() {
        final List<String> applied = new ArrayList<>();
        IDataSourceApplyer applyer = new IDataSourceApplyer() {
            @Override
            public void apply(int group, String reason) {
                applied.add(group + " " + reason);
            }
        };
        // The device source passes its group 200 and its name as the reason; the MemoryDataSource
        // adds nothing.
        new DeviceDataSource<>(0, null, "MavSrc", 200).onEditComplite(applyer);
        new MemoryDataSource<>(0, null, "SelectedTriggerSlot").onEditComplite(applyer);
        assertEquals("[200 MavSrc]", applied.toString());
    }
}
