package com.zalmero.app.ui.activity

import com.zalmero.app.ui.base.AppActivity

/**
 * Each override throws NotImplementedError when it is called.
 */
class SendCarActivity : AppActivity() {

    override fun getContentViewId(): Int {
        TODO("Not yet implemented")
    }

    override fun initView() {
        TODO("Not yet implemented")
    }

    override fun initData() {
        TODO("Not yet implemented")
    }
}
