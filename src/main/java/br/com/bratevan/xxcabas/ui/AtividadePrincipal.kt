/*
 * Main activity that hosts a sliding drawer menu and two broadcast receivers, and shares state
 * with them through its fields and the MeuSingleton counter. The push receiver raises that
 * counter, then either refreshes the GCM_Fragment shown in frame_container or redraws the menu and
 * the visible start screen. The network receiver acts only after a total load failure while
 * booleanResume is false. In that case it clears the failure flag, picks a news or update load
 * from the stored preferences, and shows a progress dialog that the user cannot dismiss.
 */
package br.com.bratevan.xxcabas.ui

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.widget.LinearLayout
import android.widget.ListView

import br.com.bratevan.xxcabas.R
import br.com.bratevan.xxcabas.bean.AtualizacaoApp
import br.com.bratevan.xxcabas.bean.MenuApp
import br.com.bratevan.xxcabas.interfaces.DelegateAtividadePrincipal
import br.com.bratevan.xxcabas.model.DBAdapter
import br.com.bratevan.xxcabas.model.MenuAppListAdapter
import br.com.bratevan.xxcabas.model.MeuSingleton
import com.fasterxml.jackson.databind.ObjectMapper
import com.google.firebase.analytics.FirebaseAnalytics

import dmax.dialog.SpotsDialog

import nl.psdcompany.duonavigationdrawer.views.DuoDrawerLayout
import nl.psdcompany.duonavigationdrawer.widgets.DuoDrawerToggle

class AtividadePrincipal : AppCompatActivity() {

    private var datasource: DBAdapter? = null


    private var isReceiverRegistered = false



    /**
     * Position of the checked drawer row; atualizaMenuEmGCMFragment sets it and it starts at 0.
     */
    private var indexSelecionadoMenu: Int = 0

    private var bdTodosUsuarios: Boolean?=null
    private var dialog: SpotsDialog? = null
    private var leuAtualizacao: Boolean?=null
    /**
     * While true, the network receiver ignores connectivity changes.
     */
    private var booleanResume:Boolean=false
    private var passouReqTelaInicial:Boolean=false
    private var primeiroCarregmentoFeito:Boolean=false
    private var booleanBroadInternet:Boolean=false

    private var activityStarted: Boolean = false
    private var arrayTabelaAtualizadas: ArrayList<String>? = null
    private var arrayTabelaCarregarJson: ArrayList<String>? = null
    private var clicouOkAvisoSemConexao: Boolean = false
    private var condicaoBD: String? = null
    private var conteudojson: Boolean = false
    private var context: Context? = null
    private var cursosvisitasjson: Boolean = false
    private var delegateAtividadePrincipal: DelegateAtividadePrincipal? = null
    private var drawerOpen: Boolean = false
    private var expositoresjson: Boolean = false
    /**
     * Gates the network retry, which sets it back to false before reloading.
     */
    private var falhouCarregamentoTotal: Boolean = false
    private var faltouBitmap: Boolean = false
    private var isActive: Boolean = false
    private var leftDrawer: LinearLayout? = null
    private var listaMenuAppItens: ArrayList<MenuApp>? = null
    var mAdapter: MenuAppListAdapter? = null
    private var mDrawerLayout: DuoDrawerLayout? = null
    var mDrawerList: ListView? = null
    var mDrawerToggle: DuoDrawerToggle? = null
    private var mFirebaseAnalytics: FirebaseAnalytics? = null
    private var mTitle: CharSequence? = null
    private var menuappjson: Boolean = false
    private var noticiasjson: Boolean = false
    private var objectMapper: ObjectMapper? = null
    private var patrocinadoresjson: Boolean = false
    private var programacaojson: Boolean = false
    private var telainicialjson: Boolean = false
    var toolbar: Toolbar? = null
    private var trabalhosjson: Boolean = false

    private val gcmBroadcastReveiver = object: BroadcastReceiver(){

        override fun onReceive(context: Context, intent: Intent) {

             // Only intents carrying the extra named by this string resource are handled; all
             // others are ignored.
             if ( intent.hasExtra(resources.getString(R.string.key_msg_gcm_php)) ){

                    // The non-null assertion holds because hasExtra returned true.
                    val timeString = intent.extras!!.getString(resources.getString(R.string.key_msg_gcm_php))

                    MeuSingleton.instance.contadorPushMsgs++

                    val preferencias = getPreferencias(context)
                    val editor = preferencias.edit()
                    // A missing entry reads as "0". The value is parsed and written back, so a
                    // non-numeric stored string makes parseInt throw NumberFormatException.
                    val valorAtual = preferencias.getString("contadorPushsNovos", "0")
                    editor.putString(
                        "contadorPushsNovos",
                        Integer.toString(Integer.parseInt(valorAtual!!))
                    ).apply()

                 if(timeString!=null){

                    MeuSingleton.instance.contadorPushMsgs++

                     when(supportFragmentManager.findFragmentById(R.id.frame_container)){

                         is GCM_Fragment->
                             (supportFragmentManager.findFragmentById(R.id.frame_container) as GCM_Fragment).atualizarFragment()

                         else->
                            mostrarAvisosDeNotificacao()

                     }

                 }



            }

        }

    }


    /**
     * Redraws the drawer rows and then the notification layout of the first visible
     * InicioFragmentCustomizavel; break stops after one.
     */
    private fun mostrarAvisosDeNotificacao(){
        if (mAdapter != null) {
            mAdapter!!.notifyDataSetChanged()
        }

        for (fragment in supportFragmentManager.fragments) {

            if (fragment is InicioFragmentCustomizavel) {

                if(fragment.isVisible){
                    fragment.getInstance().atualizaLayoutNotificacao()
                    break
                }


            }

        }

    }

    fun atualizaMenuEmGCMFragment(){

        // Throws if the menu list is still null. Only the first GCM_Fragment entry is checked, and
        // with no match the index stays unchanged.
        for (menu in listaMenuAppItens!!) {
            if (menu.nomeFragmentAd == "GCM_Fragment") {

                indexSelecionadoMenu = listaMenuAppItens!!.indexOf(menu)
                mDrawerList!!.setItemChecked(indexSelecionadoMenu, true)
                break
            }
        }


    }

    private var atualizouTudoNaVolta:Boolean=false


    /**
     * Reset to 0 before each update pass started by the network receiver.
     */
    private var contadorAtualizadas: Int = 0
    private var listAtualizacaoApp: ArrayList<AtualizacaoApp>?=null
    private var tagJsonFalha: String?=null

    private val networkStateReceiver = object : BroadcastReceiver() {

        override fun onReceive(context: Context, intent: Intent) {

            val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

            // Holds any active network, not only Wi-Fi, and is null when the device is offline.
            val isWifiConn = cm.activeNetworkInfo
            if (isWifiConn != null&&falhouCarregamentoTotal&&!booleanResume) {

                booleanBroadInternet=true
                passouReqTelaInicial=false
                // passouReqTelaInicial was just set to false, so this clears the failure flag and
                // stops later broadcasts from starting a second reload.
                falhouCarregamentoTotal=passouReqTelaInicial

                // A stored Noticias value of 0, or no value at all, triggers the news load; any
                // other value runs the update pass.
                if(getPreferenciasAtualizacoes(context).getInt("Noticias",0)==0){
                    manipularBdNoticias()
                }else{
                    contadorAtualizadas = 0
                    manipularBdAtualizacao()
                }


                // The null check keeps repeated broadcasts from stacking dialogs. The dialog is
                // not cancelable, so the user waits for the reload to finish.
                if (dialog==null){
                    dialog = SpotsDialog(context, resources.getString(R.string.Atualizandodados___),R.style.CustomSpotsDialog)
                    dialog!!.setCanceledOnTouchOutside(false)
                    dialog!!.setCancelable(false)
                    dialog!!.show()
                }

            }

        }

    }



    private var bannerjson: Boolean = false
}
