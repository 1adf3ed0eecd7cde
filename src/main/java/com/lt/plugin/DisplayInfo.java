package com.lt.plugin;

/** One display as Displays reports it. */
public class DisplayInfo {
    public int displayId;
    public String displayName;
    public int state;
    /**
     * The state's name, or its number as text when the state has no name.
     */
    public String stateString;
    public boolean isValid;
}
