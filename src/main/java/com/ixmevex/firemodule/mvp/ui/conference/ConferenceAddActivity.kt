/*
 * Builds and checks a conference form whose rows depend on the page's url_value. The template page
 * shows name, meeting type and a list of invited devices, and the edit page shows name, content
 * and speaker. initBaseView adds the rows, otherHandler opens a picker or an input dialog for a
 * tapped row, and initBaseCheckInput checks the values and writes them into the request map. The
 * device list widget is kept in mLinearLayout so the check step can read its adapter rows back,
 * and the two listener classes edit those same rows.
 */
package com.ixmevex.firemodule.mvp.ui.conference

import android.util.ArrayMap
import android.view.View
import com.alibaba.android.arouter.facade.annotation.Route
import com.ixmevex.basemodule.bean.AddBean
import com.ixmevex.basemodule.bean.BaseCommonBean
import com.ixmevex.basemodule.bean.PreventShakeListener
import com.ixmevex.basemodule.widget.LinerLayoutWidget
import com.ixmevex.firemodule.R
import com.ixmevex.firemodule.mvp.ui.base.BaseAddActivity

/*
 * 会议模板设置 / 会议编辑的表单界面
 */
@Route(path = "/fire/conference/add")
class ConferenceAddActivity : BaseAddActivity() {

    /**
     * Created on first use by findViewCached and maps view ids to the views found for them.
     */
    private var viewCache: HashMap<Int, View?>? = null

    /**
     * A url_value other than the two handled pages adds no rows.
     */
    override fun initBaseView(list: ArrayList<AddBean>) {
        when (pageAuth.url_value) {
            "broad/conference/settemplate" -> {
                var s = fireBean?.name
                addBean(
                    "name", s,
                    list, getString(R.string.base_name),
                    fireBean?.name ?: getString(R.string.base_click_add_name),
                    true
                )

                // A missing type defaults to the value "all", shown with the video-and-audio
                // label.
                s = fireBean?.t ?: "all"
                addBean(
                    "t", s, list, getString(R.string.fire_meeting_type),
                    fireBean?.t_name ?: getString(R.string.fire_video_audio),
                    true
                )

                // The device list starts from the members already saved on fireBean, so editing a
                // template shows its earlier invitations.
                val widget = LinerLayoutWidget(
                    applicationContext,
                    "0"
                )
                widget.setTheTitle(getString(R.string.fire_invite_meeting_device))
                val layout = R.layout.base_item_invite_broad_member_recyclerview
                val l = arrayListOf<BaseCommonBean>()
                fireBean?.also { b ->
                    b.members?.also {
                        if (it.isNotEmpty()) {
                            l.addAll(fireBean?.members!!.map {
                                // The row name uses v_name, then a_name, then an empty string; for
                                // example, a null v_name with a_name "Hall" gives "Hall".
                                var name = it.v_name
                                if (null == name) name = it.a_name
                                if (null == name) name = ""
                                BaseCommonBean(
                                    "1",
                                    name, flag = it.a, uuid = it.v
                                )
                            })
                        }
                    }
                }
                widget.setData(layout, l)
                // Child clicks pass through PreventShakeListener before reaching
                // DeleteMemberClickListener, and the add button opens the device invite screen.
                widget.mAdapter?.setOnItemChildClickListener(
                    PreventShakeListener(DeleteMemberClickListener(widget))
                )
                widget.setAddListener(InviteDeviceClickListener(widget, this))
                mLinearLayout = widget
                // mLinearLayout must be set first, since it is read back here and the non-null
                // assertion throws if nothing was stored.
                addWidget(mLinearLayout!!)
            }
            "broad/conference/editconference" -> {
                var s = fireBean?.name
                addBean(
                    "name", s, list, getString(R.string.base_name),
                    fireBean?.name ?: getString(R.string.base_click_add_name),
                    true
                )

                s = fireBean?.content
                addBean(
                    "content", s, list, getString(R.string.fire_meeting_content),
                    fireBean?.content ?: "",
                    true
                )

                s = fireBean?.talker
                addBean(
                    "talker", s, list, getString(R.string.fire_main_speaker),
                    fireBean?.talker ?: "",
                    true
                )
            }
        }
    }

    override fun otherHandler(data: AddBean) {
        // The base handling runs first; then "t" opens a bottom sheet, and "content" and "talker"
        // open an input dialog keyed by their tag.
        super.otherHandler(data)
        when (data.tag) {
            "t" -> bottomSheetDialog("39", data)
            "content", "talker" -> inputDialog(
                data, arrayOf(""),
                data.tag
            )
        }
    }

    /**
     * Returns false as soon as checkFieldEmpty reports true for a required tag, so the later
     * checks and map filling are skipped. Otherwise it returns true, and an unknown url_value
     * leaves map untouched.
     */
    override fun initBaseCheckInput(
        map: ArrayMap<String, String?>,
        url: String?
    ): Boolean {
        when (pageAuth.url_value) {
            "broad/conference/settemplate" -> {
                if (checkFieldEmpty("name", getString(R.string.base_plz_add_name))) return false
                if (checkFieldEmpty("t", getString(R.string.fire_plz_select_meeting_type))) return false
                val widget = mLinearLayout
                val l = widget?.mAdapter?.data
                if (null != l) {
                    if (l.isNotEmpty()) {
                        // Each device row becomes three indexed keys, such as members[0][a],
                        // members[0][v] and members[0][u]. A flag "12_3" gives u "12", a flag
                        // without "_" is used whole, a null flag gives null, and an empty or
                        // missing list adds no keys.
                        l.forEachIndexed { index, c ->
                            map["members[$index][a]"] = c.flag
                            map["members[$index][v]"] = c.uuid
                            // u 取 flag 中第一个 "_" 之前的部分
                            map["members[$index][u]"] = c.flag?.split("_")?.get(0)
                        }
                    }
                }

                // Copies only the form rows whose value is non-null, so a row without a value
                // sends no key.
                itemMap.forEach {
                    val k = it.key
                    val v = it.value
                    v?.value?.let { it1 -> map.put(k, it1) }
                }
            }
            "broad/conference/editconference" -> {
                if (checkFieldEmpty("name", getString(R.string.fire_theme_meeting_cannot_empty))) return false
                if (checkFieldEmpty("content", getString(R.string.fire_content_meeting_cannot_empty))) return false
                if (checkFieldEmpty("talker", getString(R.string.fire_meeting_speaker_cannot_empty))) return false

                itemMap.forEach {
                    val k = it.key
                    val v = it.value
                    v?.value?.let { it1 -> map.put(k, it1) }
                }
            }
        }
        return true
    }

    /**
     * Looks a view up once and reuses it after that; a null result is stored but looked up again
     * on the next call, because get also returns null for it.
     */
    fun findViewCached(i: Int): View? {
        if (viewCache == null) viewCache = hashMapOf()
        var view = viewCache?.get(i)
        if (null == view) {
            view = findViewById(i)
            viewCache?.put(i, view)
        }
        return view
    }
}
