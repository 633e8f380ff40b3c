/*
 * Start-up screen that logs in again with credentials saved on the device and then routes the
 * user. After the title animation starts, consultaUsuario clears the cache and reads the
 * cargaUsuario table. With no row it opens Login; otherwise the loginDos task sends the stored
 * address, password and Android ID to the server. The reply fills the user fields and, depending
 * on status, either shows a dialog or starts verificarDatosAlarma. That task opens MapsActivity
 * with those fields and a keyUnico that is either returned by the server or built from idUsuario
 * and idAlerta. Each step writes fields the next one reads, so the tasks must run in this order.
 */
package com.mirevio.socialalert;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;

public class PantallaInicial extends Activity {
    TextView titulo1,titulo2;
    String idAndroid;
    String Usuario,Contrasena;
    /**
     * Parts of the launch time, each zero-padded by its format; onCreate combines them into
     * idAlerta.
     */
    String anio,mes,dia,hora,minuto,segundo;
    String idAlerta;
    /**
     * Counts the rows read from cargaUsuario. It is never reset, so it relies on consultaUsuario
     * running once per activity.
     */
    int contador = 0;
    String url;
    int idUsuario;
    String nombre;
    String apellidop;
    String apellidom;
    String keyfb;
    /**
     * keyUnico comes from the server; okay holds the last respuesta read by verificarDatosAlarma.
     */
    String keyUnico,okay;
    String numerocelular;
    String correo;
    String pass;
    int status;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pantalla_inicial);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Lets the layout draw behind the status bar while keeping the insets stable.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);

        // Device identifier, sent as idAndroid with the login request.
        idAndroid = Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID);
        System.out.println("ENTRE A PANTALLA INICIO");
        // obtiene un string de fecha actual
        Date fecha0 = new Date();
        SimpleDateFormat formateadorDia = new SimpleDateFormat("dd");

        SimpleDateFormat formateadorMes = new SimpleDateFormat("MM");

        SimpleDateFormat formateadorAnio = new SimpleDateFormat("yyyy");

        SimpleDateFormat formateadorHora = new SimpleDateFormat("HH");

        SimpleDateFormat formateadorMinuto = new SimpleDateFormat("mm");

        SimpleDateFormat formateadorSegundo = new SimpleDateFormat("ss");

        anio = formateadorAnio.format(fecha0.getTime());
        mes = formateadorMes.format(fecha0.getTime());
        dia = formateadorDia.format(fecha0.getTime());
        hora = formateadorHora.format(fecha0.getTime());
        minuto = formateadorMinuto.format(fecha0.getTime());
        segundo = formateadorSegundo.format(fecha0.getTime());

        // 15 characters: a dash, then ddMMyyyyHHmmss, two digits per part except the four-digit
        // year, so a time of 9:05:07 ends it with "090507". It is fixed when the screen is created
        // and is later prefixed by idUsuario to make a fallback keyUnico.
        idAlerta = "-" + dia + mes + anio + hora + minuto + segundo;

        titulo1 = findViewById(R.id.titulo1);
        titulo2 = findViewById(R.id.titulo2);
        AnimacionUno();
    }
    public void AnimacionUno(){
        Animation animacion = AnimationUtils.loadAnimation(this.getApplicationContext(), R.anim.animacion);

        titulo1.startAnimation(animacion);
        titulo2.startAnimation(animacion);

        // The lookup starts right away and does not wait for the animation to end.
        consultaUsuario();
    }

    /**
     * Runs the GET on the calling thread and returns the body as one string. Failures are printed
     * and leave "", and a missing body gives "Did not work!". Callers can tell these apart only by
     * how JSON parsing then fails.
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
     * Concatenates the lines without separators and closes the stream even when a read fails.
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
     * Back sends the user to the home screen in a new task instead of going back. This activity is
     * not finished, and returning false reports the key as not handled.
     */
    public boolean onKeyDown(int keycode, KeyEvent ev) {
        if (keycode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
        return false;
    }

    /**
     * Reads the stored credentials and picks the next screen. It must run on the main thread,
     * since it starts activities and an AsyncTask.
     */
    public void consultaUsuario(){
        try {
            // Clears the app cache directory before anything else; a failure is ignored.
            trimCache(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Opens the local database named Usuario, version 1, through the app's helper.
        AdminSQLiteOpenHelper admin = new AdminSQLiteOpenHelper(this, "Usuario", null, 1);
        SQLiteDatabase db = admin.getWritableDatabase();

        Cursor fila = db.rawQuery("select *  from cargaUsuario", null);
        System.out.println("# " + fila.getCount());


        int num = 1;
        // Each row overwrites Usuario and Contrasena, so with several rows the last one wins.
        // Columns 1 and 2 are taken as the address and the password.
        while (fila.moveToNext()) {
            System.out.println(num + " " + fila.getString(0));
            System.out.println(num + " " + fila.getString(1));

            Usuario = fila.getString(1);
            Contrasena = fila.getString(2);
            num++;
            contador++;
        }
        fila.close();

        // No stored row means going to Login. The two conditions cover every value of contador, so
        // exactly one branch runs.
        if (contador<=0) {
            System.out.println("Vale 0");
            PantallaInicial.this.startActivity(new Intent(PantallaInicial.this, Login.class));
        }

        if (contador>0) {
            System.out.println("Mas de 0, " + contador);
            // The stored address and password are URL-encoded as query values; the Android ID is
            // appended as read.
            url = "http://api-servidor.example/app/loginVersion2.php?Correo=" + URLEncoder.encode(Usuario) + "&Contrasena=" + URLEncoder.encode(Contrasena) + "&llave=YOUR_API_KEY&idAndroid=" + idAndroid;
            new loginDos().execute(url);
        }
        // Closing the database here is fine because the task only uses the url string built above.
        db.close();
    }

    /**
     * Its onPostExecute is the only place that sets idUsuario, nombre, keyfb and the other user
     * fields that verificarDatosAlarma reads later.
     */
    private class loginDos extends AsyncTask<String, Void, String> {
        ProgressDialog pDialog;

        @Override
        protected String doInBackground(String... urls) {
            return GET(urls[0]);
        }
        @Override
        protected void onPostExecute(String result) {

            try {
                JSONArray json = new JSONArray(result);


                // All fields come from the first array element and are read before the length
                // check. So an empty array or a missing key throws JSONException here and goes to
                // the catch below.
                idUsuario = json.getJSONObject(0).getInt("idUsuario");
                nombre = json.getJSONObject(0).getString("nombre");
                apellidop = json.getJSONObject(0).getString("apellidop");
                apellidom = json.getJSONObject(0).getString("apellidom");
                keyfb = json.getJSONObject(0).getString("keyfb");
                numerocelular = json.getJSONObject(0).getString("numerocelular");
                correo = json.getJSONObject(0).getString("correo");
                pass = json.getJSONObject(0).getString("contrasena");
                status = json.getJSONObject(0).getInt("status");

                System.out.println("Nombre-: "+nombre);
                System.out.println("Largo: "+json.length());

                if (json.length() <= 0) {
                    System.out.println("No hay registros");
                }
                else {
                    System.out.println("idUsuario: "+idUsuario);
                    System.out.println("Nombre: "+nombre);
                    System.out.println("Usuario: "+correo);
                    System.out.println("Key: "+keyfb);
                    System.out.println("Status: "+status);

                    // The status checks are separate ifs. 9 and 1 both lead to the alarm check, 9
                    // only after its dialog is accepted. 0 goes back to Login on accept. Any other
                    // value does nothing beyond closing the spinner.
                    if (status == 9) {
                        PantallaInicial.this.runOnUiThread(new Runnable() {
                            public void run() {
                                AlertDialog.Builder builder = new AlertDialog.Builder(PantallaInicial.this);
                                builder.setTitle("Usuario DEMO");
                                builder.setMessage("La cuenta se encuentra en DEMO de 3 días, llame al numero: 555 000 0000 para continuar su registro.");
                                builder.setCancelable(false);
                                builder.setPositiveButton(
                                        "Aceptar",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {

                                                // This task starts from the button callback, after
                                                // this onPostExecute has finished and its spinner is
                                                // gone.
                                                url = "http://api-servidor.example/app/verificarAlarma.php?idUsuario=" + URLEncoder.encode(idUsuario+"");
                                                System.out.println("LIGA URL: " + url);
                                                new verificarDatosAlarma().execute(url);
                                            }
                                        });
                                builder.show();
                            }
                        });
                    }
                    if (status == 0) {
                        PantallaInicial.this.runOnUiThread(new Runnable() {
                            public void run() {
                                AlertDialog.Builder builder = new AlertDialog.Builder(PantallaInicial.this);
                                builder.setTitle("Suspendido");
                                builder.setMessage("La cuenta se encuentra en un estátus de suspención, llame al numero: 555 000 0000 para continuar su registro.");
                                builder.setCancelable(false);
                                builder.setPositiveButton(
                                        "Aceptar",
                                        new DialogInterface.OnClickListener() {

                                            public void onClick(DialogInterface dialog, int which) {
                                                Intent intent = new Intent(PantallaInicial.this, Login.class);
                                                startActivity(intent);
                                            }
                                        });
                                builder.show();
                            }
                        });
                    }
                    if (status == 1) {
                        // idUsuario is turned into text before encoding. Digits pass through
                        // unchanged, so 42 stays "42".
                        url = "http://api-servidor.example/app/verificarAlarma.php?idUsuario=" + URLEncoder.encode(idUsuario+"");
                        System.out.println("LIGA URL: " + url);
                        new verificarDatosAlarma().execute(url);
                    }
                }
            } catch (JSONException e) {
                System.out.println("Largo "+result.length());

                // When parsing fails, the length of the raw reply picks the dialog. Exactly 10
                // characters gives the device-mismatch dialog, an empty string (from a failed GET)
                // the connection dialog, and anything else the not-registered dialog. Every choice
                // leads to Login on accept.
                if (result.length()==10) {
                    PantallaInicial.this.runOnUiThread(new Runnable() {
                        public void run() {
                            AlertDialog.Builder builder = new AlertDialog.Builder(PantallaInicial.this);
                            builder.setTitle("Este dispositivo es diferente al registrado");
                            builder.setMessage("Si usted cambio de dispositivo o actualizo el sistema operativo comuniquese al: 555 000 0000.");
                            builder.setCancelable(false);
                            builder.setPositiveButton(
                                    "Aceptar",
                                    new DialogInterface.OnClickListener() {

                                        public void onClick(DialogInterface dialog, int which) {
                                            Intent intent = new Intent(PantallaInicial.this, Login.class);
                                            startActivity(intent);
                                        }
                                    });
                            builder.show();
                        }
                    });

                } else {
                    PantallaInicial.this.runOnUiThread(new Runnable() {
                        public void run() {
                            AlertDialog.Builder builder = new AlertDialog.Builder(PantallaInicial.this);
                            // result is effectively final, which lets this inner class read it.
                            builder.setTitle(result.isEmpty() ? "Oops" : "Usted no esta agregado/Los datos no coiciden");
                            builder.setMessage(result.isEmpty() ? "Por favor verifique su conección a internet, si el problema continua contacte con el administrador." : "Por favor contacte con el administrador.");
                            builder.setCancelable(false);
                            builder.setPositiveButton(
                                    "Aceptar",
                                    new DialogInterface.OnClickListener() {

                                        public void onClick(DialogInterface dialog, int which) {
                                            Intent intent = new Intent(PantallaInicial.this, Login.class);
                                            startActivity(intent);
                                        }
                                    });
                            builder.show();
                        }
                    });
                    System.out.println("No hay registros");
                    System.out.println("Error: " + e);
                }
                e.printStackTrace();
            }  catch (Exception e) {
                // Other errors are only printed; the spinner is still dismissed.
                e.printStackTrace();

            }

            // Runs after every path. The spinner cannot be cancelled, so skipping this would leave
            // the screen blocked.
            pDialog.dismiss();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Built before doInBackground so onPostExecute can dismiss the same dialog.
            pDialog = new ProgressDialog(PantallaInicial.this);
            pDialog.setCancelable(false);
            pDialog.setMessage("Buscando, espere por favor...");
            pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            pDialog.show();
        }

    }

    /**
     * Second step: asks the server about the user's alarm and opens MapsActivity with the fields
     * that loginDos stored.
     */
    private class verificarDatosAlarma extends AsyncTask<String, Void, String> {
        ProgressDialog pDialog;

        @Override
        protected String doInBackground(String... urls) {
            return GET(urls[0]);
        }
        @Override
        protected void onPostExecute(String result) {

            try {
                System.out.println("Result: "+result);
                JSONArray json = new JSONArray(result);

                okay = json.getJSONObject(0).getString("respuesta");

                System.out.println("Largo: "+json.length());
                System.out.println("Okay: "+okay);


                // NoExiste means there is no key from the server, so keyUnico is built here as
                // idUsuario followed by idAlerta. For example, 42 gives "42-" followed by the 14
                // launch digits.
                if (okay.equals("NoExiste")) {
                    Intent intent = new Intent(PantallaInicial.this, MapsActivity.class);
                    intent.putExtra("idUsuario", idUsuario);
                    intent.putExtra("nombre", nombre);
                    intent.putExtra("apellidop", apellidop);
                    intent.putExtra("apellidom", apellidom);
                    intent.putExtra("keyfb", keyfb);
                    intent.putExtra("keyUnico", idUsuario+idAlerta);
                    intent.putExtra("numerocelular", numerocelular);
                    intent.putExtra("correo", correo);
                    intent.putExtra("contrasena", pass);
                    intent.putExtra("status", status);

                    PantallaInicial.this.startActivity(intent);
                }
                // OK uses the server's keyUnico instead; all other extras match the NoExiste
                // branch. A respuesta that matches neither opens nothing.
                if (okay.equals("OK")) {

                    keyUnico = json.getJSONObject(0).getString("keyUnico");

                    Intent intent = new Intent(PantallaInicial.this, MapsActivity.class);
                    intent.putExtra("idUsuario", idUsuario);
                    intent.putExtra("nombre", nombre);
                    intent.putExtra("apellidop", apellidop);
                    intent.putExtra("apellidom", apellidom);
                    intent.putExtra("keyfb", keyfb);
                    intent.putExtra("keyUnico", keyUnico);
                    intent.putExtra("numerocelular", numerocelular);
                    intent.putExtra("correo", correo);
                    intent.putExtra("contrasena", pass);
                    intent.putExtra("status", status);

                    PantallaInicial.this.startActivity(intent);
                }

            } catch (JSONException e) {

                // A bad reply or no connection shows a dialog whose button only closes it, leaving
                // the user on this screen.
                PantallaInicial.this.runOnUiThread(new Runnable() {
                    public void run() {
                        AlertDialog.Builder builder = new AlertDialog.Builder(PantallaInicial.this);
                        builder.setTitle("Oops");
                        builder.setMessage("Por favor verifique su conección a internet, si el problema continua contacte con el administrador.");
                        builder.setCancelable(false);
                        builder.setPositiveButton(
                                "Aceptar",
                                new DialogInterface.OnClickListener() {

                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                });
                        builder.show();
                    }
                });
                System.out.println("No hay registros");
                System.out.println("Error: " + e);
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            pDialog.dismiss();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(PantallaInicial.this);
            pDialog.setCancelable(false);
            pDialog.setMessage("Comprobando datos, espere por favor...");
            pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            pDialog.show();
        }

    }

    /**
     * Deletes the whole cache directory, the directory itself included. Every exception is
     * swallowed, so callers never learn of a failure.
     */
    public static void trimCache(Context context) {
        try {
            File dir = context.getCacheDir();
            if (dir != null && dir.isDirectory()) {
                deleteDir(dir);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Works depth-first: children are removed before their directory, since a non-empty directory
     * cannot be deleted. The first child that fails stops the walk and returns false, leaving the
     * rest in place. A plain file is simply deleted.
     */
    public static boolean deleteDir(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
        }
        return dir.delete();
    }
}
