/*
 * Tests the schedule list with its day switch, search and filter, the happening-now screen and the
 * speakers list, each opened from the drawer through ProgramacaoApoio after entrar(11, 0) sets the
 * clock. Lists are compared by the session titles read from their adapters, and likes go through
 * curtir, which waits for the counter to change. The happening-now test moves the clock itself, so
 * @After restores it with Relogio.voltar.
 */
package br.com.bratevan.xxcabas.programacao;

import static br.com.bratevan.xxcabas.programacao.ProgramacaoApoio.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;

import br.com.bratevan.xxcabas.Apoio;
import br.com.bratevan.xxcabas.R;
import br.com.bratevan.xxcabas.bean.Programa;
import br.com.bratevan.xxcabas.interfaces.DelegateAtividadePrincipal;
import br.com.bratevan.xxcabas.model.DBAdapter;
import br.com.bratevan.xxcabas.model.MeuSingleton;
import br.com.bratevan.xxcabas.ui.AcontecendoAgora_Fragment;
import br.com.bratevan.xxcabas.ui.Pales_Fragment;
import br.com.bratevan.xxcabas.ui.ProgramaDetalhes_Fragment;
import br.com.bratevan.xxcabas.ui.ProgramaFiltroFragment;
import br.com.bratevan.xxcabas.ui.Prg_Fragment;

/** Schedule, "happening now" and speakers, from the drawer, on 13 Nov 2018. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "pt-rBR")
public class ProgramacaoTest {
    /**
     * Titles used in several assertions; each must match the loaded schedule text exactly, accents
     * included.
     */
    private static final String ABERTURA = "Cerimônia de abertura", CONFERENCIA = "Conferência: aquíferos e segurança hídrica",
            MESA = "Mesa-redonda: poços e abastecimento", MINICURSO = "Minicurso: modelagem numérica de fluxo",
            PAINEL = "Painel: contaminação e remediação";

    @After
    public void depois() { Relogio.voltar(); }

    /**
     * Sets the toolbar search query without submitting it (false), then advances 300 ms so the
     * filtered list is in place.
     */
    private static void pesquisar(Apoio a, String texto) {
        Toolbar barra = a.atual.findViewById(R.id.toolbar);
        ((SearchView) barra.getMenu().findItem(R.id.menu_pesquisa).getActionView()).setQuery(texto, false);
        a.avancar(300);
    }

    @Test
    public void programacaoPorDiaEPesquisa() throws Exception {
        Apoio a = entrar(11, 0);
        View tela = abrir(a, "Prg_Fragment").getView();
        ListView lista = tela.findViewById(R.id.listView);
        // The first day lists five sessions in time order; btnDir moves to the next day, whose
        // label starts with 14, and that day lists two.
        assertEquals(List.of(ABERTURA, CONFERENCIA, MESA, "Almoço", "Sessão de pôsteres"), titulos(lista));

        tela.findViewById(R.id.btnDir).performClick();
        a.avancar(500);
        assertTrue(((TextView) tela.findViewById(R.id.tvDia)).getText().toString().startsWith("14"));
        assertEquals(List.of(MINICURSO, PAINEL), titulos(lista));

        // A query without accents still finds the accented panel title; a query with no match
        // shows tvSemResultados.
        pesquisar(a, "contaminacao");
        assertEquals(List.of(PAINEL), titulos(lista));
        pesquisar(a, "xyz");
        assertEquals(View.VISIBLE, tela.findViewById(R.id.tvSemResultados).getVisibility());
    }

    @Test
    public void filtrarECurtir() throws Exception {
        Apoio a = entrar(11, 0);
        abrir(a, "Prg_Fragment");
        shadowOf(a.atual).clickMenuItem(R.id.menu_filtro);
        a.avancar(500);
        View filtro = visivel(a).getView();
        assertTrue(visivel(a) instanceof ProgramaFiltroFragment);
        // In both filter groups, ticks the rows labelled with the conference type and the
        // auditorium room; applying the filter then leaves only the conference session.
        for (int id : new int[]{R.id.layoutfiltroativ, R.id.layoutfiltrosalas}) {
            ViewGroup grupo = filtro.findViewById(id);
            for (int i = 0; i < grupo.getChildCount(); i++) {
                View linha = grupo.getChildAt(i);
                if (List.of("CONFERÊNCIA", "Auditório").contains(((TextView) linha.findViewById(R.id.tvAtivFiltro)).getText().toString()))
                    linha.findViewById(R.id.cbFiltroAtiv).performClick();
            }
        }
        shadowOf(a.atual).clickMenuItem(R.id.aplicar);
        a.avancar(1500);
        assertTrue(visivel(a) instanceof Prg_Fragment);
        ListView lista = visivel(a).getView().findViewById(R.id.listView);
        assertEquals(List.of(CONFERENCIA), titulos(lista));

        String antes = ((TextView) lista.getChildAt(0).findViewById(R.id.tvCurtidas)).getText().toString();
        assertEquals(String.valueOf(Integer.parseInt(antes) + 1), curtir(a, lista, 0));
        // The like is stored for session id "2", the same id the details tests use for this
        // session.
        assertTrue(new DBAdapter(a.atual).atividadeEstaCurtida("2"));

        // With an empty schedule the filter screen builds no activity rows.
        MeuSingleton.instance.listProgramacaoTotal = new ArrayList<>();   // programação ainda não carregada
        shadowOf(a.atual).clickMenuItem(R.id.menu_filtro);
        a.avancar(500);
        assertEquals(0, ((ViewGroup) visivel(a).getView().findViewById(R.id.layoutfiltroativ)).getChildCount());
    }

    @Test
    public void acontecendoAgora() throws Exception {
        Apoio a = entrar(11, 0);
        View tela = abrir(a, "AcontecendoAgora_Fragment").getView();
        ListView lista = tela.findViewById(R.id.listViewAgora);
        // At 11:00 only the round table is happening, and tvSemAtividade stays hidden while
        // something is.
        assertEquals(List.of(MESA), titulos(lista));
        assertEquals(View.GONE, tela.findViewById(R.id.tvSemAtividade).getVisibility());
        String antes = ((TextView) lista.getChildAt(0).findViewById(R.id.tvCurtidas)).getText().toString();
        assertEquals(String.valueOf(Integer.parseInt(antes) + 1), curtir(a, lista, 0));
        assertTrue(visivel(a) instanceof AcontecendoAgora_Fragment);

        // a background load ends at 14:30: the screen reads the sessions again
        Relogio.ajustar(new GregorianCalendar(2018, 10, 13, 14, 30).getTimeInMillis());
        ((DelegateAtividadePrincipal) visivel(a)).avisoAtualizacaoAcabou();
        // After the update notice and 300 ms, the list read at the new time holds only the poster
        // session.
        a.avancar(300);
        assertEquals(List.of("Sessão de pôsteres"), titulos(visivel(a).getView().findViewById(R.id.listViewAgora)));
    }

    @Test
    public void palestrantesESuasAtividades() throws Exception {
        Apoio a = entrar(11, 0);
        View tela = abrir(a, "Pales_Fragment").getView();
        ListView lista = tela.findViewById(R.id.listprg);
        a.avancar(300);
        // The first row shows the initials and then the name as its first two texts, and six
        // speakers are listed in all.
        assertEquals(List.of("HP", "Helena Prado"), Apoio.textos(lista.getChildAt(0)).subList(0, 2));
        assertEquals(6, lista.getCount());
        // Each shown row's initials background is a layer drawable whose shape layer must be
        // filled with the color parsed from the item's getCorLabel, e.g. a label of #FF0000 gives
        // Color.RED.
        for (int i = 0; i < lista.getChildCount(); i++) {   // cada linha com a cor do seu rótulo
            LayerDrawable fundo = (LayerDrawable) lista.getChildAt(i).findViewById(R.id.tvIniciaisNomePales).getBackground();
            assertEquals(Color.parseColor(((Programa) lista.getItemAtPosition(i)).getCorLabel()),
                    ((GradientDrawable) fundo.findDrawableByLayerId(R.id.shape)).getColor().getDefaultColor());
        }

        lista.performItemClick(lista.getChildAt(0), 0, 0);
        a.avancar(300);
        PopupWindow popup = shadowOf(Apoio.app()).getLatestPopupWindow();
        // Pausing and resuming the activity stands for leaving the app and returning; the same
        // popup object must still be the latest, with the speaker's name, email and bio.
        Instrumentation sistema = InstrumentationRegistry.getInstrumentation();   // sai do app e volta
        sistema.callActivityOnPause(a.atual);
        sistema.callActivityOnResume(a.atual);
        a.avancar(300);
        assertSame(popup, shadowOf(Apoio.app()).getLatestPopupWindow());
        List<String> textos = Apoio.textos(popup.getContentView());
        assertTrue(textos.toString(), textos.containsAll(List.of("Helena Prado", "helena.prado@exemplo.edu.br",
                "Geóloga, doutora em hidrogeologia, pesquisa aquíferos fraturados.")));
        ListView atividades = popup.getContentView().findViewById(R.id.listviewPales);
        // The speaker's sessions list three titles, and clicking index 1, the panel, opens its
        // details.
        assertEquals(List.of(ABERTURA, PAINEL, "Conferência de encerramento"), titulos(atividades));

        atividades.performItemClick(atividades.getChildAt(1), 1, 0);
        a.avancar(500);
        assertTrue(visivel(a) instanceof ProgramaDetalhes_Fragment);
        assertTrue(Apoio.textos(visivel(a).getView()).contains(PAINEL));
    }
}
