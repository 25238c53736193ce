/*
 * Downloads the event's data tables and hands each JSON response to a background parsing task,
 * keeping the cached user list and device calendar in step with the server. Each manipularBd
 * method fills a DataChamadaRequisicao with an endpoint and table-name parameters and starts a
 * TarefaManipularBd tagged with a label; each matching carregarJson method passes a response
 * string, together with this activity, to its own task. Users are loaded in a chain:
 * manipularBdMeuUsuario leads to manipularBdUsuarios, which either counts a finished table and
 * calls checarArrayAtualizacoes in update mode, or continues to manipularBdGCM. The nullable
 * fields and two preference keys ("Usuarios_ultimoId", "Usuarios_chamaBd") are the shared state;
 * the fields are read with !!, so they must be set before these methods run.
 */
package br.com.bratevan.xxcabas.ui

import android.content.Context
import android.content.pm.PackageManager
import android.os.AsyncTask
import android.os.Build
import android.provider.CalendarContract
import android.support.v4.app.ActivityCompat
import android.support.v7.app.AppCompatActivity
import br.com.bratevan.xxcabas.bean.AtualizacaoApp
import br.com.bratevan.xxcabas.bean.Gcm
import br.com.bratevan.xxcabas.bean.Programa
import br.com.bratevan.xxcabas.bean.Usuario
import br.com.bratevan.xxcabas.interfaces.ClasseApoio
import br.com.bratevan.xxcabas.model.DBAdapter
import br.com.bratevan.xxcabas.model.MeuSingleton
import com.fasterxml.jackson.core.type.TypeReference
import com.fasterxml.jackson.databind.ObjectMapper
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import org.json.JSONArray

class AtividadePrincipal : AppCompatActivity() {

    /**
     * Used for preferences, the content resolver and every request descriptor; several reads use
     * !!, so a null here throws.
     */
    private var context: Context? = null
    /**
     * Read through buscarJson("Usuarios"), whose result is indexed like a list with the cached
     * JSON text at position 1.
     */
    private var datasource: DBAdapter? = null
    /**
     * Turns the cached users JSON into Usuario objects in manipularBdUsuarios.
     */
    private var objectMapper: ObjectMapper? = null
    /**
     * When true, carregarJsonUsuarios saves the ListaUsuarios update number; it is read with !!,
     * so it must be set first.
     */
    private var bdTodosUsuarios: Boolean? = null
    /**
     * Set back to false each time a user list is loaded.
     */
    private var clicouOkAvisoSemConexao = false
    /**
     * Update records searched for the entry whose NomeTabela is "ListaUsuarios".
     */
    private var listAtualizacaoApp: ArrayList<AtualizacaoApp>? = null
    /**
     * Chooses between update mode (count the table, then checarArrayAtualizacoes) and the startup
     * chain (manipularBdUsuarios, then manipularBdGCM).
     */
    private var leuAtualizacao: Boolean? = null
    /**
     * Raised by one for each table finished in update mode, before checarArrayAtualizacoes runs.
     */
    private var contadorAtualizadas: Int = 0

    /**
     * Sends the exhibitor list, exhibitor-product relation and product table names under fixed
     * keys; the task is tagged "Expositores".
     */
    private fun manipularBdExp() {
        val dc = DataChamadaRequisicao()
        dc.url = "https://www.servidor-app.example/app/config/expositores2018.php"
        dc.context = context
        dc.params = LinkedHashMap()
        dc.params?.put("tabelaexpositores", "xxcabas_expo_lista")
        dc.params?.put("tabelarelacao", "xxcabas_rel_expo_prod")
        dc.params?.put("tabelaprodutos", "xxcabas_expo_produtos")
        // Executa a tarefa assincrona.
        TarefaManipularBd("Expositores").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, dc)
    }

    /**
     * Parsing runs on the thread pool so that a large response does not block the UI thread.
     */
    private fun carregarJsonExpositor(response: String) {
        // Executa a tarefa assincrona.
        TarefaExpositor(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, response)
    }

    /**
     * Sends the program table along with the speaker and add-on tables and their relation tables,
     * five names in all, tagged "Programacao".
     */
    private fun manipularBdProg() {
        val dc = DataChamadaRequisicao()
        dc.url = "https://www.servidor-app.example/app/config/programacao2018.php"
        dc.context = context
        dc.params = LinkedHashMap()
        dc.params?.put("tabelaprograma", "xxcabas_programa")
        dc.params?.put("tabelarelprgpales", "xxcabas_rel_prog_pales")
        dc.params?.put("tabelapalestrantes", "xxcabas_palestrantes")
        dc.params?.put("tabelarelprgadi", "xxcabas_rel_prog_adi")
        dc.params?.put("tabelaadicionais", "xxcabas_programa_adicionais")
        // Executa a tarefa assincrona.
        TarefaManipularBd("Programacao").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, dc)
    }

    private fun carregarJsonProgramacao(response: String) {
        // Executa a tarefa assincrona.
        TarefaProgramacao(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, response)
    }

    /**
     * Titles are compared as exact strings. Example: downloaded titles [A, B] and cached titles
     * [A, C] leave A alone and remove C's calendar event. A null title in either list throws
     * because of !!.
     */
    private fun verificarEventosCalendario(listaDaInternet: ArrayList<Programa>, programasSqLite: ArrayList<Programa>) {
        val arrayTituloBd = ArrayList<String>()
        for (prog in listaDaInternet) {
            arrayTituloBd.add(prog.titulo!!)
        }
        //percorre a lista do sqlite, se nao tiver algum titulo igual ao da internet remove do calendario
        for (prog in programasSqLite) {
            if (!arrayTituloBd.contains(prog.titulo!!)) {
                removerEventoCalendario(prog)
            }
        }
    }

    private fun removerEventoCalendario(prog: Programa) {
        var permissaoConfirmada = true
        // From API 23 the permission is checked at run time; when it is missing, a request is made
        // and this call returns without deleting anything.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ActivityCompat.checkSelfPermission(this, "android.permission-group.CALENDAR") != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, arrayOf("android.permission-group.CALENDAR"), 0)
                permissaoConfirmada = false
            }
        }
        if (permissaoConfirmada) {
            //Preparando a query para o content resolver
            val projection = arrayOf(CalendarContract.Events._ID, CalendarContract.Events.TITLE)
            //id do calendário principal
            val calendarId: Long = 1
            val uri = CalendarContract.Events.CONTENT_URI
            // Queries every event with only the ID and title columns and no filter, so the whole
            // table is scanned on the client.
            val cur = context!!.contentResolver.query(uri, projection, null, null, null)
            val column_title = cur!!.getColumnIndexOrThrow(CalendarContract.Events.TITLE)
            // Stops at the first event whose title matches, then issues one delete limited to
            // calendar 1, that title and location "Sala: <sala>". A match with another calendar or
            // location deletes nothing.
            while (cur.moveToNext()) {
                if (cur.getString(column_title) == prog.titulo) {
                    context!!.contentResolver.delete(CalendarContract.Events.CONTENT_URI, "calendar_id=? and title=? and eventLocation=?", arrayOf(calendarId.toString(), prog.titulo, "Sala: ${prog.sala}"))
                    break
                }
            }
            // The cursor is closed once the scan or the delete is done; a null cursor from the
            // query would already have thrown at cur!!.
            cur.close()
        }
    }

    /**
     * Simple query endpoint: only the "tabela" parameter changes between content, sponsors,
     * banners, courses and visits, works and notifications.
     */
    private fun manipularBdConteudo() {
        val dc = DataChamadaRequisicao()
        dc.url = "https://www.servidor-app.example/app/config/buscasSimples.php"
        dc.context = context
        dc.params = LinkedHashMap()
        dc.params?.put("tabela", "xxcabas_conteudo")
        // Executa a tarefa assincrona.
        TarefaManipularBd("Conteudo").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, dc)
    }

    private fun carregarJsonConteudo(response: String) {
        // Executa a tarefa assincrona.
        TarefaConteudo(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, response)
    }

    /**
     * Same simple endpoint as the content request, for the sponsors table, tagged
     * "Patrocinadores".
     */
    private fun manipularBdPatrocinadores() {
        val dc = DataChamadaRequisicao()
        dc.url = "https://www.servidor-app.example/app/config/buscasSimples.php"
        dc.context = context
        dc.params = LinkedHashMap()
        dc.params?.put("tabela", "xxcabas_patrocinadores")
        // Executa a tarefa assincrona.
        TarefaManipularBd("Patrocinadores").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, dc)
    }

    private fun carregarJsonPatrocinadores(response: String) {
        // Executa a tarefa assincrona.
        TarefaPatrocinadores(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, response)
    }

    /**
     * Same simple endpoint, banners table, tagged "Banners".
     */
    private fun manipularBdBanners() {
        val dc = DataChamadaRequisicao()
        dc.url = "https://www.servidor-app.example/app/config/buscasSimples.php"
        dc.context = context
        dc.params = LinkedHashMap()
        dc.params?.put("tabela", "xxcabas_banners")
        // Executa a tarefa assincrona.
        TarefaManipularBd("Banners").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, dc)
    }

    private fun carregarJsonBanners(response: String) {
        // Executa a tarefa assincrona.
        TarefaBanners(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, response)
    }

    /**
     * Same simple endpoint, courses and visits table, tagged "CursosVisitas".
     */
    private fun manipularBdCursosVisitas() {
        val dc = DataChamadaRequisicao()
        dc.url = "https://www.servidor-app.example/app/config/buscasSimples.php"
        dc.context = context
        dc.params = LinkedHashMap()
        dc.params?.put("tabela", "xxcabas_cursos_visitas")
        // Executa a tarefa assincrona.
        TarefaManipularBd("CursosVisitas").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, dc)
    }

    private fun carregarJsonCursosVisitas(response: String) {
        // Executa a tarefa assincrona.
        TarefaCursosVisitas(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, response)
    }

    /**
     * Same simple endpoint, works table, tagged "Trabalhos".
     */
    private fun manipularBdTrabalhos() {
        val dc = DataChamadaRequisicao()
        dc.url = "https://www.servidor-app.example/app/config/buscasSimples.php"
        dc.context = context
        dc.params = LinkedHashMap()
        dc.params?.put("tabela", "xxcabas_trabalhos")
        // Executa a tarefa assincrona.
        TarefaManipularBd("Trabalhos").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, dc)
    }

    private fun carregarJsonTrabalhos(response: String) {
        // Executa a tarefa assincrona.
        TarefaTrabalhos(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, response)
    }


    // manipular a tabela Meu Usuario ou
    // enviar para o json a informaÃ§Ã£o do usuario para a tarefa chamar a tabela usuarios
    // e ao terminar, chamar a tabela gcm
    private fun manipularBdMeuUsuario() {
        // Atualiza os visitantes somente se a tabela estiver vazia
        if (getPreferencias(context).getString("Usuarios_ultimoId", "") == "") {
            // Seta semafaro de verificaÃ§Ã£o se existe dados locais
            val editor = getPreferencias(context).edit()
            // An empty "Usuarios_ultimoId" means no local user data, so the id is reset to "0" and
            // "Usuarios_chamaBd" is set to "sim", which makes manipularBdUsuarios take its
            // download branch.
            editor.putString("Usuarios_ultimoId", "0")
            editor.putString("Usuarios_chamaBd", "sim")
            editor.apply()
            // In update mode the table is only counted and the next update is checked; no user
            // download starts from here.
            if (leuAtualizacao!!) {
                contadorAtualizadas += 1
                checarArrayAtualizacoes()
            } else {
                manipularBdUsuarios()
            }
        } else {
            //seguir checagem de semÃ¡faro
            // Obtem o JSON em uma tarefa assincrona.
            val dc = DataChamadaRequisicao()
            // With local data present, asks for only the logged-in user's record, with its
            // relation and interests tables, using the condition "buscaUsuario" and the id from
            // idDeLogin.
            dc.url = "https://www.servidor-app.example/app/config/visitantes2018.php"
            dc.context = context
            dc.params = LinkedHashMap()
            dc.params?.put("tabela", "xxcabas_visitantes")
            dc.params?.put("tabela_relacao", "xxcabas_rel_vis_inter")
            dc.params?.put("tabela_interesses", "xxcabas_interesses")
            dc.params?.put("condicao", "buscaUsuario")
            dc.params?.put("user_id", ClasseApoio(context!!).idDeLogin())
            // Executa a tarefa assincrona.
            TarefaManipularBd("MeuUsuario").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, dc)
        }
    }

    private fun carregarJsonMeuUsuario(response: String) {
        // Executa a tarefa assincrona.
        TarefaMeuUsuario(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, response)
    }

    //tanto do sqlite como da chamada a internet ocorre aqui
    private fun manipularBdUsuarios() {
        //checa se tabela usuarios tem dados no sqlite
        if (getPreferencias(context!!).getString("Usuarios_chamaBd", "") == "sim" || datasource!!.buscarJson("Usuarios").isEmpty() || datasource!!.buscarJson("Usuarios")[1].length <= 2) {
            //se nao tiver dados no sqlite ou for para chamar usuario na internet
            //seta tabela Usuarios como sem informaÃ§Ã£o local
            if (datasource!!.buscarJson("Usuarios").isEmpty() || datasource!!.buscarJson("Usuarios")[1].length <= 2) {
                // The id goes back to "0" when the cache is missing or its JSON text is two
                // characters or fewer (for example "[]"), so the download starts from the
                // beginning.
                val editor = getPreferencias(context!!).edit()
                editor.putString("Usuarios_ultimoId", "0")
                editor.apply()
            }
            // Executa a tarefa assincrona.
            TarefaBDUsuario(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
        } else{
            // Reached only when the flag is not "sim" and the cache holds more than an empty
            // array.
            val jsonUsuariosSQlite = datasource!!.buscarJson("Usuarios")
            if (jsonUsuariosSQlite.isEmpty()) {
                // Executa a tarefa assincrona.
                TarefaBDUsuario(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
            } else {
                //Carregar lista de usuÃ¡rios a partir do JSON
                try {
                    // Element 1 of the cached record is the JSON text; the result is cast to
                    // ArrayList so that colors can be assigned by index.
                    val listaUsuarios = objectMapper!!
                            .readValue<List<Usuario>>(jsonUsuariosSQlite[1], object : TypeReference<List<Usuario>>() {}) as ArrayList<Usuario>
                    // Colors are assigned after sorting, cycling through three with i % 3. For
                    // example, the fifth user in order (index 4) gets color 1.
                    ClasseApoio(this).colocarEmOrdemAlfabeticaUsuarios(listaUsuarios)
                    //adiciona a label de cada usuario //pegar at Array de label cor
                    val listCoresTvIniciaisNome = ClasseApoio(this).listarCoresTvIniciaisNome()
                    (0 until listaUsuarios.size).forEach { i ->
                        listaUsuarios[i].corLabel = listCoresTvIniciaisNome[i % 3]
                    }
                    // The sorted list is published through the singleton for the rest of the app.
                    MeuSingleton.instance.listaUsuarios = listaUsuarios
                    clicouOkAvisoSemConexao = false
                    //se for atualizaÃ§Ã£o avise a tabela atualizaÃ§Ãµes da finalizaÃ§Ã£o da tarefa
                    if (leuAtualizacao!!) {
                        contadorAtualizadas += 1
                        //Passar para a prÃ³xima tabela
                        checarArrayAtualizacoes()
                    } else {
                        manipularBdGCM()
                    }
                    // Returns at once, so the chain continues only through checarArrayAtualizacoes
                    // or manipularBdGCM above.
                    return
                } catch (e: IOException) {
                    // On a parse failure the stack trace is printed and the chain stops: no
                    // counter change, no next table and no notification request.
                    e.printStackTrace()
                    return
                }

            }
        }

    }

    /**
     * The parse is done by listarUsuarios with false as its second argument.
     */
    private fun carregarJsonUsuarios(response: String) {
        //Carregar lista de parametros a partir do JSON
        MeuSingleton.instance.listaUsuarios = ClasseApoio(this).listarUsuarios(response,false)
        //atualiza o numero de atualizacao da ListaUsuarios
        if (bdTodosUsuarios!!) {
            // Saves the first matching record's AtualizacaoNumero as an int. For example, "7" is
            // stored as 7 under "ListaUsuarios"; text that is not a number throws
            // NumberFormatException.
            val editor = getPreferenciasAtualizacoes(context).edit()
            for (atualizar in listAtualizacaoApp!!) {
                if (atualizar.NomeTabela == "ListaUsuarios") {
                    editor.putInt("ListaUsuarios", Integer.parseInt(atualizar.AtualizacaoNumero)).apply()
                    break
                }
            }
        }
        // Then the same branch as the cached path: count and check the next update, or go on to
        // notifications.
        clicouOkAvisoSemConexao = false
        //se for atualizaÃ§Ã£o avise a tabela atualizaÃ§Ãµes da finalizaÃ§Ã£o da tarefa
        if (leuAtualizacao!!) {
            contadorAtualizadas += 1
            //Passar para a prÃ³xima tabela
            checarArrayAtualizacoes()
        } else {
            manipularBdGCM()
        }
    }

    /**
     * Notifications use the simple endpoint with the tag "Push".
     */
    private fun manipularBdGCM() {
        val dc = DataChamadaRequisicao()
        dc.url = "https://www.servidor-app.example/app/config/buscasSimples.php"
        dc.context = context
        dc.params = LinkedHashMap()
        dc.params?.put("tabela", "xxcabas_notificacoes")
        // Executa a tarefa assincrona.
        TarefaManipularBd("Push").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, dc)
    }

    private fun carregarJsonGCM(response: String) {
        // Executa a tarefa assincrona.
        TarefaGCM(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, response)
    }

    /**
     * Builds the list of notifications whose time has been reached, with text in Portuguese or
     * English.
     */
    private fun listarPushs(response: String): ArrayList<Gcm> {
        val lista = ArrayList<Gcm>()
        try {
            // Pega o vetor de dados.
            val dados = JSONArray(response)
            // Percorre cada um dos itens.
            for (i in 0 until dados.length()) {
                // Pega o item atual da iteração como um objeto.
                val item = dados.getJSONObject(i)
                val notMsg = Gcm()
                notMsg.data = item.getString("data")
                // The current time is formatted and parsed again at minute precision, so a push in
                // the same minute counts as equal. For example, now at 14:05:37 becomes 14:05: a
                // push at 14:05 is kept and one at 14:06 is dropped.
                val formatoDeEntrada = SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault())
                val dataAtual = formatoDeEntrada.parse(formatoDeEntrada.format(Date()))
                val dataLida = formatoDeEntrada.parse(notMsg.data)
                //Verificar se a data atual é igual ou superior a data do push
                if (dataAtual.after(dataLida) || dataAtual == dataLida) {
                    //Verificar se o idioma é PT ou diferente do que pode ser lido
                    val lang = Locale.getDefault().language
                    // Any language code containing "pt" uses the Portuguese fields; every other
                    // language reads "mensagemEn" and "conteudoEn".
                    if (lang.contains("pt")) {
                        notMsg.mensagem = item.getString("mensagem")
                        notMsg.conteudo = item.getString("conteudo")
                    } else {
                        notMsg.mensagem = item.getString("mensagemEn")
                        notMsg.conteudo = item.getString("conteudoEn")
                    }
                    lista.add(notMsg)
                }
            }
        } catch (e: Exception) {
        }
        // Any exception, such as bad JSON, a missing key or an unparsable date, ends the loop and
        // returns what was collected so far, which is empty if parsing fails at the start.
        return lista
    }

    /**
     * Request descriptor that carries the endpoint, context and POST-style parameters to
     * TarefaManipularBd. The field is typed HashMap, but callers assign a LinkedHashMap, which
     * keeps the parameters in insertion order.
     */
    inner class DataChamadaRequisicao {
        var context: Context? = null
        var params: HashMap<String, Any?>? = null
        var url: String? = null
    }
}
