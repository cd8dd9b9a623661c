/*
 * Unchecked exception carrying a message and optionally a cause, so callers need not declare it.
 */
package com.brivono.utils.tree;

public class TreeNodeException extends RuntimeException {
    public TreeNodeException(String errorMessage) {
        super(errorMessage);
    }
    public TreeNodeException(String message, Throwable cause) {
        super(message, cause);
    }
}
