/*
 * Small working replacement of the BottomSheet library's BottomSheet (com.cocosw.bottomsheet):
 * only the members this app calls. A dialog at the bottom of the screen listing the items of a
 * <menu> resource, as a list or a grid; a tap dismisses it and passes the item id as `which`.
 */
package com.cocosw.bottomsheet;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class BottomSheet extends Dialog {

	private static final int DEFAULT_GRID_COLUMNS = 3;

	private final List<MenuItem> items;
	private final BaseAdapter adapter;

	private BottomSheet(Builder builder) {
		super(builder.activity);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		items = new ArrayList<MenuItem>();
		for (int i = 0; i < builder.menu.size(); i++) {
			if (builder.menu.getItem(i).isVisible()) {
				items.add(builder.menu.getItem(i));
			}
		}
		final DialogInterface.OnClickListener listener = builder.listener;
		final boolean grid = builder.grid;
		final int padding = (int) (16 * builder.activity.getResources().getDisplayMetrics().density);

		LinearLayout content = new LinearLayout(builder.activity);
		content.setOrientation(LinearLayout.VERTICAL);
		if (builder.title != null) {
			TextView title = new TextView(builder.activity);
			title.setText(builder.title);
			title.setPadding(padding, padding, padding, padding / 2);
			content.addView(title);
		}

		adapter = new BaseAdapter() {
			@Override
			public int getCount() {
				return items.size();
			}

			@Override
			public MenuItem getItem(int position) {
				return items.get(position);
			}

			@Override
			public long getItemId(int position) {
				return items.get(position).getItemId();
			}

			@Override
			public boolean isEnabled(int position) {
				return items.get(position).isEnabled();
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				TextView view = convertView != null ? (TextView) convertView : new TextView(parent.getContext());
				MenuItem item = items.get(position);
				Drawable icon = item.getIcon();
				view.setText(item.getTitle());
				view.setPadding(padding, padding, padding, padding);
				view.setCompoundDrawablePadding(padding / 2);
				if (grid) {
					view.setGravity(Gravity.CENTER);
					view.setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null);
				} else {
					view.setGravity(Gravity.CENTER_VERTICAL);
					view.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
				}
				view.setEnabled(item.isEnabled());
				view.setAlpha(item.isEnabled() ? 1f : 0.4f);
				return view;
			}
		};

		GridView list = new GridView(builder.activity);
		list.setNumColumns(grid ? builder.numColumns : 1);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				dismiss();
				if (listener != null) {
					listener.onClick(BottomSheet.this, (int) id);
				}
			}
		});
		content.addView(list);
		setContentView(content);

		getWindow().setGravity(Gravity.BOTTOM);
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	/**
	 * Enables or disables (greys out, no tap) the item with this id in this sheet.
	 */
	public void setActionEnabled(int itemId, boolean enabled) {
		for (MenuItem item : items) {
			if (item.getItemId() == itemId) {
				item.setEnabled(enabled);
			}
		}
		adapter.notifyDataSetChanged();
	}

	public static class Builder {

		private final Activity activity;
		private Menu menu;
		private CharSequence title;
		private boolean grid;
		private int numColumns = DEFAULT_GRID_COLUMNS;
		private DialogInterface.OnClickListener listener;

		public Builder(Activity activity) {
			this.activity = activity;
		}

		public Builder title(int titleRes) {
			title = activity.getText(titleRes);
			return this;
		}

		/**
		 * Shows the items as a grid, of three columns unless numColumns says otherwise.
		 */
		public Builder grid() {
			grid = true;
			return this;
		}

		public Builder numColumns(int columns) {
			numColumns = columns;
			return this;
		}

		/**
		 * Replaces the items with those of a &lt;menu&gt; resource (here kept in res/layout).
		 */
		public Builder sheet(int menuRes) {
			menu = new PopupMenu(activity, new View(activity)).getMenu();
			activity.getMenuInflater().inflate(menuRes, menu);
			return this;
		}

		public Builder removeSheet(int itemId) {
			menu.removeItem(itemId);
			return this;
		}

		/**
		 * @param listener receives the tapped item's id as `which`
		 */
		public Builder listener(DialogInterface.OnClickListener listener) {
			this.listener = listener;
			return this;
		}

		public BottomSheet build() {
			return new BottomSheet(this);
		}
	}
}
