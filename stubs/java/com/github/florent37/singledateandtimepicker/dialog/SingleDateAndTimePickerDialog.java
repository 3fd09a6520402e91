// Stand-in for SingleDateAndTimePicker (com.github.florent37.singledateandtimepicker), which no
// registry serves here. Written from the app's callers only: the Builder shows an
// android.app.Dialog with NumberPicker wheels for the day (optional), the hour and the minute,
// and an OK button that hands the chosen Date to the listener.
package com.github.florent37.singledateandtimepicker.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class SingleDateAndTimePickerDialog {

    public interface Listener {
        void onDateSelected(Date date);
    }

    /**
     * Settings, then display(). The day wheel runs from minDateRange (or the default date) to
     * maxDateRange (or 30 days after the start). Without the day wheel the day of the default date
     * is kept. mustBeOnFuture: a chosen moment not after now becomes the next whole minute step
     * after now; the result is always kept within minDateRange..maxDateRange.
     */
    public static class Builder {
        private final Context context;
        private boolean bottomSheet;
        private int backgroundColor = Color.WHITE;
        private int mainColor = Color.BLACK;
        private int titleTextColor = Color.BLACK;
        private boolean mustBeOnFuture;
        private int minutesStep = 5;
        private Date defaultDate;
        private Date minDate;
        private Date maxDate;
        private String title;
        private Listener listener;
        private boolean displayDays = true;
        private Dialog dialog;

        public Builder(Context context) {
            this.context = context;
        }

        /** Shows the dialog at the bottom of the screen, full width. */
        public Builder bottomSheet() {
            bottomSheet = true;
            return this;
        }

        /** The wheels are Android's NumberPickers, which are drawn curved already. */
        public Builder curved() {
            return this;
        }

        public Builder backgroundColor(int color) {
            backgroundColor = color;
            return this;
        }

        /** Colour of the OK button's text. */
        public Builder mainColor(int color) {
            mainColor = color;
            return this;
        }

        public Builder titleTextColor(int color) {
            titleTextColor = color;
            return this;
        }

        public Builder mustBeOnFuture() {
            mustBeOnFuture = true;
            return this;
        }

        public Builder minutesStep(int step) {
            minutesStep = Math.max(1, Math.min(30, step));
            return this;
        }

        public Builder defaultDate(Date date) {
            defaultDate = date;
            return this;
        }

        public Builder minDateRange(Date date) {
            minDate = date;
            return this;
        }

        public Builder maxDateRange(Date date) {
            maxDate = date;
            return this;
        }

        public Builder title(String title) {
            this.title = title;
            return this;
        }

        public Builder listener(Listener listener) {
            this.listener = listener;
            return this;
        }

        public Builder displayDays(boolean displayDays) {
            this.displayDays = displayDays;
            return this;
        }

        /** Dismisses the dialog if it is showing. */
        public void close() {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            dialog = null;
        }

        public void display() {
            close();
            final Calendar initial = Calendar.getInstance();
            if (defaultDate != null) {
                initial.setTime(defaultDate);
            }
            final Calendar firstDay = startOfDay(minDate != null ? minDate : initial.getTime());
            Calendar lastDay;
            if (maxDate != null) {
                lastDay = startOfDay(maxDate);
            } else {
                lastDay = (Calendar) firstDay.clone();
                lastDay.add(Calendar.DATE, 30);
            }
            int dayCount = daysBetween(firstDay, lastDay) + 1;

            LinearLayout root = new LinearLayout(context);
            root.setOrientation(LinearLayout.VERTICAL);
            root.setBackgroundColor(backgroundColor);
            int pad = dp(12);
            root.setPadding(pad, pad, pad, pad);
            if (!TextUtils.isEmpty(title)) {
                TextView titleView = new TextView(context);
                titleView.setText(title);
                titleView.setTextColor(titleTextColor);
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                titleView.setGravity(Gravity.CENTER);
                root.addView(titleView);
            }
            LinearLayout wheels = new LinearLayout(context);
            wheels.setOrientation(LinearLayout.HORIZONTAL);
            wheels.setGravity(Gravity.CENTER);
            root.addView(wheels);

            final NumberPicker dayPicker = new NumberPicker(context);
            if (displayDays) {
                String[] labels = new String[dayCount];
                SimpleDateFormat format = new SimpleDateFormat("MM-dd EEE", Locale.getDefault());
                Calendar day = (Calendar) firstDay.clone();
                for (int i = 0; i < dayCount; i++) {
                    labels[i] = format.format(day.getTime());
                    day.add(Calendar.DATE, 1);
                }
                dayPicker.setMinValue(0);
                dayPicker.setMaxValue(dayCount - 1);
                dayPicker.setDisplayedValues(labels);
                dayPicker.setWrapSelectorWheel(false);
                dayPicker.setValue(Math.min(dayCount - 1, daysBetween(firstDay, startOfDay(initial.getTime()))));
                wheels.addView(dayPicker);
            }
            final NumberPicker hourPicker = new NumberPicker(context);
            hourPicker.setMinValue(0);
            hourPicker.setMaxValue(23);
            hourPicker.setFormatter(new NumberPicker.Formatter() {
                @Override
                public String format(int value) {
                    return String.format(Locale.US, "%02d", value);
                }
            });
            hourPicker.setValue(initial.get(Calendar.HOUR_OF_DAY));
            wheels.addView(hourPicker);

            final int steps = (59 / minutesStep) + 1;
            String[] minuteLabels = new String[steps];
            for (int i = 0; i < steps; i++) {
                minuteLabels[i] = String.format(Locale.US, "%02d", i * minutesStep);
            }
            final NumberPicker minutePicker = new NumberPicker(context);
            minutePicker.setMinValue(0);
            minutePicker.setMaxValue(steps - 1);
            minutePicker.setDisplayedValues(minuteLabels);
            minutePicker.setValue(Math.min(steps - 1, initial.get(Calendar.MINUTE) / minutesStep));
            wheels.addView(minutePicker);

            Button ok = new Button(context);
            ok.setText(android.R.string.ok);
            ok.setTextColor(mainColor);
            ok.setBackgroundColor(Color.TRANSPARENT);
            root.addView(ok, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));

            final Dialog shown = new Dialog(context);
            shown.requestWindowFeature(Window.FEATURE_NO_TITLE);
            shown.setContentView(root);
            ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Calendar chosen;
                    if (displayDays) {
                        chosen = (Calendar) firstDay.clone();
                        chosen.add(Calendar.DATE, dayPicker.getValue());
                    } else {
                        chosen = startOfDay(initial.getTime());
                    }
                    chosen.set(Calendar.HOUR_OF_DAY, hourPicker.getValue());
                    chosen.set(Calendar.MINUTE, minutePicker.getValue() * minutesStep);
                    Date result = limit(chosen);
                    shown.dismiss();
                    if (dialog == shown) {
                        dialog = null;
                    }
                    if (listener != null) {
                        listener.onDateSelected(result);
                    }
                }
            });
            Window window = shown.getWindow();
            if (window != null && bottomSheet) {
                window.setGravity(Gravity.BOTTOM);
                window.setBackgroundDrawable(new ColorDrawable(backgroundColor));
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            dialog = shown;
            shown.show();
        }

        private Date limit(Calendar chosen) {
            if (mustBeOnFuture && !chosen.getTime().after(new Date())) {
                Calendar next = Calendar.getInstance();
                next.set(Calendar.SECOND, 0);
                next.set(Calendar.MILLISECOND, 0);
                int minute = next.get(Calendar.MINUTE);
                next.add(Calendar.MINUTE, minutesStep - (minute % minutesStep));
                chosen = next;
            }
            if (minDate != null && chosen.getTime().before(minDate)) {
                chosen.setTime(minDate);
            }
            if (maxDate != null && chosen.getTime().after(maxDate)) {
                chosen.setTime(maxDate);
            }
            return chosen.getTime();
        }

        private int dp(float dp) {
            return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                    context.getResources().getDisplayMetrics());
        }

        /** Whole days from one start of day to a later one (0 when to is not later). */
        private static int daysBetween(Calendar from, Calendar to) {
            int days = 0;
            Calendar walk = (Calendar) from.clone();
            while (walk.before(to)) {
                walk.add(Calendar.DATE, 1);
                days++;
            }
            return days;
        }

        private static Calendar startOfDay(Date date) {
            Calendar c = Calendar.getInstance();
            c.setTime(date);
            c.set(Calendar.HOUR_OF_DAY, 0);
            c.set(Calendar.MINUTE, 0);
            c.set(Calendar.SECOND, 0);
            c.set(Calendar.MILLISECOND, 0);
            return c;
        }
    }
}
