package br.com.bratevan.xxcabas.expositores;

import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.ListView;

import br.com.bratevan.xxcabas.Apoio;
import br.com.bratevan.xxcabas.R;
import br.com.bratevan.xxcabas.bean.MenuApp;
import br.com.bratevan.xxcabas.model.MeuSingleton;
import br.com.bratevan.xxcabas.ui.AtividadeLoginInicial;
import br.com.bratevan.xxcabas.ui.AtividadePrincipal;

/** From the app's start to a drawer entry, as a user gets there (tests of issues 9 and 10). */
public class Telas {
    public final Apoio apoio = new Apoio();
    public AtividadePrincipal principal;

    /** Logs in as a stand-in attendee and waits for the event's tables. */
    public AtividadePrincipal entrar() {
        MeuSingleton.instance = new MeuSingleton();
        Apoio.iniciarServidor();
        apoio.iniciar();
        apoio.esperar(6000, () -> apoio.atual instanceof AtividadeLoginInicial);
        ((EditText) apoio.atual.findViewById(R.id.etEmail)).setText("ana.souza@exemplo.com.br");
        ((EditText) apoio.atual.findViewById(R.id.etSenha)).setText("ana12345");
        apoio.atual.findViewById(R.id.btEntrar).performClick();
        MeuSingleton m = MeuSingleton.instance;
        apoio.esperar(30000, () -> apoio.atual instanceof AtividadePrincipal && m.listExpositoresTotais != null
                && m.listConteudo != null && m.listaCursosVisitas != null && m.listTrabalhos != null
                && ((AtividadePrincipal) apoio.atual).getMDrawerList().getCount() > 0);
        principal = (AtividadePrincipal) apoio.atual;
        apoio.avancar(500);
        return principal;
    }

    /** Taps the drawer entry titled `titulo` and returns the screen it opens. */
    public Fragment abrir(String titulo) {
        ListView menu = principal.getMDrawerList();
        for (int i = 0; i < menu.getCount(); i++) {
            if (titulo.equals(((MenuApp) menu.getItemAtPosition(i)).getTituloMenu())) {
                menu.performItemClick(null, i, i);
                apoio.avancar(300);
                return tela();
            }
        }
        throw new AssertionError("menu sem " + titulo);
    }

    public Fragment tela() {
        return principal.getSupportFragmentManager().findFragmentById(R.id.frame_container);
    }
}
