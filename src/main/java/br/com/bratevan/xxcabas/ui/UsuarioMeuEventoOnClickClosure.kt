package br.com.bratevan.xxcabas.ui

import br.com.bratevan.xxcabas.bean.Expositor
import java.text.Normalizer
import java.util.Comparator
import kotlin.text.Regex

// Orders exhibitors by company name, ignoring accents and case
internal object UsuarioMeuEventoOnClickClosure : Comparator<Expositor> {

    override fun compare(o1: Expositor, o2: Expositor): Int {
        val str1 = Normalizer.normalize(o1.empresa, Normalizer.Form.NFD)
                .replace(Regex("[^\\p{ASCII}]"), "")
        val str2 = Normalizer.normalize(o2.empresa, Normalizer.Form.NFD)
                .replace(Regex("[^\\p{ASCII}]"), "")
        return str1.compareTo(str2, ignoreCase = true)
    }
}
