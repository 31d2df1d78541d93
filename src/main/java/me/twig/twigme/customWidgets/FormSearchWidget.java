/*
 * Builds a form field that searches the submissions of another form and keeps the picked results
 * as removable chips. The caller supplies metadata and flags through setters, then calls
 * createFormSearchWidget, which parses the metadata into a FormWidgetsModel and stacks a chip
 * container above a search box inside one bordered box. Typing (debounced) or tapping the box
 * sends a POST whose body holds the query and filters, with some filter values read from other
 * widgets through the parent activity or the row lists. A picked suggestion is added both to
 * allChips and, as a chip view, to chipFlowLayout, and these two are kept in step.
 * getFormSearchWidgetData serializes allChips as the field's value.
 */
package me.twig.twigme.customWidgets;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import me.twig.twigme.R;
import me.twig.twigme.activities.InteractionActivity;
import me.twig.twigme.adapters.AutoCompleteTextViewAdapter;
import me.twig.twigme.api.Constants;
import me.twig.twigme.api.TwigmeAPI;
import me.twig.twigme.helpers.APILocalHelper;
import me.twig.twigme.helpers.CustomAutoCompleteTextView;
import me.twig.twigme.helpers.CustomTextView;
import me.twig.twigme.helpers.DynamicTableInputWidget;
import me.twig.twigme.models.FormSearchSuggestionModel;
import me.twig.twigme.models.FormWidgetsModel;
import me.twig.twigme.models.InputWidgetDataModel;
import me.twig.twigme.models.SearchSuggestionModel;
import me.twig.twigme.util.Utils;

import org.json.JSONArray;
import org.json.JSONObject;

public class FormSearchWidget extends LinearLayout {
    private Context context = null;
    /**
     * When false, the search box is hidden and chips get no close icon; both are decided while
     * views are built, so set this before createFormSearchWidget and before default chips are
     * restored.
     */
    private boolean isEnable = true;
    /**
     * Selects where dynamic filter values are looked up: true walks rowWidgetProperties with
     * rowViews, false walks the parent activity's view map.
     */
    private boolean insideDynamicTableInputWidget = false;
    /**
     * Parallel to rowWidgetProperties: entry i of each list describes the same row widget, and
     * lookup reads both at the same index, so rowViews must be at least as long and in the same
     * order.
     */
    ArrayList<View> rowViews = new ArrayList<>();
    ArrayList<Map<String, InputWidgetDataModel.WidgetProperties>> rowWidgetProperties = new ArrayList<>();


    /**
     * Stays null until metadata parses to a model; most methods below dereference it without a
     * check.
     */
    private FormWidgetsModel formWidgetsModel;
    private LinearLayout chipFlowLayout;
    private LinearLayout linearLayoutMain;
    CustomAutoCompleteTextView formSearchTextView;

    /**
     * JSON describing a FormWidgetsModel; it is parsed only inside createFormSearchWidget, so
     * changing it afterwards rebuilds nothing.
     */
    private String metaData;
    double pixelDensity;
    /**
     * Selected values in the order they were added. It is created lazily by addChipToMasterEntry,
     * so it stays null until the first chip, and each change to it is matched by a change to
     * chipFlowLayout's children.
     */
    private ArrayList<FormSearchSuggestionModel> allChips;
    ProgressBar progressBar;
    private InteractionActivity parentActivity;
    /**
     * Set when a tap queues a search and cleared in both API callbacks, so further taps while a
     * request is outstanding queue nothing more.
     */
    private boolean isPerformingOnCLickAutoSearch = false;
    /**
     * Keys of the JSON request body built by createPayload.
     */
    final String SEARCH_QUERY_KEY = "searchQuery";
    final String VIEW_LABEL_KEY = "ViewLabel";
    final String SELECT_LABEL_KEY = "SelectLabel";
    final String FILTERS_KEY = "Filters";
    /**
     * Only this constructor sets full-size layout params and a 2 dp padding; the other two just
     * keep the context, and pixelDensity is filled in later by createFormSearchWidget.
     */
    public FormSearchWidget(Context context) {
        super(context);
        this.context = context;
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setGravity(Gravity.CENTER);
        pixelDensity = context.getResources().getDisplayMetrics().density;
        setPadding((int) (pixelDensity * 2), (int) (pixelDensity * 2), (int) (pixelDensity * 2), (int) (pixelDensity * 2));
    }

    public FormSearchWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public FormSearchWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    public InteractionActivity getParentActivity() {
        return parentActivity;
    }

    public void setParentActivity(InteractionActivity parentActivity) {
        this.parentActivity = parentActivity;
    }

    public ArrayList<View> getRowViews() {
        return rowViews;
    }

    public void setRowViews(ArrayList<View> rowViews) {
        this.rowViews = rowViews;
    }

    public ArrayList<Map<String, InputWidgetDataModel.WidgetProperties>> getRowWidgetProperties() {
        return rowWidgetProperties;
    }

    public void setRowWidgetProperties(ArrayList<Map<String, InputWidgetDataModel.WidgetProperties>> rowWidgetProperties) {
        this.rowWidgetProperties = rowWidgetProperties;
    }

    public FormWidgetsModel getFormWidgetsModel() {
        return formWidgetsModel;
    }

    public boolean isInsideDynamicTableInputWidget() {
        return insideDynamicTableInputWidget;
    }

    public void setInsideDynamicTableInputWidget(boolean insideDynamicTableInputWidget) {
        this.insideDynamicTableInputWidget = insideDynamicTableInputWidget;
    }

    public String getMetaData() {
        return metaData;
    }

    public void setMetaData(String metaData) {
        this.metaData = metaData;

    }

    public boolean isEnable() {
        return isEnable;
    }

    public void setEnable(boolean enable) {
        isEnable = enable;
    }

    /**
     * Must run after setMetaData and setEnable, and after setParentActivity or the row lists when
     * dynamic filters are used, since the model and the enable flag are read while children are
     * built. Gson throws on malformed metadata and that is not caught here.
     */
    public void createFormSearchWidget() {
        pixelDensity = context.getResources().getDisplayMetrics().density;
        linearLayoutMain = new LinearLayout(context);
        GradientDrawable gD = new GradientDrawable();
        gD.setStroke((int) (pixelDensity * 0.7), ContextCompat.getColor(context, R.color.md_grey_800));
        gD.setCornerRadius((int) (4 * pixelDensity));
        linearLayoutMain.setBackground(gD);
        LayoutParams linearLayoutParam = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        // At density 1.5 the margin is 3 px.
        int margin = (int) (pixelDensity * 2);
        linearLayoutParam.setMargins(margin, margin, margin, margin);

        linearLayoutMain.setLayoutParams(linearLayoutParam);
        linearLayoutMain.setOrientation(LinearLayout.VERTICAL);
        linearLayoutMain.setGravity(Gravity.CENTER);

        // If the metadata is null or parses to null, only the empty bordered box is added, and
        // chipFlowLayout and formSearchTextView stay null, so methods that touch them must not be
        // called afterwards.
        createFormWidgetModelFrom(getMetaData());
        if(formWidgetsModel!=null){
            linearLayoutMain.addView(getChipLayout());
            linearLayoutMain.addView(getAutoSearchBox());
        }else{
            Utils.showToast(context, context.getString(R.string.invalidFormSearchElementMetaData));
        }
        addView(linearLayoutMain);
    }

    private void createFormWidgetModelFrom(String metaData) {
        if(metaData!=null){
            formWidgetsModel = new Gson().fromJson(metaData, FormWidgetsModel.class);
        }
    }

    /**
     * Restores chips from a JSON array of FormSearchSuggestionModel objects, each going through
     * the same duplicate and single-result rules as a user pick. A null argument or the literal
     * text "null" instead clears both the chip views and allChips. The parsing path needs
     * createFormSearchWidget to have built the model, the chip layout and the text box first.
     */
    public void createDefaultChipsFromDefaultValues(String defaultValues){
        if((defaultValues)!=null && !defaultValues.equals("null")){
            Gson gson = new Gson();
            FormSearchSuggestionModel[] formSearchSuggestionModel = gson.fromJson(defaultValues, FormSearchSuggestionModel[].class);
            if(formSearchSuggestionModel!=null){
                for(FormSearchSuggestionModel searchSuggestionModel:formSearchSuggestionModel){
                    boolean isAdded = addChipToMasterEntry(searchSuggestionModel);
                    if(isAdded){
                        // With maxResults 1, addChipToMasterEntry has just reduced the list to
                        // this item, so the old chip view is removed as well to keep views and
                        // list equal.
                        if(formWidgetsModel.maxResults==1){
                            chipFlowLayout.removeAllViews();
                        }
                        chipFlowLayout.addView(createChip(searchSuggestionModel));
                        formSearchTextView.setError(null);
                    }
                }
            }
        }else{
            if(chipFlowLayout!=null){
                chipFlowLayout.removeAllViews();
            }
            if(allChips!=null){
                allChips.clear();
            }
        }
    }

    /**
     * The duplicate test compares only select values, and items whose select is null never count
     * as duplicates. Example: allChips holds select "7"; adding "7" shows a toast and returns
     * false, while adding "9" leaves just ["9"] when maxResults is 1, or ["7","9"] otherwise.
     */
    private boolean addChipToMasterEntry(FormSearchSuggestionModel formSearchSuggestionModel) {
        if(allChips==null){
            allChips = new ArrayList<>();
        }
        boolean alreadyAdded = false;
        for(FormSearchSuggestionModel chip : allChips){
            if(chip.getSelect()!=null && formSearchSuggestionModel.getSelect()!=null){
                if(chip.getSelect().equals(formSearchSuggestionModel.getSelect())){
                    alreadyAdded = true;
                    break;
                }
            }
        }
        if(!alreadyAdded){
            if(formWidgetsModel.maxResults==1){
                allChips.clear();
            }
            allChips.add(formSearchSuggestionModel);
            return true;
        }else{
            Utils.showToast(context, context.getString(R.string.youHaveAlreadyAddedItemInFormSearchElement));
            return false;
        }
    }

    /**
     * Each chip keeps the very instance that was added to allChips, so this removal finds it even
     * if the model uses reference equality.
     */
    private void removeChipFromMasterEntry(FormSearchSuggestionModel formSearchSuggestionModel) {
        allChips.remove(formSearchSuggestionModel);
    }

    /**
     * Chips stack vertically, one per row; the container is kept in chipFlowLayout for the later
     * add and remove calls.
     */
    private LinearLayout getChipLayout() {
        LayoutParams flowLayoutParam = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        chipFlowLayout = new LinearLayout(context);
        chipFlowLayout.setOrientation(LinearLayout.VERTICAL);
        chipFlowLayout.setLayoutParams(flowLayoutParam);
        chipFlowLayout.setPadding((int) (pixelDensity * 2), (int) (pixelDensity * 2), (int) (pixelDensity * 2), (int) (pixelDensity * 2));
        return chipFlowLayout;
    }

    public CustomAutoCompleteTextView getFormSearchTextView() {
        return formSearchTextView;
    }

    public void setFormSearchTextView(CustomAutoCompleteTextView formSearchTextView) {
        this.formSearchTextView = formSearchTextView;
    }

    /**
     * Builds the row holding the text field and a spinner, and wires the three events that start
     * or cancel a search: debounced typing, a tap, and a suggestion pick. It reads
     * formWidgetsModel, so it is called only once the model exists.
     */
    private View getAutoSearchBox() {
        LinearLayout textBox = new LinearLayout(context);
        textBox.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        textBox.setGravity(Gravity.CENTER);
        textBox.setOrientation(LinearLayout.HORIZONTAL);

        formSearchTextView = new CustomAutoCompleteTextView(context);
        formSearchTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        formSearchTextView.setBackground(null);
        formSearchTextView.setSingleLine(true);
        formSearchTextView.setHint(context.getString(R.string.searchBoxHintInFormSearchWidget));
        formSearchTextView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));
        // A disabled widget shows only its chips; the listeners below are still attached to the
        // hidden box.
        if (!isEnable()) {
            formSearchTextView.setVisibility(GONE);
        }
        //Start - Auto search
        try {
            final APILocalHelper apiLocalHelper = new APILocalHelper();
            // For form ID 42 the path ends in "/forms/42/submissions", after the base URL and tag
            // ID constants.
            final String url = Constants.FORM_SEARCH_ELEMENT_URL
                    .concat(Constants.BUSINESS_LEGACY_TAG_ID)
                    .concat("/forms/")
                    .concat(String.valueOf(formWidgetsModel.getFormID()))
                    .concat("/submissions");

            formSearchTextView.setUrl(url);
            formSearchTextView.setMethod("POST");
            // The Handler uses the looper of the thread that builds the widget, and the single
            // shared runnable lets every trigger cancel or replace a pending search.
            final Handler handler = new Handler();
            // The payload is built when the runnable runs, so the request carries the box text and
            // the other widgets' values as they are when the timer fires, not when it was queued.
            final Runnable searchRunnable = new Runnable() {
                public void run() {
                    progressBar.setVisibility(View.VISIBLE);
                    TwigmeAPI.fetch(context, -1L, formSearchTextView.getUrl(), formSearchTextView.getMethod(), createPayload(), true, apiLocalHelper, new TwigmeAPI.IAPICallback() {
                        @Override
                        public void success(TwigmeAPI.CallResult result) {

                            try {
                                isPerformingOnCLickAutoSearch = false;
                                List<SearchSuggestionModel> searchSuggestionModelList = new ArrayList<>();

                                // Expects data.elements to be an array of objects with "view"
                                // (shown text) and "select" (returned value); a missing key
                                // throws, is caught below, and leaves the previous adapter in
                                // place.
                                JSONObject jsonResponse = new JSONObject(result.getResponseText());
                                JSONArray elements = jsonResponse.getJSONObject("data").getJSONArray("elements");

                                for (int i = 0; i < elements.length(); i++) {
                                    JSONObject values = elements.getJSONObject(i);
                                    String view = values.getString("view");
                                    String select = values.getString("select");

                                    SearchSuggestionModel searchSuggestionModel = new SearchSuggestionModel(view, select);
                                    // Rows equal in both view and select are dropped, while rows
                                    // with the same view but different select values are both
                                    // kept.
                                    if (!checkHasDuplicateSuggestion(searchSuggestionModelList, searchSuggestionModel)) {
                                        searchSuggestionModelList.add(searchSuggestionModel);
                                    }
                                }

                                // A new adapter replaces the previous results on each response,
                                // and the dropdown is opened if it is not already showing.
                                formSearchTextView.setAdapter(new AutoCompleteTextViewAdapter(context, android.R.layout.simple_dropdown_item_1line, android.R.id.text1,
                                        searchSuggestionModelList));
                                if (!formSearchTextView.isPopupShowing()) {
                                    formSearchTextView.showDropDown();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // This sits outside the try, so the spinner is hidden even when
                            // parsing fails.
                            progressBar.setVisibility(View.GONE);
                        }

                        @Override
                        public void failure(TwigmeAPI.CallResult result) {
                            // Clears the tap guard so the next tap may search again.
                            isPerformingOnCLickAutoSearch = false;
                            progressBar.setVisibility(View.GONE);
                            Utils.showToast(context,context.getString(R.string.sorryNoFormSearchElementResultFound));
                        }
                    });
                }
            };

            formSearchTextView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Converts the picked suggestion: its return object becomes select and its
                    // display text becomes view.
                    if(parent.getAdapter()!=null){
                        SearchSuggestionModel searchSuggestionModel = ((SearchSuggestionModel) parent.getAdapter().getItem(position));
                        FormSearchSuggestionModel formSearchSuggestionModel = new FormSearchSuggestionModel();
                        formSearchSuggestionModel.setSelect(searchSuggestionModel.getReturnObject());
                        formSearchSuggestionModel.setView(searchSuggestionModel.getDisplayText());
                        // Empties the box so the chosen value appears only as a chip.
                        formSearchTextView.setText("");
                        boolean isAdded = addChipToMasterEntry(formSearchSuggestionModel);
                        if(isAdded){
                            if(formWidgetsModel.maxResults==1){
                                chipFlowLayout.removeAllViews();
                            }
                            chipFlowLayout.addView(createChip(formSearchSuggestionModel));
                            formSearchTextView.setError(null);
                        }
                    }
                    // Drops any search still pending from earlier typing or from the text change
                    // just made, so a pick does not fire a new request.
                    handler.removeCallbacks(searchRunnable);
                }
            });

            formSearchTextView.addTextChangedListener(new FormSearchWidgetTextWatcher(formSearchTextView) {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(final CharSequence charSequence, int start, int before, int count) {
                    // The first text change seen by this watcher is ignored and only flips the
                    // flag, so that change does not start a search.
                    if (!getParentView().isPerformInitialAutoSearch()) {
                        getParentView().setPerformInitialAutoSearch(true);
                        return;
                    }
                    // Text placed by choosing a dropdown item is not a user query, so it starts no
                    // search.
                    if(getParentView().isPerformingCompletion()){
                        return;
                    }
                    // Debounce: each keystroke cancels the pending search and restarts a 1000 ms
                    // timer, so typing "abc" quickly sends one request for "abc" a second after
                    // the last key.
                    handler.removeCallbacks(searchRunnable);
                    handler.postDelayed(searchRunnable, 1000);
                    getParentView().setTag(null);
                }

                @Override
                public void afterTextChanged(Editable editable) {
                }
            });

            formSearchTextView.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Acts only when the finger lifts, queuing one search 10 ms later with the
                    // current text, which may be empty.
                    if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                        if (!isPerformingOnCLickAutoSearch) {
                            isPerformingOnCLickAutoSearch = true;
                            try {
                                handler.postDelayed(searchRunnable, 10);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // Returning false leaves the event to the text field, so focus, cursor and
                    // keyboard still behave normally.
                    return false;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

        textBox.addView(formSearchTextView);
        // The spinner is 30 dp square and stays hidden until searchRunnable shows it.
        progressBar = new ProgressBar(context);
        progressBar.setLayoutParams(new LayoutParams((int) (30 * pixelDensity), (int) (30 * pixelDensity)));
        progressBar.setVisibility(GONE);

        textBox.addView(progressBar);
        return textBox;
    }

    /**
     * Returns true only when an entry matches original in both display text and return object with
     * all four values non-null; a null list, a null model or any null field gives false, so such
     * rows are kept.
     */
    private boolean checkHasDuplicateSuggestion(List<SearchSuggestionModel> parent, SearchSuggestionModel original) {
        boolean hasDuplicate = false;
        if (parent != null && original != null) {
            for (SearchSuggestionModel model : parent) {
                if (model.getDisplayText() != null && model.getReturnObject() != null && original.getDisplayText() != null && original.getReturnObject() != null) {
                    if (model.getDisplayText().equals(original.getDisplayText()) && model.getReturnObject().equals(original.getReturnObject())) {
                        hasDuplicate = true;
                        break;
                    }
                }
            }
        }
        return hasDuplicate;
    }

    /**
     * The chip stores its model so the close handler can remove that exact list entry; its text is
     * the view value in bold white on the theme's primary color.
     */
    private CustomTextView createChip(FormSearchSuggestionModel model) {
        CustomTextView chip = new CustomTextView(context);
        LayoutParams lpChip = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        int margin = (int) (pixelDensity * 2);
        lpChip.setMargins(margin, margin, margin, margin);
        chip.setLayoutParams(lpChip);

        chip.setFormSearchSuggestionModel(model);
        chip.setTypeface(Typeface.DEFAULT_BOLD);
        chip.setText(model.getView());

        chip.setPadding((int) (2 * pixelDensity), (int) (2 * pixelDensity), (int) (2 * pixelDensity), (int) (2 * pixelDensity));
        chip.setGravity(Gravity.CENTER_VERTICAL);
        chip.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        chip.setTextColor(ContextCompat.getColor(context, R.color.md_white_1000));

        try {
            GradientDrawable gD = new GradientDrawable();
            gD.setCornerRadius((int) (4 * pixelDensity));
            gD.setColor(Utils.getAttributeColor(context, R.attr.appColorPrimary));
            gD.setStroke((int) (Utils.getPixelDensity(context) * 0.5), ContextCompat.getColor(context, R.color.md_grey_800));
            chip.setBackground(gD);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Only enabled widgets get the close icon and handler, so chips in a disabled widget
        // cannot be removed by the user.
        if (isEnable()) {
            chip.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_action_close, 0);
            chip.setCompoundDrawablePadding((int) (pixelDensity * 8));
            chip.setDrawableClickListener(new CustomTextView.DrawableClickListener() {
                @Override
                public void onClick(DrawablePosition target, CustomTextView customTextView) {
                    // Only a tap on the right drawable, the close icon, removes the chip, and the
                    // view and its list entry go together.
                    switch (target) {
                        case RIGHT:
                            chipFlowLayout.removeView(customTextView);
                            removeChipFromMasterEntry(customTextView.getFormSearchSuggestionModel());
                            break;
                        default:
                            break;
                    }
                }
            });
        }
        return chip;
    }

    /**
     * Example result:
     * {"searchQuery":"ab","ViewLabel":"Name","Filters":{"Status":"Open","Owner":["7"]}}. Any
     * exception while building it makes the payload null.
     */
    private String createPayload() {
        String payload = null;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(SEARCH_QUERY_KEY, formSearchTextView.getText().toString());
            if(formWidgetsModel.getViewLabel()!=null){
                jsonObject.put(VIEW_LABEL_KEY, formWidgetsModel.getViewLabel());
            }
            if(formWidgetsModel.getSelectLabel()!=null){
                jsonObject.put(SELECT_LABEL_KEY, formWidgetsModel.getSelectLabel());
            }

            //static filters
            JSONObject filtersObject = new JSONObject();
            // Static filters are put with their configured value, and Filters is added to the body
            // only when at least one filter list is non-empty.
            if (formWidgetsModel.getFormSearchWidgetStaticFilters() != null && formWidgetsModel.getFormSearchWidgetStaticFilters().size() > 0) {
                for (FormWidgetsModel.FormSearchWidgetStaticFilters staticFilters : formWidgetsModel.getFormSearchWidgetStaticFilters()) {
                    filtersObject.put(staticFilters.getFieldLabel(), staticFilters.getFieldValue());
                }
                jsonObject.put(FILTERS_KEY,filtersObject);
            }

            //Dynamic filters
            if (formWidgetsModel.getFormSearchWidgetDynamicFilters() != null && formWidgetsModel.getFormSearchWidgetDynamicFilters().size() > 0) {
                // Dynamic filters write into the same object after the static ones, so a shared
                // label takes the dynamic value. Android's JSONObject removes a key when null is
                // put, so if no source widget yields a value the label is dropped, static value
                // included.
                for (FormWidgetsModel.FormSearchWidgetDynamicFilters dynamicFilters : formWidgetsModel.getFormSearchWidgetDynamicFilters()) {
                    filtersObject.put(dynamicFilters.getMasterFieldLabel(), getOtherWidgetsValueForDynamicFilter(dynamicFilters.getDependencyFieldLabel()));
                }
                jsonObject.put(FILTERS_KEY,filtersObject);
            }
            payload = jsonObject.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return payload;
    }

    /**
     * Finds the first widget whose "label" property equals dependencyFieldLabel and returns its
     * value as a JSON array; the result is null when the label is null, no widget matches, or the
     * matching widget yields no value.
     */
    private JSONArray getOtherWidgetsValueForDynamicFilter(String dependencyFieldLabel) {
        try {
            if(dependencyFieldLabel!=null) {
                if(insideDynamicTableInputWidget){
                    // The row lists are walked by a shared index, so entry i of the properties is
                    // paired with view i.
                    for (int i=0;i<rowWidgetProperties.size(); i++) {
                        JSONArray filterValue = getJSONArrayOfStringForDynamicFilter(rowWidgetProperties.get(i), rowViews.get(i), dependencyFieldLabel);
                        if(filterValue!=null){
                            return filterValue;
                        }
                    }
                }else{
                    // Otherwise every view registered by the parent activity is scanned, and the
                    // first match in that map's iteration order wins.
                    for (Map.Entry<View, Map<String, InputWidgetDataModel.WidgetProperties>> entry : parentActivity.getViewWidgetPropertiesMap().entrySet()) {
                        View curView = entry.getKey();
                        JSONArray filterValue = getJSONArrayOfStringForDynamicFilter(entry.getValue(), curView, dependencyFieldLabel);
                        if(filterValue!=null){
                            return filterValue;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("TwigMe","In getOtherWidgetsValueForDynamicFilter function of FormSearch Widget : Some thing went wrong");
            Utils.showToast(context, null);
        }
        return null;
    }

    /**
     * Matches on the map's "label" property, then reads the value in the way that suits the view's
     * type. It returns null for an empty map, a missing or different label, or a
     * DynamicTableInputWidget.
     */
    private JSONArray getJSONArrayOfStringForDynamicFilter(Map<String, InputWidgetDataModel.WidgetProperties> widgetPropertiesMap, View view, String fieldLabel) {
        for (int i = 0; i<widgetPropertiesMap.size(); i++){
            InputWidgetDataModel.WidgetProperties widgetProperties = widgetPropertiesMap.get("label");
            if(widgetProperties != null){
                if(widgetProperties.getValue()!=null && widgetProperties.getValue().equals(fieldLabel)){
                    JSONArray filterValue = null;
                    if(view instanceof FormSearchWidget){
                        filterValue = getFormSearchWidgetValue(view, widgetPropertiesMap);
                    }else if(view instanceof CustomTextView){
                        filterValue = getLabelWidgetValue(view, widgetPropertiesMap);
                    }else if(view instanceof DynamicTableInputWidget){
                        filterValue = null;
                    }else{
                        filterValue = getWidgetValueHavingString(view,widgetPropertiesMap);
                    }
                    return filterValue;
                }
            }
        }
        return null;
    }

    /**
     * Collects the select value of every chip in another search widget. The parent activity writes
     * that widget's values into a scratch object, and the entry under the widget's "id" property
     * is read; for example a chip with view "Alice" and select "7" becomes ["7"]. Any exception,
     * such as a failed cast, ends in null.
     */
    private JSONArray getFormSearchWidgetValue(View formSearchWidget, Map<String, InputWidgetDataModel.WidgetProperties> widgetPropertiesMap) {
        try {
            JSONArray formSearchWidgetValue = new JSONArray();
            JSONObject jsonObject = new JSONObject();
            JSONArray selectObjectJsonArray = (JSONArray) parentActivity.getInputValuesForView(formSearchWidget, widgetPropertiesMap, jsonObject, false)
                    .get(widgetPropertiesMap.get("id").getValue());

            if(selectObjectJsonArray!=null) {
                FormSearchSuggestionModel[] formSearchSuggestionModel = new Gson().fromJson(selectObjectJsonArray.toString(), FormSearchSuggestionModel[].class);
                if(formSearchSuggestionModel!=null){
                    for(FormSearchSuggestionModel selectModel:formSearchSuggestionModel){
                        formSearchWidgetValue.put(selectModel.getSelect());
                    }
                    return formSearchWidgetValue;
                }
            }else{
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * For ordinary inputs, reads the single value stored under the widget's id and wraps it, so
     * "Open" becomes ["Open"]. A value that is not a String fails the cast and, like any other
     * error, returns null.
     */
    private JSONArray getWidgetValueHavingString(View widgetView, Map<String, InputWidgetDataModel.WidgetProperties> widgetPropertiesMap) {
        try {
            JSONObject jsonObject = new JSONObject();
            String widgetValue = (String) parentActivity.getInputValuesForView(widgetView, widgetPropertiesMap, jsonObject, false)
                    .get(widgetPropertiesMap.get("id").getValue());
            if(widgetValue!=null){
                JSONArray array = new JSONArray();
                array.put(widgetValue);
                return array;
            }else{
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * For label views, returns the "label" property itself in a one-element array without reading
     * the view; since the caller matched on that label, the result equals the requested field
     * label.
     */
    private JSONArray getLabelWidgetValue(View widgetView, Map<String, InputWidgetDataModel.WidgetProperties> widgetPropertiesMap) {
        try {
            InputWidgetDataModel.WidgetProperties widgetProperties = widgetPropertiesMap.get("label");
            if(widgetProperties!=null){
                if(widgetProperties.getValue()!=null){
                    JSONArray array = new JSONArray();
                    array.put(widgetProperties.getValue());
                    return array;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Serializes allChips through Gson into a JSONArray: null before any chip was ever added, []
     * after all chips are removed, otherwise one object per chip in the order added.
     */
    public JSONArray getFormSearchWidgetData() {
        if(allChips!=null){
            try{
                return new JSONArray(new Gson().toJson(allChips));
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        return null;
    }
    /**
     * Abstract so each use supplies the TextWatcher methods; it keeps only the text view, so the
     * callbacks can reach its flags and tag through getParentView. As an inner class, each
     * instance is tied to an enclosing widget.
     */
    public abstract class FormSearchWidgetTextWatcher implements TextWatcher {
        private CustomAutoCompleteTextView mCustomAutoCompleteTextView;
        public FormSearchWidgetTextWatcher(CustomAutoCompleteTextView customAutoCompleteTextView) {
            mCustomAutoCompleteTextView = customAutoCompleteTextView;
        }
        public CustomAutoCompleteTextView getParentView() {
            return mCustomAutoCompleteTextView;
        }
    }
}
