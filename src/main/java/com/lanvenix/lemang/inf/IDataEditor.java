package com.lanvenix.lemang.inf;

/**
 * Callback for edit requests; editorType is one of the TYPE_ constants below.
 */
public interface IDataEditor {
    int TYPE_POST = 0;
    int TYPE_PUT = 1;
    int TYPE_AUTH = 2;

    void showDataEditProgress(int editorType);

    void hideDataEditProgress(int editorType);

    void onDataEdited(int type, int dataType, int personNumber);
}
