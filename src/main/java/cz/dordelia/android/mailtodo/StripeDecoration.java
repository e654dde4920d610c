package cz.dordelia.android.mailtodo;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

/** Simple striping decorator for alternate stripes on list items */
public class StripeDecoration extends RecyclerView.ItemDecoration {
	private Paint oddPaint = new Paint();
	private Paint evenPaint = new Paint();
	private Rect bounds = new Rect();

	/** Creates decorator with even/odd colors */
	StripeDecoration(Context context) {
		evenPaint.setColor(ContextCompat.getColor(context, R.color.stripe_even));
		oddPaint.setColor(ContextCompat.getColor(context, R.color.stripe_odd));
	}

	/** Stripes all visible items to make odd/even bands */
	@Override
	public void i(Canvas c, RecyclerView parent, RecyclerView.State state) {
		// save and restore return the canvas in the state it was received.
		c.save();
		final int count = parent.getChildCount();
		for (int i = 0; i < count; ++i) {
			final View child = parent.getChildAt(i);
			final int viewPosition = parent.f0(child);
			// Children for which f0 gives a negative value are not striped.
			if (viewPosition < 0) {
				continue;
			}
			parent.j0(child, bounds);
			// Parity comes from the f0 value, not the loop index i: even gets evenPaint, odd gets
			// oddPaint.
			c.drawRect(bounds, viewPosition % 2 == 0 ? evenPaint : oddPaint);
		}
		c.restore();
	}

}
