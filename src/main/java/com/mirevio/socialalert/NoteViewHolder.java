/*
 * Holds the views of one card row so a RecyclerView adapter can fill in the name, both surnames
 * and the phone number; the nested ViewHolder looks them up once, when the row view is created.
 */
package com.mirevio.socialalert;

import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

public class NoteViewHolder {
     //En esta clase es donde definimos el objeto que albergará el CardView.
    public static class ViewHolder extends RecyclerView.ViewHolder {

        TextView nombre;
        TextView apellidop;
        TextView apellidom;
        TextView numerocel;
        CardView cardView;

        public ViewHolder(View v) {
            super(v);
            // Each ID must exist in the inflated row layout, or findViewById leaves that field
            // null.
            cardView = v.findViewById(R.id.cardview);
            nombre = v.findViewById(R.id.nombre);
            apellidop = v.findViewById(R.id.apellidop);
            apellidom = v.findViewById(R.id.apellidom);
            numerocel = v.findViewById(R.id.numerocel);

        }
    }
}
