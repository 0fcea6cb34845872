/*
 * Callback interface through which pressed buttons and checkboxes are reported to a listener.
 */
package com.obnevo.puzzlebook.model;

import com.obnevo.puzzlebook.Button;
import com.obnevo.puzzlebook.Checkbox;

public interface ActiveComponentListener
{
    void buttonPressed(Button btn);
    void checkboxPressed(Checkbox check);
}
