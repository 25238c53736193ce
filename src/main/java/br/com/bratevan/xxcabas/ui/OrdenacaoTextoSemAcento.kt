/*
 * Compares plain strings without regard to accents or case: NFD decomposition, removal of
 * non-ASCII characters, then a case-insensitive comparison.
 */
package br.com.bratevan.xxcabas.ui

import java.text.Normalizer

internal object OrdenacaoTextoSemAcento : Comparator<String> {

    override fun compare(e1: String, e2: String): Int {

        // Normalizar string para remover caracteres especiais
        val s1nfd = Normalizer.normalize(e1, Normalizer.Form.NFD)
        val s1NormalizedString = "[^\\p{ASCII}]".toRegex().replace(s1nfd, "")
        val s2nfd = Normalizer.normalize(e2, Normalizer.Form.NFD)
        val s2NormalizedString = "[^\\p{ASCII}]".toRegex().replace(s2nfd, "")

        // Because accents are stripped first, "ação" and "acao" both become "acao" and compare as
        // 0.
        return s1NormalizedString.compareTo(s2NormalizedString, ignoreCase = true)
    }
}
