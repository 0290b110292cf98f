package com.ixmevex.firemodule.bean

/**
 * The track of a person or car; the map screen that draws it is not in the project.
 */
class HistoryLocationResult
