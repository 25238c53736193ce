/*
 * Robolectric tests of voting. sessao opens a session's ballot from the drawer; one test votes and
 * sees the session marked as voted, and the other tries to vote with no network.
 */
package br.com.bratevan.xxcabas.votacao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import br.com.bratevan.xxcabas.Apoio;
import br.com.bratevan.xxcabas.R;
import br.com.bratevan.xxcabas.ui.Votacao1Fragment;
import br.com.bratevan.xxcabas.ui.Votacao2Fragment;
import br.com.bratevan.xxcabas.usuario.Tela;

@RunWith(RobolectricTestRunner.class)
public class VotacaoTest {

    /** From the drawer to the ballot of session `linha`, after the sessions load. */
    private static Fragment sessao(Tela t, int linha) {
        t.menu("VotacaoInicioFragment");
        // Toolbar item 11 opens the session list, which may still be empty; the wait below covers
        // that.
        Fragment f = t.tocar(t.item(11));
        assertTrue(f instanceof Votacao1Fragment);
        ListView l = f.getView().findViewById(R.id.listViewTabelaGenerica);
        t.a.esperar(5000, () -> l.getCount() > 0);
        // The list is drawn without dividers.
        assertEquals(0, l.getDividerHeight());
        l.performItemClick(l.getChildAt(linha), linha, 0);
        return t.visivel();
    }

    @Test
    public void votaNumTrabalhoDaSessao() throws Exception {
        Tela t = Tela.entrar();
        Fragment f = sessao(t, 1);
        assertTrue(f instanceof Votacao2Fragment);
        View v = f.getView();
        // Voting with nothing checked leaves the confirmation hidden.
        v.findViewById(R.id.btnVotar).performClick();
        t.a.avancar(1000);
        assertEquals(View.GONE, v.findViewById(R.id.scrVotacaoRealizada).getVisibility());

        ListView trabalhos = v.findViewById(R.id.listViewTabela);
        trabalhos.getChildAt(1).findViewById(R.id.cbvotacao).performClick();
        v.findViewById(R.id.btnVotar).performClick();
        // After checking the second work the vote goes through, and the confirmation shows within
        // 5000 ms.
        t.a.esperar(5000, () -> v.findViewById(R.id.scrVotacaoRealizada).getVisibility() == View.VISIBLE);
        assertTrue(Apoio.textos(v).contains("Locação de poços em terrenos cristalinos"));

        Fragment sessoes = t.voltar();
        ListView l = sessoes.getView().findViewById(R.id.listViewTabelaGenerica);
        // Back on the sessions, waits for the reload to mark a session as voted.
        t.a.esperar(5000, () -> Apoio.textos(l).contains("Você já votou"));
        // Title then status for each session: session 1 is now voted and session 0 is not.
        assertEquals(List.of("Melhor pôster - Sessão de pôsteres", "Você não votou ainda", "Melhor apresentação oral", "Você já votou"), Apoio.textos(l));
        l.performItemClick(l.getChildAt(1), 1, 0);
        // Reopening the voted session shows the work voted for.
        assertTrue(Apoio.textos(t.visivel().getView()).contains("Locação de poços em terrenos cristalinos"));
    }

    @Test
    public void semConexaoNaoVota() throws Exception {
        Tela t = Tela.entrar();
        View v = sessao(t, 0).getView();
        ((ListView) v.findViewById(R.id.listViewTabela)).getChildAt(0).findViewById(R.id.cbvotacao).performClick();
        // With no active network the vote is not sent and the no-internet message shows.
        shadowOf((ConnectivityManager) Apoio.app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        v.findViewById(R.id.btnVotar).performClick();
        t.a.avancar(1000);
        assertEquals(View.GONE, v.findViewById(R.id.scrVotacaoRealizada).getVisibility());
        assertTrue(Apoio.textos(v).contains("Sem acesso à internet"));
    }
}
