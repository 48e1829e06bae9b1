package app.resources;

import android.content.res.Resources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/** Each fixed drawable id names the drawable of its own name, and that drawable loads. */
@RunWith(RobolectricTestRunner.class)
public class DrawableIdsTest {
    @Test
    public void eachIdLoadsItsOwnName() throws Exception {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        for (Field f : DrawableIds.class.getFields()) {
            int id = f.getInt(null);
            assertEquals(f.getName(), res.getResourceEntryName(id));
            assertNotNull(f.getName(), res.getDrawable(id, null));
        }
    }
}
