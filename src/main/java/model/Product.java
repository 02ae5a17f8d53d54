/*
 * Holds two labels, two boolean flags named for a right button and a right arrow, and a Runnable
 * handle, all public and set by the constructor.
 */
package model;

public class Product {
    public String LeftLabel;
    public String MiddleLabel;
    public boolean hasRightButton;
    public boolean hasRightArrow;

    public Product(String LeftLabel, String MiddleLabel, boolean hasRightButton, boolean hasRightArrow, Runnable handle) {
        this.LeftLabel = LeftLabel;
        this.MiddleLabel = MiddleLabel;
        this.hasRightButton = hasRightButton;
        this.hasRightArrow = hasRightArrow;
        this.handle = handle;
    }


    public Runnable handle;
}
