package com.ixmevex.firemodule.bean

/**
 * The markers of the pipeline GIS; the page that reads them is not in the project.
 */
class HouZhaiMarkerBeanList
