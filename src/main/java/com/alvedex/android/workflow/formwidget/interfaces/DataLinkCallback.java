/*
 * Receives the newly delivered value whenever a data-link selection changes.
 */
package com.alvedex.android.workflow.formwidget.interfaces;

public interface DataLinkCallback {
    void onSelectDataChanged(String deliverValue);
}
