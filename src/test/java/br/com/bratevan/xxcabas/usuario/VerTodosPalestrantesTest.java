/*
 * One Robolectric test that goes from the speakers screen to an activity's details, then to its
 * see-all list of six speakers, and checks that back closes a speaker's popup before leaving the
 * list.
 */
package br.com.bratevan.xxcabas.usuario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.widget.ListView;
import android.widget.PopupWindow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import br.com.bratevan.xxcabas.Apoio;
import br.com.bratevan.xxcabas.R;
import br.com.bratevan.xxcabas.ui.TabelaVerMais_Fragment;

@RunWith(RobolectricTestRunner.class)
public class VerTodosPalestrantesTest {

    @Test
    public void osSeisPalestrantesDeUmaSessaoEOVoltarFechaOPopup() throws Exception {
        Tela t = Tela.entrar();
        ListView pales = t.menu("Pales_Fragment").getView().findViewById(R.id.listprg);
        // Tapping the first speaker opens a popup listing activities.
        pales.performItemClick(pales.getChildAt(0), 0, 0);
        t.a.avancar(300);
        ListView atividades = shadowOf(Apoio.app()).getLatestPopupWindow().getContentView().findViewById(R.id.listviewPales);
        int ultima = atividades.getCount() - 1; // a conferência de encerramento, dia 15
        // Taps the last activity; its details have a button for all its speakers.
        atividades.performItemClick(atividades.getChildAt(ultima), ultima, 0);
        Fragment detalhes = t.visivel();
        detalhes.getView().findViewById(R.id.btVerTodosPales).performClick();
        Fragment todos = t.visivel();
        assertTrue(todos instanceof TabelaVerMais_Fragment);
        ListView lista = todos.getView().findViewById(R.id.listViewTabela);
        assertEquals(6, lista.getCount());

        // Tapping a speaker in the list opens a popup.
        lista.performItemClick(lista.getChildAt(1), 1, 0);
        t.a.avancar(300);
        PopupWindow popup = shadowOf(Apoio.app()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        // Back closes the popup and stays on the list instead of leaving it.
        assertTrue(t.voltar() instanceof TabelaVerMais_Fragment);
        assertFalse(popup.isShowing());
    }
}
