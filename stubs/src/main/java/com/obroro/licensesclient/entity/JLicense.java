package com.obroro.licensesclient.entity;

/**
 * STAND-IN: one licence, the quantity of a product that was bought.
 */
public class JLicense {

    private JProduct product;
    private int quantity;

    public JProduct getProduct() {
        return product;
    }

    public int getQuantity() {
        return quantity;
    }
}
