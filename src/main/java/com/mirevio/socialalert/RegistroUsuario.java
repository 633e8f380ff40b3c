/*
 * Creates a user account from a form. The six fields are checked for blank input and sent as query
 * parameters of a GET request, together with the device's Android ID, and the JSON answer decides
 * which dialog the user sees. The click handler builds the URL and hands it to an AsyncTask. That
 * task shows a blocking spinner first, calls Login.GET in the background, then reads "respuesta"
 * from the first element of the answer and closes the spinner. A successful answer opens the Login
 * screen once the user accepts the dialog.
 */
package com.mirevio.socialalert;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;

public class RegistroUsuario extends AppCompatActivity implements View.OnClickListener {
    EditText Nombre, ApellidoP, ApellidoM, Correo, NumeroCel, Contrasena;
    ImageView Registrar;
    /**
     * okay holds the last server answer; idAndroid is read once in onCreate and appended to every
     * registration URL.
     */
    String okay, idAndroid, urlAgregar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registro_usuario);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        idAndroid = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

        Nombre = findViewById(R.id.nombre);
        ApellidoP = findViewById(R.id.apellidop);
        ApellidoM = findViewById(R.id.apellidom);
        Correo = findViewById(R.id.correo);
        NumeroCel = findViewById(R.id.numerocel);
        Contrasena = findViewById(R.id.contrasena);
        Registrar = findViewById(R.id.registrar);
        Registrar.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.registrar) {
            // Fields are checked in form order, and the first blank one stops the request. Because
            // of trim(), a field holding only spaces counts as blank, while " a " is sent with its
            // spaces.
            for (EditText campo : new EditText[]{Nombre, ApellidoP, ApellidoM, Correo, NumeroCel, Contrasena}) {
                if (campo.getText().toString().trim().length() == 0) {
                    aviso("Atención", "Debe llenar todos los campos.", null);
                    return;
                }
            }

            // Each user value is URL-encoded so that spaces and symbols stay inside their
            // parameter; for example "gina 123" goes out as "gina+123".
            urlAgregar = "http://api-servidor.example/app/registrarUsuario.php?nombre=" + URLEncoder.encode(Nombre.getText().toString())
                    + "&apellidop=" + URLEncoder.encode(ApellidoP.getText().toString())
                    + "&apellidom=" + URLEncoder.encode(ApellidoM.getText().toString())
                    + "&correo=" + URLEncoder.encode(Correo.getText().toString())
                    + "&numerocelular=" + URLEncoder.encode(NumeroCel.getText().toString())
                    + "&contrasena=" + URLEncoder.encode(Contrasena.getText().toString())
                    + "&idAndroid=" + idAndroid;
            System.out.println("Liga: " + urlAgregar);
            new registrar().execute(urlAgregar);
        }
    }

    /**
     * Shows a dialog that can't be dismissed with back and has a single "Aceptar" button. A null
     * listener makes the button just close the dialog; a listener runs its action when the button
     * is pressed.
     */
    private void aviso(String titulo, String mensaje, DialogInterface.OnClickListener alAceptar) {
        AlertDialog.Builder builder = new AlertDialog.Builder(RegistroUsuario.this);
        builder.setTitle(titulo);
        builder.setMessage(mensaje);
        builder.setCancelable(false);
        builder.setPositiveButton("Aceptar", alAceptar);
        builder.show();
    }

    /**
     * Runs the request off the main thread: doInBackground returns the raw response body from
     * Login.GET, and onPostExecute parses it back on the main thread.
     */
    private class registrar extends AsyncTask<String, Void, String> {
        ProgressDialog pDialog;

        @Override
        protected String doInBackground(String... urls) {
            return Login.GET(urls[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                System.out.println("Result: " + result);
                JSONArray json = new JSONArray(result);
                // Only two answers lead to a dialog, "OK" and "Existe"; for any other value of
                // respuesta the user stays on the form with no message.
                okay = json.getJSONObject(0).getString("respuesta");
                System.out.println("Okay: " + okay);

                if (okay.equals("OK")) {
                    aviso("Exito", "Su cuenta fue creada, inicie sesión para continuar.", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            startActivity(new Intent(RegistroUsuario.this, Login.class));
                        }
                    });
                }
                if (okay.equals("Existe")) {
                    aviso("Atención", "El correo ya esta registrado.", null);
                }
            } catch (JSONException e) {
                aviso("Error", "Por favor verifique su conección a internet, si el problema continua contacte con el administrador.", null);
                System.out.println("Error: " + e);
                e.printStackTrace();
            }

            // This runs after both the success path and the error path, so the spinner opened in
            // onPreExecute is closed in either case.
            pDialog.dismiss();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The spinner can't be cancelled, so the user can't act on the form while the request
            // is in flight.
            pDialog = new ProgressDialog(RegistroUsuario.this);
            pDialog.setCancelable(false);
            pDialog.setMessage("Registrando, espere por favor...");
            pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            pDialog.show();
        }
    }
}
