package me.twig.twigme.activities;

import android.view.View;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import me.twig.rte.rteditor.RTEditText;
import me.twig.rte.rteditor.api.format.RTFormat;
import me.twig.rte.rteditor.api.format.RTHtml;
import me.twig.rte.rteditor.api.format.RTText;
import me.twig.twigme.customWidgets.FormSearchWidget;
import me.twig.twigme.helpers.AssetPickerView;
import me.twig.twigme.helpers.ContactsCompletionView;
import me.twig.twigme.helpers.CustomAutoCompleteTextView;
import me.twig.twigme.helpers.CustomProgressSlider;
import me.twig.twigme.helpers.DatePickerCustom;
import me.twig.twigme.helpers.DateTimePicker;
import me.twig.twigme.helpers.DynamicTableInputWidget;
import me.twig.twigme.helpers.LocalAutoComplete;
import me.twig.twigme.helpers.LocationCaptureWidget;
import me.twig.twigme.helpers.MultiChoiceListLayout;
import me.twig.twigme.helpers.ScanWidget;
import me.twig.twigme.helpers.SuperSpinner;
import me.twig.twigme.helpers.UploadFileWidget;
import me.twig.twigme.logger.Log;
import me.twig.twigme.models.InputWidgetDataModel;
import me.twig.twigme.models.SearchSuggestionModel;
import me.twig.twigme.models.SuperSpinnerModel;
import me.twig.twigme.providers.InputWidgetDataSource;
import me.twig.twigme.util.CryptUtils;
import me.twig.twigme.util.Utils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InteractionActivity extends BaseActivity {
	InputWidgetDataSource inputWidgetDataSource;
	/**
	 * HashMap iteration order is unspecified, so the order in which widgets are visited is too.
	 */
	final Map<View, Map<String, InputWidgetDataModel.WidgetProperties>> viewWidgetPropertiesMap = new HashMap<>();
	final JSONObject jsonObject = new JSONObject();
	/**
	 * Keyed by the hashCode of the widget id, so two ids with equal hashes share an entry.
	 */
	private HashMap<Integer, JSONObject> autoCompleteTextViewMapping, multiAutoCompleteTextViewMapping;
	HashMap<Integer, JSONObject> multipleRTEImagesUpload;

	/**
	 * Get's the input value for a particular view and map the value as per the position specified
	 *
	 * @param v             View
	 * @param propertyMap   Widget Properties
	 * @param jsonObject    JSON Object
	 * @param fromSelected  true if value needs to have it's value set for display purpose only
	 * @return Json Object with the input widget value updated based on position in jsonObject
	 */
	public JSONObject getInputValuesForView(View v, Map<String, InputWidgetDataModel.WidgetProperties> propertyMap, JSONObject jsonObject, boolean fromSelected) {
		try {
			InputWidgetDataModel.WidgetProperties position = propertyMap.get("position");
			// For INTERACTION_TO_INTERACTION, an autocomplete value ignores any position and is
			// written at the top level under its own id.
			if (inputWidgetDataSource.getSubmitType() != null && inputWidgetDataSource.getSubmitType().equals("INTERACTION_TO_INTERACTION") && v instanceof CustomAutoCompleteTextView) {
				setValue(v, propertyMap, jsonObject, fromSelected);
			} else if (position == null || position.getValue() == null) {
				setValue(v, propertyMap, jsonObject, fromSelected);
			} else {
				String positionValue = position.getValue();
				if (positionValue.contains(".")) {
					String key = positionValue.substring(0, positionValue.indexOf("."));
					JSONObject temp;

					if (jsonObject.has(key))
						temp = jsonObject.getJSONObject(key);
					else
						temp = new JSONObject();

					JSONObject newJsonObject = getPositionJsonObject(positionValue, temp, v, propertyMap, fromSelected);

					Iterator<String> iterator = temp.keys();

					String first;

					while (iterator.hasNext()) {
						first = iterator.next();

						try {
							newJsonObject.put(first, temp.get(first));
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

					// Keys already in temp are copied onto the new object after it is built, so on
					// a name clash the earlier value wins.
					jsonObject.put(key, newJsonObject);

				} else {
					JSONObject temp = null;
					if (jsonObject.has(positionValue))
						temp = jsonObject.getJSONObject(positionValue);

					if (temp == null)
						temp = new JSONObject();

					setValue(v, propertyMap, temp, fromSelected);

					// The sub-object is reused, so widgets that share a position accumulate. For
					// example, ids "a" and "b" with position "meta" give {"meta":{"a":…,"b":…}}.
					jsonObject.put(positionValue, temp);
				}
			}
		} catch (Exception jsonException) {
			Log.i("JSONEXCEPTION", jsonException.toString());
		}
		return jsonObject;
	}

	public JSONObject getSelectedInputValues(String[] selectedLists, boolean fromSelected) {
		JSONArray arrayOfValues = new JSONArray();
		final JSONObject jsonObject = new JSONObject();
		Map<String, InputWidgetDataModel.WidgetProperties> value;
		JSONObject temp;
		String key;
		Iterator<String> iterator;
		View v;
		try {
			// Every requested id scans every registered view, so the cost is ids × views. An
			// unknown id adds nothing.
			for (String id : selectedLists) {
				for (Map.Entry<View, Map<String, InputWidgetDataModel.WidgetProperties>> entrySet : viewWidgetPropertiesMap.entrySet()) {
					v = entrySet.getKey();
					value = entrySet.getValue();

					if (value.get("id") != null && value.get("id").getValue().equals(id)) {
						InputWidgetDataModel.WidgetProperties position = value.get("position");
						if (position == null || position.getValue() == null) {
							// Without a position, a submit pass only collects
							// ContactsCompletionView selections, into the shared arrayOfValues.
							// Other widget types add nothing here.
							if (fromSelected) {
								setValue(v, value, jsonObject, fromSelected);
							} else {
								if (v instanceof ContactsCompletionView) {
									((ContactsCompletionView) v).getText().toString().trim();
									List<SearchSuggestionModel> objects = ((ContactsCompletionView) v).getObjects();
									try {
										for (SearchSuggestionModel modelObject : objects) {
											arrayOfValues.put(modelObject.getSelect());
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}

						} else {
							String positionValue = position.getValue();
							if (positionValue.contains(".")) {
								key = positionValue.substring(0, positionValue.indexOf("."));

								if (jsonObject.has(key))
									temp = jsonObject.getJSONObject(key);
								else
									temp = new JSONObject();

								// Dotted positions are always written in submit form.
								JSONObject newJsonObject = getPositionJsonObject(positionValue, temp, v, value, false);

								iterator = temp.keys();

								String first;

								while (iterator.hasNext()) {
									first = iterator.next();

									try {
										newJsonObject.put(first, temp.get(first));
									} catch (JSONException e) {
										e.printStackTrace();
									}

								}

								jsonObject.put(key, newJsonObject);

							} else {
								temp = null;
								if (jsonObject.has(positionValue))

									temp = jsonObject.getJSONObject(positionValue);

								if (temp == null)
									temp = new JSONObject();

								if (fromSelected) {
									setValue(v, value, temp, false);
								} else {

									if (v instanceof ContactsCompletionView) {
										((ContactsCompletionView) v).getText().toString().trim();
										List<SearchSuggestionModel> objects = ((ContactsCompletionView) v).getObjects();
										try {
											for (SearchSuggestionModel modelObject : objects) {
												arrayOfValues.put(modelObject.getSelect());
											}
										} catch (Exception e) {
											e.printStackTrace();
										}
									}

								}
								// The sub-object is stored even if nothing was written into it,
								// leaving an empty object under positionValue.
								jsonObject.put(positionValue, temp);

							}
						}

					}
				}

			}
		} catch (Exception jsonException) {
			Log.i("JSONEXCEPTION", jsonException.toString());
		}

		// Any widget value stored under "arrayOfValues" is replaced. The key is present only when
		// at least one contact was selected, holding all their selects in match order.
		if (jsonObject.has("arrayOfValues"))
			jsonObject.remove("arrayOfValues");
		if (arrayOfValues.length() > 0)
			try {
				jsonObject.put("arrayOfValues", arrayOfValues);
			} catch (Exception e) {
				e.printStackTrace();
			}

		return jsonObject;
	}

	/**
	 * Sets the value in JSON object provided for View based on widget
	 * properties
	 *
	 * @param v           Input widget
	 * @param propertyMap Properties of input widget
	 * @param jsonObject  JSON object to set the value and return for
	 *                    processing
	 * @param fromSelected  True id value needs to have it's value set for display purpose only
	 */
	public void setValue(View v, Map<String, InputWidgetDataModel.WidgetProperties> propertyMap,
						 JSONObject jsonObject, boolean fromSelected) {
		// A widget without an "id" property throws here, and the catch at the end means nothing is
		// written.
		try {

			String key = propertyMap.get("id").getValue();
			// The instanceof chain is tested in order and the first match wins. Any widget that is
			// also an EditText, CheckBox, Spinner or TextView must be tested above those branches.
			if (v instanceof RTEditText) {
				String html = ((RTEditText) v).getText(RTFormat.HTML).toString();

				// Replace local image paths with the uploaded remote paths
				RTText richText = ((RTEditText) v).getRichText(RTFormat.HTML);
				RTHtml htmlFormatRichTextData = (RTHtml) ((RTEditText) v).getRichText(richText.getFormat());
				if (htmlFormatRichTextData.getImages().size() > 0) {
					// Entries are read as get(0) through get(size - 1), so the map must be keyed
					// by consecutive integers from 0. A missing index yields null, the throw is
					// caught below, and this widget's key is not written. Each entry whose rte_id
					// equals this widget's id swaps its local image path for the remote one in the
					// HTML.
					for (int i = 0; i < multipleRTEImagesUpload.size(); i++) {
						JSONObject mediaObject = multipleRTEImagesUpload.get(i);
						if (key != null && key.equals(mediaObject.get("rte_id"))) {
							html = html.replace(mediaObject.getString("media_local_path"), mediaObject.getString("media_remote_path"));
						}
					}
				}

				jsonObject.put(key, html);
			} else if (v instanceof DynamicTableInputWidget) {
				JSONArray tableValues = ((DynamicTableInputWidget) v).getDynamicTableInputWidgetDataForSave(fromSelected);
				// Null results are stored as JSONObject.NULL so the key is present with an
				// explicit null.
				if (tableValues != null)
					jsonObject.put(key, tableValues);
				else
					jsonObject.put(key, JSONObject.NULL);

			} else if (v instanceof ScanWidget) {
				String value = ((ScanWidget) v).getScannedValue();
				if (value != null)
					jsonObject.put(key, value);
				else
					jsonObject.put(key, JSONObject.NULL);

			} else if (v instanceof UploadFileWidget) {

				// The flag is inverted relative to fromSelected.
				String value = ((UploadFileWidget) v).getFileWidgetData(!fromSelected);
				if (value != null)
					jsonObject.put(key, value);
				else
					jsonObject.put(key, JSONObject.NULL);
			} else if (v instanceof LocationCaptureWidget) {

				String value = ((LocationCaptureWidget) v).getLocationTrackWidgetData();
				if (value != null)
					jsonObject.put(key, value);
				else
					jsonObject.put(key, JSONObject.NULL);
			} else if (v instanceof FormSearchWidget) {
				JSONArray data = ((FormSearchWidget) v).getFormSearchWidgetData();
				if (data != null) {
					// The display form is the serialised string, the submit form is the array
					// itself.
					if (fromSelected)
						jsonObject.put(key, data.toString());
					else
						jsonObject.put(key, data);
				} else
					jsonObject.put(key, JSONObject.NULL);
			} else if (v instanceof ContactsCompletionView) {
				// Each selection maps to itself, e.g. "u1","u2" gives {"u1":"u1","u2":"u2"}, so
				// duplicate selections collapse to one key.
				int hash = key.hashCode();
				((ContactsCompletionView) v).getText().toString().trim();
				List<SearchSuggestionModel> objects = ((ContactsCompletionView) v).getObjects();
				JSONObject response = new JSONObject();
				try {
					JSONObject results = multiAutoCompleteTextViewMapping.get(hash);
					for (SearchSuggestionModel modelObject : objects) {
						String select = modelObject.getSelect();
						response.put(select, select);
					}
					jsonObject.put(key, response);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (v instanceof MultiChoiceListLayout) {
				InputWidgetDataModel.WidgetMetadata[] metadataArr = propertyMap.get("list")
						.getMetadata();
				JSONArray arr = new JSONArray();
				for (int indx = 0; indx < ((MultiChoiceListLayout) v).getChildCount(); indx++) {
					if (((MultiChoiceListLayout) v).getChildAt(indx) instanceof CheckBox) {
						CheckBox checkBox = ((CheckBox) ((MultiChoiceListLayout) v).getChildAt(indx));
						if (checkBox.isChecked()) {
							// Only the first metadata entry whose return object equals the
							// checkbox tag is used for each checked box.
							for (InputWidgetDataModel.WidgetMetadata meta : metadataArr) {
								if (checkBox.getTag() != null
										&& meta.getReturnObject().equals(checkBox.getTag())) {
									// -1 is the "not parsed" marker. A return object that parses
									// to -1 therefore falls through and is kept as its string.
									if (Utils.checkIsNumber(meta.getReturnObject())) {
										int i = Utils.checkIsInteger(meta.getReturnObject());
										if (i != -1) {
											arr.put(i);
											break;
										}
										double d = Utils.checkIsDouble(meta.getReturnObject());
										if (d != -1) {
											arr.put(d);
											break;
										}
										arr.put(meta.getReturnObject());
										break;
									} else {
										arr.put(meta.getReturnObject());
										break;
									}
								}
							}
						}

					}
				}
				jsonObject.put(key, arr);
			} else if (v instanceof DateTimePicker) {
				// Input text is dd-MM-yyyy HH:mm:ss and is sent as yyyy-MM-dd HH:mm:ss. Empty text
				// gives "" rather than null.
				if (((DateTimePicker) v).getText().toString().length() > 0)
					jsonObject.put(key, Utils.convertDateTimeUTC(((DateTimePicker) v).getText().toString(),
							"dd-MM-yyyy HH:mm:ss", "yyyy-MM-dd HH:mm:ss"));
				else
					jsonObject.put(key, "");
			} else if (v instanceof DatePickerCustom) {
				if (((DatePickerCustom) v).getText().toString().length() > 0)
					jsonObject.put(key, Utils.convertDateTime(((DatePickerCustom) v).getText().toString(),
							"dd-MM-yyyy", "yyyy-MM-dd"));
				else
					jsonObject.put(key, "");
			} else if (v instanceof LocalAutoComplete) {
				if (((LocalAutoComplete) v).getSearchSuggestionModel() != null
						&& ((LocalAutoComplete) v).getSearchSuggestionModel().getReturnObject() != null) {
					try {
						if (fromSelected)
							jsonObject.put(key, ((LocalAutoComplete) v).getSearchSuggestionModel().getDisplayText());
						else
							jsonObject.put(key, ((LocalAutoComplete) v).getSearchSuggestionModel().getReturnObject());
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else
					jsonObject.put(key, JSONObject.NULL);
			} else if (v instanceof CustomAutoCompleteTextView) {
				int hash = key.hashCode();
				// The plain select is sent only when there is no submit type, a suggestion is
				// chosen and this is not for display. Otherwise the view's tag must match a
				// "select" in the cached results, which are keyed by the id's hashCode.
				if (inputWidgetDataSource.getSubmitType() == null
						&& ((CustomAutoCompleteTextView) v).getSearchSuggestionModel() != null && !fromSelected) {
					jsonObject.put(key, ((CustomAutoCompleteTextView) v).getSearchSuggestionModel().getSelect());
				} else {
					String tag = "";
					if (((CustomAutoCompleteTextView) v).getTag() != null)
						tag = ((CustomAutoCompleteTextView) v).getTag().toString().trim();
					try {
						JSONObject results = autoCompleteTextViewMapping.get(hash);
						if (results != null) {
							if (results.has("data")) {
								JSONObject json = results.getJSONObject("data");
								JSONArray jsonArray = json.getJSONArray("elements");
								// An empty result list falls back to the typed text.
								if (jsonArray.length() == 0) {
									jsonObject.put(key, ((CustomAutoCompleteTextView) v).getText().toString().trim());
								} else {
									boolean exists = false;
									for (int i = 0; i < jsonArray.length(); i++) {
										JSONObject object = jsonArray.getJSONObject(i);
										// getString throws when a field is absent, so every
										// element needs select, title, subtitle and imgurl.
										// Otherwise the throw is caught below and the key is left
										// unwritten.
										String select = object.getString("select").trim();
										String title = object.getString("title").trim();
										String subTitle = null;
										String imgUrl = null;
										if (object.getString("subtitle") != null)
											subTitle = object.getString("subtitle").trim();
										if (object.getString("imgurl") != null)
											imgUrl = object.getString("imgurl").trim();

										if (tag.equals(select)) {
											if ((inputWidgetDataSource.getSubmitType() != null && inputWidgetDataSource.getSubmitType().equals("INTERACTION_TO_INTERACTION")) || fromSelected) {
												JSONObject obj5 = new JSONObject();
												obj5.put("select", select);
												obj5.put("title", title);
												if (subTitle != null) {
													obj5.put("subtitle", subTitle);
												}
												if (imgUrl != null) {
													obj5.put("imgurl", imgUrl);
												}
												jsonObject.put(key, obj5.toString());
											} else {
												jsonObject.put(key, select);
											}
											exists = true;
											break;
										}
									}
									// A tag that matches no element is sent as an explicit null,
									// not as the typed text.
									if (!exists) {
										jsonObject.remove(key);
										jsonObject.put(key, JSONObject.NULL);
									}

								}


							} else {
								// Results without "data" are a single suggestion object. Without
								// "select", nothing is written for this key.
								if (results.has("select")) {
									final String select = results.getString("select").trim();
									if (tag.equals(select)) {
										if (fromSelected) {
											jsonObject.put(key, results.toString());
										} else {
											jsonObject.put(key, select);
										}

									} else {
										jsonObject.remove(key);
										jsonObject.put(key, JSONObject.NULL);
									}
								}

							}

						} else if (((CustomAutoCompleteTextView) v).getSearchSuggestionModel() != null) {
							jsonObject.put(key, ((CustomAutoCompleteTextView) v).getSearchSuggestionModel().getSelect());
						} else {
							jsonObject.put(key, ((CustomAutoCompleteTextView) v).getText().toString().trim());
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} else if (v instanceof DateTimePicker) {
				jsonObject.put(key, Utils.convertDateTimeUTC(((DateTimePicker) v).getText().toString(),
						"dd-MM-yyyy HH:mm:ss", "yyyy-MM-dd HH:mm:ss"));
			} else if (v instanceof EditText)

			{
				// 129 is TYPE_CLASS_TEXT | TYPE_TEXT_VARIATION_PASSWORD (1 | 128). Password text
				// is hashed untrimmed instead of being sent as is.
				if (((EditText) v).getInputType() == 129) {
					jsonObject.put(key, CryptUtils.encryptSHA512(((EditText) v).getText().toString()));
				} else {
					String val = ((EditText) v).getText().toString().trim();
					// Only the presence of NUMBERTYPE matters. With it, "12" becomes 12, "12.5"
					// becomes 12.5 and "abc" stays "abc".
					InputWidgetDataModel.WidgetProperties inputtype = propertyMap.get("NUMBERTYPE");
					if (inputtype != null) {
						if (Utils.checkIsNumber(val)) {
							int i = Utils.checkIsInteger(val);
							if (i != -1) {
								jsonObject.put(key, i);
							} else {
								double d = Utils.checkIsDouble(val);
								if (d != -1) {
									jsonObject.put(key, d);
								} else {
									jsonObject.put(key, val);
								}
							}
						} else {
							jsonObject.put(key, val);
						}
					} else {
						jsonObject.put(key, val);
					}

				}
			} else if (v instanceof CheckBox)

			{
				// Sent as the strings "true" or "false", not JSON booleans.
				jsonObject.put(key, Boolean.toString(((CheckBox) v).isChecked()));

			} else if (v instanceof RatingBar)

			{
				jsonObject.put(key, Float.toString(((RatingBar) v).getRating()));

			} else if (v instanceof DatePicker)

			{
				// getMonth is zero-based, hence the +1. Day 5 with month index 2 gives
				// "05-03-<year>". Unlike DatePickerCustom, this stays in dd-MM-yyyy.
				String date = ((DatePicker) v).getDayOfMonth() < 10 ? "0" + Integer.toString(((DatePicker) v).getDayOfMonth()) : Integer.toString(((DatePicker) v).getDayOfMonth());
				String month = (((DatePicker) v).getMonth() + 1) < 10 ? "0" + Integer.toString(((DatePicker) v).getMonth() + 1) : Integer.toString(((DatePicker) v).getMonth() + 1);
				String year = Integer.toString(((DatePicker) v).getYear());
				jsonObject.put(key, date + "-" + month + "-" + year);
			} else if (v instanceof

					RadioGroup)

			{

				// With nothing checked, the id is -1, the lookup gives null, and the throw is
				// caught, so the key stays unwritten.
				int selectedId = ((RadioGroup) v).getCheckedRadioButtonId();
				RadioButton selectedButton = (RadioButton) ((RadioGroup) v)
						.findViewById(selectedId);

				jsonObject.put(key, selectedButton.getText());

			} else if (v instanceof

					SuperSpinner)

			{
				// We assume that the SuperSpinner has return objects in it
				if (((SuperSpinner) v).getSelectedItem() != null
						&& ((SuperSpinnerModel) ((SuperSpinner) v)
						.getSelectedItem()).getReturn_obj() != null) {
					String value = ((SuperSpinnerModel) ((SuperSpinner) v)
							.getSelectedItem()).getReturn_obj();

					// Return objects are typed where possible: an integer, then a double, then a
					// boolean for "true"/"false" in any case, else the raw string.
					if (Utils.checkIsNumber(value)) {
						int i = Utils.checkIsInteger(value);
						if (i != -1)
							jsonObject.put(key, i);
						else {
							double d = Utils.checkIsDouble(value);
							if (d != -1)
								jsonObject.put(key, d);
							else
								jsonObject.put(key, value);
						}
					} else if (Utils.checkIsBoolean(value)) {
						if (value != null && value.trim().equalsIgnoreCase("true"))
							jsonObject.put(key, true);
						else
							jsonObject.put(key, false);
					} else {
						jsonObject.put(key, value);
					}

				} else
					jsonObject.put(key, JSONObject.NULL);

			} else if (v instanceof

					Spinner)

			{

				jsonObject.put(key, ((Spinner) v).getSelectedItem().toString());

			}

			else if (v instanceof

					TimePicker)

			{
				// Hour and minute are zero-padded and seconds are always "00", so 9:05 gives
				// "09:05:00".
				String hour = ((TimePicker) v).getCurrentHour() < 10 ? "0"
						+ Integer.toString(((TimePicker) v).getCurrentHour())
						: Integer.toString(((TimePicker) v).getCurrentHour());
				String min = ((TimePicker) v).getCurrentMinute() < 10 ? "0"
						+ Integer.toString(((TimePicker) v).getCurrentMinute())
						: Integer.toString(((TimePicker) v).getCurrentMinute());
				String sec = "00";
				jsonObject.put(key, hour + ":" + min + ":" + sec);

			} else if (v instanceof
					AssetPickerView) {
				jsonObject.put(key, ((AssetPickerView) v)
						.getCurrentSelectedImageName());

			} else if (v instanceof CustomProgressSlider) {
				jsonObject.put(key, ((CustomProgressSlider) v).getValue());

			} else if (v instanceof TextView) {
				// The exact-class check skips TextView subclasses that reach this branch.
				if (v.getClass() == TextView.class && key != null) {
					jsonObject.put(key, ((TextView) v).getText().toString());
				}
			}

		} catch (
				Exception e)

		{
			Log.i("JSONEXCEPTION", e.toString());
		}
	}

	@SuppressWarnings("unchecked")
	public boolean isInputValid() {
		// Validation stops at the first invalid widget. Because of map order, which one is hit
		// first is unspecified.
		boolean isValid = true;

		for (Map.Entry<View, Map<String, InputWidgetDataModel.WidgetProperties>> entrySet : viewWidgetPropertiesMap
				.entrySet()) {
			View v = entrySet.getKey();
			Map<String, InputWidgetDataModel.WidgetProperties> value = entrySet.getValue();
			if (v instanceof DynamicTableInputWidget) {
				for (DynamicTableInputWidget.TableRowsWidgetsAndOperation rowInfo : ((DynamicTableInputWidget) v)
						.getTableRowsWidgetsAndOperationArrLst()) {
					for (int indx = 0; indx < rowInfo.getRowViews().size(); indx++) {
						// Row views and row properties are parallel lists matched by index.
						View widget = (View) rowInfo.getRowViews().get(indx);
						Map<String, InputWidgetDataModel.WidgetProperties> props = (Map<String, InputWidgetDataModel.WidgetProperties>) rowInfo
								.getRowWidgetProperties().get(indx);
						isValid = isWidgetValid(widget, props);
						if (!isValid)
							return isValid;
					}

				}
			} else {
				isValid = isWidgetValid(v, value);
			}
			if (!isValid)
				break;
		}

		return isValid;
	}
}
