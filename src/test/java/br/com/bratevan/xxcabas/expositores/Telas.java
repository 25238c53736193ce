package br.com.bratevan.xxcabas.expositores;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.widget.ListView;

import org.robolectric.shadows.ShadowActivity;

import br.com.bratevan.xxcabas.Apoio;
import br.com.bratevan.xxcabas.R;
import br.com.bratevan.xxcabas.bean.MenuApp;
import br.com.bratevan.xxcabas.ui.AtividadePrincipal;

/** From the app's start to a drawer entry, as a user gets there (tests of issues 9 and 10). */
public class Telas {
    public final Apoio apoio = new Apoio();
    public AtividadePrincipal principal;

    /** Logs in as a stand-in attendee and waits for the event's tables. */
    public AtividadePrincipal entrar() throws Exception {
        apoio.abrirLogin();
        apoio.logar("ana.souza@exemplo.com.br", "ana12345");
        principal = (AtividadePrincipal) apoio.atual;
        apoio.avancar(500);
        return principal;
    }

    /** The drawer's entry titled `titulo`. */
    public MenuApp item(String titulo) {
        return (MenuApp) principal.getMDrawerList().getItemAtPosition(indice(titulo));
    }

    private int indice(String titulo) {
        ListView menu = principal.getMDrawerList();
        for (int i = 0; i < menu.getCount(); i++) {
            if (titulo.equals(((MenuApp) menu.getItemAtPosition(i)).getTituloMenu())) return i;
        }
        throw new AssertionError("menu sem " + titulo);
    }

    /** Taps the drawer entry titled `titulo` and returns the screen it opens. */
    public Fragment abrir(String titulo) {
        int i = indice(titulo);
        principal.getMDrawerList().performItemClick(null, i, i);
        apoio.avancar(300);
        return tela();
    }

    /** Takes the intents the app started until one with `acao`; returns it, or null. */
    public Intent iniciada(String acao) {
        for (Intent i; (i = shadowOf(principal).getNextStartedActivity()) != null; ) {
            if (acao.equals(i.getAction())) return i;
        }
        return null;
    }

    /** Answers the app's last permission request as the system's dialog does. */
    public void responderPermissao(boolean concede) {
        ShadowActivity.PermissionsRequest p = shadowOf(principal).getLastRequestedPermission();
        if (concede) shadowOf(Apoio.app()).grantPermissions(p.requestedPermissions);
        Intent resposta = new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", p.requestedPermissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS",
                        new int[]{concede ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
        shadowOf(principal).internalCallDispatchActivityResult("@android:requestPermissions:", p.requestCode, Activity.RESULT_OK, resposta);
    }

    /** Taps row `i` of a list as a finger does. */
    public static void tocarLinha(ListView lista, int i) {
        lista.performItemClick(lista.getAdapter().getView(i, null, lista), i, i);
    }

    /** Chooses an item of the action bar's menu. */
    public void menu(MenuItem item) {
        principal.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
        apoio.avancar(300);
    }

    public Menu barra() {
        return principal.getToolbar().getMenu();
    }

    public Fragment tela() {
        return principal.getSupportFragmentManager().findFragmentById(R.id.frame_container);
    }
}
