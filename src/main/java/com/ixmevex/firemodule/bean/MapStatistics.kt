package com.ixmevex.firemodule.bean

/**
 * The sewer cover charts of the pipeline GIS; the page that reads them is not in the project.
 */
class MapStatistics
