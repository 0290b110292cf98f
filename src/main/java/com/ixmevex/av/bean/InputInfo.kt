package com.ixmevex.av.bean

import entity.MeetingDevice

/**
 * A meeting's input sources, the current one of each list first.
 */
class InputInfo(val video: ArrayList<MeetingDevice>, val audio: ArrayList<MeetingDevice>)
