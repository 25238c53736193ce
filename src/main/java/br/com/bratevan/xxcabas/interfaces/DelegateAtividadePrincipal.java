/*
 * Single-method callback interface: implementers receive avisoAtualizacaoAcabou, which takes no
 * arguments.
 */
package br.com.bratevan.xxcabas.interfaces;

public interface DelegateAtividadePrincipal {
	void avisoAtualizacaoAcabou();
}
