package com.veltanor.module;

/**
 * One name/value pair handed to HttpAsyncTask; the pair named "url" is the address, the others are
 * the form fields.
 */
public class HttpParam {

    public String key;
    public String value;

    public HttpParam(String key, String value) {
        this.key = key;
        this.value = value;
    }
}
