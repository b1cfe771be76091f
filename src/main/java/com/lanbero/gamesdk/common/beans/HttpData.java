/*
 * Gson fills these fields from the reply JSON when a listener asks for HttpData.
 */
package com.lanbero.gamesdk.common.beans;

// The SDK server's reply.
public class HttpData<T> {
    public int code;
    public String msg;
    public T data;
}
