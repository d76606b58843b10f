/*
 * BoundDialog and BoundCardDialog call Exit() on the host Activity when they close.
 */
package com.raldator.sdk.app.Iinterface;

public interface IDialogListener {
    void Exit();

    void RefreshUI(int visibility);
}
