/*
 * Orders suggested connections by qtd, lowest first, as the difference of the two counts.
 */
package br.com.bratevan.xxcabas.interfaces

object OrdenacaoConexoesSugPorQtd : Comparator<ClasseApoio.ApoioConexoesSug> {
    override fun compare(a: ClasseApoio.ApoioConexoesSug, b: ClasseApoio.ApoioConexoesSug): Int {
        // ordem crescente de qtd
        return a.qtd - b.qtd
    }
}
