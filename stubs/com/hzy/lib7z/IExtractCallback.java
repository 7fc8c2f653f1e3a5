/*
 * Stand-in for the lib7z library (not served for this code): the progress callback of
 * Z7Extractor.extractAsset.
 */
package com.hzy.lib7z;

public interface IExtractCallback {

    void onStart();

    void onGetFileNum(int fileNum);

    void onProgress(String name, long size);

    void onError(int errorCode, String message);

    void onSucceed();
}
