/*
 * Keeps allItems, a copy of every entry fixed at construction, and matches, the last filter
 * result, while the ArrayAdapter's own list holds only the rows shown. The filter computes matches
 * from allItems on a worker thread and publishes them on the UI thread. Publishing shows either
 * every match or a first page followed by a show-more marker. showMore then takes further pages
 * from matches by position. convertResultToString decides the text left in the field when an entry
 * is picked.
 */
package me.twig.twigme.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import me.twig.twigme.R;
import me.twig.twigme.models.SearchSuggestionModel;

/**
 * Adapter of SearchSuggestionModel entries for the autocomplete fields. It filters as the user
 * types: an entry stays when its display text (or title, or subtitle) contains the typed text,
 * case ignored. A local list shows its matches a page at a time, with a "show more" entry at the
 * end that showMore expands.
 */
public class AutoCompleteTextViewAdapter extends ArrayAdapter<SearchSuggestionModel> {

    private static final int PAGE_SIZE = 50;

    private final int textViewResourceId;
    private final List<SearchSuggestionModel> allItems;
    /**
     * Until the first filtering this is allItems itself. After that it is the list found by the
     * last filtering.
     */
    private List<SearchSuggestionModel> matches;
    /**
     * Kept so that picking the show-more marker can put back exactly what was typed.
     */
    private CharSequence lastConstraint = "";
    private Filter filter;

    public AutoCompleteTextViewAdapter(Context context, int resource, int textViewResourceId, List<SearchSuggestionModel> objects) {
        // Until the first filtering every entry is shown, in the order given.
        super(context, resource, textViewResourceId, new ArrayList<>(objects));
        this.textViewResourceId = textViewResourceId;
        // It is copied, so clear, add and remove on the shown list, or later changes to the
        // caller's list, never shrink what filtering searches.
        this.allItems = new ArrayList<>(objects);
        this.matches = allItems;
    }

    /**
     * Every entry, whatever the filter shows.
     */
    public List<SearchSuggestionModel> getAllItems() {
        return allItems;
    }

    /**
     * Replaces the "show more" entry at position by the next page of matches.
     */
    public void showMore(SearchSuggestionModel showMoreItem, int position) {
        // Notifications are paused so the remove and adds below cause one refresh at the end. The
        // marker sits at the index equal to the number of rows shown, so position is also where
        // the next page starts in matches. With 120 matches, showMore(item, 50) adds 50 to 99 and
        // puts the marker at 100, and a later call adds 100 to 119 with no marker.
        setNotifyOnChange(false);
        remove(showMoreItem);
        int end = Math.min(position + PAGE_SIZE, matches.size());
        addAll(matches.subList(position, end));
        if (end < matches.size())
            add(showMoreItem);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        View row = super.getView(position, convertView, parent);
        ((TextView) row.findViewById(textViewResourceId)).setText(getText(getItem(position)));
        return row;
    }

    private static String getText(SearchSuggestionModel model) {
        // The display text wins, and the title is the fallback, which may itself be null.
        return model.getDisplayText() != null ? model.getDisplayText() : model.getTitle();
    }

    private static boolean contains(String value, String text) {
        // The caller already lowercased text. A null field never matches.
        return value != null && value.toLowerCase().contains(text);
    }

    @NonNull
    @Override
    public Filter getFilter() {
        if (filter == null) {
            filter = new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    // A null or whitespace-only constraint becomes empty, which keeps every entry.
                    String text = constraint == null ? "" : constraint.toString().trim().toLowerCase();
                    List<SearchSuggestionModel> found = new ArrayList<>();
                    for (SearchSuggestionModel model : allItems) {
                        if (text.length() == 0 || contains(model.getDisplayText(), text) || contains(model.getTitle(), text) || contains(model.getSubtitle(), text))
                            found.add(model);
                    }
                    FilterResults results = new FilterResults();
                    results.values = found;
                    results.count = found.size();
                    return results;
                }

                @Override
                @SuppressWarnings("unchecked")
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    lastConstraint = constraint == null ? "" : constraint;
                    matches = (List<SearchSuggestionModel>) results.values;
                    setNotifyOnChange(false);
                    clear();
                    // Only a local list is paged; a server search answers with its own page.
                    if (matches.size() > PAGE_SIZE && matches.get(0).isLocal()) {
                        addAll(matches.subList(0, PAGE_SIZE));
                        // A fresh marker is built on each filtering. Its show-more flag is what
                        // convertResultToString tests.
                        SearchSuggestionModel showMoreItem = new SearchSuggestionModel(getContext().getString(R.string.showMore), null);
                        showMoreItem.setShowMore(true);
                        add(showMoreItem);
                    } else {
                        addAll(matches);
                    }
                    notifyDataSetChanged();
                }

                @Override
                public CharSequence convertResultToString(Object resultValue) {
                    // Picking "show more" leaves the typed text as it is.
                    SearchSuggestionModel model = (SearchSuggestionModel) resultValue;
                    return model.isShowMore() ? lastConstraint : getText(model);
                }
            };
        }
        return filter;
    }
}
