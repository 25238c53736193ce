package br.com.bratevan.xxcabas.inicio;

import android.support.v4.app.Fragment;
import android.widget.EditText;

import java.util.GregorianCalendar;

import br.com.bratevan.xxcabas.Apoio;
import br.com.bratevan.xxcabas.R;
import br.com.bratevan.xxcabas.model.MeuSingleton;
import br.com.bratevan.xxcabas.programacao.Relogio;
import br.com.bratevan.xxcabas.ui.AtividadeLoginInicial;
import br.com.bratevan.xxcabas.ui.AtividadePrincipal;
import br.com.bratevan.xxcabas.ui.InicioFragmentCustomizavel;

/** From the app's start to the home screen: the clock on 13 Nov 2018 10:00, log in as Ana, wait for the data. */
class InicioApoio {
    final Apoio apoio = new Apoio();
    AtividadePrincipal principal;

    AtividadePrincipal entrar() throws Exception {
        Relogio.ajustar(new GregorianCalendar(2018, 10, 13, 10, 0).getTimeInMillis());
        java.lang.reflect.Constructor<MeuSingleton> c = MeuSingleton.class.getDeclaredConstructor();
        c.setAccessible(true);
        MeuSingleton.instance = c.newInstance();
        Apoio.iniciarServidor();
        // Picasso.get() needs its manifest provider, which Robolectric creates only when asked
        Apoio.app().getContentResolver().acquireContentProviderClient("br.com.bratevan.xxcabas.com.squareup.picasso").close();
        apoio.iniciar();
        apoio.esperar(6000, () -> apoio.atual instanceof AtividadeLoginInicial);
        ((EditText) apoio.atual.findViewById(R.id.etEmail)).setText("ana.souza@exemplo.com.br");
        ((EditText) apoio.atual.findViewById(R.id.etSenha)).setText("ana12345");
        apoio.atual.findViewById(R.id.btEntrar).performClick();
        apoio.esperar(30000, () -> apoio.atual instanceof AtividadePrincipal && MeuSingleton.instance.listaGCM != null
                && tela() instanceof InicioFragmentCustomizavel && ((AtividadePrincipal) apoio.atual).getMDrawerList().getCount() > 0);
        principal = (AtividadePrincipal) apoio.atual;
        apoio.avancar(1000);
        return principal;
    }

    Fragment tela() {
        return ((AtividadePrincipal) apoio.atual).getSupportFragmentManager().findFragmentById(R.id.frame_container);
    }
}
