/*
 * Checked exception that carries only a message and adds no other state.
 */
package com.dalvavex.utils.des;

public class DESException extends Exception {

    public DESException(String message) {
        super(message);
    }
}
