/*
 * Plain holder for three nullable strings: conteudo, data and mensagem.
 */
package br.com.bratevan.xxcabas.bean

class Gcm {
    var conteudo: String? = null
    var data: String? = null
    var mensagem: String? = null
}
