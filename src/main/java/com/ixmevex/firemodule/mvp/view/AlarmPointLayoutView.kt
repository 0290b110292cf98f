package com.ixmevex.firemodule.mvp.view

import com.ixmevex.firemodule.mvp.callback.AlarmPointView

/** The alarm point screen's view (AlarmPointLayoutPresenter): the same callbacks as AlarmPointView. */
typealias AlarmPointLayoutView = AlarmPointView
