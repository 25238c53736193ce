/*
 * Lets the user write feedback and an email address and post both, with the app name, to a server
 * script. Typing in the feedback field sets mostrarOK, which onPrepareOptionsMenu uses to either
 * show a single menu item or clear the menu. Selecting a menu item validates the email, shows a
 * blocking progress dialog and sends the data on a background AsyncTask, then reports the server's
 * reply in a dialog. The toolbar colours change on creation and are restored in onDestroy.
 */
package br.com.bratevan.xxcabas.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import br.com.bratevan.xxcabas.R;
import br.com.bratevan.xxcabas.interfaces.AlertDialogSimples;
import br.com.bratevan.xxcabas.interfaces.FecharTeclado;
import br.com.bratevan.xxcabas.interfaces.VerificaColor;
import br.com.bratevan.xxcabas.model.ConexaoInternet;
import br.com.bratevan.xxcabas.model.ConexaoServidor;
import br.com.bratevan.xxcabas.model.LineEditText;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.LinkedHashMap;
import java.util.Map;

public class NeopixFeedback_Fragment extends Fragment implements TextWatcher {

    private LineEditText lineEditText;
    private EditText etEmail;
    /**
     * True when the feedback holds real text rather than the placeholder; onPrepareOptionsMenu
     * reads it to decide whether any menu item is shown.
     */
    private Boolean mostrarOK;

    /**
     * Application context used for resources, analytics, the connectivity check and the server
     * call.
     */
    private Context context;
    /**
     * Host activity, cast once and kept so onDestroy can reset the toolbar colours.
     */
    private AtividadePrincipal aP;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contactView = inflater.inflate(R.layout.neopixfeedback_fragment,container, false);

        //Diz que a view vai ter menu
        setHasOptionsMenu(true);

        context = getActivity().getApplicationContext();
        aP = (AtividadePrincipal) getActivity();
        aP.getMDrawerToggle().setDrawerIndicatorEnabled(false);
        aP.setTitle("FEEDBACK");
        // Screen-specific toolbar colours; onDestroy sets them back from the app's colour
        // resources.
        aP.getToolbar().setBackgroundColor(Color.parseColor("#582B75"));
        aP.getToolbar().setTitleTextColor(Color.parseColor("#E55433"));


        // Firebase
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        mFirebaseAnalytics.setCurrentScreen(getActivity(), "FEEDBACK", "atividadeprincipal");


        lineEditText = (LineEditText) contactView.findViewById(R.id.feedback);
        lineEditText.addTextChangedListener(this);
        etEmail = (EditText) contactView.findViewById(R.id.etEmailFeedback);
        // Starts false, so the first menu preparation clears the menu until something is typed.
        mostrarOK = false;

        return contactView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        new FecharTeclado(getActivity());
        // Restores the default background and title colours so the next screen does not keep the
        // feedback colours.
        aP.getToolbar().setBackgroundColor(new VerificaColor().getColor(context, R.color.corFundo));
        aP.getToolbar().setTitleTextColor(new VerificaColor().getColor(context, R.color.branco));
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        if (mostrarOK){
            for ( int i = 0; i < menu.size(); i++ ){

                // Hides every item except index 5, so the send action must be the sixth item in
                // the menu; with fewer items, all of them are hidden.
                if (i != 5){
                    menu.getItem(i).setVisible(false);
                }
            }
        }else{
            // With no real text, the menu is emptied and no send action is offered.
            menu.clear();
        }

    }

    // validating email id
    public static boolean isValidEmail(CharSequence target) {
        return !TextUtils.isEmpty(target) && android.util.Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Any menu item selection runs this send flow; the empty check comes first, so a blank
        // field gets the fill-in message instead of the invalid-format one.
        if (etEmail.getText().length() == 0){
            new AlertDialogSimples(getActivity(), context.getResources().getString(R.string.Atencao),
                    context.getResources().getString(R.string.Preencha_o_campo_de_email_));

        }else if (!isValidEmail(etEmail.getText())){
            new AlertDialogSimples(getActivity(), context.getResources().getString(R.string.Atencao),
                    context.getResources().getString(R.string.Email_inválido_));

        }else{

            //Dialog aguarde
            final ProgressDialog dialog = new ProgressDialog(getActivity());
            dialog.setMessage(context.getResources().getString(R.string.Enviando___));
            dialog.setCanceledOnTouchOutside(false);
            // The dialog cannot be dismissed by the user, so no second send can be started until
            // it is dismissed in code.
            dialog.setCancelable(false);
            dialog.show();

            //Pega o texto
            final String textoFeedback = lineEditText.getText().toString();
            final String email = etEmail.getText().toString();

            //Fecha o teclado
            new FecharTeclado(getActivity());

            //Acessa o servidor em uma tarefa assincrona
            ConexaoInternet conexaoInternet = new ConexaoInternet();
            // Connectivity is checked before starting the task; when offline, the progress dialog
            // is dismissed and a no-internet alert is shown instead.
            if (conexaoInternet.isOnline(context)){
                new AsyncTask<Void,Void,String>(){

                    @Override
                    protected String doInBackground(Void... voids) {

                        // A LinkedHashMap keeps the parameters in the order app, feedback, email
                        // when they are posted.
                        Map<String, String> parametros = new LinkedHashMap<>();
                        parametros.put("app", getResources().getString(R.string.app_name));
                        parametros.put("feedback",textoFeedback);
                        parametros.put("email",email);

                        // Runs off the UI thread; the returned string selects the dialog shown in
                        // onPostExecute.
                        String response = ConexaoServidor.INSTANCE.executaHttpPostParametros(
                                "https://www.studio.example/app/config/app_feedback.php", parametros, context);

                        return response;
                    }

                    @Override
                    protected void onPostExecute(String result) {
                        super.onPostExecute(result);


                        // Dismissed before any result dialog is shown, so the two never overlap.
                        dialog.dismiss();

                        // Only the exact reply "feedback inserido" counts as success; any other
                        // text goes to the warning branch.
                        if (result.equals("feedback inserido")){
                            //Cria o alert dialog para finalizar o processo
                            AlertDialog.Builder alerta = new AlertDialog.Builder(getActivity());
                            alerta.setMessage(getResources().getString(R.string.Agradecemos_a_sua_participação));
                            alerta.setTitle(getResources().getString(R.string.Enviando___));
                            alerta.setIcon(android.R.drawable.ic_dialog_alert);
                            alerta.setNeutralButton(getResources().getString(R.string.Fechar), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int which) {
                                    // Pops the back stack entry named "feedback" together with
                                    // everything above it, inclusive, which leaves this screen if
                                    // it was added under that name.
                                    getActivity().getSupportFragmentManager().popBackStack("feedback", FragmentManager.POP_BACK_STACK_INCLUSIVE);
                                }
                            });
                            alerta.create();

                            alerta.show();

                        }else{

                            String titulo = getResources().getString(R.string.Aviso);
                            // A reply that matches neither known string keeps the "Aviso" title
                            // and shows an empty message.
                            String mensagem = "";

                            if (result.equals("erro")){
                                mensagem = getResources().getString(R.string.Falhanaconexãocomoservidor_Tentenovamente_);
                            }else if (result.equals("Você não está conectado à internet")){
                                titulo = getResources().getString(R.string.Semacessoàinternet);
                                mensagem = getResources().getString(R.string.Verifiquesuaconexãocomainternet_);
                            }

                            new AlertDialogSimples(getActivity(), titulo, mensagem);

                        }
                    }
                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }else{
                dialog.dismiss();
                new AlertDialogSimples(
                        getActivity(), getResources().getString(R.string.Semacessoàinternet),
                        getResources().getString(R.string.Verifiquesuaconexãocomainternet_));
            }
        }
        // The selection is still passed to the superclass, whatever the validation outcome.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after){

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

        // Switching the menu flag off and then on makes the host rebuild the options menu, so
        // onPrepareOptionsMenu runs again with the new mostrarOK.
        setHasOptionsMenu(false);

        //Verifica se existe texto no campo
        if (lineEditText.getText().toString().trim().length() > 0 &&
                !lineEditText.getText().toString().equals(getResources().getString(R.string.placeholderFeedback))){
            mostrarOK = true;
        }
        else{
            mostrarOK = false;
        }

        setHasOptionsMenu(true);
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
