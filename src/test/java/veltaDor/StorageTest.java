/*
 * Checks Storage's byte counts for the data directory against block counts registered with
 * ShadowStatFs.
 */
package veltaDor;

import static org.junit.Assert.assertEquals;

import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class StorageTest {

    @Test
    public void reportsTotalFreeAndBusyBytesOfTheDataDirectory() {
        // 1000 blocks, 300 free, of which 200 are available to apps.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 300, 200);

        assertEquals(1000L * ShadowStatFs.BLOCK_SIZE, Storage.TotalMemory());
        // Free counts only the 200 available blocks, not all 300 free ones, and busy is total
        // minus available: 1000 - 200 = 800 blocks.
        assertEquals(200L * ShadowStatFs.BLOCK_SIZE, Storage.FreeMemory());
        assertEquals(800L * ShadowStatFs.BLOCK_SIZE, Storage.BusyMemory());
    }
}
