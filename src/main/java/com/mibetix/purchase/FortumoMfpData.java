/*
 * Holds one product, built only through create, which takes all eight values at once; with no
 * setters, the getters return those values unchanged, gold and price as getGoldNum and
 * getPriceNum.
 */
package com.mibetix.purchase;

// one Fortumo product of the game's fortumo_list
public class FortumoMfpData {
    private int id;
    private String productId;
    private String serviceId;
    private String inAppSecret;
    private String currency;
    private int gold;
    /**
     * Held as a float, so a decimal price such as 0.99 is stored only approximately.
     */
    private float price;
    private String desc;

    /**
     * No argument is checked; a null is stored as given and returned by its getter.
     */
    public static FortumoMfpData create(int id, String productId, String serviceId, String inAppSecret,
                                        String currency, int gold, float price, String desc) {
        FortumoMfpData data = new FortumoMfpData();
        data.id = id;
        data.productId = productId;
        data.serviceId = serviceId;
        data.inAppSecret = inAppSecret;
        data.currency = currency;
        data.gold = gold;
        data.price = price;
        data.desc = desc;
        return data;
    }

    public int getId() {
        return id;
    }

    public String getProductId() {
        return productId;
    }

    public String getServiceId() {
        return serviceId;
    }

    public String getInAppSecret() {
        return inAppSecret;
    }

    public String getCurrency() {
        return currency;
    }

    public int getGoldNum() {
        return gold;
    }

    public float getPriceNum() {
        return price;
    }

    public String getDesc() {
        return desc;
    }
}
