package br.com.bratevan.xxcabas.ui

import android.os.Handler
import android.view.ViewTreeObserver
import br.com.bratevan.xxcabas.R
import br.com.bratevan.xxcabas.model.MeuSingleton

/**
 * Apos o layout, restaura com atraso a aba de conexoes ao voltar dos detalhes do usuario
 */
internal class UsuarioConexoesRestauraAbaListener(val conexoes: UsuarioConexoes) : ViewTreeObserver.OnGlobalLayoutListener {

    override fun onGlobalLayout() {

        Handler().postDelayed({

            if (MeuSingleton.instance.voltouDeConexoesDetalhes != null) {

                // ao voltar do detalhes do usuario, recupera a posicao da aba
                MeuSingleton.instance.clicouTabConexoes = MeuSingleton.instance.voltouDeConexoesDetalhes
                val posicao = MeuSingleton.instance.clicouTabConexoes.toInt()
                conexoes.tabPosicao = posicao


                conexoes.adapterTabs!!.setOnSelectView(conexoes.rootView.findViewById(R.id.tablayout), posicao)

                // senta na pratica como se tivesse clicando no tabconexoes
                val minhasConexoes = conexoes.adapterTabs!!.getItem(posicao) as UsuarioConexoesMinhas
                minhasConexoes.tabConexoesClicada(0)
                MeuSingleton.instance.clicouTabConexoes = "0"
                conexoes.boolPesquisaAtiva = minhasConexoes.listausuarios != null && minhasConexoes.listausuarios!!.size > 0

                MeuSingleton.instance.voltouDeConexoesDetalhes = null

            }

        }, 1000)


    }
}
