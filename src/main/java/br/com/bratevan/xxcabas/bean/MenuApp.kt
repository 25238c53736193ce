/*
 * Plain menu-entry holder: id defaults to 0 and every other field is a nullable string.
 */
package br.com.bratevan.xxcabas.bean

class MenuApp {
    var id: Int = 0
    var keyMenu: String? = null
    var valueMenu: String? = null
    var tituloMenu: String? = null
    var tituloBarra: String? = null
    var nomeFragmentAd: String? = null
    var icone: String? = null
    var tipo: String? = null
    var ordemAd: String? = null
}
