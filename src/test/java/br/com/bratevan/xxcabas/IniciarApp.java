package br.com.bratevan.xxcabas;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start (README): the back end's stand-in on a free port, then the manifest's launcher
 * activity under Robolectric, the main looper run as Android runs it, each started activity followed.
 * Prints the screen shown and its texts, and saves it as target/tela.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class IniciarApp {

    @Test
    public void iniciar() throws Exception {
        Apoio.iniciarServidor();
        Apoio apoio = new Apoio();
        apoio.iniciar();
        Activity tela = apoio.avancar(Long.getLong("segundos", 8L) * 1000);
        System.out.println(Apoio.descrever(tela));
        Apoio.salvarPng(tela, "target/tela.png");
        System.out.println("PNG: target/tela.png");
    }
}
