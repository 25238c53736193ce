package br.com.bratevan.xxcabas.interfaces

interface DelegateFiltroAplicado {

    // cada arrayList é de um tipo de filtro (atividade e sala)
    fun clicouAplicarFiltro(listaAtivFiltro:ArrayList<String>, listaSalaFiltro:ArrayList<String>)

}
