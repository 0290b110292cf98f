package com.ixmevex.firemodule.mvp.ui.common

import com.alibaba.android.arouter.facade.annotation.Route
import com.ixmevex.firemodule.mvp.ui.org.OrgDetailActivity

/** The detail of a reported danger or a bad record of a house; its rows are built by OrgDetailActivity for the type. */
@Route(path = "/fire/other/detail")
class OtherDetailActivity : OrgDetailActivity()
