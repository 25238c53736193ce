/*
 * Gathers helpers that Android screens use through one Context: view and unit utilities, the
 * localized catalogue of interests, schedule checks for a Programa, parsing of user lists and
 * picking suggested visitors, and launching call, contact and email intents. Data moves from JSON
 * through listarUsuarios, which maps interest ids onto listarInteresses entries, sorts the users
 * by name and gives each a label color. montarArrayRandomVisitantes then compares those users with
 * the logged-in user, found through idDeLogin and DBAdapter. Most methods force-unwrap mcontext,
 * so they need a real Context, and irFragment and salvarContato also cast it to FragmentActivity.
 * The methods that launch outside activities first set MeuSingleton.instance.chamouActionSend.
 */
package br.com.bratevan.xxcabas.interfaces

import android.annotation.SuppressLint
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Matrix
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.provider.ContactsContract
import android.provider.MediaStore
import android.support.constraint.ConstraintLayout
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.RelativeLayout

import br.com.bratevan.xxcabas.R
import br.com.bratevan.xxcabas.bean.Interesses
import br.com.bratevan.xxcabas.bean.Programa
import br.com.bratevan.xxcabas.bean.Usuario
import br.com.bratevan.xxcabas.model.DBAdapter
import br.com.bratevan.xxcabas.model.MeuSingleton

import com.fasterxml.jackson.databind.DeserializationFeature
import com.fasterxml.jackson.databind.ObjectMapper

import dmax.dialog.SpotsDialog

import java.util.Calendar
import java.util.Locale
import java.util.Random
import java.util.TimeZone

import kotlinx.android.synthetic.main.viewsemconexao.view.*

import org.json.JSONArray

class ClasseApoio(context: Context?) {
    /**
     * May be null. listarUsuarios builds ClasseApoio(null) only to call listarInteresses, which
     * never reads it; any method that uses mcontext!! throws on a null context.
     */
    private var mcontext: Context? = context
    private var objectMapper: ObjectMapper? = null
    init {
        // One mapper per instance, shared by both parsing paths of listarUsuarios.
        objectMapper = ObjectMapper()
        // Lets Jackson skip JSON fields that Usuario lacks instead of throwing, so extra server
        // fields do not stop deserialization.
        objectMapper!!.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
    }

    fun arredondarNumero4Digitos(numero: String): String {
       // Joins the first character, a dot, the second character and "k", so "1234" gives "1.2k".
       // The input needs at least two characters, and the digits after the second are dropped, not
       // rounded.
       return (numero[0]+"."+numero[1]+"k")
    }

    /**
     * Collects the view subtree into a flat list. A plain View returns a list holding only itself.
     * A ViewGroup adds itself once before each child's subtree, so a group G with leaf children A
     * and B gives [G, A, G, B], and a group with no children gives an empty list.
     */
    fun getAllChildren(v: View): ArrayList<View> {

        if (v !is ViewGroup) {
            val viewArrayList = ArrayList<View>()
            viewArrayList.add(v)
            return viewArrayList
        }

        val result = ArrayList<View>()
        ((0..v.childCount-1)).forEach {
            val child = v.getChildAt(it)
            val viewArrayList = ArrayList<View>()
            viewArrayList.add(v)
            viewArrayList.addAll(getAllChildren(child))
            result.addAll(viewArrayList)
        }
        return result
    }

    /**
     * Chooses the button's ripple background by API level: ripple_effect21_2 from KITKAT upward
     * and ripple_effect16_2 below it.
     */
    fun customizarCliqueDoBotao(button: Button) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {

            button.background = VerificaDrawable().getDrawable(mcontext, R.drawable.ripple_effect21_2)
        }else{
            button.background = VerificaDrawable().getDrawable(mcontext, R.drawable.ripple_effect16_2)
        }
    }
    /**
     * ImageButton version: ripple_effect21 from KITKAT upward, and the same ripple_effect16_2
     * fallback as the Button version.
     */
    fun customizarCliqueDoBotao(button: ImageButton) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {

            button.background = VerificaDrawable().getDrawable(mcontext, R.drawable.ripple_effect21)
        }else{
            button.background = VerificaDrawable().getDrawable(mcontext, R.drawable.ripple_effect16_2)
        }
    }

    fun idDeLogin(): String {
        // Login id is stored under "idLogin" in the private "UsuarioInfo" preferences.
        val sharedPreferences = mcontext!!.getSharedPreferences("UsuarioInfo", Context.MODE_PRIVATE)
        // The default "" makes the result non-null, so an empty string means no stored login.
        return sharedPreferences.getString("idLogin", "")!!
    }
    fun isValidEmail(target: CharSequence): Boolean {
        // Empty input returns false before the platform email pattern runs.
        return if (TextUtils.isEmpty(target)) {
            false
        } else {
            android.util.Patterns.EMAIL_ADDRESS.matcher(target).matches()
        }
    }

    /**
     * Reads the MediaStore ORIENTATION column for the photo and rotates the bitmap by that many
     * degrees. For example, 90 yields a new filtered bitmap turned 90 degrees. Any exception, such
     * as a null cursor, no row, or a Uri without that column, falls through and returns the input
     * bitmap unchanged, as does an orientation of 0.
     */
    fun rotateBitmap(bitmap: Bitmap, photoUri: Uri): Bitmap {
        try {
            val cursor = mcontext!!.contentResolver.query(photoUri, arrayOf(MediaStore.Images.ImageColumns.ORIENTATION), null, null, null)
            cursor!!.moveToFirst()

            val rotation = cursor.getInt(0)
            cursor.close()

            if (rotation != 0) {
                val matrix = Matrix()
                matrix.postRotate(rotation.toFloat())
                return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
            }
        } catch (e: Exception) {

        }

        return bitmap
    }

    /**
     * Three label colors. listarUsuarios assigns them in turn by list index modulo 3.
     */
    fun listarCoresTvIniciaisNome(): ArrayList<String> {
        val listaCores: ArrayList<String> = ArrayList()
        listaCores.add("#86E7A3")
        listaCores.add("#AD8DFF")
        listaCores.add("#FF736A")
        return listaCores
    }

    /**
     * Builds the interest catalogue in Portuguese when the default locale's language contains "pt"
     * and in English otherwise. Ids "1" to "21" are the same in both lists, so ids received from
     * the server match in either language. It does not use mcontext.
     */
    fun listarInteresses(): ArrayList<Interesses> {
        val listaInteresses: ArrayList<Interesses> = ArrayList()

        val l = Locale.getDefault()
        var idioma = l.language
        if (idioma.contains("pt")) {
            listaInteresses.add(Interesses("1", "Planejamento, gestão integrada e governança dos recursos hídricos"))
            listaInteresses.add(Interesses("2", "Reservas, disponibilidade e potencialidade das águas subterrâneas"))
            listaInteresses.add(Interesses("3", "Direito e aspectos legais na explotação e proteção dos recursos hídrico"))
            listaInteresses.add(Interesses("4", "Hidrogeologia de terrenos cristalinos"))
            listaInteresses.add(Interesses("5", "Hidrogeologia e geomorfologia de terrenos cárstico"))
            listaInteresses.add(Interesses("6", "Hidrodinâmica em meios saturado e não saturado"))
            listaInteresses.add(Interesses("7", "Águas subterrâneas de zonas costeiras"))
            listaInteresses.add(Interesses("8", "Hidrogeologia urbana"))
            listaInteresses.add(Interesses("9", "Hidrogeologia na agricultura"))
            listaInteresses.add(Interesses("10", "Hidrogeologia na mineração e explotação de gás e óleo"))
            listaInteresses.add(Interesses("11", "Águas minerais e engarrafadas"))
            listaInteresses.add(Interesses("12", "Alternativas de abastecimento público e privado e oportunidades de negócios"))
            listaInteresses.add(Interesses("13", "Geofísica aplicada à hidrogeologia"))
            listaInteresses.add(Interesses("14", "Hidrogeoquímica, anomalias geoquímicas e hidrogeologia isotópica"))
            listaInteresses.add(Interesses("15", "Contaminação e remediação de solos e águas subterrâneas"))
            listaInteresses.add(Interesses("16", "Locação, projeto e construção de poços"))
            listaInteresses.add(Interesses("17", "Reabilitação e manutenção de poços"))
            listaInteresses.add(Interesses("18", "Teste de bombeamento, hidráulica e eficiência de poços"))
            listaInteresses.add(Interesses("19", "Modelos numéricos de fluxo e transporte aplicados em hidrogeologia"))
            listaInteresses.add(Interesses("20", "Banco de dados, sistemas de informação e geoestatística aplicada à hidrogeologia e hidrologia"))
            listaInteresses.add(Interesses("21", "Educação e formação profissional em hidrogeologia, geociências e ambiente"))

    }
        else {

            listaInteresses.add(Interesses("1", "Planning, integrated management and governance of water resources"))
            listaInteresses.add(Interesses("2", "Reserves, availability and potential of groundwater"))
            listaInteresses.add(Interesses("3", "Law and legal aspects in the exploitation and protection of water resources"))
            listaInteresses.add(Interesses("4", "Hydrogeology of crystalline terrains"))
            listaInteresses.add(Interesses("5", "Hydrogeology and geomorphology of karstic terrains"))
            listaInteresses.add(Interesses("6", "Hydrodynamics in saturated and unsaturated media"))
            listaInteresses.add(Interesses("7", "Groundwater from coastal areas"))
            listaInteresses.add(Interesses("8", "Urban hydrogeology"))
            listaInteresses.add(Interesses("9", "Hydrogeology in agriculture"))
            listaInteresses.add(Interesses("10", "Hydrogeology in the mining and exploitation of gas and oil"))
            listaInteresses.add(Interesses("11", "Mineral water and bottled water"))
            listaInteresses.add(Interesses("12", "Public and private supply alternatives and business opportunities"))
            listaInteresses.add(Interesses("13", "Geophysics applied to hydrogeology"))
            listaInteresses.add(Interesses("14", "Hydrogeochemistry, geochemical anomalies and isotopic hydrogeology"))
            listaInteresses.add(Interesses("15", "Contamination and remediation of soil and groundwater"))
            listaInteresses.add(Interesses("16", "Rental, design and construction of wells"))
            listaInteresses.add(Interesses("17", "Rehabilitation and maintenance of wells"))
            listaInteresses.add(Interesses("18", "Pumping, Hydraulic and Well Efficiency Testing"))
            listaInteresses.add(Interesses("19", "Numerical flow and transport models applied in hydrogeology"))
            listaInteresses.add(Interesses("20", "Database, information systems and geostatistics applied to hydrogeology and hydrology"))
            listaInteresses.add(Interesses("21", "Education and professional training in hydrogeology, geosciences and environment"))
        }
        return listaInteresses
    }
    fun dipToPixels(dipValue: Float): Float {
        val metrics = mcontext!!.resources.displayMetrics
        // Converts dp to px by the display density: at density 2.0, 16 dp gives 32 px.
        return dipValue * metrics.density
    }
    fun pixelToDip(pixelValue: Float): Float {
        val metrics = mcontext!!.resources.displayMetrics
        // The inverse conversion: at density 2.0, 32 px gives 16 dp.
        return pixelValue / metrics.density
    }

    /**
     * True when today's year and day of year match the program date. That date is built from
     * Constantes.ano, the first two characters of mesAno as a 1-based month, and dia. For example,
     * mesAno starting "07" with dia "15" compares against July 15 of Constantes.ano.
     */
    fun isToday(programa: Programa): Boolean {
        val calendario = Calendar.getInstance(TimeZone.getDefault())
        val dia = programa.dia!!.toInt()
        val mes = programa.mesAno!!.substring(0, 2).toInt()

        val calendarioPrograma = Calendar.getInstance(TimeZone.getDefault())
        calendarioPrograma.set(Calendar.YEAR, Constantes.ano)
        // Calendar months are 0-based, so the parsed month is shifted down by one.
        calendarioPrograma.set(Calendar.MONTH, mes - 1)
        calendarioPrograma.set(Calendar.DAY_OF_MONTH, dia)
      var  estaNoHorario = calendario.get(Calendar.YEAR) == calendarioPrograma.get(Calendar.YEAR) &&
              calendario.get(Calendar.DAY_OF_YEAR) == calendarioPrograma.get(Calendar.DAY_OF_YEAR)
        return estaNoHorario
    }
    /**
     * Reads horario at fixed positions: characters 0-2 are the start hour, 3-5 the start minute,
     * 6-8 the end hour and 9-11 the end minute. "09:30-11:00" therefore means 9:30 to 11:00, and a
     * shorter string throws. The result is true while the current time is before the end time on
     * the program date. The start calendar does not affect the result.
     */
    fun isNowOrBefore(programa:Programa):Boolean{
        val calendario = Calendar.getInstance(TimeZone.getDefault())
        val dia = programa.dia!!.toInt()
        var hora = programa.horario!!.substring(0, 2).toInt()
        var minuto = programa.horario!!.substring(3, 5).toInt()
       val horafinal = programa.horario!!.substring(6, 8).toInt()
         val minutoFinal = programa.horario!!.substring(9, 11).toInt()
        val mes = programa.mesAno!!.substring(0, 2).toInt()

        val calendarioPrograma = Calendar.getInstance(TimeZone.getDefault())
        calendarioPrograma.set(Calendar.HOUR_OF_DAY, hora)
        calendarioPrograma.set(Calendar.MINUTE, minuto - 1)
        calendarioPrograma.set(Calendar.YEAR, Constantes.ano)
        calendarioPrograma.set(Calendar.MONTH, mes - 1)
        calendarioPrograma.set(Calendar.DAY_OF_MONTH, dia)

        // Only hour, minute and date are set, so seconds and milliseconds keep the current time's
        // values.
        val calendarioFinalPrograma = Calendar.getInstance(TimeZone.getDefault())
       calendarioFinalPrograma.set(Calendar.HOUR_OF_DAY, horafinal)
       calendarioFinalPrograma.set(Calendar.MINUTE, minutoFinal)
      calendarioFinalPrograma.set(Calendar.YEAR, Constantes.ano)
        calendarioFinalPrograma.set(Calendar.MONTH, mes - 1)
        calendarioFinalPrograma.set(Calendar.DAY_OF_MONTH, dia)

        var estaNoHorario1 = calendario.timeInMillis < calendarioFinalPrograma.timeInMillis
        return estaNoHorario1
    }

    /**
     * True only when now lies strictly between the start and the end. The start is built one
     * minute early, so for "09:30-11:00" the window opens at 9:29. The Calendar is lenient, so a
     * start minute of 0 becomes 59 of the previous hour.
     */
    fun dataAtualNoIntervalo(programa:Programa): Boolean {
        val calendario = Calendar.getInstance(TimeZone.getDefault())
        val dia = programa.dia!!.toInt()
        var hora = programa.horario!!.substring(0, 2).toInt()
        var minuto = programa.horario!!.substring(3, 5).toInt()
        val horafinal = programa.horario!!.substring(6, 8).toInt()
        val minutoFinal = programa.horario!!.substring(9, 11).toInt()
        val mes = programa.mesAno!!.substring(0, 2).toInt()

        val calendarioPrograma = Calendar.getInstance(TimeZone.getDefault())
        calendarioPrograma.set(Calendar.HOUR_OF_DAY, hora)
        calendarioPrograma.set(Calendar.MINUTE, minuto - 1)
        calendarioPrograma.set(Calendar.YEAR, Constantes.ano)
        calendarioPrograma.set(Calendar.MONTH, mes - 1)
        calendarioPrograma.set(Calendar.DAY_OF_MONTH, dia)

        val calendarioFinalPrograma = Calendar.getInstance(TimeZone.getDefault())
        calendarioFinalPrograma.set(Calendar.HOUR_OF_DAY, horafinal)
        calendarioFinalPrograma.set(Calendar.MINUTE, minutoFinal)
        calendarioFinalPrograma.set(Calendar.YEAR, Constantes.ano)
        calendarioFinalPrograma.set(Calendar.MONTH, mes - 1)
        calendarioFinalPrograma.set(Calendar.DAY_OF_MONTH, dia)

        if (calendario.timeInMillis < calendarioFinalPrograma.timeInMillis&&calendario.timeInMillis > calendarioPrograma.timeInMillis) return true else return false
    }

    /**
     * For each entry of l2, in order, adds the first entry of l1 with the same id. The result
     * keeps l2's order and holds l1's objects. Duplicate ids in l2 add the matching l1 entry more
     * than once.
     */
    private fun interseccaoDoisArrayList(l1:ArrayList<Interesses>, l2:ArrayList<Interesses>):ArrayList<Interesses>{
        val arrayretorno = ArrayList<Interesses>()
        l2.forEach {interesses->
            for (item in l1) {
                val idArray2 = item.id
                if(idArray2==interesses.id) {
                    arrayretorno.add(item)
                    break
                }
            }
        }
        return arrayretorno
    }

    /**
     * Suggests up to qtdRequerida other users, favoring shared interests. Candidates come from
     * MeuSingleton's user list, minus the logged-in user and those DBAdapter lists as favorited.
     * With comfoto set, users with an empty foto are also dropped. Users sharing more than 5
     * interests go to select1, and the rest go to select2 with their shared count. The result is
     * empty when the singleton list is null or empty.
     */
    fun montarArrayRandomVisitantes(qtdRequerida:Int, comfoto:Boolean): ArrayList<Usuario> {
        val database = DBAdapter(mcontext!!)

        // Throws if the logged-in user is not in the local database.
        val meuUsuario = database.buscarUsuario(idDeLogin())!!
        val meuslinteresses = meuUsuario.listaInteresses

        val listatodos: ArrayList<Usuario>? = MeuSingleton.instance.listaUsuarios
        val arrayretorno = ArrayList<Usuario>()
        val listajafavoritados = database.listarTodosVisitantesFavoritados()
        val select1 = ArrayList<ApoioConexoesSug>()
        val select2 = ArrayList<ApoioConexoesSug>()

        if (listatodos != null&&listatodos.size>0) {
            usuarios@ for(visitante in listatodos) {
                val intersecoes = interseccaoDoisArrayList(meuslinteresses, visitante.listaInteresses)

                // Users sharing 1 to 5 interests fall into select2 here. Users sharing none are
                // added to select2 by the branch below with qtd 0.
                if (intersecoes.size > 0 && visitante.id != meuUsuario.id &&visitante !in listajafavoritados) {

                    if (comfoto) {
                        if (!comfoto) continue@usuarios
                        val length = visitante.foto!!.length
                        // Skips candidates whose photo string is empty when comfoto is set. A null
                        // foto throws at the !!.
                        if (length == 0) continue@usuarios }
                    val local = ApoioConexoesSug()
                    local.iduser = visitante.id
                    local.qtd = intersecoes.size
                    if (intersecoes.size > 5) {
                        select1.add(local)
                    } else {
                        select2.add(local)
                    }


                }             else if(intersecoes.size==0){
                    if(visitante.id != meuUsuario.id &&visitante !in listajafavoritados){
                        if (comfoto) {
                            if (!comfoto) continue@usuarios
                            val lengthfoto = visitante.foto!!.length
                            if (lengthfoto == 0) continue@usuarios }
                        val local = ApoioConexoesSug()
                        local.iduser = visitante.id
                        local.qtd = intersecoes.size
                        select2.add(local)
                    }
                }
            }

            select1.sortWith(OrdenacaoConexoesSugPorQtd)
            select2.sortWith(OrdenacaoConexoesSugPorQtd)


            // random picks among users sharing more than 5 interests
            val list = ArrayList<ApoioConexoesSug>()
            // Holds the select1 indexes already drawn. The do-while draws again until it finds an
            // unused index, so no candidate is chosen twice.
            val flaglistaRandomicos = ArrayList<Int>()
            if(select1.size>0)
                for (i in 0..qtdRequerida-1) {
                    var random:Int
                    do{
                     random = Random().nextInt(select1.size)}while(random in flaglistaRandomicos)
                     list.add(select1.get(random))
                      flaglistaRandomicos.add(random)
                // Stops once every select1 entry has been taken. For example, with 3 entries and
                // qtdRequerida 10 the loop ends after 3 picks. With qtdRequerida 0 the range is
                // empty and nothing is drawn.
                if(i==select1.size-1) break
                }
            // fill up with users sharing 5, 4, ... 0 interests
            var b = list.size
            // Fills the remaining places tier by tier, starting with users sharing exactly 5
            // interests and going down to 0, in random order within each tier.
            var qtdInteresses = 5
            while (b < qtdRequerida) {

                val rand2 = ArrayList<ApoioConexoesSug>()
                select2.forEach {
                    val qtd = it.qtd
                    if (qtdInteresses==qtd)
                        rand2.add(it)
                }

                if(rand2.size>0) {
                    val rands = ArrayList<Int>()
                    for (k in 0.. rand2.size-1) {
                        var r:Int
                        do{
                            r = Random().nextInt(rand2.size)}while(r in rands)
                        list.add(rand2.get(r))
                        rands.add(r)
                        b++
                        if(list.size==qtdRequerida) break

                    }
                }
                // Stops when the list is full, when the 0 tier has been processed, or when b
                // equals every select1 pick plus all of select2. For example, with qtdRequerida
                // 10, 3 select1 picks, 4 users at 5 shared and 5 at 4 shared, the list reaches 10
                // partway through the 4-shared tier.
                if(b==flaglistaRandomicos.size+select2.size||list.size==qtdRequerida||qtdInteresses==0){ break }
                qtdInteresses--
            }

            // Maps the chosen ids back to Usuario objects. The output follows the order of the
            // singleton list, not the order of the draws. The cont list keeps a user whose id
            // appears twice from being added twice.
            val cont = ArrayList<String>()
            listatodos.forEach { usuario ->
                list.forEach {

                    if (it.iduser == usuario.id && usuario.id !in cont) {
                        arrayretorno.add(usuario)
                        cont.add(usuario.id!!)
                    }
                }
            }
          return  arrayretorno
        }


        return arrayretorno
    }

    fun irFragment(frag: Fragment,bundle: Bundle?){
        // A null bundle leaves the fragment's existing arguments untouched.
        if(bundle!=null)
            frag.arguments=bundle
        // mcontext must be a FragmentActivity or this cast throws.
        val transaction = (mcontext as FragmentActivity).supportFragmentManager.beginTransaction()
        transaction.replace(R.id.frame_container, frag)
        // The replacement goes on the back stack, so Back restores the previous fragment in
        // frame_container.
        transaction.addToBackStack(null)
        transaction.commit()
    }

    fun colocarEmOrdemAlfabeticaUsuarios(arrayList: ArrayList<Usuario>){
        // Sorts the caller's list in place using OrdenacaoUsuarioPorNome.
        arrayList.sortWith(OrdenacaoUsuarioPorNome)
    }

    @Suppress("UNCHECKED_CAST")
    fun listarUsuarios(resultado: String, vindoDoServidor: Boolean): ArrayList<Usuario> {
        var listaUsuarios: ArrayList<Usuario> = ArrayList()
        if (vindoDoServidor) {
            try {
                val arr = JSONArray(resultado)
                (0..arr.length()-1).forEach { i ->
                    val jsonUsuario = arr.getJSONObject(i)
                    val usuario = objectMapper!!.readValue(jsonUsuario.toString(), Usuario::class.java)
                    val interesses = ArrayList<Interesses>()
                    val idsInteresses = JSONArray(jsonUsuario.getString("interesses"))
                    (0..idsInteresses.length()-1).forEach { j ->
                        val id = idsInteresses.getString(j)
                        val classe = ClasseApoio(null)
                        // The catalogue is rebuilt for every id with the current locale, so the
                        // interest titles follow the device language.
                        val todosInteresses = classe.listarInteresses()
                        run {
                            var k = 0;
                            while( k < todosInteresses.size) {
                                if (todosInteresses[k].id == id) {
                                    interesses.add(todosInteresses[k])
                                    break
                                }
                                    k++
                            }
                        }
                    }
                    usuario.listaInteresses = interesses

                    listaUsuarios.add(usuario)
                }


            } catch (e: Exception) {
                e.printStackTrace()
            }

        } else {
            listaUsuarios = objectMapper!!.readValue(resultado, TipoArrayListUsuarios())
        }

        // Sorting happens before colors are assigned, so each color follows the alphabetical
        // position. Index 4, for example, gets listaCores[1], "#AD8DFF".
        colocarEmOrdemAlfabeticaUsuarios(listaUsuarios)
        val listaCores = listarCoresTvIniciaisNome()
        var i = 0
        while( i < listaUsuarios.size) {
            listaUsuarios[i].corLabel = listaCores[i % 3]
            i++
        }

        return listaUsuarios


    }

   @SuppressLint("MissingPermission")
   fun fazerLigacao(telefone:String){
        try {
            // The flag is set before the launch, so it stays set even when starting the call
            // fails.
            MeuSingleton.instance.chamouActionSend = true
            // ACTION_CALL dials directly, and telefone must already carry its scheme, such as
            // "tel:...", because it is parsed as is. Any exception on launch, such as a missing
            // permission or no handler, is ignored.
            val callIntent = Intent(Intent.ACTION_CALL, Uri.parse(telefone))
           mcontext!!.startActivity(callIntent)
        }catch(e:Exception){}


    }

    /**
     * Working record for montarArrayRandomVisitantes. qtd is the shared-interest count, which
     * chooses between select1 and select2 and sets the tier in the fill loop.
     */
    class ApoioConexoesSug {
        var iduser:String? = null
          var qtd: Int = 0

        constructor() {
        }

    }

    /**
     * Shows a non-cancelable progress dialog and checks the contacts for the same display name. On
     * a match it shows a warning. Otherwise it hands the contacts app an ACTION_INSERT_OR_EDIT
     * intent carrying rows for name, company, title, work email, work phone, address and note. The
     * insert itself is done by that app.
     */
    fun salvarContato(usuario: Usuario){
        val atividade = mcontext as FragmentActivity
        var dialog =  SpotsDialog(mcontext, mcontext!!.resources.getString(R.string.Lendoinformações___), R.style.CustomSpotsDialog)
        dialog.setCanceledOnTouchOutside(false)
        dialog.setCancelable(false)
        dialog.show()
        // The contact lookup runs on the calling thread while the dialog is showing.
        var jaExiste = contatoExiste(usuario)!!
        if(jaExiste){
            dialog.dismiss()
           AlertDialogSimples(atividade, mcontext!!.resources.getString(R.string.Aviso), mcontext!!.resources.getString(R.string.Estecontatojáexisteemsuaagenda_) )
        }else {
            val intent = Intent(Intent.ACTION_INSERT_OR_EDIT)
            intent.setType(ContactsContract.Contacts.CONTENT_ITEM_TYPE)
            // Asks the contacts app to close after saving, so the user returns here.
            intent.putExtra("finishActivityOnSaveCompleted", true)
            val contact_data = ArrayList<ContentValues>()
            var contact_row: ContentValues

            contact_row = ContentValues()
            contact_row.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
            contact_row.put(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, usuario.nome)
            contact_data.add(contact_row)

            contact_row = ContentValues()
            contact_row.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE)
            contact_row.put(ContactsContract.CommonDataKinds.Organization.COMPANY, usuario.empresa) // Company
            contact_data.add(contact_row)

            contact_row = ContentValues()
            contact_row.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE)
            contact_row.put(ContactsContract.CommonDataKinds.Organization.TITLE, usuario.cargo)//job title
            contact_data.add(contact_row)

            contact_row = ContentValues()
            contact_row.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)
            contact_row.put(ContactsContract.CommonDataKinds.Email.TYPE, ContactsContract.CommonDataKinds.Email.TYPE_WORK)
            contact_row.put(ContactsContract.CommonDataKinds.Email.ADDRESS, usuario.emaillogin)//email
            contact_data.add(contact_row)

            contact_row = ContentValues()
            contact_row.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
            contact_row.put(ContactsContract.CommonDataKinds.Phone.NUMBER, usuario.telefone)
            contact_row.put(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_WORK); // Known type
            contact_data.add(contact_row)

            var cidadePais: String? = ""
            // cidade and pais must be non-null. "Recife" and "Brasil" give "Recife, Brasil", an
            // empty cidade with "Brasil" gives ", Brasil", and two empty values give "".
            cidadePais = if (usuario.cidade!!.isNotEmpty()) usuario.cidade else ""
            cidadePais = if (usuario.pais!!.isNotEmpty()) cidadePais + ", " + usuario.pais else cidadePais

            contact_row = ContentValues()
            contact_row.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE)
            contact_row.put(ContactsContract.CommonDataKinds.StructuredPostal.FORMATTED_ADDRESS, cidadePais)
          contact_row.put(ContactsContract.CommonDataKinds.StructuredPostal.TYPE, ContactsContract.CommonDataKinds.StructuredPostal.TYPE_WORK)
            contact_data.add(contact_row)


            contact_row = ContentValues()
            contact_row.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE)
            contact_row.put(ContactsContract.CommonDataKinds.Note.NOTE, usuario.infosadicionais)
            contact_data.add(contact_row)

            dialog.dismiss()
            MeuSingleton.instance.chamouActionSend =true
            // Each ContentValues row carries its own MIMETYPE, which tells the contacts app which
            // data kind it holds.
            intent.putParcelableArrayListExtra(ContactsContract.Intents.Insert.DATA, contact_data)
            mcontext!!.startActivity(intent)
        }
    }

    /**
     * Scans every contact for an exact, case-sensitive DISPLAY_NAME equal to the user's nome and
     * returns as soon as one matches. A null cursor throws at the !!.
     */
    private fun contatoExiste(infosUser:Usuario): Boolean? {
        val resolver = mcontext!!.contentResolver
        val cursor = resolver.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null)
        var retorno  = false
        while (cursor!!.moveToNext() && retorno==false) {
                val nome = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME))
            if(nome!=null){
                if(nome==infosUser.nome){retorno = true; break}
            }
        }
        cursor.close()
        return retorno
    }

    fun mandarEmailIntent(emailString: String){
        MeuSingleton.instance.chamouActionSend = true
        // Builds a mailto: Uri with the address appended, so the chooser offers only email apps.
        // The flag is set before the launch.
        val sendIntent = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:$emailString"))
        mcontext!!.startActivity(sendIntent)
    }

    /**
     * Adds a full-width "updating" banner, from the viewsemconexao layout with a grey background,
     * to the given ConstraintLayout. It fades the banner's alpha to 1 over 700 ms.
     * EsconderAvisoAtualizando(v) then runs on v after 5 seconds.
     */
    fun mostrarAvisoAtualizando(layout:ConstraintLayout) {
        val v = View.inflate(mcontext!!, R.layout.viewsemconexao, null) as RelativeLayout
        v.tvaviso.setText(mcontext!!.getResources().getString(R.string.Atualizando___))
        v.tvaviso.setBackgroundColor(VerificaColor().getColor(mcontext!!,R.color.cinzaWarm_grey))
         v.setLayoutParams(ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT,ConstraintLayout.LayoutParams.WRAP_CONTENT))
        layout.addView(v)
        v.animate().alpha(1f).setDuration(700)
        // Handler() binds to the calling thread's Looper, so this method must run on a thread with
        // a Looper, such as the main thread.
        Handler().postDelayed(EsconderAvisoAtualizando(v),5000)
    }

}
