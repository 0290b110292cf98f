package com.ixmevex.firemodule.mvp.ui.common

import com.alibaba.android.arouter.facade.annotation.Route
import com.ixmevex.firemodule.mvp.ui.org.OrgDetailActivity

/** The detail of a community record (a village, building, floor, room or member of the platform's info lists); its rows are built by OrgDetailActivity for the type. */
@Route(path = "/fire/info/detail")
class InfoDetailActivity : OrgDetailActivity()
