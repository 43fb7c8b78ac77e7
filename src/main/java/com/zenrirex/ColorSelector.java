package com.zenrirex;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.widget.CheckBox;

public class ColorSelector
{
	Context context;

	public ColorSelector(Context context)
	{
		this.context=context;
	}

	/**
	 * Returns a new CheckBox whose button image follows its state. The three arguments are
	 * drawable resource ids, decoded to bitmaps on every call.
	 */
	public CheckBox createSelector(int unCheckedDrwable, int checkedDrwable, int pressedDrwable)
	{
		StateListDrawable stateList = new StateListDrawable();
    	// States are matched in the order they are added, and every state is either checked or
    	// unchecked, so the pressed entry comes first.
    	stateList.addState(new int[] {android.R.attr.state_pressed},  new BitmapDrawable(BitmapFactory.decodeResource(context.getResources(), pressedDrwable)));
    	stateList.addState(new int[] {-android.R.attr.state_checked}, new BitmapDrawable(BitmapFactory.decodeResource(context.getResources(), unCheckedDrwable)));
    	stateList.addState(new int[] {android.R.attr.state_checked},  new BitmapDrawable(BitmapFactory.decodeResource(context.getResources(), checkedDrwable)));
    		
    	CheckBox box = new CheckBox(context);
        box.setButtonDrawable(stateList);
        return box;
	}
}
