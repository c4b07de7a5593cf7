package com.lzy.okgo.model;

/**
 * Stand-in for OkGo's download progress (OkGo is not served by any registry): bytes so far and
 * in all (-1 where the server gives no length).
 */
public class Progress {

    public long currentSize;
    public long totalSize;

}
