/*
 * Screen that asks the server to send a forgotten password to an e-mail address. A tap on the send
 * image checks the address length, builds a GET URL and starts the recuperar task. That task shows
 * a spinner, fetches the reply on a worker thread through GET, reads the respuesta field of the
 * first JSON object and shows a matching dialog. The okay field carries that answer from the parse
 * to the branches. Only the OK outcome moves on, to the Login screen, and only once its dialog is
 * accepted.
 */
package com.mirevio.socialalert;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLEncoder;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;

public class OlvideContrasena extends AppCompatActivity implements View.OnClickListener{
    EditText Correo;
    ImageView Enviar;
    /**
     * Holds the last respuesta value and stays null until a reply has been parsed.
     */
    String okay;

    String urlAgregar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_olvide_contrasena);
        // Locks the screen to portrait, so turning the device does not recreate the activity while
        // a request is running.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        Correo = findViewById(R.id.correo);
        Enviar = findViewById(R.id.enviar);
        Enviar.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.enviar) {
            // This is only a length check: anything longer than three characters passes. So "a@b"
            // (3) is rejected and "a@bc" (4) is sent, with no check of the address format.
            if (Correo.getText().toString().length()>3) {

                // The address is URL-encoded so characters such as @ and + reach the server as
                // part of the Correo value instead of splitting the query.
                urlAgregar = "http://api-servidor.example/app/recuperarPassword.php?Correo=" + URLEncoder.encode(Correo.getText().toString());

                System.out.println("Liga: " + urlAgregar);

                // A new task object is needed for each tap, since an AsyncTask instance can be
                // executed only once.
                new recuperar().execute(urlAgregar);
            } else {
                // Warns and sends nothing; the Aceptar button only closes the dialog.
                runOnUiThread(new Runnable() {
                    public void run() {
                        AlertDialog.Builder builder = new AlertDialog.Builder(OlvideContrasena.this);
                        builder.setTitle("Atención");
                        builder.setMessage("Debe ingresar un correo valido.");
                        builder.setCancelable(false);
                        builder.setPositiveButton(
                                "Aceptar",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {

                                    }
                                });
                        builder.show();
                    }
                });
            }
        }
    }



    /**
     * Fetches the URL body as one string on the calling thread, so it must run off the main
     * thread, as doInBackground does. A null body stream yields the marker text "Did not work!".
     * Any protocol or I/O failure is only printed and leaves the empty string. Both results then
     * fail JSON parsing in the caller. The connection manager is shut down in every case.
     */
    public static String GET(String url){
        InputStream inputStream = null;
        String result = "";
        // create HttpClient
        HttpClient httpclient = new DefaultHttpClient();
        try {

            // make GET request to the given URL
            HttpResponse httpResponse = httpclient.execute(new HttpGet(url));

            // receive response as inputStream
            inputStream = httpResponse.getEntity().getContent();

            // convert inputstream to string
            if(inputStream != null) {
                result = convertInputStreamToString(inputStream);
            }else {
                result = "Did not work!";
            }

        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            httpclient.getConnectionManager().shutdown();
        }

        return result;
    }
    /**
     * Joins all lines with their line breaks dropped, e.g. "[{" and "}]" on two lines become
     * "[{}]". JSON still parses because line breaks between tokens are only whitespace. The stream
     * is closed even if reading fails.
     */
    private static String convertInputStreamToString(InputStream inputStream) throws IOException {
        BufferedReader bufferedReader = new BufferedReader( new InputStreamReader(inputStream));
        String line = "";
        String result = "";
        try {
            while((line = bufferedReader.readLine()) != null){
                result += line;
            }
        } finally {
            inputStream.close();
        }
        return result;
    }

    /**
     * Background request for the reminder. onPreExecute, doInBackground and onPostExecute run in
     * that order, and the first and last run on the main thread.
     */
    private class recuperar extends AsyncTask<String, Void, String> {
        ProgressDialog pDialog;

        @Override
        protected String doInBackground(String... urls) {
            // Only the first URL passed to execute is used.
            return GET(urls[0]);
        }
        @Override
        protected void onPostExecute(String result) {

            try {
                System.out.println("Result: " + result);

                // An empty reply, the "Did not work!" marker, or an empty array (at
                // getJSONObject(0)) throws JSONException and ends in the connection-error dialog
                // below.
                JSONArray json = new JSONArray(result);

                okay = json.getJSONObject(0).getString("respuesta");

                System.out.println("Largo: " + json.length());
                System.out.println("Okay: " + okay);


                // The three checks are independent. A respuesta that matches none of them shows
                // nothing and only closes the spinner.
                if (okay.equals("Error")) {
                    OlvideContrasena.this.runOnUiThread(new Runnable() {
                        public void run() {
                            AlertDialog.Builder builder = new AlertDialog.Builder(OlvideContrasena.this);
                            builder.setTitle("Error");
                            builder.setMessage("Compruebe la conexion de internet, intentelo nuevamente.");
                            builder.setCancelable(false);
                            builder.setPositiveButton(
                                    "Aceptar",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {

                                        }
                                    });
                            builder.show();
                        }
                    });
                }
                if (okay.equals("No Existe")) {
                    OlvideContrasena.this.runOnUiThread(new Runnable() {
                        public void run() {
                            AlertDialog.Builder builder = new AlertDialog.Builder(OlvideContrasena.this);
                            builder.setTitle("No existe");
                            builder.setMessage("El correo NO esta registrado.");
                            builder.setCancelable(false);
                            builder.setPositiveButton(
                                    "Aceptar",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {

                                        }
                                    });
                            builder.show();
                        }
                    });
                }
                // Success is the only case that leaves this screen, and only after the user
                // presses Aceptar.
                if (okay.equals("OK")) {
                    OlvideContrasena.this.runOnUiThread(new Runnable() {
                        public void run() {
                            AlertDialog.Builder builder = new AlertDialog.Builder(OlvideContrasena.this);
                            builder.setTitle("Exito");
                            builder.setMessage("Revise su correo electronico ya que le enviaremos su contraseña.");
                            builder.setCancelable(false);
                            builder.setPositiveButton(
                                    "Aceptar",
                                    new DialogInterface.OnClickListener() {

                                        public void onClick(DialogInterface dialog, int which) {

                                            // Starts Login on top of this screen; this activity is
                                            // not finished here.
                                            Intent intent = new Intent(OlvideContrasena.this, Login.class);
                                            startActivity(intent);
                                        }
                                    });
                            builder.show();
                        }
                    });
                }

            } catch (JSONException e) {
                OlvideContrasena.this.runOnUiThread(new Runnable() {
                    public void run() {
                        AlertDialog.Builder builder = new AlertDialog.Builder(OlvideContrasena.this);
                        builder.setTitle("Error");
                        builder.setMessage("Por favor verifique su conección a internet, si el problema continua contacte con el administrador.");
                        builder.setCancelable(false);
                        builder.setPositiveButton(
                                "Aceptar",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {

                                    }
                                });
                        builder.show();
                    }
                });
                System.out.println("No hay registros");
                System.out.println("Error: " + e);
                e.printStackTrace();
            }  catch (Exception e) {
                e.printStackTrace();
            }

            // Must run after every branch. The dialog is not cancelable, so without this call the
            // screen would stay blocked.
            pDialog.dismiss();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Created here, before the request starts, because onPostExecute dismisses this same
            // instance.
            pDialog = new ProgressDialog(OlvideContrasena.this);
            pDialog.setCancelable(false);
            pDialog.setMessage("Enviando solicitud, espere por favor...");
            pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            pDialog.show();
        }

    }
}
