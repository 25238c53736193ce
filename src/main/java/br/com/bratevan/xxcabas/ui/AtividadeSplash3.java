/*
 * Shows its own splash layout for a fixed three-second delay, then opens the main screen or the
 * initial login screen. The choice follows the "logado" boolean in the "UsuarioInfo" preferences.
 * It follows the same routine as the second splash but has no further splash step to branch to.
 */
package br.com.bratevan.xxcabas.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;

import br.com.bratevan.xxcabas.R;

public class AtividadeSplash3 extends Activity {
    private static int SPLASH_TIME_OUT = 3000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.atividade_splash3);

        try{
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    //Verifica se o log está ativo. Se tiver vai para a PRINCIPAL, caso contrário para a LOGIN.
                    Class telaDestino;

                    // Uses the same preferences file and key as the second splash, so both send a
                    // logged-in user to the same place; an absent key counts as not logged in.
                    SharedPreferences sp = getSharedPreferences("UsuarioInfo", Activity.MODE_PRIVATE);
                    boolean estaLogado;

                    estaLogado = sp.getBoolean("logado", false);

                    if (estaLogado) telaDestino = AtividadePrincipal.class;
                    else telaDestino = AtividadeLoginInicial.class;


                    Intent i = new Intent(AtividadeSplash3.this, telaDestino);
                    startActivity(i);
                    // Finishing keeps this splash out of the back stack once the destination is
                    // shown.
                    finish();
                }
            }, SPLASH_TIME_OUT);

        }catch(Exception e){}

        }
}
