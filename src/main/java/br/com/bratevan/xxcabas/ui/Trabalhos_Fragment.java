/*
 * Lists the Trabalho items whose tela matches the "tela" argument, taken from a copy of the global
 * list in MeuSingleton, and opens a details fragment when one is tapped. The filtered list is
 * stored back in the singleton as trabalhosTodos. The adapter is built in onResume only when that
 * list has items. The menu's search view filters through the adapter and switches between the list
 * and a no-results text. The tapped position is kept in the singleton, so returning from details
 * scrolls the list near it.
 */
package br.com.bratevan.xxcabas.ui;

import android.app.SearchManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.com.bratevan.xxcabas.R;
import br.com.bratevan.xxcabas.bean.Trabalho;
import br.com.bratevan.xxcabas.interfaces.DelegateAtividadePrincipal;
import br.com.bratevan.xxcabas.model.ControladorViewBanner;
import br.com.bratevan.xxcabas.model.MeuSingleton;
import br.com.bratevan.xxcabas.model.TrabalhosAdapter;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;

/**
 * Classe para criar o fragmento
 */
public class Trabalhos_Fragment extends Fragment implements AdapterView.OnItemClickListener, DelegateAtividadePrincipal, SearchView.OnQueryTextListener {

    private ListView listView;

    //Lista de trabalhos da tela
    private ArrayList<Trabalho> listTrabalhos;

    //Adapter para a lista
    private TrabalhosAdapter adapter;

    private MenuItem searchItemMenu;
    private SearchView searchView;
    private EditText eTSearchView;
    private ImageView closeSearchButton;
    /**
     * Last query typed, restored into the search field when the menu is prepared again.
     */
    private String textoBarraPesquisa;

    private Context context;

    private RelativeLayout viewbanner;

    //Texto pra avisar que não retornou nenhum resultado
    private TextView tvSemResultados;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        //Pega a view que deve ser criada
        View rootView = inflater.inflate(R.layout.tabela_fragment, container, false);

        //Diz que a view vai ter menu
        setHasOptionsMenu(true);

        context = getActivity().getApplicationContext();

        //Cria o banner
        viewbanner = (RelativeLayout) rootView.findViewById(R.id.layout_banner);
        // The banner controller is built again in avisoAtualizacaoAcabou once the activity reports
        // an update.
        new ControladorViewBanner(viewbanner, context, getActivity().getSupportFragmentManager());

        //Cria a textview
        tvSemResultados = (TextView) rootView.findViewById(R.id.tvSemResultados);

        //Cria o ListView
        listView = (ListView) rootView.findViewById(R.id.listView);

        //Seta o onitemclicklistener
        listView.setOnItemClickListener(this);

        AtividadePrincipal atividadePrincipal = (AtividadePrincipal) getActivity();
        // The caller chooses through "MenuIconeAtivo" whether the drawer indicator shows; a
        // missing key reads as false.
        atividadePrincipal.getMDrawerToggle().setDrawerIndicatorEnabled(getArguments().getBoolean("MenuIconeAtivo"));
        atividadePrincipal.setTitle(MeuSingleton.instance.tituloBarra);

        //Globais
        ArrayList<Trabalho> trabalhos;
        if (MeuSingleton.instance.listTrabalhos != null) {
            // A new list is made from the global items; a null global list gives an empty list, so
            // the loop below adds nothing.
            trabalhos = new ArrayList<>(MeuSingleton.instance.listTrabalhos);
        } else {
            trabalhos = new ArrayList<>();
        }

        //List trabalhos filtrados por tela
        listTrabalhos = new ArrayList<>();
        String tela = getArguments().getString("tela");

        for (Trabalho t: trabalhos){

            // Exact, case-sensitive match; each item's tela must be non-null, since equals is
            // called on it.
            if (t.tela.equals(tela)){
                listTrabalhos.add(t);
            }
        }

        //Globais
        MeuSingleton.instance.trabalhosTodos = listTrabalhos;

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Firebase
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity().getApplicationContext());
        mFirebaseAnalytics.setCurrentScreen(getActivity(), MeuSingleton.instance.tituloBarra, "atividadeprincipal");

        // With no items, no adapter is set, so the list shows nothing and adapter stays null.
        if (listTrabalhos.size() > 0){
            //Cria o adapter
            adapter = new TrabalhosAdapter(context, listTrabalhos);

            //Define o adapter para o list view
            listView.setAdapter(adapter);

            //Dependendo da posicao clicada, posiciona o listview para o usuário
            if (MeuSingleton.instance.posicaoDetalhesTextoCssSelecionada != null){
                // The position is stored as a string by onItemClick and parsed back here.
                int posicao = Integer.parseInt(MeuSingleton.instance.posicaoDetalhesTextoCssSelecionada);
                // Selects two rows above the tapped one so it is not pinned to the top, e.g.
                // tapped position 10 selects row 8.
                listView.setSelection(posicao - 2);
                // Cleared after use, so only the first resume after returning from details
                // repositions the list.
                MeuSingleton.instance.posicaoDetalhesTextoCssSelecionada = null;
            }
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        for ( int i = 0; i < menu.size(); i++ ){
            if (i != 0){
                // Hides every item except index 0, so the search item must be the first in the
                // menu.
                menu.getItem(i).setVisible(false);
            }
        }

        SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);

        //Procura o item da pesquisa e seta suas variaveis
        searchItemMenu = menu.findItem(R.id.menu_pesquisa);
        // The SearchView is the action view of the search item; this fragment receives its query
        // changes.
        searchView = (SearchView) MenuItemCompat.getActionView(searchItemMenu);
        if (searchView != null){
            searchView.setOnQueryTextListener(this);
        }

        // The search view must exist here, since it is used without a null check from this point
        // on.
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));

        //Configura as cores da barra
        eTSearchView = (EditText)searchView.findViewById(R.id.search_src_text);
        eTSearchView.setTextColor(Color.WHITE);


        //Ajeita o texto escrito na barra quando dá um clique pra reexibir
        if (textoBarraPesquisa != null && !textoBarraPesquisa.equals("")){
            searchView.setIconifiedByDefault(false);
            eTSearchView.setText(textoBarraPesquisa);
        }

        //Configuração do botao de fechar a barra de pesquisa
        closeSearchButton = (ImageView)searchView.findViewById(R.id.search_close_btn);
        closeSearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With text present, the query is cleared without submitting, the item is
                // collapsed and the saved text forgotten; the search view is collapsed in either
                // case.
                if (eTSearchView.getText().length()>0){
                    searchView.setQuery("", false);
                    searchItemMenu.collapseActionView();

                    textoBarraPesquisa = "";
                }
                searchView.onActionViewCollapsed();

            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // No item is handled here; everything goes to the superclass.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        //Coloca a string no bundle
        Bundle bundle = new Bundle();

        //Seta a posicao do clique
        MeuSingleton.instance.posicaoDetalhesTextoCssSelecionada = String.valueOf(position);

        //Pega o trabalho
        bundle.putParcelable("trabalho", listTrabalhos.get(position));

        Trabalhos_Detalhes_Fragment trabalhos_detalhes_fragment = new Trabalhos_Detalhes_Fragment();
        trabalhos_detalhes_fragment.setArguments(bundle);

        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.frame_container, trabalhos_detalhes_fragment);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    @Override
    public void avisoAtualizacaoAcabou() {
        // Rebuilds the banner once the activity reports that an update finished.
        new ControladorViewBanner(viewbanner, context, getActivity().getSupportFragmentManager());
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        if (adapter == null) return true; // sem trabalhos nesta tela, nada a pesquisar
        boolean retorno;
        // TextUtils.isEmpty also treats null as empty, so the adapter always receives a non-null
        // string, "" when the field is blank.
        if (TextUtils.isEmpty(newText)) {

            retorno = adapter.pesquisar("");
        } else {
            retorno = adapter.pesquisar(newText);

        }

        // Saved so the query survives menu rebuilds and can be shown again by
        // onPrepareOptionsMenu.
        textoBarraPesquisa = newText;

        // A true result from pesquisar shows the list and hides the message; false removes the
        // list from layout and shows the no-results text.
        tvSemResultados.setVisibility(retorno ? View.INVISIBLE : View.VISIBLE);
        listView.setVisibility(retorno ? View.VISIBLE : View.GONE);

        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves the submit action to the SearchView's default handling.
        return false;
    }
}
