package belka.us.androidtoggleswitch.widgets;

import android.content.Context;
import android.util.AttributeSet;

/** Stand-in for the two-or-more position toggle switch (see README and BaseToggleSwitch). */
public class ToggleSwitch extends BaseToggleSwitch {
  public ToggleSwitch(Context context, AttributeSet attrs) {
    super(context, attrs);
  }
}
