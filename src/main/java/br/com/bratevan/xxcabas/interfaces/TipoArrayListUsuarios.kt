/*
 * Lets Jackson see the element type Usuario when reading a JSON array into an ArrayList, which
 * erasure hides from a plain class reference.
 */
package br.com.bratevan.xxcabas.interfaces

import br.com.bratevan.xxcabas.bean.Usuario

import com.fasterxml.jackson.core.type.TypeReference

class TipoArrayListUsuarios :TypeReference<ArrayList<Usuario>>()
