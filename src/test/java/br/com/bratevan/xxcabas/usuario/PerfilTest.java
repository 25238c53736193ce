/*
 * Robolectric tests of the user's profile, reached from My event: field validation, a gallery
 * photo and its removal, interests that need at least one switch on, and a Facebook photo chosen
 * from either tab. salvar and interesses are also used by ConexoesTest. The facebook.perfil
 * property names the JSON profile used by Tela.entrarPeloFacebook and is cleared after each test.
 */
package br.com.bratevan.xxcabas.usuario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.design.widget.TabLayout;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import br.com.bratevan.xxcabas.Apoio;
import br.com.bratevan.xxcabas.R;
import br.com.bratevan.xxcabas.bean.Interesses;
import br.com.bratevan.xxcabas.model.DBAdapter;

@RunWith(RobolectricTestRunner.class)
public class PerfilTest {

    @After
    public void limpar() {
        System.clearProperty("facebook.perfil");
    }

    /** My event → Meu cadastro; the profile's screen. */
    private static View perfil(Tela t) {
        t.meuEvento().getView().findViewById(R.id.btMeuCadastro).performClick();
        return t.visivel().getView();
    }

    /** The profile's interests tab. */
    static View interesses(Tela t) {
        ((TabLayout) perfil(t).findViewById(R.id.tablayout)).getTabAt(1).select();
        // Child fragment 1 is the interests page; the tabs' pages are read by index.
        return t.visivel().getChildFragmentManager().getFragments().get(1).getView();
    }

    static String salvar(Tela t, View botao, String id) {
        // Cleared first so a toast left from an earlier save cannot end the wait.
        ShadowToast.reset();
        botao.performClick();
        t.a.esperar(8000, () -> "Perfil atualizado".equals(ShadowToast.getTextOfLatestToast()));
        // Returns the photo stored for that id, so callers check what was saved rather than what
        // is shown.
        return new DBAdapter(Apoio.app()).buscarUsuario(id).getFoto();
    }

    private static String erro(View v, int id) {
        // String.valueOf turns a missing error into "null" instead of failing.
        return String.valueOf(((TextInputLayout) v.findViewById(id)).getError());
    }

    @Test
    public void editaDadosEFotoDaGaleria() throws Exception {
        Tela t = Tela.entrar("eduarda.lima@exemplo.pt", "eduarda1");
        View v = perfil(t);
        EditText nome = v.findViewById(R.id.etNome21), email = v.findViewById(R.id.etEmail21), senha = v.findViewById(R.id.etSenha21);
        // A blank name, an e-mail without a domain, and a five-character password, below the six
        // allowed.
        nome.setText(" ");
        email.setText("eduarda@");
        senha.setText("12345");
        // Moves focus through every field and back to nome, so each of the three loses focus once.
        for (EditText e : List.of(nome, email, senha, nome)) e.requestFocus();
        assertEquals(List.of("Campo obrigatório", "Email inválido", "A senha deve conter de 6 a 15 caracteres."),
                List.of(erro(v, R.id.input_layout_nome), erro(v, R.id.input_layout_email), erro(v, R.id.input_layout_senha)));
        View salvar = v.findViewById(R.id.btnSalvar21);
        // Save stays unclickable while the errors show.
        assertFalse(salvar.isClickable());

        nome.setText("Eduarda Lima Prado");
        email.setText("eduarda.lima@exemplo.pt");
        senha.setText("eduarda1");
        v.findViewById(R.id.ivFoto21).performClick();
        ShadowActivity.IntentForResult pedido = shadowOf(t.a.atual).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pedido.intent.getAction());
        Uri foto = Uri.parse("content://media/external/images/media/7");
        ByteArrayOutputStream jpg = new ByteArrayOutputStream();
        Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpg);
        // A 300×200 JPEG is served for the content URI, then returned as the picker's RESULT_OK
        // answer.
        shadowOf(Apoio.app().getContentResolver()).registerInputStreamSupplier(foto, () -> new ByteArrayInputStream(jpg.toByteArray()));
        shadowOf(t.a.atual).receiveResult(pedido.intent, Activity.RESULT_OK, new Intent().setData(foto));
        // Saving as user 5 stores a path ending in /fotos/5.jpg, and the drawer shows the new
        // name.
        assertTrue(salvar(t, salvar, "5").contains("/fotos/5.jpg"));
        assertEquals("Eduarda Lima Prado", ((TextView) t.a.atual.findViewById(R.id.tvNomeUsuarioMenu)).getText().toString());

        v.findViewById(R.id.ivFoto21).performClick();
        Tela.alerta().findViewById(R.id.layoutRemoverFoto).performClick();
        // Removing the photo stores an empty string.
        assertEquals("", salvar(t, salvar, "5"));
    }

    @Test
    public void interessesSoSalvamComAlgumMarcado() throws Exception {
        Tela t = Tela.entrar("eduarda.lima@exemplo.pt", "eduarda1");
        View v = interesses(t);
        ViewGroup lista = v.findViewById(R.id.layoutContent);
        for (int i = 0; i < lista.getChildCount(); i++) ((SwitchCompat) lista.getChildAt(i).findViewById(R.id.switchinteresse)).setChecked(false);
        // With every switch off, the save button is disabled.
        assertFalse(v.findViewById(R.id.btnSalvar).isEnabled());
        ((SwitchCompat) lista.getChildAt(3).findViewById(R.id.switchinteresse)).setChecked(true);
        salvar(t, v.findViewById(R.id.btnSalvar), "5");
        List<String> ids = new ArrayList<>();
        for (Interesses i : new DBAdapter(Apoio.app()).buscarUsuario("5").getListaInteresses()) ids.add(i.getId());
        // Only the fourth switch (index 3) is on, and the stored ids are just "4".
        assertEquals(List.of("4"), ids);
    }

    /** Bruno signs in through Facebook; on tab `aba` of his profile he takes the Facebook photo and saves. */
    private static void fotoDoFacebook(int aba, int foto, int botao) throws Exception {
        // The query part makes the URL differ per tab, so the stored photo must be exactly this
        // URL.
        String url = Apoio.iniciarServidor().url() + "/app/imagens/visitante_2_300x300.png?aba" + aba;
        Path perfil = Files.createTempFile("perfil", ".json");
        // Profile JSON with id, e-mail and picture.data.url, which points at the URL served above.
        Files.write(perfil, ("{\"id\":\"100000000000002\",\"email\":\"bruno.carvalho@exemplo.com.br\",\"picture\":{\"data\":{\"url\":\""
                + url + "\"}}}").getBytes(StandardCharsets.UTF_8));
        System.setProperty("facebook.perfil", perfil.toString());
        Tela t = Tela.entrarPeloFacebook();
        ((TabLayout) perfil(t).findViewById(R.id.tablayout)).getTabAt(aba).select();
        // The page at child index aba belongs to the selected tab.
        View v = t.visivel().getChildFragmentManager().getFragments().get(aba).getView();
        v.findViewById(foto).performClick();
        AlertDialog opcoes = Tela.alerta();
        opcoes.findViewById(R.id.layoutFB).performClick();
        t.a.avancar(500);
        // Choosing the Facebook option closes the options dialog.
        assertFalse(opcoes.isShowing());
        // User 2 now stores the Facebook picture URL as the photo.
        assertEquals(url, salvar(t, v.findViewById(botao), "2"));
    }

    @Test
    public void fotoDoFacebookNosDados() throws Exception {
        fotoDoFacebook(0, R.id.ivFoto21, R.id.btnSalvar21);
    }

    @Test
    public void fotoDoFacebookNosInteresses() throws Exception {
        fotoDoFacebook(1, R.id.ivFoto, R.id.btnSalvar);
    }
}
