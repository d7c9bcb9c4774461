/*
 * Serves a fixed list of fragments to the ViewPager in list order; getPageTitle needs setTitle to
 * have been called first, with at least as many titles as fragments.
 */
package com.altenor.stepcount.pages.mainPage

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

class MainPagerAdapter(var list: List<@JvmSuppressWildcards Fragment>, fm: FragmentManager?) : FragmentPagerAdapter(fm!!) {
    private var titles: Array<String>? = null

    override fun getCount(): Int {
        return list.size
    }

    fun setTitle(list: Array<String>) {
        titles = list
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return titles!![position]
    }

    override fun getItem(position: Int): Fragment {
        return list[position]
    }
}
