package com.lordavia.musictracker.util;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * Holds small UI helpers for image-loading options and for hiding the soft keyboard.
 */
public class UiUtils
{
  /**
   * Images are cached in memory and on disk. A resource id of 0 means no placeholder; any other id
   * is shown while loading, for empty URIs and on failure.
   */
  public static DisplayImageOptions createDisplayOptions(int aLoadingImageResId)
  {
    DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true);
    if (aLoadingImageResId != 0) {
      builder.showImageForEmptyUri(aLoadingImageResId).showImageOnLoading(aLoadingImageResId).showImageOnFail(aLoadingImageResId);
    }
    return builder.build();
  }
  
  public static void hideKeyboard(Context aContext, EditText aEditText)
  {
    if (aContext == null) {
      return;
    }
    InputMethodManager imm = (InputMethodManager)aContext.getSystemService(Context.INPUT_METHOD_SERVICE);
    
    imm.hideSoftInputFromWindow(aEditText.getWindowToken(), 0);
  }
}
