/*
 * A dialog for picking a response event from a spinner and entering its destination, then handing
 * both to mListener on confirm. The spinner is filled from SensorTypeRepository.hub.getEvents(2),
 * and allList keeps the event objects in the same order as the displayed names. For "openWindow"
 * and "pushWx" the text field cannot be typed into. Tapping it asks the listener for a device or
 * person, and the caller writes the result back through setDeviceName, which also stores the uuid
 * sent on confirm. The repository subscription lives in compositeDisposable and is cleared when
 * the window detaches.
 */
package com.ixmevex.firemodule.widget

import android.app.Dialog
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.AdapterView
import com.ixmevex.basemodule.bean.MainDict
import com.ixmevex.firemodule.R
import com.ixmevex.firemodule.icon.SensorTypeRepository
import io.reactivex.disposables.CompositeDisposable
import kotlinx.android.synthetic.main.fire_dialog_add_response.*

class AddResponseEventDialog(context: Context, style: Int) : Dialog(context, style) {

    interface AddResponseEventDialogListener {
        fun addEvent(event: MainDict, destination: String, uuid: String? = null)
        fun requestDevice() {}
        fun requestPerson(bindwx: Int) {}
    }

    /** The form the alarm screens use: the chosen event's code and its target (a picked uuid, else the typed text). */
    constructor(context: Context) : this(context, R.style.Dialog)

    interface OnAddResponseEventClickListener {
        fun onAddClick(event: String?, linkage: String?)
    }

    // Replaces any listener set before. The wrapper overrides only addEvent, so requestDevice and
    // requestPerson keep their empty defaults and tapping the field does nothing.
    fun setOnAddResponseEventClickListener(listener: OnAddResponseEventClickListener) {
        mListener = object : AddResponseEventDialogListener {
            override fun addEvent(event: MainDict, destination: String, uuid: String?) = listener.onAddClick(event.code, uuid ?: destination)
        }
    }

    // Collects the repository subscription so the dialog can drop it when detached.
    private val compositeDisposable by lazy { CompositeDisposable() }

    private var mEvent: MainDict? = null
    private val allList = arrayListOf<MainDict>()

    var mListener: AddResponseEventDialogListener? = null
    // Set only by setDeviceName. It stays null until the caller answers a device or person
    // request.
    private var uuid: String?=null

    init {
        setContentView(LayoutInflater.from(context).inflate(R.layout.fire_dialog_add_response, null))
        SensorTypeRepository.hub
            .getEvents(2) {
                // Appended in delivery order, so spinner position p2 maps straight to allList[p2]
                // in onItemSelected.
                allList.addAll(it)
                val list = it.map { dict ->
                    dict.getName()
                }
                fire_nicespinner.attachDataSource(list)
                // Preselects the first event, so confirming without touching the spinner still
                // sends an event.
                mEvent = it[0]
            }
            .let(compositeDisposable::add)

        fire_nicespinner.setOnItemSelectedListener(object : AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(p0: AdapterView<*>?) {
            }

            override fun onItemSelected(p0: AdapterView<*>?, p1: View?, p2: Int, p3: Long) {
                mEvent = allList[p2]
                // These event types pick their destination through the listener instead of typed text
                if (arrayOf("openWindow", "pushWx").contains(mEvent?.code)) {
                    fire_edittext.setCursorVisible(false)
                    fire_edittext.setFocusable(false)
                    fire_edittext.setFocusableInTouchMode(false)
                } else {
                    fire_edittext.setCursorVisible(true)
                    fire_edittext.setFocusable(true)
                    fire_edittext.setFocusableInTouchMode(true)
                    fire_edittext.requestFocus()
                }
            }
        }
        )
        btnCancel.setOnClickListener {
            dismiss()
        }

        btnSure.setOnClickListener {
            val des = fire_edittext.text
            // The check covers every event type, so for "openWindow" or "pushWx" the caller must
            // have filled the field through setDeviceName before confirm succeeds.
            if (des.isNullOrBlank()) {
                fire_edittext.error = context.getString(R.string.fire_pls_add_destination)
                return@setOnClickListener
            }

            mEvent?.run {
                when (this.code) {
                    "openWindow","pushWx" -> {
                        // uuid goes along with the shown name, and the early return skips the
                        // shared dismiss below.
                        mListener?.addEvent(this, des.toString().trim(), uuid)
                        dismiss()
                        return@setOnClickListener
                    }
                    else -> {
                        // Without a uuid the default null applies, so onAddClick receives the
                        // typed text.
                        mListener?.addEvent(this, des.toString().trim())
                    }
                }
            }
            dismiss()
        }

        fire_edittext.setOnClickListener {
            mEvent?.run {
                when (this.code) {
                    "openWindow" -> {
                        mListener?.requestDevice()
                    }
                    "pushWx" -> {
                        // The 1 passed here is the only value this dialog ever sends to
                        // requestPerson.
                        mListener?.requestPerson(1)
                    }
                }
            }
        }
    }

    // Shows the picked name in the field and keeps its uuid for the next confirm.
    fun setDeviceName(name: String, uuid: String) {
        fire_edittext.setText(name)
        this.uuid = uuid
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Stops a late repository callback from touching this dialog's views after it leaves the
        // window.
        compositeDisposable.clear()
    }
}
