/*
 * Holds one record from any list or detail endpoint of the module in a single wide class. Every
 * server field is nullable and defaults to null, so code reading a record must expect null for
 * anything its endpoint did not send. Only status, isonline, customCheck, out and input are var;
 * the rest are set by parsing and then only read.
 */
package com.ixmevex.firemodule.bean

import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName
import com.ixmevex.basemodule.bean.AddBean
import com.ixmevex.basemodule.bean.MainDict
import java.io.Serializable

/**
 * The common record of the fire module (unit, device, point, facility, person, meeting, ...): each
 * list and detail endpoint fills the fields it has and leaves the rest null.
 */
class FireBean : Serializable {
    /**
     * id is an Int, while the other ids such as org_id, p_id, pid, point_id and f_id are strings,
     * so convert one side before comparing, e.g. id.toString() == point_id.
     */
    val id: Int? = null
    val wgid: Int? = null
    /**
     * Without SerializedName, Gson matches JSON keys to property names exactly, so camelCase
     * fields like this one need camelCase keys and snake_case fields need snake_case ones;
     * renaming a property leaves it null.
     */
    val commitStatus: Int? = null
    val deviceLimit: Int? = null
    val map_group: Int? = null
    val memberId: Int? = null
    val broad_type: Int? = null
    /**
     * protected is a modifier keyword, not a hard one, so Kotlin accepts it as a property name.
     */
    val protected: Int? = null
    val name: String? = null
    val title: String? = null
    val t: String? = null
    val t_name: String? = null
    /**
     * status can be reassigned in place, unlike the other text fields, and every holder of this
     * same object sees the new value.
     */
    var status: String? = null
    val content: String? = null
    val talker: String? = null
    /**
     * starttime and endtime are strings here, unlike the Long seconds of DetailArrayBean, so they
     * must be parsed before any time arithmetic and may be null.
     */
    val starttime: String? = null
    val endtime: String? = null
    val creater_name: String? = null
    val worktype_name: String? = null
    val worklevel_name: String? = null
    val deadline: String? = null
    val result_name: String? = null
    val c_admin: String? = null
    val c_group: String? = null
    val c_videolive: String? = null
    val c_audiolive: String? = null
    val c_data: String? = null
    val uuid: String? = null
    val flag: String? = null
    val fullname: String? = null
    val code: String? = null
    val org_id: String? = null
    val org_name: String? = null
    val orgname: String? = null
    val p_id: String? = null
    val p_name: String? = null
    val pid: String? = null
    val p_flag: String? = null
    val p_flag_name: String? = null
    val lat: String? = null
    val lng: String? = null
    val zoom: String? = null
    val address: String? = null
    val tag: String? = null
    val remark: String? = null
    val img: String? = null
    val original_img: String? = null
    /**
     * Gson hands this field to JsonTextAdapter instead of reading it as a plain string, so what
     * points holds is whatever that adapter produces.
     */
    @JsonAdapter(JsonTextAdapter::class)
    val points: String? = null
    /**
     * Fields come in x and x_name pairs, e.g. province and province_name; they are separate
     * strings and nothing here keeps a pair in step.
     */
    val province: String? = null
    val province_name: String? = null
    val city: String? = null
    val city_name: String? = null
    val area: String? = null
    val area_name: String? = null
    val county: String? = null
    val county_name: String? = null
    val material: String? = null
    val material_name: String? = null
    val i_radius: String? = null
    val h: String? = null
    val belong: String? = null
    val belong_name: String? = null
    val belong_org: String? = null
    val adminor: String? = null
    val adminor_phone: String? = null
    val adminor_id: String? = null
    val adminor_name: String? = null
    val orgnature: String? = null
    val orgnature_name: String? = null
    val xf_adminor: String? = null
    val xf_adminor_phone: String? = null
    val orgclassify: String? = null
    val orgclassify_name: String? = null
    val xfdepart: String? = null
    val xfdepart_name: String? = null
    val isbloc: String? = null
    val wborg: String? = null
    val wborg_name: String? = null
    val xzdepart: String? = null
    val xzdepart_name: String? = null
    val orgtype: String? = null
    val orgtype_name: String? = null
    val industy: String? = null
    val industy_name: String? = null
    val grid: String? = null
    val grid_name: String? = null
    val lake: String? = null
    val lake_name: String? = null
    val orgattr_name: String? = null
    val xzrange: String? = null
    val patrol_type: String? = null
    val patrol_type_name: String? = null
    val standard: String? = null
    val point: String? = null
    val point_id: String? = null
    val f_id: String? = null
    val director: String? = null
    val director_name: String? = null
    val point_type: String? = null
    val point_type_name: String? = null
    val point_level: String? = null
    val point_level_name: String? = null
    val offmap: String? = null
    val offmap_name: String? = null
    val offmap_img: String? = null
    val map_name: String? = null
    val map_img: String? = null
    val map_group_name: String? = null
    val endDate: String? = null
    val category: String? = null
    val category_name: String? = null
    val sub_category: String? = null
    val sub_category_name: String? = null
    val trans_type: String? = null
    val trans_type_name: String? = null
    val platform_type: String? = null
    val platform_type_name: String? = null
    val cj: String? = null
    val cj_name: String? = null
    val xh: String? = null
    val xh_name: String? = null
    val offalarm: String? = null
    val pipeline_id: String? = null
    val pipeline_name: String? = null
    val term: String? = null
    val depth: String? = null
    val imei: String? = null
    val nextcode: String? = null
    /**
     * distance is a string here, while MapMarker's distance is a nullable number that
     * NearbyItemAdapter formats, so the two are not interchangeable.
     */
    val distance: String? = null
    val username: String? = null
    val mobile: String? = null
    val email: String? = null
    val wxnum: String? = null
    val qqnum: String? = null
    val department: String? = null
    val departmentname: String? = null
    val role: String? = null
    val rolename: String? = null
    val avatar: String? = null
    /**
     * isalarm and ischeck are flag strings, not booleans, so test them by comparing text.
     */
    val isalarm: String? = null
    val ischeck: String? = null
    val plat: String? = null
    val checkCommitText: String? = null
    val picture: String? = null
    val member_name: String? = null
    val brand: String? = null
    val carmodel: String? = null
    val dangwei_name: String? = null
    val pailiang_name: String? = null
    val power_name: String? = null
    val sex_name: String? = null
    val age: String? = null
    val attr_name: String? = null
    val member_type_name: String? = null
    val native_place_name: String? = null
    val zzmm_name: String? = null
    val work: String? = null
    val work_address: String? = null
    val bzAdminor: String? = null
    val bzAdminorPhone: String? = null

    /** "1" online, "0" offline; updated from device online pushes */
    var isonline: String? = null

    /** selection state in multi-select lists */
    var customCheck: Boolean = false

    /**
     * When absent these lists are null, not empty, so iterate through orEmpty() or after a null
     * check.
     */
    val members: ArrayList<MeetingMembers>? = null
    /**
     * devices holds full FireBean records, so a detail can contain child records of this same
     * type.
     */
    val devices: ArrayList<FireBean>? = null
    /** a patrol plan's facilities and monitor points */
    val facilities: ArrayList<FireBean>? = null
    val monitors: ArrayList<FireBean>? = null
    /**
     * out and input can be replaced, unlike the other lists, and each of their items keeps its own
     * selection in isCheck.
     */
    var out: ArrayList<FastBroadInAndOut>? = null
    var input: ArrayList<FastBroadInAndOut>? = null
    val maps: ArrayList<String>? = null

    /** Alarm points: the short name; alarm logs and linkages: the event and the time; linkages: their responses. */
    val shortname: String? = null
    val event_name: String? = null
    val time: String? = null
    val response: ArrayList<ResponseBean>? = null

    /** Hidden dangers: the names of their type, level and status, and when they were found. */
    val cat_name: String? = null
    val level_name: String? = null
    val status_name: String? = null
    val create_time: String? = null

    val group: ArrayList<Group>? = null
    val plats: ArrayList<Plat>? = null
    val adminArea: ArrayList<MainDict>? = null
    val wgorg: ArrayList<AddBean>? = null
    /**
     * sense maps strings to strings; get returns null for a key the response did not include.
     */
    val sense: HashMap<String, String>? = null
    val sbOwners: SbOwners? = null
    val ext: Ext? = null

    /**
     * Group and Plat take non-null values in their constructors, unlike SbOwners and Ext, whose
     * fields all default to null.
     */
    class Group(val id: Int, val title: String) : Serializable

    class Plat(val code: String, val name: String) : Serializable

    class SbOwners : Serializable {
        /**
         * SerializedName binds the snake_case JSON key to the camelCase property, so the property
         * can be renamed freely but the key string must match the response exactly.
         */
        @SerializedName("owner_name") val ownerName: String? = null
        @SerializedName("owner_mobile") val ownerMobile: String? = null
        @SerializedName("emergency_name") val emergencyName: String? = null
        @SerializedName("emergency_mobile") val emergencyMobile: String? = null
    }

    /** the extra attributes of a unit (ext[...] fields of the add form) */
    class Ext : Serializable {
        val aq_admin: String? = null
        val aq_admin_phone: String? = null
        val zgzh: String? = null
        val zgzdq: String? = null
        val zzjg: String? = null
        val zcdz: String? = null
        val qy_phone: String? = null
        val qy_cz: String? = null
        /**
         * guimo, jyzt, yyzz, jjlx, lsgx and aqlx each have a _name partner, paired as loosely as
         * the outer record's fields.
         */
        val guimo: String? = null
        val guimo_name: String? = null
        val jyzt: String? = null
        val jyzt_name: String? = null
        val membercnt: String? = null
        val gszch: String? = null
        val yyzz: String? = null
        val yyzz_name: String? = null
        val shxydm: String? = null
        val hysm: String? = null
        val tcsj: String? = null
        val zczj: String? = null
        val mj: String? = null
        val jjlx: String? = null
        val jjlx_name: String? = null
        val lsgx: String? = null
        val lsgx_name: String? = null
        val dzb: String? = null
        val dyrs: String? = null
        val gmys: String? = null
        val lqgb: String? = null
        val isimportant: String? = null
        val dxsl: String? = null
        val fgr: String? = null
        val aqlx: String? = null
        val aqlx_name: String? = null
        val whqy: String? = null
        val zdwxy: String? = null
        val schmd: String? = null
        val scsf: String? = null
        val zycp: String? = null
        val zyscgy: String? = null
    }
}
