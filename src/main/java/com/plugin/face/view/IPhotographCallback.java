/*
 * Reports a capture outcome: the saved JPEG path, or failure.
 */
package com.plugin.face.view;

/**
 * <b>功能描述：</b>拍照回调<br>
 */
public interface IPhotographCallback {
    void success(String path);

    void fail();
}
