/*
 * Login screen that enables the login button only while both account and password are non-blank,
 * toggles password visibility, and opens the agreement screen. startLogin trims both fields and
 * calls HttpUtils.login while the button animates and a loading dialog is created. On success the
 * trimmed password is written into the result, which is saved with LoginUserInfoUtils. After 500
 * ms the screen opens MainActivity when orgattr is "bjg", or the routed "/fire/MainActivity"
 * otherwise, and then finishes. On failure the button is restored and the error is shown as a
 * toast. When the screen is opened because of a forced logout, its message is shown in a dialog.
 */
package com.ixmevex.xiaowei.ui.common

import android.annotation.SuppressLint
import android.content.DialogInterface
import android.content.Intent
import android.graphics.BitmapFactory
import android.text.Editable
import android.text.TextWatcher
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import br.com.simplepass.loadingbutton.customViews.CircularProgressButton
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.ixmevex.basemodule.base.BaseLoginActivity
import com.ixmevex.basemodule.bean.PreventShakeListener
import com.ixmevex.basemodule.config.AppConfig
import com.ixmevex.basemodule.http.HttpUtils
import com.ixmevex.basemodule.utils.AppUtils
import com.ixmevex.basemodule.utils.DialogUtils
import com.ixmevex.basemodule.utils.LoginUserInfoUtils
import com.ixmevex.xiaowei.R
import com.draleno.xiaoqianxindialog.util.LoadingDialogUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.concurrent.TimeUnit

/**
 * 描述：登录页面。
 */
@Route(path = "/xw/LoginActivity")
@Suppress("DEPRECATION")
class LoginActivity : BaseLoginActivity(), View.OnClickListener {

    /**
     * True while etPwd masks its text; it flips on each tap of ivVisible.
     */
    private var isPasswordHidden = true

    override fun getLayoutId(): Int = R.layout.xw_activity_login

    override fun initEvent() {
        super.initEvent()

        // All three views share one PreventShakeListener that wraps this activity as the click
        // handler.
        PreventShakeListener(this).run {
            findViewById<ImageView>(R.id.ivVisible).setOnClickListener(this)
            findViewById<CircularProgressButton>(R.id.btnLogin).setOnClickListener(this)
            findViewById<TextView>(R.id.xw_user).setOnClickListener(this)
        }

        // One watcher is registered on both fields, so an edit to either one re-runs checkEnable.
        object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                checkEnable()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        }.run {
            findViewById<EditText>(R.id.etAccount).addTextChangedListener(this)
            findViewById<EditText>(R.id.etPwd).addTextChangedListener(this)
        }

        // Any editor action on the password field calls startLogin directly, without checking the
        // button's enabled state. Returning false leaves the event unconsumed.
        findViewById<EditText>(R.id.etPwd).setOnEditorActionListener { v, actionId, event ->
            startLogin()
            false
        }
    }

    override fun initView() {
        super.initView()
        findViewById<TextView>(R.id.tvTitle).text = getString(R.string.xw_account_login)
        // 被强制下线时显示原因
        val msg = intent.getStringExtra("msg")
        // The dialog appears only when forceOffline is true and msg is neither null nor empty.
        if (intent.getBooleanExtra("forceOffline", false) && !msg.isNullOrEmpty()) {
            DialogUtils.showPositiveDialog(this, getString(R.string.base_hint), msg, DialogInterface.OnClickListener { dialog, _ -> dialog.dismiss() })
        }
    }

    /**
     * Trimmed values decide the state: an account of "  " with a password of "123" leaves the
     * button disabled.
     */
    private fun checkEnable() {
        val account = findViewById<EditText>(R.id.etAccount).text?.toString()?.trim()
        val pwd = findViewById<EditText>(R.id.etPwd).text?.toString()?.trim()
        findViewById<CircularProgressButton>(R.id.btnLogin).isEnabled =
            !(account.isNullOrBlank() || pwd.isNullOrBlank())
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            // 跳转协议界面。
            R.id.xw_user -> {
                startActivity(Intent(this, AgreementActivity::class.java))
            }
            // 登录
            R.id.btnLogin -> startLogin()
            // 显示密码
            R.id.ivVisible -> {
                // When the password is hidden, HideReturnsTransformationMethod shows the
                // characters; otherwise the field is masked again.
                findViewById<EditText>(R.id.etPwd).transformationMethod = if (isPasswordHidden) {
                    HideReturnsTransformationMethod.getInstance()
                } else {
                    PasswordTransformationMethod.getInstance()
                }
                isPasswordHidden = !isPasswordHidden

                findViewById<EditText>(R.id.etPwd).postInvalidate()
                val text = findViewById<EditText>(R.id.etPwd).text
                // Moves the cursor to the end of the text; this is skipped when the text is blank.
                if (!text.isNullOrBlank()) {
                    findViewById<EditText>(R.id.etPwd).setSelection(text.length)
                }
            }
        }
    }

    private fun startLogin() {
        val account = findViewById<EditText>(R.id.etAccount).text
        val pwd = findViewById<EditText>(R.id.etPwd).text
        login(account.toString().trim(), pwd.toString().trim())
    }

    @SuppressLint("CheckResult")
    private fun login(mobile: String, password: String) {
        // The button animates and stops taking clicks until the callback runs; only the failure
        // branch makes it clickable again.
        findViewById<CircularProgressButton>(R.id.btnLogin).startAnimation()
        findViewById<CircularProgressButton>(R.id.btnLogin).isClickable = false
        LoadingDialogUtils.onCreateLoadingDialog(this)
        HttpUtils.login(mobile, password, 2, 1) { loginBean, success, errMsg ->
            if (success && loginBean != null) {
                // The trimmed password is stored in the bean before saving, so the saved login
                // info contains it.
                loginBean.info.password = password
                findViewById<CircularProgressButton>(R.id.btnLogin).doneLoadingAnimation(
                    ContextCompat.getColor(applicationContext, R.color.base_colorPrimary),
                    BitmapFactory.decodeResource(resources, R.drawable.base_white_gou)
                )
                LoginUserInfoUtils.saveLoginUserInfo(applicationContext, AppConfig.fireLoginKey, loginBean)
                // Navigation waits 500 ms on the main thread after the done animation starts. The
                // timer is held in compositeDisposable2.
                compositeDisposable2.add(io.reactivex.Observable.timer(500, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe {
                    // 跳转到主页面
                    if (loginBean.info.orgattr == "bjg") {
                        startActivity(Intent(this, MainActivity::class.java))
                    } else {
                        ARouter.getInstance().build("/fire/MainActivity").navigation()
                    }
                    // Called after either target starts, so this screen leaves the back stack.
                    finish()
                })
            } else {
                // On failure the button becomes clickable and returns to its normal state, and
                // errMsg is shown as a toast.
                findViewById<CircularProgressButton>(R.id.btnLogin).isClickable = true
                findViewById<CircularProgressButton>(R.id.btnLogin).revertAnimation()
                AppUtils.showToast(applicationContext, errMsg)
            }
        }
    }
}
