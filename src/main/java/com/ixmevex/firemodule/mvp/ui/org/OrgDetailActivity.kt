/*
 * Builds a detail screen for many kinds of record, chosen by the type held in BaseDetailActivity.
 * initLayoutContent sets the title and tabs. When the type has an entry in detailUrls and the id
 * extra is positive, it requests the record from that endpoint; otherwise it shows the passed bean
 * or tree node. Every display goes through whenShown, so rows are set only once the first tab has
 * started. showRows turns a record into labelled AddBean rows for its type. For device, fireDevice
 * and patrol, showRows attaches a tag handler given this activity, which offers showLocationOnMap,
 * showDetailItem and loginBeanOf. flClick opens another module's add form with the record.
 */
package com.ixmevex.firemodule.mvp.ui.org

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.ixmevex.basemodule.bean.AddBean
import com.ixmevex.basemodule.bean.Auth
import com.ixmevex.basemodule.bean.BaseData
import com.ixmevex.basemodule.bean.LoginBean
import com.ixmevex.basemodule.mvp.ui.common.MapActivity
import com.ixmevex.basemodule.utils.DialogUtils
import com.ixmevex.firemodule.R
import com.ixmevex.firemodule.bean.FireBean
import com.ixmevex.firemodule.mvp.ui.base.BaseDetailActivity
import com.ixmevex.firemodule.mvp.ui.base.BaseRecyclerFragment
import java.io.Serializable

/**
 * The detail of a record of the organisation side (extras type, id, bean, auth): a unit
 * (unitManage), a device, a fire facility (fireDevice), a patrol point, a pipeline, a sewer cover,
 * a department, a user or a device group; and, through the routes of the subclasses, an alarm log
 * entry, a linkage, an alarm or monitor point, a hidden danger, a danger a check reported
 * (reportDanger), a device or map group (the passed tree node) and a community record (village
 * ... room, member). Records with a detail endpoint are loaded again by id, the others show the
 * passed bean; a device has a second tab of the functions its category offers
 * (BaseRecyclerFragment "device_function": protect, calls, tunnel, sensor data). Tapping a
 * device, facility or patrol point row answers through its tag handler (the unit, the place on the
 * map, a phone, a long value, the parent device, the offline map). A page menu action other than
 * edit and delete opens the form of its module with the record (派发工单).
 */
@Route(path = "/fire/org/detail")
open class OrgDetailActivity : BaseDetailActivity() {

    /**
     * Types without an entry in detailUrls, such as device, department, userManage or group, are
     * never fetched by id and always come from the passed extras.
     */
    companion object {
        /** Opens the detail of the unit id. */
        fun openOrgById(activity: Activity, id: Int) {
            // The id goes in as an int extra with type unitManage, which has a detailUrls entry,
            // so the opened screen loads the unit from the server when the id is positive.
            ARouter.getInstance().build("/fire/org/detail")
                    .withInt("id", id)
                    .withString("type", "unitManage")
                    .navigation()
        }

        /** The endpoint each type's record is loaded from by id. */
        private val detailUrls = mapOf(
                "unitManage" to "user/org/getOrgInfo",
                "patrol" to "patrol/patrol/getPatrolInfo",
                "fireDevice" to "patrol/patrol/getPatrolFacilitiesInfo",
                "pipeline" to "pipeline/pipeline/getPipelineInfo",
                "sewerCover" to "pipeline/pipeline/getSewerCoverInfo",
                "alarmPoint" to "alarm/alarm/getAlarmPointDetail",
                "monitorPoint" to "alarm/monitor/getMonitorPointDetail",
                "hideDangeManage" to "patrol/patrol/getDangerDetail",
                "reportDanger" to "patrol/check/getReportDetail",
                "pt" to "map/total/getMemberInfo")
    }

    /**
     * Types missing from this map, such as villageList, roomList or pt, fall back to the generic
     * fire_detail title.
     */
    private val titles = mapOf(
            "unitManage" to R.string.base_unit_detail, "device" to R.string.fire_device_detail,
            "fireDevice" to R.string.fire_facilities_details, "patrol" to R.string.fire_patrol_detail,
            "pipeline" to R.string.fire_pipeline_detail, "sewerCover" to R.string.fire_sewer_cover_detail,
            "department" to R.string.fire_department_detail, "userManage" to R.string.fire_user_detail,
            "alarmLog" to R.string.fire_alarm_detail, "alarmLinkage" to R.string.fire_linkage_detail,
            "alarmPoint" to R.string.fire_point_detail, "monitorPoint" to R.string.fire_point_detail,
            "hideDangeManage" to R.string.fire_danger_detail, "group" to R.string.fire_group_detail,
            "mapGroup" to R.string.fire_group_detail, "reportDanger" to R.string.fire_danger_detail)

    override fun initLayoutContent(extra: Serializable) {
        findViewById<TextView>(R.id.tvTitle).text = getString(titles[type] ?: R.string.fire_detail)
        // The rows tab is always the first fragment; whenShown and showRows both reach it as
        // fragments[0].
        fragments.add(fragment<BaseRecyclerFragment>("type" to "unit_show"))
        if (type == "device") {
            // a device's second tab: what can be done with it (its category's functions)
            fragments.add(fragment<BaseRecyclerFragment>("type" to "device_function", "bean" to bean))
            // The tab titles are given in the same order as the fragments list.
            showTabs(arrayOf(getString(R.string.base_basic_msg), getString(R.string.fire_device_function)), fragments)
        } else {
            showTabs(arrayOf(getString(R.string.base_basic_msg)), fragments)
        }
        val url = detailUrls[type]
        // A missing id reads as 0, so it falls to the else branch. For example, type patrol with
        // id 12 requests patrol/patrol/getPatrolInfo, while patrol with no id shows the passed
        // bean.
        if (url != null && intent.getIntExtra("id", 0) > 0) {
            requestData(url)
        } else {
            // The same "bean" extra is read here as a BaseData tree node.
            val node = intent.getSerializableExtra("bean") as? BaseData
            // The FireBean is tried first and the node only when that is null; if both are null,
            // the rows tab stays empty.
            whenShown { bean?.let { showRows(it) } ?: node?.let { showNode(it) } }
        }
    }

    override fun initDetail(fireBean: FireBean) {
        // The record may arrive before the rows tab has started, so it goes through whenShown like
        // the passed bean does.
        whenShown { showRows(fireBean) }
    }

    override fun flClick(bean: Auth) {
        // The route is built from the Auth's module; for example, module patrol opens
        // "/fire/patrol/add" with the auth and the current record.
        ARouter.getInstance().build("/fire/${bean.module}/add")
                .withSerializable("auth", bean)
                .withSerializable("bean", this.bean)
                .navigation()
    }

    /** A group of a tree (device or map group): its name. */
    private fun showNode(node: BaseData) {
        (fragments[0] as BaseRecyclerFragment).setAddBeanData(arrayListOf(AddBean(getString(R.string.base_name), node.title ?: "", null)))
    }

    /** Runs block once the rows tab has its views. */
    private fun whenShown(block: () -> Unit) {
        // This is always the rows tab, the one added first in initLayoutContent.
        val tab = fragments[0]
        // If the tab has already started, the block runs at once; otherwise it waits for the tab's
        // next ON_START.
        if (tab.lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
            block()
            return
        }
        tab.lifecycle.addObserver(object : LifecycleEventObserver {
            override fun onStateChanged(source: androidx.lifecycle.LifecycleOwner, event: Lifecycle.Event) {
                if (event == Lifecycle.Event.ON_START) {
                    // The observer is removed before the block runs, so a later restart of the tab
                    // does not run it again.
                    tab.lifecycle.removeObserver(this)
                    block()
                }
            }
        })
    }

    /**
     * The order of the addDetailItem calls below is the order of the rows on screen.
     */
    private fun showRows(bean: FireBean) {
        val list = ArrayList<AddBean>()
        // Rows given this link colour and a trailing key are the ones the tag handlers below react
        // to, and the key tells which row it is.
        val link = ContextCompat.getColor(applicationContext, R.color.base_colorPrimary)
        when (type) {
            "unitManage" -> {
                addDetailItem(bean.name, list, getString(R.string.base_unit_name))
                addDetailItem(bean.orgnature_name, list, getString(R.string.base_org_nature))
                addDetailItem(bean.adminor, list, getString(R.string.base_adminor))
                addDetailItem(bean.adminor_phone, list, getString(R.string.base_adminor_phone))
                addDetailItem(bean.orgtype_name, list, getString(R.string.base_org_type))
                addDetailItem(bean.industy_name, list, getString(R.string.base_belong_industy))
                addDetailItem(bean.p_name, list, getString(R.string.fire_p_org))
                addDetailItem(bean.address, list, getString(R.string.base_address_detail))
                addDetailItem(bean.remark, list, getString(R.string.base_remark))
            }
            "device" -> {
                // fullname is preferred over name, so a device with both shows its fullname.
                addDetailItem(bean.fullname ?: bean.name, list, getString(R.string.base_name))
                addDetailItem(bean.uuid, list, getString(R.string.base_uuid), link, "uuid")
                addDetailItem(bean.flag, list, getString(R.string.base_flag), link, "flag")
                addDetailItem(bean.orgname, list, getString(R.string.base_belong_org), link, "orgname")
                addDetailItem(bean.category_name, list, getString(R.string.base_device_category))
                addDetailItem(bean.sub_category_name, list, getString(R.string.base_small_category))
                addDetailItem(bean.p_flag_name, list, getString(R.string.base_p_flag), link, "p_flag_name")
                addDetailItem(bean.address, list, getString(R.string.base_address), link, "address")
                addDetailItem(bean.tag, list, getString(R.string.base_tag), link, "tag")
                // When sbOwners is null, both owner phone rows receive null values.
                addDetailItem(bean.sbOwners?.ownerMobile, list, getString(R.string.fire_owner_phone), link, "ownerMobile")
                addDetailItem(bean.sbOwners?.emergencyMobile, list, getString(R.string.fire_emergency_mobile), link, "emergencyMobile")
            }
            "fireDevice" -> {
                addDetailItem(bean.patrol_type_name, list, getString(R.string.base_base_fighting_device_type))
                addDetailItem(bean.code, list, getString(R.string.base_code), link, "code")
                addDetailItem(bean.orgname, list, getString(R.string.base_belong_org), link, "orgname")
                addDetailItem(bean.standard, list, getString(R.string.base_point_standard))
                // The point is passed under the key "address", like the device's address row.
                addDetailItem(bean.point, list, getString(R.string.base_address_detail), link, "address")
                addDetailItem(bean.director_name, list, getString(R.string.base_director))
                addDetailItem(bean.tag, list, getString(R.string.base_tag), link, "tag")
            }
            "patrol" -> {
                addDetailItem(bean.name, list, getString(R.string.base_name))
                addDetailItem(bean.code, list, getString(R.string.base_code))
                addDetailItem(bean.orgname, list, getString(R.string.base_belong_org), link, "orgname")
                addDetailItem(bean.point_type_name, list, getString(R.string.base_point_type))
                addDetailItem(bean.point_level_name, list, getString(R.string.base_point_level))
                addDetailItem(bean.point, list, getString(R.string.base_address_detail), link, "address")
                addDetailItem(bean.tag, list, getString(R.string.base_tag), link, "tag")
                addDetailItem(bean.offmap_name, list, getString(R.string.base_img), link, "offmap_name")
                addDetailItem(bean.remark, list, getString(R.string.base_remark))
            }
            "pipeline" -> {
                addDetailItem(bean.name, list, getString(R.string.fire_pipeline_name))
                // orgname is used, with org_name as the fallback when orgname is null.
                addDetailItem(bean.orgname ?: bean.org_name, list, getString(R.string.base_belong_org))
                addDetailItem(bean.t_name, list, getString(R.string.base_type))
                addDetailItem(bean.material_name, list, getString(R.string.fire_material_quality))
                addDetailItem(bean.i_radius, list, getString(R.string.fire_i_radius))
                addDetailItem(bean.address, list, getString(R.string.base_address))
                addDetailItem(bean.remark, list, getString(R.string.base_remark))
            }
            "sewerCover" -> {
                addDetailItem(bean.code, list, getString(R.string.fire_serial_number))
                addDetailItem(bean.pipeline_name, list, getString(R.string.fire_belong_pipeline))
                addDetailItem(bean.t_name, list, getString(R.string.base_type))
                addDetailItem(bean.material_name, list, getString(R.string.fire_material_quality))
                addDetailItem(bean.depth, list, getString(R.string.fire_depth_sewer_cover))
                addDetailItem(bean.term, list, getString(R.string.fire_check_term))
                addDetailItem(bean.address, list, getString(R.string.base_address_detail))
            }
            "userManage" -> {
                addDetailItem(bean.username ?: bean.name, list, getString(R.string.base_user_name))
                addDetailItem(bean.mobile, list, getString(R.string.base_mobile_number))
                addDetailItem(bean.email, list, getString(R.string.base_email))
                addDetailItem(bean.orgname, list, getString(R.string.base_belong_org))
                addDetailItem(bean.departmentname, list, getString(R.string.base_department))
                addDetailItem(bean.rolename, list, getString(R.string.base_belong_role))
            }
            "alarmLog" -> {
                addDetailItem(bean.fullname ?: bean.name, list, getString(R.string.base_alarm_device))
                addDetailItem(bean.event_name, list, getString(R.string.base_alarm_event))
                addDetailItem(bean.time, list, getString(R.string.base_alarm_time))
                // Only status "1" reads as handled; null or any other value reads as not handled.
                addDetailItem(getString(if (bean.status == "1") R.string.fire_handled else R.string.fire_no_handle),
                        list, getString(R.string.fire_hanle_status))
                addDetailItem(bean.orgname, list, getString(R.string.base_belong_org))
            }
            "alarmLinkage" -> {
                addDetailItem(bean.fullname, list, getString(R.string.base_device))
                addDetailItem(bean.event_name, list, getString(R.string.fire_event_name))
                // The responses are joined by commas, each one by response_name, else response,
                // else "". For example, entries with names A and B give "A,B".
                addDetailItem(bean.response?.joinToString(",") { it.response_name ?: it.response ?: "" },
                        list, getString(R.string.fire_response_event))
                addDetailItem(bean.orgname, list, getString(R.string.base_belong_org))
            }
            "alarmPoint", "monitorPoint" -> {
                addDetailItem(bean.name, list, getString(R.string.base_name))
                addDetailItem(bean.orgname, list, getString(R.string.base_belong_org))
                addDetailItem(bean.t_name, list, getString(R.string.base_point_type))
                // Only isalarm "1" reads as alarm; anything else, including null, reads as normal.
                addDetailItem(getString(if (bean.isalarm == "1") R.string.base_alarm else R.string.base_normal),
                        list, getString(R.string.fire_alarm_status))
                addDetailItem(bean.remark, list, getString(R.string.base_remark))
            }
            "hideDangeManage" -> {
                addDetailItem(bean.name, list, getString(R.string.base_name))
                addDetailItem(bean.orgname, list, getString(R.string.base_belong_org))
                addDetailItem(bean.cat_name, list, getString(R.string.fire_danger_type))
                addDetailItem(bean.level_name, list, getString(R.string.fire_danger_level))
                addDetailItem(bean.status_name, list, getString(R.string.fire_danger_status))
                addDetailItem(bean.create_time, list, getString(R.string.fire_create_time))
                addDetailItem(bean.remark, list, getString(R.string.base_remark))
            }
            "villageList", "buildList", "floorList", "roomList", "pt" -> {
                addDetailItem(bean.name, list, getString(R.string.base_name))
                // Only pt gets the sex and mobile rows; the other community levels show name and
                // address only.
                if (type == "pt") {
                    addDetailItem(bean.sex_name, list, getString(R.string.base_sex))
                    addDetailItem(bean.mobile, list, getString(R.string.base_mobile_number))
                }
                addDetailItem(bean.address, list, getString(R.string.base_address))
            }
            "reportDanger" -> {
                addDetailItem(bean.name, list, getString(R.string.base_name))
                addDetailItem(bean.orgname, list, getString(R.string.base_belong_org))
                addDetailItem(bean.level_name, list, getString(R.string.fire_danger_level))
                addDetailItem(bean.content, list, getString(R.string.base_describe))
                addDetailItem(bean.create_time, list, getString(R.string.fire_report_time))
            }
            else -> {
                // This branch covers types with no case above, such as department, group or
                // mapGroup, using the name or else the title.
                addDetailItem(bean.name ?: bean.title, list, getString(R.string.base_name))
                addDetailItem(bean.orgname, list, getString(R.string.base_belong_org))
                addDetailItem(bean.remark, list, getString(R.string.base_remark))
            }
        }
        // The rows replace whatever the tab showed before.
        val tab = fragments[0] as BaseRecyclerFragment
        tab.setAddBeanData(list)
        // Only these three types get a click handler; rows of other types are not clickable from
        // here.
        when (type) {
            "device" -> tab.setItemClickListener(DeviceContentTagHandler(tab, this, list, bean))
            "fireDevice" -> tab.setItemClickListener(FireDeviceTagHandler(tab, this, list, bean))
            "patrol" -> tab.setItemClickListener(PatrolContentTagHandler(tab, this, list, bean))
        }
    }

    /** The point on the map screen. */
    fun showLocationOnMap(lat: String?, lng: String?) {
        // MapActivity gets type 1 and a map holding title, lat and lng. The title is the record's
        // name, else its code, else "".
        startActivity(Intent(this, MapActivity::class.java)
                .putExtra("type", 1)
                .putExtra("bean", hashMapOf("title" to (bean?.name ?: bean?.code ?: ""), "lat" to lat, "lng" to lng)))
    }

    /** A value too long for its row, in full. */
    fun showDetailItem(title: String, value: String?) {
        // A null value shows as an empty message, and the only button just closes the dialog.
        DialogUtils.showPositiveDialog(this, title, value ?: "", DialogInterface.OnClickListener { dialog, _ -> dialog.dismiss() })
    }

    /**
     * Exposes the base class's login bean through a public method, so objects given this activity
     * can read it.
     */
    fun loginBeanOf(): LoginBean? = getLoginBean()
}
