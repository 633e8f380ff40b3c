/*
 * Creates and recreates the local SQLite table cargaUsuario, which holds stored user and password
 * text under an integer id. SQLiteOpenHelper calls onCreate on first open and onUpgrade when the
 * constructor's version rises.
 */
package com.mirevio.socialalert;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class AdminSQLiteOpenHelper extends SQLiteOpenHelper {

   public AdminSQLiteOpenHelper(Context context, String name,
     SQLiteDatabase.CursorFactory factory, int version) {
    super(context, name, factory, version);
   }

   @Override
   public void onCreate(SQLiteDatabase db) {
    // An integer primary key aliases SQLite's rowid, so inserts that omit id get one assigned.
    db.execSQL("create table cargaUsuario(id integer primary key, User text, Pass text)");
   }

   @Override
   public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    // The upgrade drops the table before recreating it, so every stored row is lost.
    db.execSQL("drop table if exists cargaUsuario");
    db.execSQL("create table cargaUsuario(id integer primary key, User text, Pass text)");
   }

}
