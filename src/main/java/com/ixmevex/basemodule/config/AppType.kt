package com.ixmevex.basemodule.config

/** App kinds that AppConfig.getAppType() is compared with. */
enum class AppType(val value: Int) {
    PLATFORM(1), LEASE(2), WITH_SHORT_NAME(3)
}

object AppTypes {
    val platformType = AppType.PLATFORM.value
    val leaseType = AppType.LEASE.value
}

object ServerVersion {
    fun newVersion() = 16
}

object ConstantPool {
    fun getPublishKey() = PUBLISH_KEY
    fun getSaveKey() = SAVE_KEY
}
