package lansavan.cd.sdk.storage.dao;

/** Result of a gallery save or of the storage permission request (-1 refused). */
public interface OnStorageListener {
    void onStorageResult(int result);
}
