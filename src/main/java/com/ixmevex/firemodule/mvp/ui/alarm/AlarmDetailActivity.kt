package com.ixmevex.firemodule.mvp.ui.alarm

import com.alibaba.android.arouter.facade.annotation.Route
import com.ixmevex.firemodule.mvp.ui.org.OrgDetailActivity

/** The detail of an alarm log entry, a linkage or an alarm or monitor point (AlarmListFragment's rows); its rows are built by OrgDetailActivity for the type. */
@Route(path = "/fire/alarm/detail")
class AlarmDetailActivity : OrgDetailActivity()
