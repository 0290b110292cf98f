/*
 * Fills the shared detail screen for a work record. initLayoutContent sets the title, adds one
 * recycler tab of type unit_show under the basic info label, and requests the record from
 * patrol/work/getWorkInfo. The loaded record comes back through initDetail, which turns its fields
 * into labelled rows for that tab. flClick sends every action button it receives to the person
 * form, with the button's Auth and the loaded record.
 */
package com.ixmevex.firemodule.mvp.ui.person

import android.widget.TextView
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.ixmevex.basemodule.bean.AddBean
import com.ixmevex.basemodule.bean.Auth
import com.ixmevex.firemodule.R
import com.ixmevex.firemodule.bean.FireBean
import com.ixmevex.firemodule.mvp.ui.base.BaseDetailActivity
import com.ixmevex.firemodule.mvp.ui.base.BaseRecyclerFragment
import java.io.Serializable

/**
 * The detail of one of the user's works (type myWork; extras id, bean, auth), loaded by id. The
 * page's actions other than edit and delete (the reply) open the person form with the work.
 */
@Route(path = "/fire/person/detail")
class PersonDetailActivity : BaseDetailActivity() {

    override fun initLayoutContent(extra: Serializable) {
        findViewById<TextView>(R.id.tvTitle).text = getString(R.string.fire_work_detail)
        // initDetail reads fragments[0], so this tab must stay the first fragment added.
        fragments.add(fragment<BaseRecyclerFragment>("type" to "unit_show"))
        showTabs(arrayOf(getString(R.string.base_basic_msg)), fragments)
        requestData("patrol/work/getWorkInfo")
    }

    override fun initDetail(fireBean: FireBean) {
        val list = ArrayList<AddBean>()
        // Rows appear in call order. The name falls back to title, and the type to worktype_name,
        // when the first field is null.
        addDetailItem(fireBean.name ?: fireBean.title, list, getString(R.string.base_name))
        addDetailItem(fireBean.t_name ?: fireBean.worktype_name, list, getString(R.string.fire_work_type))
        addDetailItem(fireBean.worklevel_name, list, getString(R.string.fire_work_level))
        addDetailItem(fireBean.deadline, list, getString(R.string.fire_deadline))
        addDetailItem(fireBean.content, list, getString(R.string.fire_work_content))
        addDetailItem(fireBean.creater_name, list, getString(R.string.fire_work_creater))
        addDetailItem(fireBean.starttime, list, getString(R.string.base_start_time))
        addDetailItem(fireBean.address, list, getString(R.string.base_address))
        addDetailItem(fireBean.remark, list, getString(R.string.base_remark))
        (fragments[0] as BaseRecyclerFragment).setAddBeanData(list)
    }

    override fun flClick(bean: Auth) {
        // this.bean is the screen's loaded record, not the tapped Auth, which arrives as the
        // parameter named bean.
        ARouter.getInstance().build("/fire/person/add")
                .withSerializable("auth", bean)
                .withSerializable("bean", this.bean)
                .navigation()
    }
}
