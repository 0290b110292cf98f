/*
 * Binds a CreateBroadcastView to the base presenter and adds no behavior of its own.
 */
package com.ixmevex.av.mvp.presenter

import com.ixmevex.av.mvp.callback.CreateBroadcastView
import com.ixmevex.basemodule.mvp.presenter.BasePresenter

class CreateBroadcastPresenter(view: CreateBroadcastView) : BasePresenter<CreateBroadcastView>(view)
