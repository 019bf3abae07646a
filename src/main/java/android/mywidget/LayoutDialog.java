/*
 * A plain Dialog that takes its theme and content layout from app resource classes; the layout is
 * set in onCreate.
 */
package android.mywidget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import net.lorvivik.ff4cloud.LayoutResources;
import net.lorvivik.ff4cloud.StyleResources;

public class LayoutDialog extends Dialog {

	public LayoutDialog(Context context) {
		super(context, StyleResources.dialogTheme);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutResources.dialogLayout);
	}
	
}
