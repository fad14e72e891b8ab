package com.veltanor.module;

/**
 * Receives the text of a server's answer on the main thread.
 */
public interface HttpInterface {

    void onResult(String data);
}
