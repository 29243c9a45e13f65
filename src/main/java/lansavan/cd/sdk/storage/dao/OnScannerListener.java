package lansavan.cd.sdk.storage.dao;

/** Called when the media scanner has finished with a file (1). */
public interface OnScannerListener {
    void onScanResult(int result);
}
