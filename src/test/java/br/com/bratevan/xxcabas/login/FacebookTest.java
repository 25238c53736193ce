/*
 * Tests of login through the Facebook button. conectar starts the test back end and writes a
 * Graph-style JSON profile to a temporary file. It puts that file's path in the facebook.perfil
 * system property, then opens the login screen and taps the button. The profile's id decides
 * between the main screen (known id) and registration step 1 (new id). An account without an
 * e-mail ends in an alert. The @After method clears the property so it cannot reach later tests.
 */
package br.com.bratevan.xxcabas.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.facebook.AccessToken;
import com.facebook.Profile;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import br.com.bratevan.xxcabas.Apoio;
import br.com.bratevan.xxcabas.R;
import br.com.bratevan.xxcabas.ui.AtividadeCadastro1;
import br.com.bratevan.xxcabas.ui.AtividadePrincipal;

/** Sign-in through the Facebook stand-in, with the profile it reads set per test (system property facebook.perfil). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FacebookTest {

    private static Apoio conectar(String id, String nome, String email) throws Exception {
        Apoio.iniciarServidor();
        Path perfil = Files.createTempFile("perfil", ".json");
        // When email is null, the e-mail key is left out entirely rather than set to an empty
        // value. For example, name "Bruno Carvalho" with no e-mail gives {"id":"…","name":"Bruno
        // Carvalho","picture":{…}}. The picture URL points at an image on the running test server.
        Files.write(perfil, ("{\"id\":\"" + id + "\",\"name\":\"" + nome + (email == null ? "" : "\",\"email\":\"" + email) + "\",\"picture\":{\"data\":{\"url\":\""
                + Apoio.servidor.url() + "/app/imagens/visitante_2_300x300.png\"}}}").getBytes(StandardCharsets.UTF_8));
        System.setProperty("facebook.perfil", perfil.toString());
        Apoio a = LoginApoio.telaDeLogin();
        a.atual.findViewById(R.id.btConectarComFB).performClick();
        return a;
    }

    @After
    public void limpar() {
        System.clearProperty("facebook.perfil");
    }

    @Test
    public void participanteConhecido() throws Exception {
        // An id the back end knows leads straight to the main screen, and the stored idLogin is
        // "2".
        Apoio a = conectar("100000000000002", "Bruno Carvalho", "bruno.carvalho@exemplo.com.br");
        assertNotNull(LoginApoio.iniciada(AtividadePrincipal.class));
        assertEquals("2", a.atual.getSharedPreferences("UsuarioInfo", 0).getString("idLogin", ""));
    }

    @Test
    public void participanteNovoVaiAoCadastro() throws Exception {
        // An unknown id goes to registration step 1. The name and e-mail fields come filled from
        // the profile, and the password field is GONE.
        Apoio a = conectar("100000000000077", "Zé Ninguém", "ze.ninguem@exemplo.com.br");
        a.esperar(6000, () -> a.atual instanceof AtividadeCadastro1);
        assertEquals("Zé Ninguém", ((EditText) a.atual.findViewById(R.id.etNome21)).getText().toString());
        assertEquals("ze.ninguem@exemplo.com.br", ((EditText) a.atual.findViewById(R.id.etEmail21)).getText().toString());
        assertEquals(View.GONE, a.atual.findViewById(R.id.input_layout_senha).getVisibility());
    }

    /** The Graph reply arrives before the profile is loaded: id and name come from the reply. */
    @Test
    public void perfilAindaNaoCarregado() throws Exception {
        // The token is cleared first. The loop then runs main-looper tasks one at a time, at most
        // 100, until a token exists. Clearing the Profile right after means the login has to
        // finish without a loaded profile.
        AccessToken.setCurrentAccessToken(null);
        conectar("100000000000002", "Bruno Carvalho", "bruno.carvalho@exemplo.com.br");
        for (int n = 0; n < 100 && AccessToken.getCurrentAccessToken() == null; n++) shadowOf(Looper.getMainLooper()).runOneTask();
        Profile.setCurrentProfile(null);
        assertNotNull(LoginApoio.iniciada(AtividadePrincipal.class));
    }

    /** An account without e-mail: an alert, and the button works again. */
    @Test
    public void contaSemEmailAvisaELiberaOBotao() throws Exception {
        // After the alert, the button must be enabled again so the user can retry.
        Apoio a = conectar("100000000000002", "Bruno Carvalho", null);
        assertNotNull(LoginApoio.alerta(a, a.atual.getString(R.string.Houve_um_problema_com_o_login__Por_favor_tente_mais_tarde_)));
        assertTrue(a.atual.findViewById(R.id.btConectarComFB).isEnabled());
    }
}
