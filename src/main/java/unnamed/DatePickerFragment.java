/*
 * Shows a platform date dialog for one EditText. It starts from the Date given to the constructor
 * and keeps the picked day in a Calendar. When the user confirms, it writes the day into the field
 * as dd-MM-yyyy and then passes the same values on to the optional onSet listener. The field's own
 * text watchers run before onSet does.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.DatePicker;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * The date picker of a date field (dd-MM-yyyy): it opens on the given date, and the picked one
 * goes into the field (whose text watchers then act), then to onSet if one is given.
 */
@SuppressLint("ValidFragment")
public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
    public EditText field;
    public Calendar day = Calendar.getInstance();
    public DatePickerDialog.OnDateSetListener onSet;

    public DatePickerFragment(EditText field, Date date, DatePickerDialog.OnDateSetListener onSet) {
        this.field = field;
        this.day.setTime(date);
        this.onSet = onSet;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new DatePickerDialog(getActivity(), this, day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        day.set(year, month, dayOfMonth);
        field.setText(new SimpleDateFormat("dd-MM-yyyy").format(day.getTime()));
        // onSet is optional, so a null listener only skips the forwarding and the field is still
        // updated.
        if (onSet != null) onSet.onDateSet(view, year, month, dayOfMonth);
    }
}
