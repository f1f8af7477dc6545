package com.ixrilia.zc;

/**
 * Shows the progress of a long operation.
 */
public interface IProgressMonitor {

    void setMessage(String message);
}
