/*
 * Part of the in-app billing stand-in (see IabHelper): the owned items. No store, so it holds no
 * purchase.
 */
package com.braletro.lolix.rubiccubezone;

public class Inventory {

    public boolean hasPurchase(String sku) {
        return false;
    }
}
