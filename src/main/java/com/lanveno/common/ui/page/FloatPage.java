/*
 * Concrete SpecificPage whose onCreate is empty, so it inflates no layout of its own.
 */
package com.lanveno.common.ui.page;

import android.content.Context;
import android.os.Bundle;

public class FloatPage extends SpecificPage {
	public FloatPage(Context context, Bundle arguments) {
		super(context, arguments);
	}
	
	@Override
	public void onCreate(){
	}
}
