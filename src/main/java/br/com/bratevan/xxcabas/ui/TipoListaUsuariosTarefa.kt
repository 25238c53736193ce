/*
 * Subclassing TypeReference keeps the full List<Usuario> type available to Jackson at runtime.
 */
package br.com.bratevan.xxcabas.ui

import br.com.bratevan.xxcabas.bean.Usuario

import com.fasterxml.jackson.core.type.TypeReference

class TipoListaUsuariosTarefa : TypeReference<List<Usuario>>()
