/*
 * Callback that a yes/no dialog runs when the user confirms.
 */
package com.quavotia.randomchat.constants;

public interface IDialogListener {
    void yesButton();
}
