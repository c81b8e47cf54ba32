/*
 * Abstract holder exposing a response result as a public string.
 */
package com.lordador;

public abstract class ResponseInfo<T> {

    public String result;
}
