package com.ixmevex.firemodule.bean

/**
 * A reading of the pipeline chart card, passed to the chart page as it is.
 */
class SenseSimpleBean
