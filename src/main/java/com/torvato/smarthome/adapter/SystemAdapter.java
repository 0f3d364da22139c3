/*
 * A one-line list taken straight from the system_items string array. Row order is whatever that
 * array defines, and the adapter adds nothing else.
 */
package com.torvato.smarthome.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.hundredon.smarthome.R;

/**
 * 系统设置的九行，顺序与SystemActivity的位置一致
 */
public class SystemAdapter extends ArrayAdapter<String> {

	public SystemAdapter(Context context) {
		super(context, android.R.layout.simple_list_item_1,
				context.getResources().getStringArray(R.array.system_items));
	}
}
