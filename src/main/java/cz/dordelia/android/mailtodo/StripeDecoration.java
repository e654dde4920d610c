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
	public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
		// save and restore return the canvas in the state it was received.
		c.save();
		final int count = parent.getChildCount();
		for (int i = 0; i < count; ++i) {
			final View child = parent.getChildAt(i);
			final int viewPosition = parent.getChildAdapterPosition(child);
			// Children for which getChildAdapterPosition gives a negative value are not striped.
			if (viewPosition < 0) {
				continue;
			}
			parent.getDecoratedBoundsWithMargins(child, bounds);
			// Parity comes from the adapter position, not the loop index i: even gets evenPaint, odd gets
			// oddPaint.
			c.drawRect(bounds, viewPosition % 2 == 0 ? evenPaint : oddPaint);
		}
		c.restore();
	}

}
