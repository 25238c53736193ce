/*
 * Drives the app through Telas: logs in, taps drawer entries and checks what each screen loads. It
 * covers a content page's HTML, its carousel and the action-bar site item, the sponsors grid, and
 * the developer page's call, email, site and feedback buttons, including a permission request that
 * is interrupted and then asked again. It also covers a web page's back, forward and reload
 * buttons, the messages shown when a page has no address, and the alert shown with no active
 * network. Expected URLs are built from Apoio.servidor.url(), so they follow whatever port the
 * server got.
 */
package br.com.bratevan.xxcabas.conteudo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.ScrollView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

import br.com.bratevan.xxcabas.Apoio;
import br.com.bratevan.xxcabas.R;
import br.com.bratevan.xxcabas.bean.Conteudo;
import br.com.bratevan.xxcabas.expositores.Telas;
import br.com.bratevan.xxcabas.model.MeuSingleton;
import br.com.bratevan.xxcabas.ui.Conteudo_Fragment;
import br.com.bratevan.xxcabas.ui.NeopixFeedback_Fragment;

/** Content pages, sponsors, the vendor page and web pages, from the drawer. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "pt-rBR")
public class ConteudoTest {

    /**
     * Last URL loaded into the R.id.webView of the fragment now in the frame. It only works once a
     * web page screen has replaced the previous one.
     */
    private static String endereco(Telas t) {
        return shadowOf((WebView) t.tela().getView().findViewById(R.id.webView)).getLastLoadedUrl();
    }

    @Test
    public void paginaComCarrosselEBotaoDoSite() throws Exception {
        Telas t = new Telas();
        t.entrar();
        // Telas.abrir taps the entry, advances 300 ms and returns the fragment then in the frame.
        View v = t.abrir("O evento").getView();
        assertTrue(shadowOf((WebView) v.findViewById(R.id.wbConteudo)).getLastLoadDataWithBaseURL().data
                .contains("<h2>Encontro de Hidrogeologia 2018</h2>"));
        assertEquals(2, ((ViewPager) v.findViewById(R.id.viewPager)).getAdapter().getCount());
        // Index 6 relies on the order of the toolbar menu; the seventh item must be the site item.
        MenuItem site = t.barra().getItem(6);
        assertEquals("Site do evento", site.getTitle().toString());

        t.menu(new RoboMenuItem(android.R.id.home));   // o botão do menu lateral não abre o site
        // The home item must leave the content fragment in the frame rather than replace it.
        assertTrue(t.tela() instanceof Conteudo_Fragment);
        // Choosing the site item replaces the frame with a web page that loads evento.html.
        t.menu(site);
        assertEquals(Apoio.servidor.url() + "/app/paginas/evento.html", endereco(t));
    }

    @Test
    public void patrocinadoresEPaginaDoDesenvolvedor() throws Exception {
        Telas t = new Telas();
        t.entrar();
        ScrollView grade = t.abrir("Patrocinadores").getView().findViewById(R.id.scrollPatrocinadores);
        assertEquals(Arrays.asList("Diamante", "Ouro", "Prata"), Apoio.textos(grade));
        grade.findViewWithTag("12").performClick();   // Ouro, o terceiro
        // Lets the click's fragment transaction run before the web page's URL is read.
        t.apoio.avancar(300);
        assertEquals(Apoio.servidor.url() + "/app/paginas/modflux.html", endereco(t));

        View nx = t.abrir("Desenvolvedor").getView();
        nx.findViewById(R.id.btLigar).performClick();
        // RESULT_CANCELED with null data mimics a request that got no answer, so the next tap has
        // to ask again.
        shadowOf(t.principal).internalCallDispatchActivityResult("@android:requestPermissions:",   // pedido interrompido: sem respostas
                shadowOf(t.principal).getLastRequestedPermission().requestCode, Activity.RESULT_CANCELED, null);
        nx.findViewById(R.id.btLigar).performClick();
        // Telas.responderPermissao grants the permission and delivers a granted result.
        // Telas.iniciada then drains started intents until it finds the call.
        t.responderPermissao(true);
        assertEquals("tel:5550100", t.iniciada(Intent.ACTION_CALL).getDataString());
        nx.findViewById(R.id.BtEmail).performClick();
        // The email intent is wrapped in a chooser, so the real one is read from EXTRA_INTENT.
        Intent email = t.iniciada(Intent.ACTION_CHOOSER).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("contact@vendor.example", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        nx.findViewById(R.id.BtSite).performClick();
        t.apoio.avancar(300);
        assertEquals("http://vendor.example", endereco(t));
        // Back pops the site page so the developer page returns before the feedback button is
        // tapped.
        t.principal.onBackPressed();
        t.apoio.avancar(300);
        nx.findViewById(R.id.btFeedback).performClick();
        t.apoio.avancar(300);
        assertTrue(t.tela() instanceof NeopixFeedback_Fragment);
    }

    @Test
    public void paginaWebVazia_TransmissaoESemInternet() throws Exception {
        Telas t = new Telas();
        t.entrar();
        t.abrir("Transmissão ao vivo");
        WebView web = t.tela().getView().findViewById(R.id.webView);
        assertEquals(Apoio.servidor.url() + "/app/paginas/transmissao.html", endereco(t));
        shadowOf(web).pushEntryToHistory(endereco(t));   // a página e um link que se seguiu nela
        shadowOf(web).pushEntryToHistory(Apoio.servidor.url() + "/app/paginas/evento.html");
        // With two history entries the back button has somewhere to go. The shadow counts goBack
        // calls; nothing is actually navigated.
        t.tela().getView().findViewById(R.id.btnWebVoltar).performClick();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        t.tela().getView().findViewById(R.id.btnWebProximo).performClick();
        assertEquals(1, shadowOf(web).getGoForwardInvocations());
        t.tela().getView().findViewById(R.id.btnWebRefresh).performClick();
        assertEquals(1, shadowOf(web).getReloadInvocations());

        // Clears the site of the "TS" content in the shared singleton. Reopening the entry makes
        // the screen read the changed data and show its message instead of a page.
        for (Conteudo c : MeuSingleton.instance.listConteudo) if ("TS".equals(c.getTela())) c.setSite("");
        assertEquals(Arrays.asList("Transmissão online estará disponível em breve"),
                Apoio.textos(t.abrir("Transmissão ao vivo").getView().findViewById(R.id.layoutWebView)));
        // A drawer entry with an empty menu value shows the generic "Disponível em breve" text.
        t.item("Inscrições").setValueMenu("");
        assertEquals(Arrays.asList("Disponível em breve"),
                Apoio.textos(t.abrir("Inscrições").getView().findViewById(R.id.layoutWebView)));

        ConnectivityManager cm = (ConnectivityManager) Apoio.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the next opening of a web entry show the connection alert.
        shadowOf(cm).setActiveNetworkInfo(null);
        t.abrir("Transmissão ao vivo");
        assertEquals("Verifique sua conexão com a internet.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
