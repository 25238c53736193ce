/*
 * Plain holder grouping a user, a DBAdapter, photo bytes and profile strings, all starting null.
 */
package br.com.bratevan.xxcabas.bean

import br.com.bratevan.xxcabas.model.DBAdapter

class DataMeuPerfil {
    var user: Usuario? = null
    var datasorce: DBAdapter? = null
    var arBitmapFoto: ByteArray? = null
    var strIdsInterPHP: String? = null
    var strSenha: String? = null
    var urlFotoPerfil: String? = null
}
