/*
 * Checks that starting ExampleService with an "inputExtra" of "Activo" puts it in the foreground,
 * with a notification that shows that text on the service's own channel.
 */
package com.mirevio.socialalert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ExampleServiceTest {

    @Test
    public void runsInTheForegroundWithTheGivenText() {
        // create() followed by startCommand(0, 1) runs onStartCommand with no flags and start ID
        // 1, as the system does on a first start.
        ExampleService service = Robolectric.buildService(ExampleService.class,
                new Intent().putExtra("inputExtra", "Activo")).create().startCommand(0, 1).get();
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals("Activo", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(ExampleService.CHANNEL_ID, notification.getChannelId());
        assertFalse(shadowOf(service).isForegroundStopped());
    }
}
