package com.ixmevex.firemodule.mvp.ui.common

import com.alibaba.android.arouter.facade.annotation.Route
import com.ixmevex.firemodule.mvp.ui.org.OrgDetailActivity

/** The detail of a device group (the group tree of the fire main screen); its rows are built by OrgDetailActivity for the type. */
@Route(path = "/fire/device/detail")
class DeviceGroupDetailActivity : OrgDetailActivity()
