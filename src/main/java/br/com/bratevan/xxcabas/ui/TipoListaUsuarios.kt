/*
 * A Jackson TypeReference that preserves the generic List<Usuario> type for deserialization.
 */
package br.com.bratevan.xxcabas.ui

import br.com.bratevan.xxcabas.bean.Usuario

import com.fasterxml.jackson.core.type.TypeReference

class TipoListaUsuarios : TypeReference<List<Usuario>>()
