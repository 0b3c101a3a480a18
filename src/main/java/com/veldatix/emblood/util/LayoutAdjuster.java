package com.veldatix.emblood.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * Full-screen activities are not resized for the soft keyboard, so this shrinks the content to the
 * visible part of the window whenever that changes, keeping the focused field in sight.
 */
public class LayoutAdjuster {

	private final View childOfContent;
	private final FrameLayout.LayoutParams frameLayoutParams;
	private int usableHeightPrevious;

	public static void assistActivity(Activity activity) {
		// Built only for the listener it registers. The view tree holds that listener, which keeps
		// this instance alive.
		new LayoutAdjuster(activity);
	}

	private LayoutAdjuster(Activity activity) {
		FrameLayout content = (FrameLayout) activity.findViewById(android.R.id.content);
		childOfContent = content.getChildAt(0);
		childOfContent.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					public void onGlobalLayout() {
						possiblyResizeChildOfContent();
					}
				});
		// The child sits in the FrameLayout content frame, so its params are
		// FrameLayout.LayoutParams.
		frameLayoutParams = (FrameLayout.LayoutParams) childOfContent.getLayoutParams();
	}

	private void possiblyResizeChildOfContent() {
		Rect r = new Rect();
		childOfContent.getWindowVisibleDisplayFrame(r);
		int usableHeightNow = r.bottom - r.top;
		// Acts only when the visible height changed, since requestLayout itself triggers another
		// global layout.
		if (usableHeightNow != usableHeightPrevious) {
			int usableHeightSansKeyboard = childOfContent.getRootView().getHeight();
			int heightDifference = usableHeightSansKeyboard - usableHeightNow;
			// A difference of more than a quarter of the screen means the keyboard is showing.
			if (heightDifference > (usableHeightSansKeyboard / 4)) {
				// Example: on a 1920 px root with 1000 px visible, the difference of 920 exceeds
				// 480, so the height becomes 1000.
				frameLayoutParams.height = usableHeightSansKeyboard - heightDifference;
			} else {
				frameLayoutParams.height = FrameLayout.LayoutParams.MATCH_PARENT;
			}
			childOfContent.requestLayout();
			usableHeightPrevious = usableHeightNow;
		}
	}
}
