/*
 * Tests the floor plan and the way to the venue. On the plan, a tap on a stand shows a balloon,
 * and a tap on the balloon opens that exhibitor's details. When the update callback arrives, the
 * plan rebuilds its view, and when the image cannot be downloaded, an error text replaces it. The
 * map popup on an exhibitor's details opens centred on that exhibitor, and a tap there can lead to
 * another exhibitor. "Como chegar" builds Waze, Google Maps and Moovit intents, and Moovit works
 * only when its package is installed; a last button opens a text page about vans.
 */
package br.com.bratevan.xxcabas.expositores;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import br.com.bratevan.xxcabas.Apoio;
import br.com.bratevan.xxcabas.R;
import br.com.bratevan.xxcabas.bean.Conteudo;
import br.com.bratevan.xxcabas.interfaces.DelegateAtividadePrincipal;
import br.com.bratevan.xxcabas.model.ImageMap;
import br.com.bratevan.xxcabas.model.MeuSingleton;
import br.com.bratevan.xxcabas.ui.Detalhes_TextoCss_Fragment;
import br.com.bratevan.xxcabas.ui.ExpositoresDetalhes_Fragment;

/** The floor plan, the exhibitor's map popup and the way to the venue. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "pt-rBR")
public class PlantaTest {

    /**
     * Sends a down and an up event at the same point, 50 ms apart, sharing one down time and no
     * meta state, which the map treats as a tap.
     */
    private static void tocar(View v, float x, float y) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /**
     * Company name shown on the exhibitor details now in the frame.
     */
    private static String empresa(Telas t) {
        return ((TextView) t.tela().getView().findViewById(R.id.tvEmpresa)).getText().toString();
    }

    /**
     * The map only becomes visible once its image has loaded, so this waits up to 5000 ms for that
     * before returning it.
     */
    private static ImageMap planta(Telas t, View tela, int id) {
        ImageMap mapa = tela.findViewById(id);
        t.apoio.esperar(5000, () -> mapa.getVisibility() == View.VISIBLE);
        return mapa;
    }

    @Test
    public void daAreaDaPlantaAoExpositor() throws Exception {
        Telas t = new Telas();
        t.entrar();
        Fragment planta = t.abrir("Planta da feira");
        ImageMap mapa = planta(t, planta.getView(), R.id.mImageMap);
        tocar(mapa, 120, 290);   // estande B1 (40,240 a 200,340): o balão aparece sobre a área
        tocar(mapa, 120, 230);   // o balão
        // Lets the balloon tap's fragment transaction run before the details are read.
        t.apoio.avancar(300);
        assertEquals("GeoLab Análises", empresa(t));

        // a atualização acabou com a planta na tela: ela se refaz com os dados novos
        t.principal.onBackPressed();
        t.apoio.avancar(300);
        // The current view is kept so the next check can tell whether the plan built a new one.
        View antes = planta.getView();
        ((DelegateAtividadePrincipal) planta).avisoAtualizacaoAcabou();
        t.apoio.avancar(300);
        // After the callback the plan has a new view, which must load its map again.
        assertNotSame(antes, planta.getView());
        assertEquals(View.VISIBLE, planta(t, planta.getView(), R.id.mImageMap).getVisibility());
    }

    @Test
    public void plantaQueNaoBaixaAvisa() throws Exception {
        Telas t = new Telas();
        t.entrar();
        // Points the plan content ("PL") at an image that the plan cannot download.
        for (Conteudo c : MeuSingleton.instance.listConteudo) {
            if ("PL".equals(c.getTela())) c.setImagemAd(Apoio.servidor.url() + "/app/imagens/sem_planta_800x600.png");
        }
        View tela = t.abrir("Planta da feira").getView();
        TextView aviso = tela.findViewById(R.id.tvPicasso);
        // Waits up to 5000 ms for the download error text to appear.
        t.apoio.esperar(5000, () -> aviso.getText().toString().startsWith("Erro"));
        assertEquals("Erro no download da imagem. Verifique sua conexão com a internet.", aviso.getText().toString());
        // When the download fails, the map stays hidden.
        assertEquals(View.GONE, tela.findViewById(R.id.mImageMap).getVisibility());
    }

    @Test
    public void mapaDoExpositorCentraNeleELevaAOutro() throws Exception {
        Telas t = new Telas();
        t.entrar();
        Telas.tocarLinha(t.abrir("Expositores").getView().findViewById(R.id.listView), 1);
        t.apoio.avancar(300);
        ExpositoresDetalhes_Fragment det = (ExpositoresDetalhes_Fragment) t.tela();
        // The map button shows a custom view holding its own ImageMap, R.id.ivMapa.
        det.getView().findViewById(R.id.btmapa).performClick();
        ImageMap mapa = planta(t, det.getCustomViewMapa(), R.id.ivMapa);
        // Gives the map time to scroll to the exhibitor after its image appears.
        t.apoio.avancar(300);
        // centro do GeoLab "290,120" (y,x) no meio da view
        assertEquals(mapa.getWidth() / 2 - 120, mapa.mScrollLeft);
        assertEquals(mapa.getHeight() / 2 - 290, mapa.mScrollTop);
        // Adding the scroll offsets turns plan coordinates into view coordinates, so plan point
        // (320, 90) is touched.
        tocar(mapa, mapa.mScrollLeft + 320, mapa.mScrollTop + 90);   // estande A2
        // The second tap, 60 pixels higher, hits the balloon and opens HidroBombas' details.
        tocar(mapa, mapa.mScrollLeft + 320, mapa.mScrollTop + 30);
        t.apoio.avancar(300);
        assertEquals("HidroBombas", empresa(t));
    }

    @Test
    public void comoChegar() throws Exception {
        Telas t = new Telas();
        t.entrar();
        View v = t.abrir("Como chegar").getView();
        v.findViewById(R.id.btWaze).performClick();
        assertEquals("https://waze.com/ul?ll=-22.8516243,-47.0613539&navigate=yes", t.iniciada(Intent.ACTION_VIEW).getDataString());
        v.findViewById(R.id.btGoogle).performClick();
        Intent google = t.iniciada(Intent.ACTION_VIEW);
        assertEquals("google.navigation:q=-22.8516243,-47.0613539", google.getDataString());
        // The Google intent is restricted to the Maps package.
        assertEquals("com.google.android.apps.maps", google.getPackage());
        v.findViewById(R.id.btMoovit).performClick();
        assertNull(t.iniciada(Intent.ACTION_VIEW));   // sem o Moovit instalado
        PackageInfo moovit = new PackageInfo();
        moovit.packageName = "com.tranzmate";
        // Installing a package named com.tranzmate in the shadow package manager is what makes the
        // next tap start the Moovit intent.
        shadowOf(Apoio.app().getPackageManager()).installPackage(moovit);
        v.findViewById(R.id.btMoovit).performClick();
        assertEquals("moovit://nearby?lat=-22.8516243&lon=-47.0613539&partner_id=xxcabas", t.iniciada(Intent.ACTION_VIEW).getDataString());

        // The van button opens a text page titled "Transporte" whose HTML mentions the event's
        // vans.
        v.findViewById(R.id.btVan).performClick();
        t.apoio.avancar(300);
        Detalhes_TextoCss_Fragment info = (Detalhes_TextoCss_Fragment) t.tela();
        WebView web = info.getView().findViewById(R.id.wbConteudoAP);
        assertEquals("Transporte", t.principal.getSupportActionBar().getTitle().toString());
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("Vans do evento"));
    }
}
