/*
 * Supplies ViewPager pages from a fixed fragment list and builds custom tab views from parallel
 * title and icon lists. The page count comes from titles, so the fragment and icon lists need at
 * least as many entries, or getItem or getTabView throw for higher positions.
 */
package com.ixmevex.xiaowei.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.ixmevex.xiaowei.R

class TabLayoutFragmentAdapter(private val mContext: Context,private val list: ArrayList<Fragment>,private val titles: ArrayList<String>,private val icons: ArrayList<Int>,fm: FragmentManager): FragmentPagerAdapter(fm) {

    override fun getItem(position: Int): Fragment {
        return list[position]
    }

    override fun getCount(): Int {
        return titles.size
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return titles[position]
    }

    fun getTabView(position: Int): View {
        val tabView = LayoutInflater.from(mContext).inflate(R.layout.xw_tab_main_device_fragment, null)
        val textView = tabView.findViewById<TextView>(R.id.tvTab)
        textView?.text = titles[position]
        val ivImage = tabView.findViewById<ImageView>(R.id.ivTab)
        ivImage?.setImageResource(icons[position])
        // Only the last tab hides viewS.
        if(position == titles.lastIndex) {
            tabView.findViewById<View>(R.id.viewS)?.visibility = View.GONE
        }
        return tabView
    }
}
