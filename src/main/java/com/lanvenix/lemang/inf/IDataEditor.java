/*
 * Callbacks around an edit request, with constants naming its editor type: post, put or auth.
 */
package com.lanvenix.lemang.inf;

public interface IDataEditor {
    int TYPE_POST = 0;
    int TYPE_PUT = 1;
    int TYPE_AUTH = 2;

    void showDataEditProgress(int dataType);

    void hideDataEditProgress(int dataType);

    void onDataEdited(int statusCode, int dataType, int editorType);
}
