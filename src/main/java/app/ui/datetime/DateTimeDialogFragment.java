/*
 * DialogFragment that builds a DateTimeDialog for the row given under the INDEX_ROW argument and
 * starts its date picker on today's date. The fragment registers itself as the pickers' change
 * listener, but its handlers do nothing; the dialog reads the pickers only when Done is pressed.
 */
package app.ui.datetime;

import android.app.Dialog;
import android.os.Bundle;
import android.widget.DatePicker;
import android.widget.TimePicker;

import androidx.fragment.app.DialogFragment;

import java.util.Calendar;

public class DateTimeDialogFragment extends DialogFragment implements TimePicker.OnTimeChangedListener, DatePicker.OnDateChangedListener {

    int index;
    @Override public Dialog onCreateDialog(Bundle savedInstanceState) {

        Calendar currentDate = Calendar.getInstance();
        final int _year = currentDate.get(Calendar.YEAR);
        final int _month = currentDate.get(Calendar.MONTH);
        final int _day = currentDate.get(Calendar.DAY_OF_MONTH);
        final int _hour = currentDate.get(Calendar.HOUR_OF_DAY);
        final int _minute = currentDate.get(Calendar.MINUTE);

        Bundle myBundle = getArguments();
        // Arguments must be set before the dialog is created, because getInt is called on them
        // directly.
        index = myBundle.getInt("INDEX_ROW");

        DateTimeDialog dialog = new DateTimeDialog(getActivity(), index);

        dialog.setTimeChangedListener(this);
        // Month is the zero-based Calendar value, which is the form DatePicker.init expects.
        dialog.initDatePicker(_year, _month, _day, this);

        return dialog;
    }

    @Override
    public void onDateChanged(DatePicker datePicker, int i, int i1, int i2) {

    }

    @Override
    public void onTimeChanged(TimePicker timePicker, int i, int i1) {

    }
}
