// Stand-in for Android-PickerView's IPickerViewData (com.contrarywind:wheelview): an option item's shown text.
package com.contrarywind.interfaces;

public interface IPickerViewData {
    String getPickerViewText();
}
