/*
 * Checks where the splash screen sends the user once its delay has passed, based on the "logado"
 * flag and "idLogin" in the "UsuarioInfo" preferences and on whether that user's row is in the
 * local database. The first test runs the whole app through Apoio and reads the activity it ends
 * on. The other two build the splash on its own and read the intent it started, without launching
 * it.
 */
package br.com.bratevan.xxcabas;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import br.com.bratevan.xxcabas.bean.Usuario;
import br.com.bratevan.xxcabas.model.DBAdapter;
import br.com.bratevan.xxcabas.ui.AtividadeLoginInicial;
import br.com.bratevan.xxcabas.ui.AtividadePrincipal;
import br.com.bratevan.xxcabas.ui.AtividadeSplash;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    /**
     * Builds and sets up the splash by itself, then idles the main looper for 3100 ms of virtual
     * time so that its posted transition runs. Returns the intent the splash started, so the
     * target can be checked without creating that activity.
     */
    private Intent aposSplash() {
        AtividadeSplash splash = Robolectric.buildActivity(AtividadeSplash.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void semLoginVaiParaOLogin() {
        Apoio apoio = new Apoio();
        apoio.iniciar();
        assertEquals(AtividadeSplash.class, apoio.atual.getClass());
        // With no login stored, 3100 ms after the start the current activity must be the login
        // screen.
        apoio.avancar(3100);
        assertEquals(AtividadeLoginInicial.class, apoio.atual.getClass());
    }

    @Test
    public void logadoComUsuarioGuardadoVaiParaAPrincipal() {
        Usuario u = new Usuario();
        u.setId("7");
        u.setNome("Ana"); u.setEmaillogin("ana@exemplo.com.br"); u.setSenha("ana12345"); u.setFoto("");
        u.setTipologin("email"); u.setEmpresa(""); u.setCargo(""); u.setSite(""); u.setTelefone("");
        u.setCidade(""); u.setPais(""); u.setInfosadicionais("");
        // Stores a user whose id "7" matches the "idLogin" written next, so the splash finds a
        // saved user.
        new DBAdapter(Apoio.app()).inserirUsuario(u);
        // commit() writes the preferences synchronously, so they are in place before the splash is
        // built and reads them.
        Apoio.app().getSharedPreferences("UsuarioInfo", Context.MODE_PRIVATE).edit()
                .putBoolean("logado", true).putString("idLogin", "7").commit();
        assertEquals(AtividadePrincipal.class.getName(), aposSplash().getComponent().getClassName());
    }

    @Test
    public void logadoSemUsuarioGuardadoVaiParaOLogin() {
        // Same flag and id as the previous test, but no user row is inserted, so the splash falls
        // back to the login screen.
        Apoio.app().getSharedPreferences("UsuarioInfo", Context.MODE_PRIVATE).edit()
                .putBoolean("logado", true).putString("idLogin", "7").commit();
        assertEquals(AtividadeLoginInicial.class.getName(), aposSplash().getComponent().getClassName());
    }
}
