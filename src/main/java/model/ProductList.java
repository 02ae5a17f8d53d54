/*
 * Groups a sectionTitle, an int iconButton, a list of Product rows and an iconClickHandle
 * Runnable; the no-arg constructor leaves every field null or zero.
 */
package model;

import java.util.List;

public class ProductList {
    public String sectionTitle;
    public int iconButton;
    public List<Product> productModel;
    public Runnable iconClickHandle;

    public ProductList() {

    }

    public ProductList(String sectionTitle, int iconButton, List<Product> productModel, Runnable iconClickHandle) {
        this.sectionTitle = sectionTitle;
        this.iconButton = iconButton;
        this.productModel = productModel;
        this.iconClickHandle = iconClickHandle;
    }
}
