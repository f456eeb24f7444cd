/*
 * Replaces the content of the main frame with a fragment using slide animations, then posts an
 * event carrying the fragment's class on the shared bus. The shorter overload passes false for the
 * exit direction.
 */
package br.com.lordavan.android.cinequanon.helper;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import br.com.lordavan.android.cinequanon.R;
import br.com.lordavan.android.cinequanon.model.event.EventFragmentDisplay;
import br.com.lordavan.android.cinequanon.singleton.CinequanonContext;
import br.com.lordavan.commons.animation.AnimationType;
import br.com.lordavan.commons.helper.FragmentHelper;

public class FragmentUtil {
	public static void display(FragmentActivity context, Fragment fragment, boolean openLeftToRight) {
		display(context, fragment, openLeftToRight, false);
    }
	public static void display(FragmentActivity context, Fragment fragment, boolean openLeftToRight, boolean exitLeftToRight) {
		Class<? extends Fragment> currentClass = fragment.getClass();
		
		// A true flag picks SLIDE_LEFT and false picks SLIDE_RIGHT, so display(ctx, f, true)
		// enters with SLIDE_LEFT and exits with SLIDE_RIGHT.
		AnimationType goAnimation = (openLeftToRight) ? AnimationType.SLIDE_LEFT : AnimationType.SLIDE_RIGHT;
		AnimationType exitAnimation = (exitLeftToRight) ? AnimationType.SLIDE_LEFT : AnimationType.SLIDE_RIGHT;
		
		// The fragment's class name is passed as the final argument, so every fragment of the same
		// class gets the same value.
		FragmentHelper.replace(context, R.id.main_frame, fragment, goAnimation, exitAnimation, currentClass.getName());
		
		EventFragmentDisplay event = new EventFragmentDisplay();
		event.currentFragment = currentClass;
		// The event is posted only after the replace call.
		CinequanonContext.getInstance().bus.post(event);
    }
}
