// Replacement for the unserved NumberPickerView library (cn.carbswang.android:NumberPickerView):
// the app's dialogs only set displayed values, min, max and value and read the value back, all of
// which android.widget.NumberPicker does, so this view hands everything on to it.
// The order the dialogs use (displayed values first, then min, max and value) works on the
// platform picker: the labels are indexed from the current min, which is 0 until min is set.
package cn.carbswang.android.numberpickerview.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

public class NumberPickerView extends NumberPicker {

    public NumberPickerView(Context context) {
        super(context);
    }

    public NumberPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NumberPickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
