/*
 * Holds fixed numbers the app compares against: the app kind values, the server version number and
 * the PUBLISH_KEY and SAVE_KEY constants, which ConstantPool returns through functions. AppTypes
 * exposes the enum values as plain Ints.
 */
package com.ixmevex.basemodule.config

/** App kinds that AppConfig.getAppType() is compared with. */
enum class AppType(val value: Int) {
    PLATFORM(1), LEASE(2), WITH_SHORT_NAME(3)
}

object AppTypes {
    val platformType = AppType.PLATFORM.value
    val leaseType = AppType.LEASE.value
}

/**
 * The server version after XiaoWeiApp's (AppUtils.changeHost(16)). On it a started task is checked
 * through the publish deployment's own screens (TaskReportAdapter's start button, /yiwu/ routes);
 * on XiaoWei's the task detail starts FireCheckActivity.
 */
object ServerVersion {
    fun newVersion() = 17
}

object ConstantPool {
    fun getPublishKey() = PUBLISH_KEY
    fun getSaveKey() = SAVE_KEY
}
