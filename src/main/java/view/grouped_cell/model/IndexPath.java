package view.grouped_cell.model;

/**
 * Position of a cell in a grouped table; only its type is used.
 */
public class IndexPath {
}
