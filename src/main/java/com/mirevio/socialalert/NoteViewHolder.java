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
            cardView = (CardView) v.findViewById(R.id.cardview);
            nombre = (TextView) v.findViewById(R.id.nombre);
            apellidop = (TextView) v.findViewById(R.id.apellidop);
            apellidom = (TextView) v.findViewById(R.id.apellidom);
            numerocel = (TextView) v.findViewById(R.id.numerocel);

        }
    }
}
