package br.com.bratevan.xxcabas;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import br.com.bratevan.xxcabas.model.MeuSingleton;
import br.com.bratevan.xxcabas.ui.AtividadeLoginInicial;
import br.com.bratevan.xxcabas.ui.AtividadePrincipal;
import servidor.ServidorEvento;

/** Drives the app as Android would: the launcher intent, the main looper, each activity it starts. */
public class Apoio {
    public static ServidorEvento servidor;
    public Activity atual;
    private final List<ActivityController<? extends Activity>> pilha = new ArrayList<>();

    private static Application appDoServidor;

    /** The back end's stand-in on a free local port, fresh for each test (each has its own app); `servidor` points the app at it. */
    public static ServidorEvento iniciarServidor() {
        if (servidor == null || appDoServidor != app()) {
            if (servidor != null) servidor.parar();
            servidor = ServidorEvento.iniciar(0);
            appDoServidor = app();
        }
        System.setProperty("servidor", servidor.url());
        return servidor;
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Starts the manifest's launcher activity. */
    public Activity iniciar() {
        // Robolectric makes a manifest provider only when asked: Picasso.get() needs PicassoProvider made
        app().getContentResolver().acquireContentProviderClient("br.com.bratevan.xxcabas.com.squareup.picasso").close();
        Intent intent = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        return abrir(intent);
    }

    /** From the app's start (a fresh MeuSingleton and back end) to the login screen. */
    public Activity abrirLogin() throws Exception {
        java.lang.reflect.Constructor<MeuSingleton> novo = MeuSingleton.class.getDeclaredConstructor();
        novo.setAccessible(true);
        MeuSingleton.instance = novo.newInstance();
        iniciarServidor();
        iniciar();
        esperar(8000, () -> atual instanceof AtividadeLoginInicial);
        return atual;
    }

    /** Logs in on the login screen and waits for the main screen with the event's tables loaded. */
    public Activity logar(String email, String senha) {
        ((EditText) atual.findViewById(R.id.etEmail)).setText(email);
        ((EditText) atual.findViewById(R.id.etSenha)).setText(senha);
        atual.findViewById(R.id.btEntrar).performClick();
        MeuSingleton m = MeuSingleton.instance;
        esperar(30000, () -> {
            android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            return atual instanceof AtividadePrincipal && m.listaGCM != null && m.listExpositoresTotais != null
                    && (d == null || !d.isShowing());
        });
        return atual;
    }

    @SuppressWarnings("unchecked")
    public Activity abrir(Intent intent) {
        try {
            Class<? extends Activity> classe = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            ActivityController<? extends Activity> c = Robolectric.buildActivity(classe, intent).setup();
            pilha.add(c);
            atual = c.get();
            return atual;
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    /** Runs the main looper for `ms` of clock time, letting real threads (AsyncTasks) work, and follows started activities. */
    public Activity avancar(long ms) {
        long passo = 50;
        for (long t = 0; t < ms; t += passo) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(passo));
            try { Thread.sleep(5); } catch (InterruptedException e) { Thread.currentThread().interrupt(); }
            seguir();
        }
        shadowOf(Looper.getMainLooper()).idle();
        seguir();
        return atual;
    }

    /** Runs until `condicao` holds (or `ms` pass). */
    public boolean esperar(long ms, BooleanSupplier condicao) {
        for (long t = 0; t < ms; t += 100) {
            if (condicao.getAsBoolean()) return true;
            avancar(100);
        }
        return condicao.getAsBoolean();
    }

    private void seguir() {
        if (atual == null) return;
        Intent proxima = shadowOf(atual).getNextStartedActivity();
        if (proxima == null) proxima = shadowOf(app()).getNextStartedActivity();
        if (proxima != null && proxima.getComponent() != null) {
            abrir(proxima);
        }
    }

    /** The visible texts of the current screen, in order. */
    public static List<String> textos(View v) {
        List<String> l = new ArrayList<>();
        juntar(v, l);
        return l;
    }

    private static void juntar(View v, List<String> l) {
        if (v == null || v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            CharSequence h = ((TextView) v).getHint();
            if (t != null && t.length() > 0) l.add(t.toString());
            else if (h != null && h.length() > 0) l.add("[" + h + "]");
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) juntar(g.getChildAt(i), l);
        }
    }

    /** Draws the screen into a PNG. */
    public static void salvarPng(Activity a, String arquivo) throws Exception {
        View raiz = a.getWindow().getDecorView();
        int w = raiz.getWidth() > 0 ? raiz.getWidth() : 480, h = raiz.getHeight() > 0 ? raiz.getHeight() : 800;
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        raiz.draw(new android.graphics.Canvas(b));
        try (FileOutputStream out = new FileOutputStream(arquivo)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    public static String descrever(Activity a) {
        StringBuilder sb = new StringBuilder("Tela: " + a.getClass().getSimpleName());
        if (a instanceof FragmentActivity) {
            for (android.support.v4.app.Fragment f : ((FragmentActivity) a).getSupportFragmentManager().getFragments()) {
                if (f.isVisible()) sb.append(" / ").append(f.getClass().getSimpleName());
            }
        }
        sb.append('\n');
        for (String t : textos(a.getWindow().getDecorView())) sb.append("  ").append(t).append('\n');
        return sb.toString();
    }
}
