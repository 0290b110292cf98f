package com.ixmevex.firemodule.mvp.ui.check

import com.alibaba.android.arouter.facade.annotation.Route
import com.ixmevex.firemodule.mvp.ui.org.OrgDetailActivity

/** The detail of a hidden danger (CheckListFragment's rows, a warning of a task report); its rows are built by OrgDetailActivity for the type. */
@Route(path = "/fire/check/detail")
class CheckDetailActivity : OrgDetailActivity()
