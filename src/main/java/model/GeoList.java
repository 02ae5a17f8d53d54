/*
 * Wraps a public string list; the no-arg constructor leaves geoList null.
 */
package model;

import java.util.List;

public class GeoList {
    public List<String> geoList;
    public GeoList() {

    }
}
