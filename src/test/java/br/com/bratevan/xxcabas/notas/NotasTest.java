/*
 * Drives the notes screens through a logged-in Tela: writing notes from the drawer's notes entry,
 * editing one with a save prompt, deleting one from its row's popup, and writing notes from an
 * exhibitor's page and from the user's event page. Each note is written by filling the text field
 * and going back, and the fragment shown afterwards is then checked. A blank note must leave the
 * notes list empty.
 */
package br.com.bratevan.xxcabas.notas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import br.com.bratevan.xxcabas.Apoio;
import br.com.bratevan.xxcabas.R;
import br.com.bratevan.xxcabas.bean.Expositor;
import br.com.bratevan.xxcabas.ui.Notas_Escrever_fragment;
import br.com.bratevan.xxcabas.ui.Notas_fragment;
import br.com.bratevan.xxcabas.ui.UsuarioMeuEvento;
import br.com.bratevan.xxcabas.usuario.Tela;

@RunWith(RobolectricTestRunner.class)
public class NotasTest {

    private static ListView lista(Fragment f) {
        return f.getView().findViewById(R.id.listViewTabela);
    }

    /**
     * Sets the note's text and goes back with t.voltar(), returning the fragment it reports; after
     * a save the tests expect this to be the notes list.
     */
    private static Fragment escrever(Tela t, Fragment f, String texto) {
        ((EditText) f.getView().findViewById(R.id.textonota)).setText(texto);
        return t.voltar();
    }

    @Test
    public void escreveEditaApagaEListaNotas() throws Exception {
        Tela t = Tela.entrar();
        t.menu("Notas_fragment");
        // Menu item 2 starts a new note; on a new note item 4 shows and item 3 stays hidden, while
        // opening an existing note further down makes item 3 visible.
        Fragment nova = t.tocar(t.item(2));
        assertTrue(nova instanceof Notas_Escrever_fragment);
        assertTrue(t.item(4).isVisible());
        assertFalse(t.item(3).isVisible());
        escrever(t, nova, "Levar o crachá");
        Thread.sleep(1000); // a nota guarda a hora em segundos
        // The second note is written a second after the first, so the newest-first order asserted
        // below can tell the two apart.
        Fragment notas = escrever(t, t.tocar(t.item(2)), "Passar no estande 12");
        assertTrue(notas instanceof Notas_fragment);
        List<String> textos = Apoio.textos(lista(notas));
        // The first text is a group heading, and notes written from the drawer are listed under
        // it.
        assertEquals("Outras anotações", textos.get(0));
        assertTrue(textos.indexOf("Passar no estande 12") < textos.indexOf("Levar o crachá"));

        ListView l = lista(notas);
        // Clicking the first row opens an existing note in its editing screen rather than a new
        // one.
        l.performItemClick(l.getChildAt(0), 0, 0);
        Fragment edicao = t.visivel();
        assertTrue(t.item(3).isVisible());
        escrever(t, edicao, "Levar o crachá e o caderno");
        // Changing an existing note and leaving asks before saving; the positive button keeps the
        // new text.
        AlertDialog pergunta = Tela.alerta();
        assertEquals("Deseja salvar suas alterações?", Tela.mensagem(pergunta));
        pergunta.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        notas = t.visivel();
        assertTrue(Apoio.textos(lista(notas)).contains("Levar o crachá e o caderno"));

        // The row's three-dots button opens a popup window whose delete button removes that note,
        // so the two notes become one row.
        lista(notas).getChildAt(0).findViewById(R.id.tresdots).performClick();
        shadowOf(Apoio.app()).getLatestPopupWindow().getContentView().findViewById(R.id.btExcluirNota).performClick();
        assertEquals(1, lista(t.visivel()).getCount());
    }

    @Test
    public void notaDeExpositorLevaONome() throws Exception {
        Tela t = Tela.entrar();
        // The first exhibitor's company name is read from the adapter before its page is opened,
        // so the note list can be checked for it along with the Expositores heading.
        ListView expositores = t.menu("Exp_Fragment").getView().findViewById(R.id.listView);
        String empresa = ((Expositor) expositores.getAdapter().getItem(0)).getEmpresa();
        expositores.performItemClick(expositores.getChildAt(0), 0, 0);
        t.visivel().getView().findViewById(R.id.btnotas).performClick();
        Fragment notas = escrever(t, t.tocar(t.item(2)), "Pedir catálogo");
        assertTrue(Apoio.textos(lista(notas)).containsAll(List.of("Expositores", empresa, "Pedir catálogo")));
    }

    @Test
    public void notaDoMeuEventoVoltaAoMeuEvento() throws Exception {
        Tela t = Tela.entrar();
        t.meuEvento().getView().findViewById(R.id.btIncluirNota).performClick();
        ((EditText) t.visivel().getView().findViewById(R.id.textonota)).setText("Rever o pôster P02");
        // Item 4 on a note started from the user's event page returns to UsuarioMeuEvento instead
        // of the notes list, and after advancing 1500 ms that screen must show the new note.
        Fragment f = t.tocar(t.item(4));
        assertTrue(f instanceof UsuarioMeuEvento);
        t.a.avancar(1500);
        assertTrue(Apoio.textos(f.getView()).contains("Rever o pôster P02"));
    }

    @Test
    public void notaEmBrancoNaoESalva() throws Exception {
        Tela t = Tela.entrar();
        t.menu("Notas_fragment");
        // Three spaces count as blank, so nothing is saved and the list has no rows, not even a
        // heading.
        Fragment notas = escrever(t, t.tocar(t.item(2)), "   ");
        assertEquals(0, lista(notas).getCount());
    }
}
