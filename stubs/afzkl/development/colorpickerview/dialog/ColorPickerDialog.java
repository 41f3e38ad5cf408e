/*
 * Stand-in for the colour picker dialog of the outside library afzkl.development.colorpickerview,
 * which no registry serves. A small working replacement written from this app's calls: an
 * AlertDialog whose red, green and blue bars (and alpha bar, once shown) choose the colour that
 * getColor returns, with a panel that shows it.
 */
package afzkl.development.colorpickerview.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;

public class ColorPickerDialog extends AlertDialog implements SeekBar.OnSeekBarChangeListener {
	private SeekBar alpha, red, green, blue;
	private View panel;

	public ColorPickerDialog(Context context, int initialColor) {
		super(context);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		panel = new View(context);
		layout.addView(panel, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 80));
		alpha = addBar(layout, Color.alpha(initialColor));
		alpha.setVisibility(View.GONE);
		red = addBar(layout, Color.red(initialColor));
		green = addBar(layout, Color.green(initialColor));
		blue = addBar(layout, Color.blue(initialColor));
		onProgressChanged(null, 0, false);
		setView(layout);
	}

	private SeekBar addBar(LinearLayout layout, int value) {
		SeekBar bar = new SeekBar(getContext());
		bar.setMax(255);
		bar.setProgress(value);
		bar.setOnSeekBarChangeListener(this);
		layout.addView(bar);
		return bar;
	}

	/**
	 * The alpha bar stays hidden until this shows it.
	 */
	public void setAlphaSliderVisible(boolean visible) {
		alpha.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	public int getColor() {
		return Color.argb(alpha.getProgress(), red.getProgress(), green.getProgress(), blue.getProgress());
	}

	@Override
	public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
		panel.setBackgroundColor(getColor());
	}

	@Override
	public void onStartTrackingTouch(SeekBar bar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar bar) {
	}
}
