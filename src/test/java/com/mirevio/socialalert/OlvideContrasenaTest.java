/*
 * Checks the password-recovery screen against the backend replacement. A known address gets a
 * success dialog whose accept button leads to Login. A too-short address is refused by the
 * screen's own check, and an unknown address is refused with the server's answer.
 */
package com.mirevio.socialalert;

import static org.junit.Assert.assertEquals;

import android.content.DialogInterface;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OlvideContrasenaTest {

    @Before
    public void setUp() throws Exception {
        App.backend();
    }

    private static OlvideContrasena send(String correo) {
        OlvideContrasena screen = App.open(OlvideContrasena.class, new Intent());
        screen.Correo.setText(correo);
        screen.Enviar.performClick();
        App.settle();
        return screen;
    }

    @Test
    public void aKnownAddressGetsThePasswordAndGoesBackToLogin() {
        OlvideContrasena screen = send("ana@correo.example");
        assertEquals("Exito", App.title());
        App.press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(".Login", App.startedClass(screen));
    }

    @Test
    public void shortAndUnknownAddressesAreRefused() {
        // The assertion checks the message rather than the title, showing that "a@b" is stopped by
        // the screen's validation text.
        send("a@b");
        assertEquals("Debe ingresar un correo valido.", App.message());
        send("nadie@correo.example");
        assertEquals("No existe", App.title());
    }
}
