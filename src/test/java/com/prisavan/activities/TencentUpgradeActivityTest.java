package com.prisavan.activities;

import com.tencent.bugly.beta.Beta;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

/**
 * App update: Bugly is never initialised (its service is not contacted), so it holds no upgrade
 * info; the upgrade screen reads that info as it opens and has no case for its absence.
 */
@RunWith(RobolectricTestRunner.class)
public class TencentUpgradeActivityTest {
    @Test
    public void noUpgradeInfoMeansNoUpgradeScreen() {
        assertNull(Beta.getUpgradeInfo());
        assertThrows(RuntimeException.class, () -> Robolectric.buildActivity(TencentUpgradeActivity.class).setup());
    }
}
