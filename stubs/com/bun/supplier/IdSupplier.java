// Stand-in for IdSupplier of the OAID SDK (com.bun.supplier, not served here).
package com.bun.supplier;

public interface IdSupplier {

    String getOAID();

    String getVAID();

    String getAAID();
}
