/*
 * Backs a list of Trabalho items, showing each one's title and authors, and filters that list in
 * place by search text. The shown list is the caller's own ArrayList, which pesquisar clears and
 * refills. trabalhosTodos is a private copy of MeuSingleton's full list, taken at construction.
 * After each search both lists are written back to MeuSingleton.
 */
package br.com.bratevan.xxcabas.model;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import br.com.bratevan.xxcabas.R;
import br.com.bratevan.xxcabas.bean.Trabalho;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Locale;

public class TrabalhosAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private ArrayList<Trabalho> lista;
    private ArrayList<Trabalho> trabalhosTodos;
    private Boolean pesquisando = false;

    public TrabalhosAdapter(Context context, ArrayList<Trabalho> lista){
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.lista = lista;
        trabalhosTodos = new ArrayList<>();
        // If the singleton has no full list yet, the copy stays empty and every non-empty search
        // finds nothing.
        if(MeuSingleton.instance.trabalhosTodos != null){
            trabalhosTodos.addAll(MeuSingleton.instance.trabalhosTodos);

        }
    }

    @Override
    public int getCount() {
        return lista.size();
    }

    @Override
    public Object getItem(int position) {
        return lista.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if(convertView == null){
            convertView = inflater.inflate(R.layout.trabalho_item, parent, false);
        }
        Trabalho trabalhos = (Trabalho) getItem(position);
        TextView textViewTitulo = (TextView) convertView.findViewById(R.id.tvTitulo);
        textViewTitulo.setText(trabalhos.titulo);
        TextView textViewAutores = (TextView) convertView.findViewById(R.id.tvAutores);
        textViewAutores.setText(trabalhos.autores);
        return convertView;
    }

    private static String removerAcentos(String str) {
        // NFD splits each accented letter into a base letter and a combining mark, and the regex
        // drops the marks, so "José" becomes "Jose".
        return Normalizer.normalize(str, Normalizer.Form.NFD)
                .replaceAll("\\p{InCombiningDiacriticalMarks}+", "");
    }

    public boolean pesquisar(String texto){
        boolean encontrou = true;
        pesquisando = true;
        String text = removerAcentos(texto).toLowerCase(Locale.getDefault());
        lista.clear();
        // An empty query restores the full list and ends search mode. It returns true unless the
        // full list is empty.
        if (text.length() == 0) {
            lista.addAll(trabalhosTodos);
            pesquisando = false;
        }
        else {
            for (Trabalho trabalho : trabalhosTodos) {
                String titulo = removerAcentos(trabalho.titulo);
                String autor = removerAcentos(trabalho.autores);

                // The title is checked first and the authors only if the title fails, so each item
                // is added at most once. For example, the query "maria" matches authors "Maria
                // Souza" even when the title does not.
                if (titulo.toLowerCase(Locale.getDefault()).contains(text)){
                    lista.add(trabalho);
                }
                else if (autor.toLowerCase(Locale.getDefault()).contains(text)){
                    lista.add(trabalho);
                }
            }
        }
        notifyDataSetChanged();
        if(lista.size() == 0){
            encontrou = false;
        }
        MeuSingleton.instance.trabalhosPesquisa = lista;
        MeuSingleton.instance.trabalhosTodos = trabalhosTodos;
        return(encontrou);
    }
}
