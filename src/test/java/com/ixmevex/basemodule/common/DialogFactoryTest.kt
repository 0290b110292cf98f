/*
 * Exercises two DialogFactory dialogs on a bare AppCompatActivity: a single-choice list whose
 * confirm view hands the tapped row's index to its listener, and an input dialog whose confirm
 * view hands back the field's text. Both must close afterwards.
 */
package com.ixmevex.basemodule.common

import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.draleno.xiaoqianxindialog.R
import com.draleno.xiaoqianxindialog.listener.OnInputListener
import com.draleno.xiaoqianxindialog.listener.SingleChoiceListener
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DialogFactoryTest {

    /**
     * A fresh activity for each dialog, set up through resume so the dialog has a window to attach
     * to.
     */
    private fun activity() = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()

    @Test
    fun singleChoiceDialogHandsBackTheTappedItem() {
        var chosen = -1
        val dialog = DialogFactory.createDialog(2, activity()).setTitle("选择单位")
            .setItems(arrayOf("一中队", "二中队", "三中队"))
            .setListener(SingleChoiceListener { chosen = it })
        dialog.show()
        // Lets the RecyclerView lay out its rows, so all three are children before they are
        // counted.
        shadowOf(Looper.getMainLooper()).idle()

        val list = dialog.findViewById<RecyclerView>(R.id.mRecyclerView)!!
        assertEquals(3, list.childCount)
        assertEquals("二中队", list.getChildAt(1).findViewById<TextView>(R.id.md_title)!!.text.toString())
        // Tapping the third row only selects it; index 2 reaches the listener when the confirm
        // view is clicked, and the dialog then closes.
        list.getChildAt(2).performClick()
        dialog.findViewById<View>(R.id.mTvChoice)!!.performClick()

        assertEquals(2, chosen)
        assertFalse(dialog.isShowing)
    }

    @Test
    fun inputDialogHandsBackTheTypedText() {
        var typed: String? = null
        val dialog = DialogFactory.createDialog(6, activity())
            .setParams(hashMapOf("title" to "修改名称", "content" to "旧名称"))
            .setListener(OnInputListener { typed = it })
        // The "content" param prefills the field, which the test checks before replacing the text.
        dialog.show()

        val field = dialog.findViewById<EditText>(R.id.mEtContent)!!
        assertEquals("旧名称", field.text.toString())
        field.setText("新名称")
        dialog.findViewById<View>(R.id.mTvConfirm)!!.performClick()

        assertEquals("新名称", typed)
        assertFalse(dialog.isShowing)
    }
}
