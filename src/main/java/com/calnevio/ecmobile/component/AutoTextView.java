/*
 * Text switcher that names itself as its own view factory; its only constructor takes a Context,
 * so it is built in code.
 */
package com.calnevio.ecmobile.component;

import android.content.Context;
import android.view.View;
import android.widget.TextSwitcher;
import android.widget.ViewSwitcher;

public class AutoTextView extends TextSwitcher implements ViewSwitcher.ViewFactory {

    public AutoTextView(Context context) {  
        super(context);  
    } 

	@Override  
    public View makeView() {  
    	return null;  
    }   
}
