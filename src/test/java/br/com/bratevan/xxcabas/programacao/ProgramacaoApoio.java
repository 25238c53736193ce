package br.com.bratevan.xxcabas.programacao;

import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;
import android.widget.ListView;

import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Constructor;
import java.util.GregorianCalendar;

import br.com.bratevan.xxcabas.Apoio;
import br.com.bratevan.xxcabas.R;
import br.com.bratevan.xxcabas.bean.MenuApp;
import br.com.bratevan.xxcabas.model.MeuSingleton;
import br.com.bratevan.xxcabas.ui.AtividadeLoginInicial;
import br.com.bratevan.xxcabas.ui.AtividadePrincipal;

/** The app from its start, the clock on 13 Nov 2018 at `hora`:`minuto`: log in as Ana, wait for the data, open the drawer's entries. */
class ProgramacaoApoio {

    static Apoio entrar(int hora, int minuto) throws Exception {
        Relogio.ajustar(new GregorianCalendar(2018, 10, 13, hora, minuto).getTimeInMillis());
        Constructor<MeuSingleton> c = MeuSingleton.class.getDeclaredConstructor();
        c.setAccessible(true);
        MeuSingleton.instance = c.newInstance();
        Apoio.iniciarServidor();
        Apoio a = new Apoio();
        a.iniciar();
        a.esperar(6000, () -> a.atual instanceof AtividadeLoginInicial);
        ((EditText) a.atual.findViewById(R.id.etEmail)).setText("ana.souza@exemplo.com.br");
        ((EditText) a.atual.findViewById(R.id.etSenha)).setText("ana12345");
        a.atual.findViewById(R.id.btEntrar).performClick();
        a.esperar(20000, () -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return a.atual instanceof AtividadePrincipal && MeuSingleton.instance.listaGCM != null && (d == null || !d.isShowing());
        });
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

    static Fragment visivel(Apoio a) {
        for (Fragment f : ((FragmentActivity) a.atual).getSupportFragmentManager().getFragments()) if (f.isVisible()) return f;
        return null;
    }
}
