/*
 * Declares one refresh() callback for components that can reload their content on demand.
 */
package com.lordavia.musictracker.component.fragment;

/**
 * 可刷新
 */
public interface Refreshable {
    void refresh();
}
