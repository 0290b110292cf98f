/*
 * Renders map marker images for the Baidu map as BitmapDescriptors, by two routes. The sewer
 * cover, river and ws icons inflate a layout, tint one of its images by a flag or level, size the
 * view to its content and return a snapshot of it, with nothing cached. Marker-code icons map a
 * code string plus online and alarm flags to a drawable, then decode it, scale it to dp and cache
 * the descriptor in a shared map. releaseIconMap empties that cache, and getIconByString resolves
 * a drawable name at runtime.
 */
package com.ixmevex.firemodule.icon

import android.content.Context
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.util.ArrayMap
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.baidu.mapapi.map.BitmapDescriptor
import com.baidu.mapapi.map.BitmapDescriptorFactory
import com.ixmevex.basemodule.utils.AppUtils
import com.ixmevex.basemodule.utils.ViewHelper
import com.ixmevex.firemodule.R

/**
 * As a Kotlin object this is one instance per process, so the icon cache below is shared by every
 * caller.
 */
object MapIconProvider {
    /**
     * Cache key is the marker code followed by one digit for online and one for alarm, e.g.
     * "smoke" online without alarm is "smoke10"; a null code becomes "null00" through string
     * concatenation.
     */
    private val iconMap: ArrayMap<String, BitmapDescriptor> by lazy {
        ArrayMap<String, BitmapDescriptor>()
    }

    /**
     * 通过name获取资源id
     */
    fun getIconByString(mIconName: String, mContext: Context): Int? {
        val resources: Resources = mContext.resources
        // getIdentifier returns 0 when no drawable has that name; that is passed on as null, so the
        // callers' fallback icons apply.
        return resources.getIdentifier(mIconName, "drawable", mContext.packageName).takeIf { it != 0 }
    }

    /**
     * 释放图标
     */
    fun releaseIconMap() {
        // Only drops the cached descriptors; the next getMapMarkerIcon call for any key decodes
        // and scales its drawable again.
        iconMap.clear()
    }

    /**
     * 获取井盖图标
     */
    fun getSewerCoverIcon(
        context: Context,
        code: String,
        l: String?,
        delay: Boolean,
        alarm: Boolean
    ): BitmapDescriptor {
        // Builds a fresh descriptor on every call, so each call inflates and renders a new view.
        return BitmapDescriptorFactory.fromBitmap(getSewerCoverBitmap(context, code, l, delay, alarm))
    }
    /**
     * 获取井盖图标
     */
    fun getSewerCoverBitmap(
        context: Context,
        code: String,
        l: String?,
        delay: Boolean,
        alarm: Boolean
    ): Bitmap {
        // Inflated with no parent, so the view stays detached and serves only as something to draw
        // into a bitmap.
        val infoBinding = LayoutInflater.from(context)
            .inflate(R.layout.fire_map_sewer_cover, null)
        infoBinding.findViewById<TextView>(R.id.tvCode).text = code
        // Precedence is alarm over delay over the default green, e.g. delay=true and alarm=true
        // ends red, delay=true alone gives #52B715.
        var color: Int = Color.GREEN
        if (delay){
            color = Color.parseColor("#52B715")
        }
        if(alarm){
            color = Color.RED
        }
        // The color filter tints the marker image, so one drawable serves every state.
        infoBinding.findViewById<ImageView>(R.id.fire_imageview2).setColorFilter(color)
        // UNSPECIFIED with size 0 lets the view report its natural content size; the same spec is
        // reused for height.
        val widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(
            0,
            View.MeasureSpec.UNSPECIFIED
        )
        val heightMeasureSpec = widthMeasureSpec
        infoBinding.measure(widthMeasureSpec, heightMeasureSpec)
        // Layout must follow measure so the view has real bounds; without them the drawing cache
        // has no size to render.
        infoBinding.layout(
            0, 0, infoBinding.measuredWidth, infoBinding.measuredHeight
        )
        // buildDrawingCache renders the laid-out view into a bitmap held by the view, which
        // drawingCache then returns.
        infoBinding.buildDrawingCache()
        return infoBinding.drawingCache
    }
    /**
     * 获取河流图标
     */
    fun getRiverIcon(context: Context, level: Int): BitmapDescriptor {
        val infoBinding = LayoutInflater.from(context)
            .inflate(R.layout.fire_map_river_point, null)
        // Grey is kept for any level outside 1 to 6, including 0 and negative values.
        var color: Int = Color.parseColor("#b3b3b3")
        // Levels 1 to 6 each select one color, e.g. level 3 gives #5ac918.
        when(level){
            1-> color = Color.parseColor("#0c28ff")
            2-> color = Color.parseColor("#3184ff")
            3-> color = Color.parseColor("#5ac918")
            4-> color = Color.parseColor("#dfd700")
            5-> color = Color.parseColor("#ff9d10")
            6-> color = Color.parseColor("#f50c0e")
        }
        infoBinding.findViewById<ImageView>(R.id.fire_imageview2).setColorFilter(color)
        // Same measure, layout and snapshot sequence as getSewerCoverBitmap, needed for the same
        // reasons.
        val widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(
            0,
            View.MeasureSpec.UNSPECIFIED
        )
        val heightMeasureSpec = widthMeasureSpec
        infoBinding.measure(widthMeasureSpec, heightMeasureSpec)
        infoBinding.layout(
            0, 0, infoBinding.measuredWidth, infoBinding.measuredHeight
        )
        infoBinding.buildDrawingCache()
        // Unlike getMapMarkerIcon this result is not cached, so each call renders again.
        return BitmapDescriptorFactory.fromBitmap(infoBinding.drawingCache)
    }
    /**
     * 获取 污水图标
     */
    fun getWsIcon(context: Context, level: Int): BitmapDescriptor {
        val infoBinding = LayoutInflater.from(context)
            .inflate(R.layout.fire_map_ws_point, null)

        // Level 1 gives yellow and level 2 red; any other level keeps green.
        var color: Int = Color.GREEN
        when(level){
            1-> {
                color = Color.YELLOW
            }
            2-> {
                color = Color.RED
            }
        }
        infoBinding.findViewById<ImageView>(R.id.fire_imageview2).setColorFilter(color)
        // Same natural-size measure and layout as the other view icons, so the drawing cache can
        // render.
        val widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(
            0,
            View.MeasureSpec.UNSPECIFIED
        )
        val heightMeasureSpec = widthMeasureSpec
        infoBinding.measure(widthMeasureSpec, heightMeasureSpec)
        infoBinding.layout(
            0, 0, infoBinding.measuredWidth, infoBinding.measuredHeight
        )
        infoBinding.buildDrawingCache()
        // Also uncached; each call inflates and renders a new view.
        return BitmapDescriptorFactory.fromBitmap(infoBinding.drawingCache)
    }
    /**
     * 获取地图resourceId
     */
    fun getMapMarkerIconResource(
        mapMarker: String?,
        deviceIsOnline: Boolean = false,
        alarm: Boolean = false
    ) = when(mapMarker){
        "o" -> R.drawable.fire_marker_company
        "b" -> R.drawable.fire_marker_company
        "p" -> if(alarm) R.drawable.fire_marker_point_red else R.drawable.fire_marker_point
        "op_green" -> R.drawable.fire_map_green
        "op_red" -> R.drawable.fire_map_red
        "m" -> R.drawable.fire_map_mao
        "lk" -> R.drawable.fire_marker_lk
        "f1" -> R.drawable.fire_marker_xfs
        "f2" -> R.drawable.fire_marker_mhq
        "f3" -> R.drawable.fire_marker_xfsd
        "f4" -> R.drawable.fire_marker_xfc
        "f5" -> R.drawable.fire_shadui
        "matrix" -> if(deviceIsOnline) R.drawable.fire_marker_matrix_online else R.drawable.fire_marker_matrix_offline
        "gateway" -> if(deviceIsOnline) R.drawable.fire_marker_gateway_online else R.drawable.fire_marker_gateway_offline
        "switch" -> if(deviceIsOnline) R.drawable.fire_marker_kaiguan_online else R.drawable.fire_marker_kaiguan_offline
        "mobile" -> if(deviceIsOnline) R.drawable.fire_marker_mobile_online else R.drawable.fire_marker_mobile_offline
        "computer" -> if(deviceIsOnline) R.drawable.fire_marker_computer_online else R.drawable.fire_marker_computer_offline
        "videoin" -> if(deviceIsOnline) R.drawable.fire_marker_videoin_online else R.drawable.fire_marker_videoin_offline
        "videoout" -> if(deviceIsOnline) R.drawable.fire_marker_videoout_online else R.drawable.fire_marker_videoout_offline
        "audioin" -> if(deviceIsOnline) R.drawable.fire_marker_audioin_online else R.drawable.fire_marker_audioin_offline
        "audioout" -> if(deviceIsOnline) R.drawable.fire_marker_audioout_online else R.drawable.fire_marker_audioout_offline
        "smoke" -> if(alarm) R.drawable.fire_marker_smoke_alarm else (if(deviceIsOnline) R.drawable.fire_marker_smoke_online else R.drawable.fire_marker_smoke_offline)
        "switchalarm" -> if(deviceIsOnline) R.drawable.fire_marker_switchalarm_online else R.drawable.fire_marker_switchalarm_offline
        "level" -> if(deviceIsOnline) R.drawable.fire_marker_level_online else R.drawable.fire_marker_level_offline
        "probe" -> if(deviceIsOnline) R.drawable.fire_marker_probe_online else R.drawable.fire_marker_probe_offline
        "welllid" -> if(alarm) R.drawable.fire_marker_welllid_red else (if(deviceIsOnline) R.drawable.fire_marker_welllid_online else R.drawable.fire_marker_welllid_offline)
        "loop" -> if(deviceIsOnline) R.drawable.fire_marker_loop_online else R.drawable.fire_marker_loop_offline
        "alarmserver" -> if(alarm) R.drawable.fire_marker_xfzj_alarm else (if(deviceIsOnline) R.drawable.fire_marker_xfzj_online else R.drawable.fire_marker_xfzj_offline)
        "ap" -> R.drawable.fire_marker_alarm
        "sense1" -> if(deviceIsOnline) R.drawable.fire_marker_wenshidu else R.drawable.fire_marker_wenshidu_offline
        "sense4" -> if(deviceIsOnline) R.drawable.fire_marker_wsdbs_online else R.drawable.fire_marker_wsdbs_offline
        "sense5" -> if(deviceIsOnline) R.drawable.fire_marker_swdbs_online else R.drawable.fire_marker_swdbs_offline
        "sense6" -> if(deviceIsOnline) R.drawable.fire_marker_wsdgzbs_online else R.drawable.fire_marker_wsdgzbs_offline
        "sense7" -> if(deviceIsOnline) R.drawable.fire_marker_wsdfcbs_online else R.drawable.fire_marker_wsdfcbs_offline
        "sense8" -> if(deviceIsOnline) R.drawable.fire_marker_gzbs_online else R.drawable.fire_marker_gzbs_offline
        "sense9" -> if(deviceIsOnline) R.drawable.fire_marker_wsdcj_online else R.drawable.fire_marker_wsdcj_offline
        "sense10" -> if(deviceIsOnline) R.drawable.fire_marker_dqybs_online else R.drawable.fire_marker_dqybs_offline
        "sense11" -> if(deviceIsOnline) R.drawable.fire_marker_fsbs_online else R.drawable.fire_marker_fsbs_offline
        "sense12" -> if(deviceIsOnline) R.drawable.fire_marker_fxbs_online else R.drawable.fire_marker_fxbs_offline
        "sense13" -> if(deviceIsOnline) R.drawable.fire_marker_fdyl_online else R.drawable.fire_marker_fdyl_offline
        "sense14" -> if(deviceIsOnline) R.drawable.fire_marker_ylbs_online else R.drawable.fire_marker_ylbs_offline
        "sense15" -> if(deviceIsOnline) R.drawable.fire_marker_trsf_online else R.drawable.fire_marker_trsf_offline
        "sense16" -> if(deviceIsOnline) R.drawable.fire_marker_trsyw_online else R.drawable.fire_marker_trsyw_offline
        "sense17" -> if(deviceIsOnline) R.drawable.fire_marker_cod_online else R.drawable.fire_marker_cod_offline
        "sense18" -> if(deviceIsOnline) R.drawable.fire_marker_dcll_online else R.drawable.fire_marker_dcll_offline
        "sense19" -> if(deviceIsOnline) R.drawable.fire_marker_dxjl_online else R.drawable.fire_marker_dxjl_offline
        "sense20" -> if(deviceIsOnline) R.drawable.fire_marker_sxjl_online else R.drawable.fire_marker_sxjl_offline
        "sense21" -> if(deviceIsOnline) R.drawable.fire_marker_dxaq_online else R.drawable.fire_marker_dxaq_offline
        "sense22" -> if(deviceIsOnline) R.drawable.fire_marker_sxaq_online else R.drawable.fire_marker_sxaq_offline
        "sense24" -> if(deviceIsOnline) R.drawable.fire_marker_zybs_online else R.drawable.fire_marker_zybs_offline
        "sense25" -> if(deviceIsOnline) R.drawable.fire_marker_db_online else R.drawable.fire_marker_db_offline
        "mp" -> if(alarm) R.drawable.fire_marker_jiance_red else R.drawable.fire_marker_jiance
        else -> R.drawable.fire_marker_point
    }
    /**
     * 获取地图marker
     */
    fun getMapMarkerIcon(
        context: Context,
        mapMarker: String?,
        deviceIsOnline: Boolean = false,
        iconWith: Float = 32f,
        iconHeight: Float= 39f,
        alarm: Boolean = false
    ): BitmapDescriptor {
        // Width and height are not part of the key, so once a key is cached that entry is returned
        // whatever sizes are passed later.
        if (iconMap.containsKey(mapMarker+(if(deviceIsOnline) "1" else "0")+(if(alarm) "1" else "0"))) {
            // Builds the same key string as the check above, so this reads the entry just found.
            return iconMap[mapMarker+(if(deviceIsOnline) "1" else "0")+(if(alarm) "1" else "0")]!!
        }
        // getMapMarkerIconResource turns the code and flags into a drawable id: for most device
        // codes only the online flag matters, for "p" and "mp" only alarm matters, for "smoke",
        // "welllid" and "alarmserver" alarm wins over online, and null or unknown codes fall back
        // to fire_marker_point. The decoded bitmap is then scaled to the dp size converted to
        // pixels, 32 by 39 dp by default.
        val bitmap = AppUtils.scale(
            BitmapFactory.decodeResource(context.resources, getMapMarkerIconResource(mapMarker,deviceIsOnline, alarm)),
            ViewHelper.dip2px(context,iconWith),
            ViewHelper.dip2px(context,iconHeight),
            false)
        // The cached descriptor and the returned one are separate objects made from the same
        // bitmap; later calls with this key return the cached one.
        iconMap[mapMarker+(if(deviceIsOnline) "1" else "0")+(if(alarm) "1" else "0")] = BitmapDescriptorFactory.fromBitmap(bitmap)
        return BitmapDescriptorFactory.fromBitmap(bitmap)
    }
}
