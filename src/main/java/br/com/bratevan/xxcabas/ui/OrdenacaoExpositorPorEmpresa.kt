/*
 * Orders Expositor objects alphabetically by empresa, ignoring accents and case. Each name is
 * decomposed to NFD and every non-ASCII character is dropped before the case-insensitive
 * comparison.
 */
package br.com.bratevan.xxcabas.ui

import br.com.bratevan.xxcabas.bean.Expositor

import java.text.Normalizer

internal object OrdenacaoExpositorPorEmpresa : Comparator<Expositor> {

    override fun compare(e1: Expositor, e2: Expositor): Int {
        val e1empresa = e1.empresa
        val e2empresa = e2.empresa

        val s1nfd = Normalizer.normalize(e1empresa, Normalizer.Form.NFD)
        // NFD splits "É" into "E" plus a combining accent, so removing non-ASCII leaves "E".
        // Characters with no ASCII base are removed entirely.
        val s1NormalizedString = "[^\\p{ASCII}]".toRegex().replace(s1nfd, "")
        val s2nfd = Normalizer.normalize(e2empresa, Normalizer.Form.NFD)
        val s2NormalizedString = "[^\\p{ASCII}]".toRegex().replace(s2nfd, "")

        return s1NormalizedString.compareTo(s2NormalizedString, ignoreCase = true)
    }
}
