/*
 * Displays an HTML string from the "conteudo" argument in a WebView, with a stylesheet link placed
 * in front of it, under the bar title held in MeuSingleton. It hides the drawer indicator and a
 * bar layout, consumes long presses on the web content and empties the options menu. When a
 * "tituloGCM" argument is present, the screen is logged to Firebase Analytics under that title.
 * The host must be AtividadePrincipal, because getActivity is cast to it.
 */
package br.com.bratevan.xxcabas.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import br.com.bratevan.xxcabas.R;
import br.com.bratevan.xxcabas.model.MeuSingleton;

import com.google.firebase.analytics.FirebaseAnalytics;

public class GCM_Detalhes_Fragment extends Fragment {

    private WebView wbText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        //Pega a view que deve ser criada
        View rootView = inflater.inflate(R.layout.detalhes_textocss_fragment, container, false);

        // Needed so that onPrepareOptionsMenu is called for this fragment, which then empties the
        // menu.
        setHasOptionsMenu(true);

        AtividadePrincipal atividadePrincipal = (AtividadePrincipal) getActivity();

        // Hides the drawer indicator while this detail screen is shown.
        atividadePrincipal.getMDrawerToggle().setDrawerIndicatorEnabled(false);

        atividadePrincipal.setTitle(MeuSingleton.instance.tituloBarra);

        wbText = (WebView) rootView.findViewById(R.id.wbConteudoAP);
        // Long presses are consumed here and long clicking is switched off, so pressing and
        // holding on the text starts no action.
        wbText.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;//true = desativa o long click do item
            }
        });
        wbText.setLongClickable(false);

        RelativeLayout layoutBarra = (RelativeLayout) rootView.findViewById(R.id.layoutBarra);
        layoutBarra.setVisibility(View.GONE);

        // getArguments must be non-null here; without a "conteudo" string the WebView is left
        // empty.
        if (getArguments().getString("conteudo") != null) {
            String conteudo = getArguments().getString("conteudo");
            setarConteudoNaTela(conteudo);
        }


        if (getArguments().getString("tituloGCM") != null){

            // Firebase
            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity().getApplicationContext());
            mFirebaseAnalytics.setCurrentScreen(getActivity(), "NOTIFICAÇÕES: "+getArguments().getString("tituloGCM"), "atividadeprincipal");
        }

        return rootView;
    }

    private void setarConteudoNaTela(String conteudo) {
        // The stylesheet link goes before the content so the content's markup is styled by it; the
        // link uses an absolute address, so it does not depend on the null base URL below.
        String data = "<link rel=\"stylesheet\" " +
                "href=\"http://www.studio.example/app/evento/estilo.css\" type=\"text/css\"/>" + conteudo;
        wbText.loadDataWithBaseURL(null, data, "text/html", "utf-8", null);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Clearing in the prepare step removes any items the activity added, so no actions appear
        // on this screen.
        menu.clear();
    }

}
