package com.ixmevex.basemodule.adapter

/**
 * One row of a choice list: its label, the value it stands for, whether it can be chosen and an
 * optional icon.
 */
class ChoiceItem(val name: String, val value: String, val enabled: Boolean, val icon: Int?)
