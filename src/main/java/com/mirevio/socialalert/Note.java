/*
 * Bean holding a help request's names, phone, email, password, coordinates and three status
 * strings as private fields. Either constructor creates it, and each field has a getter and a
 * setter. No rule ties fields together, so every setter changes one value independently.
 */
package com.mirevio.socialalert;

public class Note {

    private String nombre;
    private String apellidop;
    private String apellidom;
    private String numerocel;
    private String correo;
    private String contrasena;
    private String status;
    private String statusAtencion;
    private String status_statusAtencion;
    /**
     * longitud is declared before latitud, but the constructor takes latitud first.
     */
    private Double longitud;
    private Double latitud;

    /**
     * Leaves every field null; instances built this way are filled through the setters.
     */
    public Note(){

    }

    /**
     * Order here is names, numerocel, latitud, longitud, correo, contrasena, then the three status
     * strings. This differs from HacerPeticionAyuda's constructor, so argument lists cannot be
     * copied between the two.
     */
    public Note(String nombre,String apellidop,String apellidom,String numerocel,Double latitud, Double longitud,String correo,String contrasena,String status,String statusAtencion,String status_statusAtencion){

        this.nombre = nombre;
        this.apellidop = apellidop;
        this.apellidom = apellidom;
        this.numerocel = numerocel;
        this.latitud = latitud;
        this.longitud = longitud;
        this.correo = correo;
        this.contrasena = contrasena;
        this.status = status;
        this.statusAtencion = statusAtencion;
        this.status_statusAtencion = status_statusAtencion;
    }

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre){
        this.nombre = nombre;
    }


    public String getApellidop() {
        return apellidop;
    }

    public void setApellidop(String apellidop){
        this.apellidop = apellidop;
    }

    public String getApellidom() {
        return apellidom;
    }

    public void setApellidom(String apellidom){
        this.apellidom = apellidom;
    }

    public String getNumerocel() {
        return numerocel;
    }

    public void setNumerocel(String numerocel){
        this.numerocel = numerocel;
    }

    /**
     * From here on, accessor names keep the field's lowercase first letter after get or set, e.g.
     * getlatitud rather than getLatitud; callers must use these exact names.
     */
    public Double getlatitud() {
        return latitud;
    }

    public void setlatitud(Double latitud){
        this.latitud = latitud;
    }

    public Double getlongitud() {
        return longitud;
    }

    public void setlongitud(Double longitud){
        this.longitud = longitud;
    }

    public String getcorreo() {
        return correo;
    }

    public void setcorreo(String correo){
        this.correo = correo;
    }


    public String getcontrasena() {
        return contrasena;
    }

    public void setcontrasena(String contrasena){
        this.contrasena = contrasena;
    }


    public String getstatus() {
        return status;
    }

    public void setstatus(String status){
        this.status = status;
    }

    /**
     * statusAtencion and status_statusAtencion are plain strings; nothing here checks them against
     * status.
     */
    public String getstatusAtencion() {
        return statusAtencion;
    }

    public void setstatusAtencion(String statusAtencion){
        this.statusAtencion = statusAtencion;
    }

    public String getstatus_statusAtencion() {
        return status_statusAtencion;
    }

    public void setstatus_statusAtencion(String status_statusAtencion){
        this.status_statusAtencion = status_statusAtencion;
    }

}
