package com.mirevio.socialalert;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.Manifest.permission.CALL_PHONE;
import static android.location.LocationManager.GPS_PROVIDER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.mirevio.socialalert.backend.BackendServer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLocationManager;

@RunWith(RobolectricTestRunner.class)
public class MapsActivityTest {
    /**
     * The Firebase key of the node that the app writes for account 6; it reaches the screen as the
     * "keyfb" extra.
     */
    static final String KEYFB = "-KfFernando6";
    private final Application app = RuntimeEnvironment.getApplication();
    private final DatabaseReference ubicaciones = FirebaseDatabase.getInstance().getReference().child("Ubicaciones");
    /**
     * Every screen opened through open() is kept here so that tearDown can call cleanup on its
     * adapter.
     */
    private final List<MapsActivity> opened = new ArrayList<>();
    private ShadowLocationManager locations;
    /**
     * The starting timestamp for simulated fixes; each call to move() advances it by one minute.
     */
    private long time = System.currentTimeMillis();

    @Before
    public void setUp() throws Exception {
        App.backend();
        // Writing null under the key deletes the node, so each test starts with no alarm data left
        // over from an earlier one.
        ubicaciones.updateChildren(Collections.singletonMap(KEYFB, null));
        locations = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        // GPS starts enabled; a test that needs it off disables it before opening the screen.
        locations.setProviderEnabled(GPS_PROVIDER, true);
    }

    @After
    public void tearDown() {
        for (MapsActivity maps : opened) {
            maps.adapter.cleanup();
        }
    }

    /** MapsActivity for the account 6, opened with the extras that Login puts when no alarm is open. */
    private MapsActivity open(boolean permitted) {
        // Permission is granted before the activity is created, so the screen already has it
        // during setup; passing false grants nothing here.
        if (permitted) {
            shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION);
        }
        MapsActivity maps = App.open(MapsActivity.class, extras());
        opened.add(maps);
        return maps;
    }

    private static Intent extras() {
        return new Intent()
                .putExtra("idUsuario", 6).putExtra("nombre", "Fernando").putExtra("apellidop", "Cruz")
                .putExtra("apellidom", "Mora").putExtra("keyfb", KEYFB).putExtra("keyUnico", "6-01022026100000")
                .putExtra("numerocelular", "5550000006").putExtra("correo", "fernando@correo.example")
                .putExtra("contrasena", "fer123").putExtra("status", 1);
    }

    private void move(double latitude, double longitude) {
        Location location = new Location(GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        // Each fix is stamped one minute after the previous one, so successive fixes always carry
        // increasing times.
        time += 60000;
        location.setTime(time);
        locations.simulateLocation(location);
        App.settle();
    }

    /**
     * Opens the screen, gives it a first fix at 19.4326, -99.1332, then presses the panic button
     * and confirms, leaving an alarm open for the rest of the test.
     */
    private MapsActivity raiseAlarm() {
        MapsActivity maps = open(true);
        move(19.4326, -99.1332);
        maps.Boton.performClick();
        App.press(DialogInterface.BUTTON_POSITIVE);
        return maps;
    }

    /** The node Ubicaciones/<keyfb> as the app's Note reads it. */
    private Note node() {
        // A one-element array lets the anonymous listener hand its value out, since a local
        // variable it captures must be effectively final. The element stays null when the node
        // doesn't exist.
        Note[] seen = new Note[1];
        ValueEventListener reader = new ValueEventListener() {
            public void onDataChange(DataSnapshot snapshot) {
                seen[0] = snapshot.getValue(Note.class);
            }

            public void onCancelled(DatabaseError error) {
            }
        };
        // The listener stays attached only long enough for the looper to deliver the current
        // value, then is removed so it doesn't fire on later writes.
        ubicaciones.child(KEYFB).addValueEventListener(reader);
        App.settle();
        ubicaciones.child(KEYFB).removeEventListener(reader);
        return seen[0];
    }

    /**
     * Writes one field of the node the way the operator side would, then settles so the screen's
     * listeners handle the change.
     */
    private void operator(String key, String value) {
        ubicaciones.child(KEYFB).updateChildren(Collections.singletonMap(key, value));
        App.settle();
    }

    @Test
    public void mapMovesToMyLocation() {
        MapsActivity maps = open(true);
        // The loading dialog stays up until the first fix arrives.
        assertTrue(maps.progressDialogCargando.isShowing());
        move(19.4326, -99.1332);
        // The map fragment's view is cast to a TextView, whose text records the camera position;
        // after the fix it must contain these coordinates at zoom 19.
        TextView panel = (TextView) maps.getSupportFragmentManager().findFragmentById(R.id.map).getView();
        assertTrue(panel.getText().toString(), panel.getText().toString().contains("19.4326,-99.1332 zoom 19"));
        assertFalse(maps.progressDialogCargando.isShowing());
    }

    @Test
    public void withoutPermissionOrGpsItAsksForThem() {
        locations.setProviderEnabled(GPS_PROVIDER, false);
        MapsActivity maps = open(false);
        assertEquals(ACCESS_FINE_LOCATION, shadowOf(maps).getLastRequestedPermission().requestedPermissions[0]);
        List<String> started = new ArrayList<>();
        // Every started activity is drained because the screen may start more than one; the GPS
        // settings screen only has to be among them.
        for (Intent intent = shadowOf(maps).getNextStartedActivity(); intent != null; intent = shadowOf(maps).getNextStartedActivity()) {
            started.add(intent.getAction());
        }
        assertTrue(started.toString(), started.contains(Settings.ACTION_LOCATION_SOURCE_SETTINGS));

        // After request 1000 is denied, pressing back on the loading dialog must close it.
        maps.onRequestPermissionsResult(1000, new String[]{ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_DENIED});
        maps.progressDialogCargando.onBackPressed();
        assertFalse(maps.progressDialogCargando.isShowing());
    }

    @Test
    public void locationListenersAreNeitherDoubledNorLeftBehind() {
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION, CALL_PHONE);
        ActivityController<MapsActivity> screen = Robolectric.buildActivity(MapsActivity.class, extras()).setup();
        // A CALL_PHONE result under code 1000 arrives after setup. There must still be exactly one
        // GPS listener, and destroying the screen must remove it.
        screen.get().onRequestPermissionsResult(1000, new String[]{CALL_PHONE}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(1, locations.getLocationUpdateListeners(GPS_PROVIDER).size());
        screen.destroy();
        assertTrue(locations.getLocationUpdateListeners(GPS_PROVIDER).isEmpty());
    }

    @Test
    public void panicButtonRaisesTheAlarm() {
        MapsActivity maps = open(true);
        move(19.4326, -99.1332);
        maps.Boton.performClick();
        // Answering no to the confirmation must write nothing to Firebase.
        App.press(DialogInterface.BUTTON_NEGATIVE);
        assertNull(node());

        maps.Boton.performClick();
        assertEquals("Importante", App.title());
        App.press(DialogInterface.BUTTON_POSITIVE);

        // The backend's alarm stored under the screen's keyUnico records the last fix's
        // coordinates as strings.
        BackendServer.Alarm alarm = BackendServer.alarm(maps.keyUnico);
        assertEquals("19.4326", alarm.latitud);
        assertEquals("-99.1332", alarm.longitud);
        Note note = node();
        assertEquals("1", note.getstatus());
        assertEquals("0", note.getstatusAtencion());
        // status_statusAtencion joins the two fields with an underscore, so status 1 and
        // statusAtencion 0 give "1_0".
        assertEquals("1_0", note.getstatus_statusAtencion());
        assertEquals("5550000006", note.getNumerocel());
        assertEquals(R.drawable.on, shadowOf(maps.Boton.getBackground()).getCreatedFromResId());
    }

    @Test
    public void cardFollowsTheAlarmState() {
        MapsActivity maps = raiseAlarm();
        View card = ((RecyclerView) maps.findViewById(R.id.recyclerView)).getChildAt(0);
        assertEquals("Fernando", ((TextView) card.findViewById(R.id.nombre)).getText().toString());
        assertEquals("5550000006", ((TextView) card.findViewById(R.id.numerocel)).getText().toString());
        // While an alarm is open, a second GPS listener sits beside the base one; ending the alarm
        // below brings the count back to one.
        assertEquals(2, locations.getLocationUpdateListeners(GPS_PROVIDER).size());
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(ExampleService.class.getName(), service.getComponent().getClassName());
        assertEquals("Activo", service.getStringExtra("inputExtra"));

        // Values 9 and 10 of statusAtencion each put their own message in TextoDos.
        operator("statusAtencion", "9");
        assertEquals("se acepto la solictud de ayuda\nen breve llegarán a auxiliarlo", maps.TextoDos.getText().toString());
        operator("statusAtencion", "10");
        assertEquals("la ayuda a llegado al lugar. ", maps.TextoDos.getText().toString());

        // Setting status to 0 ends the alarm: the button turns off, TextoTres appears, the extra
        // listener is removed and ExampleService is stopped.
        operator("status", "0");
        assertEquals(R.drawable.off, shadowOf(maps.Boton.getBackground()).getCreatedFromResId());
        assertEquals(View.VISIBLE, maps.TextoTres.getVisibility());
        assertEquals(1, locations.getLocationUpdateListeners(GPS_PROVIDER).size());
        assertEquals(ExampleService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void newPlacesGoToTheHistory() {
        MapsActivity maps = raiseAlarm();
        // A fix taken while the alarm is open is appended to the alarm's history as "lat,lng" and
        // copied to the node. The first fix, from raiseAlarm, is not in the history.
        move(19.44, -99.14);
        assertEquals(Collections.singletonList("19.44,-99.14"), BackendServer.alarm(maps.keyUnico).historial);
        Note note = node();
        // A delta of 0 demands the exact doubles that were sent.
        assertEquals(19.44, note.getlatitud(), 0);
        assertEquals(-99.14, note.getlongitud(), 0);
    }

    @Test
    public void callButtonCalls911() {
        MapsActivity maps = open(true);
        // The first press, without CALL_PHONE, only requests the permission; the second press,
        // after it is granted, must dial 911 directly.
        maps.Llamar.performClick();
        assertEquals(CALL_PHONE, shadowOf(maps).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(app).grantPermissions(CALL_PHONE);
        maps.Llamar.performClick();
        Intent call = shadowOf(maps).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:911", call.getDataString());
    }

    @Test
    public void signOutForgetsTheCredentials() {
        // One stored row stands for a signed-in user. Declining the sign-out dialog must keep the
        // row; confirming must delete it and start Login.
        App.store("fernando@correo.example", "fer123");
        MapsActivity maps = open(true);
        maps.Cerrar.performClick();
        App.press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(1, App.stored().size());

        maps.Cerrar.performClick();
        App.press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(App.stored().isEmpty());
        assertEquals(Login.class.getName(), shadowOf(maps).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backKeyGoesToTheHomeScreen() {
        // The back key is checked on three screens: MapsActivity, Login and PantallaInicial. On
        // each, it must start an intent with the home category.
        Activity[] screens = {open(true), App.open(Login.class, new Intent()), App.open(PantallaInicial.class, new Intent())};
        for (Activity screen : screens) {
            screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            assertTrue(screen.toString(), App.started(screen).hasCategory(Intent.CATEGORY_HOME));
        }
    }
}
