// Replacement for the unserved NumberPickerView library (cn.carbswang.android:NumberPickerView):
// the dialogs only set displayed values, min, max and value and read the value back, so this view
// hands everything on to android.widget.NumberPicker (inflated from layouts only).
package cn.carbswang.android.numberpickerview.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

public class NumberPickerView extends NumberPicker {

    public NumberPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
