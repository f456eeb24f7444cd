package br.com.lordavan.android.cinequanon.view.components;

import android.app.DatePickerDialog;
import android.content.Context;
import android.widget.DatePicker;

/**
 * Date picker dialog that keeps a fixed title. The platform dialog may replace its title with the
 * chosen date whenever the date changes.
 */
public class CustomDatePickerDialog extends DatePickerDialog {

	private String permanentTitle;

	public CustomDatePickerDialog(Context context, DatePickerDialog.OnDateSetListener callBack, int year, int monthOfYear, int dayOfMonth) {
		super(context, callBack, year, monthOfYear, dayOfMonth);
	}

	public void setPermanentTitle(String title) {
		this.permanentTitle = title;
		setTitle(title);
	}

	@Override
	public void onDateChanged(DatePicker view, int year, int month, int day) {
		super.onDateChanged(view, year, month, day);
		if (permanentTitle != null) {
			setTitle(permanentTitle);
		}
	}
}
