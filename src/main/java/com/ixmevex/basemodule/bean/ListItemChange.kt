package com.ixmevex.basemodule.bean

/**
 * Posted after a record was added, changed or deleted, so open lists reload.
 */
class ListItemChange(val id: Int = 0)
