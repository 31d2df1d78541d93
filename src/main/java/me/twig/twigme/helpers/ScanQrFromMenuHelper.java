/*
 * Handles a value scanned from the menu's QR button by searching a configured form for a
 * submission whose field exactly equals that value. Every setting comes from the JSON in
 * Constants.SCAN_QR_BUTTON_SEARCH_ADD_FORM, which each helper parses again with Gson.
 * processScanTagId posts the search. A single hit either starts a second search on a linked form
 * through processOpenLinkedFormSubmission, when a link form id is configured, or reloads the main
 * view with the search result. A miss offers the add-new form through openScanQrAddNewForm. URLs
 * are TwigmeAPI templates with their business and form placeholders filled in, and all UI work
 * goes through the MainActivity given to the constructor.
 */
package me.twig.twigme.helpers;

import com.google.gson.Gson;

import me.twig.form.models.ElementModel;
import me.twig.form.models.FormModel;
import me.twig.twigme.R;
import me.twig.twigme.activities.MainActivity;
import me.twig.twigme.api.Constants;
import me.twig.twigme.api.TwigmeAPI;
import me.twig.twigme.models.CardModel;
import me.twig.twigme.models.ScanQRSearchModel;
import me.twig.twigme.providers.ApiResponseSource;
import me.twig.twigme.util.Utils;

import org.json.JSONArray;
import org.json.JSONObject;

public class ScanQrFromMenuHelper {
    private MainActivity mainActivity;

    public ScanQrFromMenuHelper(MainActivity mActivity) {
        mainActivity = mActivity;
    }

    /**
     * The progress indicator is shown before the request and hidden in both callbacks. A null
     * search URL means the config parsed to null, so the invalid-config toast is shown instead.
     */
    public void processScanTagId(final String scanValue) {
        final String search_to_url = getScanQrSearchURL("on_search_form");
        if (search_to_url != null) {
            try {
                mainActivity.showScanProgress(true);
                TwigmeAPI.fetch(mainActivity, search_to_url, "POST", getScanQrSearchPayload(scanValue, "on_search_form"), false, new TwigmeAPI.IAPICallback() {
                    @Override
                    public void success(TwigmeAPI.CallResult result) {
                        mainActivity.showScanProgress(false);
                        Gson gson = new Gson();
                        ApiResponseSource apiResponseSource = gson.fromJson(result.getResponseText(), ApiResponseSource.class);
                        // Only exactly one result counts as a match; zero results and several
                        // results both take the not-registered branch below.
                        if (apiResponseSource != null && apiResponseSource.data != null && apiResponseSource.data.searchResult != null
                                && apiResponseSource.data.searchResult.size() == 1
                                ) {
                            ScanQRSearchModel scanQRSearchModel = gson.fromJson(Constants.SCAN_QR_BUTTON_SEARCH_ADD_FORM, ScanQRSearchModel.class);
                            if (scanQRSearchModel != null
                                    && scanQRSearchModel.getShowLinkFormSubmissionId() != null && scanQRSearchModel.getShowLinkFormSubmissionId().trim().length() > 0) {
                                // this is card object of the searched form
                                processOpenLinkedFormSubmission(apiResponseSource.data.searchResult.get(0), scanQRSearchModel);
                            } else // if link form not applicable then display the search form's result
                            {
                                // Reloads the main view with the same search POST. The flag is
                                // appended to the URL after a "/" as a path segment, not as a
                                // query string.
                                mainActivity.refresh(getScanQrSearchURL("on_search_form").concat("/").concat("isWorkFlowTasksFormSubmissionFromAppView=true"), "POST",
                                        getScanQrSearchPayload(scanValue, "on_search_form"), null, false, false);
                            }
                        } else // if search form result not found then redirect to add new form
                        {
                            // if result not found then redirect to add new form screen if enabled
                            Utils.showToast(mainActivity, mainActivity.getString(R.string.qrCodeNotRegisteredYet));
                            openScanQrAddNewForm();
                        }

                    }

                    @Override
                    public void failure(TwigmeAPI.CallResult result) {

                        mainActivity.showScanProgress(false);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                Utils.showToast(mainActivity, null);
            }
        } else {
            Utils.showToast(mainActivity, mainActivity.getString(R.string.invalidScanConfig));
        }
    }

    /**
     * Opens the add-new form as a GET redirect kept out of history, or shows a no-data toast when
     * the config does not allow adding. The config is parsed again for each call to
     * getScanQrAddNewFormURL.
     */
    private void openScanQrAddNewForm() {
        try {
            if (getScanQrAddNewFormURL() != null) {
                JSONObject addNewObject = new JSONObject();
                addNewObject.put("url", getScanQrAddNewFormURL());
                addNewObject.put("method", "GET");
                addNewObject.put("do_not_store_in_history", true); // keeps the add new form out of the navigation history
                mainActivity.fetchRedirectData(false, false, addNewObject.toString(), null);
            } else {
                Utils.showToast(mainActivity, mainActivity.getString(R.string.noDataFoundToDisplay));
            }

        } catch (Exception e) {
            e.printStackTrace();
            Utils.showToast(mainActivity, null);
        }

    }

    /**
     * typeOfSearch picks which id fills ###FORM_ID###: "on_search_form" uses the search form id
     * and "on_link_form" uses the link form submission id. Any other value leaves the form
     * placeholder unreplaced. Returns null only when the config parses to null.
     */
    private String getScanQrSearchURL(String typeOfSearch) {
        String form_to_search_url = null;
        Gson gson = new Gson();
        ScanQRSearchModel scanQRSearchModel = gson.fromJson(Constants.SCAN_QR_BUTTON_SEARCH_ADD_FORM, ScanQRSearchModel.class);
        if (scanQRSearchModel != null) {
            form_to_search_url = TwigmeAPI.SCAN_QR_MASTER_SEARCH_URL.replace("###BUSINESS_ID###", Constants.BUSINESS_LEGACY_TAG_ID);
            if (typeOfSearch.equals("on_search_form"))
                form_to_search_url = form_to_search_url.replace("###FORM_ID###", scanQRSearchModel.getSearchFormId());
            else if (typeOfSearch.equals("on_link_form"))
                form_to_search_url = form_to_search_url.replace("###FORM_ID###", scanQRSearchModel.getShowLinkFormSubmissionId());
        }
        return form_to_search_url;
    }

    /**
     * Returns null unless the config parses and allows adding a new entry when nothing is found.
     */
    private String getScanQrAddNewFormURL() {
        String form_to_add_new = null;
        Gson gson = new Gson();
        ScanQRSearchModel scanQRSearchModel = gson.fromJson(Constants.SCAN_QR_BUTTON_SEARCH_ADD_FORM, ScanQRSearchModel.class);
        if (scanQRSearchModel != null && scanQRSearchModel.isAllowAddNewIfNotPresent()) {
            form_to_add_new = TwigmeAPI.SCAN_QR_MASTER_FORM_ADD_NEW_URL.replace("###BUSINESS_ID###", Constants.BUSINESS_LEGACY_TAG_ID)
                    .replace("###FORM_ID###", scanQRSearchModel.getAddNewFormId());
        }
        return form_to_add_new;
    }

    /**
     * Builds a payload such as
     * {"search_filter":[{"FieldLabel":field,"Value":scanValue}],"exact_match":true,"show_cards":true}.
     * The field is the search-on field for "on_search_form" and the link-to field for
     * "on_link_form". Returns null when the config is null or building the JSON throws.
     */
    private String getScanQrSearchPayload(String scanValue, String typeOfSearch) {
        String payload = null;
        try {
            Gson gson = new Gson();
            ScanQRSearchModel scanQRSearchModel = gson.fromJson(Constants.SCAN_QR_BUTTON_SEARCH_ADD_FORM, ScanQRSearchModel.class);
            if (scanQRSearchModel != null) {
                JSONObject payloadObject = new JSONObject();
                JSONArray payloadArray = new JSONArray();
                JSONObject singlePayloadObject = new JSONObject();
                if (typeOfSearch.equals("on_search_form"))
                    singlePayloadObject.put("FieldLabel", scanQRSearchModel.getSearchOnField());
                else if (typeOfSearch.equals("on_link_form")) {
                    singlePayloadObject.put("FieldLabel", scanQRSearchModel.getLinkToField());
                }
                // With org.json, putting a null value removes the key, so a null label or scan
                // value leaves that key out of the filter object.
                singlePayloadObject.put("Value", scanValue);
                payloadArray.put(singlePayloadObject);
                payloadObject.put("search_filter", payloadArray);
                payloadObject.put("exact_match", true);
                payloadObject.put("show_cards", true);
                payload = payloadObject.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return payload;
    }

    /**
     * Takes the link-from field's value out of the found card's content, then searches the link
     * form for a submission whose link-to field equals it. A null card or blank content does
     * nothing. A blank link value shows a toast and falls back to the add-new form.
     */
    private void processOpenLinkedFormSubmission(CardModel cardModel, ScanQRSearchModel scanQRSearchModel) {
        if (cardModel != null
                && cardModel.getContent() != null && cardModel.getContent().trim().length() > 0) {
            final String link_field_value = getLinkFieldValueFromSearchedSubmission(cardModel.getContent(), scanQRSearchModel.getLinkFromField());

            if (link_field_value != null && link_field_value.trim().length() > 0) {
                final String search_to_url = getScanQrSearchURL("on_link_form");
                if (search_to_url != null) {
                    TwigmeAPI.fetch(mainActivity, search_to_url, "POST", getScanQrSearchPayload(link_field_value, "on_link_form"), false, new TwigmeAPI.IAPICallback() {
                        @Override
                        public void success(TwigmeAPI.CallResult result) {
                            mainActivity.showScanProgress(false);
                            Gson gson = new Gson();
                            ApiResponseSource apiResponseSource = gson.fromJson(result.getResponseText(), ApiResponseSource.class);
                            // The linked submission is opened only when exactly one card matches;
                            // any other count leaves the current screen unchanged.
                            if (apiResponseSource != null && apiResponseSource.data != null && apiResponseSource.data.searchResult != null
                                    && apiResponseSource.data.searchResult.size() == 1
                                    ) {
                                mainActivity.refresh(getScanQrSearchURL("on_link_form").concat("/").concat("isWorkFlowTasksFormSubmissionFromAppView=true"), "POST",
                                        getScanQrSearchPayload(link_field_value, "on_link_form"), null, false, false);
                            }
                        }

                        @Override
                        public void failure(TwigmeAPI.CallResult result) {

                            mainActivity.showScanProgress(false);
                        }
                    });
                }
            } else {
                // if field value is blank or does not have link then redirect to add new
                // if result not found then redirect to add new form screen if enabled
                Utils.showToast(mainActivity, mainActivity.getString(R.string.qrCodeNotLinkYet));
                openScanQrAddNewForm();
            }
        }

    }

    // get field value of link-from field.
    private String getLinkFieldValueFromSearchedSubmission(String formJson, String link_from_field) {
        // Parses the card content as a form and returns the value of the first element whose label
        // equals link_from_field exactly and case-sensitively, or null when no element matches or
        // the form has no elements.
        FormModel formModel = new Gson().fromJson(formJson, FormModel.class); // create a temp form model
        ElementModel[] jsFormElementsList = formModel.getElements();
        if (jsFormElementsList != null) {
            for (ElementModel elementModel : jsFormElementsList) {
                if (elementModel.getFieldLabel().equals(link_from_field)) {
                    return elementModel.getValue();
                }
            }
        }
        return null;
    }


}
