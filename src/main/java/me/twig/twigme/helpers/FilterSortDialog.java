/*
 * Builds one EditText per filter and one RadioButton per sort from a deep copy of the model. On
 * Apply it writes the texts and the checked button back into that copy and passes it to the
 * callback. filterTexts keeps the EditTexts in the same order as the filter array, and that shared
 * index ties each text back to its filter. Without Apply the callback is never called.
 */
package me.twig.twigme.helpers;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import java.util.ArrayList;

import me.twig.twigme.R;
import me.twig.twigme.models.SearchFilterSortModel;

/**
 * Lets the user set the filters (the values of each filter key, comma separated) and pick one sort
 * of a page's search. Apply hands the changed copy of the model to the callback.
 */
public class FilterSortDialog extends Dialog {

    private SearchFilterSortModel searchFilterSortModel;
    private FilterSortDialogListener callback;

    public FilterSortDialog(Activity activity, SearchFilterSortModel model) {
        super(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.filter_sort_dialog);
        // The page keeps its model until Apply, so the dialog edits a copy.
        searchFilterSortModel = model.deepClone();
        final LinearLayout layFilters = (LinearLayout) findViewById(R.id.layFilters);
        final RadioGroup radioGroupSort = (RadioGroup) findViewById(R.id.radioGroupSort);
        final ArrayList<EditText> filterTexts = new ArrayList<>();
        if (searchFilterSortModel.getFilterModel() != null) {
            for (SearchFilterSortModel.FilterModel filter : searchFilterSortModel.getFilterModel()) {
                EditText editText = new EditText(activity);
                editText.setHint(filter.getKey());
                if (filter.getSelected() != null) {
                    // Values are joined with ", ", which Apply splits on again, so an untouched
                    // field round-trips: [a, b] shows as "a, b" and reads back as a and b.
                    editText.setText(TextUtils.join(", ", filter.getSelected()));
                }
                layFilters.addView(editText);
                filterTexts.add(editText);
            }
        }
        if (searchFilterSortModel.getSortModel() != null) {
            for (int i = 0; i < searchFilterSortModel.getSortModel().length; i++) {
                RadioButton radioButton = new RadioButton(activity);
                // Button ids are the sort index plus one, which Apply compares with the group's
                // checked id; with nothing checked the group reports -1 and every sort ends up
                // unselected.
                radioButton.setId(i + 1);
                radioButton.setText(searchFilterSortModel.getSortModel()[i].getKey());
                radioGroupSort.addView(radioButton);
                // Checked after being added, so the group tracks it and keeps at most one checked;
                // if the model marks several as selected, the last one stays.
                radioButton.setChecked(searchFilterSortModel.getSortModel()[i].isSelected());
            }
        }
        findViewById(R.id.btnApplyFilter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // filterTexts is empty when the model has no filters, so this loop never reaches
                // the null filter array.
                for (int i = 0; i < filterTexts.size(); i++) {
                    ArrayList<String> selected = new ArrayList<>();
                    // Splitting on commas and dropping blank pieces turns " a, ,b " into [a, b]
                    // and an empty field into an empty list, which replaces any earlier selection.
                    for (String value : filterTexts.get(i).getText().toString().split(",")) {
                        if (value.trim().length() > 0) {
                            selected.add(value.trim());
                        }
                    }
                    searchFilterSortModel.getFilterModel()[i].setSelected(selected);
                }
                if (searchFilterSortModel.getSortModel() != null) {
                    for (int i = 0; i < searchFilterSortModel.getSortModel().length; i++) {
                        searchFilterSortModel.getSortModel()[i].setSelected(radioGroupSort.getCheckedRadioButtonId() == i + 1);
                    }
                }
                if (callback != null) {
                    callback.onApplyFilterPressed(searchFilterSortModel);
                }
                dismiss();
            }
        });
    }

    public void setCallback(FilterSortDialogListener callback) {
        this.callback = callback;
    }

    public interface FilterSortDialogListener {
        void onApplyFilterPressed(SearchFilterSortModel searchFilterSortModel);
    }
}
