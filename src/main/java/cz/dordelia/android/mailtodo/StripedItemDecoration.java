/*
 * Paints alternating background stripes behind RecyclerView rows. The colour is chosen by adapter
 * position rather than child index, so stripes stay with their items while scrolling. onDraw runs
 * before the item views draw, so the rectangles sit underneath them.
 */
package cz.dordelia.android.mailtodo;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

public class StripedItemDecoration extends RecyclerView.ItemDecoration
{
	private Paint mPaintOdd = new Paint();
	private Paint mPaintEven = new Paint();
	private Rect mBounds = new Rect();

	StripedItemDecoration(Context context) {
		mPaintEven.setColor(ContextCompat.getColor(context, R.color.stripe_even));
		mPaintOdd.setColor(ContextCompat.getColor(context, R.color.stripe_odd));
	}

	@Override
	public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
		c.save();

		int count = parent.getChildCount();
		for (int i = 0; i < count; i++) {
			View view = parent.getChildAt(i);
			int position = parent.getChildAdapterPosition(view);
			// Views being removed or animated can report a negative position.
			if (position < 0) {
				// Skip views without an adapter position
				continue;
			}
			// Bounds include decorations and margins so the stripe fills the whole row slot, and
			// one reused Rect avoids allocating on every frame.
			parent.getDecoratedBoundsWithMargins(view, mBounds);
			// Position 0 counts as even, so the first row uses stripe_even.
			if ((position % 2) == 0) {
				c.drawRect(mBounds, mPaintEven);
			} else {
				c.drawRect(mBounds, mPaintOdd);
			}
		}

		c.restore();
	}
}
