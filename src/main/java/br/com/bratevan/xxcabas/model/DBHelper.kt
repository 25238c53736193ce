/*
 * Defines the app's local SQLite database "xxcabasApp" with nine tables: cached JSON, notes, the
 * user profile, activity ratings, four kinds of favorites and activity likes. onCreate runs each
 * CREATE statement from the companion object. onUpgrade drops every table and rebuilds them, so
 * any change to DATABASE_VERSION erases all stored rows. Every table has an autoincrement _id and
 * otherwise only non-null text columns, so inserts must give a value for every column.
 */
package br.com.bratevan.xxcabas.model

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

class DBHelper(context: Context) : SQLiteOpenHelper(context, "xxcabasApp", null, DATABASE_VERSION) {
    /**
     * SQLiteOpenHelper calls this only when the database does not exist yet. A new table needs its
     * statement here, plus a version bump to reach existing installs.
     */
    override fun onCreate(sqLiteDatabase: SQLiteDatabase) {
        sqLiteDatabase.execSQL(DATABASE_CREATE_JSONS)
        sqLiteDatabase.execSQL(DATABASE_CREATE_NOTAS)
        sqLiteDatabase.execSQL(DATABASE_CREATE_USUARIO)
        sqLiteDatabase.execSQL(DATABASE_AVALIACAO_ATV)
        sqLiteDatabase.execSQL(DATABASE_FAVORITOS_NOTICIAS)
        sqLiteDatabase.execSQL(DATABASE_FAVORITOS_USUARIOS)
        sqLiteDatabase.execSQL(DATABASE_FAVORITOS_ATIVIDADES)
        sqLiteDatabase.execSQL(DATABASE_FAVORITOS_EXPOSITORES)
        sqLiteDatabase.execSQL(DATABASE_CURTIDAS_PROGRAMACAO)
    }

    /**
     * Ignores oldVersion and newVersion. Any upgrade discards notes, favorites, ratings and the
     * stored user alike, and onCreate then makes empty tables. Every table created in onCreate
     * must also be dropped here, or the onCreate call fails on a table that already exists.
     */
    override fun onUpgrade(sqLiteDatabase: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS TabelaJsons")
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS TabelaNotas")
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS TabelaUsuario")
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS TabelaAvaliacaoAtv")
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS TabelaFavNoticias")
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS TabelaFavUsuarios")
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS TabelaFavAtividades")
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS TabelaFavExpositores")
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS TabelaCurtidasProgramacao")
        onCreate(sqLiteDatabase)
    }

    companion object {

        /**
         * Cached JSON text, told apart by the tag column. Nothing makes tag unique, so one tag can
         * have several rows.
         */
        private val DATABASE_CREATE_JSONS = ("create table TabelaJsons("
                + "_id integer not null primary key AUTOINCREMENT, "
                + "json text not null, "
                + "tag text not null);")

        /**
         * Date and time are kept in separate text columns. OrdenacaoNotaPorData joins a Nota's data
         * and hora and parses them as dd/MM/yyyy and HH:mm:ss.
         */
        private val DATABASE_CREATE_NOTAS = ("create table TabelaNotas("
                + "_id integer not null primary key AUTOINCREMENT, "
                + "texto text not null, "
                + "nomeExpAtiv text not null, "
                + "tipo text not null, "
                + "data text not null, "
                + "hora text not null, "
                + "id_usuario text not null);")

        /**
         * Profile row with fifteen non-null text fields, ending in versaoApp. A field with no
         * value still needs a value on insert.
         */
        private val DATABASE_CREATE_USUARIO = ("create table TabelaUsuario("
                + "_id integer not null primary key AUTOINCREMENT, "
                + "nome text not null, "
                + "emaillogin text not null, "
                + "senha text not null, "
                + "foto text not null,"
                + "tipologin text not null, "
                + "id_usuario text not null, "
                + "empresa text not null, "
                + "cargo text not null,"
                + "site text not null, "
                + "telefone text not null, "
                + "cidade text not null, "
                + "pais text not null, "
                + "infosadicionais text not null,"
                + "interesses text not null, "
                + "versaoApp text not null);")

        /**
         * One row per rating, linking id_usuario to idatividade. There is no unique constraint, so
         * repeated ratings add rows unless callers replace them.
         */
        private val DATABASE_AVALIACAO_ATV= ("create table TabelaAvaliacaoAtv("
                + "_id integer not null primary key AUTOINCREMENT, "
                + "id_usuario text not null, "
                + "idatividade text not null, "
                + "avaliacao text not null);")

        /**
         * The favorite tables share one pattern: id_usuario plus one item id, both text, with no
         * unique constraint against duplicate pairs.
         */
        private val DATABASE_FAVORITOS_NOTICIAS=("create table TabelaFavNoticias("
                + "_id integer not null primary key AUTOINCREMENT, "
                + "id_usuario text not null, "
                + "idnoticia text not null);")

        private val DATABASE_FAVORITOS_USUARIOS=("create table TabelaFavUsuarios("
                + "_id integer not null primary key AUTOINCREMENT, "
                + "id_usuario text not null, "
                + "idvisitante text not null);")

        private val DATABASE_FAVORITOS_ATIVIDADES=("create table TabelaFavAtividades("
                + "_id integer not null primary key AUTOINCREMENT, "
                + "id_usuario text not null, "
                + "idatividade text not null);")

        private val DATABASE_FAVORITOS_EXPOSITORES=("create table TabelaFavExpositores("
                + "_id integer not null primary key AUTOINCREMENT, "
                + "id_usuario text not null, "
                + "idexpositor text not null);")

        /**
         * Same shape as TabelaFavAtividades, but records likes of program activities.
         */
        private val DATABASE_CURTIDAS_PROGRAMACAO =  ("create table TabelaCurtidasProgramacao("
                + "_id integer not null primary key AUTOINCREMENT, "
                + "id_usuario text not null, "
                + "idatividade text not null);")

        /**
         * Raising this makes onUpgrade wipe and rebuild the whole database on existing installs.
         */
        private val DATABASE_VERSION = 1
    }
}
