package gov.lanvenor.fra.RailCrossing.dialogs;

import android.support.v4.app.DialogFragment;

/**
 * A dialog fragment for progress. MapActivity only declares a field of this type.
 */
public class ProgressDialogFragment extends DialogFragment {
}
