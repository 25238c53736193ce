package br.com.bratevan.xxcabas.usuario;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import br.com.bratevan.xxcabas.Apoio;

@RunWith(RobolectricTestRunner.class)
public class ExplorarTest {
    @Test
    public void explorar() throws Exception {
        Tela t = Tela.entrar();
        System.out.println("PRINCIPAL " + Apoio.descrever(t.a.atual));
        for (String n : new String[]{"Notas_fragment", "VotacaoInicioFragment", "UsuarioConexoes", "UsuarioMeuEvento"}) {
            try {
                t.menu(n);
                System.out.println("=== " + n + "\n" + Apoio.descrever(t.a.atual));
            } catch (Throwable e) { e.printStackTrace(System.out); }
        }
    }
}
