/*
 * One option of a spinner: the text shown and the object returned when it is chosen, with optional
 * dependency ids, a click url and a parent id, plus a business domain that only its setter fills.
 */
package me.twig.twigme.models;

public class SuperSpinnerModel {
    private String display_text;
    private String return_obj;
    private String dep_id;
    private String on_dep_id;
    private String on_click_url;
    private String parent_id;
    private String businessDomain;

    public SuperSpinnerModel(String display_text, String return_obj) {
        this.display_text = display_text;
        this.return_obj = return_obj;
    }

    /**
     * Chains to the two-argument constructor, then sets the four optional fields; businessDomain
     * stays null until setBusinessDomain is called.
     */
    public SuperSpinnerModel(String display_text, String return_obj, String dep_id, String on_dep_id, String on_click_url, String parent_id) {
        this(display_text, return_obj);
        this.dep_id = dep_id;
        this.on_dep_id = on_dep_id;
        this.on_click_url = on_click_url;
        this.parent_id = parent_id;
    }

    public String getDisplay_text() {
        return display_text;
    }

    public String getReturn_obj() {
        return return_obj;
    }

    public String getDep_id() {
        return dep_id;
    }

    public String getOn_click_url() {
        return on_click_url;
    }

    public String getParent_id() {
        return parent_id;
    }

    public String getBusinessDomain() {
        return businessDomain;
    }

    public void setBusinessDomain(String businessDomain) {
        this.businessDomain = businessDomain;
    }
}
