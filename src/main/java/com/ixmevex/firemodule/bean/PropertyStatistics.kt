package com.ixmevex.firemodule.bean

/**
 * The in/out analysis; the screen that reads it is not in the project.
 */
class PropertyStatistics
