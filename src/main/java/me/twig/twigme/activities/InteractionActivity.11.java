package me.twig.twigme.activities;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TimePicker;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;
import me.twig.rte.rteditor.RTEditText;
import me.twig.twigme.R;
import me.twig.twigme.customWidgets.FormSearchWidget;
import me.twig.twigme.helpers.DateTimePicker;
import me.twig.twigme.helpers.DynamicTableInputWidget;
import me.twig.twigme.helpers.LocalAutoComplete;
import me.twig.twigme.helpers.LocationCaptureWidget;
import me.twig.twigme.helpers.ScanWidget;
import me.twig.twigme.helpers.UploadFileWidget;
import me.twig.twigme.models.InputWidgetDataModel;
import me.twig.twigme.util.Utils;

public class InteractionActivity extends BaseActivity {

    final Map<View, Map<String, InputWidgetDataModel.WidgetProperties>> viewWidgetPropertiesMap = new HashMap<>();

    public boolean isWidgetValid(View view,
                                 Map<String, InputWidgetDataModel.WidgetProperties> widgetProperties)
    {
        EditText editText = null;
        boolean flag = true, isRequiredProp = true;
        if (view instanceof EditText) {
            editText = (EditText) view;
            editText.setError(null);
        }
        // "required" defaults to true here. Only an explicit "false" clears it, so a missing key
        // still counts as required for the pattern check below.
        if (widgetProperties.get("required") != null && widgetProperties.get("required").getValue().toString().equals("false"))
            isRequiredProp = false;
        if (view instanceof LocalAutoComplete) {
            // Free text typed into an autocomplete is rejected when "required" is not explicitly
            // "true", there is no "pattern", and no suggestion was picked. An empty field passes
            // this check.
            if (((widgetProperties.get(("required")) == null) || (widgetProperties.get(("required")) != null && !widgetProperties.get(("required")).getValue().toString().equals("true"))) &&
                    (widgetProperties.get("pattern") == null) && ((LocalAutoComplete) view).getSearchSuggestionModel() == null &&
                    ((LocalAutoComplete) view).getText().toString().trim().length() > 0)
                return false;
        }
        if (widgetProperties.get("pattern") != null) {
            String pattern = widgetProperties.get("pattern").getValue();
            // A rich text editor that has a pattern returns valid at once. It skips the required
            // and range checks.
            if (view instanceof RTEditText)
                return true;
            // The pattern is tested when the field counts as required, or when it has text. An
            // optional empty field skips the pattern.
            if (editText != null && ((isRequiredProp||(editText.getText().toString().length() > 0 && !isRequiredProp))) && (!Pattern.matches(pattern, editText.getText().toString())))
                return false;
        }
        // The emptiness checks below run only when "required" is exactly "true". A missing key
        // does not trigger them.
        if (widgetProperties.get("required") != null && widgetProperties.get("required").getValue().toString().equals("true")) {
            if (view instanceof LocalAutoComplete) {
                if (((LocalAutoComplete) view).getSearchSuggestionModel() == null)
                    return false;
            } else if (editText != null) {
                if (editText.getText().toString().length() == 0)
                    return false;
            }
            else if (view instanceof RatingBar) {
                // The rating is truncated to an int, so 0.5 stars counts as no rating.
                if ((int) ((RatingBar) view).getRating() == 0)
                    return false;
            }
            else if (view instanceof ScanWidget) {
                if (((ScanWidget) view).getScannedValue().trim().length() == 0)
                    return false;
            }
            else if (view instanceof UploadFileWidget) {
                if (((UploadFileWidget) view).getFileWidgetData(false) == null)
                    return false;
            }
            else if (view instanceof LocationCaptureWidget) {
                // Location is only demanded now when it is not captured at submit time.
                if (!((LocationCaptureWidget) view).isGetLocationOnSubmit() && ((LocationCaptureWidget) view).getLocationTrackWidgetData() == null)
                    return false;
            }
            else if (view instanceof FormSearchWidget) {
                ((FormSearchWidget) view).getFormSearchTextView().setError(null);
                if (((FormSearchWidget) view).getFormSearchWidgetData() == null)
                    return false;
            }
            else if (view instanceof DateTimePicker) {
                if (((DateTimePicker) view).getText().toString().trim().length() == 0)
                    return false;
            }
            else if (view instanceof TimePicker) {
                // Any hour of 0 counts as unset, so a time from 00:00 to 00:59 fails.
                if (((TimePicker) view).getCurrentHour() == 0)
                    return false;
            }
        }
        // Range checks apply only to text fields holding a number. Non-numeric text skips them.
        // Both bounds are inclusive: with min 1 and max 10, the value 10 passes and 0.5 fails.
        if (((widgetProperties.get("min_val") != null) || (widgetProperties.get("max_val") != null)) && (editText != null)) {
            String editTextVal = editText.getText().toString().trim();
            if (Utils.checkIsNumber(editTextVal)) {
                double enteredTaskInputVal = Double.parseDouble(editTextVal);
                try {
                    // The 0.0 defaults are never compared. Each test below first checks that its
                    // bound key is present, so a missing bound means unbounded.
                    double minVal = widgetProperties.get("min_val") != null ? Double.parseDouble(widgetProperties.get("min_val").getValue()) : 0.0,
                            maxVal = widgetProperties.get("max_val") != null ? Double.parseDouble(widgetProperties.get("max_val").getValue()) : 0.0;
                    if ((widgetProperties.get("min_val") != null) && (widgetProperties.get("max_val") != null) &&
                            ((enteredTaskInputVal < minVal) || (enteredTaskInputVal > maxVal)))
                        return false;
                    if ((widgetProperties.get("min_val") != null) && (widgetProperties.get("max_val") == null) && (enteredTaskInputVal < minVal))
                        return false;
                    if ((widgetProperties.get("min_val") == null) && (widgetProperties.get("max_val") != null) && (enteredTaskInputVal > maxVal))
                        return false;
                } catch (Exception e) {
                    // If a bound fails to parse, a toast is shown and the field is treated as
                    // valid.
                    e.printStackTrace();
                    Utils.showToast(InteractionActivity.this, null);
                }
            }
        }
        // Reaching here means every applicable check passed. The flag is never cleared.
        return flag;
    }

    /**
     * Joins the messages from all registered views, each prefixed with a newline. It returns ""
     * when there is nothing to report. The order follows HashMap iteration, so it is unspecified.
     */
    public String getInputValidationErrorMessage() {
        String errorSummary = "";
        for (Map.Entry<View, Map<String, InputWidgetDataModel.WidgetProperties>> entry : viewWidgetPropertiesMap.entrySet()) {
            View viewInScrollView = entry.getKey();
            Map<String, InputWidgetDataModel.WidgetProperties> widgetProperties = entry.getValue();
            // A table widget is validated cell by cell. Row views and row properties are paired by
            // index, so both lists must stay the same length.
            if (viewInScrollView instanceof DynamicTableInputWidget) {
                List<DynamicTableInputWidget.TableRowsWidgetsAndOperation> tableRowsWidgetsAndOperationArrLst =
                        ((DynamicTableInputWidget) viewInScrollView).getTableRowsWidgetsAndOperationArrLst();
                for (int rowIndex = 0; rowIndex < tableRowsWidgetsAndOperationArrLst.size(); rowIndex++) {
                    DynamicTableInputWidget.TableRowsWidgetsAndOperation tableRow = tableRowsWidgetsAndOperationArrLst.get(rowIndex);
                    for (int i = 0; i < tableRow.getRowViews().size(); i++) {
                        String errorMsg = getInputValidationErrorMessageForEachView(tableRow.getRowViews().get(i),
                                tableRow.getRowWidgetProperties().get(i));
                        if (errorMsg != null && errorMsg.length() > 0)
                            errorSummary += "\n" + errorMsg;
                    }
                }
            }
            else {
                String errorMsg = getInputValidationErrorMessageForEachView(viewInScrollView,
                        widgetProperties);
                if (errorMsg != null && errorMsg.length() > 0)
                    errorSummary += "\n" + getInputValidationErrorMessageForEachView(viewInScrollView, widgetProperties);
            }
        }
        return errorSummary;
    }

    /**
     * Besides the free-text autocomplete case, a view yields a message only if its properties
     * carry an "error" text. Without one, the view reports nothing even when isWidgetValid fails.
     */
    public String getInputValidationErrorMessageForEachView(View view,
                                                            Map<String, InputWidgetDataModel.WidgetProperties> widgetProperties) {
        EditText editText = null;
        boolean isRequiredProp = true;
        // Duplicate suppression uses contains on this local string, so it only dedupes within one
        // view. The same text can appear once per view in the summary.
        String errorMessage = "";
        if (view instanceof EditText)
            editText = (EditText) view;
        if (widgetProperties.get("required") != null && widgetProperties.get("required").getValue().toString().equals("false"))
            isRequiredProp = false;
        if (view instanceof LocalAutoComplete) {
            if (((widgetProperties.get(("required")) == null) || (widgetProperties.get(("required")) != null && !widgetProperties.get(("required")).getValue().toString().equals("true"))) &&
                    (widgetProperties.get("pattern") == null) && ((LocalAutoComplete) view).getSearchSuggestionModel() == null &&
                    ((LocalAutoComplete) view).getText().toString().trim().length() > 0) {
                ((LocalAutoComplete) view).setError(getResources().getString(R.string.invalid_local_auto_complete_value));
                if (!errorMessage.contains(getResources().getString(R.string.invalid_local_auto_complete_value)))
                    errorMessage += "\n" + getResources().getString(R.string.invalid_local_auto_complete_value) + "\n";
            }
        }
        // The same configured error text is reused for every failure kind on this view: pattern,
        // required and range.
        if (widgetProperties.get("error") != null) {
            if (view instanceof LocalAutoComplete) {
                // Typed text with no picked suggestion gets the built-in message. A completely
                // empty autocomplete gets the configured error instead.
                if (((LocalAutoComplete) view).getSearchSuggestionModel() == null && ((LocalAutoComplete) view).getText().toString().length() > 0) {
                    ((LocalAutoComplete) view).setError(getResources().getString(R.string.invalid_local_auto_complete_value));
                    if (!errorMessage.contains(getResources().getString(R.string.invalid_local_auto_complete_value)))
                        errorMessage += "\n" + getResources().getString(R.string.invalid_local_auto_complete_value) + "\n";
                }
                else if (((LocalAutoComplete) view).getSearchSuggestionModel() == null) {
                    ((LocalAutoComplete) view).setError(widgetProperties.get("error").getValue().toString());
                    if (!errorMessage.contains(widgetProperties.get("error").getValue().toString()))
                        errorMessage += "\n" + widgetProperties.get("error").getValue().toString() + "\n";
                }
            }
            else if (view instanceof EditText) {
                // editText is non-null in this branch because the view is an EditText. The pattern
                // rule matches isWidgetValid: it is skipped only for an optional empty field.
                if (widgetProperties.get("pattern") != null && ((isRequiredProp||(editText.getText().toString().length() > 0 && !isRequiredProp))) && (!Pattern.matches(widgetProperties.get("pattern").getValue(), ((EditText) view).getText().toString()))) {
                    if (!errorMessage.contains(widgetProperties.get("error").getValue().toString()))
                        errorMessage += "\n" + widgetProperties.get("error").getValue().toString() + "\n";
                    editText.setError(widgetProperties.get("error").getValue().toString());
                }
                // An empty required field is checked separately from the pattern. contains keeps
                // the shared error text from being appended twice.
                if (widgetProperties.get("required") != null && widgetProperties.get("required").getValue().toString().equals("true") && editText != null && editText.getText().toString().length() == 0) {
                    if (!errorMessage.contains(widgetProperties.get("error").getValue().toString()))
                        errorMessage += "\n" + widgetProperties.get("error").getValue().toString() + "\n";
                    editText.setError(widgetProperties.get("error").getValue().toString());
                }
                if (((widgetProperties.get("min_val") != null) || (widgetProperties.get("max_val") != null)) && (editText != null)) {
                    String editTextVal = editText.getText().toString().trim();
                    if (Utils.checkIsNumber(editTextVal)) {
                        double enteredTaskInputVal = Double.parseDouble(editTextVal);
                        try {
                            // As in isWidgetValid, a missing bound means unbounded, and equal
                            // values pass.
                            double minVal = widgetProperties.get("min_val") != null ? Double.parseDouble(widgetProperties.get("min_val").getValue()) : 0.0,
                                    maxVal = widgetProperties.get("max_val") != null ? Double.parseDouble(widgetProperties.get("max_val").getValue()) : 0.0;
                            boolean flag = true;
                            if ((widgetProperties.get("min_val") != null) && (widgetProperties.get("max_val") != null) &&
                                    ((enteredTaskInputVal < minVal) || (enteredTaskInputVal > maxVal)))
                                flag = false;
                            if ((widgetProperties.get("min_val") != null) && (widgetProperties.get("max_val") == null) && (enteredTaskInputVal < minVal))
                                flag = false;
                            if ((widgetProperties.get("min_val") == null) && (widgetProperties.get("max_val") != null) && (enteredTaskInputVal > maxVal))
                                flag = false;
                            if (!flag){
                                if (!errorMessage.contains(widgetProperties.get("error").getValue().toString()))
                                    errorMessage += "\n" + widgetProperties.get("error").getValue().toString() + "\n";
                                editText.setError(widgetProperties.get("error").getValue().toString());
                            }
                        } catch (Exception e) {
                            // If a bound is unparsable, a toast is shown and no range message is
                            // added.
                            e.printStackTrace();
                            Utils.showToast(InteractionActivity.this, null);
                        }
                    }
                }
            }
            else if (view instanceof RatingBar) {
                // Widgets from here on only add to the summary. Apart from the form search field,
                // none gets an inline setError.
                if ((int) ((RatingBar) view).getRating() == 0 && !errorMessage.contains(widgetProperties.get("error").getValue().toString()))
                    errorMessage += "\n" + widgetProperties.get("error").getValue().toString() + "\n";
            }
            else if (view instanceof ScanWidget) {
                if (((ScanWidget) view).getScannedValue().trim().length() == 0 && !errorMessage.contains(widgetProperties.get("error").getValue().toString()))
                    errorMessage += "\n" + widgetProperties.get("error").getValue().toString() + "\n";
            }
            else if (view instanceof UploadFileWidget) {
                if (((UploadFileWidget) view).getFileWidgetData(false) == null && !errorMessage.contains(widgetProperties.get("error").getValue().toString()))
                    errorMessage += "\n" + widgetProperties.get("error").getValue().toString() + "\n";
            }
            else if (view instanceof LocationCaptureWidget) {
                // Location is flagged only when it is not captured on submit.
                if (!((LocationCaptureWidget) view).isGetLocationOnSubmit() && ((LocationCaptureWidget) view).getLocationTrackWidgetData() == null) {
                    if (!errorMessage.contains(widgetProperties.get("error").getValue().toString()))
                        errorMessage += "\n" + widgetProperties.get("error").getValue().toString() + "\n";
                }
            }
            else if (view instanceof FormSearchWidget) {
                if (((FormSearchWidget) view).getFormSearchWidgetData() == null && !errorMessage.contains(widgetProperties.get("error").getValue().toString())) {
                    errorMessage += "\n" + widgetProperties.get("error").getValue().toString() + "\n";
                    ((FormSearchWidget) view).getFormSearchTextView().setError(widgetProperties.get("error").getValue().toString());
                }
            }
            else if (view instanceof DateTimePicker) {
                if (((DateTimePicker) view).getText().toString().trim().length() == 0) {
                    if (!errorMessage.contains(widgetProperties.get("error").getValue().toString()))
                        errorMessage += "\n" + widgetProperties.get("error").getValue().toString() + "\n";
                }
            }
            else if (view instanceof TimePicker) {
                if (((TimePicker) view).getCurrentHour() == 0) {
                    if (!errorMessage.contains(widgetProperties.get("error").getValue().toString()))
                        errorMessage += "\n" + widgetProperties.get("error").getValue().toString() + "\n";
                }
            }
        }
        return errorMessage;
    }
}
