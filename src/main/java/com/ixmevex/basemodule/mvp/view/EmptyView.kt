/*
 * Marker interface with no members, declaring no behaviour of its own.
 */
package com.ixmevex.basemodule.mvp.view

interface EmptyView
