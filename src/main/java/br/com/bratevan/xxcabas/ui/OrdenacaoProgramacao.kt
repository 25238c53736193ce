/*
 * Orders Programa entries by dia, then horario, then subhorario, then sala with accents stripped,
 * then numeric id. Each later key is consulted only while all earlier ones tie. dia, horario and
 * subhorario are compared as text ignoring case, and they must not be null.
 */
package br.com.bratevan.xxcabas.ui

import br.com.bratevan.xxcabas.bean.Programa

import java.text.Normalizer

internal object OrdenacaoProgramacao : Comparator<Programa> {

    override fun compare(programa1: Programa, programa2: Programa): Int {
        var r = programa1.dia!!.compareTo(programa2.dia!!, ignoreCase = true)
        if (r == 0) {
            r = programa1.horario!!.compareTo(programa2.horario!!, ignoreCase = true)
        }
        if (r == 0) {
            // subhorario breaks the tie only when both values are non-empty. If either is empty, r
            // stays 0 and the comparison falls through to sala.
            if (programa1.subhorario!!.length > 0 && programa2.subhorario!!.length > 0) {
                r = programa1.subhorario!!.compareTo(programa2.subhorario!!, ignoreCase = true)
            }
        }
        if (r == 0) {
            val sala1 = programa1.sala
            val sala2 = programa2.sala

            // sala gets the same NFD and non-ASCII stripping as the other comparators, so accented
            // and plain room names sort together.
            val s1nfd = Normalizer.normalize(sala1, Normalizer.Form.NFD)
            val s1NormalizedString = "[^\\p{ASCII}]".toRegex().replace(s1nfd, "")
            val s2nfd = Normalizer.normalize(sala2, Normalizer.Form.NFD)
            val s2NormalizedString = "[^\\p{ASCII}]".toRegex().replace(s2nfd, "")

            r = s1NormalizedString.compareTo(s2NormalizedString, ignoreCase = true)
        }

        if (r == 0) {
            // Final tie-breaker: ids "7" and "12" give 7 - 12 = -5, so the lower id comes first.
            r = programa1.id!!.toInt() - programa2.id!!.toInt()
        }
        return r
    }
}
