package io.github.lizhangqu.coreprogress;

/**
 * Stand-in for the upload progress library (not served here): the callbacks a progress wrapper
 * makes while a request body is written. percent runs from 0 to 1, speed is in bytes a second.
 */
public abstract class ProgressUIListener {

    public void onUIProgressStart(long totalBytes) {
    }

    public abstract void onUIProgressChanged(long numBytes, long totalBytes, float percent, float speed);

    public void onUIProgressFinish() {
    }
}
