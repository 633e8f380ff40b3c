/*
 * Plain stand-in for Google Maps' GoogleMap: it keeps what it is told and shows the camera's place and zoom, and the
 * layers that are on, as text on the panel of its SupportMapFragment.
 */
package com.google.android.gms.maps;

import android.widget.TextView;

public final class GoogleMap {
    TextView panel;
    private boolean myLocationEnabled;
    private boolean trafficEnabled;
    private CameraUpdate camera;

    GoogleMap() {
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
        show();
    }

    public void setTrafficEnabled(boolean enabled) {
        trafficEnabled = enabled;
        show();
    }

    public void moveCamera(CameraUpdate update) {
        camera = update;
        show();
    }

    private void show() {
        if (panel != null) {
            panel.setText("Mapa" + (camera == null ? "" : " " + camera.target.latitude + "," + camera.target.longitude
                    + " zoom " + Math.round(camera.zoom)) + (myLocationEnabled ? " [mi ubicación]" : "")
                    + (trafficEnabled ? " [tráfico]" : ""));
        }
    }
}
