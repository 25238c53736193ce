package br.com.bratevan.xxcabas.programacao;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import br.com.bratevan.xxcabas.Apoio;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExploraTest {
    @After public void depois() { Relogio.voltar(); }

    @Test
    public void explorar() throws Exception {
        Apoio a = ProgramacaoApoio.entrar(11, 0);
        System.out.println("DATA " + new java.util.Date());
        System.out.println(Apoio.descrever(a.atual));
        ProgramacaoApoio.abrir(a, "Prg_Fragment");
        a.avancar(2000);
        System.out.println(Apoio.descrever(a.atual));
        ProgramacaoApoio.abrir(a, "AcontecendoAgora_Fragment");
        System.out.println(Apoio.descrever(a.atual));
        ProgramacaoApoio.abrir(a, "Pales_Fragment");
        System.out.println(Apoio.descrever(a.atual));
    }
}
