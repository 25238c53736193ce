/*
 * Tests of e-mail login, password recovery, failure on an unexpected server reply, and the alert
 * shown at login for a push that arrived earlier. entrar fills both fields and taps Entrar. It
 * returns the intent that starts AtividadePrincipal, or null if none is seen within
 * LoginApoio.iniciada's 6 s.
 */
package br.com.bratevan.xxcabas.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import br.com.bratevan.xxcabas.Apoio;
import br.com.bratevan.xxcabas.R;
import br.com.bratevan.xxcabas.model.DBAdapter;
import br.com.bratevan.xxcabas.push.NotificationExtenderOneSignal;
import br.com.bratevan.xxcabas.ui.AtividadeLoginRecuperaSenha;
import br.com.bratevan.xxcabas.ui.AtividadePrincipal;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LoginTest {

    private static Intent entrar(Activity login, String email, String senha) throws InterruptedException {
        ((EditText) login.findViewById(R.id.etEmail)).setText(email);
        ((EditText) login.findViewById(R.id.etSenha)).setText(senha);
        login.findViewById(R.id.btEntrar).performClick();
        return LoginApoio.iniciada(AtividadePrincipal.class);
    }

    /**
     * Three attempts run on the same screen. Empty fields give the fill-all-fields alert, and a
     * wrong password gives the check-your-data alert. The right password starts the main screen,
     * stores logado true and idLogin "1" in UsuarioInfo, and saves the user locally with the full
     * name.
     */
    @Test
    public void entrarComEmailESenha() throws Exception {
        Apoio a = LoginApoio.telaDeLogin();
        Activity login = a.atual;
        login.findViewById(R.id.btEntrar).performClick();
        assertNotNull(LoginApoio.alerta(a, login.getString(R.string.Preenchatodososcampos)));

        ((EditText) login.findViewById(R.id.etEmail)).setText("ana.souza@exemplo.com.br");
        ((EditText) login.findViewById(R.id.etSenha)).setText("errada1");
        login.findViewById(R.id.btEntrar).performClick();
        assertNotNull(LoginApoio.alerta(a, login.getString(R.string.Verifiqueoseuemaileasuasenha_)));

        assertNotNull(entrar(login, "ana.souza@exemplo.com.br", "ana12345"));
        assertTrue(login.getSharedPreferences("UsuarioInfo", 0).getBoolean("logado", false));
        assertEquals("1", login.getSharedPreferences("UsuarioInfo", 0).getString("idLogin", ""));
        assertEquals("Ana Beatriz Souza", new DBAdapter(login).buscarUsuario("1").getNome());
    }

    /**
     * An unknown address gives the check-your-address alert. A known one gives the sent-password
     * alert, and its neutral button finishes the screen within 100 ms. The test server must then
     * list a mail whose "para" field is that address.
     */
    @Test
    public void recuperarSenha() throws Exception {
        Apoio a = LoginApoio.telaDeLogin();
        a.atual.findViewById(R.id.btRecuperarSenha).performClick();
        a.esperar(2000, () -> a.atual instanceof AtividadeLoginRecuperaSenha);
        Activity tela = a.atual;
        EditText email = tela.findViewById(R.id.etEmailS);

        email.setText("ninguem@exemplo.com.br");
        tela.findViewById(R.id.btEnviar).performClick();
        assertNotNull(LoginApoio.alerta(a, tela.getString(R.string.Verifiqueseomesmoestácorreto_)));

        email.setText("carla.mendes@exemplo.com.br");
        tela.findViewById(R.id.btEnviar).performClick();
        AlertDialog enviada = LoginApoio.alerta(a, tela.getString(R.string.Umanovasenhafoienviadaparasuacaixapostal_));
        assertNotNull(enviada);
        enviada.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        a.avancar(100);
        assertTrue(tela.isFinishing());
        assertTrue(Apoio.servidor.emailsEnviados().stream().anyMatch(e -> "carla.mendes@exemplo.com.br".equals(e.get("para"))));
    }

    /** A cancelled sign-in's result without data; then a reply that is neither data nor a known message: login and recovery tell of the failure. */
    @Test
    public void respostaInesperadaDoServidor() throws Exception {
        Apoio a = LoginApoio.telaDeLogin();
        Activity login = a.atual;
        // Delivers a cancelled result with null data for request code 64206. The test goes on
        // using the same login screen afterwards.
        shadowOf(login).callOnActivityResult(64206, Activity.RESULT_CANCELED, null);
        LoginApoio.servidorQueResponde("Erro no banco de dados");
        // Login and recovery are both expected to show this one connection-failure text when the
        // reply is neither data nor a known message.
        String falha = login.getString(R.string.Falhanaconexãocomoservidor_Tentenovamente_);
        ((EditText) login.findViewById(R.id.etEmail)).setText("ana.souza@exemplo.com.br");
        ((EditText) login.findViewById(R.id.etSenha)).setText("ana12345");
        login.findViewById(R.id.btEntrar).performClick();
        assertNotNull(LoginApoio.alerta(a, falha));
        assertFalse(login.getSharedPreferences("UsuarioInfo", 0).getBoolean("logado", false));

        login.findViewById(R.id.btRecuperarSenha).performClick();
        a.esperar(2000, () -> a.atual instanceof AtividadeLoginRecuperaSenha);
        ((EditText) a.atual.findViewById(R.id.etEmailS)).setText("carla.mendes@exemplo.com.br");
        a.atual.findViewById(R.id.btEnviar).performClick();
        assertNotNull(LoginApoio.alerta(a, falha));
    }

    /** A push that arrived with the app closed: the login screen's alert, Ok, then login hands push_de_login to the main screen. */
    @Test
    public void alertaDePushNoLogin() throws Exception {
        // The push is handled before any login screen exists, with only a body extra. Opening
        // login afterwards must show the new-notification alert. After Ok, a valid login's start
        // intent carries push_de_login "sim".
        Robolectric.buildService(NotificationExtenderOneSignal.class,
                new Intent().putExtra("body", "A sessão de abertura mudou de sala")).create().startCommand(0, 1);
        Apoio a = LoginApoio.telaDeLogin();
        AlertDialog alerta = LoginApoio.alerta(a, a.atual.getString(R.string.Vocêrecebeuumanovanotificação_Façaseuloginparavisualizála_));
        assertNotNull(alerta);
        alerta.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("sim", entrar(a.atual, "ana.souza@exemplo.com.br", "ana12345").getStringExtra("push_de_login"));
    }
}
