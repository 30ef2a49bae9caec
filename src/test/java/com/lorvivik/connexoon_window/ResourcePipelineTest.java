package com.lorvivik.connexoon_window;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The manifest and the resource apk that aapt builds reach the app: R of every package names the same resource. */
@RunWith(RobolectricTestRunner.class)
public class ResourcePipelineTest {
    @Test
    public void appResourcesResolveThroughEveryRClass() {
        Context context = RuntimeEnvironment.getApplication();
        // The application id differs from com.lorvivik.connexoon, the package of the shared R
        // classes.
        assertEquals("com.lorvivik.connexoon_window", context.getPackageName());
        // Equal ids show that both R classes were generated from the same resource table.
        assertEquals(R.string.app_name, com.lorvivik.connexoon.R.string.app_name);
        assertEquals("Connexoon Window", context.getString(com.lorvivik.connexoon.R.string.app_name));
    }
}
