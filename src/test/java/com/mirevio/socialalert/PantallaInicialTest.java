/*
 * Checks where the start screen goes based on stored credentials. With none, it goes to Login.
 * With the credentials of an active account, it goes straight to MapsActivity with the account's
 * extras. For a DEMO account or a refused one, it first shows a titled dialog, then moves on to
 * MapsActivity or back to Login. Each test restarts the backend replacement with its initial
 * accounts.
 */
package com.mirevio.socialalert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PantallaInicialTest {

    @Before
    public void setUp() throws Exception {
        App.backend();
    }

    private static PantallaInicial splash() {
        // Opened with the launcher's MAIN intent, the same way the system starts the app.
        return App.open(PantallaInicial.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
    }

    @Test
    public void withoutStoredCredentialsItTrimsTheCacheAndGoesToLogin() throws Exception {
        File old = new File(RuntimeEnvironment.getApplication().getCacheDir(), "viejo.tmp");
        assertTrue(old.createNewFile());
        // Only create() runs here. By then, a cache file made beforehand must be gone, the title
        // must have an animation set, and Login must have been started.
        PantallaInicial splash = Robolectric.buildActivity(PantallaInicial.class).create().get();
        assertNotNull(splash.titulo1.getAnimation());
        assertFalse(old.exists());
        assertEquals(".Login", App.startedClass(splash));
    }

    @Test
    public void storedCredentialsOfAnActiveAccountOpenTheMap() {
        App.store("fernando@correo.example", "fer123");
        Intent maps = App.started(splash());
        assertEquals(".MapsActivity", maps.getComponent().getShortClassName());
        assertEquals(6, maps.getIntExtra("idUsuario", 0));
        assertEquals("-KfFernando6", maps.getStringExtra("keyfb"));
        assertEquals("5550000006", maps.getStringExtra("numerocelular"));
        assertEquals(1, maps.getIntExtra("status", -1));
        assertTrue(maps.getStringExtra("keyUnico"), maps.getStringExtra("keyUnico").matches("6-\\d{14}"));
    }

    @Test
    public void aDemoAccountIsToldAndGoesOnToTheMap() {
        // The account is registered through the backend first, so it exists as a DEMO account
        // bound to this device before its credentials are stored.
        App.register("gina@correo.example", "gina123");
        App.store("gina@correo.example", "gina123");
        PantallaInicial splash = splash();
        assertEquals("Usuario DEMO", App.title());
        App.press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(".MapsActivity", App.startedClass(splash));
    }

    @Test
    public void otherAnswersAreToldAndGoBackToLogin() {
        String[][] cases = {
                {"carla@correo.example", "carla123", "Suspendido"},
                {"elena@correo.example", "elena123", "Este dispositivo es diferente al registrado"},
                {"ana@correo.example", "otra", "Usted no esta agregado/Los datos no coiciden"}};
        for (String[] c : cases) {
            App.store(c[0], c[1]);
            PantallaInicial splash = splash();
            assertEquals(c[2], App.title());
            App.press(DialogInterface.BUTTON_POSITIVE);
            assertEquals(c[2], ".Login", App.startedClass(splash));
        }
    }
}
