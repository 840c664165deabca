package de.synolio.geoquiz;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * Im Vollbildmodus verkleinert Android den Inhalt nicht, wenn die Tastatur erscheint (Android-Bug
 * 5497), so dass das Eingabefeld verdeckt wird. Bei jeder Layout-Änderung wird die Höhe des
 * Inhalts deshalb an den sichtbaren Bereich des Fensters angepasst.
 */
public class AndroidBug5497Workaround {

	private View mChildOfContent;
	private int usableHeightPrevious;

	/*Nach setContentView aufrufen*/
	public static void assistActivity(Activity activity) {
		new AndroidBug5497Workaround(activity);
	}

	private AndroidBug5497Workaround(Activity activity) {
		FrameLayout content = (FrameLayout) activity.findViewById(android.R.id.content);
		mChildOfContent = content.getChildAt(0);
		mChildOfContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			public void onGlobalLayout() {
				possiblyResizeChildOfContent();
			}
		});
	}

	private void possiblyResizeChildOfContent() {
		Rect r = new Rect();
		mChildOfContent.getWindowVisibleDisplayFrame(r);
		// Im Vollbild beginnt der Inhalt oben am Bildschirm, sichtbar ist er bis zur Tastatur.
		int usableHeightNow = r.bottom;
		if (usableHeightNow != usableHeightPrevious) {
			ViewGroup.LayoutParams params = mChildOfContent.getLayoutParams();
			params.height = usableHeightNow;
			mChildOfContent.requestLayout();
			usableHeightPrevious = usableHeightNow;
		}
	}
}
