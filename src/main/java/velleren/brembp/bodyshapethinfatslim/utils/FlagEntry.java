/*
 * Pairs a text label with an on/off flag that may be null.
 */
package velleren.brembp.bodyshapethinfatslim.utils;

public class FlagEntry {
    public String label;
    public Boolean enabled;

    public FlagEntry(String label, Boolean enabled) {
        this.label = label;
        this.enabled = enabled;
    }
}
