package com.ixmevex.firemodule.mvp.ui.common

import com.alibaba.android.arouter.facade.annotation.Route
import com.ixmevex.firemodule.mvp.ui.org.OrgDetailActivity

/** The detail of a map group (the map group tree of the fire main screen); its rows are built by OrgDetailActivity for the type. */
@Route(path = "/fire/map/detail")
class MapGroupDetailActivity : OrgDetailActivity()
