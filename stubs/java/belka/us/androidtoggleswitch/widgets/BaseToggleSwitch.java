package belka.us.androidtoggleswitch.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.LinearLayout;

/**
 * Stand-in for the toggle switch widget (not served here, see README): a LinearLayout whose
 * child buttons, declared in the layout, are the positions. A click checks that child, unchecks
 * the others and tells the listener its index.
 */
public class BaseToggleSwitch extends LinearLayout {
  private OnToggleSwitchChangeListener listener;

  public interface OnToggleSwitchChangeListener {
    void onToggleSwitchChangeListener(int position, boolean isChecked);
  }

  public BaseToggleSwitch(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public void setOnToggleSwitchChangeListener(OnToggleSwitchChangeListener listener) {
    this.listener = listener;
  }

  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();
    for (int i = 0; i < getChildCount(); i++) {
      final int position = i;
      getChildAt(i).setOnClickListener(button -> {
        for (int j = 0; j < getChildCount(); j++) {
          ((Checkable) getChildAt(j)).setChecked(j == position);
        }
        if (listener != null) {
          listener.onToggleSwitchChangeListener(position, true);
        }
      });
    }
  }
}
