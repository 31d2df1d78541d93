/*
 * Carries one action or input widget as the server describes it. Gson fills each field from the
 * JSON key named in its annotation, or from the field's own name where none is given, and the
 * accessors read or overwrite those same fields. Entries under the actions key are parsed into
 * further instances of this class, so an action can hold a tree of sub-actions. Field initializers
 * supply defaults for keys the JSON omits, and being Serializable lets a whole instance, nested
 * objects included, pass through Java serialization.
 */
package me.twig.twigme.providers;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import me.twig.twigme.helpers.APIContext;
import me.twig.twigme.models.CardModel;
import me.twig.twigme.models.InputWidgetDataModel;
import me.twig.twigme.models.InteractionAttributesModel;
import me.twig.twigme.models.SearchActionModel;

/**
 * No serialVersionUID is declared, so the runtime derives one from the class structure. Adding,
 * removing or retyping a member changes it, and instances serialized before the change can no
 * longer be read back. Java serialization also requires every non-null object held here, such as
 * the APIContext, CardModel and model arrays, to be serializable at write time, or it throws
 * NotSerializableException.
 */
public class InputWidgetDataSource implements Serializable {
    /**
     * Every serialized name in this class is distinct, and Gson throws when it builds the adapter
     * if two fields declare the same JSON name. A new field must therefore not reuse a key such as
     * actions or data.
     */
    @SerializedName("title")
    public String title;

    /**
     * Setters only assign, and many fields are also public, so a direct write and a setter call
     * have the same effect; no accessor validates or copies.
     */
    public APIContext getApiContext() {
        return apiContext;
    }

    public void setApiContext(APIContext apiContext) {
        this.apiContext = apiContext;
    }

    /**
     * Package-private rather than public, so code outside this package reaches it only through
     * getApiContext and setApiContext; Gson still fills it by reflection regardless of access.
     */
    @SerializedName("apiContext")
    APIContext apiContext;

    public CardModel getCardModel() {
        return cardModel;
    }

    public void setCardModel(CardModel cardModel) {
        this.cardModel = cardModel;
    }

    /**
     * Read from the cardDetails key. The field name and its accessors differ from the JSON name,
     * so searching response payloads for cardModel finds nothing.
     */
    @SerializedName("cardDetails")
    CardModel cardModel;
    /**
     * Each element is parsed as a full InputWidgetDataSource with its own defaults and its own
     * actions key, so the nesting depth follows the JSON. A missing key leaves this null, not
     * empty, and getInputWidgetDataSources hands back this same array.
     */
    @SerializedName("actions")
    private InputWidgetDataSource[] inputWidgetDataSources;
    @SerializedName("icon")
    public String icon;
    /**
     * nextIcon and nextValue carry no annotation, so Gson reads and writes them under their field
     * names nextIcon and nextValue.
     */
    public String nextIcon; //for input swicth widget
    public boolean nextValue;
    @SerializedName("position")
    public String position;
    @SerializedName("autorun")
    public boolean autorun;
    /**
     * The cardID key is bound to an int, so an absent key leaves 0, and a value that is not
     * numeric makes Gson throw while parsing the whole response.
     */
    @SerializedName("cardID")
    public int clickedCardId;
    
    public int getClickedCardId() {
        return clickedCardId;
    }

    public void setClickedCardId(int clickedCardId) {
        this.clickedCardId = clickedCardId;
    }
    
    
    public boolean isOfflineMode() {
        return offlineMode;
    }
    
    public void setOfflineMode(boolean offlineMode) {
        this.offlineMode = offlineMode;
    }
    
    /**
     * Public and exposed through isOfflineMode, but serialized under the key saveOffline; the
     * initializer keeps it false when that key is missing.
     */
    @SerializedName("saveOffline")
    public boolean offlineMode = false;
    
    @SerializedName("attributes")
    public InteractionAttributesModel interactionAttributes;
    
    public InteractionAttributesModel getInteractionAttributes() {
        return interactionAttributes;
    }
    
    public void setInteractionAttributes(InteractionAttributesModel interactionAttributes) {
        this.interactionAttributes = interactionAttributes;
    }
    
    public boolean isSaveAsDraft() {
        return saveAsDraft;
    }
    
    public void setSaveAsDraft(boolean saveAsDraft) {
        this.saveAsDraft = saveAsDraft;
    }
    
    @SerializedName("tableId")
    public String tableId;
    
    public String getTableId() {
        return tableId;
    }
    
    public void setTableId(String tableId) {
        this.tableId = tableId;
    }
    
    public String getTableCardId() {
        return tableCardId;
    }
    
    public void setTableCardId(String tableCardId) {
        this.tableCardId = tableCardId;
    }
    
    @SerializedName("tableCardId")
    public String tableCardId;
    
    @SerializedName("saveAsDraft")
    public boolean saveAsDraft;
    
    @SerializedName("actionUrl")
    public String actionUrl;
    
    @SerializedName("method")
    public String method;
    
    @SerializedName("submitType")
    public String submitType;
    
    public String getSubmitType() {
        return submitType;
    }
    
    public void setSubmitType(String submitType) {
        this.submitType = submitType;
    }
    
    public String getBgColor() {
        return bgColor;
    }
    
    public void setBgColor(String bgColor) {
        this.bgColor = bgColor;
    }
    
    @SerializedName("bgColor")
    private String bgColor;
    
    @SerializedName("actionType")
    public String actionType;
    
    @SerializedName("actionNative")
    public String actionNative;
    
    @SerializedName("toggleTitle")
    public String toggleTitle;
    
    @SerializedName("toggleIcon")
    public String toggleIcon;
    
    /**
     * Kept as a raw string, so if the server sends an object or array under data, Gson fails
     * rather than converting it.
     */
    @SerializedName("data")
    public String data;  // action on action call
    
    @SerializedName("scantitle")
    public String scanTitle;
    
    @SerializedName("inputs")
    public InputWidgetDataModel[] inputs; // action on action call
    
    /**
     * The three target fields travel as independent strings with no link enforced between them.
     * targetJsondata is also a string, so it must arrive as quoted JSON text, not as a nested
     * object.
     */
    @SerializedName("targetActionUrl")
    public String targetActionUrl;
    
    @SerializedName("targetMethod")
    public String targetMethod;
    
    @SerializedName("targetJsondata")
    public String targetJsondata;
    
    /**
     * Private with an explicit false initializer. Gson builds objects through the implicit
     * no-argument constructor, so these initializers hold whenever the key is absent. A JSON null
     * for a primitive boolean also leaves the default in place.
     */
    @SerializedName("longPressSendDateTime")
    private boolean longPressSendDateTime = false;
    
    public boolean isLongPressSendDateTime() {
        return longPressSendDateTime;
    }
    
    public void setLongPressSendDateTime(boolean longPressSendDateTime) {
        this.longPressSendDateTime = longPressSendDateTime;
    }
    
    public boolean isFetchOnSamePage() {
        return fetchOnSamePage;
    }
    
    public void setFetchOnSamePage(boolean fetchOnSamePage) {
        this.fetchOnSamePage = fetchOnSamePage;
    }
    
    @SerializedName("fetchOnSamePage")
    private boolean fetchOnSamePage = false;
    
    /**
     * Defaults to -1 rather than 0 when the wid key is absent, so an omitted wid reads as -1 while
     * a wid sent as 0 reads as 0; for example, parsing {"title":"A"} gives getWid() equal to -1.
     */
    @SerializedName("wid")
    private int wid = -1;
    
    public int getWid() {
        return wid;
    }
    
    public void setWid(int wid) {
        this.wid = wid;
    }
    
    public boolean isToggleSendOnlyData() {
        return toggleSendOnlyData;
    }
    
    public void setToggleSendOnlyData(boolean toggleSendOnlyData) {
        this.toggleSendOnlyData = toggleSendOnlyData;
    }
    
    @SerializedName("toggleSendOnlyData")
    private boolean toggleSendOnlyData = false; //just for toggle input a copy of data
    
    public boolean isShowInDayView() {
        return showInDayView;
    }
    
    public void setShowInDayView(boolean showInDayView) {
        this.showInDayView = showInDayView;
    }
    
    /**
     * The JSON key is isShowInDayView while the field drops the is prefix, so serialized output
     * uses isShowInDayView too.
     */
    @SerializedName("isShowInDayView")
    private boolean showInDayView = false;
    
    /**
     * One of only three flags that default to true, alongside visibility and withBorder. Parsing
     * {} gives isSubmitFetch(), getVisibility() and getWithBorder() all true, and every other
     * boolean false.
     */
    @SerializedName("submitFetch")
    private boolean submitFetch = true;
    
    public boolean isSubmitFetch() {
        return submitFetch;
    }
    
    public void setSubmitFetch(boolean submitFetch) {
        this.submitFetch = submitFetch;
    }
    
    @SerializedName("disable")
    private boolean disable;
    
    public boolean isDisable() {
        return disable;
    }
    
    public void setDisable(boolean disable) {
        this.disable = disable;
    }
    
    /**
     * Bound to the snake_case key label_color. The JSON mixes snake_case and camelCase keys, so
     * each name must match exactly as annotated.
     */
    @SerializedName("label_color")
    private String labelColor;
    
    public String getLabelColor() {
        return labelColor;
    }
    
    public void setLabelColor(String labelColor) {
        this.labelColor = labelColor;
    }
    
    /**
     * The key disableBack maps to the field backDisable, with the words swapped; isBackDisable
     * reads it.
     */
    @SerializedName("disableBack")
    private boolean backDisable = false;
    
    public boolean isBackDisable() {
        return backDisable;
    }
    
    public void setBackDisable(boolean backDisable) {
        this.backDisable = backDisable;
    }
    
    @SerializedName("submitTitle")
    private String submitTitle;
    
    public String getSubmitTitle() {
        return submitTitle;
    }
    
    public void setSubmitTitle(String submitTitle) {
        this.submitTitle = submitTitle;
    }
    
    @SerializedName("cancelTitle")
    private String cancelTitle;
    
    public String getCancelTitle() {
        return cancelTitle;
    }
    
    public void setCancelTitle(String cancelTitle) {
        this.cancelTitle = cancelTitle;
    }
    
    @SerializedName("showCancel")
    private boolean showCancel = false;
    
    public boolean isShowCancel() {
        return showCancel;
    }
    
    public void setShowCancel(boolean showCancel) {
        this.showCancel = showCancel;
    }
    
    @SerializedName("payData")
    private String payData;
    
    public String getPayData() {
        return payData;
    }
    
    public void setPayData(String payData) {
        this.payData = payData;
    }
    
    @SerializedName("geoFenceData")
    private String geoFenceData;
    
    public String getGeoFenceData() {
        return geoFenceData;
    }
    
    public void setGeoFenceData(String geoFenceData) {
        this.geoFenceData = geoFenceData;
    }
    
    /**
     * getVisibility returns true unless the JSON sends false; an absent key or a JSON null keeps
     * true.
     */
    @SerializedName("visibility")
    private boolean visibility = true;
    
    public boolean getVisibility() {
        return visibility;
    }
    
    public void setVisibility(boolean visibility) {
        this.visibility = visibility;
    }
    
    @SerializedName("withBorder")
    private boolean withBorder = true;
    
    public boolean getWithBorder() {
        return withBorder;
    }
    
    public void setWithBorder(boolean withBorder) {
        this.withBorder = withBorder;
    }
    
    @SerializedName("callOnCardClick")
    private String callOnCardClick;
    
    public String getCallOnCardClick() {
        return callOnCardClick;
    }
    
    public void setCallOnCardClick(String callOnCardClick) {
        this.callOnCardClick = callOnCardClick;
    }
    
    @SerializedName("helpInformation")
    private String helpInformation;
    
    public String getHelpInformation() {
        return helpInformation;
    }
    
    public void setHelpInformation(String helpInformation) {
        this.helpInformation = helpInformation;
    }
    
    @SerializedName("searchData")
    private SearchActionModel searchData;
    
    public SearchActionModel getSearchData() {
        return searchData;
    }
    
    public void setSearchData(SearchActionModel searchData) {
        this.searchData = searchData;
    }
    
    @SerializedName("sendTimeZone")
    private boolean sendTimeZone;
    
    public boolean getSendTimeZone() {
        return sendTimeZone;
    }
    
    public void setSendTimeZone(boolean sendTimeZone) {
        this.sendTimeZone = sendTimeZone;
    }
    
    /**
     * The only field in this class whose Java name keeps the snake_case key; its accessors are
     * renamed to getDoNotStoreInHistory and setDoNotStoreInHistory.
     */
    @SerializedName("do_not_store_in_history")
    private boolean do_not_store_in_history;
    
    public boolean getDoNotStoreInHistory() {
        return do_not_store_in_history;
    }
    
    public void setDoNotStoreInHistory(boolean do_not_store_in_history) {
        this.do_not_store_in_history = do_not_store_in_history;
    }
    
    @SerializedName("confirmationMessage")
    private String confirmationMessage;
    
    public String getConfirmationMessage() {
        return confirmationMessage;
    }
    
    public void setConfirmationMessage(String confirmationMessage) {
        this.confirmationMessage = confirmationMessage;
    }
    
    @SerializedName("askForConfirmation")
    private boolean askForConfirmation;
    
    public boolean isAskForConfirmation() {
        return askForConfirmation;
    }
    
    public void setAskForConfirmation(boolean askForConfirmation) {
        this.askForConfirmation = askForConfirmation;
    }
    
    
    /**
     * Returns the array itself, so writing into its slots changes this object's nested actions;
     * the setter likewise keeps the caller's array.
     */
    public InputWidgetDataSource[] getInputWidgetDataSources() {
        return inputWidgetDataSources;
    }
    
    public void setInputWidgetDataSources(InputWidgetDataSource[] inputWidgetDataSources) {
        this.inputWidgetDataSources = inputWidgetDataSources;
    }
    
    /**
     * isNextValue and getNextValue below both return nextValue, so either name reads the same
     * field.
     */
    public boolean isNextValue() {
        return nextValue;
    }
    
    public String getTitle() {
        return title;
    }
    
    public void setTitle(String title) {
        this.title = title;
    }
    
    public String getIcon() {
        return icon;
    }
    
    public void setIcon(String icon) {
        this.icon = icon;
    }
    
    public String getActionUrl() {
        return actionUrl;
    }
    
    public void setActionUrl(String actionUrl) {
        this.actionUrl = actionUrl;
    }
    
    public String getMethod() {
        return method;
    }
    
    public void setMethod(String method) {
        this.method = method;
    }
    
    public String getActionType() {
        return actionType;
    }
    
    public void setActionType(String actionType) {
        this.actionType = actionType;
    }
    
    public String getActionNative() {
        return actionNative;
    }
    
    public void setActionNative(String actionNative) {
        this.actionNative = actionNative;
    }
    
    public String getToggleTitle() {
        return toggleTitle;
    }
    
    public void setToggleTitle(String toggleTitle) {
        this.toggleTitle = toggleTitle;
    }
    
    public String getToggleIcon() {
        return toggleIcon;
    }
    
    public void setToggleIcon(String toggleIcon) {
        this.toggleIcon = toggleIcon;
    }
    
    public String getPosition() {
        return position;
    }
    
    public void setPosition(String position) {
        this.position = position;
    }
    
    public String getData() {
        return data;
    }
    
    public void setData(String data) {
        this.data = data;
    }
    
    public String getScanTitle() {
        return scanTitle;
    }
    
    public void setScanTitle(String scanTitle) {
        this.scanTitle = scanTitle;
    }
    
    public InputWidgetDataModel[] getInputs() {
        return inputs;
    }
    
    public void setInputs(InputWidgetDataModel[] inputs) {
        this.inputs = inputs;
    }
    
    public boolean isAutorun() {
        return autorun;
    }
    
    public void setAutorun(boolean autorun) {
        this.autorun = autorun;
    }
    
    public String getNextIcon() {
        return nextIcon;
    }
    
    public boolean getNextValue() {
        return nextValue;
    }
    
    public void setNextValue(boolean nextValue) {
        this.nextValue = nextValue;
    }
    
    public void setNextIcon(String nextIcon) {
        this.nextIcon = nextIcon;
    }
    
    public String getTargetActionUrl() {
        return targetActionUrl;
    }
    
    public void setTargetActionUrl(String targetActionUrl) {
        this.targetActionUrl = targetActionUrl;
    }
    
    public String getTargetMethod() {
        return targetMethod;
    }
    
    public void setTargetMethod(String targetMethod) {
        this.targetMethod = targetMethod;
    }
    
    public String getTargetJsondata() {
        return targetJsondata;
    }
    
    public void setTargetJsondata(String targetJsondata) {
        this.targetJsondata = targetJsondata;
    }
    
    /**
     * Has no annotation, so Gson reads and writes it under the key
     * checkAndInsertOfflineCardInteraction. Since it is not transient, it is also included in Java
     * serialization and in JSON output.
     */
    private boolean checkAndInsertOfflineCardInteraction = false;
    
    public boolean isCheckAndInsertOfflineCardInteraction() {
        return checkAndInsertOfflineCardInteraction;
    }
    
    public void setCheckAndInsertOfflineCardInteraction(boolean checkAndInsertOfflineCardInteraction) {
        this.checkAndInsertOfflineCardInteraction = checkAndInsertOfflineCardInteraction;
    }
}
