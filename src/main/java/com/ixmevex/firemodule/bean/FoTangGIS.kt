package com.ixmevex.firemodule.bean

/**
 * The GIS page data; the page that reads it is not in the project.
 */
class FoTangGIS
