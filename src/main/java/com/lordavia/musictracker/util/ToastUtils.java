package com.lordavia.musictracker.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class ToastUtils
{
  private static Toast toast;
  private static Toast previousToast;
  private static Handler handler;
  private static Runnable hideToastRunnable;
  
  static
  {
    // Toast needs a looper on the current thread, so one is prepared when the class first loads
    // on a thread that has none. The hide runs on the main looper, which always loops.
    if (Looper.myLooper() == null) {
      Looper.prepare();
    }
    handler = new Handler(Looper.getMainLooper());
    hideToastRunnable = new Runnable()
    {
      @Override
      public void run()
      {
        if (ToastUtils.toast != null) {
          ToastUtils.toast.cancel();
        }
        if (ToastUtils.previousToast != null) {
          ToastUtils.previousToast.cancel();
        }
      }
    };
  }
  
  public static void showToast(Context aContext, int aResId, int aDuration)
  {
    if (aContext == null) {
      throw new NullPointerException("The context is null!");
    }
    if (aDuration <= 0) {
      aDuration = 0;
    }
    String text = aContext.getResources().getString(aResId);
    
    showText(aContext, text, aDuration);
  }
  
  private static void showText(Context aContext, CharSequence aText, int aDuration)
  {
    if (aContext == null) {
      return;
    }
    // Drop any pending hide so the timer restarts for the new text.
    handler.removeCallbacks(hideToastRunnable);
    long hideDelay;
    // LENGTH_LONG hides after 3000 ms. Anything else, including the 0 that showToast passes for
    // non-positive values, hides after 1000 ms.
    switch (aDuration)
    {
    case Toast.LENGTH_LONG: 
      hideDelay = 3000L;
      break;
    default: 
      hideDelay = 1000L;
    }
    // One Toast is reused. Later calls only swap its text, so the context and duration from the
    // first call stay in effect.
    if (toast == null)
    {
      toast = Toast.makeText(aContext, aText, aDuration);
    }
    else
    {
      toast.setText(aText);
    }
    handler.postDelayed(hideToastRunnable, hideDelay);
    
    toast.show();
  }
}
