// Stand-in for IIdentifierListener of the OAID SDK (com.bun.supplier, not served here).
package com.bun.supplier;

public interface IIdentifierListener {

    void OnSupport(boolean isSupported, IdSupplier supplier);
}
