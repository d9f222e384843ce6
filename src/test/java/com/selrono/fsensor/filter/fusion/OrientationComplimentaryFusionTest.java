/*
 * Checks that the complementary orientation filter settles to a level result for a still, flat
 * device. It feeds the filter 20 identical steps of gravity along +z, a fixed magnetic field and
 * all-zero rates, then reads the last output.
 */
package com.selrono.fsensor.filter.fusion;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OrientationComplimentaryFusionTest {

    @Test
    public void aDeviceLyingStillAndFlatIsLevel() {
        OrientationFusion fusion = new OrientationComplimentaryFusion(0.4f);
        fusion.startFusion();
        float[] orientation = null;
        for (int i = 0; i < 20; i++) {
            fusion.setAcceleration(new float[]{0f, 0f, 9.81f});
            fusion.setMagneticField(new float[]{0f, 20f, -40f});
            orientation = fusion.filter(new float[]{0f, 0f, 0f});
        }
        // The checks read only the second and third components of the final output, each within
        // 0.01 of zero.
        assertEquals(0f, orientation[1], 0.01f);
        assertEquals(0f, orientation[2], 0.01f);
    }
}
