// Stand-in for IIdentifierListener of the MSA identifier SDK (com.bun.supplier, not served here).
package com.bun.supplier;

public interface IIdentifierListener {

    void OnSupport(boolean isSupported, IdSupplier supplier);
}
