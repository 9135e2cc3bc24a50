/*
 * Lets the user pick a date for a feedback question through a DatePickerDialog and shows it in a
 * text field. The day, zero-based month and year are kept in three int fields, where year 0 means
 * no date. setAnswer fills them from a server-format string and onDateSet fills them from the
 * dialog. getValue turns them back into a server string, or into Constants.defaultTime when no
 * date is set.
 */
package au.com.jalletia.capture.Widgets.Feedback;

import android.app.DatePickerDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;

import au.com.jalletia.capture.Constants;
import au.com.jalletia.capture.EntegyTools;
import au.com.jalletia.capture.MainActivity;
import au.com.jalletia.capture.Models.QualifyingQuestion;
import au.com.jalletia.capture.R;
import au.com.jalletia.capture.TimeManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class FeedbackDatePicker extends FeedbackItemView implements DatePickerDialog.OnDateSetListener {

    /**
     * The month is zero-based, as both Calendar.MONTH and DatePickerDialog use it.
     */
    int year, month, dayOfMonth;
    EditText selectedDate;

    public FeedbackDatePicker(Context context, QualifyingQuestion question) {
        super(context, question);
    }

    private void resetDaySelected() {
        Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
    }

    @Override
    public void init() {
        LayoutInflater mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View mainScreen = mInflater.inflate(R.layout.core_feedback_date_picker, this);
        super.init();
        selectedDate = mainScreen.findViewById(R.id.core_feedback_date_picker_text_view);
        selectedDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The dialog opens only when the view's context is a MainActivity; in any other
                // context the tap does nothing.
                if (getContext() instanceof MainActivity) {

                    // With no date chosen, the dialog opens on today's date in the default time
                    // zone rather than on year 0.
                    if (year == 0) {
                        resetDaySelected();
                    }

                    DatePickerDialog datePickerDialog = new DatePickerDialog(getContext(),
                            DatePickerDialog.THEME_DEVICE_DEFAULT_LIGHT, FeedbackDatePicker.this, year, month, dayOfMonth);
                    datePickerDialog.show();
                }
            }
        });
    }

    @Override
    public void clear() {
        year = month = dayOfMonth = 0;
        selectedDate.setText("");
    }

    @Override
    public void setAnswer(String answer) {
        SimpleDateFormat sdf = new SimpleDateFormat(Constants.timeFormat);
        // The string is parsed as GMT, but the Calendar that reads the fields uses the default
        // zone, so the stored day is the local day of that instant.
        sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
        // Any parse failure is swallowed, leaving the previous fields and text unchanged.
        try {
            Date date = sdf.parse(answer);
            SimpleDateFormat qqTime = new SimpleDateFormat(Constants.qqDisplayFormat);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
            month = calendar.get(Calendar.MONTH);
            year = calendar.get(Calendar.YEAR);
            selectedDate.setText(qqTime.format(date));
        } catch (Exception e) {

        }
    }

    @Override
    public String getValue() {
        // Year 0 is the empty marker that clear() sets, so an unanswered picker yields
        // Constants.defaultTime.
        if (year == 0) return Constants.defaultTime;
        return TimeManager.serverTimeFormatForYearMonthDay(year, month, dayOfMonth);
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        this.year = year;
        this.month = monthOfYear;
        this.dayOfMonth = dayOfMonth;
        // Days below 10 get a leading zero, so day 5 gives "05" and day 12 stays "12". The month
        // name comes from EntegyTools.monthToName with the zero-based month.
        selectedDate.setText(String.format(Locale.ENGLISH, "%s %s, %s",
                this.dayOfMonth < 10 ? "0" + this.dayOfMonth : this.dayOfMonth,
                EntegyTools.monthToName(this.month), this.year));
    }
}
