/*
 * Shows a PDF by loading an online document viewer page in a WebView. The "pdf" argument is
 * appended to the viewer address. It also sets the bar title from MeuSingleton, hides the drawer
 * indicator, logs the screen to Firebase Analytics under that title and empties the options menu.
 */
package br.com.bratevan.xxcabas.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import br.com.bratevan.xxcabas.R;
import br.com.bratevan.xxcabas.model.MeuSingleton;

import com.google.firebase.analytics.FirebaseAnalytics;

public class Trabalho_Pdf_Fragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        //Pega a view que deve ser criada
        View rootView = inflater.inflate(R.layout.trabalho_pdf_fragment, container, false);

        // Needed so that onPrepareOptionsMenu runs and clears the menu for this screen.
        setHasOptionsMenu(true);

        AtividadePrincipal atividadePrincipal = (AtividadePrincipal) getActivity();
        atividadePrincipal.getMDrawerToggle().setDrawerIndicatorEnabled(false);
        atividadePrincipal.setTitle(MeuSingleton.instance.tituloBarra);


        // Firebase
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity().getApplicationContext());
        mFirebaseAnalytics.setCurrentScreen(getActivity(), MeuSingleton.instance.tituloBarra, "atividadeprincipal");


        //Abrindo pdf
        WebView myWebView = (WebView) rootView.findViewById(R.id.webPDF);

        WebSettings webSettings = myWebView.getSettings();
        // JavaScript and zoom are switched on in the WebView settings before the viewer page is
        // loaded.
        webSettings.setJavaScriptEnabled(true);

        // Built-in zoom controls together with zoom support let the user enlarge the rendered
        // pages.
        webSettings.setBuiltInZoomControls(true);
        webSettings.setSupportZoom(true);

        // The "pdf" argument is placed directly after "url=", so a value X loads the viewer
        // address ending in url=X; getArguments must be non-null.
        myWebView.loadUrl("https://docs.google.com/viewer?url="+getArguments().getString("pdf"));


        return rootView;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Emptying the menu leaves no toolbar actions over the document.
        menu.clear();
    }

}
