package com.mibetix.purchase;

// the game's products and their China Mobile (GameBase) billing indexes
public class ProductInfo {
    private static final String[][] GAMEBASE_INDEXES = {
        {"FewGoldGem", "001"},
        {"LotsGoldGem", "002"},
    };

    // the billing index of a product, or null if it has none
    public static String getGBProductID(String productId) {
        for (String[] pair : GAMEBASE_INDEXES) {
            if (pair[0].equals(productId)) {
                return pair[1];
            }
        }
        return null;
    }

    // the product of a billing index, or null if none has it
    public static String getKeyByGameBaseProductID(String billingIndex) {
        for (String[] pair : GAMEBASE_INDEXES) {
            if (pair[1].equals(billingIndex)) {
                return pair[0];
            }
        }
        return null;
    }
}
