package com.mirefen.sport.fingerprint;

import com.mirefen.sport.bean.FingerprintItem;

/**
 * Results of FingerprintPresenter: a stored fingerprint found while listing, one enrolled, one
 * deleted. onFingerprintAdd may arrive off the UI thread.
 */
public interface IFingerprintOptListener {
    void onFindFingerprintItem(FingerprintItem fingerprintItem);

    void onFingerprintAdd(int id, String name);

    void onFingerprintDelete(int id);
}
