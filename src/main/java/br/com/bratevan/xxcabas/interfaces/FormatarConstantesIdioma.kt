/*
 * Builds a date written out in words from a day string and a month number. The month name comes
 * from string resources and the year from Constantes.strAno. dataPorExtenso chooses the word order
 * from the device's default locale and gets the month from mesPorExtenso; both rely on the Context
 * passed to the constructor.
 */
package br.com.bratevan.xxcabas.interfaces

import android.content.Context

import br.com.bratevan.xxcabas.R

import java.util.Locale

class FormatarConstantesIdioma(context: Context) {

    private var context: Context? = context


    fun dataPorExtenso(strDia:String, numeroMes:Int):String{

        val dataExtenso:String

        val locale = Locale.getDefault()


        // A language code containing "pt" gives the day-first form, so day "5" with month 3
        // becomes "5 de <month> de <year>"; any other language gives "<month> 5, <year>".
        if (!locale.language.contains("pt")) {
          dataExtenso = mesPorExtenso(numeroMes)+" "+strDia+", "+Constantes.strAno
        }else {
             dataExtenso = strDia+" de "+mesPorExtenso(numeroMes)+" de "+Constantes.strAno
        }

        return  dataExtenso

    }

    fun mesPorExtenso(numeroMes:Int):String{

        var strMes = ""

        // Numbers outside 1 to 12 match no branch, so the empty string is returned and the date is
        // left without a month name.
        when(numeroMes){

            1->{

                strMes = context!!.resources.getString(R.string.janeiro)

            }

            2->{

                strMes = context!!.resources.getString(R.string.fevereiro)
            }

            3->{
                strMes = context!!.resources.getString(R.string.março)


            }

            4->{

                strMes = context!!.resources.getString(R.string.abril)


            }

            5->{

                strMes = context!!.resources.getString(R.string.maio)


            }

            6->{

                strMes = context!!.resources.getString(R.string.junho)

            }

            7->{

                strMes = context!!.resources.getString(R.string.julho)


            }

            8->{

                strMes = context!!.resources.getString(R.string.agosto)


            }

            9->{

                strMes = context!!.resources.getString(R.string.setembro)
            }

            10->{

                strMes = context!!.resources.getString(R.string.outubro)

            }

            11->{

                strMes = context!!.resources.getString(R.string.novembro)

            }

            12->{

                strMes = context!!.resources.getString(R.string.dezembro)

            }
        }

        return  strMes
    }
}
