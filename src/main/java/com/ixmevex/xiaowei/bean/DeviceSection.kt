/*
 * Declares an empty class with no fields, state or behavior.
 */
package com.ixmevex.xiaowei.bean

class DeviceSection
