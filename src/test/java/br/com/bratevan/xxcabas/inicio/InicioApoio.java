package br.com.bratevan.xxcabas.inicio;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;

import androidx.test.platform.app.InstrumentationRegistry;

import com.onesignal.NotificationExtenderService;

import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.util.GregorianCalendar;

import br.com.bratevan.xxcabas.Apoio;
import br.com.bratevan.xxcabas.R;
import br.com.bratevan.xxcabas.model.MeuSingleton;
import br.com.bratevan.xxcabas.programacao.Relogio;
import br.com.bratevan.xxcabas.push.NotificationExtenderOneSignal;
import br.com.bratevan.xxcabas.ui.AtividadePrincipal;
import br.com.bratevan.xxcabas.ui.InicioFragmentCustomizavel;

/** From the app's start (clock on 13 Nov 2018 10:00) to the login screen and, as Ana, to the main screen. */
class InicioApoio {
    final Apoio apoio = new Apoio();
    AtividadePrincipal principal;

    void abrirLogin() throws Exception {
        Relogio.ajustar(new GregorianCalendar(2018, 10, 13, 10, 0).getTimeInMillis());
        // a fresh LocalBroadcastManager: receivers of earlier tests' screens stay in the static one
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        apoio.abrirLogin();
    }

    /** Logs in as Ana and waits for the data and the first screen the main screen opens. */
    AtividadePrincipal logar(Class<? extends Fragment> primeira) {
        Activity login = apoio.atual;
        apoio.logar("ana.souza@exemplo.com.br", "ana12345");
        apoio.esperar(30000, () -> apoio.atual instanceof AtividadePrincipal && MeuSingleton.instance.listaGCM != null
                && primeira.isInstance(tela()) && ((AtividadePrincipal) apoio.atual).getMDrawerList().getCount() > 0);
        principal = (AtividadePrincipal) apoio.atual;
        // the main screen starts with CLEAR_TASK: Android pauses the login screen, which unregisters its push receiver
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(login);
        apoio.avancar(1000);
        return principal;
    }

    AtividadePrincipal entrar() throws Exception {
        abrirLogin();
        return logar(InicioFragmentCustomizavel.class);
    }

    Fragment tela() {
        return ((AtividadePrincipal) apoio.atual).getSupportFragmentManager().findFragmentById(R.id.frame_container);
    }

    /** A push as the OneSignal stand-in delivers it (a start of the app's extender service; opened = a tap on it). */
    void push(String texto, boolean aberto) {
        Intent intent = new Intent().putExtra(NotificationExtenderService.EXTRA_BODY, texto)
                .putExtra(NotificationExtenderService.EXTRA_OPENED, aberto);
        Robolectric.buildService(NotificationExtenderOneSignal.class, intent).create().startCommand(0, 1);
        apoio.avancar(500);
    }
}
