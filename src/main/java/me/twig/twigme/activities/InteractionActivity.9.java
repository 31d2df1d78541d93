package me.twig.twigme.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import me.twig.rte.rteditor.RTEditText;
import me.twig.rte.rteditor.api.format.RTFormat;
import me.twig.rte.rteditor.api.format.RTHtml;
import me.twig.rte.rteditor.api.media.RTImage;
import me.twig.twigme.R;
import me.twig.twigme.api.Constants;
import me.twig.twigme.api.TwigmeAPI;
import me.twig.twigme.helpers.APIContext;
import me.twig.twigme.helpers.AutoSaveInteractionLocal;
import me.twig.twigme.helpers.CustomAutoCompleteTextView;
import me.twig.twigme.helpers.CustomModalDialog;
import me.twig.twigme.helpers.LocationCaptureWidget;
import me.twig.twigme.helpers.OfflineDbHelper;
import me.twig.twigme.logger.Log;
import me.twig.twigme.models.InputWidgetDataModel;
import me.twig.twigme.providers.InputWidgetDataSource;
import me.twig.twigme.util.Utils;
import org.json.JSONException;
import org.json.JSONObject;

public class InteractionActivity extends BaseActivity {

	private static TableLayout tl;
	private String clickedCardId;
	private APIContext apiContext;
	CustomModalDialog customModalDialog;
	InputWidgetDataSource inputWidgetDataSource;
	Activity thisActivity;
	ProgressDialog progressDialog;
	String curr_context_Usertagid;
	String current_actionUrl;
	
	/**
	 * Each input view maps to its widget properties; both collecting values and finding rich-text
	 * images walk this map.
	 */
	final Map<View, Map<String, InputWidgetDataModel.WidgetProperties>> viewWidgetPropertiesMap = new HashMap<>();
	/**
	 * This single object is the request body; it is never cleared, so later calls overwrite keys
	 * and keep any they do not touch.
	 */
	final JSONObject jsonObject = new JSONObject();

	HashMap<Integer, JSONObject> multipleImages = new HashMap<>();
	HashMap<Integer, JSONObject> multipleRTEImagesUpload;

	int numImages = 0;
	int numImagesUpoadDownload = 0;

	private boolean
			multipleApirequest = false,
			isImageUploadWithCation,
			compress;
	boolean isGetLocationOnSubmit;
	private boolean offlineMode;
	private LocationCaptureWidget
			getLocationOnSubmitLocationCaptureWidget;

	public void submitAction(boolean isDraft) {
		try {
			current_actionUrl = inputWidgetDataSource.actionUrl;

			if (curr_context_Usertagid != null) {
				try {
					JSONObject current_context_jsonObject_users = new JSONObject();
					current_context_jsonObject_users.put("selected", curr_context_Usertagid);
					// Uses "?" when the action URL has no query yet and "&" otherwise, so the
					// users parameter joins any existing query.
					if (Uri.parse(current_actionUrl).getQueryParameterNames().size() == 0) {
						current_actionUrl = current_actionUrl.concat("?users=").concat(current_context_jsonObject_users.toString());
					} else {
						current_actionUrl = current_actionUrl.concat("&users=").concat(current_context_jsonObject_users.toString());
					}
					// The draft flag is added only when a user tag is set, after users= has
					// already started the query string.
					if (isDraft) {
						current_actionUrl = current_actionUrl.concat("&draft=1");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			switch (inputWidgetDataSource.actionType) {
				case "FETCH":
					break;
				case "INPUT_FETCH":
					// Drafts skip validation so incomplete forms can still be saved.
					if (!isDraft && !isInputValid()) {
						String errorMessage = getInputValidationErrorMessage();
						// Long validation messages are cut to their first 199 characters before
						// being shown.
						if (errorMessage.length() > 200) {
							Utils.showToast(this, errorMessage.substring(0, 199));
						} else {
							Utils.showToast(this, errorMessage);
						}
						return;
					}
					showScanProgress(true);
					getAllInputValues(false);
					TwigmeAPI.fetch(this, current_actionUrl, "POST", jsonObject.toString(), false,
							new TwigmeAPI.IAPICallback() {
								@Override
								public void success(TwigmeAPI.CallResult result) {
									Intent resultIntent = new Intent();
									resultIntent.putExtra("url", inputWidgetDataSource.actionUrl);
									resultIntent.putExtra("method", "POST");
									resultIntent.putExtra("jsondata", jsonObject.toString());
									resultIntent.putExtra("result", result.getResponseText());
									if (inputWidgetDataSource.isSubmitFetch()) {
										try {
											JSONObject receivedJsonObj = new JSONObject(result.getResponseText());
											if (receivedJsonObj.has("url") && receivedJsonObj.has("method")) {

												resultIntent.putExtra("submitFetch", true);
											}
										} catch (JSONException e) {
											e.printStackTrace();

										}
									}
									setResult(RESULT_OK, resultIntent);
									finish();
								}

								@Override
								public void failure(TwigmeAPI.CallResult result) {
									showScanProgress(false);
									// With the flag on, a connection timeout is reported as a
									// received request instead of an error toast.
									if (Constants.SHOW_REQUEST_IN_PROGRESS_ON_CONNECTION_TIMEOUT &&
											result.getErrorCode() == TwigmeAPI.CONNECTION_TIMEOUT_ERROR_CODE) {
										showReqestReceivedPopUp();
									} else {
										Utils.showToast(thisActivity, "" + result.getFailureMessage());
									}
								}
							});
					break;
				case "INPUT":
					if (!isDraft && !isInputValid()) {
						String errorMessage = getInputValidationErrorMessage();
						if (errorMessage.length() > 200) {
							Utils.showToast(this, errorMessage.substring(0, 199));
						} else {
							Utils.showToast(this, errorMessage);
						}
						showScanProgress(false);
						return;
					}
					// When a location must be attached on submit and is not captured yet, the
					// capture button is triggered and nothing is sent in this call.
					if(isGetLocationOnSubmit) {
						if (getLocationOnSubmitLocationCaptureWidget != null &&
								!getLocationOnSubmitLocationCaptureWidget.isLocationGotOnFormSubmit()) {
							getLocationOnSubmitLocationCaptureWidget.locationCaptureBtn.performClick();
							return;
						}
					}
					getAllInputValues(false);
					// With multiple images, one request is sent per image, each reusing the same
					// form fields.
					if (multipleApirequest) {
						try {
							final TextView tv = new TextView(this);
							tv.setText("Uploading 1 of " + multipleImages.size() + " images");
							TableRow row = new TableRow(this);
							row.setLayoutParams(new TableRow.LayoutParams());

							row.addView(tv);
							tl.addView(row);
							numImagesUpoadDownload = 0; //Initializing
							progressDialog = new ProgressDialog(this);
							progressDialog.setTitle("Uploading Images");
							progressDialog.setMessage("Please wait...");
							progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
							progressDialog.setIndeterminate(false);
							progressDialog.setProgress(numImagesUpoadDownload);
							progressDialog.setMax(multipleImages.size());
							progressDialog.setCanceledOnTouchOutside(false);
							progressDialog.setCancelable(false);
							progressDialog.show();

							// Keys must run 0..size-1 without gaps; a missing key gives null, and
							// the resulting exception is caught below and only logged.
							for (int i = 0; i < multipleImages.size(); i++) {
								numImages = i;

								JSONObject multipleImagejsonObject = multipleImages.get(i);

								if (isImageUploadWithCation) {
									jsonObject.put("media_caption", multipleImagejsonObject.get("media_caption"));
								}
								jsonObject.put("media_type", multipleImagejsonObject.get("media_type"));
								jsonObject.put("media_ext", multipleImagejsonObject.get("media_ext"));
								jsonObject.put("media_size", multipleImagejsonObject.get("media_size"));
								jsonObject.put("media", new String(multipleImagejsonObject.get("media").toString().getBytes(), "UTF-8"));
								jsonObject.put("media_compressed", multipleImagejsonObject.get("media_compressed"));

								// The shared body is turned into a string at call time, so each
								// request carries the media fields of its own image even though
								// the next iteration overwrites them.
								TwigmeAPI.fetch(this, current_actionUrl, inputWidgetDataSource.method, jsonObject.toString(), false,
										new TwigmeAPI.IAPICallback() {
											@Override
											public void success(TwigmeAPI.CallResult result) {
												// The activity finishes only after every upload has
												// reported success; a failure dismisses the dialog
												// while the other requests stay in flight.
												numImagesUpoadDownload++;
												progressDialog.setProgress(numImagesUpoadDownload);
												if (numImagesUpoadDownload == multipleImages.size()) {
													progressDialog.dismiss();
													Intent resultIntent = new Intent();
													resultIntent.putExtra("result", result.getResponseText());
													if (inputWidgetDataSource.isSubmitFetch()) {
														try {
															JSONObject receivedJsonObj = new JSONObject(result.getResponseText());
															if (receivedJsonObj.has("url") && receivedJsonObj.has("method")) {
																resultIntent.putExtra("submitFetch", true);
															}
														} catch (JSONException e) {
															e.printStackTrace();
														}
													}
													setResult(RESULT_OK, resultIntent);
													finish();
												} else {
													String msg = "Uploading " + (numImages + 1) + " of " + multipleImages.size() + " images.";
													tv.setText(msg);
												}
											}

											@Override
											public void failure(TwigmeAPI.CallResult result) {
												Utils.showToast(thisActivity, "" + result.getFailureMessage());
												Log.i("Interaction", "" + result.getFailureMessage());
												progressDialog.dismiss();
											}
										});
							}
						} catch (Exception e) {
							Log.e("INTERACTION", "" + e.getMessage());
						}
					} else {
						boolean is_rte_files_avaliable = false;
						multipleRTEImagesUpload = new HashMap<>();
						for (Map.Entry<View, Map<String, InputWidgetDataModel.WidgetProperties>> entry : viewWidgetPropertiesMap.entrySet()) {
							final View view = entry.getKey();
							final Map<String, InputWidgetDataModel.WidgetProperties> widgetProperties = entry.getValue();

							if (view instanceof RTEditText) {
								RTEditText rteEditText = (RTEditText) view;
								RTFormat mRTFormat = rteEditText.getRichText(RTFormat.HTML).getFormat();
								RTHtml rteFormatter = (RTHtml) rteEditText.getRichText(mRTFormat);

								List<RTImage> rteImages = rteFormatter.getImages();
								if (rteImages.size() > 0) {
									// The flag is set before decoding, so an image that fails
									// below still diverts submission to
									// compressAndUploadRTEImages.
									is_rte_files_avaliable=true;
									for (int i = 0; i < rteImages.size(); i++) {
										try {
											// Every image is re-encoded as a JPEG at quality 100,
											// while media_ext keeps the extension reported by the
											// editor.
											Bitmap bmp = BitmapFactory.decodeFile(rteImages.get(i).getFilePath(RTFormat.HTML));

											ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
											bmp.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
											byte[] byteArray = byteArrayOutputStream.toByteArray();
											String encoded = Base64.encodeToString(byteArray, Base64.DEFAULT);
											encoded = new String(encoded.getBytes(),"UTF-8");

											JSONObject rteFilesjsonObject = new JSONObject();

											rteFilesjsonObject.put("media_type", "image/*");
											rteFilesjsonObject.put("media_ext", rteImages.get(i).getFileExtension());
											rteFilesjsonObject.put("media_size", rteImages.get(i).getSize());
											rteFilesjsonObject.put("media", encoded);
											rteFilesjsonObject.put("media_local_path", rteImages.get(i).getFilePath(RTFormat.HTML));
											rteFilesjsonObject.put("media_remote_path", "");
											rteFilesjsonObject.put("media_name", rteImages.get(i).getFileName());
											rteFilesjsonObject.put("rte_id", widgetProperties.get("id").getValue().toString());
											// Using the current size as the key keeps keys
											// contiguous from 0, in the order images are found.
											multipleRTEImagesUpload.put(multipleRTEImagesUpload.size(), rteFilesjsonObject);

										} catch (Exception e) {

										}
									}
								}
							}
						}

						// This method sends the form itself only when no rich-text images exist;
						// otherwise the image upload path takes over.
						if (!is_rte_files_avaliable) {
							getAllInputValues(false);
							showScanProgress(true);
							// INTERACTION_TO_INTERACTION hands the collected JSON back to the
							// caller without any network request.
							if(inputWidgetDataSource.getSubmitType()!= null && inputWidgetDataSource.getSubmitType().equals("INTERACTION_TO_INTERACTION")){
								Intent resultIntent = new Intent();
								resultIntent.putExtra("tableId", inputWidgetDataSource.getTableId());
								resultIntent.putExtra("tableCardId", inputWidgetDataSource.getTableCardId());
								resultIntent.putExtra("result", jsonObject.toString());
								Log.e("TwigMe", jsonObject != null ?
										jsonObject.toString() : "result is null");
								setResult(RESULT_OK, resultIntent);
								finish();
							}else if (offlineMode && clickedCardId != null) {
								OfflineDbHelper db = null;
								try {
									db = new OfflineDbHelper(this);
									db.open();
									db.setOfflineCardInteractionData(clickedCardId, current_actionUrl,
											inputWidgetDataSource.method, jsonObject.toString());
									db.close();
								} catch (Exception e) {
									e.printStackTrace();
								} finally {
									if (db != null) db.close();
								}
								Utils.showToast(this, getResources().getString(R.string.formSubmittedInOfflineMode));
								Utils.startCardInteractionDataSynService(getApplicationContext());
								Intent resultIntent = new Intent();
								resultIntent.putExtra("offlineMode", offlineMode);
								resultIntent.putExtra("clickedCardId", clickedCardId);
								resultIntent.putExtra("tableRowID", inputWidgetDataSource.getTableId());
								if (apiContext != null)
									resultIntent.putExtra("apiContext", apiContext);
								Log.e("TwigMe", jsonObject != null ?
										jsonObject.toString() : "result is null");
								setResult(RESULT_OK, resultIntent);
								finish();
							} else {
								TwigmeAPI.fetch(this, current_actionUrl, inputWidgetDataSource.method, jsonObject.toString(), false,
										new TwigmeAPI.IAPICallback() {
											@Override
											public void success(TwigmeAPI.CallResult result) {
												// The local autosave draft is dropped only once the
												// server has accepted the form.
												AutoSaveInteractionLocal.stopAutoSave();
												AutoSaveInteractionLocal.deleteInteraction(getAutoSaveUrl());
												Intent resultIntent = new Intent();
												resultIntent.putExtra("result", result.getResponseText());
												String responseTxt = result.getResponseText();
												boolean refreshSubmitData = false;
												try {
													JSONObject receivedJsonObj = new JSONObject(responseTxt);
													// refresh defaults to false when the key is absent
													// or the response is not valid JSON.
													refreshSubmitData = (receivedJsonObj.has("refresh")) ? receivedJsonObj.getBoolean("refresh") : false;
												} catch (JSONException e) {
													e.printStackTrace();
												}
												resultIntent.putExtra("refresh", refreshSubmitData);
												try {
													JSONObject receivedJsonObj = new JSONObject(result.getResponseText());
													if (receivedJsonObj.has("data")) {
														if (receivedJsonObj.getJSONObject("data").has("otp_verify")) {
															resultIntent.putExtra("otp_verify", receivedJsonObj.getJSONObject("data").getString("otp_verify"));
														}
														// A modal popup keeps the activity open: it returns
														// before any result is set or finish is called.
														if (receivedJsonObj.getJSONObject("data").has("modalPopup")) {
															customModalDialog = new CustomModalDialog(InteractionActivity.this, receivedJsonObj.getJSONObject("data").getString("modalPopup"));
															customModalDialog.setCancelable(false);
															WindowManager.LayoutParams params = customModalDialog.getWindow().getAttributes();
															params.dimAmount = 0.75f;
															customModalDialog.getWindow().setAttributes(params);
															customModalDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
															customModalDialog.getWindow().setGravity(Gravity.CENTER);
															customModalDialog.show();
															showScanProgress(false);
															return;
														}
													}
													if (inputWidgetDataSource.isSubmitFetch()) {
														try {
															receivedJsonObj = new JSONObject(result.getResponseText());
															if (receivedJsonObj.has("url") && receivedJsonObj.has("method")) {

																resultIntent.putExtra("submitFetch", true);
															}
														} catch (JSONException e) {
															e.printStackTrace();
														}
													}
													setResult(RESULT_OK, resultIntent);
													finish();
												} catch (JSONException e) {
													e.printStackTrace();
													Utils.showToast(getApplicationContext(), null);
												}
											}

											@Override
											public void failure(TwigmeAPI.CallResult result) {
												showScanProgress(false);
												Log.i("Interaction", "" + result.getFailureMessage());
												// A timeout is treated as "request received", so the
												// draft is discarded as on success and the user is
												// told the request arrived.
												if (Constants.SHOW_REQUEST_IN_PROGRESS_ON_CONNECTION_TIMEOUT &&
														result.getErrorCode() == TwigmeAPI.CONNECTION_TIMEOUT_ERROR_CODE) {
													AutoSaveInteractionLocal.stopAutoSave();
													AutoSaveInteractionLocal.deleteInteraction(getAutoSaveUrl());
													showReqestReceivedPopUp();
												} else {
													Utils.showToast(thisActivity, "" + result.getFailureMessage());
												}

											}
										});
							}
						} else {
							compressAndUploadRTEImages();
						}
					}
					break;
			}
		} catch (Throwable thrown) {
			// rethrows any checked exception without declaring it
			throw rethrow$(thrown);
		}
	}

	/**
	 * The dialog cannot be dismissed by back or an outside tap; OK is the only way out and
	 * finishes the activity without setting a result here.
	 */
	private void showReqestReceivedPopUp() {
		AlertDialog alert = new AlertDialog.Builder(this).create();
		alert.setCancelable(false);
		alert.setMessage(getString(R.string.requestReceived));
		alert.setButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				finish();
			}
		});
		alert.show();
	}

	/**
	 * Handles dot separated (eg. "images.front_view.image_back_view) input widget's
	 * position in the output json object and returns that jsonobject
	 */
	public JSONObject getPositionJsonObject(String position, JSONObject json, View view, Map<String,
			InputWidgetDataModel.WidgetProperties> widgetPropertiesList, boolean skipInvalidation) {
		try {
			if (position.contains(".")) {
				String[] str = position.split("\\.");
				// For a dotted path like "a.b", the child "b" is read from this same json (or
				// created), the remaining path "b" is written into it through setValue, and the
				// object under "a" (existing or new) is returned with that child put under "b".
				JSONObject json_child = json.has(str[1]) ? json.getJSONObject(str[1]) : new JSONObject();
				json_child = getPositionJsonObject(position.substring(position.indexOf(".") + 1), json_child, view, widgetPropertiesList, skipInvalidation);
				JSONObject json_current = json.has(str[0]) ? json.getJSONObject(str[0]) : new JSONObject();
				json_current.put(str[1], json_child);
				return json_current;
			} else {
				// A null json is replaced, so the innermost level can always receive its value.
				if (json == null) {
					json = new JSONObject();
				}
				setValue(view, widgetPropertiesList, json, skipInvalidation);

				return json;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Fills and returns the shared jsonObject from every input view; any exception is only logged,
	 * leaving whatever was already written.
	 */
	private JSONObject getAllInputValues(boolean skipInvalidation) {
		try {
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
			Date date = new Date();
			// Local time is formatted, then converted to UTC in the same pattern, for example
			// "2020-01-01 05:30:00" in UTC+05:30 becomes "2020-01-01 00:00:00".
			jsonObject.put("submitDateFromApp", Utils.convertDateTimeUTC(dateFormat.format(date), "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm:ss"));
			// The saveOffline flag is only ever added here, never removed, within one activity
			// instance.
			if (offlineMode) {
				jsonObject.put("saveOffline", true);
			}
			for (Map.Entry<View, Map<String, InputWidgetDataModel.WidgetProperties>> entry : viewWidgetPropertiesMap.entrySet()) {
				final View view = entry.getKey();
				final Map<String, InputWidgetDataModel.WidgetProperties> widgetProperties = entry.getValue();

				// For INTERACTION_TO_INTERACTION, autocomplete fields are written with setValue
				// directly rather than through getInputValuesForView.
				if(inputWidgetDataSource.getSubmitType()!= null && inputWidgetDataSource.getSubmitType().equals("INTERACTION_TO_INTERACTION") ) {
					if (view instanceof CustomAutoCompleteTextView) {
						setValue(view, widgetProperties, jsonObject, skipInvalidation);
						continue;
					}
				}
				getInputValuesForView(view, widgetProperties, jsonObject, skipInvalidation);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return jsonObject;
	}
}
