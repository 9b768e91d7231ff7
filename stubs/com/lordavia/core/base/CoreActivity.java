/*
 * Stand-in for the maker's core library, which no registry serves: the AppCompatActivity base of
 * the app's activities.
 */
package com.lordavia.core.base;

import android.support.v7.app.AppCompatActivity;

public class CoreActivity extends AppCompatActivity {
}
