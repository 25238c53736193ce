/*
 * Shows the splash layout for a fixed delay, then opens the next activity and finishes itself so
 * Back does not return here. When Constantes.splash2Habilitado is set, it always goes to
 * AtividadeSplash2. Otherwise it reads the logado flag from the UsuarioInfo preferences and checks
 * the local database for a user with the login id, then chooses AtividadePrincipal or
 * AtividadeLoginInicial. The whole decision runs inside the delayed Runnable, so it reflects state
 * at that moment rather than at onCreate.
 */
package br.com.bratevan.xxcabas.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler

import br.com.bratevan.xxcabas.R
import br.com.bratevan.xxcabas.interfaces.ClasseApoio
import br.com.bratevan.xxcabas.interfaces.Constantes
import br.com.bratevan.xxcabas.model.DBAdapter

class AtividadeSplash : Activity() {

    /**
     * Delay in milliseconds before navigating: 3000 ms is 3 seconds.
     */
    private val splashtimeout = 3000

    private lateinit var context: Context
    private val handler = Handler()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.atividade_splash)

        context = this
        try {
            // The no-argument Handler binds to the looper of the thread that made the activity, the
            // main thread. The Runnable therefore runs on the UI thread, where starting an activity
            // is allowed.
            handler.postDelayed(object : Runnable {
                override fun run() {

                    var logado = false
                    val telaDestino: Class<*>

                    if (Constantes.splash2Habilitado) {
                        telaDestino = AtividadeSplash2::class.java
                    } else {
                        val prefs = getSharedPreferences("UsuarioInfo", Context.MODE_PRIVATE)
                        logado = prefs.getBoolean("logado", false)

                        // o usuário só conta como logado se existir no banco local
                        val controleUsuario = DBAdapter(context)
                        val loginUsuario = ClasseApoio(context)
                        val usuario = controleUsuario.buscarUsuario(loginUsuario.idDeLogin())
                        if (usuario == null)
                            logado = false

                        if (logado)
                            telaDestino = AtividadePrincipal::class.java
                        else
                            telaDestino = AtividadeLoginInicial::class.java
                    }

                    val i = Intent(this@AtividadeSplash, telaDestino)
                    this@AtividadeSplash.startActivity(i)
                    this@AtividadeSplash.finish()
                }
            }, splashtimeout.toLong())
        } catch (ignored: Exception) {
        }

    }

    override fun onDestroy() { // saiu (Back) durante a espera: a próxima tela não abre
        handler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }
}
