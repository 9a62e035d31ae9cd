/*
 * showTips calls it both when a tip is skipped and on Continue.
 */
package com.solsazo.common;

/**
 * Called when the user continues past a tip.
 */
public interface OnContinueButtonClickListener
{
	void OnButtonClickListener();
}
