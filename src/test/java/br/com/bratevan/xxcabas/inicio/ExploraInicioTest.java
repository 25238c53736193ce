package br.com.bratevan.xxcabas.inicio;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import br.com.bratevan.xxcabas.Apoio;

@RunWith(RobolectricTestRunner.class)
public class ExploraInicioTest {
    @Test
    public void explorar() throws Exception {
        InicioApoio i = new InicioApoio();
        i.entrar();
        System.out.println("XX " + Apoio.descrever(i.principal));
    }
}
