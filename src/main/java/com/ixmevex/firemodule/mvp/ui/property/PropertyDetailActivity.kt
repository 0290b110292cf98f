/*
 * Shows one detail screen whose content depends on the `type` value held by the base activity:
 * "memberInout" and "carInout" records, or a "propertyFee" record. `initLayoutContent` sets up the
 * tabbed pages. For the two in/out types it also records a request path with `setUrl` and creates
 * three empty fragments. `initDetail` later fills those fragments by index from a `PropertyBean`,
 * so the fragment list must already hold three pages when it runs. The property-fee page is built
 * at once from the bean passed in the intent. Row tags given to `addItem` ("phone", "devicePhone",
 * "address", "memberId") come back through `itemClick`, which dials, opens the map or routes to
 * another detail page.
 */
package com.ixmevex.firemodule.mvp.ui.property

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.ixmevex.basemodule.bean.AddBean
import com.ixmevex.basemodule.mvp.ui.base.BaseDetailActivity
import com.ixmevex.basemodule.mvp.ui.common.MapActivity
import com.ixmevex.basemodule.utils.skipToDialActivity
import com.ixmevex.firemodule.R
import com.ixmevex.firemodule.bean.PropertyBean
import com.ixmevex.firemodule.mvp.presenter.PropertyDetailPresenter
import java.io.Serializable

/**
 * @description  门禁信息 和 收费明细的共用页面
 */
@Route(path = "/fire/property/detail")
class PropertyDetailActivity : BaseDetailActivity<PropertyBean, PropertyDetailPresenter>() {


    override fun initBean() {
        // The safe cast leaves `bean` null when the "bean" extra is missing or is not a
        // `PropertyBean`. That is why every later read goes through `bean?.`.
        bean = intent.getSerializableExtra("bean") as? PropertyBean
    }

    /**
     * Empty override, so this screen contributes no menu entries.
     */
    override fun initMenuList() {

    }

    /**
     * Empty override, so this click does nothing on this screen.
     */
    override fun flClick() {

    }

    override fun initLayoutContent(extra: Serializable?) {
        // A `type` other than the three listed builds no pages and sets no title.
        when (type) {
            "memberInout" -> {
                //人员进出
                setUrl("house/house/getMemberInOutDetail")
                findViewById<TextView>(R.id.tvTitle).text = getString(R.string.fire_member_in_out_detail)
                // All three pages start with only the "list" argument and no rows.
                // `initMemberInout` fills them later by position: 0 is the in/out record, 1 the
                // device and 2 the member, matching the tab titles below.
                val mFragment0 = Fragment.instantiate(this, PropertyDetailFragment::class.java.name, Bundle().apply { putString("type", "list") }) as PropertyDetailFragment
                mFragmentList.add(mFragment0)
                val mFragment1 = Fragment.instantiate(this, PropertyDetailFragment::class.java.name, Bundle().apply { putString("type", "list") }) as PropertyDetailFragment
                mFragmentList.add(mFragment1)
                val mFragment2 = Fragment.instantiate(this, PropertyDetailFragment::class.java.name, Bundle().apply { putString("type", "list") }) as PropertyDetailFragment
                mFragmentList.add(mFragment2)
                setupViewPager(arrayOf(getString(R.string.fire_in_out_msg),
                        getString(R.string.fire_device_msg),
                        getString(R.string.fire_member_msg)), mFragmentList)
            }
            "carInout" -> {
                //车辆进出 门禁信息
                setUrl("house/house/getCarInOutDetail")
                findViewById<TextView>(R.id.tvTitle).text = getString(R.string.fire_member_in_out_detail)
                // Same three-page layout as the member case. Index 2 is filled with car data by
                // `initCarInout`, so the order here must match the tab titles.
                val mFragment0 = Fragment.instantiate(this, PropertyDetailFragment::class.java.name, Bundle().apply { putString("type", "list") }) as PropertyDetailFragment
                mFragmentList.add(mFragment0)
                val mFragment1 = Fragment.instantiate(this, PropertyDetailFragment::class.java.name, Bundle().apply { putString("type", "list") }) as PropertyDetailFragment
                mFragmentList.add(mFragment1)
                val mFragment2 = Fragment.instantiate(this, PropertyDetailFragment::class.java.name, Bundle().apply { putString("type", "list") }) as PropertyDetailFragment
                mFragmentList.add(mFragment2)
                setupViewPager(arrayOf(getString(R.string.fire_in_out_msg),
                        getString(R.string.fire_device_msg),
                        getString(R.string.fire_car_msg)), mFragmentList)
            }
            "propertyFee" -> {
                //物管费
                findViewById<TextView>(R.id.tvTitle).text = getString(R.string.fire_property_manager_detail)
                // No `setUrl` here: the rows come straight from the intent bean. If `bean` is
                // null, every value passed to `addItem` is null.
                val addBean = ArrayList<AddBean>()
                addItem(bean?.roomName, addBean, getString(R.string.base_room))
                addItem(bean?.floorName, addBean, getString(R.string.base_floor))
                addItem(bean?.buildName, addBean, getString(R.string.base_build))
                addItem(bean?.villageName, addBean, getString(R.string.base_villiage))
                addItem(bean?.tName, addBean, getString(R.string.base_type))
                addItem(bean?.statusName, addBean, getString(R.string.base_status))
                addItem(bean?.fee, addBean, getString(R.string.fire_fee))
                addItem(bean?.period, addBean, getString(R.string.fire_period))
                addItem(bean?.remark, addBean, getString(R.string.base_remark))
                val mFragment0 = Fragment.instantiate(this, PropertyDetailFragment::class.java.name,
                        Bundle().apply {
                            putString("type", "list")
                            // Rows are handed over as the fragment's "list" argument rather than
                            // through `setData`. `initDetail` has no "propertyFee" branch, so
                            // nothing refills this page.
                            putSerializable("list", addBean)
                        }) as PropertyDetailFragment
                mFragmentList.add(mFragment0)
                setupViewPager(arrayOf(
                        getString(R.string.base_basic_msg)), mFragmentList)
            }
        }
    }


    /**
     * Fills all three pages created in `initLayoutContent`. Indexing `mFragmentList[0..2]` assumes
     * that layout was built for "memberInout" first.
     */
    private fun initMemberInout(fireBean: PropertyBean) {
        val addBean = ArrayList<AddBean>()
        addItem(fireBean.memberName, addBean, getString(R.string.fire_member_name))
        addItem(fireBean.deviceName, addBean, getString(R.string.fire_device_name))
        addItem(fireBean.time, addBean, getString(R.string.base_time))
        addItem(fireBean.directionName, addBean, getString(R.string.fire_in_out_direction))
        addItem(fireBean.villageName, addBean, getString(R.string.fire_belong_villiage))
        (mFragmentList[0] as PropertyDetailFragment).apply {
            // The `!!` below relies on this blank check. The image is added before the rows on
            // this page.
            if (!(fireBean.img.isNullOrBlank())) {
                addImageView(fireBean.img!!)
            }
            setData(addBean)
        }
        //设备信息
        fireBean.d?.apply {
            val addBean = ArrayList<AddBean>()
            addItem(name, addBean, getString(R.string.fire_device_name))
            addItem(category_name, addBean, getString(R.string.fire_device_categoty))
            addItem(sub_category_name, addBean, getString(R.string.fire_sub_category))
            addItem(bzAdminor, addBean, getString(R.string.base_adminor))
            // The "devicePhone" tag makes this row clickable; `itemClick` dials
            // `bean?.d?.bzAdminorPhone`.
            addItem(bzAdminorPhone, addBean, getString(R.string.base_adminor_phone),
                    ContextCompat.getColor(applicationContext, R.color.base_colorPrimary), "devicePhone")
            // Only the exact string "0" shows normal. Any other value, including null, shows
            // alarm.
            addItem(getString(if (isalarm == "0") R.string.base_normal else R.string.base_alarm),
                    addBean,
                    getString(R.string.base_alarm_status))
            // Only "0" shows offline. Null or any other value shows online.
            addItem(getString(if (isonline == "0") R.string.base_offline else R.string.base_online),
                    addBean,
                    getString(R.string.base_device_isonline))
            addItem(uuid, addBean, getString(R.string.base_uuid))
            // With lat "30.1" and lng "120.2" the row reads "<lat label>: 30.1 <lng label>:
            // 120.2". With empty or null lat it is "", even if lng is set. The "address" tag ties
            // it to the map click.
            addItem(if (!TextUtils.isEmpty(lat))
                        String.format("%s: %s %s: %s",
                                getString(R.string.base_lat), lat, getString(R.string.base_lng), lng) else "",
                    addBean,
                    getString(R.string.base_lng_lat), ContextCompat.getColor(applicationContext, R.color.base_colorPrimary), "address")
            addItem(address, addBean, getString(R.string.base_address))
            (mFragmentList[1] as PropertyDetailFragment).setData(addBean)
        }
        //人员信息
        fireBean.member?.apply {
            val addBean = ArrayList<AddBean>()
            addItem(name, addBean, getString(R.string.base_name))
            addItem(sex_name, addBean, getString(R.string.base_sex))
            // Tagged "phone" so `itemClick` dials `bean?.member?.mobile`.
            addItem(mobile, addBean, getString(R.string.base_mobile), ContextCompat.getColor(applicationContext, R.color.base_colorPrimary), "phone")
            addItem(age, addBean, getString(R.string.fire_age))
            addItem(attr_name, addBean, getString(R.string.fire_attribute))
            addItem(member_type_name, addBean, getString(R.string.base_type))
            addItem(native_place_name, addBean, getString(R.string.base_native_place))
            addItem(zzmm_name, addBean, getString(R.string.base_zzmm))
            // Null parts become empty. For example province "A", city null, area "B", county null
            // gives "AB", and all null gives "".
            addItem("${province_name ?: ""}${city_name
                    ?: ""}${area_name ?: ""}${county_name
                    ?: ""}", addBean, getString(R.string.base_belong_administrative_area))
            addItem(work, addBean, getString(R.string.fire_engaged_in_the_industry))
            addItem(work_address, addBean, getString(R.string.base_work_address))
            addItem(address, addBean, getString(R.string.base_address))
            (mFragmentList[2] as PropertyDetailFragment).apply {
                setData(addBean)
                // Re-reads `fireBean.member` rather than the `apply` receiver, and the `!!` relies
                // on this blank check. Rows are set before the avatar on this page.
                if (!(fireBean.member?.avatar.isNullOrBlank())) {
                    addImageView(fireBean.member!!.avatar!!)
                }
            }
        }
    }

    /**
     * Same three-page fill as `initMemberInout`, with car data on page 2 and the plate code as the
     * first row of page 0.
     */
    private fun initCarInout(fireBean: PropertyBean) {
        val addBean = ArrayList<AddBean>()
        addItem(fireBean.unique, addBean, getString(R.string.base_car_code))
        addItem(fireBean.deviceName, addBean, getString(R.string.fire_device_name))
        addItem(fireBean.time, addBean, getString(R.string.base_time))
        addItem(fireBean.directionName, addBean, getString(R.string.fire_in_out_direction))
        addItem(fireBean.villageName, addBean, getString(R.string.fire_belong_villiage))
        (mFragmentList[0] as PropertyDetailFragment).apply {
            if (!(fireBean.img.isNullOrBlank())) {
                addImageView(fireBean.img!!)
            }
            setData(addBean)
        }
        //设备信息
        fireBean.d?.apply {
            val addBean = ArrayList<AddBean>()
            addItem(name, addBean, getString(R.string.fire_device_name))
            addItem(category_name, addBean, getString(R.string.fire_device_categoty))
            addItem(sub_category_name, addBean, getString(R.string.fire_sub_category))
            addItem(bzAdminor, addBean, getString(R.string.base_adminor))
            addItem(bzAdminorPhone, addBean, getString(R.string.base_adminor_phone),
                    ContextCompat.getColor(applicationContext, R.color.base_colorPrimary), "devicePhone")
            addItem(getString(if (isalarm == "0") R.string.base_normal else R.string.base_alarm),
                    addBean,
                    getString(R.string.base_alarm_status))
            addItem(getString(if (isonline == "0") R.string.base_offline else R.string.base_online),
                    addBean,
                    getString(R.string.base_device_isonline))
            addItem(uuid, addBean, getString(R.string.base_uuid))
            addItem(if (!TextUtils.isEmpty(lat))
                        String.format("%s: %s %s: %s",
                                getString(R.string.base_lat), lat, getString(R.string.base_lng), lng) else "",
                    addBean,
                    getString(R.string.base_lng_lat), ContextCompat.getColor(applicationContext, R.color.base_colorPrimary), "address")
            addItem(address, addBean, getString(R.string.base_address))
            (mFragmentList[1] as PropertyDetailFragment).setData(addBean)
        }
        //车辆信息
        fireBean.car?.apply {
            val addBean = ArrayList<AddBean>()
            addItem(code, addBean, getString(R.string.base_car_code))
            // Tagged "memberId" so a click can open the owner's detail page using
            // `bean?.car?.memberId`.
            addItem(member_name, addBean, getString(R.string.base_car_member),
                    ContextCompat.getColor(applicationContext, R.color.base_colorPrimary), "memberId")
            // Same null-to-empty joining as the member area: all four parts null gives an empty
            // string.
            addItem("${province_name ?: ""}${city_name
                    ?: ""}${area_name ?: ""}${county_name
                    ?: ""}", addBean, getString(R.string.base_belong_administrative_area))
            addItem(brand, addBean, getString(R.string.base_car_brand))
            addItem(category, addBean, getString(R.string.base_car_category))
            addItem(carmodel, addBean, getString(R.string.base_car_carmodel))
            addItem(dangwei_name, addBean, getString(R.string.base_car_dangwei))
            addItem(pailiang_name, addBean, getString(R.string.base_car_pailiang))
            addItem(power_name, addBean, getString(R.string.base_car_power))
            (mFragmentList[2] as PropertyDetailFragment).apply {
                setData(addBean)
                // The `!!` on `car` and `picture` relies on this blank check.
                if (!(fireBean.car?.picture.isNullOrBlank())) {
                    addImageView(fireBean.car!!.picture!!)
                }
            }
        }

    }

    /**
     * No "propertyFee" branch: that page is complete after `initLayoutContent`, and any bean
     * passed here is ignored for it.
     */
    override fun initDetail(fireBean: PropertyBean) {
        when (type) {
            "memberInout" -> {
                //人员进出 门禁信息
                initMemberInout(fireBean)
            }
            "carInout" -> {
                //车辆进出 门禁信息
                initCarInout(fireBean)
            }
        }
    }


    /**
     * Clicks read from `bean` set in `initBean`, not from the `fireBean` passed to `initDetail`. A
     * null tag or an unknown tag does nothing.
     */
    override fun itemClick(tag: String?) {
        tag?.let {
            when (it) {
                "phone" -> {
                    skipToDialActivity(this, bean?.member?.mobile)
                }
                "devicePhone" -> {
                    skipToDialActivity(this, bean?.d?.bzAdminorPhone)
                }
                "address" -> {
                    // Opens the map only when lat is non-blank. lng is passed as-is and may be
                    // null.
                    if (!bean?.d?.lat.isNullOrBlank()) {
                        val map = Intent(this, MapActivity::class.java)
                        // The map screen receives type 1 plus a `HashMap` under "bean" holding
                        // "lat", "lng" and "title".
                        map.putExtra("type", 1)
                        val hashMap = HashMap<String, Any?>()
                        hashMap["lat"] = bean?.d?.lat
                        hashMap["lng"] = bean?.d?.lng
                        hashMap["title"] = getString(R.string.fire_map)
                        map.putExtra("bean", hashMap)
                        startActivity(map)
                    }
                }
                "memberId" -> {
                    // The null check means the `?: 0` fallback below is not reached in this
                    // branch. The target page gets type "pt" as a serializable extra and the
                    // member id as an int.
                    if (bean?.car?.memberId != null) {
                        ARouter.getInstance().build("/fire/info/detail")
                                .withSerializable("type", "pt")
                                .withInt("id", bean?.car?.memberId ?: 0)
                                .navigation()
                    }
                }
            }
        }
    }

    /**
     * The presenter is created with this activity as its view.
     */
    override fun createPresenter(): PropertyDetailPresenter {
        return PropertyDetailPresenter(this)
    }

}
