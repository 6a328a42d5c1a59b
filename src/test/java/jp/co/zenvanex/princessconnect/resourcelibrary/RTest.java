/*
 * Checks that the committed R ids point at real packaged resources: app_name equals the
 * application's label, and notification_icon decodes to a bitmap 48 pixels wide.
 */
package jp.co.zenvanex.princessconnect.resourcelibrary;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.BitmapFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RTest {
    @Test
    public void theCommittedIdsResolveInThePackagedResources() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals(context.getApplicationInfo().loadLabel(context.getPackageManager()),
                context.getString(R.string.app_name));
        assertEquals(48, BitmapFactory.decodeResource(context.getResources(), R.drawable.notification_icon).getWidth());
    }
}
