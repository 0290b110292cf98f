/*
 * Scans QR codes and acts on the decoded text according to the type extra: type 0 returns the raw
 * text to the caller, type 1 looks up a sewer cover or point and opens its detail page, and type 2
 * looks up a point and returns it as the result. The preview starts in onResume and stops as soon
 * as non-empty text is decoded. It restarts whenever the text is rejected or a lookup fails. The
 * activity finishes only when the text is returned or a lookup succeeds.
 */
package com.ixmevex.basemodule.mvp.ui.common

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.alibaba.android.arouter.launcher.ARouter
import com.google.zxing.Result
import com.ixmevex.basemodule.R
import com.ixmevex.basemodule.base.BaseActivity
import com.ixmevex.basemodule.bean.Auth
import com.ixmevex.basemodule.bean.PreventShakeListener
import com.ixmevex.basemodule.config.AppConfig
import com.ixmevex.basemodule.http.BaseCommonApiService
import com.ixmevex.basemodule.utils.AppUtils
import com.ixmevex.basemodule.utils.RouteUtils
import com.ixmevex.net.RxSchedulers
import com.zhangke.qrcodeview.QRCodeView
import io.reactivex.functions.Consumer

class QrcodeActivity : BaseActivity(), View.OnClickListener {

    /**
     * Read only on first access, in toAddActivity; at that point the intent must carry an Auth
     * under "auth" or the cast throws.
     */
    private val mBean by lazy { intent.getSerializableExtra("auth") as Auth }
    /**
     * A missing extra gives 0, the mode that returns the scanned text.
     */
    private val type by lazy { intent.getIntExtra("type", 0) }
    private val mPath by lazy { intent.getStringExtra("path") }

    override fun getLayoutId(): Int = R.layout.base_activity_qrcode

    override fun initView() {
        findViewById<TextView>(R.id.tvTitle).text = getString(R.string.base_swip_code)
        // The write button is only made visible in mode 0.
        if (type==0) {
            findViewById<ImageView>(R.id.iv_write).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.iv_write).setImageResource(R.drawable.base_write)
        }
    }

    @SuppressLint("CheckResult")
    override fun onResume() {
        super.onResume()
        // Runs on every resume, so returning to this screen scans again.
        findViewById<QRCodeView>(R.id.mZBarView).startPreview()
    }

    override fun initEvent() {
        findViewById<QRCodeView>(R.id.mZBarView).setOnQRCodeListener(object : QRCodeView.OnQRCodeRecognitionListener {
            override fun onQRCodeRecognition(p0: Result?) {
                if (!TextUtils.isEmpty(p0?.text)) {
                    // Stopped before dispatch so no further codes are handled while this one is
                    // processed; every rejecting branch below starts it again.
                    findViewById<QRCodeView>(R.id.mZBarView).stopPreview()
                    when(type){
                        0 ->{
                            // Uses result code 1 rather than RESULT_OK, and puts the same text in
                            // both extras.
                            setResult(1, Intent().putExtra("select", p0?.text).putExtra("selectName", p0?.text))
                            finish()
                        }
                        1 -> {
                            // The prefix picks the lookup: "S12" queries a sewer cover, "P7"
                            // queries a point, and anything else is ignored while scanning
                            // resumes.
                            if (p0?.text!!.startsWith("S")) {
                                progressDialog.show()
                                getSewerCoverDetail(p0.text)
                            }else if(p0.text.startsWith("P")){
                                progressDialog.show()
                                getPointDetail(p0.text)
                            }else{
                                findViewById<QRCodeView>(R.id.mZBarView).startPreview()
                            }
                        }
                        2 ->{
                            // This mode accepts only point codes.
                            if(p0?.text!!.startsWith("P")){
                                progressDialog.show()
                                getPointDetail(p0.text)
                            }else{
                                findViewById<QRCodeView>(R.id.mZBarView).startPreview()
                            }
                        }
                    }
                }
            }

        })
        findViewById<ImageView>(R.id.mainHeadBack).setOnClickListener(PreventShakeListener(this))
        findViewById<ImageView>(R.id.iv_write).setOnClickListener(PreventShakeListener(this))
    }

    /**
     * 查询点位详情
     */
    private fun getPointDetail(text : String?){
        // A missing login bean sends an empty token, and a null code is sent as an empty string;
        // the response is delivered through RxSchedulers.io_main.
        compositeDisposable2.add(BaseCommonApiService.getService(AppConfig.baseUrl,RouteUtils.getLoginBean(AppConfig.fireLoginKey)?.token ?: "").getPointDetail(text ?:"").compose(RxSchedulers.io_main())
            .subscribe(Consumer {
                progressDialog.dismiss()
                // A false status keeps the activity open and shows the server message.
                if (it.isStatus){
                    when(type){
                        1 ->{//巡检详情
                            // Only this point path passes check=true to the detail route.
                            ARouter.getInstance().build("/fire/org/detail").withString("type","patrol").withInt("id",it.data.id).withBoolean("check",true).withSerializable("bean",it.data).navigation()
                        }
                        2 ->{//点位
                            // The id goes back as a string and the full record under bean.
                            setResult(Activity.RESULT_OK, Intent().putExtra("id",it.data.id.toString()).putExtra("bean",it.data))
                        }
                    }
                    // Closes the scanner after either mode succeeds.
                    finish()
                }else{
                    AppUtils.showToast(applicationContext, it.msg)
                    findViewById<QRCodeView>(R.id.mZBarView).startPreview()
                }
            }, Consumer {
                // On a stream error the dialog closes, the error message is shown and scanning
                // resumes.
                it.printStackTrace()
                progressDialog.dismiss()
                AppUtils.showToast(applicationContext, it.message)
                findViewById<QRCodeView>(R.id.mZBarView).startPreview()
            }))
    }


    /**
     * 查询井盖详情
     */
    private fun getSewerCoverDetail(qrcode : String?){
        // Uses the same token and scheduling as getPointDetail; success opens the detail route
        // with type sewerCover.
        compositeDisposable2.add(BaseCommonApiService.getService(AppConfig.baseUrl,RouteUtils.getLoginBean(AppConfig.fireLoginKey)?.token ?: "").getSewerCoverDetail(qrcode ?:"").compose(RxSchedulers.io_main())
                .subscribe(Consumer {
                    progressDialog.dismiss()
                    if (it.isStatus){
                        ARouter.getInstance().build("/fire/org/detail").withString("type","sewerCover").withInt("id",it.data.id).withSerializable("bean",it.data).navigation()
                        finish()
                    }else{
                        AppUtils.showToast(applicationContext, it.msg)
                        findViewById<QRCodeView>(R.id.mZBarView).startPreview()
                    }
                }, Consumer {
                    it.printStackTrace()
                    progressDialog.dismiss()
                    AppUtils.showToast(applicationContext, it.message)
                    findViewById<QRCodeView>(R.id.mZBarView).startPreview()
                }))
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.mainHeadBack -> {
                onBackPressed()
            }
            R.id.iv_write -> {
                toAddActivity()
            }
        }
    }

    private fun toAddActivity() {
        // Opens the route from the path extra with the received Auth, then closes the scanner.
        ARouter.getInstance().build(mPath).withSerializable("auth", mBean).navigation()
        finish()
    }
}
