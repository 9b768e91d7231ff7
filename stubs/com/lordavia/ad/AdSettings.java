/*
 * Stand-in for the maker's ad service: its settings object, with nothing to set here.
 */
package com.lordavia.ad;

public class AdSettings {
}
