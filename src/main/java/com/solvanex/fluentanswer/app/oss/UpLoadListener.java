package com.solvanex.fluentanswer.app.oss;

import java.util.List;

/**
 * progress reports successCount of count images uploaded. callback reports the final outcome with
 * the image list.
 * Java, so that Kotlin callers may override callback with List or MutableList, nullable or not.
 */
public interface UpLoadListener {
    void progress(int successCount, int count);

    void callback(boolean success, List<OssImage> urlList, String message);
}
