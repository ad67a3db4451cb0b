/*
 * Describes one selectable list entry: an id, display text with an optional count shown beside it,
 * a range string, a label, and enabled and checked flags. Factory methods build a blank entry and
 * a disabled entry with id "-1".
 */
package com.lormevan.data;

public class GenericTO {

    private int count;
    private String id;
    private String label;
    private String display;
    private String displayCount;
    private String range;
    private boolean enabled;
    private boolean checked;

    /**
     * All text fields except label start empty, so getDisplayWithCount works on a fresh instance;
     * label stays null until setLabel is called.
     */
    public GenericTO() {
        count 		 = 0;
        displayCount = "";
        id 			 = "";
        display 	 = "";
        enabled		 = true;
        checked      = false;
        setRange("");
    }

    public int getCount() {
        return count;
    }

    public String getDisplayCount() {
        return displayCount;
    }

    public String getDisplay() {
        return display;
    }

    public String getId() {
        return id;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setDisplayCount(String displayCount) {
        this.displayCount = displayCount;
    }

    public void setDisplay(String display) {
        this.display = display;
    }

    public void setId(String id) {
        this.id = id;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    /**
     * The label argument becomes the display text, not the label field; the count and displayCount
     * calls repeat the constructor defaults.
     */
    public static GenericTO getEmptyGeneric(String label, String id){

        GenericTO genericTO = new GenericTO();
        genericTO.setCount(0);
        genericTO.setDisplayCount("");
        genericTO.setId(id);
        genericTO.setDisplay(label);
        return genericTO;

    }

    /**
     * Builds an entry with id "-1", empty display text and enabled set to false, so it shows
     * nothing and can be told apart by its id or its disabled state.
     */
    public static GenericTO getLine(){

        GenericTO genericTO = new GenericTO();
        genericTO.setCount(0);
        genericTO.setDisplayCount("");
        genericTO.setId("-1");
        genericTO.setEnabled(false);
        genericTO.setDisplay("");
        return genericTO;

    }

    /**
     * Display "Diesel" with displayCount "42" gives "Diesel (42)"; an empty displayCount gives
     * just "Diesel". displayCount must not be null here.
     */
    public String getDisplayWithCount(){

        if( displayCount.isEmpty() ){
            return display;
        }
        else{
            return display + " ("+displayCount+")";
        }

    }

    public String getRange() {
        return range;
    }

    public void setRange(String range) {
        this.range = range;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

}
