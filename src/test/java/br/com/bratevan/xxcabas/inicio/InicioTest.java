/*
 * Robolectric tests of the home screen that follows login. Each test logs in through
 * InicioApoio.entrar, then acts on the home fragment's views: the highlight pager, the contacts
 * card, the happening-now pager, the news list and its like button. After each action the test
 * checks which fragment now sits in frame_container, or what the views show. Every check comes
 * after apoio.avancar or apoio.esperar, so the work a click posts has run before the assertion
 * reads the screen.
 */
package br.com.bratevan.xxcabas.inicio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.content.Context;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.rd.PageIndicatorView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import br.com.bratevan.xxcabas.Apoio;
import br.com.bratevan.xxcabas.R;
import br.com.bratevan.xxcabas.bean.Programa;
import br.com.bratevan.xxcabas.ui.InicioFragmentCustomizavel;
import br.com.bratevan.xxcabas.ui.Prg_Fragment;
import br.com.bratevan.xxcabas.ui.ProgramaDetalhes_Fragment;
import br.com.bratevan.xxcabas.ui.UsuarioConexoes;

@RunWith(RobolectricTestRunner.class)
public class InicioTest {
    /**
     * JUnit builds a new test instance for each test method, so every test gets its own Apoio and
     * its own principal.
     */
    private final InicioApoio i = new InicioApoio();

    /**
     * Reads the view of whatever fragment is in frame_container at call time. Tests call it again
     * after each navigation instead of keeping the result, because the home screen that returns
     * may have a new view.
     */
    private View inicio() {
        return i.tela().getView();
    }

    /**
     * The 500 ms advance lets the back-stack pop run before the assertion. Each detail check can
     * then start again from the home fragment.
     */
    private void voltar() {
        i.principal.onBackPressed();
        i.apoio.avancar(500);
        assertTrue(i.tela() instanceof InicioFragmentCustomizavel);
    }

    /**
     * The test expects 4 highlights, and the first image opens Prg_Fragment. The contacts card
     * opens UsuarioConexoes on tab 1. The happening-now pager has a single page, and tapping it
     * opens ProgramaDetalhes_Fragment for a session in the Auditório.
     */
    @Test
    public void destaqueContatosEAcontecendoAgoraAbremSuasTelas() throws Exception {
        i.entrar();
        ViewPager destaques = inicio().findViewById(R.id.viewPagerdestaques);
        assertEquals(4, destaques.getAdapter().getCount());
        destaques.getChildAt(0).findViewById(R.id.ivimgdestaque).performClick();
        i.apoio.avancar(500);
        assertTrue(i.tela() instanceof Prg_Fragment);
        voltar();

        ((View) inicio().findViewById(R.id.ivFoto1).getParent().getParent()).performClick();
        i.apoio.avancar(500);
        assertTrue(i.tela() instanceof UsuarioConexoes);
        assertEquals(1, i.tela().getArguments().getInt("tabconexões"));
        voltar();

        ViewPager agora = inicio().findViewById(R.id.viewPagerAA);
        // One indicator dot is expected at the clock time fixed by InicioApoio.abrirLogin.
        assertEquals(1, ((PageIndicatorView) inicio().findViewById(R.id.viewPagerIndicator)).getCount());
        agora.getChildAt(0).performClick();
        i.apoio.avancar(500);
        assertTrue(i.tela() instanceof ProgramaDetalhes_Fragment);
        Programa prg = i.tela().getArguments().getParcelable("prg");
        assertEquals("Auditório", prg.getSala());
    }

    /**
     * The first load shows 5 news rows. After the app is left and resumed, scrolling to the end
     * loads 2 more (7 in all). The refresh menu item then rebuilds the rows, with the newest title
     * first.
     */
    @Test
    public void noticiasCarregamMaisNoFimEAtualizamPeloMenu() throws Exception {
        i.entrar();
        LinearLayout noticias = inicio().findViewById(R.id.linearlayout);
        assertEquals(5, noticias.getChildCount());
        // sai do app e volta; a volta que leva a contagem a 3 não recarrega nem refaz a tela
        PreferenceManager.getDefaultSharedPreferences(Apoio.app()).edit().putInt("contagemParaRequisicao", 2).commit();
        // Calls pause, stop, restart, start and resume in the order Android uses when the user
        // leaves the app and comes back. The activity's own return logic therefore runs with the
        // stored counter preset to 2.
        Instrumentation sistema = InstrumentationRegistry.getInstrumentation();
        sistema.callActivityOnPause(i.principal);
        sistema.callActivityOnStop(i.principal);
        sistema.callActivityOnRestart(i.principal);
        sistema.callActivityOnStart(i.principal);
        sistema.callActivityOnResume(i.principal);
        i.apoio.avancar(500);
        ScrollView rolagem = inicio().findViewById(R.id.scrollViewInicio);
        // Scrolls so the content's bottom meets the viewport's bottom. For example, content 3000
        // px tall in an 800 px viewport gives scrollTo(0, 2200).
        rolagem.scrollTo(0, rolagem.getChildAt(0).getBottom() - rolagem.getHeight());
        ReflectionHelpers.callInstanceMethod(rolagem.getViewTreeObserver(), "dispatchOnScrollChanged"); // as the next frame does after a scroll
        // noticias was captured before the restart. More rows appearing on that same object shows
        // that the list view survived the return.
        i.apoio.esperar(5000, () -> noticias.getChildCount() > 5);
        assertEquals(7, noticias.getChildCount());
        assertEquals("Registration open", ((TextView) noticias.getChildAt(6).findViewById(R.id.tvTituloNoticia)).getText().toString());

        // Keeps the first row's view object. The wait ends once index 0 holds a different object,
        // which means the rows were rebuilt and not just appended to.
        View primeira = noticias.getChildAt(0);
        shadowOf(i.principal).clickMenuItem(R.id.menu_atualizar);
        i.apoio.esperar(5000, () -> noticias.getChildAt(0) != primeira);
        assertEquals(7, noticias.getChildCount());
        assertEquals("Vote for the best papers", ((TextView) noticias.getChildAt(0).findViewById(R.id.tvTituloNoticia)).getText().toString());
    }

    /**
     * Reads the count shown before the tap, so the test does not depend on the server's starting
     * number. For example, 12 must become "13" with the heart selected, then go back to "12".
     */
    @Test
    public void curtirEDescurtirMostramAContagemDoServidor() throws Exception {
        i.entrar();
        View item = ((ViewGroup) inicio().findViewById(R.id.linearlayout)).getChildAt(0);
        TextView curtidas = item.findViewById(R.id.tvCurtidas);
        int antes = Integer.parseInt(curtidas.getText().toString());
        item.findViewById(R.id.layoutBotaoCurtir).performClick();
        i.apoio.esperar(5000, () -> curtidas.getText().equals(String.valueOf(antes + 1)));
        assertEquals(String.valueOf(antes + 1), curtidas.getText().toString());
        assertTrue(item.findViewById(R.id.btCoracao).isSelected());
        item.findViewById(R.id.layoutBotaoCurtir).performClick();
        i.apoio.esperar(5000, () -> curtidas.getText().equals(String.valueOf(antes)));
        assertEquals(String.valueOf(antes), curtidas.getText().toString());
    }

    /**
     * A null active network makes the ConnectivityManager report no connection. Both the like tap
     * and the refresh add a child to layoutIFC, so the count grows by exactly 2. The child at
     * index antes, the first one added, carries the offline text.
     */
    @Test
    public void semConexaoCurtirEAtualizarMostramAFaixa() throws Exception {
        i.entrar();
        ConnectivityManager cm = (ConnectivityManager) Apoio.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        ViewGroup tela = inicio().findViewById(R.id.layoutIFC);
        int antes = tela.getChildCount();
        ((ViewGroup) inicio().findViewById(R.id.linearlayout)).getChildAt(0).findViewById(R.id.layoutBotaoCurtir).performClick();
        shadowOf(i.principal).clickMenuItem(R.id.menu_atualizar);
        i.apoio.avancar(300);
        assertEquals(antes + 2, tela.getChildCount());
        assertEquals("Sem acesso à internet", ((TextView) tela.getChildAt(antes).findViewById(R.id.tvaviso)).getText().toString());
    }
}
