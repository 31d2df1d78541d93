/*
 * Wraps the SearchConfig object of a form's metadata, which Gson maps into a
 * FormSearchSubmissionModel. The getter returns null when that key was absent.
 */
package me.twig.twigme.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class FormMetaDataModel implements Serializable {

    @SerializedName("SearchConfig")
    private FormSearchSubmissionModel formSearchSubmissionModel;

    public FormSearchSubmissionModel getFormSearchSubmissionModel() {
        return formSearchSubmissionModel;
    }

    public void setFormSearchSubmissionModel(FormSearchSubmissionModel formSearchSubmissionModel) {
        this.formSearchSubmissionModel = formSearchSubmissionModel;
    }
}
