/*
 * Maps names to fixed service ids and user-type numbers. ServiceCode wraps one Int, and code,
 * publishKey and serviceId() all return that same Int. primaryValue and secondaryValue ignore it
 * and return the DictCodes constants. Inside DictCodes, the names id, code and publishKey are
 * plain constants 4, 5 and 6, unrelated to the ServiceCode properties of the same names.
 */
package com.ixmevex.basemodule.config

/**
 * The service (deployment) ids that AppConfig.grayServiceId is compared with, and the user types
 * of AppConfig.getUserType(). The names are those the callers use; several names stand for one id.
 */
class ServiceCode(val serviceId: Int) {
    val code: Int get() = serviceId
    val publishKey: Int get() = serviceId
    fun serviceId() = serviceId
    fun primaryValue() = DictCodes.primaryServiceId
    fun secondaryValue() = DictCodes.secondaryServiceId
}

object DictCodes {
    const val primaryServiceId = 1
    const val secondaryServiceId = 2
    const val adminServiceId = 3
    const val id = 4
    const val code = 5
    const val publishKey = 6
    const val HOUSE_SERVICE_ID = 7
    const val HISTORY_SERVICE_ID = 8
    const val PRESET_SERVICE_ID = 9
    const val FOTANG_SERVICE_ID = 10
    const val SMART_FIRE_SERVICE_ID = 11
    const val PIPELINE_KEY = "pipeline_key"
    const val XIAOWEI_SERVICE_ID = 14

    /**
     * deployMode and grayService both wrap 1, and grayModeCode and publish both wrap 6 (the
     * publishKey constant), so the codes within each pair compare equal.
     */
    val codes = ServiceCode(XIAOWEI_SERVICE_ID)
    val deployMode = ServiceCode(primaryServiceId)
    val grayService = ServiceCode(primaryServiceId)
    val grayModeCode = ServiceCode(publishKey)
    val publish = ServiceCode(publishKey)
    val RESOURCE_PLATFORM = ServiceCode(adminServiceId)

    fun primaryServiceId() = primaryServiceId
    fun secondaryServiceId() = secondaryServiceId
    fun houseCode() = HOUSE_SERVICE_ID
    fun getGrayId() = id
    fun getHistoryServiceId() = HISTORY_SERVICE_ID
    fun getPresetServiceId() = PRESET_SERVICE_ID
    fun getFoTangServiceId() = FOTANG_SERVICE_ID
    fun getSmartFireServiceId() = SMART_FIRE_SERVICE_ID
    fun getPipelineKey() = PIPELINE_KEY

    fun senseUserType() = 1
    fun senseUnitType() = 2
    fun senseManagerType() = 3
    fun userInfoType() = 4
}
