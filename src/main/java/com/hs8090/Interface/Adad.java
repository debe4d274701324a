/*
 * TextView subclass exposing only the three-argument constructor and adding no behaviour.
 */
package com.hs8090.Interface;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class Adad extends TextView{

	public Adad(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

}
