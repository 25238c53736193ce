package br.com.bratevan.xxcabas.interfaces;

public interface Constantes {

	// PREENCHAS DEVIDAMENTE ;)
	String sharedPreferencesUsuarioInfo = "UsuarioInfo";
	int ano = 2018;
	String strAno = "2018";
	String diaLimiteMes1 = "30";
	int mes1 = 10;
	int mes2 = -1;

	// Cuidado ao desativar algum caso não seja usado.
	// Lembrando que true = ATIVADO e false = DESATIVADO

	Boolean splash2Habilitado = false;						// Ativar a segunda splash;
	Boolean splash3Habilitado = false;						// Ativar a terceira splash;
	Boolean eventoComLogin =  true;						// Ativar a tela de inicial a menu de login

	String latitude = "-22.8516243";			  // Nao use link da api do google maps, apenas a latitude do local ;)
	String longitude = "-47.0613539";

	// Tag do css, mudar link css abaixo
	String cssTag = "<link rel=\"stylesheet\" href=\"http://www.appmaker.example/app/xxcabas/estilo.css\" type=\"text/css\"/>";

	String DATABASE_NAME = "xxcabasApp";
	String TABELA_JSONS = "TabelaJsons";
	String TabelaCurtidasProgramacao = "TabelaCurtidasProgramacao";
	String TABELA_FAV_EXPOSITORES = "TabelaFavExpositores";
	String TABELA_FAV_ATIVIDADES = "TabelaFavAtividades";
	String TABELA_FAV_NOTICIAS = "TabelaFavNoticias";
	String TABELA_FAV_USUARIOS = "TabelaFavUsuarios";
	String TABELA_NOTAS = "TabelaNotas";
	String TABELA_AVALIACAO_ATV = "TabelaAvaliacaoAtv";
	String TABELA_USUARIO = "TabelaUsuario";
	int DATABASE_VERSION = 1;

	public static final String REGISTRATION_COMPLETE = "registrationComplete";
	public static final String SENT_TOKEN_TO_SERVER = "sentTokenToServer";
}
