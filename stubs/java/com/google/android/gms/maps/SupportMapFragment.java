/*
 * Plain stand-in for Google Maps' SupportMapFragment: the real map needs the Google Play services app. Its view is a
 * panel that shows where the camera of its GoogleMap stands, and getMapAsync hands that map to the callback.
 */
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class SupportMapFragment extends Fragment {
    private final GoogleMap map = new GoogleMap();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        map.panel = new TextView(inflater.getContext());
        map.panel.setGravity(Gravity.CENTER);
        map.panel.setBackgroundColor(0xFFE8EEF2);
        map.panel.setText("Mapa");
        return map.panel;
    }

    public void getMapAsync(final OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                callback.onMapReady(map);
            }
        });
    }
}
