/*
 * Runs the alert screen: it shows the user's position on a map, lets the user raise a help alarm,
 * and keeps a Firebase entry and a web history in step with the alarm. onCreate reads the user's
 * data from the launching intent. It then binds a FirebaseRecyclerAdapter to the "Ubicaciones"
 * entries whose numerocel matches that user, and each bound entry switches the UI, the periodic
 * location listener and a foreground service on or off. Once the map is ready, locationStart feeds
 * Localizacion fixes into latitudeBestInicial/longitudeBestInicial, which center the map once and
 * become the coordinates of a new alarm. The alarm button runs CrearAlarma, and on "OK" writes
 * Firebase and starts enviarNotificacion. While the entry's status is "1", locationListenerBest
 * posts each fix through Ubicacion, which mirrors it to Firebase. The activity fields are the only
 * state these tasks share.
 */
package com.mirevio.socialalert;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

/**
 * Acts as the map callback and as the click listener for the alarm, call and logout views, which
 * onClick tells apart by view id.
 */
public class MapsActivity extends FragmentActivity implements OnMapReadyCallback, View.OnClickListener {

    /**
     * Assigned only in onMapReady. setUpMap dereferences it, so fixes must not reach setUpMap
     * before the map is ready.
     */
    private GoogleMap mMap;

    /**
     * Read from the launching intent and only printed in this activity.
     */
    int status;
    /**
     * Alarm state: 0 lets the alarm button open the confirmation dialog. 1 is set by the adapter's
     * status "1" branch or by a successful CrearAlarma, and it makes the button do nothing.
     */
    int alarmaActiva = 0;
    GifImageView UbicacionImg, EsperandoImg;
    TextView TextoUno, TextoDos, Cerrar, TextoTres;
    ImageView Boton, Llamar;
    LocationManager locationManager, locationManagerdos;
    /**
     * okay holds the last "respuesta" parsed by Ubicacion or CrearAlarma. keyUnico comes from the
     * intent and is replaced when an alarm is created. urlAgregar is rebuilt before each history
     * or alarm request.
     */
    String nombre, apellidop, apellidom, numerocelular, correo, contrasena, keyfb, keyUnico, url, urlAgregar, okay,hora,minuto,segundo,mes,dia,anio;
    int idUsuario;
    ProgressDialog progressDialogCargando;

    /**
     * Guards setUpMap, so only the first fix moves the camera and dismisses the loading dialog.
     */
    int banderaUbicacion=0;
    DatabaseReference databaseReference;
    FirebaseRecyclerAdapter<Note, NoteViewHolder.ViewHolder> adapter;

    Button button2;

    /**
     * The four recibe lists are cleared and refilled on every bound row, so after binding each one
     * holds only the values of the last row bound.
     */
    ArrayList<String> recibeNombre;
    ArrayList<String> recibeApellidoP;
    ArrayList<String> recibeApellidoM;
    ArrayList<String> recibeNumeroCel;


    // longitudeBest/latitudeBest come from locationListenerBest, the Inicial pair from Localizacion
    double longitudeBest, latitudeBest, longitudeBestInicial=0, latitudeBestInicial=0;
    double longitudeNetwork = 0;
    double latitudeNetwork = 0;
    double longitudeGPS = 0;
    double latitudeGPS = 0;

    /**
     * Reused by the logout handler as the count of rows read from cargaUsuario and as the bound of
     * its delete loop.
     */
    int contador;

    private RecyclerView recyclerView;
    /**
     * The single Localizacion instance. locationStart registers it on both providers and onDestroy
     * unregisters it.
     */
    Localizacion Local = new Localizacion();

    /**
     * Expects the launching intent to carry extras. getExtras() returns null without them, and the
     * first bundle.getInt would then throw.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maps);
        // Obtain the SupportMapFragment and get notified when the map is ready to be used.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // The map is delivered later to onMapReady, which is what starts location tracking. No
        // fixes are requested before that.
        mapFragment.getMapAsync(this);

        contador = 0;
        locationManagerdos = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        databaseReference = FirebaseDatabase.getInstance().getReference();

        Bundle bundle = this.getIntent().getExtras();
        idUsuario = bundle.getInt("idUsuario");
        nombre = bundle.getString("nombre");
        apellidop = bundle.getString("apellidop");
        apellidom = bundle.getString("apellidom");
        keyfb = bundle.getString("keyfb");
        keyUnico = bundle.getString("keyUnico");
        numerocelular = bundle.getString("numerocelular");
        correo = bundle.getString("correo");
        contrasena = bundle.getString("contrasena");
        status = bundle.getInt("status");

        System.out.println("-*idUsuario: " + idUsuario);
        System.out.println("Nombre: " + nombre);
        System.out.println("apellidop: " + apellidop);
        System.out.println("apellidom: " + apellidom);
        System.out.println("keyfb: " + keyfb);
        System.out.println("keyUnico: " + keyUnico);
        System.out.println("numerocelular: " + numerocelular);
        System.out.println("correo: " + correo);
        System.out.println("Status: " + status);

        // This field manager registers and removes locationListenerBest and removes Local in
        // onDestroy. locationStart uses its own local manager to register Local.
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        Cerrar = findViewById(R.id.cerrar);
        Cerrar.setOnClickListener(this);

        UbicacionImg = findViewById(R.id.ubicacion);
        UbicacionImg.setImageResource(R.drawable.ubicacion);
        UbicacionImg.setVisibility(View.INVISIBLE);

        EsperandoImg = findViewById(R.id.esperando);
        EsperandoImg.setVisibility(View.VISIBLE);
        EsperandoImg.setImageResource(R.drawable.esperando);

        TextoUno = findViewById(R.id.textfraseuno);
        TextoDos = findViewById(R.id.textfrasedos);
        TextoTres = findViewById(R.id.titulotres);

        Boton = findViewById(R.id.boton);
        Boton.setOnClickListener(this);

        Llamar = findViewById(R.id.llamar);
        Llamar.setOnClickListener(this);

        progressDialogCargando = new ProgressDialog(this);
        progressDialogCargando.setIcon(R.drawable.logociudadano);
        progressDialogCargando.setMessage("Cargando ubicación...");
        progressDialogCargando.setCancelable(true);
        // Stays up until setUpMap gets the first fix. It is cancelable, so the user can dismiss it
        // if no fix arrives.
        progressDialogCargando.show();


        recibeNombre = new ArrayList<String>();
        recibeApellidoP = new ArrayList<String>();
        recibeApellidoM = new ArrayList<String>();
        recibeNumeroCel = new ArrayList<String>();


        recyclerView = findViewById(R.id.recyclerView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);

        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);

        // The query listens to every child of "Ubicaciones" whose numerocel equals this user's
        // number. populateViewHolder runs for each matching child and again each time that child
        // changes, so Firebase status changes drive the whole alarm UI.
        adapter = new FirebaseRecyclerAdapter<Note, NoteViewHolder.ViewHolder>(Note.class, R.layout.noteitem,
                NoteViewHolder.ViewHolder.class,
                //referencing the node where we want the database in Firebase
                databaseReference.child("Ubicaciones").orderByChild("numerocel").equalTo(numerocelular)) {
            @Override
            protected void populateViewHolder(NoteViewHolder.ViewHolder viewHolder,Note model, int position) {

                // The populateViewHolder method helps in putting the data in the populated form through the ViewHolder
                System.out.println("ANTES DE TODOS: " );

                viewHolder.nombre.setText(model.getNombre());
                viewHolder.apellidop.setText(model.getApellidop());
                viewHolder.apellidom.setText(model.getApellidom());
                viewHolder.numerocel.setText(""+model.getNumerocel());

                // Clearing before adding keeps each list at exactly one element. With two matching
                // entries, the lists end up holding whichever row was bound last.
                recibeNombre.clear();
                recibeApellidoP.clear();
                recibeApellidoM.clear();
                recibeNumeroCel.clear();

                System.out.println("ANTES DE nOMBRE: " );

                recibeNombre.add(model.getNombre());
                recibeApellidoP.add(model.getApellidop());
                recibeApellidoM.add(model.getApellidom());

                System.out.println("ANTES DE NUMERO: " );

                recibeNumeroCel.add(""+model.getNumerocel());

                System.out.println("NOMBRE: " + model.getNombre());
                System.out.println("STATUS R: " + model.getstatus());

                // Maps statusAtencion to the progress text: "9" is accepted, "10" is help on site,
                // "11" or "0" is waiting. Any other value leaves the previous text in place.
                if(model.getstatusAtencion().equals("9")){
                    TextoDos.setText("se acepto la solictud de ayuda\nen breve llegarán a auxiliarlo");
                }else if(model.getstatusAtencion().equals("10")){
                    TextoDos.setText("la ayuda a llegado al lugar. ");
                }else if(model.getstatusAtencion().equals("11") || model.getstatusAtencion().equals("0")){
                    TextoDos.setText("esperando a que acepten su solicitud.");
                }

                // Status "0" is the idle state. It stops the periodic history updates, restores
                // the waiting UI and off icon, clears alarmaActiva and stops the foreground
                // service.
                if (model.getstatus().equals("0")) {
                    locationManager.removeUpdates(locationListenerBest);
                    UbicacionImg.setVisibility(View.INVISIBLE);
                    EsperandoImg.setVisibility(View.VISIBLE);

                    TextoTres.setVisibility(View.VISIBLE);
                    TextoUno.setVisibility(View.INVISIBLE);
                    TextoDos.setVisibility(View.INVISIBLE);

                    Boton.setImageResource(0);
                    Boton.setBackgroundResource(R.drawable.off);
                    alarmaActiva = 0;


                    Intent serviceIntent = new Intent(MapsActivity.this, ExampleService.class);
                    stopService(serviceIntent);

                }else if (model.getstatus().equals("1")) {
                    EsperandoImg.setVisibility(View.INVISIBLE);

                    TextoTres.setVisibility(View.INVISIBLE);
                    UbicacionImg.setVisibility(View.VISIBLE);
                    TextoUno.setVisibility(View.VISIBLE);
                    TextoDos.setVisibility(View.VISIBLE);

                    Boton.setImageResource(0);
                    Boton.setBackgroundResource(R.drawable.on);

                    alarmaActiva=1;

                    // Define the criteria how to select the location provider
                    Criteria criteria = new Criteria();
                    criteria.setAccuracy(Criteria.ACCURACY_FINE);
                    criteria.setAltitudeRequired(false);
                    criteria.setBearingRequired(false);
                    criteria.setCostAllowed(true);
                    criteria.setPowerRequirement(Criteria.POWER_LOW);

                    // get the best provider (GPS or Network)
                    String provider = locationManager.getBestProvider(criteria, true);

                    if (provider != null) {
                        if (ActivityCompat.checkSelfPermission(MapsActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(MapsActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                            // Without either location permission, this return also skips starting
                            // the service for this bind.
                            return;
                        }

                        // Fixes are delivered at most every 30000 ms, and only after moving 2 m.
                        // Each fix triggers one request to the history endpoint.
                        locationManager.requestLocationUpdates(provider, 30000, 2.0f, locationListenerBest);
                    }

                    Intent serviceIntent = new Intent(MapsActivity.this, ExampleService.class);
                    serviceIntent.putExtra("inputExtra", "Activo");

                    // ContextCompat calls startForegroundService on API 26 and later and
                    // startService on older versions.
                    ContextCompat.startForegroundService(MapsActivity.this, serviceIntent);
                }
            }
        };

        //setting the Adapter to the recyclerView
        recyclerView.setAdapter(adapter);

        System.out.println("referencia: " + databaseReference.child("Ubicaciones").child("-LfWkChe9AHsgDa4VT2O").orderByChild("status").equalTo("0"));
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        locationManager.removeUpdates(Local);
        adapter.cleanup();
    }

    /**
     * Called on the UI thread from Localizacion for every fix. Only the first call, while
     * banderaUbicacion is 0, centers the camera at zoom 19 on the fix. Later calls only set the
     * my-location and traffic layers again.
     */
    private void setUpMap(Double lati, Double longi) {
        final LatLng ubicacion = new LatLng(lati, longi);

        // setMyLocationEnabled needs a location permission, so without one the method returns
        // before touching the map or the loading dialog.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            return;
        }

        mMap.setMyLocationEnabled(true);
        mMap.setTrafficEnabled(true);



        System.out.println("Ubicacion: "+lati+" "+longi);

        if(banderaUbicacion==0){
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(ubicacion, 19));
            progressDialogCargando.dismiss();
            banderaUbicacion=1;
        }
    }


    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.boton:

                // Without location permission, the first press only requests it with code 1000. A
                // grant then runs locationStart, and the user must press again to raise the alarm.
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION);
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1000);


                    }
                }else{
                    // Once alarmaActiva is 1, presses are ignored. The dialog warns that the alarm
                    // can't be stopped from here, and the shown code has no path that turns it off
                    // from this button.
                    if(alarmaActiva==0) {

                        AlertDialog.Builder alerta = new AlertDialog.Builder(MapsActivity.this);
                        alerta.setTitle("Importante");
                        alerta.setMessage("Al aceptar no podra parar nuevamente la alarma hasta que un oficial acuda a su llamado");
                        alerta.setCancelable(false);
                        alerta.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {


                                // All six parts are formatted from the same Date, so they describe
                                // one instant in the device's default time zone.
                                Date fechaActual = new Date();
                                SimpleDateFormat sdfdia = new SimpleDateFormat("dd");
                                SimpleDateFormat sdfmes = new SimpleDateFormat("MM");
                                SimpleDateFormat sdfAnio = new SimpleDateFormat("yyyy");
                                SimpleDateFormat sdfhora = new SimpleDateFormat("HH");
                                SimpleDateFormat sdfminuto = new SimpleDateFormat("mm");
                                SimpleDateFormat sdfsegundo = new SimpleDateFormat("ss");

                                anio=sdfAnio.format(fechaActual.getTime());
                                mes=sdfmes.format(fechaActual.getTime());
                                dia=sdfdia.format(fechaActual.getTime());
                                hora=sdfhora.format(fechaActual.getTime());
                                minuto=sdfminuto.format(fechaActual.getTime());
                                segundo=sdfsegundo.format(fechaActual.getTime());
                                // The key is idUsuario, a hyphen and 14 digits in the order day,
                                // month, year, hour, minute, second (2+2+4+2+2+2). For user 7 it
                                // is "7-" followed by those digits. Two alarms created by the same
                                // user within one second get the same key.
                                keyUnico = idUsuario+"-"+dia+mes+anio+hora+minuto+segundo;

                                System.out.println("Contraseña UNO: " +  keyUnico);
                                // Uses the latest Localizacion fix. If no fix has arrived yet,
                                // both coordinates are sent as 0.0, their initial values.
                                urlAgregar ="http://alerts.example/app/crearAlarma.php?" +
                                        "idUsuario=" + idUsuario +
                                        "&latitud=" + URLEncoder.encode(""+latitudeBestInicial) +
                                        "&longitud=" + URLEncoder.encode(""+longitudeBestInicial) +
                                        "&keyUnico=" + URLEncoder.encode(keyUnico);
                                System.out.println( "Liga: " + urlAgregar );
                                // The request runs off the UI thread in CrearAlarma, and its
                                // result is handled in CrearAlarma.onPostExecute.
                                new CrearAlarma().execute(urlAgregar);

                            }
                        });
                        alerta.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) { }
                        });
                        alerta.show();
                    }

                }

                break;

            case R.id.llamar:
                // ACTION_CALL places the call without the dialer's confirmation, which is why
                // CALL_PHONE must be granted first. A grant arrives under request code 1000, so it
                // runs locationStart and does not place the call; the user must press again.
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE}, 1000);
                }else {
                    //Con esta linea de codigo realizamos el llamado al numero 911
                    Intent intentLlamar = new Intent(Intent.ACTION_CALL);
                    intentLlamar.setData(Uri.parse("tel:911"));
                    startActivity(intentLlamar);
                }
                break;
            //estas las dos lineas de codigo las usamos para salir del login
            case R.id.cerrar:


                AlertDialog.Builder alerta1 = new AlertDialog.Builder(MapsActivity.this);
                alerta1.setTitle("Importante");
                alerta1.setMessage("¿Esta seguro de cerrar sesión?");
                alerta1.setCancelable(false);
                alerta1.setPositiveButton("Sí", new DialogInterface.OnClickListener() {

                    // Logout collects the first-column value of every cargaUsuario row, deletes
                    // each row by that id, and then opens Login. An empty table skips both loops
                    // and still opens Login.
                    public void onClick(DialogInterface dialog, int which) {
                        AdminSQLiteOpenHelper admin = new AdminSQLiteOpenHelper(MapsActivity.this, "Usuario", null, 1);
                        SQLiteDatabase bd = admin.getWritableDatabase();

                        Cursor fila = bd.rawQuery("select *  from cargaUsuario", null);

                        int numeroReg=0;

                        System.out.println("# "+fila.getCount());

                        // The array is sized from getCount before iterating, so contador never
                        // exceeds its length.
                        int vecAux[]=new int[fila.getCount()];

                        contador = 0;
                        while (fila.moveToNext()) {
                            numeroReg++;
                            System.out.println("" + numeroReg + " " + "Para borar " + fila.getString(0));
                            System.out.println("" + numeroReg + " " + "Para borar " + fila.getString(1));
                            System.out.println("" + numeroReg + " " + "Para borar " + fila.getString(2));
                            vecAux[contador]=fila.getInt(0);
                            System.out.println("Almacena: "+vecAux[contador]);

                            contador++;
                        }
                        fila.close();
                        bd.close();

                        // Each deletion opens and closes its own helper and database; the cursor's
                        // database was already closed above.
                        for(int i=0;i<contador;i++){
                            AdminSQLiteOpenHelper admin2 = new AdminSQLiteOpenHelper(MapsActivity.this, "Usuario", null, 1);
                            SQLiteDatabase baseDatos = admin2.getWritableDatabase();
                            baseDatos.delete("cargaUsuario", "id=" + vecAux[i], null);
                            baseDatos.close();

                        }


                        Intent intent = new Intent(MapsActivity.this, Login.class);
                        startActivity(intent);
                    }
                });

                alerta1.setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                alerta1.show();
                break;
        }
    }


    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        locationStart();
    }


    /**
     * Blocking HTTP GET that returns the body as one string, so callers run it in doInBackground.
     * A protocol or I/O error returns "", and a missing entity stream returns "Did not work!".
     * Both then fail JSONArray parsing in the callers, which sends them to their JSONException
     * branch.
     */
    public static String GET(String url) {
        InputStream inputStream = null;
        String result = "";
        DefaultHttpClient httpclient = new DefaultHttpClient();
        try {
            HttpResponse httpResponse = httpclient.execute(new HttpGet(url));
            inputStream = httpResponse.getEntity().getContent();
            if (inputStream != null) {
                result = convertInputStreamToString(inputStream);
            } else {
                result = "Did not work!";
            }
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Runs on success and on every caught exception, releasing the client's connections
            // before returning.
            httpclient.getConnectionManager().shutdown();
        }
        return result;
    }

    /**
     * Joins lines without their line breaks using the default charset. For example,
     * "[{\"respuesta\":" and "\"OK\"}]" on two lines become one valid JSON array string.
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


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // the back key sends the app to the home screen instead of closing this activity
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);

        }
        return false;
    }





    /**
     * Aqui empieza la Clase Localizacion
     */
    public class Localizacion implements LocationListener {
        /**
         * Set by locationStart before the listener is registered. onLocationChanged dereferences
         * it for setLocation.
         */
        MapsActivity mapsActivity;


        public MapsActivity getMapsActivity() {
            return mapsActivity;
        }


        public void setMapsActivity(MapsActivity mapsActivity) {
            this.mapsActivity = mapsActivity;
        }

        @Override
        public void onLocationChanged(Location loc) {

            // Este metodo se ejecuta cada vez que el GPS recibe nuevas coordenadas
// debido a la deteccion de un cambio de ubicacion



            latitudeBestInicial = loc.getLatitude();
            longitudeBestInicial = loc.getLongitude();

            System.out.println("Ubicacion:  1"+latitudeBestInicial+" "+longitudeBestInicial);

            // The map update is posted to the UI thread. setUpMap reads the fields when it runs,
            // so it can see a newer fix than the one that posted it.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setUpMap(latitudeBestInicial,longitudeBestInicial);
                }
            });

            // Needs setMapsActivity to have run first, or this dereference throws.
            this.mapsActivity.setLocation(loc);

        }

        @Override
        public void onProviderDisabled(String provider) {
// Este metodo se ejecuta cuando el GPS es desactivado
        }

        @Override
        public void onProviderEnabled(String provider) {
// Este metodo se ejecuta cuando el GPS es activado
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

            // Only logs the three provider states; no state of the activity changes.
            switch (status) {
                case LocationProvider.AVAILABLE:
                    Log.d("debug", "LocationProvider.AVAILABLE");
                    break;
                case LocationProvider.OUT_OF_SERVICE:
                    Log.d("debug", "LocationProvider.OUT_OF_SERVICE");
                    break;
                case LocationProvider.TEMPORARILY_UNAVAILABLE:
                    Log.d("debug", "LocationProvider.TEMPORARILY_UNAVAILABLE");
                    break;
            }
        }
    }
    // Aqui concluye la clase localizacion



    // Aqui inicia el List Location
    private void locationStart() {

        // This local manager shadows the field. Both refer to the same system service, but the
        // registrations below are made through this one.
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        Local.setMapsActivity(this);

        final boolean gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        // When GPS is off, the location settings screen is opened, but the method still goes on to
        // register both providers.
        if (!gpsEnabled) {
            Intent settingsIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            startActivity(settingsIntent);
        }
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            // The request uses code 1000. onRequestPermissionsResult calls this method again on a
            // grant, so registration completes on that second pass.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1000);


            return;
        }
        // Zero time and zero distance ask for every fix. Registering the same listener again for a
        // provider replaces its earlier registration rather than adding a second one.
        locationManager.requestLocationUpdates(
                LocationManager.NETWORK_PROVIDER, 0, 0, Local);
        locationManager.requestLocationUpdates(
                LocationManager.GPS_PROVIDER, 0, 0, Local);
    }

// Aqui concluye el List Location

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // Code 1000 is shared by the location and call-permission requests. Only the first grant
        // result is checked, and any grant restarts location tracking.
        switch (requestCode) {
            case 1000:
                //Permission was granted
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    locationStart();
                }
                break;
        }
    }


    /**
     * Reverse-geocodes only when both coordinates are non-zero, so a fix with latitude exactly 0.0
     * is skipped. At most one address is requested, and an IOException from the geocoder is
     * printed only.
     */
    public void setLocation(Location loc) {
//Obtener la direccion de la calle a partir de la latitud y longitud
        if (loc.getLatitude() != 0.0 && loc.getLongitude() != 0.0) {
            try {
                Geocoder geocoder = new Geocoder(this, Locale.getDefault());

                List<Address> list = geocoder.getFromLocation(
                        loc.getLatitude(), loc.getLongitude(), 1);
                if (!list.isEmpty()) {
                    Address DirCalle = list.get(0);
                }

            } catch (IOException e) {
                e.printStackTrace();
            }

        }

    }




    /**
     * Active only between the adapter's status "1" and status "0" branches. Each fix is stored in
     * latitudeBest/longitudeBest and posted to the history endpoint together with the current
     * keyUnico.
     */
    private final LocationListener locationListenerBest = new LocationListener() {
        public void onLocationChanged(Location location) {
            longitudeBest = location.getLongitude();
            latitudeBest = location.getLatitude();

            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    // Built on the UI thread and passed straight to execute, so the shared
                    // urlAgregar field is read for this request before anything else can overwrite
                    // it.
                    urlAgregar ="http://alerts.example/app/ubicacionHistorial.php?" +
                            "idUsuario=" + idUsuario +
                            "&latitud=" + URLEncoder.encode(""+latitudeBest) +
                            "&longitud=" + URLEncoder.encode(""+longitudeBest) +
                            "&keyUnico=" + URLEncoder.encode(keyUnico);
                    System.out.println( "Liga: " + urlAgregar );
                    new Ubicacion().execute(urlAgregar);

                }
            });

        }

        public void onProviderDisabled(String provider) {
        }

        public void onProviderEnabled(String provider) {
        }

        public void onStatusChanged(String provider, int status, Bundle extras) {
        }
    };



    /**
     * Sends one history fix. onPostExecute reads "respuesta" from the first array element: "Error"
     * shows a retry dialog, "OK" mirrors the fix into Firebase, and any other value does nothing.
     */
    private class Ubicacion extends AsyncTask<String, Void, String> {
        ProgressDialog pDialog;


        @Override
        protected String doInBackground(String... urls) {

            return GET(urls[0]);

        }
        // onPostExecute displays the results of the AsyncTask.
        @Override
        protected void onPostExecute(String result) {
            try {
                System.out.println("Result: " + result);

                JSONArray jsonA = new JSONArray(result);

                // A body such as [] has no element 0, and getJSONObject then throws JSONException,
                // which leads to the connection-error dialog below.
                JSONObject jo = jsonA.getJSONObject(0);
                okay = jo.getString("respuesta");

                System.out.println("Largo: "+jsonA.length());
                System.out.println("Okay: "+okay);



                if(okay.equals("Error")){
                    // onPostExecute already runs on the main thread, so this Runnable runs
                    // immediately.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            AlertDialog.Builder alerta2 = new AlertDialog.Builder(MapsActivity.this);
                            alerta2.setTitle("Error");
                            alerta2.setMessage("Compruebe la conexion de internet, intentelo nuevamente.");
                            alerta2.setCancelable(false);
                            alerta2.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog, int which) {


                                }
                            });
                            alerta2.show();
                        }
                    });
                }


                if(okay.equals("OK")){
                    // Sends latitudeBest/longitudeBest as they are when the response arrives,
                    // which can be a newer fix than the one in the request. updateChildren writes
                    // only the map's keys under Ubicaciones/keyfb and leaves the other children of
                    // that entry as they are.
                    Map<String, Object> taskMap = new ActualizarUbicacion(nombre, apellidop, apellidom, correo, numerocelular ,keyUnico, latitudeBest, longitudeBest).toMap();
                    databaseReference.child("Ubicaciones").child(keyfb).updateChildren(taskMap).addOnSuccessListener(new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void aVoid) {

                        }
                    }).addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {

                            AlertDialog.Builder alerta = new AlertDialog.Builder(MapsActivity.this);
                            alerta.setTitle("ATENCION!");
                            alerta.setMessage("Su ubicacion no se mando correctamente, llame al numero: 01 800 00001 para solicitar ayuda. Error conexion 0002");
                            alerta.setCancelable(false);
                            alerta.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) { }
                            });
                            alerta.show();

                        }
                    });

                }

            } catch (JSONException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AlertDialog.Builder alerta2 = new AlertDialog.Builder(MapsActivity.this);
                        alerta2.setTitle("Error");
                        alerta2.setMessage("Por favor verifique su conección a internet, si el problema continua contacte con el administrador. Error conexion 0001");
                        alerta2.setCancelable(false);
                        alerta2.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int which) {


                            }
                        });
                        alerta2.show();
                    }
                });
                System.out.println("No hay registros");
                System.out.println("Error: "+e);
                e.printStackTrace();
            }catch (Exception e) {
                e.printStackTrace();

            }
            pDialog.dismiss();
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(MapsActivity.this);
            pDialog.setCancelable(false);
            pDialog.setMessage("Registrando, espere por favor...");
            pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        }
    }








    /**
     * Creates the alarm on the server. On an "OK" response it writes the help request into the
     * user's Firebase entry, starts enviarNotificacion once that write succeeds, and switches the
     * screen to its active state.
     */
    private class CrearAlarma extends AsyncTask<String, Void, String> {
        ProgressDialog pDialog;


        @Override
        protected String doInBackground(String... urls) {

            return GET(urls[0]);

        }
        // onPostExecute displays the results of the AsyncTask.
        @Override
        protected void onPostExecute(String result) {
            try {
                System.out.println("Result: " + result);

                JSONArray jsonA = new JSONArray(result);

                JSONObject jo = jsonA.getJSONObject(0);
                okay = jo.getString("respuesta");

                System.out.println("Largo: "+jsonA.length());
                System.out.println("Okay: "+okay);



                if(okay.equals("Error")){
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            AlertDialog.Builder alerta2 = new AlertDialog.Builder(MapsActivity.this);
                            alerta2.setTitle("Error");
                            alerta2.setMessage("Compruebe la conexion de internet, intentelo nuevamente.");
                            alerta2.setCancelable(false);
                            alerta2.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog, int which) {


                                }
                            });
                            alerta2.show();
                        }
                    });
                }


                if(okay.equals("OK")){
                    // Uses latitudeBestInicial/longitudeBestInicial as they are when the response
                    // arrives, together with the fixed values "1", "0" and "1_0", and the keyUnico
                    // built when the alarm was confirmed.
                    Map<String, Object> taskMap = new HacerPeticionAyuda(nombre, apellidop, apellidom, correo,keyUnico, latitudeBestInicial, longitudeBestInicial,"1","0","1_0",numerocelular).toMap();
                    databaseReference.child("Ubicaciones").child(keyfb).updateChildren(taskMap).addOnSuccessListener(new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void aVoid) {
                            url ="http://alerts.example/app/enviarNotificacion.php";
                            System.out.println( "link: " + url );
                            new enviarNotificacion().execute(url);
                        }
                    }).addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {

                            AlertDialog.Builder alerta = new AlertDialog.Builder(MapsActivity.this);
                            alerta.setTitle("ATENCION!");
                            alerta.setMessage("La solicitud no se mando correctamente, llame al numero: 01 800 00001 para solicitar ayuda.");
                            alerta.setCancelable(false);
                            alerta.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) { }
                            });
                            alerta.show();

                        }
                    });


                    // The UI switches as soon as the write is issued, without waiting for it to
                    // complete. Registering locationListenerBest and starting the service happen
                    // only in the adapter's status "1" branch.
                    EsperandoImg.setVisibility(View.INVISIBLE);

                    TextoTres.setVisibility(View.INVISIBLE);
                    UbicacionImg.setVisibility(View.VISIBLE);
                    TextoUno.setVisibility(View.VISIBLE);
                    TextoDos.setVisibility(View.VISIBLE);

                    Boton.setImageResource(0);
                    Boton.setBackgroundResource(R.drawable.on);

                    alarmaActiva=1;

                }

            } catch (JSONException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AlertDialog.Builder alerta2 = new AlertDialog.Builder(MapsActivity.this);
                        alerta2.setTitle("Error");
                        alerta2.setMessage("Por favor verifique su conección a internet, si el problema continua contacte con el administrador. Error conexion 0001");
                        alerta2.setCancelable(false);
                        alerta2.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int which) {


                            }
                        });
                        alerta2.show();
                    }
                });
                System.out.println("No hay registros");
                System.out.println("Error: "+e);
                e.printStackTrace();
            }catch (Exception e) {
                e.printStackTrace();

            }
            pDialog.dismiss();
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(MapsActivity.this);
            pDialog.setCancelable(false);
            pDialog.setMessage("Registrando, espere por favor...");
            pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        }
    }







    /**
     * Calls the notification endpoint with no parameters. The body is only checked to be a JSON
     * array, and either outcome is just printed, so this task never shows an error to the user.
     */
    private class enviarNotificacion extends AsyncTask<String, Void, String> {
        ProgressDialog pDialog;


        @Override
        protected String doInBackground(String... urls) {

            return GET(urls[0]);

        }
        // onPostExecute displays the results of the AsyncTask.
        @Override
        protected void onPostExecute(String result) {
            try {
                System.out.println("Result: " + result);

                JSONArray jsonA = new JSONArray(result);
            } catch (JSONException e) {
                System.out.println("Error 1 actualizar token");
            }catch (Exception e) {
                System.out.println("Error 2 actualizar token");
                e.printStackTrace();

            }
            pDialog.dismiss();
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(MapsActivity.this);
            pDialog.setCancelable(false);
            pDialog.setMessage("Enviando notificacion, espere por favor...");
            pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        }
    }

}
