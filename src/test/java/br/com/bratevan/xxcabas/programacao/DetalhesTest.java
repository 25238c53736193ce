/*
 * Tests the session details screen reached from the schedule with the clock set by entrar(11, 0):
 * sub-activities with likes, the speaker and map popups and notes; adding a favourite to the
 * calendar and removing it; a refused calendar permission; star ratings, including a session not
 * yet started and a missing network; and sending questions. Each test uses ProgramacaoApoio to log
 * in and open a schedule row, then waits on a condition with esperar or moves time with avancar
 * before reading views. The @After hook restores the clock with Relogio.voltar, so a time set
 * inside one test does not carry into the next.
 */
package br.com.bratevan.xxcabas.programacao;

import static android.Manifest.permission.READ_CALENDAR;
import static android.Manifest.permission.WRITE_CALENDAR;
import static br.com.bratevan.xxcabas.programacao.ProgramacaoApoio.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.provider.CalendarContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;

import br.com.bratevan.xxcabas.Apoio;
import br.com.bratevan.xxcabas.R;
import br.com.bratevan.xxcabas.bean.Programa;
import br.com.bratevan.xxcabas.model.DBAdapter;
import br.com.bratevan.xxcabas.ui.Notas_fragment;
import br.com.bratevan.xxcabas.ui.Perguntas_Fragment;

/** A session's details from the schedule, on 13 Nov 2018 at 11:00 (row 1: the 09:30 lecture, row 2: the round table with two talks). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "pt-rBR")
public class DetalhesTest {
    /**
     * Title of row 1, checked as the title of the inserted calendar event and returned by the fake
     * calendar cursor when the favourite is removed.
     */
    private static final String CONFERENCIA = "Conferência: aquíferos e segurança hídrica";

    @After
    public void depois() { Relogio.voltar(); }

    /**
     * Waits up to 5 s for a dialog that is showing, then returns the latest one; if none shows in
     * time it returns whatever getLatestAlertDialog holds.
     */
    private static AlertDialog alerta(Apoio a) {
        a.esperar(5000, () -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * Content view of the latest popup window; each call looks it up again, so it follows a popup
     * opened after the previous call.
     */
    private static View popup() {
        return shadowOf(Apoio.app()).getLatestPopupWindow().getContentView();
    }

    /** Taps the favourite button and answers the calendar permission request. */
    private static ShadowActivity.PermissionsRequest favoritar(Apoio a, View tela, int resposta) {
        tela.findViewById(R.id.btlembrar).performClick();
        ShadowActivity.PermissionsRequest pedido = shadowOf(a.atual).getLastRequestedPermission();
        // A response of 0, PERMISSION_GRANTED, also grants both permissions in the shadow app so
        // the calendar calls that follow can run; -1 leaves them denied.
        if (resposta == 0) shadowOf(Apoio.app()).grantPermissions(READ_CALENDAR, WRITE_CALENDAR);
        // The result is delivered by hand with the request's own code and the same answer for both
        // permissions.
        a.atual.onRequestPermissionsResult(pedido.requestCode, pedido.requestedPermissions, new int[]{resposta, resposta});
        // Advancing 300 ms lets the calendar work and its dialog run after the answer.
        a.avancar(300);
        return pedido;
    }

    /** The questions that a list of question boxes shows. */
    private static List<String> perguntas(View tela) {
        List<String> l = new ArrayList<>();
        ViewGroup caixas = tela.findViewById(R.id.linearLayout);
        // Reads tvpergunta from each child of linearLayout in child order, so the list keeps the
        // on-screen order.
        for (int i = 0; i < caixas.getChildCount(); i++) l.add(((TextView) caixas.getChildAt(i).findViewById(R.id.tvpergunta)).getText().toString());
        return l;
    }

    @Test
    public void sessaoComSubatividadesPalestranteMapaENotas() throws Exception {
        Apoio a = entrar(11, 0);
        View tela = detalhes(a, 2);
        // Row 2 has sub-activities: its own buttons are hidden and the briefing shown, while an
        // opened sub-activity shows its buttons.
        assertEquals(View.GONE, tela.findViewById(R.id.layoutbotoes).getVisibility());
        assertEquals(View.VISIBLE, tela.findViewById(R.id.layoutwebbriefing).getVisibility());
        ListView subs = tela.findViewById(R.id.listviewSubAtv);
        List<String> subtitulos = new ArrayList<>();
        for (int i = 0; i < subs.getCount(); i++) subtitulos.add(((Programa) subs.getItemAtPosition(i)).getSubtitulo());
        assertEquals(List.of("Locação de poços em terrenos cristalinos", "Reabilitação de poços"), subtitulos);
        String antes = ((TextView) subs.getChildAt(0).findViewById(R.id.tvCurtidas)).getText().toString();
        // Liking the first sub-activity must raise its counter by exactly one, e.g. 7 becomes 8.
        assertEquals(String.valueOf(Integer.parseInt(antes) + 1), curtir(a, subs, 0));

        ListView pales = tela.findViewById(R.id.listViewTabela);
        // The first speaker row opens a popup with the speaker's name and email; its close button
        // dismisses it before the sub-activity is opened.
        pales.performItemClick(pales.getChildAt(0), 0, 0);
        assertTrue(Apoio.textos(popup()).containsAll(List.of("Marcos Teixeira", "marcos.teixeira@exemplo.gov.br")));
        popup().findViewById(R.id.btXpales).performClick();

        subs.performItemClick(subs.getChildAt(0), 0, 0);
        a.avancar(1500);
        View sub = visivel(a).getView();
        assertEquals("Locação de poços em terrenos cristalinos", ((TextView) sub.findViewById(R.id.tvTituloSub)).getText().toString());
        assertEquals(View.VISIBLE, sub.findViewById(R.id.layoutbotoes).getVisibility());
        sub.findViewById(R.id.btmapa).performClick();
        // The map button's popup must hold the photo view class, compared by class name.
        assertEquals("com.github.chrisbanes.photoview.PhotoView", popup().findViewById(R.id.photo_view).getClass().getName());
        popup().findViewById(R.id.btnXmapa).performClick();
        sub.findViewById(R.id.btnotas).performClick();
        a.avancar(500);
        assertTrue(visivel(a) instanceof Notas_fragment);
    }

    @Test
    public void favoritaEColocaNoCalendario() throws Exception {
        Apoio a = entrar(11, 0);
        View tela = detalhes(a, 1);
        // Row 1 favourited with permission granted: the request holds the read and write calendar
        // permissions in that order.
        ShadowActivity.PermissionsRequest pedido = favoritar(a, tela, 0);
        assertEquals(List.of(READ_CALENDAR, WRITE_CALENDAR), List.of(pedido.requestedPermissions));
        ShadowContentResolver agenda = shadowOf(a.atual.getContentResolver());
        // The first insert is the event with the session title, the second a reminder set to 10
        // minutes.
        assertEquals(CONFERENCIA, agenda.getInsertStatements().get(0).getContentValues().getAsString(CalendarContract.Events.TITLE));
        assertEquals(10, (int) agenda.getInsertStatements().get(1).getContentValues().getAsInteger(CalendarContract.Reminders.MINUTES));
        assertEquals("Atividade salva no seu calendário", shadowOf(alerta(a)).getTitle().toString());
        // The favourite is stored under session id "2", the id behind row 1.
        assertTrue(new DBAdapter(a.atual).atividadeEhFavorita("2"));
        alerta(a).dismiss();

        // For the second tap the fake calendar returns one event with the same title, so removing
        // the favourite finds it and deletes through the events URI.
        RoboCursor eventos = new RoboCursor();
        eventos.setColumnNames(List.of(CalendarContract.Events._ID, CalendarContract.Events.TITLE));
        eventos.setResults(new Object[][]{{1L, CONFERENCIA}});
        agenda.setCursor(CalendarContract.Events.CONTENT_URI, eventos);
        tela.findViewById(R.id.btlembrar).performClick();
        a.avancar(300);
        assertEquals(CalendarContract.Events.CONTENT_URI, agenda.getDeletedUris().get(0));
        assertEquals("Esta atividade foi removida também do seu calendário.", shadowOf(alerta(a)).getMessage().toString());
        assertFalse(new DBAdapter(a.atual).atividadeEhFavorita("2"));
    }

    @Test
    public void permissaoDoCalendarioRecusada() throws Exception {
        Apoio a = entrar(11, 0);
        // Answering -1 gives the no-permission message, and nothing is inserted in the calendar.
        favoritar(a, detalhes(a, 1), -1);
        assertEquals("O aplicativo não tem permissão de acesso ao calendário.", shadowOf(alerta(a)).getMessage().toString());
        assertTrue(shadowOf(a.atual.getContentResolver()).getInsertStatements().isEmpty());
    }

    @Test
    public void avaliaAtividadeJaIniciada() throws Exception {
        Apoio a = entrar(11, 0);
        View tela = detalhes(a, 1);
        // A 4-star rating asks for confirmation first; after confirming, the average field shows
        // 4.0, a toast confirms, star 4 is selected and star 5 is not.
        tela.findViewById(R.id.btStar4).performClick();
        AlertDialog confirmar = alerta(a);
        assertEquals("Enviar avaliação", shadowOf(confirmar).getTitle().toString());
        confirmar.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TextView media = tela.findViewById(R.id.tvnumeroavaliacao);
        a.esperar(5000, () -> media.getVisibility() == View.VISIBLE);
        assertEquals("4.0", media.getText().toString());
        assertEquals("Avaliação enviada", ShadowToast.getTextOfLatestToast());
        assertTrue(tela.findViewById(R.id.btStar4).isSelected());
        assertFalse(tela.findViewById(R.id.btStar5).isSelected());

        // a session that has not started yet (14 Nov) cannot be rated
        a.atual.onBackPressed();
        a.avancar(500);
        View prg = visivel(a).getView();
        // btnDir moves the schedule to the next day, where row 1 opens the panel session, whose
        // details have no star buttons.
        prg.findViewById(R.id.btnDir).performClick();
        a.avancar(1000);
        ListView lista = prg.findViewById(R.id.listView);
        lista.performItemClick(lista.getChildAt(1), 1, 0);
        a.avancar(1500);
        assertTrue(Apoio.textos(visivel(a).getView()).contains("Painel: contaminação e remediação"));
        assertNull(visivel(a).getView().findViewById(R.id.btStar1));
    }

    @Test
    public void perguntaSoComTextoEListaDePerguntas() throws Exception {
        Apoio a = entrar(11, 0);
        View tela = detalhes(a, 1);
        // The question button is only checked after a wait, because it is not there as soon as the
        // screen opens.
        a.esperar(5000, () -> tela.findViewById(R.id.btEnviarPerguntaC) != null);
        tela.findViewById(R.id.btEnviarPerguntaC).performClick();
        Button enviar = popup().findViewById(R.id.btEnviarPergunta2);
        // Send stays disabled until the question field holds text.
        assertFalse(enviar.isEnabled());
        ((EditText) popup().findViewById(R.id.etPergunta)).setText("Qual a vazão segura por poço?");
        assertTrue(enviar.isEnabled());
        enviar.performClick();
        AlertDialog confirmar = alerta(a);
        assertEquals("Deseja enviar sua pergunta agora?", shadowOf(confirmar).getMessage().toString());
        confirmar.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The popup is captured before the wait, so the wait checks that this window closes and
        // not a later one.
        PopupWindow janela = shadowOf(Apoio.app()).getLatestPopupWindow();
        a.esperar(5000, () -> !janela.isShowing());

        a.esperar(5000, () -> visivel(a).getView().findViewById(R.id.btVerTodasEF) != null);
        visivel(a).getView().findViewById(R.id.btVerTodasEF).performClick();
        a.esperar(5000, () -> visivel(a) instanceof Perguntas_Fragment && !perguntas(visivel(a).getView()).isEmpty());
        View perguntas = visivel(a).getView();
        // The new question comes first, before the two already stored.
        assertEquals(List.of("Qual a vazão segura por poço?", "Há dados de monitoramento contínuo disponíveis ao público?",
                "Como estimar a reserva explotável em aquíferos fraturados?"), perguntas(perguntas));

        // Moving the clock five minutes past the time entrar(11, 0) set gives the second question
        // a later time, so it is expected at the top.
        Relogio.ajustar(new GregorianCalendar(2018, 10, 13, 11, 5).getTimeInMillis()); // a later question
        perguntas.findViewById(R.id.btEnviarPergunta).performClick();
        // This send is checked without a confirmation dialog: the list just grows from three to
        // four.
        assertFalse(popup().findViewById(R.id.btEnviarPergunta2).isEnabled());
        ((EditText) popup().findViewById(R.id.etPergunta)).setText("E para irrigação?");
        popup().findViewById(R.id.btEnviarPergunta2).performClick();
        a.esperar(5000, () -> perguntas(perguntas).size() == 4);
        assertEquals("E para irrigação?", perguntas(perguntas).get(0));
    }

    @Test
    public void avaliarSemConexao() throws Exception {
        Apoio a = entrar(11, 0);
        View tela = detalhes(a, 1);
        // Without an active network, confirming the rating ends in a no-internet dialog; the wait
        // polls its title because that dialog comes after the confirmation closes.
        shadowOf((ConnectivityManager) a.atual.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        tela.findViewById(R.id.btStar2).performClick();
        alerta(a).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        a.esperar(3000, () -> "Sem acesso à internet".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
        assertEquals("Sem acesso à internet", shadowOf(alerta(a)).getTitle().toString());
    }
}
