/*
 * Shows the schedule entries that are happening right now. When the view is created, it copies the
 * full schedule from MeuSingleton and keeps entries dated today that ClasseApoio places in the
 * current time interval, each id at most once. It binds them to a ProgramaAdapter in a ListView.
 * Tapping like starts a background task from ProgramaDetalhes_Fragment, and tapping a row opens
 * that fragment with the entry. When the host activity reports that an update finished, the view
 * is rebuilt from the refreshed singleton.
 */
package br.com.bratevan.xxcabas.ui

import android.content.Context
import android.os.AsyncTask
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ImageButton
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView

import br.com.bratevan.xxcabas.R
import br.com.bratevan.xxcabas.bean.Programa
import br.com.bratevan.xxcabas.interfaces.ClasseApoio
import br.com.bratevan.xxcabas.interfaces.DelegateAtividadePrincipal
import br.com.bratevan.xxcabas.model.ConexaoInternet
import br.com.bratevan.xxcabas.model.MeuSingleton
import br.com.bratevan.xxcabas.model.ProgramaAdapter

import com.google.firebase.analytics.FirebaseAnalytics

import java.util.Calendar
import java.util.TimeZone

class AcontecendoAgora_Fragment : Fragment(), DelegateAtividadePrincipal {

    /**
     * Filtered entries in adapter order; the row click handler indexes it by position, and it
     * stays null when the schedule is empty.
     */
    private var listaatividades: ArrayList<Programa>? = null
    private var mcontext: Context? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(
                R.layout.acontecendo_agora_fragment, container, false)
        // Application context is kept so the callbacks below don't hold the activity.
        mcontext = activity!!.applicationContext

        setHasOptionsMenu(true)

        val atividadePrincipal = (activity as AtividadePrincipal?)!!
        atividadePrincipal.mDrawerToggle!!.isDrawerIndicatorEnabled = true
        atividadePrincipal.title = mcontext!!.getString(R.string.Acontecendoagora)
        // Reports the screen name under the translated title to Firebase Analytics.
        FirebaseAnalytics.getInstance(mcontext!!).setCurrentScreen(atividadePrincipal, mcontext!!.getString(R.string.Acontecendoagora), "atividadeprincipal")

        var lista: MutableList<Programa> = ArrayList()
        if (MeuSingleton.instance.listProgramacaoTotal != null) {
            lista = MeuSingleton.instance.listProgramacaoTotal.toMutableList()
        }
        var zeroatividades = true

        if (lista.size > 0) {
            listaatividades = ArrayList()
            val idprogramas = ArrayList<String>()
            // Only the day of month is compared, so an entry with dia "12" matches the 12th of any
            // month; a non-numeric dia throws here.
            val diaAtual = Calendar.getInstance(TimeZone.getDefault()).get(Calendar.DATE)
            for (p in lista) {
                val diadoevento = p.dia!!.toInt()
                if (diaAtual == diadoevento) {
                    if (ClasseApoio(null).dataAtualNoIntervalo(p)) {
                        // An entry with a subtitle is kept only when the subtitle equals its
                        // title, and one with an empty subtitle is always kept. A repeated id is
                        // skipped, so if two entries share id "7", only the first one listed
                        // survives.
                        if (p.subtitulo!!.length > 0 && p.subtitulo == p.titulo && !idprogramas.contains(p.id)) {
                            idprogramas.add(p.id!!)
                            listaatividades!!.add(p)
                        } else if (p.subtitulo!!.length == 0 && !idprogramas.contains(p.id)) {
                            idprogramas.add(p.id!!)
                            listaatividades!!.add(p)
                        }
                    }
                }
            }

            val adapterAtividades = ProgramaAdapter(context!!, listaatividades!!, false, false, false)
            adapterAtividades.setListener(object : ProgramaAdapter.ProgramaAdapterDelegate {
                override fun clicouBotaoCurtidas(imageButton: ImageButton, idatividade: String, layoutCurtida: ConstraintLayout) {
                    adapterAtividades.liberarBotaoCurtir()
                    if (ConexaoInternet().isOnline(mcontext!!)) {
                        // The like layout is disabled before the task starts and is passed to the
                        // task.
                        layoutCurtida.isEnabled = false
                        val adicionaisCurtir = ProgramaDetalhes_Fragment.AdicionaisCurtir()
                        // A selected button means the item is already liked, so this tap sends an
                        // unlike request.
                        adicionaisCurtir.condicao = if (imageButton.isSelected) "descurtir" else "curtir"
                        adicionaisCurtir.idatividade = idatividade
                        // User id comes from the "UsuarioInfo" preferences and falls back to the
                        // default when the key is absent.
                        adicionaisCurtir.idusuario = mcontext!!.getSharedPreferences("UsuarioInfo", Context.MODE_PRIVATE).getString("idLogin", "")
                        ProgramaDetalhes_Fragment.TarefaManipularBdCurtir(mcontext!!, layoutCurtida, null).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, adicionaisCurtir)
                    } else {
                        ConexaoInternet().mostrarAvisoSemInternet(mcontext!!, rootView.findViewById<RelativeLayout>(R.id.layoutmaster))
                    }
                }

                override fun filtrou(lista: ArrayList<Programa>) {}
            })
            val listViewAgora = rootView.findViewById<ListView>(R.id.listViewAgora)
            listViewAgora.adapter = adapterAtividades
            // The empty message stays visible when the schedule is empty or when no entry passed
            // the filters.
            if (listaatividades!!.size > 0) {
                zeroatividades = false
            }
        }


        val tvSemAtividade = rootView.findViewById<TextView>(R.id.tvSemAtividade)
        tvSemAtividade.visibility = if (zeroatividades) View.VISIBLE else View.GONE

        // The same ListView is looked up again so the click listener is attached even when no
        // adapter was set.
        val listView = rootView.findViewById<View>(R.id.listViewAgora) as ListView
        listView.onItemClickListener = object : AdapterView.OnItemClickListener {
            override fun onItemClick(adapterView: AdapterView<*>, v: View, position: Int, id: Long) {
                val prg = listaatividades!![position]
                if (prg.sala!!.length == 0 && prg.tipoatividade!!.length == 0) {
                    //apenas atividades com sala ou tipo de atividade serao abertas
                    return
                }

                val bundle = Bundle()
                // The detail fragment reads the entry back from its arguments under the key "prg".
                bundle.putParcelable("prg", prg)

                val fragobj = ProgramaDetalhes_Fragment()
                fragobj.arguments = bundle

                val fragmentManager = activity!!.supportFragmentManager
                val ft = fragmentManager.beginTransaction()

                // Replace plus addToBackStack lets Back return to this list.
                ft.replace(R.id.frame_container, fragobj)
                ft.addToBackStack(null)
                ft.commit()
            }
        }

        return rootView

    }

    override fun avisoAtualizacaoAcabou() {
        // Detaching and reattaching makes onCreateView run again, which repeats the filtering
        // against the updated singleton data.
        fragmentManager!!.beginTransaction().detach(this).attach(this).commit()
    }

    override fun onPrepareOptionsMenu(menu: Menu?) {
        super.onPrepareOptionsMenu(menu)
        // Clears every menu item, so none of the activity's options show on this screen.
        menu!!.clear()
    }

}
