/*
 * Tests the list screens reached from the drawer. Courses show rows whose logo and location depend
 * on the data, then details and a registration page. Works are searched by author and title, then
 * open an abstract and a PDF through the Google Docs viewer. The feedback form's send item checks
 * an empty email, then an invalid one, and only then sends to the server. Some tests change
 * MeuSingleton.instance before opening a screen, so the screen is built from the changed lists,
 * and every test starts its own Telas.
 */
package br.com.bratevan.xxcabas.conteudo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.support.v7.widget.SearchView;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import br.com.bratevan.xxcabas.Apoio;
import br.com.bratevan.xxcabas.R;
import br.com.bratevan.xxcabas.bean.CursosVisitas;
import br.com.bratevan.xxcabas.expositores.Telas;
import br.com.bratevan.xxcabas.model.MeuSingleton;
import br.com.bratevan.xxcabas.ui.Conteudo_Fragment;

/** Courses and visits, works with their PDF, and the feedback form, from the drawer. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "pt-rBR")
public class ListasTest {

    /**
     * Last URL loaded into the WebView with id `id` on the current screen, such as the web page or
     * the PDF viewer.
     */
    private static String web(Telas t, int id) {
        return shadowOf((WebView) t.tela().getView().findViewById(id)).getLastLoadedUrl();
    }

    /**
     * Goes back one screen, waits 300 ms, taps row `linha` of the list `lista` and waits again.
     * Returns the details view that opens, which is used to check a second row's details.
     */
    private static View voltarELinha(Telas t, int lista, int linha) {
        t.principal.onBackPressed();
        t.apoio.avancar(300);
        Telas.tocarLinha(t.tela().getView().findViewById(lista), linha);
        t.apoio.avancar(300);
        return t.tela().getView();
    }

    /** Logs in and opens the feedback form from the developer's page; returns the form. */
    private static View abrirFeedback(Telas t) throws Exception {
        t.entrar();
        t.abrir("Desenvolvedor").getView().findViewById(R.id.btFeedback).performClick();
        t.apoio.avancar(300);
        return t.tela().getView();
    }

    @Test
    public void cursosDetalhesEInscricao() throws Exception {
        Telas t = new Telas();
        t.entrar();
        // The change is made before the screen is opened, so the first row is built without a
        // location.
        MeuSingleton.instance.listaCursosVisitas.get(0).setLocal("");   // curso com logo e sem local
        ListView lista = t.abrir("Cursos").getView().findViewById(R.id.listViewTabela);
        assertEquals(2, lista.getCount());
        // A row built with a null convertView shows the adapter's own binding for item 0, not a
        // recycled view.
        View linha = lista.getAdapter().getView(0, null, lista);
        assertEquals(View.VISIBLE, linha.findViewById(R.id.ivLogoVisitas).getVisibility());
        assertEquals(View.GONE, linha.findViewById(R.id.tvLocalCursosVisitas).getVisibility());

        Telas.tocarLinha(lista, 0);
        t.apoio.avancar(300);
        View det = t.tela().getView();
        assertTrue(shadowOf((WebView) det.findViewById(R.id.wbConteudoAP)).getLastLoadDataWithBaseURL().data.contains("modelagem"));
        det.findViewById(R.id.btInscricao).performClick();
        t.apoio.avancar(300);
        assertEquals(Apoio.servidor.url() + "/app/paginas/inscricao_curso_modelagem.html", web(t, R.id.webView));
        // Back from the registration page to the course details. voltarELinha then goes back to
        // the list and opens row 1, whose details must hide the registration button.
        t.principal.onBackPressed();
        assertEquals(View.GONE, voltarELinha(t, R.id.listViewTabela, 1).findViewById(R.id.btInscricao).getVisibility());
    }

    @Test
    public void trabalhosBuscaResumoEPdf() throws Exception {
        Telas t = new Telas();
        t.entrar();
        View v = t.abrir("Trabalhos").getView();
        ListView lista = v.findViewById(R.id.listView);
        assertEquals(4, lista.getCount());
        // The search box is the toolbar's action view. setQuery with submit false filters the list
        // as the text changes.
        SearchView busca = (SearchView) t.barra().findItem(R.id.menu_pesquisa).getActionView();
        busca.setQuery("mendes", false);   // autores
        assertEquals(2, lista.getCount());
        busca.setQuery("nitrato", false);  // título
        assertEquals(1, lista.getCount());
        // A query that matches nothing shows the "no results" text and hides the list.
        busca.setQuery("zzz", false);
        assertEquals(View.VISIBLE, v.findViewById(R.id.tvSemResultados).getVisibility());
        assertEquals(View.GONE, lista.getVisibility());
        // Clearing the query brings back all 4 works, so row 0 is the first work of the full list.
        busca.setQuery("", false);

        Telas.tocarLinha(lista, 0);
        t.apoio.avancar(300);
        View det = t.tela().getView();
        assertTrue(((TextView) det.findViewById(R.id.tvResumo)).getText().toString().startsWith("Estimativa da recarga"));
        det.findViewById(R.id.btVerTrabalho).performClick();
        t.apoio.avancar(300);
        // The PDF is shown through the Google Docs viewer, with the file's URL appended after
        // "url=".
        assertEquals("https://docs.google.com/viewer?url=" + Apoio.servidor.url() + "/app/trabalhos/recarga_fraturados.pdf", web(t, R.id.webPDF));
        t.principal.onBackPressed();
        assertEquals(View.GONE, voltarELinha(t, R.id.listView, 1).findViewById(R.id.btVerTrabalho).getVisibility());

        MeuSingleton.instance.listTrabalhos = new ArrayList<>();   // uma tela sem trabalhos
        ListView vazia = t.abrir("Trabalhos").getView().findViewById(R.id.listView);
        ((SearchView) t.barra().findItem(R.id.menu_pesquisa).getActionView()).setQuery("recarga", false);
        // Filtering an empty list must give 0 rows without failing.
        assertEquals(0, vazia.getCount());
    }

    @Test
    public void feedbackValidaEnviaEVolta() throws Exception {
        Telas t = new Telas();
        View v = abrirFeedback(t);
        assertEquals(0, t.barra().size());   // sem texto, sem o item de enviar
        ((EditText) v.findViewById(R.id.feedback)).setText("Gostei da planta da feira");
        // Waits so the screen can react to the text and show the send item in the toolbar.
        t.apoio.avancar(300);
        // The send item sits at index 5 of the toolbar menu.
        MenuItem enviar = t.barra().getItem(5);
        assertTrue(enviar.isVisible());

        t.menu(enviar);
        assertEquals("Preencha o campo de email.", mensagem());
        ((EditText) v.findViewById(R.id.etEmailFeedback)).setText("ana@");
        t.menu(enviar);
        assertEquals("Email inválido.", mensagem());
        ((EditText) v.findViewById(R.id.etEmailFeedback)).setText("ana.souza@exemplo.com.br");
        t.menu(enviar);
        // Sending is asynchronous, so esperar keeps checking for up to 5000 ms until the thank-you
        // message appears.
        t.apoio.esperar(5000, () -> "Agradecemos a sua participação".equals(mensagem()));
        // The server has recorded the text typed into the form.
        assertEquals("Gostei da planta da feira", Apoio.servidor.feedbacks().get(0).get("feedback"));
        // The dialog's neutral button closes the form and leaves a content fragment in the frame.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        t.apoio.avancar(300);
        assertTrue(t.tela() instanceof Conteudo_Fragment);
    }

    @Test
    public void feedbackSemConexaoAvisaELiberaATela() throws Exception {
        Telas t = new Telas();
        View v = abrirFeedback(t);
        ((EditText) v.findViewById(R.id.feedback)).setText("Gostei da planta da feira");
        ((EditText) v.findViewById(R.id.etEmailFeedback)).setText("ana.souza@exemplo.com.br");
        t.apoio.avancar(300);
        // The network is removed after the form is complete, so the form's checks pass and the
        // no-connection path is taken when sending.
        shadowOf((ConnectivityManager) t.principal.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        t.menu(t.barra().getItem(5));
        AlertDialog aviso = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Sem acesso à internet", String.valueOf(shadowOf(aviso).getTitle()));
        // After the alert's positive button, the dialogs are checked to be closed and the server
        // to have received nothing.
        aviso.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        t.apoio.avancar(300);
        for (Dialog d : ShadowDialog.getShownDialogs()) assertFalse(d.isShowing());   // nem o "Enviando..."
        assertTrue(Apoio.servidor.feedbacks().isEmpty());
    }

    /**
     * Message of the latest alert dialog as a string. String.valueOf turns a null message into
     * "null" instead of throwing, which lets esperar keep polling.
     */
    private static String mensagem() {
        return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }
}
