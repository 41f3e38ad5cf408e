package com.selvitix.Util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.selvitix.R;

import java.util.ArrayList;

/**
 * Popup with a row of action items, shown under a view or at a point on it. Tapping an item
 * dismisses the popup and tells the listener which item it was.
 */
public class QuickAction {
	private Context context;
	private PopupWindow window;
	private View rootView;
	private LinearLayout tracks;
	private ArrayList<ActionItem> actionItems = new ArrayList<ActionItem>();
	private OnActionItemClickListener listener;

	/**
	 * orientation 0 is the horizontal row of items, the only one the app asks for.
	 */
	public QuickAction(Context context, int orientation) {
		this(context, orientation, Color.DKGRAY);
	}

	public QuickAction(Context context, int orientation, int color) {
		this.context = context;
		rootView = LayoutInflater.from(context).inflate(R.layout.popup_horizontal, null);
		tracks = (LinearLayout) rootView.findViewById(R.id.tracks);
		tracks.setBackgroundColor(color);
		window = new PopupWindow(rootView, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		window.setTouchable(true);
		window.setOutsideTouchable(true);
	}

	public void addActionItem(ActionItem action) {
		actionItems.add(action);
		final int pos = actionItems.size() - 1;
		final int actionId = action.actionId;
		TextView title = (TextView) LayoutInflater.from(context).inflate(R.layout.action_item_horizontal, tracks, false);
		title.setText(action.title);
		title.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onItemClick(QuickAction.this, pos, actionId);
				}
				window.dismiss();
			}
		});
		tracks.addView(title);
	}

	public void setOnActionItemClickListener(OnActionItemClickListener listener) {
		this.listener = listener;
	}

	/**
	 * Shows the popup just below the anchor view.
	 */
	public void show(View anchor) {
		window.showAsDropDown(anchor);
	}

	/**
	 * Shows the popup at x, y: measured from the anchor's top-left when relative is true,
	 * otherwise from the screen's.
	 */
	public void show(View anchor, int x, int y, boolean relative) {
		int[] location = new int[2];
		if (relative) {
			anchor.getLocationOnScreen(location);
		}
		window.showAtLocation(anchor, Gravity.NO_GRAVITY, location[0] + x, location[1] + y);
	}

	public interface OnActionItemClickListener {
		void onItemClick(QuickAction source, int pos, int actionId);
	}
}
