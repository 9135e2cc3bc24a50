/*
 * Clears focus when the back key arrives before the input method sees it, then passes the key on
 * to the default handling.
 */
package au.com.jalletia.capture.Widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

public class CustomEditText extends EditText {

  Context context;

  public CustomEditText(Context context, AttributeSet attrs) {
    super(context, attrs);
    this.context = context;

  }


  @Override
  public boolean onKeyPreIme(int keyCode, KeyEvent event) {

    if (keyCode == KeyEvent.KEYCODE_BACK) {
      this.clearFocus();
    }

    return super.onKeyPreIme(keyCode, event);
  }
}
