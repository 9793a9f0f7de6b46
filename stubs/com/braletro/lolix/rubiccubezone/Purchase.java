/*
 * Part of the in-app billing stand-in (see IabHelper): a bought item. The stand-in never makes one.
 */
package com.braletro.lolix.rubiccubezone;

public class Purchase {

    private final String sku;

    public Purchase(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }
}
