/*
 * Models one user's name parts, email, phone, password and coordinates for a Firebase database.
 * The no-argument constructor serves deserialization, and the full constructor sets every field.
 * toMap copies all eight values into a map for writing.
 */
package com.mirevio.socialalert;

import com.google.firebase.database.Exclude;
import com.google.firebase.database.IgnoreExtraProperties;

import java.util.HashMap;
import java.util.Map;

@IgnoreExtraProperties
public class ActualizarUbicacion {
    public int starCount = 0;
    public Map<String, Boolean> stars = new HashMap<>();

    public ActualizarUbicacion() {
        // Default constructor required for Firebase deserialization
    }

    private String nombre;
    private String apellidop;
    private String apellidom;
    private String numerocel;
    private String correo;
    private String contrasena;
    public Double Latitud;
    public Double Longitud;

    /**
     * Callers must pass correo before numerocel, which is not the order the fields are declared
     * in.
     */
    public ActualizarUbicacion(String nombre, String apellidop, String apellidom, String correo, String numerocel, String contrasena, Double latitud, Double longitud)
    {
        this.nombre = nombre;
        this.apellidop = apellidop;
        this.apellidom = apellidom;
        this.correo = correo;
        this.numerocel = numerocel;
        this.contrasena = contrasena;
        Latitud = latitud;
        Longitud = longitud;
    }

    @Exclude
    public Map<String, Object> toMap() {
        HashMap<String, Object> result = new HashMap<>();
        result.put("nombre", nombre);
        result.put("apellidop", apellidop);
        result.put("apellidom", apellidom);
        result.put("correo", correo);
        result.put("numerocel", numerocel);
        result.put("contrasena", contrasena);
        // The map keys are lowercase latitud and longitud, while the public fields they come from
        // are capitalized.
        result.put("latitud", Latitud);
        result.put("longitud", Longitud);

        return result;
    }
}
