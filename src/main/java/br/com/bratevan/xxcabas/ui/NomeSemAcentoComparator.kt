/*
 * Sorts Programa items by nome alphabetically, ignoring accents and case.
 */
package br.com.bratevan.xxcabas.ui

import br.com.bratevan.xxcabas.bean.Programa

import java.text.Normalizer
import java.util.Comparator

internal object NomeSemAcentoComparator : Comparator<Programa> {
    override fun compare(programa: Programa, programa1: Programa): Int {
        val nome = programa.nome
        val nome1 = programa1.nome
        // NFD splits an accented letter into its base letter plus a combining mark, and the regex
        // drops every non-ASCII char, so "Ação" becomes "Acao".
        val s1 = Normalizer.normalize(nome, Normalizer.Form.NFD).replace("[^\\p{ASCII}]".toRegex(), "")
        val s2 = Normalizer.normalize(nome1, Normalizer.Form.NFD).replace("[^\\p{ASCII}]".toRegex(), "")
        return s1.compareTo(s2, true)
    }

}
