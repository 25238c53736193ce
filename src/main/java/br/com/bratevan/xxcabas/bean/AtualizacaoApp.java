/*
 * Holds a table name and its update number, both as strings.
 */
package br.com.bratevan.xxcabas.bean;

public class AtualizacaoApp {
    public String NomeTabela;
    public String AtualizacaoNumero;
}
