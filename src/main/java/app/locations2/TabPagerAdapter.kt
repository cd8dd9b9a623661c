/*
 * Backs a fragment pager with two parallel lists, so one position picks both a page and its tab
 * title.
 */
package app.locations2

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import app.ui.base.BaseFragment

class TabPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm, 1) {
    private val titles = ArrayList<String>()
    private val fragments = ArrayList<BaseFragment>()

    /**
     * The count comes from fragments alone; titles keeps the same length only because addFragment
     * appends to both lists.
     */
    override fun getCount(): Int = fragments.size
    override fun getPageTitle(position: Int): CharSequence = titles[position]
    override fun getItem(position: Int): Fragment = fragments[position]

    fun addFragment(fragment: BaseFragment, title: String) {
        fragments.add(fragment)
        titles.add(title)
    }
}
