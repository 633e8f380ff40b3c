/*
 * Drives the Login screen against a backend replacement that is restarted before each test,
 * checking what each server answer leads to. An active account gets one stored credentials row and
 * a MapsActivity start. A refused account gets a titled dialog and no navigation. Without location
 * permission, the screen requests it before anything is sent. The signIn helper fills both fields,
 * presses the button and lets the looper settle, so the answer has been handled before any
 * assertion runs.
 */
package com.mirevio.socialalert;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.mirevio.socialalert.backend.BackendServer;

import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Before
    public void setUp() throws Exception {
        App.backend();
    }

    static Login signIn(String correo, String contrasena) {
        Login login = App.open(Login.class, new Intent());
        login.CorreoElectronico.setText(correo);
        login.Contrasena.setText(contrasena);
        login.Inicio.performClick();
        // The AsyncTask runs in place, but its result still reaches the screen through the main
        // looper, so the dialog or started activity only exists after this settle.
        App.settle();
        return login;
    }

    private static void permit() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(ACCESS_FINE_LOCATION);
    }

    @Test
    public void withoutLocationPermissionItAsksAndSendsNothing() {
        // With location permission not granted, the only outcome is the permission request; the
        // absence of any dialog shows that no answer came back to be displayed.
        Login login = signIn("fernando@correo.example", "fer123");
        assertEquals(ACCESS_FINE_LOCATION, shadowOf(login).getLastRequestedPermission().requestedPermissions[0]);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void anActiveAccountReplacesTheStoredCredentialsAndOpensTheMap() {
        permit();
        // A stale row stored first shows that sign-in replaces the stored credentials rather than
        // adding a second row.
        App.store("viejo@correo.example", "viejo");
        Intent maps = App.started(signIn("fernando@correo.example", "fer123"));
        assertEquals(Collections.singletonList("fernando@correo.example/fer123"), App.stored());
        assertEquals(".MapsActivity", maps.getComponent().getShortClassName());
        assertEquals(6, maps.getIntExtra("idUsuario", 0));
        assertEquals("Fernando", maps.getStringExtra("nombre"));
        // With no alarm open, the key is checked only against its shape: account ID 6, a dash and
        // fourteen digits, because the digits vary from run to run.
        assertTrue(maps.getStringExtra("keyUnico"), maps.getStringExtra("keyUnico").matches("6-\\d{14}"));
    }

    @Test
    public void withAnOpenAlarmTheMapGetsItsKey() {
        permit();
        // An alarm for account 6 is opened directly through the backend with a fixed key, so Login
        // must pass that key on instead of making a new one.
        MapsActivity.GET("http://alerts.example/app/crearAlarma.php?idUsuario=6&latitud=19.4&longitud=-99.1&keyUnico=6-01022026100000");
        Intent maps = App.started(signIn("fernando@correo.example", "fer123"));
        assertEquals("6-01022026100000", maps.getStringExtra("keyUnico"));
    }

    @Test
    public void refusedAccountsAreToldAndStayOnLogin() {
        permit();
        // Each row holds an address, a password and the expected dialog title; the last row pairs
        // a known address with a wrong password.
        String[][] cases = {
                {"bruno@correo.example", "bruno123", "Usted esta bloqueado"},
                {"carla@correo.example", "carla123", "Suspendido"},
                {"diego@correo.example", "diego123", "Suspendido"},
                {"elena@correo.example", "elena123", "Este dispositivo es diferente al registrado"},
                {"ana@correo.example", "otra", "Usted no esta agregado"}};
        for (String[] c : cases) {
            Login login = signIn(c[0], c[1]);
            assertEquals(c[0], c[2], App.title());
            assertNull(c[0], App.started(login));
        }
        // None of the refused attempts may leave credentials stored.
        assertTrue(App.stored().isEmpty());
    }

    @Test
    public void aLostConnectionIsToldAsSuch() {
        permit();
        // Stopping the backend makes the request fail, which the screen must report with the
        // "Oops" title instead of navigating.
        BackendServer.stop();
        assertNull(App.started(signIn("fernando@correo.example", "fer123")));
        assertEquals("Oops", App.title());
    }

    @Test
    public void linksOpenRegistrationAndRecovery() {
        Login login = App.open(Login.class, new Intent());
        login.Registrar.performClick();
        assertEquals(".RegistroUsuario", App.startedClass(login));
        login.Olvide.performClick();
        assertEquals(".OlvideContrasena", App.startedClass(login));
    }
}
