/*
 * Orders users by nome, ignoring case and accents: each name goes to NFD form, where an accented
 * letter becomes a base letter plus a combining mark, and every non-ASCII character is dropped. So
 * "Élio" compares as "Elio", while letters with no ASCII base vanish entirely.
 */
package br.com.bratevan.xxcabas.interfaces

import br.com.bratevan.xxcabas.bean.Usuario

import java.text.Normalizer

object OrdenacaoUsuarioPorNome : Comparator<Usuario> {
    override fun compare(usuario1: Usuario, usuario2: Usuario): Int {

        // remove os acentos antes de comparar, ignorando maiúsculas e minúsculas
        val nome1 = Normalizer.normalize(usuario1.nome, Normalizer.Form.NFD).replace("[^\\p{ASCII}]".toRegex(), "")
        val nome2 = Normalizer.normalize(usuario2.nome, Normalizer.Form.NFD).replace("[^\\p{ASCII}]".toRegex(), "")

        return  nome1.compareTo(nome2, true)
    }

}
