/*
 * Callbacks to show and hide deletion progress and report a finished deletion.
 */
package com.lanvenix.lemang.inf;

public interface IDataDeleter {
    void showDataDeletedProgress();

    void hideDataDeletedProgress();

    void onDataDeleted(int actType, int dataType, long id);
}
