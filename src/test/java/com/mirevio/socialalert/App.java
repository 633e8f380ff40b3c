package com.mirevio.socialalert;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.mirevio.socialalert.backend.BackendServer;

import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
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

    /** Runs the main looper a little while, long enough for the frames that lay out new views. */
    static void settle() {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    static <T extends Activity> T open(Class<T> screen, Intent intent) {
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        settle();
        return activity;
    }

    /** The intent of the activity that the last one started, or null. */
    static Intent started(Activity from) {
        return shadowOf(from).getNextStartedActivity();
    }

    static String startedClass(Activity from) {
        Intent intent = started(from);
        return intent == null ? null : intent.getComponent().getShortClassName();
    }

    /** A new account through the backend, as RegistroUsuario makes it: a DEMO bound to this device. */
    static void register(String correo, String contrasena) {
        Login.GET("http://api-servidor.example/app/registrarUsuario.php?nombre=Gina&apellidop=Paz&apellidom=Rey&correo="
                + correo + "&numerocelular=5550000007&contrasena=" + contrasena + "&idAndroid=null");
    }

    /** The activity that the last one started, created from its intent, or null when none was started. */
    static Activity next(Activity from) throws Exception {
        Intent intent = started(from);
        return intent == null ? null : open(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
    }

    static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static String title() {
        return String.valueOf(shadowOf(dialog()).getTitle());
    }

    static String message() {
        return String.valueOf(shadowOf(dialog()).getMessage());
    }

    /** Presses a button of the latest dialog: DialogInterface.BUTTON_POSITIVE or BUTTON_NEGATIVE. */
    static void press(int button) {
        dialog().getButton(button).performClick();
        settle();
    }

    /** Stores these credentials in place of any others, as the app does after a sign-in. */
    static void store(String user, String pass) {
        ContentValues row = new ContentValues();
        row.put("User", user);
        row.put("Pass", pass);
        SQLiteDatabase db = new AdminSQLiteOpenHelper(RuntimeEnvironment.getApplication(), "Usuario", null, 1).getWritableDatabase();
        db.delete("cargaUsuario", null, null);
        db.insert("cargaUsuario", null, row);
        db.close();
    }

    /** The stored credentials, each as "user/pass". */
    static List<String> stored() {
        List<String> rows = new ArrayList<>();
        SQLiteDatabase db = new AdminSQLiteOpenHelper(RuntimeEnvironment.getApplication(), "Usuario", null, 1).getWritableDatabase();
        try (Cursor cursor = db.rawQuery("select User, Pass from cargaUsuario", null)) {
            while (cursor.moveToNext()) {
                rows.add(cursor.getString(0) + "/" + cursor.getString(1));
            }
        }
        db.close();
        return rows;
    }
}
