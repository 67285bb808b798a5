package com.lanveno.vservice.ui.widget;

import android.text.method.TransformationMethod;

/**
 * Extended version of {@link TransformationMethod} that adds a
 * {@link #setLengthChangesAllowed} method.
 */
public interface TransformationMethod2 extends TransformationMethod
{
    /**
     * Sets whether this TransformationMethod is allowed to change the length of
     * the text.
     */
    void setLengthChangesAllowed(boolean allowLengthChanges);
}
