/*
 * Shows the title, authors and summary of one Trabalho received as the parcelable "trabalho"
 * argument. When the item has a PDF address, a button opens it in Trabalho_Pdf_Fragment. The bar
 * title comes from MeuSingleton and the drawer indicator is hidden. The screen is logged to
 * Firebase Analytics with the item's title, and the options menu is emptied.
 */
package br.com.bratevan.xxcabas.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import br.com.bratevan.xxcabas.R;
import br.com.bratevan.xxcabas.bean.Trabalho;
import br.com.bratevan.xxcabas.model.MeuSingleton;

import com.google.firebase.analytics.FirebaseAnalytics;

public class Trabalhos_Detalhes_Fragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        //Pega a view que deve ser criada
        View rootView = inflater.inflate(R.layout.trabalhos_detalhes_fragment, container, false);

        // Needed so that onPrepareOptionsMenu runs and clears the menu.
        setHasOptionsMenu(true);

        AtividadePrincipal atividadePrincipal = (AtividadePrincipal) getActivity();
        atividadePrincipal.getMDrawerToggle().setDrawerIndicatorEnabled(false);
        atividadePrincipal.setTitle(MeuSingleton.instance.tituloBarra);

        TextView tvAutores = (TextView) rootView.findViewById(R.id.tvAutores);
        TextView tvResumo = (TextView) rootView.findViewById(R.id.tvResumo);
        TextView tvTitulo = (TextView) rootView.findViewById(R.id.tvTitulo);

        // Without a "trabalho" argument, the text views keep their layout defaults and no
        // analytics event or button setup happens.
        if ( getArguments().getParcelable("trabalho") != null ) {
            final Trabalho trabalho = getArguments().getParcelable("trabalho");

            // Firebase
            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity().getApplicationContext());
            // The screen name joins the bar title and the item title with a colon, e.g. "A: B" for
            // bar title A and item title B.
            mFirebaseAnalytics.setCurrentScreen(getActivity(), MeuSingleton.instance.tituloBarra + ": " + trabalho.titulo, "atividadeprincipal");



            tvTitulo.setText( trabalho.titulo );
            tvAutores.setText( trabalho.autores );
            tvResumo.setText( trabalho.resumo );

            //Botao
            Button btDownload = (Button) rootView.findViewById(R.id.btVerTrabalho);

            //Só exibe o botão se houver pdf
            if (trabalho.pdf.length() > 0){
                btDownload.setVisibility(View.VISIBLE);

                btDownload.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        //Coloca a string no bundle
                        Bundle bundle = new Bundle();
                        // Only the PDF address is passed on, under the same "pdf" key the viewer
                        // fragment reads.
                        bundle.putString("pdf", trabalho.pdf);

                        Trabalho_Pdf_Fragment trabalho_pdf_fragment = new Trabalho_Pdf_Fragment();
                        trabalho_pdf_fragment.setArguments(bundle);

                        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                        // Replacing the shared frame container and adding the transaction to the
                        // back stack lets Back return to these details.
                        transaction.replace(R.id.frame_container, trabalho_pdf_fragment);
                        transaction.addToBackStack(null);
                        transaction.commit();
                    }
                });
            }else{
                btDownload.setVisibility(View.GONE);
            }


        }


        return rootView;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Emptying the menu leaves no toolbar actions on the details screen.
        menu.clear();
    }

}
