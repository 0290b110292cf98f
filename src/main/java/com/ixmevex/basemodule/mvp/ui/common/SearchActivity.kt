/*
 * Lets the user type or pick a keyword, choose which field to search by, and send both back to the
 * screen that started it. initData reads the "type" extra, fills mSearchBeanList with that type's
 * field options and shows them in the spinner. initView loads the keywords stored with LitePal for
 * the same type into a tag cloud, and initEvent wires the clicks. The tag click, the editor action
 * and the iv1 button all end in setKeyWords, which returns the result through setResult, records
 * the keyword on a background thread and closes with a fade. mSelectSearchBean is set by
 * setNiceSpinner and the spinner listener, and read by setKeyWords.
 */
package com.ixmevex.basemodule.mvp.ui.common

import android.content.Intent
import android.os.Build
import android.transition.Fade
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatAutoCompleteTextView
import com.ixmevex.basemodule.R
import com.ixmevex.basemodule.common.BackgroundExecutor
import com.ixmevex.basemodule.base.BaseActivity
import com.ixmevex.basemodule.bean.PreventShakeListener
import com.ixmevex.basemodule.bean.SearchBean
import com.zhy.view.flowlayout.FlowLayout
import com.zhy.view.flowlayout.TagAdapter
import com.zhy.view.flowlayout.TagFlowLayout
import org.angmarch.views.NiceSpinner
import org.litepal.LitePal
import java.util.LinkedList

class SearchActivity : BaseActivity(), View.OnClickListener {

    /**
     * Lazy, so the extra is read only on first use. It is null when the extra is absent; then
     * initData takes the else branch and initView returns early.
     */
    private val mType by lazy { intent.getStringExtra("type") }
    /**
     * Field options in spinner order, so a spinner position indexes straight into this list.
     */
    private val mSearchBeanList = ArrayList<SearchBean>()
    /**
     * Stored history rows for the current type; a tag's position indexes into this list.
     */
    private val mHistoryList = ArrayList<SearchBean>()
    /**
     * Stays null when the type has no options. In that case setKeyWords sends no "parameters"
     * extra and saves the history row with "name".
     */
    private var mSelectSearchBean: SearchBean? = null

    override fun getLayoutId(): Int = R.layout.base_activity_search

    override fun initData() {
        // Fade transitions are set only on API 21 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.enterTransition = Fade().setDuration(500) // Fade效果
            window.exitTransition = Fade().setDuration(500) // Fade效果
        }
        // Each known type gets an ordered list of SearchBean(type, label, key); the key is what
        // setKeyWords returns as "parameters". For example, "account" yields username, mobile and
        // orgname.
        when (mType) {
            "memberList", "memberSelect", "memberListSelect", "member-list", "bh", "ff", "gz",
            "pt", "memberBadList" ,"person"->{
                findViewById<NiceSpinner>(R.id.niceSpinner).visibility = View.VISIBLE
                // mType!! cannot fail here, because this branch matched a non-null string literal.
                mSearchBeanList.add(SearchBean(mType!!,getString(R.string.base_name), "name"))
                mSearchBeanList.add(SearchBean(mType!!,getString(R.string.base_id), "identify"))
                mSearchBeanList.add(SearchBean(mType!!,getString(R.string.base_mobile), "mobile"))
                mSearchBeanList.add(SearchBean(mType!!,getString(R.string.base_profession), "work"))
                mSearchBeanList.add(SearchBean(mType!!,getString(R.string.base_work_address), "work_address"))
                setNiceSpinner()
            }
            "car", "carList" -> {
                findViewById<NiceSpinner>(R.id.niceSpinner).visibility = View.VISIBLE
                mSearchBeanList.add(SearchBean(mType!!, getString(R.string.base_car_code), "code"))
                mSearchBeanList.add(SearchBean(mType!!, getString(R.string.base_car_brand), "brand"))
                mSearchBeanList.add(SearchBean(mType!!, getString(R.string.base_car_category), "category"))
                mSearchBeanList.add(SearchBean(mType!!, getString(R.string.base_car_carmodel), "carmodel"))
                setNiceSpinner()
            }
            "account" -> {
                findViewById<NiceSpinner>(R.id.niceSpinner).visibility = View.VISIBLE
                mSearchBeanList.add(SearchBean(mType!!, getString(R.string.base_name), "username"))
                mSearchBeanList.add(SearchBean(mType!!, getString(R.string.base_mobile), "mobile"))
                mSearchBeanList.add(SearchBean(mType!!, getString(R.string.base_belong_org), "orgname"))
                setNiceSpinner()
            }
            "userManage" -> {
                findViewById<NiceSpinner>(R.id.niceSpinner).visibility = View.VISIBLE
                mSearchBeanList.add(SearchBean(mType!!, getString(R.string.base_name), "username"))
                mSearchBeanList.add(SearchBean(mType!!, getString(R.string.base_mobile_number), "mobile"))
                mSearchBeanList.add(SearchBean(mType!!, getString(R.string.base_org_name), "orgname"))
                setNiceSpinner()
            }
            "alarmLog" -> {
                findViewById<NiceSpinner>(R.id.niceSpinner).visibility = View.VISIBLE
                mSearchBeanList.add(SearchBean(mType!!, getString(R.string.base_device_name), "device_name"))
                mSearchBeanList.add(SearchBean(mType!!, getString(R.string.base_org_name), "orgname"))
                setNiceSpinner()
            }
            "housebads" -> {
                findViewById<NiceSpinner>(R.id.niceSpinner).visibility = View.VISIBLE
                mSearchBeanList.add(SearchBean(mType!!, getString(R.string.base_owner_name), "owner_name"))
                mSearchBeanList.add(SearchBean(mType!!, getString(R.string.base_room_name), "room_name"))
                setNiceSpinner()
            }
            "checkPlan" -> {
                findViewById<NiceSpinner>(R.id.niceSpinner).visibility = View.VISIBLE
                mSearchBeanList.add(SearchBean(mType!!, getString(R.string.base_name), "name"))
                mSearchBeanList.add(SearchBean(mType!!, getString(R.string.base_create_neme), "create_name"))
                setNiceSpinner()
            }
            "memberInout" -> {
                findViewById<NiceSpinner>(R.id.niceSpinner).visibility = View.VISIBLE
                mSearchBeanList.add(SearchBean(mType!!, getString(R.string.base_brake), "device_name"))
                mSearchBeanList.add(SearchBean(mType!!, getString(R.string.base_member), "member_name"))
                mSearchBeanList.add(SearchBean(mType!!, getString(R.string.base_villiage), "village_name"))
                setNiceSpinner()
            }
            "carInout" -> {
                findViewById<NiceSpinner>(R.id.niceSpinner).visibility = View.VISIBLE
                mSearchBeanList.add(SearchBean(mType!!, getString(R.string.base_car_code), "unique"))
                mSearchBeanList.add(SearchBean(mType!!, getString(R.string.base_brake), "device_name"))
                mSearchBeanList.add(SearchBean(mType!!, getString(R.string.base_member), "member_name"))
                setNiceSpinner()
            }
            "propertyFee" -> {
                findViewById<NiceSpinner>(R.id.niceSpinner).visibility = View.VISIBLE
                mSearchBeanList.add(SearchBean(mType!!, getString(R.string.base_room), "room_name"))
                mSearchBeanList.add(SearchBean(mType!!, getString(R.string.base_floor), "floor_name"))
                mSearchBeanList.add(SearchBean(mType!!, getString(R.string.base_build), "build_name"))
                mSearchBeanList.add(SearchBean(mType!!, getString(R.string.base_villiage), "village_name"))
                setNiceSpinner()
            }
            "device" -> {
                findViewById<NiceSpinner>(R.id.niceSpinner).visibility = View.VISIBLE
                mSearchBeanList.add(SearchBean(mType!!, getString(R.string.base_name), "name"))
                mSearchBeanList.add(SearchBean(mType!!, getString(R.string.base_uuid), "uuid"))
                mSearchBeanList.add(SearchBean(mType!!, getString(R.string.base_org_name), "orgname"))
                setNiceSpinner()
            }
            "check-standard","check-type" -> {
                findViewById<NiceSpinner>(R.id.niceSpinner).visibility = View.VISIBLE
                mSearchBeanList.add(SearchBean(mType!!, getString(R.string.base_code), "code"))
                mSearchBeanList.add(SearchBean(mType!!, getString(R.string.base_name), "name"))
                setNiceSpinner()
            }

            "cycleTask" -> {
                findViewById<NiceSpinner>(R.id.niceSpinner).visibility = View.VISIBLE
                mSearchBeanList.add(SearchBean(mType!!, getString(R.string.base_task_name), "name"))
                mSearchBeanList.add(SearchBean(mType!!, getString(R.string.base_org_name), "orgname"))
                setNiceSpinner()
            }
            "fireDevice" -> {
                findViewById<NiceSpinner>(R.id.niceSpinner).visibility = View.VISIBLE
                mSearchBeanList.add(SearchBean(mType!!, getString(R.string.base_code), "code"))
                mSearchBeanList.add(SearchBean(mType!!, getString(R.string.base_director), "director_name"))
                mSearchBeanList.add(SearchBean(mType!!, getString(R.string.base_address_detail), "point"))
                setNiceSpinner()
            }
            "eat-history" -> {
                findViewById<NiceSpinner>(R.id.niceSpinner).visibility = View.VISIBLE
                mSearchBeanList.add(SearchBean(mType!!, getString(R.string.base_eat_person), "member_name"))
                mSearchBeanList.add(SearchBean(mType!!, getString(R.string.base_dinning_room), "orgname"))
                setNiceSpinner()
            }
            else -> {
                // The option list stays empty, so setNiceSpinner is never called and no field is
                // preselected.
                findViewById<NiceSpinner>(R.id.niceSpinner).visibility = View.GONE
            }
        }
    }

    override fun initView() {
        super.initView()
        // A null or blank type has no history to query, so the tag cloud is left without an
        // adapter.
        if (mType.isNullOrBlank()) return
        // History is filtered on the type column, so each search type keeps its own keywords.
        val historys = LitePal.where("type = ?", mType).find(SearchBean::class.java)
        if (historys.isNotEmpty()) {
            mHistoryList.addAll(historys)
            // The tags show keywords in the same order as mHistoryList, which lets a tag click map
            // its position back to a row.
            findViewById<TagFlowLayout>(R.id.mTagFlowLayout).adapter = object : TagAdapter<String>(mHistoryList.map { it.keyword!! }) {
                override fun getView(parent: FlowLayout?, position: Int, t: String?): View {
                    // The parent is passed only for layout params; attachToRoot is false because
                    // TagFlowLayout adds the view itself.
                    val inflate = LayoutInflater.from(applicationContext).inflate(R.layout.base_item_search_histoty_recyclerview, findViewById(R.id.mTagFlowLayout), false)
                    if (inflate is TextView) {
                        inflate.text = t
                    }
                    return inflate
                }

            }
        }
    }

    override fun initEvent() {
        findViewById<TagFlowLayout>(R.id.mTagFlowLayout).setOnTagClickListener(object : TagFlowLayout.OnTagClickListener {
            override fun onTagClick(view: View?, position: Int, parent: FlowLayout?): Boolean {
                // The position comes from the tag list built from mHistoryList. After mIvDelete
                // swaps in an empty adapter, no tags remain to click, even though this list is not
                // cleared.
                val keyword = mHistoryList[position].keyword
                // The keyword is passed explicitly, so the text field's contents are ignored for a
                // tag search.
                setKeyWords(keyword)
                return true
            }
        })
        findViewById<ImageView>(R.id.mIvBack).setOnClickListener(PreventShakeListener(this))
        findViewById<ImageView>(R.id.iv1).setOnClickListener(PreventShakeListener(this))
        findViewById<RelativeLayout>(R.id.mRlBackgroud).setOnClickListener(PreventShakeListener(this))
        // Any editor action triggers the search, not only the search key. Returning true consumes
        // the event.
        findViewById<AppCompatAutoCompleteTextView>(R.id.et_search).setOnEditorActionListener { v, actionId, event ->
            setKeyWords()
            true
        }
        findViewById<ImageView>(R.id.mIvDelete).setOnClickListener(PreventShakeListener(this))
        // Spinner data was built from mSearchBeanList in the same order, so the position picks the
        // matching option.
        findViewById<NiceSpinner>(R.id.niceSpinner).addOnItemClickListener { parent, view, position, id ->
            mSelectSearchBean = mSearchBeanList[position]
        }
    }

    /**
     * Clicks reach this method through the PreventShakeListener wrappers set in initEvent.
     */
    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.mIvBack, R.id.mRlBackgroud -> {
                // Both the back icon and the background close the screen without setting a result.
                onBackPressed()
            }
            R.id.iv1 -> {
                setKeyWords()
            }
            R.id.mIvDelete -> {
                // Removes every stored row for this type. Rows saved under other types are kept.
                LitePal.deleteAll(SearchBean::class.java, "type = ?", mType)
                val emptyList = ArrayList<String>()
                // An empty adapter replaces the old one, so the tags disappear from the screen at
                // once.
                findViewById<TagFlowLayout>(R.id.mTagFlowLayout).adapter = object : TagAdapter<String>(emptyList) {
                    override fun getView(parent: FlowLayout?, position: Int, t: String?): View {
                        val inflate = LayoutInflater.from(applicationContext).inflate(R.layout.base_item_search_histoty_recyclerview, findViewById(R.id.mTagFlowLayout), false)
                        if (inflate is TextView) {
                            inflate.text = t
                        }
                        return inflate
                    }
                }
                findViewById<TagFlowLayout>(R.id.mTagFlowLayout).adapter.notifyDataChanged()
            }
        }
    }

    private fun setKeyWords(keyword: String? = null) {
        // A keyword passed in from a tag takes precedence over the text field.
        val word = keyword ?: findViewById<AppCompatAutoCompleteTextView>(R.id.et_search).text.toString()
        // An empty word sets no result and saves nothing, but the screen still finishes, so the
        // caller receives the default cancelled result.
        if (word.isNotEmpty()) {
            // Falls back to "name" when no field is selected. Example: type "car", the user picks
            // Brand (position 1) and types "abc". The intent then carries keyword=abc and
            // parameters=brand, and a row (car, brand, abc) is saved.
            var searchType = "name"
            // 回传到调用方
            val intent = Intent()
            intent.putExtra("keyword", word)
            mSelectSearchBean?.let {
                intent.putExtra("parameters", it.parameters)
                searchType = it.parameters
            }
            // Result code 1 is the value of Activity.RESULT_FIRST_USER; the caller must check for
            // it.
            setResult(1, intent)
            // Saving is only queued here; finish() does not wait for it.
            saveHistory(word, searchType)
        }
        finish()
        // Called right after finish() so the closing animation is a fade.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
    }

    private fun saveHistory(keywords: String, pa: String) {
        BackgroundExecutor.getInstance().execute(Runnable {
            // The same guard as in initView, repeated on the worker thread before mType!! is used.
            if (mType.isNullOrBlank()) return@Runnable
            // The duplicate check uses only type and keyword. A keyword searched again under a
            // different field is not stored a second time, and the first field is kept.
            val historys = LitePal.where("type = ? and keyword = ?", mType, keywords).find(SearchBean::class.java)
            if (historys.isEmpty()) {
                // Stores this type, the field key used and the keyword, so initView can list it
                // next time.
                val searchBean = SearchBean(mType!!, "2", pa, keywords)
                searchBean.save()
            }
        })
    }


    /**
     * 填充下拉框，默认选中第一项
     */
    private fun setNiceSpinner() {
        // Titles in list order, so spinner positions line up with mSearchBeanList.
        val dataset = mSearchBeanList.map { it.title }
        // The first option is preselected to match the spinner's initial display. This needs a
        // non-empty list; every caller adds at least two entries first.
        mSelectSearchBean = mSearchBeanList[0]
        findViewById<NiceSpinner>(R.id.niceSpinner).attachDataSource(LinkedList(dataset))
    }
}
