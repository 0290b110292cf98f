/*
 * Reads and writes video settings. Call parameters are fixed in code. Monitor parameters are kept
 * in a private SharedPreferences file under four keys, which the getter and setter share. Global
 * video items reach the SDK through a temporary object on the default node. getLiveParameter
 * builds its result from getVideoParameter, so changing that array changes both.
 */
package sdk

import android.content.Context
import android.net.wifi.WifiManager
import entity.LiveParam

/**
 * 视频参数工具
 */
object P2PUtils {
    private const val PREFS = "p2p_video"

    /**
     * 设置全局视频参数，例如 (10, "1")、(2, "90")
     */
    fun setPGVideo(item: Short, value: String) {
        val node = P2PSdk.getInstance().getDefault()
        // The request and the delete run only when the temporary object was added, so a failed add
        // changes nothing. Item and value are packed into one string: for example, (10, "1")
        // becomes "(Item){10}(Value){1}".
        if (node.ObjectAdd("_vTemp", "PG_CLASS_Video", "", 0)) {
            node.ObjectRequest("_vTemp", 2, "(Item){$item}(Value){$value}", "")
            node.ObjectDelete("_vTemp")
        }
    }

    fun getMacAddr(context: Context): String {
        val wifi = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
        // Returns an empty string when the connection info is null.
        return wifi.connectionInfo?.macAddress ?: ""
    }

    /**
     * 通话视频参数：编码、分辨率模式、帧率、画质等级(1~4)
     */
    fun getVideoParameter(context: Context): Array<String> {
        // Returns the same four values whatever context is passed.
        return arrayOf("3", "7", "40", "3")
    }

    fun getLiveParameter(context: Context): LiveParam {
        val parameter = getVideoParameter(context)
        return LiveParam().apply {
            // The fields come from elements 0 to 2, so "3", "7" and "40" become 3, 7 and 40.
            // bitRate is fixed at 512 and is not taken from element 3.
            code = parameter[0].toInt()
            mode = parameter[1].toInt()
            rate = parameter[2].toInt()
            bitRate = 512
        }
    }

    /**
     * 监控视频参数：编码("3" H264，"4" H265)、画质("2"、"7"、"10")、帧率、码率；未设置的为 null
     */
    fun getMonitorVideoParameter(context: Context): Array<String?> {
        val sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        return arrayOf(sp.getString("monitorCode", null), sp.getString("monitorMode", null),
                sp.getString("monitorRate", null), sp.getString("monitorCodeRate", null))
    }

    /**
     * 保存监控视频参数，传 null 的项保持原值
     */
    fun setMonitorVideoParameter(context: Context, code: String, mode: String, rate: String?, codeRate: String?) {
        val editor = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
        editor.putString("monitorCode", code)
        editor.putString("monitorMode", mode)
        // A null rate or codeRate leaves the stored value as it is. If a first save passes null,
        // that slot stays null in getMonitorVideoParameter.
        rate?.let { editor.putString("monitorRate", it) }
        codeRate?.let { editor.putString("monitorCodeRate", it) }
        editor.apply()
    }
}
