package com.mirevio.socialalert;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.mirevio.socialalert.backend.BackendServer;

import java.nio.file.Paths;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Joins the screens as Android does: the backend replacement up, and each started activity created in turn. */
final class App {
    private App() {
    }

    /** The backend replacement with its accounts afresh; AsyncTasks run their background step in place. */
    static void backend() throws Exception {
        BackendServer.start(Paths.get("stubs/cuentas.csv"));
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    static void settle() {
        shadowOf(getMainLooper()).idle();
    }

    static <T extends Activity> T open(Class<T> screen, Intent intent) {
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        settle();
        return activity;
    }

    /** The activity that the last one started, created from its intent, or null when none was started. */
    static Activity next(Activity from) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        return intent == null ? null : open(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
    }
}
