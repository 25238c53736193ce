/*
 * Shows the user's profile as two swipeable pages, one for data and one for interests, in a
 * ViewPager tied to a TabLayout. The inner adapter holds the pages and their titles, builds a
 * custom TextView for each tab and restyles tabs as they are selected or unselected. Selecting a
 * tab also tells that page's fragment to refresh its photo. The fragment hides the drawer
 * indicator, clears the options menu and reports the screen to Firebase Analytics on resume.
 */
package br.com.bratevan.xxcabas.ui

import android.content.Context
import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.view.ViewPager
import android.view.LayoutInflater
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import br.com.bratevan.xxcabas.R
import br.com.bratevan.xxcabas.interfaces.VerificaColor
import br.com.bratevan.xxcabas.interfaces.VerificaDrawable

import com.google.firebase.analytics.FirebaseAnalytics

import java.util.ArrayList

class UsuarioMeuPerfil: Fragment() {

    /**
     * Set to the hosting activity in onCreateView; every adapter method dereferences it with !!,
     * so none may run before that.
     */
    internal var mcontext : Context? = null

    inner class TabsAdapter(fm: FragmentManager): FragmentPagerAdapter(fm){

        /**
         * Kept index-aligned with listFragmentsTitle: add appends to both, so position i yields a
         * page and its title, and the order of add calls is the tab order.
         */
        private val listFragments = ArrayList<Fragment>()
        private val listFragmentsTitle = ArrayList<String>()

        fun add(frag: Fragment, title: String) {
            listFragments.add(frag)
            listFragmentsTitle.add(title)
        }

        override fun getItem(position: Int): Fragment? {
            return listFragments[position]
        }

        override fun getCount(): Int {
            return listFragments.size
        }

        override fun getPageTitle(position: Int): CharSequence? {
            return listFragmentsTitle[position]
        }

        /**
         * The inflated root is cast to TextView, and setOnSelectView later looks it up by
         * R.id.tab, so that root must itself carry that id.
         */
        fun getTabView(position: Int): View {
            val tv = LayoutInflater.from(mcontext!!) .inflate(R.layout.textview_tablayout, null) as TextView
            tv.text = listFragmentsTitle[position]
            return tv
        }

        /**
         * Besides the white text and bordered background, the page at this position refreshes its
         * photo; the two page types are checked one by one and any other fragment is only
         * restyled.
         */
        fun setOnSelectView(tabLayout: TabLayout, position: Int) {
            val tabOne = tabLayout.getTabAt(position)!!.customView
            val tv_tab = tabOne!!.findViewById<TextView>(R.id.tab)
            tv_tab.setTextColor(VerificaColor().getColor(mcontext!!, R.color.branco))
            tv_tab.background = VerificaDrawable().getDrawable(mcontext!!, R.drawable.bordabranca_fundocorbarra)
            val fragment = getItem(position)
            if (fragment is UsuarioMeuPerfilInteresses) {
                fragment.atualizaFoto()
            }
            else if (fragment is UsuarioMeuPerfilDados){
                fragment.atualizaFoto()
            }
        }

        fun setUnSelectView(tabLayout: TabLayout, position: Int) {
            val tabOne = tabLayout.getTabAt(position)!!.customView
            val tv_tab = tabOne!!.findViewById<TextView>(R.id.tab)
            tv_tab.setTextColor(VerificaColor().getColor(mcontext!!, R.color.branco60porcento))
            tv_tab.setBackgroundColor(VerificaColor().getColor(mcontext!!, R.color.corBarra))
        }
    }

    override
    fun onCreateView(inflater: LayoutInflater,
                     container: ViewGroup?,
                     savedInstanceState: Bundle?): View? {

        val view = inflater.inflate(R.layout.usuario_meu_perfil_fragment, container, false)

        // Throws if the fragment is not attached to an activity.
        mcontext = activity!!

        setHasOptionsMenu(true)

        // The host must be an AtividadePrincipal with a drawer toggle, otherwise the cast or the
        // !! fails.
        val atividade = activity as AtividadePrincipal?
        val drawerToggle = atividade!!.mDrawerToggle!!
        drawerToggle.setDrawerIndicatorEnabled(false)

        atividade.title = mcontext!!.resources.getString(R.string.Meuperfil)

        val viewPager = view.findViewById<ViewPager>(R.id.viewpagermeuperfildados)
        val tabLayout = view.findViewById<TabLayout>(R.id.tablayout)

        val adapter = TabsAdapter(childFragmentManager)
        adapter.add(UsuarioMeuPerfilDados(), mcontext!!.resources.getString(R.string.MEUSDADOS))
        adapter.add(UsuarioMeuPerfilInteresses(), mcontext!!.resources.getString(R.string.MEUSINTERESSES))

        viewPager.adapter = adapter

        // setupWithViewPager rebuilds the tabs from the adapter's page titles, so custom tab views
        // must be assigned after this call or they would be discarded.
        tabLayout.setupWithViewPager(view.findViewById(R.id.viewpagermeuperfildados))

        for (i in 0 until tabLayout.tabCount) {
            val tabOne = tabLayout.getTabAt(i)
            tabOne!!.customView = adapter.getTabView(i)
        }

        // Tab 0 is already selected before the listener below is registered, so its selected
        // styling is applied by hand.
        adapter.setOnSelectView(view.findViewById(R.id.tablayout), 0)

        view.findViewById<TabLayout>(R.id.tablayout).addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            // Reselecting reapplies the selected style, which also refreshes the page's photo
            // again.
            override fun onTabReselected(tab: TabLayout.Tab?) {
                val posicao = tab!!.position
                adapter.setOnSelectView(view.findViewById(R.id.tablayout), posicao)
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
                val posicao = tab!!.position
                adapter.setUnSelectView(view.findViewById(R.id.tablayout), posicao)
            }

            override fun onTabSelected(tab: TabLayout.Tab?) {
                val posicao = tab!!.position
                adapter.setOnSelectView(view.findViewById(R.id.tablayout), posicao)
            }
        })

        return view
    }

    override
    fun onResume() {
        super.onResume()
        // Uses the same profile title string as the screen name.
        FirebaseAnalytics.getInstance(mcontext!!).setCurrentScreen(activity as AtividadePrincipal, mcontext!!.resources.getString(R.string.Meuperfil), "atividadeprincipal")
    }

    override
    fun onPrepareOptionsMenu(menu: Menu?) {
        super.onPrepareOptionsMenu(menu)
        // Clearing the menu leaves this screen with no options items.
        menu!!.clear()
    }
}
