package com.ixmevex.firemodule.bean

import com.google.gson.annotations.SerializedName
import com.ixmevex.basemodule.bean.AddBean
import com.ixmevex.basemodule.bean.MainDict
import java.io.Serializable

/**
 * The common record of the fire module (unit, device, point, facility, person, meeting, ...): each
 * list and detail endpoint fills the fields it has and leaves the rest null.
 */
class FireBean : Serializable {
    var id: Int? = null
    var wgid: Int? = null
    var commitStatus: Int? = null
    var deviceLimit: Int? = null
    var map_group: Int? = null
    var memberId: Int? = null
    var broad_type: Int? = null
    var protected: Int? = null
    var name: String? = null
    var title: String? = null
    var t: String? = null
    var t_name: String? = null
    var status: String? = null
    var content: String? = null
    var talker: String? = null
    var starttime: String? = null
    var endtime: String? = null
    var creater_name: String? = null
    var c_admin: String? = null
    var c_group: String? = null
    var c_videolive: String? = null
    var c_audiolive: String? = null
    var c_data: String? = null
    var uuid: String? = null
    var flag: String? = null
    var fullname: String? = null
    var code: String? = null
    var org_id: String? = null
    var org_name: String? = null
    var orgname: String? = null
    var p_id: String? = null
    var p_name: String? = null
    var pid: String? = null
    var p_flag: String? = null
    var p_flag_name: String? = null
    var lat: String? = null
    var lng: String? = null
    var zoom: String? = null
    var address: String? = null
    var tag: String? = null
    var remark: String? = null
    var img: String? = null
    var original_img: String? = null
    var points: String? = null
    var province: String? = null
    var province_name: String? = null
    var city: String? = null
    var city_name: String? = null
    var area: String? = null
    var area_name: String? = null
    var county: String? = null
    var county_name: String? = null
    var material: String? = null
    var material_name: String? = null
    var i_radius: String? = null
    var h: String? = null
    var belong: String? = null
    var belong_name: String? = null
    var belong_org: String? = null
    var adminor: String? = null
    var adminor_phone: String? = null
    var adminor_id: String? = null
    var adminor_name: String? = null
    var orgnature: String? = null
    var orgnature_name: String? = null
    var xf_adminor: String? = null
    var xf_adminor_phone: String? = null
    var orgclassify: String? = null
    var orgclassify_name: String? = null
    var xfdepart: String? = null
    var xfdepart_name: String? = null
    var isbloc: String? = null
    var wborg: String? = null
    var wborg_name: String? = null
    var xzdepart: String? = null
    var xzdepart_name: String? = null
    var orgtype: String? = null
    var orgtype_name: String? = null
    var industy: String? = null
    var industy_name: String? = null
    var grid: String? = null
    var grid_name: String? = null
    var lake: String? = null
    var lake_name: String? = null
    var orgattr_name: String? = null
    var xzrange: String? = null
    var patrol_type: String? = null
    var patrol_type_name: String? = null
    var standard: String? = null
    var point: String? = null
    var point_id: String? = null
    var f_id: String? = null
    var director: String? = null
    var director_name: String? = null
    var point_type: String? = null
    var point_type_name: String? = null
    var point_level: String? = null
    var point_level_name: String? = null
    var offmap: String? = null
    var offmap_name: String? = null
    var offmap_img: String? = null
    var map_name: String? = null
    var map_img: String? = null
    var map_group_name: String? = null
    var endDate: String? = null
    var category: String? = null
    var category_name: String? = null
    var sub_category: String? = null
    var sub_category_name: String? = null
    var trans_type: String? = null
    var trans_type_name: String? = null
    var platform_type: String? = null
    var platform_type_name: String? = null
    var cj: String? = null
    var cj_name: String? = null
    var xh: String? = null
    var xh_name: String? = null
    var offalarm: String? = null
    var pipeline_id: String? = null
    var pipeline_name: String? = null
    var term: String? = null
    var depth: String? = null
    var imei: String? = null
    var nextcode: String? = null
    var distance: String? = null
    var username: String? = null
    var mobile: String? = null
    var email: String? = null
    var wxnum: String? = null
    var qqnum: String? = null
    var department: String? = null
    var departmentname: String? = null
    var role: String? = null
    var rolename: String? = null
    var avatar: String? = null
    var isalarm: String? = null
    var ischeck: String? = null
    var plat: String? = null
    var checkCommitText: String? = null
    var picture: String? = null
    var member_name: String? = null
    var brand: String? = null
    var carmodel: String? = null
    var dangwei_name: String? = null
    var pailiang_name: String? = null
    var power_name: String? = null
    var sex_name: String? = null
    var age: String? = null
    var attr_name: String? = null
    var member_type_name: String? = null
    var native_place_name: String? = null
    var zzmm_name: String? = null
    var work: String? = null
    var work_address: String? = null
    var bzAdminor: String? = null
    var bzAdminorPhone: String? = null

    /** "1" online, "0" offline; updated from device online pushes */
    var isonline: String? = null

    /** selection state in multi-select lists */
    var customCheck: Boolean = false

    var members: ArrayList<MeetingMembers>? = null
    var devices: ArrayList<FireBean>? = null
    var out: ArrayList<FastBroadInAndOut>? = null
    var input: ArrayList<FastBroadInAndOut>? = null
    var maps: ArrayList<String>? = null
    var group: ArrayList<Group>? = null
    var plats: ArrayList<Plat>? = null
    var adminArea: ArrayList<MainDict>? = null
    var wgorg: ArrayList<AddBean>? = null
    var sense: HashMap<String, String>? = null
    var sbOwners: SbOwners? = null
    var ext: Ext? = null

    class Group(val id: Int, val title: String) : Serializable

    class Plat(val code: String, val name: String) : Serializable

    class SbOwners : Serializable {
        @SerializedName("owner_name") var ownerName: String? = null
        @SerializedName("owner_mobile") var ownerMobile: String? = null
        @SerializedName("emergency_name") var emergencyName: String? = null
        @SerializedName("emergency_mobile") var emergencyMobile: String? = null
    }

    /** the extra attributes of a unit (ext[...] fields of the add form) */
    class Ext : Serializable {
        var aq_admin: String? = null
        var aq_admin_phone: String? = null
        var zgzh: String? = null
        var zgzdq: String? = null
        var zzjg: String? = null
        var zcdz: String? = null
        var qy_phone: String? = null
        var qy_cz: String? = null
        var guimo: String? = null
        var guimo_name: String? = null
        var jyzt: String? = null
        var jyzt_name: String? = null
        var membercnt: String? = null
        var gszch: String? = null
        var yyzz: String? = null
        var yyzz_name: String? = null
        var shxydm: String? = null
        var hysm: String? = null
        var tcsj: String? = null
        var zczj: String? = null
        var mj: String? = null
        var jjlx: String? = null
        var jjlx_name: String? = null
        var lsgx: String? = null
        var lsgx_name: String? = null
        var dzb: String? = null
        var dyrs: String? = null
        var gmys: String? = null
        var lqgb: String? = null
        var isimportant: String? = null
        var dxsl: String? = null
        var fgr: String? = null
        var aqlx: String? = null
        var aqlx_name: String? = null
        var whqy: String? = null
        var zdwxy: String? = null
        var schmd: String? = null
        var scsf: String? = null
        var zycp: String? = null
        var zyscgy: String? = null
    }
}
