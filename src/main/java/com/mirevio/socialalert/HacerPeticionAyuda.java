/*
 * Holds a help request for a Firebase database: the requester's names, phone, email, password,
 * coordinates and three status strings. The empty constructor serves Firebase deserialization, and
 * the full constructor sets every data field. The data fields are private and have no accessors
 * here, so toMap is the shown way to read them out as eleven entries for writing.
 */
package com.mirevio.socialalert;

import com.google.firebase.database.Exclude;
import com.google.firebase.database.IgnoreExtraProperties;

import java.util.HashMap;
import java.util.Map;

@IgnoreExtraProperties
public class HacerPeticionAyuda {
    private String status;
    private String statusAtencion;
    private String status_statusAtencion;
    private String numerocel;
    private String nombre;
    private String apellidop;
    private String apellidom;
    private String correo;
    private String contrasena;
    private Double latitud;
    private Double longitud;
    /**
     * starCount and stars are public but are not included in toMap.
     */
    public int starCount = 0;
    public Map<String, Boolean> stars = new HashMap<>();

    public HacerPeticionAyuda() {
        // Default constructor required for Firebase deserialization
    }


    /**
     * Parameter order differs from the field order: the three status strings and numerocel come
     * last, after the coordinates, so callers must follow this order rather than the declarations.
     */
    public HacerPeticionAyuda(String nombre, String apellidop, String apellidom, String correo, String contrasena, Double latitud, Double longitud, String status, String statusAtencion,String status_statusAtencion, String numerocel)
    {
        this.status = status;
        this.statusAtencion = statusAtencion;
        this.status_statusAtencion = status_statusAtencion;
        this.numerocel = numerocel;

        this.nombre = nombre;
        this.apellidop = apellidop;
        this.apellidom = apellidom;
        this.latitud = latitud;
        this.longitud = longitud;
        this.correo = correo;
        this.contrasena = contrasena;
    }

    /**
     * Each key written here matches its field name exactly, including status_statusAtencion.
     */
    @Exclude
    public Map<String, Object> toMap() {
        HashMap<String, Object> result = new HashMap<>();
        result.put("statusAtencion", statusAtencion);
        result.put("status_statusAtencion", status_statusAtencion);
        result.put("status", status);
        result.put("numerocel", numerocel);
        result.put("nombre", nombre);
        result.put("apellidop", apellidop);
        result.put("apellidom", apellidom);
        result.put("latitud", latitud);
        result.put("longitud", longitud);
        result.put("correo", correo);
        result.put("contrasena", contrasena);


        return result;
    }
}
