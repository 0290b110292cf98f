package com.ixmevex.xiaowei.ui.my.alarm_setting

/**
 * 一种告警通知方式: 名称, 它在 notices 掩码中的位, 是否开启
 */
class AlarmNotice(val title: String, val value: Int, var checked: Boolean)
