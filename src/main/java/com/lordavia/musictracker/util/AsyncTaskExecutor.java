package com.lordavia.musictracker.util;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Build;

/**
 * Starts an AsyncTask on the shared thread pool where the platform supports it, so several tasks
 * can run at once instead of one after another.
 */
public class AsyncTaskExecutor
{
  public static <P, T extends AsyncTask<P, ?, ?>> void execute(T aTask)
  {
    execute(aTask, (P[])null);
  }
  
  @SuppressLint({"NewApi"})
  public static <P, T extends AsyncTask<P, ?, ?>> void execute(T aTask, P... aParams)
  {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
      aTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, aParams);
    } else {
      aTask.execute(aParams);
    }
  }
}
