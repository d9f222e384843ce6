/*
 * Checks that Settings writes its values through to SharedPreferences. A second Settings over the
 * same preferences reads back the port, flag, name and joystick axis set on the first. Values
 * never set come back as defaults: BluetoothDeviceName starts null and RealTimeRequestHz reads 10.
 */
package ru.lanriza.basecambgc32.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Test
    public void settingsPersistAcrossANewSettings() {
        // Robolectric gives each test a fresh application, so the "test" preferences start empty
        // and the null check holds.
        SharedPreferences sp = RuntimeEnvironment.getApplication().getSharedPreferences("test", Context.MODE_PRIVATE);
        Settings settings = new Settings(sp);
        assertNull(settings.Connection.BluetoothDeviceName.get());
        settings.Connection.TcpPort.set(5555);
        settings.AutoConnect.set(true);
        settings.Connection.BluetoothDeviceName.set("Gimbal");
        settings.Control.Yaw.JoistickAxis.set(0);

        Settings again = new Settings(sp);
        assertEquals(5555, (int) again.Connection.TcpPort.get());
        assertEquals(true, again.AutoConnect.get());
        assertEquals("Gimbal", again.Connection.BluetoothDeviceName.get());
        assertEquals(0, (int) again.Control.Yaw.JoistickAxis.get());
        assertEquals(10, (int) again.RealTimeRequestHz.get());
    }
}
