package com.lormevan.data;

/**
 * One filter category of the results screen: its type (a FilterNames name such as "make") and
 * the name the backend gives it.
 */
public class FilterTO {

    private String type;
    private String paramName;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getParamName() {
        return paramName;
    }

    public void setParamName(String paramName) {
        this.paramName = paramName;
    }
}
