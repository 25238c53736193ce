package br.com.bratevan.xxcabas.ui

import android.content.Context
import android.os.AsyncTask
import android.preference.PreferenceManager
import android.support.v7.app.AppCompatActivity
import android.util.Log
import br.com.bratevan.xxcabas.R
import br.com.bratevan.xxcabas.bean.AtualizacaoApp
import br.com.bratevan.xxcabas.model.DBAdapter
import com.fasterxml.jackson.databind.ObjectMapper
import dmax.dialog.SpotsDialog
import org.json.JSONArray
import java.util.Locale

class AtividadePrincipal : AppCompatActivity() {

	private var context : Context? = null
	private var objectMapper : ObjectMapper? = null
	private var listAtualizacaoApp : ArrayList<AtualizacaoApp>? = null
	private var datasource : DBAdapter? = null // classe de banco de dados

	private var leuAtualizacao : Boolean? = null

	private var contadorAtualizadas = 0
	private var arrayTabelaAtualizadas : ArrayList<String>? = null
	private var arrayTabelaCarregarJson : ArrayList<String>? = null
	private var atualizouTudoNaVolta = false
	private var primeiroCarregmentoFeito = false
	private var condicaoBD : String? = null // condicao para as requisicoes das tabelas
	private var dialog : SpotsDialog? = null

	private var menuappjson = false // para evitar atualizar varias vezes caso a tabela seja requisitada e esteja vazia
	private var noticiasjson = false
	private var telainicialjson = false
	private var bdTodosUsuarios : Boolean? = null

	private var programacaojson = false
	private var trabalhosjson = false
	private var expositoresjson = false
	private var conteudojson = false
	private var cursosvisitasjson = false
	private var patrocinadoresjson = false
	private var bannerjson = false

	inner class DataChamadaRequisicao {
		var url : String? = null
		var params : HashMap<String,Any>? = null
		var context : Context? = null
	}

	private fun atualizarOuInserirJsonNoSQLite(arstrs: Array<String>?,
	                                           strjson : String, tagJson : String?) {

		// gravar o JSON recebido no SQLite
		if (strjson.length>0) datasource!!.manipularJson(
			arrayOf(if (arstrs!!.isEmpty())  "" else arstrs[0], strjson, tagJson!!))
		val arrsSQL = datasource!!.buscarJson(tagJson!!)

		if (arrsSQL.isNotEmpty()) {
			val str2 = arrsSQL[1] // buscar o JSON carregado
			Log.i("REQUISICAO", tagJson)
			// carregar o JSON nos objetos
			when (tagJson) {
				"Atualizacoes" -> carregarJsonAtualizacao(str2)
				"Noticias" -> {
					if (str2.contains("[]") && !noticiasjson) {
						manipularBdNoticias()
						noticiasjson = !noticiasjson
					} else carregarJsonNoticias(str2)
				}
				"Banners" -> {
					if (str2.contains("[]") && !bannerjson) {
						manipularBdBanners()
						bannerjson = !bannerjson
					} else carregarJsonBanners(str2)
				}
				"MenuApp" -> {
					if (str2.contains("[]") && !menuappjson) {
						manipularBdMenuApp()
						menuappjson = !menuappjson
					} else carregarJsonMenuApp(str2)
				}
				"TelaInicial" -> {
					if (str2.contains("[]") && !telainicialjson) {
						manipularBdTelaInicial()
						telainicialjson = !telainicialjson
					} else carregarJsonIFC(str2)
				}
				"Conteudo" -> {
					if (str2.contains("[]") && !conteudojson) {
						manipularBdConteudo()
						conteudojson = !conteudojson
					} else carregarJsonConteudo(str2)
				}
				"Programacao" -> {
					if (str2.contains("[]") && !programacaojson) {
						manipularBdProg()
						programacaojson = !programacaojson
					} else carregarJsonProgramacao(str2)
				}
				"Trabalhos" -> {
					if (str2.contains("[]") && !trabalhosjson) {
						manipularBdTrabalhos()
						trabalhosjson = !trabalhosjson
					} else carregarJsonTrabalhos(str2)
				}
				"Expositores" -> {
					if (str2.contains("[]") && !expositoresjson) {
						manipularBdExp()
						expositoresjson = !expositoresjson
					} else carregarJsonExpositor(str2)
				}
				"Patrocinadores" -> {
					if (str2.contains("[]") && !patrocinadoresjson) {
						manipularBdPatrocinadores()
						patrocinadoresjson = !patrocinadoresjson
					} else carregarJsonPatrocinadores(str2)
				}
				"CursosVisitas" -> {
					if (str2.contains("[]") && !cursosvisitasjson) {
						manipularBdCursosVisitas()
						cursosvisitasjson = !cursosvisitasjson
					} else carregarJsonCursosVisitas(str2)
				}
				"MeuUsuario" ->
					carregarJsonMeuUsuario(str2)
				"Usuarios" -> {
					carregarJsonUsuarios(str2)
				}
				"Push" -> carregarJsonGCM(str2)
			}
		} else {
			// sem JSON salvo: requisitar a tabela ao servidor
			when (tagJson) {
				"Atualizacoes" -> manipularBdAtualizacao()
				"MenuApp" -> manipularBdMenuApp()
				"TelaInicial" -> manipularBdTelaInicial()
				"Programacao" -> manipularBdProg()
				"Expositores" -> manipularBdExp()
				"Conteudo" -> manipularBdConteudo()
				"Patrocinadores" -> manipularBdPatrocinadores()
				"CursosVisitas" -> manipularBdCursosVisitas()
				"Trabalhos" -> manipularBdTrabalhos()
				"Usuarios" -> manipularBdUsuarios()
				"Banners" -> manipularBdBanners()
				"MeuUsuario" ->
					manipularBdMeuUsuario()
				"Noticias" -> manipularBdNoticias()
			}
		}
	}

	// admnistrar controle de versão das tabelas
	private fun manipularBdAtualizacao() {
		val requisicao = DataChamadaRequisicao()
		requisicao.url = "http://servidor.example/app/config/buscasSimples.php"
		requisicao.context = context
		requisicao.params = LinkedHashMap<String, Any>()
		requisicao.params!!.put("tabela", "xxcabas_atualizacoes_android")
		TarefaManipularBd("Atualizacoes").executeOnExecutor (
			AsyncTask.THREAD_POOL_EXECUTOR, requisicao)
	}

	private fun carregarJsonAtualizacao(json : String) {
		try {
			arrayTabelaAtualizadas = ArrayList<String>()
			arrayTabelaCarregarJson = ArrayList<String>()

			arrayTabelaAtualizadas!!.add("Noticias")
			arrayTabelaAtualizadas!!.add("MeuUsuario")
			arrayTabelaAtualizadas!!.add("Usuarios")
			val jsonArray = JSONArray(json)
			// obter os números de versão atuais e atualizar se for necessário
			val prefs = PreferenceManager.getDefaultSharedPreferences(context)
			val idioma = prefs.getString("idiomaDoApp", "")
			// idioma do aparelho mudou: atualizar todas as tabelas
			val completarAtualizacaoTudo = !(Locale.getDefault().getLanguage().contains(idioma!!))
			for (k in 0 until jsonArray.length()) {
				val jsonobject = jsonArray.getJSONObject(k)

				val atualizacaoApp : AtualizacaoApp =
					objectMapper!!.readValue(jsonobject.toString(), AtualizacaoApp::class.java)
				listAtualizacaoApp!!.add(atualizacaoApp)
				if (completarAtualizacaoTudo)  {
					bdTodosUsuarios = true
					arrayTabelaAtualizadas!!.add(
						jsonobject.getString("NomeTabela")) // adicionarTodos
				} else // comparar com a versão salva nas preferências
					if (jsonobject.getInt("AtualizacaoNumero") !=
						AtividadePrincipal.getPreferenciasAtualizacoes(context).getInt(
							jsonobject.getString("NomeTabela"), 0)) {
						if (jsonobject.getString("NomeTabela") ==
							"ListaUsuarios") {
							bdTodosUsuarios = true
						}
						arrayTabelaAtualizadas!!.add(
							jsonobject.getString("NomeTabela"))
					} else {
						if (jsonobject.getString("NomeTabela") !=
							"ListaUsuarios") {
							// versão igual: carregar o JSON já salvo
							arrayTabelaCarregarJson!!.add(
								jsonobject.getString("NomeTabela"))
						}
					}
			}

			// administrar Push
			arrayTabelaAtualizadas!!.add("Push")
			// atualizar preferências
			val editor = prefs.edit()
			editor.putString("idiomaDoApp", Locale.getDefault().getLanguage())
			editor.apply()
			checarArrayAtualizacoes()

		} catch (ignore: Exception) {}
	}

	private fun checarArrayAtualizacoes() {
		leuAtualizacao = true
		if (arrayTabelaAtualizadas != null && arrayTabelaAtualizadas!!.size > 0) {
			// a última tabela do array encerra as atualizações
			if (arrayTabelaAtualizadas!![arrayTabelaAtualizadas!!.size - 1] == condicaoBD) {
				if (primeiroCarregmentoFeito) atualizouTudoNaVolta = true
				if (dialog!!.isShowing) {
					dialog!!.dismiss()
					dialog = SpotsDialog(context, resources.getString(R.string.Carregandoosdados___),
						R.style.CustomSpotsDialog)
					dialog!!.setCanceledOnTouchOutside(false)
					dialog!!.setCancelable(false)
					dialog!!.show()
				}
				contadorAtualizadas = 0
				condicaoBD = ""
				checarArrayCarregarJson()
			} else {
				condicaoBD = arrayTabelaAtualizadas!![contadorAtualizadas]
				condicaoBD = if (condicaoBD == "ListaUsuarios")
					"Push" else condicaoBD
				when (condicaoBD) {
					"Conteudo" -> manipularBdConteudo()
					"Expositores" -> manipularBdExp()
					"Programacao" -> manipularBdProg()
					"CursosVisitas" -> manipularBdCursosVisitas()
					"Patrocinadores" -> manipularBdPatrocinadores()
					"MenuApp" -> manipularBdMenuApp()
					"TelaInicial" -> manipularBdTelaInicial()
					"Trabalhos" -> manipularBdTrabalhos()
					"Usuarios" -> manipularBdUsuarios()
					"Noticias" -> manipularBdNoticias()
					"MeuUsuario" -> manipularBdMeuUsuario()
					"Push" -> manipularBdGCM()
					"Banners" -> manipularBdBanners()
				}
			}
		} else if (arrayTabelaAtualizadas != null && arrayTabelaAtualizadas!!.size == 0) {
			checarArrayCarregarJson()
		}
	}

	private fun checarArrayCarregarJson() {
		leuAtualizacao = true
		// carrega do SQLite o JSON das tabelas sem atualização
		arrayTabelaAtualizadas = ArrayList<String>()
		if (!(arrayTabelaCarregarJson!!.size > 0
			&& arrayTabelaCarregarJson!![arrayTabelaCarregarJson!!.size - 1] == condicaoBD
			&& primeiroCarregmentoFeito) && arrayTabelaCarregarJson!!.size != 0) {
			condicaoBD = arrayTabelaCarregarJson!![contadorAtualizadas]
			atualizarOuInserirJsonNoSQLite(null, "", condicaoBD)
		} else {
			// zerar a contagem de requisições
			val prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
			val editor = prefs.edit()
			editor.putInt("contagemParaRequisicao", 0)
			editor.apply()
			if (dialog!!.isShowing) dialog!!.dismiss()
		}
	}

	private fun manipularBdNoticias() {
		val requisicao = DataChamadaRequisicao()
		requisicao.url = "http://servidor.example/app/config/noticias2018.php"
		requisicao.context = context
		requisicao.params = LinkedHashMap<String, Any>()
		requisicao.params!!.put("condicao", "buscar")
		requisicao.params!!.put("limiteInicial", "" + 0)
		requisicao.params!!.put("tabela_noticia", "xxcabas_noticias")
		TarefaManipularBd("Noticias").executeOnExecutor(
			AsyncTask.THREAD_POOL_EXECUTOR, requisicao)
	}

	private fun carregarJsonNoticias(json: String) {
		TarefaNoticia(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, json)
	}

	private fun manipularBdMenuApp() {
		val requisicao = DataChamadaRequisicao()
		requisicao.url = "http://servidor.example/app/config/buscasSimples.php"
		requisicao.context = context
		requisicao.params = LinkedHashMap<String, Any>()
		requisicao.params!!.put("tabela", "xxcabas_menuapp")
		TarefaManipularBd("MenuApp").executeOnExecutor(
			AsyncTask.THREAD_POOL_EXECUTOR, requisicao)
	}

	private fun carregarJsonMenuApp(json: String) {
		TarefaMenuApp(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, json)
	}

	private fun manipularBdTelaInicial() {
		val requisicao = DataChamadaRequisicao()
		requisicao.url = "http://servidor.example/app/config/buscasSimples.php"
		requisicao.context = context
		requisicao.params = LinkedHashMap<String, Any>()
		requisicao.params!!.put("tabela", "xxcabas_telainicial")
		TarefaManipularBd("TelaInicial").executeOnExecutor(
			AsyncTask.THREAD_POOL_EXECUTOR, requisicao)
	}

	private fun carregarJsonIFC(json: String) {
		TarefaTelaInicial(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, json)
	}
}
