/*
 * Turns a device-lookup response into a broadcast join event. When the lookup succeeded and the
 * device category is not "person", it parses the event's obj string into video and audio
 * descriptors, stores them and the device data on that same event, and posts it on the default
 * EventBus.
 */
package com.ixmevex.basemodule.service

import android.text.TextUtils
import com.ixmevex.basemodule.bean.BaseCommonBean
import com.ixmevex.basemodule.bean.JoinBroadEvent
import com.ixmevex.net.bean.HttpResult
import entity.BroadMsg
import io.reactivex.functions.Consumer
import org.greenrobot.eventbus.EventBus

class JoinBroadConsumer(private val event: JoinBroadEvent) : Consumer<HttpResult<BaseCommonBean>> {

    override fun accept(httpResult: HttpResult<BaseCommonBean>) {
        handleResult(httpResult)
    }


    private fun handleResult(httpResult: HttpResult<BaseCommonBean>) {
        if (!httpResult.isStatus) {
            return
        }
        val data = httpResult.data
        if ("person" == data.category) {
            return
        }
        val broadMsg = BroadMsg()
        val `object` = event.obj
        if (!TextUtils.isEmpty(`object`)) {
            // Fields 3 and 4 of the @-split hold name:type:number:channel, e.g. "a@b@c@cam:1:2:3"
            // yields a video named cam with Type 1, Number 2 and Channel 3.
            val split = `object`!!.split("@".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            if (split.size >= 4 && !TextUtils.isEmpty(split[3])) {
                val videoM = split[3].split(":".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                if (videoM.size < 4) {
                    return
                }
                // Like the size check above, a non-integer number returns from handleResult itself
                // because map is inline, so nothing is posted.
                val videoNums = videoM.slice(1..3).map { it.toIntOrNull() ?: return }
                val video = BroadMsg.Video()
                video.videoName = videoM[0]
                video.Type = videoNums[0]
                video.Number = videoNums[1]
                video.Channel = videoNums[2]
                broadMsg.setVideo(video)
            }
            if (split.size >= 5 && !TextUtils.isEmpty(split[4])) {
                val audioM = split[4].split(":".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                if (audioM.size < 4) {
                    return
                }
                val audioNums = audioM.slice(1..3).map { it.toIntOrNull() ?: return }
                val audio = BroadMsg.Audio()
                audio.audioName = audioM[0]
                audio.Type = audioNums[0]
                audio.Number = audioNums[1]
                audio.Channel = audioNums[2]
                broadMsg.setAudio(audio)
            }
            // The event is posted whenever at least four fields exist, even if neither descriptor
            // was set.
            if (split.size >= 4) {
                event.broadMsg = broadMsg
                event.bean = data
                EventBus.getDefault().post(event)
            }
        }
    }
}
