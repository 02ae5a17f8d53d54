/*
 * Enum with exactly two constants, NONE and DISCLOSURE, for choosing a cell accessory kind.
 */
package view.grouped_cell.model;

public enum AccessoryType {
    NONE,
    DISCLOSURE
}
