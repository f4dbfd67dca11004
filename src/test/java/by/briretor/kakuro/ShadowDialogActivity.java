/*
 * Replaces Activity.showDialog(int, Bundle) for Robolectric runs with its own per-activity cache
 * of dialogs. The first call for an id creates the dialog through the activity's onCreateDialog
 * and keeps it. Every call, first or later, runs onPrepareDialog on the kept dialog before showing
 * it.
 */
package by.briretor.kakuro;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * The host's part: showDialog goes through onCreateDialog(int, Bundle) and
 * onPrepareDialog(int, Dialog, Bundle) as on a device, where Robolectric's own shadow calls only
 * the one-argument forms.
 */
@Implements(Activity.class)
public class ShadowDialogActivity extends ShadowActivity {

	/**
	 * Robolectric sets this to the activity being shadowed, so the reflective calls reach the
	 * app's own overrides.
	 */
	@RealObject
	private Activity realActivity;

	/**
	 * Keyed by dialog id; a second showDialog with the same id reuses the same Dialog object
	 * instead of creating another.
	 */
	private final Map<Integer, Dialog> dialogs = new HashMap<Integer, Dialog>();

	@Implementation
	protected boolean showDialog(int id, Bundle args) {
		Dialog dialog = dialogs.get(id);
		if (dialog == null) {
			// Reflection through Activity.class still dispatches to the subclass override, as
			// Method.invoke is virtual.
			dialog = ReflectionHelpers.callInstanceMethod(Activity.class, realActivity, "onCreateDialog",
					ClassParameter.from(int.class, id), ClassParameter.from(Bundle.class, args));
			// When onCreateDialog gives null nothing is cached and false is returned, so a later
			// call with that id tries creating again.
			if (dialog == null) {
				return false;
			}
			dialogs.put(id, dialog);
		}
		// Prepare runs on every show with the current args, so a reused dialog can be refreshed
		// before it appears.
		ReflectionHelpers.callInstanceMethod(Activity.class, realActivity, "onPrepareDialog",
				ClassParameter.from(int.class, id), ClassParameter.from(Dialog.class, dialog),
				ClassParameter.from(Bundle.class, args));
		dialog.show();
		return true;
	}
}
