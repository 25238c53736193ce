/*
 * Robolectric tests of the My event screen opened from the drawer header. Favourites are written
 * straight through DBAdapter before the screen opens. The tests then check its counters, carousel
 * and list buttons, and that leaving ends the session so a fresh start lands on login.
 */
package br.com.bratevan.xxcabas.usuario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import br.com.bratevan.xxcabas.Apoio;
import br.com.bratevan.xxcabas.R;
import br.com.bratevan.xxcabas.bean.Expositor;
import br.com.bratevan.xxcabas.model.DBAdapter;
import br.com.bratevan.xxcabas.model.MeuSingleton;
import br.com.bratevan.xxcabas.ui.AtividadeLoginInicial;
import br.com.bratevan.xxcabas.ui.ExpositoresDetalhes_Fragment;
import br.com.bratevan.xxcabas.ui.TabelaVerMais_Fragment;

@RunWith(RobolectricTestRunner.class)
public class MeuEventoTest {

    private static String texto(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    @Test
    public void meuEventoMostraOsDezUltimosExpositoresFavoritos() throws Exception {
        Tela t = Tela.entrar();
        DBAdapter db = new DBAdapter(Apoio.app());
        for (int i = 1; i <= 12; i++) {
            Expositor e = new Expositor();
            // Ids run from "101" to "1012"; each exhibitor goes both into the in-memory list and
            // into the database's favourites.
            e.setId("10" + i);
            e.setLogotipo("");
            e.setNomeContato("Expositor " + i);
            MeuSingleton.instance.listExpositoresTotais.add(e);
            db.clicouExpositorFavoritar(e.getId());
        }
        View v = t.meuEvento().getView();
        // Twelve favourites, but the counter reads 10 and the pager has 10 pages.
        assertEquals("10", texto(v, R.id.tvnumeroexpfav));
        assertEquals(10, ((ViewPager) v.findViewById(R.id.viewPagerEF)).getAdapter().getCount());
    }

    @Test
    public void meuEventoMostraFavoritosEAbreAsListas() throws Exception {
        Tela t = Tela.entrar();
        DBAdapter db = new DBAdapter(Apoio.app());
        for (String id : List.of("2", "4")) db.clicouExpositorFavoritar(id);
        for (String id : List.of("2", "8")) db.clicouAtividadeFavoritar(id);
        db.clicouVisitanteFavoritar("3");
        View v = t.meuEvento().getView();
        // One connection and two exhibitors, matching the favourites written above.
        assertEquals(List.of("1", "2"), List.of(texto(v, R.id.tvnumeroconexoes), texto(v, R.id.tvnumeroexpfav)));
        assertTrue(Apoio.textos(v).containsAll(List.of("Carla Mendes", "Lecture: aquifers and water security")));

        v.findViewById(R.id.btVerTodasEF).performClick();
        Fragment f = t.visivel();
        ListView l = f.getView().findViewById(R.id.listViewTabela);
        assertTrue(f instanceof TabelaVerMais_Fragment);
        assertEquals(2, l.getCount());
        // The first row opens that exhibitor's details.
        l.performItemClick(l.getChildAt(0), 0, 0);
        assertTrue(t.visivel() instanceof ExpositoresDetalhes_Fragment);
        t.voltar();
        // The second back returns to My event, whose view gives the activities' see-all button.
        t.voltar().getView().findViewById(R.id.btVerTodasAF).performClick();
        assertEquals(2, ((ListView) t.visivel().getView().findViewById(R.id.listViewTabela)).getCount());
        // t.visivel() only runs the looper here; the program screen is then found by its tag.
        t.voltar().getView().findViewById(R.id.btIncluirAF).performClick();
        t.visivel();
        assertNotNull(t.principal().getSupportFragmentManager().findFragmentByTag("Prg_Fragment"));
    }

    @Test
    public void sairLevaAoLogin() throws Exception {
        Tela t = Tela.entrar();
        t.meuEvento().getView().findViewById(R.id.btSair).performClick();
        // Confirms the exit dialog.
        Tela.alerta().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        t.a.avancar(500);
        assertTrue(t.a.atual instanceof AtividadeLoginInicial);
        // Default true, so a missing key fails the check just as a true one does.
        assertFalse(Apoio.app().getSharedPreferences("UsuarioInfo", 0).getBoolean("logado", true));
        Apoio outra = new Apoio();
        // A new Apoio starts the app again; with the session ended it must reach the login screen
        // within 6000 ms.
        outra.iniciar();
        assertTrue(outra.esperar(6000, () -> outra.atual instanceof AtividadeLoginInicial));
    }
}
