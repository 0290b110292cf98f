/*
 * Holds a property record parsed by Gson and passed as Serializable. Only device_name is a
 * constructor property, so it alone drives the data class equals, hashCode, copy and toString.
 * Gson fills the body fields by reflection, and the private setters leave them read-only to all
 * other code. SerializedName maps the snake_case keys; the other fields use their own names.
 */
package com.ixmevex.firemodule.bean

import com.google.gson.annotations.SerializedName
import com.ixmevex.basemodule.bean.BaseBean
import java.io.Serializable

data class PropertyBean(
		@SerializedName("device_name")val deviceName: String?

): BaseBean(),Serializable{

		@SerializedName("build_name")var buildName: String? = null
				private set

		/**
		 * If car, d or member is non-null when this bean is serialized, FireBean must be
		 * Serializable too.
		 */
		var car: FireBean? = null
				private set

		var code: String? = null
				private set

		var d: FireBean? = null
				private set

		@SerializedName("direction_name")var directionName: String? = null
				private set

		var fee: String? = null
				private set

		@SerializedName("floor_name")var floorName: String? = null
				private set

		var img: String? = null
				private set

		var member: FireBean? = null
				private set

		@SerializedName("member_name")var memberName: String? = null
				private set

		var period: String? = null
				private set

		var remark: String? = null
				private set

		@SerializedName("room_name")var roomName: String? = null
				private set

		var status: String? = null
				private set

		@SerializedName("status_name")var statusName: String? = null
				private set

		@SerializedName("t_name")var tName: String? = null
				private set

		var time: String? = null
				private set

		var unique: String? = null
				private set

		@SerializedName("village_name")var villageName: String? = null
				private set
}
