/*
 * Runs the registration screen end to end. A new account is created, the success dialog leads to
 * Login, and signing in there shows the DEMO notice, stores the credentials and opens MapsActivity
 * with status 9. It also checks that a blank field and an address already in use are refused.
 */
package com.mirevio.socialalert;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;

import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RegistroUsuarioTest {

    @Before
    public void setUp() throws Exception {
        App.backend();
    }

    /**
     * Fields are given in form order: name, both surnames, address, phone, password.
     */
    private static RegistroUsuario register(String... fields) {
        RegistroUsuario screen = App.open(RegistroUsuario.class, new Intent());
        screen.Nombre.setText(fields[0]);
        screen.ApellidoP.setText(fields[1]);
        screen.ApellidoM.setText(fields[2]);
        screen.Correo.setText(fields[3]);
        screen.NumeroCel.setText(fields[4]);
        screen.Contrasena.setText(fields[5]);
        screen.Registrar.performClick();
        App.settle();
        return screen;
    }

    @Test
    public void aNewAccountSignsInAsDemo() throws Exception {
        // The password contains a space, so the later successful sign-in shows that the server
        // received it intact through URL encoding.
        RegistroUsuario screen = register("Gina", "Paz", "Rey", "gina@correo.example", "5550000007", "gina 123");
        assertEquals("Exito", App.title());
        App.press(DialogInterface.BUTTON_POSITIVE);
        // App.next creates the Login activity from the intent started by the success dialog's
        // button, so the flow continues on a real screen.
        Login login = (Login) App.next(screen);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(ACCESS_FINE_LOCATION);
        login.CorreoElectronico.setText("gina@correo.example");
        login.Contrasena.setText("gina 123");
        login.Inicio.performClick();
        App.settle();
        assertEquals("Usuario DEMO", App.title());
        App.press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Collections.singletonList("gina@correo.example/gina 123"), App.stored());
        Intent maps = App.started(login);
        assertEquals(".MapsActivity", maps.getComponent().getShortClassName());
        assertEquals(9, maps.getIntExtra("status", 0));
        assertEquals("5550000007", maps.getStringExtra("numerocelular"));
    }

    @Test
    public void emptyFieldsAndTakenAddressesAreRefused() {
        // The blank second surname is caught before any request is made, under the "Atención"
        // title.
        register("Gina", "Paz", "", "gina@correo.example", "5550000007", "gina123");
        assertEquals("Atención", App.title());
        register("Ana", "López", "García", "ana@correo.example", "5550000001", "x");
        assertEquals("El correo ya esta registrado.", App.message());
    }
}
