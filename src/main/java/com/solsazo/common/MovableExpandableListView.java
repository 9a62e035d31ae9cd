/*
 * Intercepts a press in the right-hand grip strip, remembers the flat position under it, and then
 * takes every later event of that gesture until it ends. On a lift over a different row the
 * listener gets both positions; a cancel, or a lift over the same row or over no row, ends the
 * drag with no call.
 */
package com.solsazo.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ExpandableListView;

/**
 * An expandable list whose rows can be dragged by their right edge, the grip, and dropped onto
 * another row. Touches elsewhere tap, scroll and long-press as usual.
 */
public class MovableExpandableListView extends ExpandableListView
{
	/**
	 * At density 2 the grip is 96 pixels, so on a 720-pixel-wide list a press right of x 624
	 * starts a drag.
	 */
	private static final int GRIP_WIDTH_DP = 48;

	public interface DropListener
	{
		/**
		 * from and to are the flat list positions of the dragged row and of the row it was dropped on.
		 */
		void drop(int from, int to);
	}

	private DropListener dropListener;
	/**
	 * INVALID_POSITION while no drag is in progress; onTouchEvent checks it to decide whether to
	 * handle events itself.
	 */
	private int dragPosition = INVALID_POSITION;

	public MovableExpandableListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public void setDropListener(DropListener dropListener)
	{
		this.dropListener = dropListener;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev)
	{
		if (ev.getAction() == MotionEvent.ACTION_DOWN && dropListener != null
				&& ev.getX() > getWidth() - GRIP_WIDTH_DP * getResources().getDisplayMetrics().density)
		{
			// A press in the grip over no row, such as below the last one, falls through to normal
			// handling.
			dragPosition = pointToPosition((int) ev.getX(), (int) ev.getY());
			if (dragPosition != INVALID_POSITION)
			{
				// Returning true on the down event sends it and every later event of the gesture
				// to this view's onTouchEvent instead of to the rows.
				return true;
			}
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev)
	{
		if (dragPosition == INVALID_POSITION)
		{
			// Not dragging: normal taps, scrolling and long presses.
			return super.onTouchEvent(ev);
		}
		if (ev.getAction() == MotionEvent.ACTION_UP)
		{
			int dropPosition = pointToPosition((int) ev.getX(), (int) ev.getY());
			if (dropPosition != INVALID_POSITION && dropPosition != dragPosition)
			{
				dropListener.drop(dragPosition, dropPosition);
			}
		}
		if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL)
		{
			dragPosition = INVALID_POSITION;
		}
		// Moves during a drag are consumed, so the list does not scroll while a row is held.
		return true;
	}
}
