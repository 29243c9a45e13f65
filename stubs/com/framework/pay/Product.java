// Stands in for the store billing SDK's product (com.framework.pay): the constructor PayCenter uses,
// and the getters through which fastjson writes it out.
package com.framework.pay;

public class Product {
    private final String itemType;
    private final String shopItemId;
    private final String productId;
    private final String consumable;
    private final float price;

    public Product(String itemType, String shopItemId, String productId, String consumable, float price) {
        this.itemType = itemType;
        this.shopItemId = shopItemId;
        this.productId = productId;
        this.consumable = consumable;
        this.price = price;
    }

    public String getItemType() {
        return itemType;
    }

    public String getShopItemId() {
        return shopItemId;
    }

    public String getProductId() {
        return productId;
    }

    public String getConsumable() {
        return consumable;
    }

    public float getPrice() {
        return price;
    }
}
