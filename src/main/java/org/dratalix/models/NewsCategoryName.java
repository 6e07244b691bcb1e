package org.dratalix.models;

/**
 * A news category's name in each of the app's languages.
 */
public class NewsCategoryName {
    private String es;
    private String ca;
    private String fr;
    private String en;

    public String getEs() {
        return es;
    }

    public String getCa() {
        return ca;
    }

    public String getFr() {
        return fr;
    }

    public String getEn() {
        return en;
    }
}
