package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the Google Mobile Ads SDK's banner view: no ad service is rebuilt here. A plain,
 * empty view, as high as its banner slot, that keeps the last request it was asked to load; no
 * ads are served.
 */
public class AdView extends View
{
	private AdRequest lastRequest;

	public AdView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		// as high as the banner slot (its minimum height), not as high as its parent
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(getSuggestedMinimumHeight(), heightMeasureSpec));
	}

	public void loadAd(AdRequest request)
	{
		lastRequest = request;
	}
}
