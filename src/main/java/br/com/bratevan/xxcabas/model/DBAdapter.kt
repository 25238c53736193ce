/*
 * Stores one signed-in user's per-item choices (ratings, likes, and favorites of news, activities,
 * exhibitors and visitors), plus a user profile, JSON cached by tag, and notes, in a local SQLite
 * database reached through DBHelper. The user id is read once from the "UsuarioInfo" preferences
 * and scopes most queries and inserts. Every public method puts helper.writableDatabase into the
 * shared database field, runs its statement and ends with close(), so no connection is kept
 * between calls. Toggle methods first call the matching check method, which opens and closes on
 * its own, then fetch the database again to insert or delete.
 */
package br.com.bratevan.xxcabas.model

import android.content.ContentValues
import android.content.Context
import android.content.SharedPreferences
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase

import br.com.bratevan.xxcabas.bean.Expositor
import br.com.bratevan.xxcabas.bean.Interesses
import br.com.bratevan.xxcabas.bean.Nota
import br.com.bratevan.xxcabas.bean.Usuario
import br.com.bratevan.xxcabas.interfaces.ClasseApoio

import java.io.IOException

class DBAdapter(context: Context) {

    private val helper: DBHelper
    /**
     * Holds the connection of the call in progress; each method reassigns it before use, and
     * close() dereferences it with !!, so close() expects some method to have set it first.
     */
    private var database: SQLiteDatabase? = null
    val sharedPreferencesUser: SharedPreferences = context.getSharedPreferences("UsuarioInfo", Context.MODE_PRIVATE)
    /**
     * Read once in init from key "idLogin", so a login that changes later is not seen by an
     * existing instance; queries pass it with !!, which throws if it is null.
     */
    private var id_usuario: String?
    private val mcontext = context


    init {
        id_usuario = sharedPreferencesUser.getString("idLogin", "")
        helper = DBHelper(context)
    }

    /**
     * Closes the connection and then the helper; every public method ends here, and the next call
     * fetches helper.writableDatabase again.
     */
    fun close() {
        database!!.close()
        helper.close()
    }

    /**
     * Adds one rating row for the current user and returns the row id from SQLiteDatabase.insert,
     * which is -1 when the insert fails.
     */
    fun inserirAtividadeAvaliada(idatividade: String, avaliacao: String): Long {
        var retorno: Long
        database = helper.writableDatabase
        val inicializarValoresAvaliacao = ContentValues()
        inicializarValoresAvaliacao.put("id_usuario", id_usuario)
        inicializarValoresAvaliacao.put("idatividade", idatividade)
        inicializarValoresAvaliacao.put("avaliacao", avaliacao)

        retorno = database!!.insert("TabelaAvaliacaoAtv", null, inicializarValoresAvaliacao)

        close()
        return retorno
    }

    /**
     * Returns the stored rating for this activity and user, or null when no row matches; if
     * several rows match, only the first one the cursor returns is read.
     */
    fun buscarAtividadeAvaliada(idatividade: String): String? {
        database = helper.writableDatabase
        var avaliacao: String? = null
        val cursor: Cursor?
        cursor = database!!.rawQuery("select * from TabelaAvaliacaoAtv where idatividade = ? and id_usuario = ?", arrayOf(idatividade, id_usuario!!))
        if (cursor != null && cursor.moveToFirst()) {
            // Index 3 is the fourth column of select *, so this relies on the column order of
            // TabelaAvaliacaoAtv rather than on a column name.
            avaliacao = cursor.getString(3)
        }

        cursor?.close()
        close()
        return avaliacao

    }

    /**
     * True when at least one like row exists for this activity and user; only moveToFirst is
     * checked, so how many rows match beyond one does not matter.
     */
    fun atividadeEstaCurtida(idatividade: String): Boolean {
        database = helper.writableDatabase
        var retorno = false
        val cursor: Cursor?
        cursor = database!!.rawQuery("select * from TabelaCurtidasProgramacao where idatividade = ? and id_usuario = ?", arrayOf(idatividade, id_usuario!!))

        if (cursor != null && cursor.moveToFirst()) {
            retorno = true
        }
        cursor?.close()
        close()
        return retorno
    }

    /**
     * Flips the like state. With no row it inserts one and returns true; otherwise it deletes
     * every matching row and returns false, so the result is the state after the click. The check
     * call closes the database, which is why each branch fetches it again.
     */
    fun clicouAtividadeCurtida(idatividade: String): Boolean {
        var retorno = true

        if (!atividadeEstaCurtida(idatividade)) {
            database = helper.writableDatabase
            val inicializarValoresCurtida = ContentValues()
            inicializarValoresCurtida.put("idatividade", idatividade)
            inicializarValoresCurtida.put("id_usuario", id_usuario)
            database!!.insert("TabelaCurtidasProgramacao", null, inicializarValoresCurtida)
            retorno = true
        } else {
            database = helper.writableDatabase

            database!!.delete("TabelaCurtidasProgramacao", "idatividade = ? and id_usuario = ?", arrayOf(idatividade, id_usuario!!))
            retorno = false
        }
        close()
        return retorno
    }

    /**
     * Existence check on TabelaFavNoticias for the current user; it opens and closes the database
     * itself, so the toggle below can call it first.
     */
    fun noticiaEhFavorita(idnoticia: String): Boolean {
        database = helper.writableDatabase
        var retorno = false
        val cursor: Cursor?
        cursor = database!!.rawQuery("select * from TabelaFavNoticias where idnoticia = ? and id_usuario = ?", arrayOf(idnoticia, id_usuario!!))

        if (cursor != null && cursor.moveToFirst()) {
            retorno = true
        }
        cursor?.close()
        close()
        return retorno
    }

    /**
     * Same toggle as clicouAtividadeCurtida, applied to TabelaFavNoticias: true means the news
     * item is now a favorite, false means its rows were removed.
     */
    fun clicouNoticiaFavoritar(idnoticia: String): Boolean {
        var retorno: Boolean

        if (!noticiaEhFavorita(idnoticia)) {
            database = helper.writableDatabase
            val inicializarValoresDoUsuario = ContentValues()
            inicializarValoresDoUsuario.put("idnoticia", idnoticia)
            inicializarValoresDoUsuario.put("id_usuario", id_usuario)
            database!!.insert("TabelaFavNoticias", null, inicializarValoresDoUsuario)
            retorno = true
        } else {
            database = helper.writableDatabase
            database!!.delete("TabelaFavNoticias", "idnoticia = ? and id_usuario = ?", arrayOf(idnoticia, id_usuario!!))
            retorno = false
        }
        close()
        return retorno
    }

    /**
     * Existence check on TabelaFavAtividades, used by the toggle below.
     */
    fun atividadeEhFavorita(idatividade: String): Boolean {
        database = helper.writableDatabase
        var retorno = false
        val cursor: Cursor?
        cursor = database!!.rawQuery("select * from TabelaFavAtividades where idatividade = ? and id_usuario = ?", arrayOf(idatividade, id_usuario!!))

        if (cursor != null && cursor.moveToFirst()) {
            retorno = true
        }
        cursor?.close()
        close()
        return retorno
    }

    /**
     * Toggle on TabelaFavAtividades that returns the new favorite state.
     */
    fun clicouAtividadeFavoritar(idatividade: String): Boolean {
        var retorno: Boolean

        if (!atividadeEhFavorita(idatividade)) {
            database = helper.writableDatabase
            val inicializarValoresDoUsuario = ContentValues()
            inicializarValoresDoUsuario.put("idatividade", idatividade)
            inicializarValoresDoUsuario.put("id_usuario", id_usuario)
            database!!.insert("TabelaFavAtividades", null, inicializarValoresDoUsuario)
            retorno = true
        } else {
            database = helper.writableDatabase
            database!!.delete("TabelaFavAtividades", "idatividade = ? and id_usuario = ?", arrayOf(idatividade, id_usuario!!))
            retorno = false
        }
        close()
        return retorno
    }

    /**
     * Existence check on TabelaFavExpositores, used by the toggle below.
     */
    fun expositorEhFavorito(idexpositor: String): Boolean {
        database = helper.writableDatabase
        var retorno = false
        val cursor: Cursor?
        cursor = database!!.rawQuery("select * from TabelaFavExpositores where idexpositor = ? and id_usuario = ?", arrayOf(idexpositor, id_usuario!!))

        if (cursor != null && cursor.moveToFirst()) {
            retorno = true
        }
        cursor?.close()
        close()
        return retorno
    }

    /**
     * Toggle on TabelaFavExpositores that returns the new favorite state.
     */
    fun clicouExpositorFavoritar(idexpositor: String): Boolean {
        var retorno: Boolean

        if (!expositorEhFavorito(idexpositor)) {
            database = helper.writableDatabase
            val inicializarValoresDoUsuario = ContentValues()
            inicializarValoresDoUsuario.put("idexpositor", idexpositor)
            inicializarValoresDoUsuario.put("id_usuario", id_usuario)
            database!!.insert("TabelaFavExpositores", null, inicializarValoresDoUsuario)
            retorno = true
        } else {
            database = helper.writableDatabase
            database!!.delete("TabelaFavExpositores", "idexpositor = ? and id_usuario = ?", arrayOf(idexpositor, id_usuario!!))
            retorno = false
        }
        close()
        return retorno
    }

    /**
     * Matches each favorite row against MeuSingleton's full exhibitor list and adds the first
     * exhibitor whose id equals the row's value. Rows that match no exhibitor are dropped, the
     * output follows cursor order, and the cost is rows times list size. MeuSingleton.instance
     * must be set.
     */
    fun listarTodosExpositoresFavoritados(): ArrayList<Expositor> {
        database = helper.writableDatabase
        val retorno: ArrayList<Expositor>
        val cursor: Cursor?
        cursor = database!!.rawQuery("select * from TabelaFavExpositores where id_usuario = ?", arrayOf(id_usuario!!))
        retorno = ArrayList()
        if (cursor != null && cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                for (expositor in MeuSingleton.instance!!.listExpositoresTotais) {
                    // Index 2 is taken as the exhibitor id, which relies on the column order of
                    // select *.
                    if (cursor.getString(2) == expositor.id) {
                        retorno.add(expositor)
                        break
                    }
                }
                cursor.moveToNext()
            }
        }
        cursor?.close()
        close()
        return retorno
    }

    /**
     * Existence check on TabelaFavUsuarios, used by the toggle below.
     */
    fun visitanteEhFavorito(idvisitante: String): Boolean {
        database = helper.writableDatabase
        var retorno = false
        val cursor: Cursor?
        cursor = database!!.rawQuery("select * from TabelaFavUsuarios where idvisitante = ? and id_usuario = ?", arrayOf(idvisitante, id_usuario!!))

        if (cursor != null && cursor.moveToFirst()) {
            retorno = true
        }
        cursor?.close()
        close()
        return retorno
    }

    /**
     * Toggle on TabelaFavUsuarios that returns the new favorite state.
     */
    fun clicouVisitanteFavoritar(idvisitante: String): Boolean {
        var retorno: Boolean

        if (!visitanteEhFavorito(idvisitante)) {
            database = helper.writableDatabase
            val inicializarValoresDoUsuario = ContentValues()
            inicializarValoresDoUsuario.put("idvisitante", idvisitante)
            inicializarValoresDoUsuario.put("id_usuario", id_usuario)
            database!!.insert("TabelaFavUsuarios", null, inicializarValoresDoUsuario)
            retorno = true
        } else {
            database = helper.writableDatabase
            database!!.delete("TabelaFavUsuarios", "idvisitante = ? and id_usuario = ?", arrayOf(idvisitante, id_usuario!!))
            retorno = false
        }
        close()
        return retorno
    }

    /**
     * Uses the same row-to-object matching as the exhibitor list, against MeuSingleton's
     * listaUsuarios. The result then goes through ClasseApoio's colocarEmOrdemAlfabeticaUsuarios,
     * so its final order comes from that method, not from the cursor.
     */
    fun listarTodosVisitantesFavoritados(): ArrayList<Usuario> {
        database = helper.writableDatabase
        val cursor: Cursor?
        cursor = database!!.rawQuery("select * from TabelaFavUsuarios where id_usuario = ?", arrayOf(id_usuario!!))
        val retorno: ArrayList<Usuario>
        retorno = ArrayList()
        // When listaUsuarios is null the cursor is never read and an empty list is returned, still
        // after the sort and close below.
        if (MeuSingleton.instance!!.listaUsuarios != null) {
            if (cursor != null && cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    for (usuario in MeuSingleton.instance!!.listaUsuarios!!) {
                        if (cursor.getString(2) == usuario!!.id) {
                            retorno.add(usuario)
                            break
                        }
                    }
                    cursor.moveToNext()
                }
            }
        }

        ClasseApoio(mcontext!!).colocarEmOrdemAlfabeticaUsuarios(retorno)
        cursor?.close()
        close()
        return retorno
    }


    /**
     * Writes a full profile row from the bean, taking id_usuario from usuario.id rather than from
     * the stored preference, and returns the insert's row id or -1.
     */
    fun inserirUsuario(usuario: Usuario): Long {
        var retorno: Long
        database = helper.writableDatabase
        val inicializarValoresDoUsuario = ContentValues()
        inicializarValoresDoUsuario.put("nome", usuario.nome)
        inicializarValoresDoUsuario.put("emaillogin", usuario.emaillogin)
        inicializarValoresDoUsuario.put("senha", usuario.senha)
        inicializarValoresDoUsuario.put("foto", usuario.foto)
        inicializarValoresDoUsuario.put("empresa", usuario.empresa)
        inicializarValoresDoUsuario.put("cargo", usuario.cargo)
        inicializarValoresDoUsuario.put("site", usuario.site)
        inicializarValoresDoUsuario.put("telefone", usuario.telefone)
        inicializarValoresDoUsuario.put("cidade", usuario.cidade)
        inicializarValoresDoUsuario.put("pais", usuario.pais)
        inicializarValoresDoUsuario.put("infosadicionais", usuario.infosadicionais)
        inicializarValoresDoUsuario.put("tipologin", usuario.tipologin)
        inicializarValoresDoUsuario.put("id_usuario", usuario.id)
        inicializarValoresDoUsuario.put("versaoApp", "1.0.4")

        // Joins the interest ids with "|" in list order, so ids 3 and 7 become "3|7";
        // buscarUsuario splits this string back.
        var stringInteresses: String = ""
        usuario.listaInteresses.forEach { interesses ->
            if (stringInteresses.length == 0) {
                stringInteresses += interesses!!.id
            } else {
                stringInteresses += "|"
                stringInteresses += interesses!!.id
            }
        }

        inicializarValoresDoUsuario.put("interesses", stringInteresses)
        retorno = database!!.insert("TabelaUsuario", null, inicializarValoresDoUsuario)
        close()
        return retorno
    }

    /**
     * The array is positional: entries 0 to 4 are nome, emaillogin, senha, foto and tipologin;
     * entry 5 is the id_usuario that selects the row; entries 6 to 13 are the remaining fields,
     * with 13 the "|"-joined interests. Returns the updated row count, or 0 when any exception
     * occurs, including an array shorter than 14.
     */
    fun atualizarUsuario(strings: Array<String>): Int {
        var retorno = 0
        try {
            database = helper.writableDatabase

            val inicializarValoresDoUsuario = ContentValues()
            inicializarValoresDoUsuario.put("nome", strings[0])
            inicializarValoresDoUsuario.put("emaillogin", strings[1])
            inicializarValoresDoUsuario.put("senha", strings[2])
            inicializarValoresDoUsuario.put("foto", strings[3])
            inicializarValoresDoUsuario.put("tipologin", strings[4])
            inicializarValoresDoUsuario.put("empresa", strings[6])
            inicializarValoresDoUsuario.put("cargo", strings[7])
            inicializarValoresDoUsuario.put("site", strings[8])
            inicializarValoresDoUsuario.put("telefone", strings[9])
            inicializarValoresDoUsuario.put("cidade", strings[10])
            inicializarValoresDoUsuario.put("pais", strings[11])
            inicializarValoresDoUsuario.put("infosadicionais", strings[12])
            inicializarValoresDoUsuario.put("interesses", strings[13])

            retorno = database!!.update("TabelaUsuario", inicializarValoresDoUsuario, "id_usuario = ?", arrayOf(strings[5]))
            close()
        } catch (e: Exception) {
            retorno = 0
        }
        return retorno
    }

    /**
     * Loads the profile for the given id, not the preference id, mapping columns by index 1 to 14,
     * so the column order of TabelaUsuario must match these positions. Returns null when no row
     * matches.
     */
    fun buscarUsuario(idLogin: String): Usuario? {
        var usuario: Usuario? = null
        database = helper.writableDatabase
        val cursor: Cursor?
        cursor = database!!.rawQuery("select * from TabelaUsuario where id_usuario = ?", arrayOf(idLogin))
        if (cursor != null && cursor.moveToFirst()) {
            usuario = Usuario()
            usuario.nome = cursor.getString(1)
            usuario.emaillogin = cursor.getString(2)
            usuario.senha = cursor.getString(3)
            usuario.foto = cursor.getString(4)
            usuario.tipologin = cursor.getString(5)
            usuario.id = cursor.getString(6)
            usuario.empresa = cursor.getString(7)
            usuario.cargo = cursor.getString(8)
            usuario.site = cursor.getString(9)
            usuario.telefone = cursor.getString(10)
            usuario.cidade = cursor.getString(11)
            usuario.pais = cursor.getString(12)
            usuario.infosadicionais = cursor.getString(13)

            // Kotlin's split takes "|" literally, not as a regex. Each interest in ClasseApoio's
            // list whose id appears is added, so "3|7" yields interests 3 and 7 in ClasseApoio's
            // order, not the stored order.
            val stringInteresses = cursor.getString(14)
            val idsInteresses = stringInteresses.split("|")
            val listaInteresses = ClasseApoio(null).listarInteresses()
            for (interesse in listaInteresses) {
                for (idInteresse in idsInteresses) {
                    if (interesse.id == idInteresse) {
                        usuario.listaInteresses.add(interesse)
                    }
                }
            }
        }
        cursor?.close()

        close()
        return usuario
    }

    /**
     * Upserts cached JSON: strings[1] is the JSON and strings[2] the tag. When buscarJson finds no
     * row for the tag, a new row is inserted; otherwise the row whose _id equals strings[0] is
     * updated, so callers pass that row's id first. objetoCerto is used only for its size.
     */
    fun manipularJson(strings: Array<String>) {

        var objetoCerto: Array<String> = buscarJson(strings[2])
        if (objetoCerto.size == 0) {
            database = helper.writableDatabase
            val inicializadorValores = ContentValues()
            inicializadorValores.put("json", strings[1])
            inicializadorValores.put("tag", strings[2])
            database!!.insert("TabelaJsons", null, inicializadorValores)
        } else {
            database = helper.writableDatabase
            val inicializadorValores = ContentValues()
            inicializadorValores.put("json", strings[1])
            inicializadorValores.put("tag", strings[2])
            database!!.update("TabelaJsons", inicializadorValores, "_id = ?", arrayOf(strings[0]))
        }
        close()
    }

    /**
     * Returns the _id, second and third columns of the matching row as three strings, or an empty
     * array when nothing matches; the loop overwrites earlier rows, so the last row wins.
     */
    fun buscarJson(tag: String): Array<String> {
        database = helper.writableDatabase
        var objeto: Array<String> = arrayOf<String>()
        val cursor: Cursor?
        cursor = database!!.rawQuery("select * from TabelaJsons where tag = ?", arrayOf(tag))
        if (cursor != null && cursor.moveToFirst()) {
            do {
                try {
                    objeto = arrayOf<String>(cursor.getInt(0).toString(), cursor.getString(1), cursor.getString(2))
                } catch (e: IOException) {

                }

            } while (cursor.moveToNext())
        }
        cursor?.close()
        close()
        return objeto
    }

    /**
     * Stores a note owned by the current user and returns its row id, or -1 on failure; data and
     * hora are kept as given and later serve as sort keys.
     */
    fun inserirNota(texto: String, data: String, hora: String, nomeExpAtiv: String, tipo: String): Long {
        var retorno: Long
        database = helper.writableDatabase
        val inicializarValoresDaNota = ContentValues()
        inicializarValoresDaNota.put("texto", texto)
        inicializarValoresDaNota.put("nomeExpAtiv", nomeExpAtiv)
        inicializarValoresDaNota.put("tipo", tipo)
        inicializarValoresDaNota.put("data", data)
        inicializarValoresDaNota.put("hora", hora)
        inicializarValoresDaNota.put("id_usuario", id_usuario)
        retorno = database!!.insert("TabelaNotas", null, inicializarValoresDaNota)

        close()
        return retorno
    }

    /**
     * Deletes by the note's _id, which buscarTodasNotas exposes as Nota.posicao, and returns the
     * deleted row count as a Long.
     */
    fun apagarNota(posicao: String): Long {
        database = helper.writableDatabase

        var retorno = database!!.delete(
                "TabelaNotas",
                "_id = ?",
                arrayOf(posicao)).toLong()
        close()
        return retorno
    }

    /**
     * Column 0 (_id) goes into posicao so that apagarNota and atualizarNota can address the row
     * later; the list is sorted before the cursor is closed.
     */
    fun buscarTodasNotas(): ArrayList<Nota> {
        database = helper.writableDatabase
        var cursor: Cursor?
        cursor = database!!.rawQuery(
                "select * from TabelaNotas where id_usuario = ?",
                arrayOf(id_usuario))
        var retorno: ArrayList<Nota> = ArrayList()
        if (cursor != null && cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                var nota = Nota()
                nota.texto = cursor.getString(1)
                nota.nomeExpAtiv = cursor.getString(2)
                nota.tipo = cursor.getString(3)
                nota.data = cursor.getString(4)
                nota.hora = cursor.getString(5)
                nota.posicao = cursor.getString(0)
                retorno.add(nota)
                cursor.moveToNext()
            }
        }

        this.ordenarListaNotas(retorno)
        cursor?.close()
        close()
        return retorno
    }

    /**
     * Compares data first, then hora, as strings in lexicographic order with nulls first. On the
     * same data, "09:30" sorts before "10:00", so the order is chronological only when both fields
     * use a format that sorts that way.
     */
    private fun ordenarListaNotas(listaNotas: MutableList<Nota>) {
        // ordena as notas por data e hora
        listaNotas.sortWith(Comparator { nota1, nota2 -> compareValuesBy(nota1, nota2, { it.data }, { it.hora }) })
    }

    /**
     * Rewrites the text, date and time of the note whose _id is posicao, leaving nomeExpAtiv and
     * tipo unchanged; returns the updated row count, or 0 when an exception is thrown.
     */
    fun atualizarNota(texto: String, posicao: String, data: String, hora: String): Int {
        var retorno: Int
        try {
            database = helper.writableDatabase
            val inicializarValoresDaNota = ContentValues()
            inicializarValoresDaNota.put("texto", texto)
            inicializarValoresDaNota.put("data", data)
            inicializarValoresDaNota.put("hora", hora)

            retorno = database!!.update(
                    "TabelaNotas",
                    inicializarValoresDaNota,
                    "_id = ?",
                    arrayOf(posicao))
            close()
        } catch (e: Exception) {
            retorno = 0
        }
        return retorno
    }
}
