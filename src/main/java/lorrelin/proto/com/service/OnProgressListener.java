/*
 * Callback that receives an integer progress count, as UpdateDataService reports it.
 */
package lorrelin.proto.com.service;

public interface OnProgressListener {

    public void onProgress(int progress);
}
