/*
 * Tests of a push message's path through the app. InicioApoio.push starts
 * NotificationExtenderOneSignal with the message body and the opened flag. The tests then check
 * the in-memory and stored unread counters, the bell badge on the home screen, the notification
 * list in GCM_Fragment and its detail screen, and the system notification posted while the app is
 * in the background. They also check which activity a tapped push starts, depending on whether a
 * user is logged in.
 */
package br.com.bratevan.xxcabas.inicio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Collections;

import br.com.bratevan.xxcabas.Apoio;
import br.com.bratevan.xxcabas.R;
import br.com.bratevan.xxcabas.bean.Gcm;
import br.com.bratevan.xxcabas.bean.MenuApp;
import br.com.bratevan.xxcabas.model.MeuSingleton;
import br.com.bratevan.xxcabas.ui.AtividadeLoginInicial;
import br.com.bratevan.xxcabas.ui.AtividadePrincipal;
import br.com.bratevan.xxcabas.ui.GCM_Detalhes_Fragment;
import br.com.bratevan.xxcabas.ui.GCM_Fragment;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private final InicioApoio i = new InicioApoio();

    /**
     * The list fills some time after the fragment shows. This helper waits up to 5 s for at least
     * one row, and callers then assert on the exact count.
     */
    private ListView lista() {
        ListView l = i.tela().getView().findViewById(R.id.listViewGCM);
        i.apoio.esperar(5000, () -> l.getAdapter().getCount() > 0);
        return l;
    }

    /**
     * With the app in front, one push sets contadorPushMsgs to 1 and shows the badge "1". Opening
     * the list through the bell resets the stored contadorPushsNovos to "0".
     */
    @Test
    public void pushComAppAbertoContaUmaVezEOSinoAbreAsNotificacoesEODetalhe() throws Exception {
        i.entrar();
        i.push("Mudança de sala", false);
        assertEquals(1, MeuSingleton.instance.contadorPushMsgs);
        View inicio = i.tela().getView();
        assertEquals(View.VISIBLE, inicio.findViewById(R.id.layoutCnotif).getVisibility());
        assertEquals("1", ((TextView) inicio.findViewById(R.id.tvContagem)).getText().toString());

        inicio.findViewById(R.id.btNotificacao).performClick();
        i.apoio.avancar(300);
        ListView l = lista();
        // the messages of 12 and 13 Nov, newest first; those of 14 and 15 Nov and 2099 are later than the clock
        assertEquals(2, l.getAdapter().getCount());
        assertEquals("Welcome to the Meeting!", ((Gcm) l.getAdapter().getItem(0)).getMensagem());
        assertEquals("0", PreferenceManager.getDefaultSharedPreferences(Apoio.app()).getString("contadorPushsNovos", null));

        // Builds the row view for position 0, the newest message, and clicks it. The check reads
        // the HTML last passed to loadDataWithBaseURL, since no page is actually rendered.
        l.performItemClick(l.getAdapter().getView(0, null, l), 0, 0);
        i.apoio.avancar(300);
        assertTrue(i.tela() instanceof GCM_Detalhes_Fragment);
        WebView web = i.tela().getView().findViewById(R.id.wbConteudoAP);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("opening ceremony starts at 8:30"));
    }

    /**
     * Finds the drawer entry whose nomeFragmentAd is GCM_Fragment and clicks it. If no entry
     * matches, nothing is clicked and the count check fails. The expected 2 is the same set as
     * through the bell: messages not later than the clock.
     */
    @Test
    public void notificacoesPeloMenu() throws Exception {
        i.entrar();
        ListView menu = i.principal.getMDrawerList();
        for (int p = 0; p < menu.getCount(); p++)
            if ("GCM_Fragment".equals(((MenuApp) menu.getItemAtPosition(p)).getNomeFragmentAd())) menu.performItemClick(null, p, p);
        i.apoio.avancar(300);
        assertEquals(2, lista().getAdapter().getCount());
    }

    /**
     * No activity is opened here. The process list holds only the app's own process, marked
     * cached, so the service handles the push as an app in the background. It posts one system
     * notification and stores "1" as the unread count. getNextStartedActivity removes the oldest
     * unread start from the queue, so the second tap's check reads the start caused by that tap.
     */
    @Test
    public void toqueNaNotificacaoComOAppFechadoAbreOLoginOuAPrincipal() {
        ActivityManager am = (ActivityManager) Apoio.app().getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.RunningAppProcessInfo fundo = new ActivityManager.RunningAppProcessInfo(Apoio.app().getPackageName(), 1, new String[]{Apoio.app().getPackageName()});
        fundo.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf(am).setProcesses(Collections.singletonList(fundo));
        i.push("Mudança de sala", false);
        NotificationManager nm = (NotificationManager) Apoio.app().getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
        assertEquals("1", PreferenceManager.getDefaultSharedPreferences(Apoio.app()).getString("contadorPushsNovos", null));

        i.push("Mudança de sala", true);
        assertEquals(AtividadeLoginInicial.class.getName(), shadowOf(Apoio.app()).getNextStartedActivity().getComponent().getClassName());
        Apoio.app().getSharedPreferences("UsuarioInfo", 0).edit().putBoolean("logado", true).commit();
        i.push("Mudança de sala", true);
        assertEquals(AtividadePrincipal.class.getName(), shadowOf(Apoio.app()).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * The push arrives while the login screen is open. Its alert's positive button makes
     * GCM_Fragment the first screen after login, which logar waits for. The extra 3 s shows that
     * the app stays on that screen.
     */
    @Test
    public void avisoDePushNoLoginLevaAsNotificacoes() throws Exception {
        i.abrirLogin();
        i.push("Mudança de sala", false);
        AlertDialog aviso = ShadowAlertDialog.getLatestAlertDialog();
        aviso.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        i.logar(GCM_Fragment.class);
        i.apoio.avancar(3000);
        assertTrue(i.tela() instanceof GCM_Fragment);
        assertEquals(2, lista().getAdapter().getCount());
    }
}
