/*
 * Acts as an ItemTouchHelper callback for the list of lists. It allows horizontal swipes only and
 * no dragging, and it passes the swipe direction and adapter position to an OnItemSwipeListener.
 * While a card is swiped, it paints a rounded background in the colour for that direction, with an
 * icon in the exposed area, across the width the card has moved. The paints, icons and dimensions
 * are resolved once in the constructor and reused on every draw.
 */
package cz.dordelia.android.mailtodo;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

class MetaListSwiper extends ItemTouchHelper.SimpleCallback {

	public static interface OnItemSwipeListener {
		public void onSwipeLeft(int position);
		public void onSwipeRight(int position);
	}

	private Drawable mIconLeft, mIconRight;
	private Paint mPaintLeft, mPaintRight;
	private OnItemSwipeListener onItemSwipeListener;
	private float cornerOffset, badPadding;

	MetaListSwiper (Context aContext, int iconLeft, int iconRight, int colorLeft, int colorRight,
					OnItemSwipeListener swipeListener) {
		// 0 drag directions disables moving; only left and right swipes are enabled.
		super(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT);

		mIconLeft = ContextCompat.getDrawable(aContext, iconLeft);
		mIconRight = ContextCompat.getDrawable(aContext, iconRight);
		mPaintLeft = new Paint();
		mPaintLeft.setColor(ContextCompat.getColor(aContext, colorLeft));
		mPaintRight = new Paint();
		mPaintRight.setColor(ContextCompat.getColor(aContext, colorRight));
		cornerOffset = aContext.getResources()
				.getDimensionPixelSize(R.dimen.card_corner);
		badPadding = aContext.getResources()
				.getDimensionPixelSize(R.dimen.card_bad_padding);
		mPaintLeft.setFlags(mPaintLeft.getFlags() | Paint.ANTI_ALIAS_FLAG);
		mPaintRight.setFlags(mPaintRight.getFlags() | Paint.ANTI_ALIAS_FLAG);
		onItemSwipeListener = swipeListener;
	}

	@Override
	public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
						  RecyclerView.ViewHolder target) {
		// no-op on non-drag-able RecyclerViews
		return false;
	}

	@Override
	public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
		if (direction == ItemTouchHelper.LEFT && onItemSwipeListener != null) {
			onItemSwipeListener.onSwipeLeft(viewHolder.getAdapterPosition());
		} else if (direction == ItemTouchHelper.RIGHT && onItemSwipeListener != null) {
			onItemSwipeListener.onSwipeRight(viewHolder.getAdapterPosition());
		}
	}

	@Override
	public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder holder,
			float dX, float dY, int actionState, boolean isCurrentlyActive) {
		super.onChildDraw(c, recyclerView, holder, dX, dY, actionState, isCurrentlyActive);
		if (dX == 0) {
			// no swipe in progress
			return;
		}

		final View itemView = holder.itemView;
		// The painted area is inset by card_bad_padding on every side of the item view.
		final int bad = (int)badPadding;
		final int top = itemView.getTop() + bad,
				  lft = itemView.getLeft() + bad,
				  rgt = itemView.getRight() - bad,
				  btm = itemView.getBottom() - bad;
		// Both icons are sized and placed from mIconLeft's intrinsic size.
		final int width = mIconLeft.getIntrinsicWidth(),
				height = mIconLeft.getIntrinsicHeight();

		// center icon vertically
		final int iconPadding = ((btm - top) - height) / 2;

		// Example: with lft 16, dX 100 and a corner of 8, the background spans 16 to 132. The two
		// extra corner widths push the rounded end past the clip, so only the edge at the card's
		// border shows rounded corners. The icon sits iconPadding in from the left and from the
		// top.
		if (dX > 0) {
			// swiping to right
			RectF bg = new RectF(lft, top, lft + (int)(dX + 2*cornerOffset), btm);
			c.clipRect(bg);  // clipping the start and end corners
			c.drawRoundRect(bg, cornerOffset, cornerOffset, mPaintLeft);
			mIconLeft.setBounds(lft + iconPadding,
					top + iconPadding,
					lft + width + iconPadding,
					top + height + iconPadding);
			mIconLeft.draw(c);

		} else if (dX < 0) {
			// swiping to left
			RectF bg = new RectF(rgt + (int)(dX - 2*cornerOffset), top, rgt, btm);
			// Mirrors the right swipe: the background grows leftward from the right edge by -dX
			// plus two corner widths, and the icon is placed iconPadding in from the right edge.
			c.clipRect(bg);  // clipping the start and end corners
			c.drawRoundRect(bg, cornerOffset, cornerOffset, mPaintRight);
			mIconRight.setBounds(rgt - iconPadding - width,
					top + iconPadding,
					rgt - iconPadding,
					top + height + iconPadding);
			mIconRight.draw(c);
		}
	}
}
