/*
 * Tests the exhibitors screens. The list is searched, including a query with an accent, filtered
 * through a category dialog, and a row's checkbox stores the exhibitor as a favorite in DBAdapter.
 * From a row, the details screen opens email, a favorite mark and a phone call that is first
 * denied and then granted. It also opens the site page and the notes screen. Each test logs in
 * through Telas and reads the list's adapter to see which exhibitors are shown.
 */
package br.com.bratevan.xxcabas.expositores;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import br.com.bratevan.xxcabas.Apoio;
import br.com.bratevan.xxcabas.R;
import br.com.bratevan.xxcabas.bean.Expositor;
import br.com.bratevan.xxcabas.model.DBAdapter;
import br.com.bratevan.xxcabas.ui.ExpositoresDetalhes_Fragment;
import br.com.bratevan.xxcabas.ui.Notas_fragment;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "pt-rBR")
public class ExpositoresTest {

    /**
     * Company names of the items the list shows now, in order, so the result reflects any search
     * or filter in effect.
     */
    private static List<String> empresas(ListView lista) {
        List<String> l = new ArrayList<>();
        for (int i = 0; i < lista.getCount(); i++) l.add(((Expositor) lista.getItemAtPosition(i)).getEmpresa());
        return l;
    }

    private ListView abrirLista(Telas t) throws Exception {
        t.entrar();
        return t.abrir("Expositores").getView().findViewById(R.id.listView);
    }

    @Test
    public void buscaFiltraPorCategoriaEMarcaParaVisitar() throws Exception {
        Telas t = new Telas();
        ListView lista = abrirLista(t);
        // Five exhibitors are listed before any search.
        assertEquals(5, lista.getCount());
        SearchView busca = (SearchView) t.barra().findItem(R.id.menu_pesquisa).getActionView();
        busca.setQuery("b2", false);
        assertEquals(Arrays.asList("ModFlux Software"), empresas(lista));
        busca.setQuery("Análises", false);   // com acento
        assertEquals(Arrays.asList("GeoLab Análises"), empresas(lista));
        busca.setQuery("zzz", false);
        assertEquals(View.VISIBLE, t.tela().getView().findViewById(R.id.tvSemResultados).getVisibility());
        busca.setQuery("", false);

        // The filter item opens a dialog holding the category list.
        t.menu(t.barra().findItem(R.id.menu_filtro));
        ListView categorias = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.listViewCateg);
        Telas.tocarLinha(categorias, 1);   // Análises laboratoriais, Bombas, ...
        // Picking a category shows a toast with its name and narrows the list to that category's
        // exhibitors.
        assertEquals("Categoria: Bombas", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("HidroBombas", "TuboFiltro Indústria"), empresas(lista));

        // Clicks the checkbox of a freshly built row for the first filtered exhibitor. The one
        // with id "2" must then be a favorite in the database.
        lista.getAdapter().getView(0, null, lista).findViewById(R.id.cbVisitar).performClick();
        assertTrue(new DBAdapter(Apoio.app()).expositorEhFavorito("2"));

        ((Expositor) lista.getItemAtPosition(0)).setEmpresa("");   // um expositor sem nome de empresa
        // A row is rebuilt after the company name is cleared; its section header must then be
        // empty.
        View linha = lista.getAdapter().getView(0, null, lista);
        assertEquals("", ((TextView) linha.findViewById(R.id.tvSecao)).getText().toString());
    }

    @Test
    public void detalhesContatoFavoritoNotasELigacao() throws Exception {
        Telas t = new Telas();
        // Row 1 of the unfiltered list opens GeoLab Análises' details.
        Telas.tocarLinha(abrirLista(t), 1);
        t.apoio.avancar(300);
        View v = t.tela().getView();
        assertTrue(t.tela() instanceof ExpositoresDetalhes_Fragment);
        assertEquals("GeoLab Análises", ((TextView) v.findViewById(R.id.tvEmpresa)).getText().toString());

        v.findViewById(R.id.layoutEmail).performClick();
        // Tapping the email row starts an ACTION_SENDTO with a mailto URI for the exhibitor's
        // address.
        assertEquals("mailto:lab@geolab.exemplo.com.br", t.iniciada(Intent.ACTION_SENDTO).getDataString());
        v.findViewById(R.id.btlembrar).performClick();
        assertTrue(new DBAdapter(Apoio.app()).expositorEhFavorito("3"));

        // sem a permissão, pede; recusada, avisa; concedida, liga para "tel:" + número
        v.findViewById(R.id.layoutTelefone).performClick();
        // Without the permission no call is started; the app requests CALL_PHONE instead.
        assertNull(t.iniciada(Intent.ACTION_CALL));
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(t.principal).getLastRequestedPermission().requestedPermissions[0]);
        // A denied answer makes the app show the no-permission alert.
        t.responderPermissao(false);
        AlertDialog aviso = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("O aplicativo não tem permissão para fazer ligação.", shadowOf(aviso).getMessage().toString());
        v.findViewById(R.id.layoutTelefone).performClick();
        t.responderPermissao(true);
        // Once granted, the phone number is passed after "tel:" exactly as stored, parentheses,
        // space and hyphen included.
        assertEquals("tel:(19) 5550-0103", t.iniciada(Intent.ACTION_CALL).getDataString());

        v.findViewById(R.id.layoutSite).performClick();
        t.apoio.avancar(300);
        WebView web = t.tela().getView().findViewById(R.id.webView);
        assertEquals(Apoio.servidor.url() + "/app/paginas/geolab.html", shadowOf(web).getLastLoadedUrl());
        // Back returns from the site page to the details, whose view `v` is used again for the
        // notes button.
        t.principal.onBackPressed();
        t.apoio.avancar(300);
        v.findViewById(R.id.btnotas).performClick();
        t.apoio.avancar(300);
        assertTrue(t.tela() instanceof Notas_fragment);
    }
}
