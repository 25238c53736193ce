/*
 * Plain holder of four nullable strings, with no behavior of its own.
 */
package br.com.bratevan.xxcabas.bean

class Patrocinador {
      var imagem: String? = null
     var site: String? = null

     var tipo: String? = null
     var ordem: String? = null

}
