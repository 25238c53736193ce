/*
 * Tests of the three-step registration. cadastrar drives the whole flow from the login screen:
 * step 1 checks field validation and picks a gallery photo, step 2 checks the length limit of a
 * text field, and step 3 turns on one interest before the save tap. Each test then waits for the
 * alert or state that follows. The requests use the usual test back end unless a fixed reply is
 * set just before the save tap. NATIVE graphics mode lets Bitmap.compress write real PNG bytes for
 * the photo.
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
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.support.design.widget.TextInputLayout;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import br.com.bratevan.xxcabas.Apoio;
import br.com.bratevan.xxcabas.R;
import br.com.bratevan.xxcabas.bean.Usuario;
import br.com.bratevan.xxcabas.model.DBAdapter;
import br.com.bratevan.xxcabas.ui.AtividadeCadastro1;
import br.com.bratevan.xxcabas.ui.AtividadeCadastro2;
import br.com.bratevan.xxcabas.ui.AtividadeCadastro3;
import br.com.bratevan.xxcabas.ui.AtividadePrincipal;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CadastroTest {

    /**
     * Sets the text directly, so no key events are sent. Text watchers still fire, which is what
     * enables and disables the buttons.
     */
    private static void digitar(Activity a, int id, String texto) {
        ((EditText) a.findViewById(id)).setText(texto);
    }

    /** Login → step 1 (checks, gallery photo) → step 2 (text limit) → step 3 (one interest); taps Finalizar (answered with `resposta` when set). */
    private static Apoio cadastrar(String nome, String email, String resposta) throws Exception {
        Apoio a = LoginApoio.telaDeLogin();
        a.atual.findViewById(R.id.btCadastrar).performClick();
        a.esperar(2000, () -> a.atual instanceof AtividadeCadastro1);
        Activity c1 = a.atual;
        digitar(c1, R.id.etNome21, nome);
        // An incomplete e-mail, followed by focus in and out: the error is expected only once
        // focus leaves the field.
        digitar(c1, R.id.etEmail21, "joao@");
        digitar(c1, R.id.etSenha21, "12345");
        EditText etEmail = c1.findViewById(R.id.etEmail21);
        etEmail.requestFocus();
        etEmail.clearFocus();
        assertEquals(c1.getString(R.string.Emailinválido), String.valueOf(((TextInputLayout) c1.findViewById(R.id.input_layout_email)).getError()));
        digitar(c1, R.id.etEmail21, email);
        // With a valid e-mail but the 5-character password, save stays disabled. The longer
        // password and the city then enable it.
        assertFalse(c1.findViewById(R.id.btnSalvar21).isEnabled());
        digitar(c1, R.id.etSenha21, "joao2018");
        digitar(c1, R.id.etCidade21, "São Paulo");
        assertTrue(c1.findViewById(R.id.btnSalvar21).isEnabled());

        // Tapping the photo starts an activity for result. The test takes that intent and answers
        // it itself. A 300×200 red PNG is served at a content URI and returned as RESULT_OK data,
        // so the screen reads the image through its ContentResolver.
        c1.findViewById(R.id.ivFoto21).performClick();
        Intent galeria = shadowOf(c1).getNextStartedActivityForResult().intent;
        Bitmap b = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.RED);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri foto = Uri.parse("content://media/external/images/media/7");
        shadowOf(c1.getContentResolver()).registerInputStreamSupplier(foto, () -> new ByteArrayInputStream(png.toByteArray()));
        shadowOf(c1).receiveResult(galeria, Activity.RESULT_OK, new Intent().setData(foto));

        c1.findViewById(R.id.btnSalvar21).performClick();
        a.esperar(2000, () -> a.atual instanceof AtividadeCadastro2);
        // Each repeat adds 14 characters. 29 repeats give 406, which is under 410, so the loop
        // stops at 30 repeats, or 420 characters. The field keeps 400 of them, and the counter of
        // remaining characters shows 400 − 400 = 0.
        StringBuilder longo = new StringBuilder();
        while (longo.length() < 410) longo.append("Hidrogeologia ");
        digitar(a.atual, R.id.etInfos, longo.toString());
        assertEquals(400, ((EditText) a.atual.findViewById(R.id.etInfos)).length());
        assertEquals("0", ((TextView) a.atual.findViewById(R.id.tvContagemCaracteres)).getText().toString());
        a.atual.findViewById(R.id.btnProximo).performClick();
        a.esperar(2000, () -> a.atual instanceof AtividadeCadastro3);

        Activity c3 = a.atual;
        assertFalse(c3.findViewById(R.id.btnSalvar).isEnabled());
        ((ViewGroup) c3.findViewById(R.id.layoutContent)).getChildAt(2).findViewById(R.id.switchinteresse).performClick();
        assertTrue(c3.findViewById(R.id.btnSalvar).isEnabled());
        // Setting the fixed reply only here means that the save request, and any request after it,
        // gets that text.
        if (resposta != null) LoginApoio.servidorQueResponde(resposta);
        c3.findViewById(R.id.btnSalvar).performClick();
        return a;
    }

    /** A new attendee (accented name and city, gallery photo) ends logged in, on the way to the main screen. */
    @Test
    public void cadastrarEmTresEtapas() throws Exception {
        // After the neutral button of the success alert, the main screen must start. The local
        // database must hold the user under the stored idLogin, with the accented name and city
        // intact, a photo path ending in /fotos/<id>.jpg, and interest "3".
        Apoio a = cadastrar("João Dvořák", "joao.dvorak@exemplo.com.br", null);
        AlertDialog feito = LoginApoio.alerta(a, a.atual.getString(R.string.Cadastrorealizado));
        assertNotNull(feito);
        feito.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        assertNotNull(LoginApoio.iniciada(AtividadePrincipal.class));

        String id = a.atual.getSharedPreferences("UsuarioInfo", 0).getString("idLogin", "");
        Usuario u = new DBAdapter(a.atual).buscarUsuario(id);
        assertEquals("João Dvořák", u.getNome());
        assertEquals("São Paulo", u.getCidade());
        assertTrue(u.getFoto(), u.getFoto().contains("/fotos/" + id + ".jpg"));
        assertEquals("3", u.getListaInteresses().get(0).getId());
    }

    @Test
    public void emailJaCadastrado() throws Exception {
        // Uses the e-mail of an existing account, so the save is expected to end in the
        // already-registered alert.
        Apoio a = cadastrar("Ana Souza", "ana.souza@exemplo.com.br", null);
        assertNotNull(LoginApoio.alerta(a, a.atual.getString(R.string.Emailjácadastrado_)));
    }

    /** A reply that is not the new attendee's data: the spinner closes and nobody is logged in. */
    @Test
    public void respostaInesperadaNaoEntra() throws Exception {
        // Waits up to 6 s for the latest dialog, the one shown during the save, to close. logado
        // defaults to false, so an absent key also passes.
        Apoio a = cadastrar("João Dvořák", "joao.dvorak@exemplo.com.br", "Erro no banco de dados");
        a.esperar(6000, () -> !ShadowDialog.getLatestDialog().isShowing());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(a.atual.getSharedPreferences("UsuarioInfo", 0).getBoolean("logado", false));
    }
}
