/*
 * Process-wide shared state. One eagerly created instance holds the app's loaded lists (sponsors,
 * works, exhibitors, schedule, news, users, banners, menu and more) along with flags and saved
 * positions that screens read and write to pass data between each other. Every field is public and
 * starts as null, 0 or false, so each list must be filled before anything reads it. Unlike the
 * beans, nothing here is Parcelable, so the data lives only as long as the process.
 */
package br.com.bratevan.xxcabas.model;

import android.support.v7.widget.SearchView;

import br.com.bratevan.xxcabas.bean.Banners;
import br.com.bratevan.xxcabas.bean.Conteudo;
import br.com.bratevan.xxcabas.bean.CursosVisitas;
import br.com.bratevan.xxcabas.bean.CustomInicio;
import br.com.bratevan.xxcabas.bean.Expositor;
import br.com.bratevan.xxcabas.bean.FragsPrograma;
import br.com.bratevan.xxcabas.bean.Gcm;
import br.com.bratevan.xxcabas.bean.MenuApp;
import br.com.bratevan.xxcabas.bean.Noticia;
import br.com.bratevan.xxcabas.bean.Patrocinador;
import br.com.bratevan.xxcabas.bean.Programa;
import br.com.bratevan.xxcabas.bean.Trabalho;
import br.com.bratevan.xxcabas.bean.Usuario;

import java.util.ArrayList;

public class MeuSingleton {
	/**
	 * Created when the class loads. The private constructor keeps other code from making a second
	 * instance.
	 */
	public static MeuSingleton instance = new MeuSingleton();

	public ArrayList<Patrocinador> listPatrocinadores;
	public ArrayList<Trabalho> listTrabalhos;

	
	public ArrayList<Expositor> listExpositoresTotais;
	
	public ArrayList<Programa> listProgramacaoTotal;
	public ArrayList<Programa> listProgramacaoTabela;
	public ArrayList<Programa> listProgsFiltradosOuBuscados;
	
	public ArrayList<Noticia> listaNoticias;
	public ArrayList<Conteudo> listConteudo;
	public ArrayList<Usuario> listaUsuarios;
	public ArrayList<Usuario> listaUsuariosPesquisa;
	public ArrayList<Trabalho> trabalhosPesquisa;
	public ArrayList<Trabalho> trabalhosTodos;
	public ArrayList<Gcm> listaGCM;
	public ArrayList<Banners> listaBanners;
	public ArrayList<Expositor> listExibidos;
	public ArrayList<String> listCategorias;
	public ArrayList<MenuApp> listaMenu;
	public ArrayList<CursosVisitas> listaCursosVisitas;
	public ArrayList<FragsPrograma> listaFrags;
	public ArrayList<CustomInicio> listaTelaInicial;

	
	public Conteudo conteudo;
	public Expositor expositor;


    public String voltouDeConexoesDetalhes;
    public int contagemTabConexoes;
    public String clicouTabConexoes;
    public int tabLayoutHeightBarraPesquisa;
    public int linearLayoutHeightBarraPesquisa;
    
    public int contadorPushMsgs;
	public boolean deLoginParaGcmFrag;
	public String veioDeRequisicaoInicial;
	public String posicaoScrollPatrocinadores;
	public String posicaoExpoSelecionado;
	public String posicaoPalesSelecionado;
	public String posicaoExpParaPopup;
	public String posicaoDetalhesTextoCssSelecionada;
	
	public String posicaoProgramaSelecionado;
	public String strDiaSolicitado;
	public String tituloBarra;
	
	/**
	 * Holds a live SearchView widget, so this static-reachable reference keeps that view in memory
	 * for as long as it is set.
	 */
	public SearchView searchView;
	public boolean mandandoEmail;
	/**
	 * MostrarActionSend sets this to true after starting the share chooser. Nothing in this class
	 * resets it.
	 */
	public boolean chamouActionSend;

	private MeuSingleton () { }

}
