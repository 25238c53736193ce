/*
 * Robolectric tests of the connections screen opened from the drawer, driven as a user would: tab
 * switching, search, favouriting from each row's popup, the profile reached from it, suggestions
 * by shared interests, and saving a contact, sending e-mail and calling behind runtime
 * permissions. Each test signs in through Tela, and the helpers aba, popup and responder are the
 * steps the tests share.
 */
package br.com.bratevan.xxcabas.usuario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Parcel;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import br.com.bratevan.xxcabas.Apoio;
import br.com.bratevan.xxcabas.R;
import br.com.bratevan.xxcabas.bean.Interesses;
import br.com.bratevan.xxcabas.bean.Usuario;
import br.com.bratevan.xxcabas.model.DBAdapter;
import br.com.bratevan.xxcabas.model.MeuSingleton;
import br.com.bratevan.xxcabas.ui.UsuarioConexoesDetalhes;

@RunWith(RobolectricTestRunner.class)
public class ConexoesTest {

    /** Networking from the drawer, on tab `aba`; returns that tab's list. */
    private static ListView aba(Tela t, Fragment conexoes, int aba) {
        ((TabLayout) conexoes.getView().findViewById(R.id.tablayout)).getTabAt(aba).select();
        // Gives the tab switch time to run before the page is read.
        t.a.avancar(500);
        ViewPager paginas = conexoes.getView().findViewById(R.id.viewpagermeuperfildados);
        // The pager's adapter gives the page fragment for that position, and its view holds the
        // list.
        return ((Fragment) paginas.getAdapter().instantiateItem(paginas, aba)).getView().findViewById(R.id.listViewTabela);
    }

    /** The "⋮" popup of `nome`'s row. */
    private static View popup(ListView l, String nome) {
        for (int i = 0; i < l.getCount(); i++) {
            if (nome.equals(((Usuario) l.getItemAtPosition(i)).getNome())) {
                // getChildAt counts from the first visible row, hence the subtraction; the row
                // must be laid out on screen.
                l.getChildAt(i - l.getFirstVisiblePosition()).findViewById(R.id.tresdots).performClick();
                // The popup just opened by the click is the app's latest one.
                return shadowOf(Apoio.app()).getLatestPopupWindow().getContentView();
            }
        }
        throw new AssertionError(nome);
    }

    /** Answers the app's last permission request as the system's permission screen does, granting or refusing. */
    private static void responder(Tela t, boolean concede) {
        // Consumed first so a later getNextStartedActivity returns the intent the app itself
        // starts after the answer.
        shadowOf(t.a.atual).getNextStartedActivity(); // a tela de permissão do sistema
        ShadowActivity.PermissionsRequest p = shadowOf(t.a.atual).getLastRequestedPermission();
        int[] r = new int[p.requestedPermissions.length];
        Arrays.fill(r, concede ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        // Granting in the shadow as well makes later permission checks agree with the answer sent.
        if (concede) shadowOf(Apoio.app()).grantPermissions(p.requestedPermissions);
        Intent resposta = new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", p.requestedPermissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", r);
        // Activity's non-public dispatchRequestPermissionsResult reads these two extras and passes
        // the names and results, with the request's code, on to the app.
        ReflectionHelpers.callInstanceMethod(Activity.class, t.a.atual, "dispatchRequestPermissionsResult",
                ClassParameter.from(int.class, p.requestCode), ClassParameter.from(Intent.class, resposta));
    }

    @Test
    public void buscaAtualizaAdicionaERemoveConexao() throws Exception {
        Tela t = Tela.entrar();
        Fragment conexoes = t.menu("UsuarioConexoes");
        assertEquals(2, ((TabLayout) conexoes.getView().findViewById(R.id.tablayout)).getSelectedTabPosition());
        ListView todas = aba(t, conexoes, 2);
        assertTrue(Apoio.textos(todas).containsAll(List.of("Bruno Carvalho", "Carla Mendes")));
        ((SearchView) t.item(0).getActionView()).setQuery("agencia estadual", false);
        // The query narrows the list to one row; it is cleared before the next step so later
        // counts see the whole list.
        assertEquals(1, todas.getCount());
        ((SearchView) t.item(0).getActionView()).setQuery("", false);
        t.tocar(t.item(10));
        // After tapping toolbar item 10, waits up to 5000 ms for any showing dialog to close; the
        // list then holds at least five rows, more than the two checked before.
        t.a.esperar(5000, () -> Tela.dialogo() == null);
        assertTrue(todas.getCount() >= 5);

        popup(todas, "Carla Mendes").findViewById(R.id.btFavoritar).performClick();
        popup(todas, "Bruno Carvalho").findViewById(R.id.btFavoritar).performClick();
        ListView minhas = aba(t, conexoes, 0);
        // Favouriting two people from tab 2 puts exactly those two in tab 0.
        assertEquals(2, minhas.getCount());
        popup(minhas, "Carla Mendes").findViewById(R.id.btVerPerfil).performClick();
        Fragment perfil = t.visivel();
        Usuario carla = perfil.getArguments().getParcelable("user");   // como o sistema o guarda e devolve
        Parcel p = Parcel.obtain();
        carla.writeToParcel(p, 0);
        // Rewinds the parcel to 0 before reading; otherwise createFromParcel would start after the
        // written data.
        p.setDataPosition(0);
        Usuario copia = Usuario.CREATOR.createFromParcel(p);
        // Interest ids, in order, and the label colour must come through the parcel round trip
        // unchanged.
        assertEquals(List.of(ids(carla), carla.getCorLabel()), List.of(ids(copia), copia.getCorLabel()));
        // Unfavourites from the profile; after going back and waiting 1500 ms, tab 0 keeps only
        // the other person.
        perfil.getView().findViewById(R.id.btfavoritar).performClick();
        t.voltar();
        t.a.avancar(1500);
        assertEquals(List.of("Bruno Carvalho"), List.of(((Usuario) minhas.getItemAtPosition(0)).getNome()));
        assertEquals(1, minhas.getCount());
    }

    /**
     * Interest ids in list order, so two users compare with equals.
     */
    private static List<String> ids(Usuario u) {
        List<String> l = new ArrayList<>();
        for (Interesses i : u.getListaInteresses()) l.add(i.getId());
        return l;
    }

    /** Ana marks every interest; Carla shares five of them, Eduarda three, Daniel two; Bruno is a favourite: the other three are suggested. */
    @Test
    public void sugeridasComCincoInteressesEComMenos() throws Exception {
        Tela t = Tela.entrar();
        View v = PerfilTest.interesses(t);
        ViewGroup interesses = v.findViewById(R.id.layoutContent);
        // Turns on every interest switch, then saves them for user id 1.
        for (int i = 0; i < interesses.getChildCount(); i++) ((SwitchCompat) interesses.getChildAt(i).findViewById(R.id.switchinteresse)).setChecked(true);
        PerfilTest.salvar(t, v.findViewById(R.id.btnSalvar), "1");

        Fragment conexoes = t.menu("UsuarioConexoes");
        popup(aba(t, conexoes, 2), "Bruno Carvalho").findViewById(R.id.btFavoritar).performClick();
        for (Usuario u : MeuSingleton.instance.listaUsuarios)
            if ("Carla Mendes".equals(u.getNome())) u.setListaInteresses(new ArrayList<>(new DBAdapter(Apoio.app()).buscarUsuario("1").getListaInteresses().subList(0, 5)));
        // Tab 1 holds the suggestions.
        ListView sugeridas = aba(t, conexoes, 1);
        List<String> nomes = new ArrayList<>();
        for (int i = 0; i < sugeridas.getCount(); i++) nomes.add(((Usuario) sugeridas.getItemAtPosition(i)).getNome());
        // Sorted so the check ignores the order of the list.
        Collections.sort(nomes);
        assertEquals(List.of("Carla Mendes", "Daniel Ferreira", "Eduarda Lima"), nomes);
    }

    @Test
    public void salvaContatoMandaEmailELiga() throws Exception {
        Tela t = Tela.entrar();
        ListView todas = aba(t, t.menu("UsuarioConexoes"), 2);
        // Its first moveToNext is false, so any contact query finds no rows, and close does
        // nothing.
        shadowOf(Apoio.app().getContentResolver()).setCursor(ContactsContract.Contacts.CONTENT_URI, new BaseCursor() { // agenda vazia
            @Override public boolean moveToNext() { return false; }
            @Override public void close() { }
        });
        popup(todas, "Carla Mendes").findViewById(R.id.btSalvarContato).performClick();
        // Grants what the save-contact button asked for before the insert intent is read.
        responder(t, true);
        Intent contato = shadowOf(t.a.atual).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT_OR_EDIT, contato.getAction());
        ArrayList<ContentValues> linhas = contato.getParcelableArrayListExtra(ContactsContract.Intents.Insert.DATA);
        // Seven data rows: row 1 holds the company with no title, and row 2 is a separate
        // organization row carrying the title.
        assertEquals(7, linhas.size());
        assertEquals("Agência Estadual de Águas", linhas.get(1).getAsString(Organization.COMPANY));
        assertFalse(linhas.get(1).containsKey(Organization.TITLE));
        assertEquals(Organization.CONTENT_ITEM_TYPE, linhas.get(2).getAsString(ContactsContract.Data.MIMETYPE));
        assertEquals("Analista ambiental", linhas.get(2).getAsString(Organization.TITLE));

        popup(todas, "Carla Mendes").findViewById(R.id.btEmailContato).performClick();
        // The e-mail button starts an intent whose data is a mailto URI with the person's address.
        assertEquals("mailto:carla.mendes@exemplo.com.br", shadowOf(t.a.atual).getNextStartedActivity().getDataString());

        popup(todas, "Carla Mendes").findViewById(R.id.btVerPerfil).performClick();
        Fragment perfil = t.visivel();
        assertTrue(perfil instanceof UsuarioConexoesDetalhes);
        // Tapping the phone row asks for permission; refusing shows an alert with this message,
        // and only a second tap that is granted starts ACTION_CALL with the number.
        perfil.getView().findViewById(R.id.layoutTelefone).performClick();
        responder(t, false);
        assertEquals("O aplicativo não tem permissão para fazer ligação.", Tela.mensagem(Tela.alerta()));
        perfil.getView().findViewById(R.id.layoutTelefone).performClick();
        responder(t, true);
        Intent ligacao = shadowOf(t.a.atual).getNextStartedActivity();
        assertEquals(List.of(Intent.ACTION_CALL, "tel:1955500203"), List.of(ligacao.getAction(), ligacao.getDataString()));
    }
}
