package com.ixmevex.firemodule.bean

/**
 * The electricity or water index; the screen that reads it is not in the project.
 */
class OperationBean
