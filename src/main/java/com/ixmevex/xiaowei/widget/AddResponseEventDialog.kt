/*
 * A dialog for picking a response event type from a dictionary list and giving it a destination,
 * which are then handed to a listener. The list loads asynchronously into both the spinner and
 * allList. For "openWindow" and "pushWx" the text field cannot be typed into. Tapping it instead
 * asks the listener to pick a device or person, and the host writes the result back through
 * setDeviceName. The load subscription is disposed when the dialog leaves the window.
 */
package com.ixmevex.xiaowei.widget

import android.app.Dialog
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.AdapterView
import com.ixmevex.basemodule.bean.MainDict
import com.ixmevex.xiaowei.R
import com.ixmevex.xiaowei.helper.DictHelper
import io.reactivex.disposables.CompositeDisposable
import kotlinx.android.synthetic.main.xw_dialog_add_response.*
import org.angmarch.views.NiceSpinner

class AddResponseEventDialog(context: Context, style: Int) : Dialog(context, style) {
    /**
     * Holds the dictionary load so it can be disposed in onDetachedFromWindow.
     */
    private val compositeDisposable by lazy {
        CompositeDisposable()
    }
    private var mEvent: MainDict? = null
    /**
     * Filled in the same order as the spinner's data source, so a spinner position indexes
     * directly into it.
     */
    private val allList = ArrayList<MainDict>()
    /**
     * Set only by setDeviceName and passed on only for "openWindow" and "pushWx" events.
     */
    private var uuid: String? = null

    interface AddResponseEventDialogListener {
        /**
         * Both request methods have empty defaults, so a host only has to implement addEvent.
         */
        fun requestDevice() {}
        fun requestPerson(bindwx: Int) {}
        fun addEvent(
            event: MainDict,
            destination: String,
            uuid: String? = null
        )
    }

    private var listener: AddResponseEventDialogListener? = null

    var mListener: AddResponseEventDialogListener?
        get() = listener
        set(value) {
            listener = value
        }

    init {
        setContentView(LayoutInflater.from(context).inflate(R.layout.xw_dialog_add_response, null))
        compositeDisposable.add(DictHelper.getDictList(2) {
            allList.addAll(it)
            val list = it.map { it.name }
            fire_nicespinner.attachDataSource(list)
            // The first entry is preselected so confirming works without touching the spinner; an
            // empty dictionary list leaves nothing selected.
            mEvent = it.firstOrNull()
        })
        fire_nicespinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(p0: AdapterView<*>?) {
            }

            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // Relies on allList and the spinner sharing order; a position past allList would
                // throw.
                mEvent = allList[position]
                // these events get their destination from the listener, not from typing
                val ss = arrayOf("openWindow", "pushWx")
                // A null code is not in the array, so it falls through to the editable branch.
                if (mEvent?.code in ss) {
                    // With focus disabled, taps go to the click listener below instead of opening
                    // the keyboard.
                    fire_edittext.apply {
                        isCursorVisible = false
                        isFocusable = false
                        isFocusableInTouchMode = false
                    }
                } else {
                    fire_edittext.apply {
                        isCursorVisible = true
                        isFocusable = true
                        isFocusableInTouchMode = true
                        requestFocus()
                    }
                }
            }
        }

        btnCancel.setOnClickListener {
            dismiss()
        }

        btnSure.setOnClickListener {
            val destination = fire_edittext.text
            // Whitespace-only input counts as blank, so the error is shown and the dialog stays
            // open.
            if (destination.isNullOrBlank()) {
                fire_edittext.error = context.getString(R.string.xw_plz_add_destination)
            } else {
                if (mEvent != null) {
                    // These two types also pass uuid; the others rely on the default null.
                    if (mEvent?.code == "openWindow" || mEvent?.code == "pushWx") {
                        listener?.addEvent(
                            mEvent!!,
                            destination.toString().trim(),
                            uuid
                        )
                    } else {
                        listener?.addEvent(
                            mEvent!!,
                            destination.toString().trim()
                        )
                    }
                }
                // The dialog closes even when mEvent is null, and in that case no event is sent.
                dismiss()
            }
        }

        fire_edittext.setOnClickListener {
            // Event types with a typed destination do nothing on tap.
            when (mEvent?.code) {
                "openWindow" -> {
                    listener?.requestDevice()
                }
                "pushWx" -> {
                    // Passes 1 as the bindwx argument.
                    listener?.requestPerson(1)
                }
            }
        }
    }

    /**
     * The text set here makes the confirm button's blank check pass, and the stored uuid goes out
     * with the next addEvent.
     */
    fun setDeviceName(name: String, uuid: String) {
        fire_edittext.setText(name)
        this.uuid = uuid

    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        compositeDisposable.dispose()
    }
}
