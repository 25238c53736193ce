package br.com.bratevan.xxcabas.login;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.robolectric.shadows.ShadowAlertDialog;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import br.com.bratevan.xxcabas.Apoio;

/** The login screen reached from the app's start; the dialog or the screen that a step leads to. */
class LoginApoio {

    static Apoio telaDeLogin() throws Exception {
        Apoio a = new Apoio();
        a.abrirLogin();
        return a;
    }

    /** Points the app at a back end that answers every request with `texto`, a reply the app does not expect. */
    static void servidorQueResponde(String texto) throws IOException {
        HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        s.createContext("/", ex -> {
            ex.getRequestBody().readAllBytes();
            byte[] corpo = texto.getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, corpo.length);
            ex.getResponseBody().write(corpo);
            ex.close();
        });
        s.start();
        System.setProperty("servidor", "http://127.0.0.1:" + s.getAddress().getPort());
    }

    /** Runs until an alert with `mensagem` shows; returns it, or null. */
    static AlertDialog alerta(Apoio a, String mensagem) {
        a.esperar(6000, () -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            return d != null && d.isShowing() && mensagem.equals(String.valueOf(shadowOf(d).getMessage()));
        });
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        return d != null && d.isShowing() && mensagem.equals(String.valueOf(shadowOf(d).getMessage())) ? d : null;
    }

    /** Runs the main looper until `classe` is started and returns its intent, without opening it. */
    static Intent iniciada(Class<?> classe) throws InterruptedException {
        for (int t = 0; t < 6000; t += 50) {
            for (Intent i; (i = shadowOf(Apoio.app()).getNextStartedActivity()) != null; ) {
                if (i.getComponent() != null && i.getComponent().getClassName().equals(classe.getName())) return i;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(5);
        }
        return null;
    }
}
