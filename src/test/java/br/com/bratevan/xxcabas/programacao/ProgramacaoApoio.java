package br.com.bratevan.xxcabas.programacao;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;


import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;

import br.com.bratevan.xxcabas.Apoio;
import br.com.bratevan.xxcabas.R;
import br.com.bratevan.xxcabas.bean.MenuApp;
import br.com.bratevan.xxcabas.bean.Programa;

/** The app from its start, the clock on 13 Nov 2018 at `hora`:`minuto`: log in as Ana, wait for the data, open the drawer's entries. */
class ProgramacaoApoio {

    static Apoio entrar(int hora, int minuto) throws Exception {
        Relogio.ajustar(new GregorianCalendar(2018, 10, 13, hora, minuto).getTimeInMillis());
        Apoio a = new Apoio();
        a.abrirLogin();
        a.logar("ana.souza@exemplo.com.br", "ana12345");
        return a;
    }

    /** Taps the drawer's entry for `nomeFragment` and returns the fragment it shows. */
    static Fragment abrir(Apoio a, String nomeFragment) {
        ListView lista = a.atual.findViewById(R.id.list_slidermenu);
        for (int i = 0; i < lista.getCount(); i++) {
            if (nomeFragment.equals(((MenuApp) lista.getAdapter().getItem(i)).getNomeFragmentAd())) {
                lista.performItemClick(null, i, 0);
                break;
            }
        }
        a.avancar(500);
        return visivel(a);
    }

    /** Titles of the sessions that a schedule list shows. */
    static List<String> titulos(ListView lista) {
        List<String> l = new ArrayList<>();
        for (int i = 0; i < lista.getAdapter().getCount(); i++) l.add(((Programa) lista.getAdapter().getItem(i)).getTitulo());
        return l;
    }

    /** Taps the like heart of row `linha`; returns the count it shows afterwards. */
    static String curtir(Apoio a, ListView lista, int linha) {
        View botao = lista.getChildAt(linha).findViewById(R.id.layoutBotaoCurtir);
        TextView contador = botao.findViewById(R.id.tvCurtidas);
        String antes = contador.getText().toString();
        botao.performClick();
        a.esperar(5000, () -> !contador.getText().toString().equals(antes));
        return contador.getText().toString();
    }

    /** Opens the details of the schedule's row `linha` on 13 Nov. */
    static View detalhes(Apoio a, int linha) {
        ListView lista = abrir(a, "Prg_Fragment").getView().findViewById(R.id.listView);
        lista.performItemClick(lista.getChildAt(linha), linha, 0);
        a.avancar(1500);
        return visivel(a).getView();
    }

    static Fragment visivel(Apoio a) {
        for (Fragment f : ((FragmentActivity) a.atual).getSupportFragmentManager().getFragments()) if (f.isVisible()) return f;
        return null;
    }
}
