/*
 * Checks the main activity after login: the loaded news, exhibitors, banners and drawer menu,
 * opening a drawer entry, falling back to saved data when the server can't be reached, the
 * calendar permission request when a stored session has changed, and a banner that opens its link.
 * Some tests reopen AtividadePrincipal with the choreographer paused and poll t.a.esperar with a
 * timeout and a condition, because loading finishes later. Shared state sits in
 * MeuSingleton.instance and in the default shared preferences, which the tests write directly to
 * force a path.
 */
package br.com.bratevan.xxcabas.principal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

import org.json.JSONArray;

import java.lang.reflect.Constructor;
import java.util.Arrays;

import br.com.bratevan.xxcabas.Apoio;
import br.com.bratevan.xxcabas.R;
import br.com.bratevan.xxcabas.bean.MenuApp;
import br.com.bratevan.xxcabas.model.DBAdapter;
import br.com.bratevan.xxcabas.model.MeuSingleton;
import br.com.bratevan.xxcabas.ui.AtividadePrincipal;
import br.com.bratevan.xxcabas.ui.Exp_Fragment;
import br.com.bratevan.xxcabas.ui.Web_Fragment;
import br.com.bratevan.xxcabas.usuario.Tela;

@RunWith(RobolectricTestRunner.class)
public class PrincipalTest {

    @Test
    public void carregaOsDadosEOMenuListaAsEntradasEmOrdem() throws Exception {
        Tela t = Tela.entrar();
        MeuSingleton s = MeuSingleton.instance;
        assertTrue(s.listaNoticias.size() > 1 && s.listExpositoresTotais.size() > 1 && s.listaBanners.size() > 1);
        ListView menu = t.principal().findViewById(R.id.list_slidermenu);
        assertEquals(s.listaMenu.size(), menu.getCount());
        assertTrue(menu.getCount() > 10);
        // Starting at 1 compares each entry with the one before it, so each getOrdemAd must parse
        // as an integer and rise strictly; two entries with order 3 would fail.
        for (int i = 1; i < menu.getCount(); i++) {
            assertTrue(Integer.parseInt(((MenuApp) menu.getItemAtPosition(i - 1)).getOrdemAd())
                    < Integer.parseInt(((MenuApp) menu.getItemAtPosition(i)).getOrdemAd()));
        }
    }

    @Test
    public void umaEntradaDoMenuAbreSeuFragmentoComOTitulo() throws Exception {
        Tela t = Tela.entrar();
        Fragment f = t.menu("Exp_Fragment");
        assertTrue(f instanceof Exp_Fragment);
        // The toolbar title follows the opened entry; getTitle returns a CharSequence, hence
        // String.valueOf before comparing.
        assertEquals("Expositores", String.valueOf(((Toolbar) t.principal().findViewById(R.id.toolbar)).getTitle()));
    }

    @Test
    public void semServidorOAvisoOfereceOsDadosSalvos() throws Exception {
        Tela t = Tela.entrar();
        // The previous value is kept so the finally block can put it back for later tests, even
        // when an assertion fails.
        String servidor = System.getProperty("servidor");
        // Points the server property at a local address the test expects to refuse connections, so
        // loading fails.
        System.setProperty("servidor", "http://127.0.0.1:9");
        try {
            // A new MeuSingleton made through its private constructor drops the data the login
            // loaded, so the reopened activity has to load everything again.
            Constructor<MeuSingleton> c = MeuSingleton.class.getDeclaredConstructor();
            c.setAccessible(true);
            MeuSingleton.instance = c.newInstance();
            // the loading dialog's endless animation: frames only as the clock moves
            ShadowChoreographer.setPaused(true);
            t.a.abrir(new Intent(Apoio.app(), AtividadePrincipal.class));
            // Waits up to 15 s for an alert whose message starts with the connection-failure text.
            assertTrue(t.a.esperar(15000, () -> Tela.alerta() != null && Tela.mensagem(Tela.alerta()).startsWith("Falha na conexão")));
            AlertDialog aviso = Tela.alerta();
            // The negative button takes the saved-data path; the wait then needs more than ten
            // menu entries and more than one exhibitor loaded from it.
            aviso.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
            assertTrue(t.a.esperar(20000, () -> MeuSingleton.instance.listaMenu != null && MeuSingleton.instance.listaMenu.size() > 10
                    && MeuSingleton.instance.listExpositoresTotais != null && MeuSingleton.instance.listExpositoresTotais.size() > 1));
        } finally {
            System.setProperty("servidor", servidor);
        }
    }

    @Test
    public void aLimpezaDoCalendarioPedeAsPermissoesDoCalendario() throws Exception {
        Tela t = Tela.entrar();
        DBAdapter banco = new DBAdapter(Apoio.app());
        // buscarJson gives three strings for the Programacao entry: index 1 is the JSON array of
        // sessions, and indices 0 and 2 are written back unchanged by manipularJson.
        String[] guardado = banco.buscarJson("Programacao");
        JSONArray programas = new JSONArray(guardado[1]);
        // Renaming the first session makes the stored schedule differ, and with
        // contagem_checarprogramacao at 5 the reopened activity is expected to run its schedule
        // check and ask for both calendar permissions.
        programas.getJSONObject(0).put("titulo", "Sessão cancelada");
        banco.manipularJson(new String[]{guardado[0], programas.toString(), guardado[2]});
        PreferenceManager.getDefaultSharedPreferences(Apoio.app()).edit().putInt("contagem_checarprogramacao", 5).commit();
        ShadowChoreographer.setPaused(true);
        t.a.abrir(new Intent(Apoio.app(), AtividadePrincipal.class));
        assertTrue(t.a.esperar(15000, () -> shadowOf(t.a.atual).getLastRequestedPermission() != null));
        assertEquals(Arrays.asList(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR),
                Arrays.asList(shadowOf(t.a.atual).getLastRequestedPermission().requestedPermissions));
    }

    @Test
    public void aQuintaTelaMostraUmBannerQueAbreSeuLink() throws Exception {
        Tela t = Tela.entrar();
        View banner = null;
        // Up to 8 tries: each sets contagem_banner to 5 and reopens the speakers entry, stopping
        // once a visible banner with at least one child appears.
        for (int i = 0; i < 8 && banner == null; i++) {
            PreferenceManager.getDefaultSharedPreferences(Apoio.app()).edit().putInt("contagem_banner", 5).commit();
            View v = t.menu("Pales_Fragment").getView().findViewById(R.id.viewBanner);
            if (v != null && v.getVisibility() == View.VISIBLE && ((ViewGroup) v).getChildCount() > 0) banner = v;
        }
        assertNotNull(banner);
        ((ViewGroup) banner).getChildAt(0).performClick();
        // Clicking the banner's first child must open Web_Fragment with a url argument on the
        // app's pages path.
        Fragment web = t.visivel();
        assertTrue(web instanceof Web_Fragment);
        assertTrue(web.getArguments().getString("url").contains("/app/paginas/"));
    }
}
