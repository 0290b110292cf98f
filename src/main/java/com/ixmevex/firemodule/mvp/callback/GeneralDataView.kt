/*
 * Interface with no members, so implementers gain no callbacks from it.
 */
package com.ixmevex.firemodule.mvp.callback

interface GeneralDataView {
}
