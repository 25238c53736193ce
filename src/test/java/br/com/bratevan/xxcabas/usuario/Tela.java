package br.com.bratevan.xxcabas.usuario;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.ListView;

import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import br.com.bratevan.xxcabas.Apoio;
import br.com.bratevan.xxcabas.R;
import br.com.bratevan.xxcabas.bean.MenuApp;
import br.com.bratevan.xxcabas.model.MeuSingleton;
import br.com.bratevan.xxcabas.ui.AtividadePrincipal;

/** The app from its start: login of a stand-in attendee, the main screen, its drawer and menu. */
public class Tela {
    public final Apoio a = new Apoio();

    /** The login screen reached from the app's start, with a fresh singleton. */
    private static Tela login() throws Exception {
        Tela t = new Tela();
        t.a.abrirLogin();
        return t;
    }

    /** Waits for the main screen with its data loaded. */
    private Tela pronta() {
        a.esperar(20000, () -> a.atual instanceof AtividadePrincipal && MeuSingleton.instance.listaGCM != null && dialogo() == null);
        return this;
    }

    public static Tela entrar(String email, String senha) throws Exception {
        Tela t = login();
        t.a.logar(email, senha);
        return t;
    }

    /** Through the Facebook stand-in, with the profile that the system property facebook.perfil names. */
    public static Tela entrarPeloFacebook() throws Exception {
        Tela t = login();
        t.a.atual.findViewById(R.id.btConectarComFB).performClick();
        return t.pronta();
    }

    public static Tela entrar() throws Exception {
        return entrar("ana.souza@exemplo.com.br", "ana12345");
    }

    public AtividadePrincipal principal() {
        return (AtividadePrincipal) a.atual;
    }

    /** Taps the drawer's entry that opens `nomeFragment`; returns the fragment shown. */
    public Fragment menu(String nomeFragment) {
        ListView l = principal().findViewById(R.id.list_slidermenu);
        for (int i = 0; i < l.getCount(); i++) {
            if (nomeFragment.equals(((MenuApp) l.getItemAtPosition(i)).getNomeFragmentAd())) {
                l.performItemClick(null, i, 0);
                return visivel();
            }
        }
        throw new AssertionError("sem " + nomeFragment + " no menu");
    }

    /** Taps the drawer's header: my event. */
    public Fragment meuEvento() {
        principal().findViewById(R.id.layoutViewME).performClick();
        return visivel();
    }

    /** The fragment on screen, after running the looper a while. */
    public Fragment visivel() {
        a.avancar(1500);
        List<Fragment> l = principal().getSupportFragmentManager().getFragments();
        for (int i = l.size() - 1; i >= 0; i--) if (l.get(i).isVisible()) return l.get(i);
        return null;
    }

    /** The toolbar menu's item at `indice`, as the screen left it. */
    public MenuItem item(int indice) {
        principal().invalidateOptionsMenu();
        a.avancar(300);
        return ((Toolbar) principal().findViewById(R.id.toolbar)).getMenu().getItem(indice);
    }

    public Fragment tocar(MenuItem item) {
        ((Toolbar) principal().findViewById(R.id.toolbar)).getMenu().performIdentifierAction(item.getItemId(), 0);
        return visivel();
    }

    public Fragment voltar() {
        principal().onBackPressed();
        return visivel();
    }

    public static Dialog dialogo() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d : null;
    }

    public static AlertDialog alerta() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        return d != null && d.isShowing() ? d : null;
    }

    public static String mensagem(AlertDialog d) {
        return String.valueOf(shadowOf(d).getMessage());
    }
}
