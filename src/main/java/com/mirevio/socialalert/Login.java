/*
 * Runs the login screen. Once a location permission is held, a tap on the login image starts the
 * login AsyncTask, sending the typed email and password with the device id. That task fetches with
 * GET off the UI thread and, in onPostExecute, parses a JSON user record into this activity's
 * fields. The record's status picks the outcome: dialogs for 6 and 0. For 1, and for 9 after the
 * user confirms, the typed credentials are saved to the local cargaUsuario table and
 * verificarDatosAlarma starts. That task's reply decides the keyUnico handed to MapsActivity along
 * with the stored user fields.
 */
package com.mirevio.socialalert;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.BufferedReader;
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

public class Login extends AppCompatActivity implements View.OnClickListener {
    EditText CorreoElectronico;
    EditText Contrasena;
    ImageView Inicio;
    TextView Registrar, Olvide;
    /**
     * login.onPostExecute fills keyfb, the name parts, numerocelular, correo, pass, idUsuario and
     * status. verificarDatosAlarma later reads them into the MapsActivity extras, so that task
     * must only start after login has parsed its record.
     */
    String keyfb, hora, minuto, segundo, dia, mes, anio, idAlerta;
    String url, nombre, apellidop, apellidom, okay, keyUnico, correo, pass, numerocelular, idAndroid;
    /**
     * contador is reset to 0 and reused as a row counter each time the status 1 branch runs.
     */
    int idUsuario, status, contador = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // The device's ANDROID_ID is read once here and appended as idAndroid to every login URL
        // built in onClick.
        idAndroid = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

        // Every formatter formats this one Date, so all six parts describe the same instant in the
        // default time zone. Reading the clock once per part could mix values across a second or
        // day boundary.
        Date ahora = new Date();
        SimpleDateFormat formatoDia  = new SimpleDateFormat("dd");
        SimpleDateFormat formatoMes  = new SimpleDateFormat("MM");
        SimpleDateFormat formatoAnio  = new SimpleDateFormat("yyyy");
        SimpleDateFormat formatoHora  = new SimpleDateFormat("HH");
        SimpleDateFormat formatoMinuto  = new SimpleDateFormat("mm");
        SimpleDateFormat formatoSegundo  = new SimpleDateFormat("ss");
        anio = formatoAnio.format(ahora.getTime());
        mes = formatoMes.format(ahora.getTime());
        dia = formatoDia.format(ahora.getTime());
        hora = formatoHora.format(ahora.getTime());
        minuto = formatoMinuto.format(ahora.getTime());
        segundo = formatoSegundo.format(ahora.getTime());


       // idAlerta is a dash followed by ddMMyyyyHHmmss: 1+2+2+4+2+2+2 = 15 characters, since each
       // pattern is zero-padded. It is fixed when the activity is created, not when login
       // succeeds.
       idAlerta = "-"+dia+mes+anio+hora+minuto+segundo;

        CorreoElectronico = findViewById(R.id.correo);
        Contrasena = findViewById(R.id.contra);
        Inicio = findViewById(R.id.inicio);
        Inicio.setOnClickListener(this);
        Registrar = findViewById(R.id.registrar);
        Registrar.setOnClickListener(this);
        Olvide = findViewById(R.id.olvide);
        Olvide.setOnClickListener(this);


    }

    @Override
    public void onClick(View view) {
        switch (view.getId())
        {
            case R.id.inicio:
                // Login goes ahead only when fine or coarse location is granted. With both denied,
                // API 23 and up asks for fine location with request code 1000 and older versions
                // do nothing; the login request is sent only from this else branch, so a later tap
                // sends it.
                if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                        ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
                {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                    {
                        shouldShowRequestPermissionRationale(android.Manifest.permission.ACCESS_FINE_LOCATION);
                        ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION}, 1000);
                    }
                }
                else
                    {
                        // Email and password go through URLEncoder so spaces, ampersands or equals
                        // signs in them cannot split the query string; the one-argument encode
                        // uses the platform default charset.
                        url = "http://app-server.example/app/loginVersion2.php?"+"Correo=" + URLEncoder.encode(CorreoElectronico.getText().toString()) + "&Contrasena=" + URLEncoder.encode(Contrasena.getText().toString())+"&llave=YOUR_API_KEY"+"&idAndroid="+idAndroid;
                        // A new task object is created per tap because an AsyncTask instance can
                        // execute only once.
                        new login().execute(url);
                    }
            break;
            case R.id.registrar:
                    Intent sig = new Intent(this, RegistroUsuario.class);
                    startActivity(sig);
                    break;
            case R.id.olvide:


                Intent recuperar = new Intent(this,OlvideContrasena.class);
                startActivity(recuperar);

                break;

        }
    }

    /**
     * Performs a blocking HTTP GET and returns the whole body as one string. It returns "Did not
     * work!" when the entity has no content stream, and an empty string when
     * ClientProtocolException or IOException is thrown. Only doInBackground calls it, which keeps
     * the network off the main thread. Each call builds its own client, and finally shuts its
     * connection manager down on every path.
     */
    public static String GET(String url) {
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
            if (inputStream != null)
                result = convertInputStreamToString(inputStream);
            else
                result = "Did not work!";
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
     * readLine strips line terminators and the lines are joined with nothing between them, so a
     * reply ending in a newline comes back without it. That is what the length checks in login
     * count; the stream is closed in finally even when readLine throws.
     */
    private static String convertInputStreamToString(InputStream inputStream) throws IOException {
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
        String line = "";
        String result = "";
        try {
            while ((line = bufferedReader.readLine()) != null)
                result += line;
        } finally {
            inputStream.close();
        }
        return result;
    }

    /**
     * Second request, started only from login's status 1 and 9 branches after the user fields are
     * set. Its respuesta value decides which keyUnico MapsActivity receives; any value other than
     * NoExiste or OK opens nothing.
     */
    private class verificarDatosAlarma extends AsyncTask<String, Void, String> {
        ProgressDialog pDialog;

        @Override
        protected String doInBackground(String... urls) {
            return GET(urls[0]);
        }

        @Override
        // onPostExecute displays the results of the AsyncTask.
        protected void onPostExecute(String result) {
            try {
                System.out.println("Result: " + result);
                JSONArray a = new JSONArray(result);
                // Only the first array element is read; an empty array or a missing respuesta key
                // throws JSONException and shows the connection dialog below.
                okay = a.getJSONObject(0).getString("respuesta");
                System.out.println("Largo: " + a.length());
                System.out.println("Okay: " + okay);

                // Here the key is built locally: idUsuario is an int, so idUsuario+idAlerta is
                // string concatenation, e.g. idUsuario 42 gives "42-" followed by the 14 timestamp
                // digits.
                if(okay.equals("NoExiste")){
                    Intent sig = new Intent(Login.this, MapsActivity.class);
                    sig.putExtra("idUsuario", idUsuario);
                    sig.putExtra("nombre", nombre);
                    sig.putExtra("apellidop", apellidop);
                    sig.putExtra("apellidom", apellidom);
                    sig.putExtra("keyfb", keyfb);
                    sig.putExtra("keyUnico", idUsuario+idAlerta);
                    sig.putExtra("numerocelular", numerocelular);
                    sig.putExtra("correo", correo);
                    sig.putExtra("contrasena", pass);
                    sig.putExtra("status", status);
                    startActivity(sig);
                }
                if(okay.equals("OK")){
                    // OK takes keyUnico from the server reply instead; the other extras are the
                    // same as in the NoExiste branch.
                    keyUnico = a.getJSONObject(0).getString("keyUnico");
                    Intent sig = new Intent(Login.this, MapsActivity.class);
                    sig.putExtra("idUsuario", idUsuario);
                    sig.putExtra("nombre", nombre);
                    sig.putExtra("apellidop", apellidop);
                    sig.putExtra("apellidom", apellidom);
                    sig.putExtra("keyfb", keyfb);
                    sig.putExtra("keyUnico", keyUnico);
                    sig.putExtra("numerocelular", numerocelular);
                    sig.putExtra("correo", correo);
                    sig.putExtra("contrasena", pass);
                    sig.putExtra("status", status);
                    startActivity(sig);
                }


            } catch (JSONException e) {
                // onPostExecute already runs on the UI thread, so runOnUiThread runs this dialog
                // code right away.
                Login.this.runOnUiThread(new Runnable() {
                    public void run() {
                        AlertDialog.Builder builder = new AlertDialog.Builder(Login.this);
                        builder.setTitle("Oops");
                        builder.setMessage("Por favor verifique su conección a internet, si el problema continua contacte con el administrador.");
                        builder.setCancelable(false);
                        builder.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                            @Override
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

            // This is reached after either catch, so the spinner from onPreExecute closes whether
            // parsing succeeded or failed.
            pDialog.dismiss();

        }





        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // onPreExecute runs on the UI thread before doInBackground, so pDialog is set by the
            // time onPostExecute dismisses it.
            pDialog = new ProgressDialog(Login.this);
            pDialog.setCancelable(false);
            pDialog.setMessage("Comprobando datos, espere por favor...");
            pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            pDialog.show();
        }
    }

    /**
     * First request: turns the login reply into this activity's user fields, then branches on the
     * account status.
     */
    private class login extends AsyncTask<String, Void, String> {
        ProgressDialog pDialog;

        @Override
        protected String doInBackground(String... urls) {
            return GET(urls[0]);
        }

        @Override
        // onPostExecute displays the results of the AsyncTask.
        protected void onPostExecute(String result) {
            try {
                JSONArray a = new JSONArray(result);
                // Each field is read from element 0 before any check. An empty array, a missing
                // key, or a non-integer idUsuario or status throws JSONException and goes to the
                // catch below; fields read before the failing key keep their new values.
                idUsuario = a.getJSONObject(0).getInt("idUsuario");
                nombre = a.getJSONObject(0).getString("nombre");
                apellidop = a.getJSONObject(0).getString("apellidop");
                apellidom = a.getJSONObject(0).getString("apellidom");
                keyfb= a.getJSONObject(0).getString("keyfb");
                numerocelular= a.getJSONObject(0).getString("numerocelular");
                correo= a.getJSONObject(0).getString("correo");
                pass= a.getJSONObject(0).getString("contrasena");
                status= a.getJSONObject(0).getInt("status");
                System.out.println("Nombre-: " + nombre);
                System.out.println("Largo: " + a.length());


                if (a.length() <= 0) {
                    System.out.println("No hay registros");

                } else {
                    System.out.println("idUsuario: " + idUsuario);
                    System.out.println("Nombre: " + nombre);
                    System.out.println("apellidop: " + apellidop);
                    System.out.println("apellidom: " + apellidom);
                    System.out.println("keyfb: " + keyfb);
                    System.out.println("numerocelular: " + numerocelular);
                    System.out.println("correo: " + correo);
                    System.out.println("Status: " + status);

                    // The status checks are separate ifs, but status holds one value, so at most
                    // one branch runs. Values other than 0, 1, 6 and 9 show nothing and only close
                    // the spinner.
                    if (status == 6) {
                        // blocked account
                        Login.this.runOnUiThread(new Runnable() {
                            public void run() {
                                AlertDialog.Builder builder = new AlertDialog.Builder(Login.this);
                                builder.setTitle("Usted esta bloqueado");
                                builder.setMessage("Ha infringido politicas de seguridad.");
                                builder.setCancelable(false);
                                builder.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                });
                                builder.show();

                            }
                        });
                    }

                    if (status == 9) {
                        // demo account: store credentials and continue after confirmation
                        Login.this.runOnUiThread(new Runnable() {
                            public void run() {
                                AlertDialog.Builder builder = new AlertDialog.Builder(Login.this);
                                builder.setTitle("Usuario DEMO");
                                builder.setMessage("La cuenta se encuentra en DEMO de 3 días, llame al numero: 555 012 3456 para continuar su registro.");
                                builder.setCancelable(false);
                                builder.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // This runs in the Aceptar click handler, after
                                        // onPostExecute has returned. It opens the same Usuario
                                        // database at version 1 as the status 1 branch but inserts
                                        // without deleting earlier rows, so each demo login adds a
                                        // row.
                                        AdminSQLiteOpenHelper admin = new AdminSQLiteOpenHelper(Login.this, "Usuario", null, 1);
                                        SQLiteDatabase bd = admin.getWritableDatabase();

                                        ContentValues registro = new ContentValues();
                                        // The saved values are the text typed into the fields, not
                                        // the correo and pass returned by the server.
                                        registro.put("User", CorreoElectronico.getText().toString());
                                        registro.put("Pass",Contrasena.getText().toString());

                                        bd.insert("cargaUsuario", null, registro);
                                        bd.close();



                                        // idUsuario + "" turns the int into a string so it can be
                                        // encoded into the query.
                                        url = "http://app-server.example/app/verificarAlarma.php?" + "idUsuario=" + URLEncoder.encode(idUsuario + "");
                                        System.out.println("LIGA URL: " + url);
                                        // verificarDatosAlarma reads the fields this task already
                                        // set, so it is started only after the parse above has
                                        // completed.
                                        new verificarDatosAlarma().execute(url);
                                    }
                                });
                                builder.show();

                            }
                        });
                    }


                    if (status == 0) {
                        // suspended account
                        Login.this.runOnUiThread(new Runnable() {
                            public void run() {
                                AlertDialog.Builder builder = new AlertDialog.Builder(Login.this);
                                builder.setTitle("Suspendido");
                                builder.setMessage("La cuenta se encuentra en un estátus de suspención, llame al numero: 555 012 3456 para continuar su registro.");
                                builder.setCancelable(false);
                                builder.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                });

                                builder.show();

                            }
                        });
                    }


                    if (status == 1) {

                        // replace any stored credentials with the current ones
                        AdminSQLiteOpenHelper sql = new AdminSQLiteOpenHelper(Login.this, "Usuario", null, 1);
                        SQLiteDatabase bdusuario = sql.getWritableDatabase();

                        // Every id is read first and the deletes happen afterwards, so the cursor
                        // is not used while rows are removed. The array is sized by getCount, and
                        // contador is both the write index and the final count, e.g. rows with ids
                        // 3 and 7 give guardarValores {3, 7} and contador 2.
                        Cursor fila = bdusuario.rawQuery("select *  from cargaUsuario", null);
                        System.out.println("# "+fila.getCount());
                        int guardarValores[] = new int[fila.getCount()];
                        int cont =1;
                        contador = 0;
                        while (fila.moveToNext())
                        {
                            System.out.println(cont+" Para borar "+fila.getString(0));
                            System.out.println(cont+" Para borar "+fila.getString(1));
                            guardarValores[contador] = fila.getInt(0);
                            System.out.println("Almacena: "+guardarValores[contador]);
                            cont++;
                            contador++;

                        }
                        // The cursor and database are closed before the deletes, and each delete
                        // opens and closes its own connection.
                        fila.close();
                        bdusuario.close();

                        for(int indice  = 0; indice<contador;indice++){
                            AdminSQLiteOpenHelper admin = new AdminSQLiteOpenHelper(Login.this, "Usuario", null, 1);
                            SQLiteDatabase bd = admin.getWritableDatabase();
                            // The where clause is built from integer ids read back from the table,
                            // so it holds only a number.
                            bd.delete("cargaUsuario","id="+guardarValores[indice],null);
                            bd.close();
                        }

                        // Inserting after the deletes leaves the table holding just the
                        // credentials typed for this login.
                        AdminSQLiteOpenHelper admin = new AdminSQLiteOpenHelper(Login.this, "Usuario", null, 1);
                        SQLiteDatabase bd = admin.getWritableDatabase();

                        ContentValues registro = new ContentValues();
                        registro.put("User", CorreoElectronico.getText().toString());
                        registro.put("Pass",Contrasena.getText().toString());

                        bd.insert("cargaUsuario", null, registro);
                        bd.close();


                        url = "http://app-server.example/app/verificarAlarma.php?" + "idUsuario=" + URLEncoder.encode(idUsuario + "");
                        System.out.println("LIGA URL: " + url);
                        // Unlike status 9, the second request starts at once, without waiting for
                        // a dialog.
                        new verificarDatosAlarma().execute(url);

                    }


                }
            } catch (JSONException e) {
                // a 10-character response means the device does not match the registered one
                System.out.println("Largo "+result.length());
                if(result.length() == 10){
                    Login.this.runOnUiThread(new Runnable() {
                        public void run() {
                            AlertDialog.Builder builder = new AlertDialog.Builder(Login.this);
                            builder.setTitle("Este dispositivo es diferente al registrado");
                            builder.setMessage("Si usted cambio de dispositivo o actualizo el sistema operativo comuniquese al: 555 012 3456.");
                            builder.setCancelable(false);
                            builder.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            });

                            builder.show();

                        }
                    });
                }else {

                    Login.this.runOnUiThread(new Runnable() {
                        public void run() {
                            AlertDialog.Builder builder = new AlertDialog.Builder(Login.this);
                            // isEmpty separates a failed GET, which returns an empty string, from
                            // any other non-JSON reply. GET's "Did not work!" has 13 characters,
                            // so it gets the not-added dialog rather than the connection one.
                            builder.setTitle(result.isEmpty() ? "Oops" : "Usted no esta agregado");
                            builder.setMessage(result.isEmpty() ? "Por favor verifique su conección a internet, si el problema continua contacte con el administrador." : "Por favor contacte con el administrador.");
                            builder.setCancelable(false);
                            builder.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            });

                            builder.show();

                        }
                    });

                    System.out.println("No hay registros");
                    System.out.println("Error: " + e);
                }
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Closes the spinner on every path out of the try, while any status dialog shown above
            // stays open.
            pDialog.dismiss();

        }





        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(Login.this);
            pDialog.setCancelable(false);
            pDialog.setMessage("Buscando, espere por favor...");
            pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            pDialog.show();
        }
    }

    /**
     * BACK launches the home screen as a new task instead of finishing Login, so the login screen
     * stays behind in its task; the method returns false for every key, BACK included.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) { // presionó BACK
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);

        }
        return false;
    }
}
