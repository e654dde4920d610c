/*
 * Item-touch callback that lets list rows be swiped left or right but never dragged, and paints a
 * colored rounded strip with an icon behind a row while it moves. The constructor resolves icons,
 * colors and the card corner and padding dimensions once; onChildDraw uses them on each frame, and
 * onSwiped forwards the row's adapter position to the SwipeListener according to direction.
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

class SwipeActionCallback extends ItemTouchHelper.SimpleCallback {
	/** Listener to perform action */
	public interface SwipeListener {
		/** Right swipe */
		void onSwipedRight(int position);
		/** Left swipe */
		void onSwipedLeft(int position);
	}

	private Drawable rightIcon;
	private Drawable leftIcon;
	private Paint rightPaint = new Paint();
	private Paint leftPaint = new Paint();
	/**
	 * Card corner radius and inset in pixels, read from dimension resources in the constructor.
	 */
	private float cornerRadius;
	private float padding;
	private SwipeListener listener;

	/** Creates callback with icon/color given and callback to perform action */
	SwipeActionCallback(Context context, int rightIconId, int leftIconId, int rightColor, int leftColor, SwipeListener listener) {
		// Drag directions of 0 turn off moving; swiping is enabled in both horizontal directions.
		super(0, ItemTouchHelper.RIGHT | ItemTouchHelper.LEFT);
		rightIcon = ContextCompat.getDrawable(context, rightIconId);
		leftIcon = ContextCompat.getDrawable(context, leftIconId);
		rightPaint.setColor(ContextCompat.getColor(context, rightColor));
		leftPaint.setColor(ContextCompat.getColor(context, leftColor));
		cornerRadius = context.getResources().getDimensionPixelSize(R.dimen.card_corner);
		padding = context.getResources().getDimensionPixelSize(R.dimen.card_bad_padding);
		// The anti-alias flag, built from rightPaint's flags, is applied to both paints so the
		// rounded strip edges are smooth.
		final int flags = rightPaint.getFlags() | Paint.ANTI_ALIAS_FLAG;
		rightPaint.setFlags(flags);
		leftPaint.setFlags(flags);
		this.listener = listener;
	}

	/** Called when user swiped item, runs listener callback */
	@Override
	public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
		// A null listener makes a swipe report nothing; any direction other than RIGHT or LEFT is
		// ignored.
		if (direction == ItemTouchHelper.RIGHT) {
			if (listener != null) {
				listener.onSwipedRight(viewHolder.getAdapterPosition());
			}
		} else if (direction == ItemTouchHelper.LEFT) {
			if (listener != null) {
				listener.onSwipedLeft(viewHolder.getAdapterPosition());
			}
		}
	}

	/** Moving items is not supported */
	@Override
	public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
		return false;
	}

	/** Draws icon and filled background to the canvas, according to given settings */
	@Override
	public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState,
			boolean isCurrentlyActive) {
		// The superclass translates and draws the row first; a dX of 0 means the row is at rest,
		// so nothing is painted behind it.
		super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
		if (dX == 0) {
			return;
		}
		final View itemView = viewHolder.itemView;
		// The strip is inset from the row's edges by the padding on every side.
		final int left = itemView.getLeft() + (int) padding;
		final int right = itemView.getRight() - (int) padding;
		final int top = itemView.getTop() + (int) padding;
		final int bottom = itemView.getBottom() - (int) padding;
		// Both icons are laid out with rightIcon's intrinsic size.
		final int iconWidth = rightIcon.getIntrinsicWidth();
		final int iconHeight = rightIcon.getIntrinsicHeight();
		// The margin both centers the icon vertically and insets it horizontally: with top 8,
		// bottom 88 and a 24 px icon it is 28, so the icon sits 28 px from the strip's edge.
		final int iconMargin = (bottom - top - iconHeight) / 2;
		if (dX > 0) {
			int iconX = left + iconMargin;
			final int iconY = top + iconMargin;
			// The strip is the swipe distance plus two corner radii, so dX 100 with radius 8 gives
			// 116 px; clipping to it reveals the icon only as the strip grows over it.
			final int stripWidth = (int) (dX + cornerRadius * 2);
			final RectF strip = new RectF(left, top, left + stripWidth, bottom);
			c.clipRect(strip);
			c.drawRoundRect(strip, cornerRadius, cornerRadius, rightPaint);
			rightIcon.setBounds(iconX, iconY, iconX + iconWidth, iconY + iconHeight);
			rightIcon.draw(c);
		} else if (dX < 0) {
			// Mirror of the right swipe: dX is negative, so stripWidth is negative and the strip
			// starts left of the right edge.
			int iconX = right - iconMargin;
			final int iconY = top + iconMargin;
			// Here dX is negative, so dX -100 with radius 8 gives -116 and the strip runs from
			// right - 116 to right.
			final int stripWidth = (int) (dX - cornerRadius * 2);
			final RectF strip = new RectF(stripWidth + right, top, right, bottom);
			c.clipRect(strip);
			c.drawRoundRect(strip, cornerRadius, cornerRadius, leftPaint);
			// The icon's right edge sits at iconX, the margin in from the strip's right end.
			leftIcon.setBounds(iconX - iconWidth, iconY, iconX, iconY + iconHeight);
			leftIcon.draw(c);
		}
	}
}
