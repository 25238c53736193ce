package br.com.bratevan.xxcabas.ui

import java.text.Normalizer
import java.util.Comparator

internal object ExpFragmentEscolheuCategoriaClosure : Comparator<String> {

    override fun compare(lhs: String, rhs: String): Int {

        // Normalizar string para remover caracteres especiais
        val normalizer = Normalizer.normalize(lhs, Normalizer.Form.NFD)
        val lhsNormalized = "[^\\p{ASCII}]".toRegex().replace(normalizer, "")

        val normalizer2 = Normalizer.normalize(rhs, Normalizer.Form.NFD)
        val rhsNormalized = "[^\\p{ASCII}]".toRegex().replace(normalizer2, "")

        return lhsNormalized.compareTo(rhsNormalized, ignoreCase = true)
    }
}
