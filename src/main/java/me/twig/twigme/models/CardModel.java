/*
 * Holds one card as Gson reads it from JSON, with each annotated field bound to its key, together
 * with display state the app sets afterwards through setters. The class is Serializable, so Java
 * serialization of a card also writes its nested arrays, label list, chart, meta and sync objects.
 * Every accessor returns or stores the reference it is given, and nothing is copied, checked or
 * derived, so null, range and format rules fall to the code that fills or reads a card.
 */
package me.twig.twigme.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

import me.twig.twigme.providers.InputWidgetDataSource;

/**
 * One card as the server sends it. The fields from extraData on are set by the app.
 */
public class CardModel implements Serializable {
    /**
     * There is no setter, so the value comes only from the JSON or the long constructor and stays
     * fixed afterwards.
     */
    @SerializedName("tagId")
    private String tagId;
    /**
     * Free text that is not checked here: an absent key leaves null, and any string the server
     * sends is kept as it is.
     */
    @SerializedName("cardType")
    private String cardType;
    @SerializedName("title")
    private String title;
    @SerializedName("titleIcon")
    private String titleIcon;
    @SerializedName("subTitle")
    private String subTitle;
    /**
     * Held as a String, not a boolean: Gson's string adapter turns a JSON true or false into the
     * text "true" or "false", so a test of this value must compare strings and must also handle
     * null when the key is absent.
     */
    @SerializedName("showContent")
    private String showContent;
    @SerializedName("content")
    private String content;
    @SerializedName("youTubeUrl")
    private String youTubeUrl;
    @SerializedName("youTubeThumbnailUrl")
    private String youTubeThumbnailUrl;
    @SerializedName("videoUrl")
    private String videoUrl;
    /**
     * Gson builds a fresh array from the JSON list, and the getter returns that same array. An
     * absent key leaves null rather than an empty array.
     */
    @SerializedName("imageThumbsUrls")
    private String[] imageThumbsUrls;
    /**
     * Nothing ties the lengths of imageUrls, imageThumbsUrls and imageCaptions together, so code
     * that walks one array by another's index must check each length itself.
     */
    @SerializedName("imageUrls")
    private String[] imageUrls;
    @SerializedName("url")
    private String url;
    @SerializedName("method")
    private String method;
    @SerializedName("cardsJsonUrl")
    private String cardsJsonUrl;
    /**
     * The same text rule applies as for showContent, but this field also has a setter, so the app
     * can replace what the server sent.
     */
    @SerializedName("showHeader")
    private String showHeader;
    @SerializedName("backgroundImageUrl")
    private String backgroundImageUrl;
    @SerializedName("latLong")
    private String latLong;
    @SerializedName("address")
    private String address;
    @SerializedName("imageCaptions")
    private String[] imageCaptions;
    /**
     * Filled from the key "actions", not from the field name; renaming the field keeps parsing
     * intact, while changing the annotation value stops Gson from filling it.
     */
    @SerializedName("actions")
    private InputWidgetDataSource[] inputWidgetDataSources;
    /**
     * An int: an absent key leaves 0, Gson still accepts a quoted number such as "12", and a
     * fraction such as 1.5 makes the whole card fail to parse.
     */
    @SerializedName("wid")
    private int wid;
    /**
     * Bound to "cardID" with a capital D; an absent key leaves 0, which cannot be told apart from
     * a real id of 0.
     */
    @SerializedName("cardID")
    private int cardId;
    /**
     * Bound to "saveOffline"; the value is false when the key is absent.
     */
    @SerializedName("saveOffline")
    private boolean saveCardOffline;
    /**
     * Bound to "cardMeta" and null when the key is absent, so a caller must null-check the result
     * of getCardMetaModel before asking for its status.
     */
    @SerializedName("cardMeta")
    private CardMetaModel cardMetaModel;
    /**
     * Must arrive as a JSON string, number or boolean. If the server sends an object or an array
     * here, Gson throws and the whole card fails to parse, so nested JSON has to arrive already
     * encoded as text. The same rule holds for every other String field of this class.
     */
    @SerializedName("wfMetaData")
    private String wfMetaData;
    /**
     * This array is separate from the "actions" array, although both have the same element type,
     * so setting one never touches the other.
     */
    @SerializedName("imageActions")
    private InputWidgetDataSource[] imageActions;
    @SerializedName("shifted")
    private boolean shifted;
    /**
     * Kept as raw text; the model does not parse it, so its format is whatever the server sends.
     */
    @SerializedName("validity")
    private String validity;
    @SerializedName("fullWidthCard")
    private boolean fullWidthCard;
    @SerializedName("cardIcon")
    private String cardIcon;
    @SerializedName("cardColor")
    private String cardColor;
    /**
     * ctUrl, ctMethod and ctJsonData are three independent settable strings. Nothing keeps them
     * consistent, so setting one leaves the other two as they were.
     */
    @SerializedName("ctUrl")
    private String ctUrl;
    @SerializedName("ctMethod")
    private String ctMethod;
    @SerializedName("ctJsonData")
    private String ctJsonData;
    @SerializedName("margin")
    private String margin;
    @SerializedName("jsonData")
    private String jsonData;
    /**
     * Bound to "isBusiness". Gson works on fields and their annotations, not on accessors, so the
     * getter's name, getIsBusiness, has no effect on parsing.
     */
    @SerializedName("isBusiness")
    private boolean isBusiness;
    @SerializedName("data")
    private String data;
    /**
     * A String, not a nested model object. Under the text rule given at wfMetaData, a JSON object
     * sent under this key fails the parse, and the same holds for cardFooterModel.
     */
    @SerializedName("cardHeaderModel")
    private String cardHeaderModel;
    @SerializedName("cardFooterModel")
    private String cardFooterModel;
    @SerializedName("carouselPlaceHolderMessage")
    private String carouselPlaceHolderMessage;
    /**
     * No range check is applied: the value is 0 when the key is absent, and zero or negative
     * counts reach callers unchanged.
     */
    @SerializedName("carouselCardNumberOfVisibleColumns")
    private int carouselCardNumberOfVisibleColumns;
    /**
     * Width and height are plain ints, 0 when absent. No bounds are applied here, so any value the
     * server sends, including a negative one, passes straight through.
     */
    @SerializedName("cardPercentageWidth")
    private int cardPercentageWidth;
    @SerializedName("cardPercentageHeight")
    private int cardPercentageHeight;
    /**
     * groupActions, upperGroupActions, lowerGroupActions and verticalActions are four separate
     * arrays of the same element type, and each is null when its key is absent.
     */
    @SerializedName("groupActions")
    private InputWidgetDataSource[] groupActions;
    @SerializedName("layoutType")
    private String layoutType;
    /**
     * The declared type is the concrete ArrayList, so Gson fills one directly. The getter and
     * setter share the list itself, so adding to the returned list changes this card.
     */
    @SerializedName("labels")
    private ArrayList<LabelsModel> labels;
    @SerializedName("qrData")
    private String qrData;
    @SerializedName("commentsSection")
    private String commentsSection;
    /**
     * A plain int, 0 when the key is absent, with no range check.
     */
    @SerializedName("locTracCheckLastNPoints")
    private int locTracCheckLastNPoints;
    @SerializedName("sections")
    private String sections;
    @SerializedName("moreContent")
    private String moreContent;
    @SerializedName("upperGroupActions")
    private InputWidgetDataSource[] upperGroupActions;
    @SerializedName("lowerGroupActions")
    private InputWidgetDataSource[] lowerGroupActions;
    @SerializedName("textCardHorizontal")
    private boolean textCardHorizontal;
    @SerializedName("lIndicatorColor")
    private String lIndicatorColor;
    /**
     * Filled from the key "topIndicatorColor", while the field, getter and setter are spelled
     * toplndicatorColor, so a search for the key's spelling does not find the accessors.
     */
    @SerializedName("topIndicatorColor")
    private String toplndicatorColor;
    @SerializedName("titleSize")
    private int titleSize;
    /**
     * Parsed as a nested ChartModel object, unlike the text fields, so the server must send an
     * object or null here; a plain string fails the parse.
     */
    @SerializedName("chartData")
    private ChartModel chartData;
    @SerializedName("cardInteraction")
    private String cardInteraction;
    @SerializedName("verticalActions")
    private InputWidgetDataSource[] verticalActions;
    @SerializedName("verticalActionsCardType")
    private boolean verticalActionsCardType;
    /**
     * The accessors are getvActionsDefVisible and setvActionsDefVisible, which keep the lower-case
     * v of the field name.
     */
    @SerializedName("vActionsDefVisible")
    private boolean vActionsDefVisible;
    @SerializedName("expandCollapseType")
    private boolean expandCollapseType;
    @SerializedName("cardExpand")
    private boolean cardExpand;
    @SerializedName("timeLineActive")
    private boolean timeLineActive;
    @SerializedName("showMoreLessLowerCards")
    private boolean showMoreLessLowerCards;
    /**
     * Starts at -1 rather than 0, so an absent key never reads as index 0. That start value
     * survives parsing because Gson builds cards through the no-argument constructor.
     */
    @SerializedName("cardInTabTableIndex")
    private int cardInTabTableIndex = -1;

    private String extraData;
    /**
     * Starts true, the only boolean here that does. It stays true for cards built by either
     * constructor, or by Gson from JSON without that key, until the setter clears it.
     */
    private boolean workflowTaskSubmissionViewAndShowEditAction = true;
    /**
     * Java serialization of a card writes this object too, which works only when the object's
     * class is Serializable or the field is null.
     */
    private SyncDataModel offlineUnSyncDataOnCard;
    /**
     * inTimeLineView and every field from columns down are private, with a setter but no getter,
     * so their values can be read back only through reflection, as Gson and Java serialization do.
     */
    private boolean inTimeLineView;
    private boolean isShowActions;
    private int columns;
    private boolean samePage;
    private boolean retainState;
    private boolean workflowTaskView;
    private boolean workflowTaskSubmissionView;
    private boolean reduceChartCardHeight;
    private int tabPageNumber;
    private boolean flatLayout;
    private boolean showFlatLayoutWithBorder;

    /**
     * Gson creates cards through this constructor, so the start values of cardInTabTableIndex and
     * workflowTaskSubmissionViewAndShowEditAction take effect. Without a no-argument constructor,
     * Gson would allocate the object without running field initializers, and those two fields
     * would read 0 and false.
     */
    public CardModel() {
    }

    /**
     * Fills only the first twenty JSON fields, in declaration order, and every other field keeps
     * its start value, for example wid 0, saveCardOffline false and cardInTabTableIndex -1. Most
     * parameters are adjacent Strings, so swapping two of them compiles silently. The three arrays
     * are stored as given, so later changes to the caller's arrays show in the card.
     */
    public CardModel(String tagId, String cardType, String title, String titleIcon, String subTitle, String showContent, String content, String youTubeUrl, String youTubeThumbnailUrl, String videoUrl, String[] imageThumbsUrls, String[] imageUrls, String url, String method, String cardsJsonUrl, String showHeader, String backgroundImageUrl, String latLong, String address, String[] imageCaptions) {
        this.tagId = tagId;
        this.cardType = cardType;
        this.title = title;
        this.titleIcon = titleIcon;
        this.subTitle = subTitle;
        this.showContent = showContent;
        this.content = content;
        this.youTubeUrl = youTubeUrl;
        this.youTubeThumbnailUrl = youTubeThumbnailUrl;
        this.videoUrl = videoUrl;
        this.imageThumbsUrls = imageThumbsUrls;
        this.imageUrls = imageUrls;
        this.url = url;
        this.method = method;
        this.cardsJsonUrl = cardsJsonUrl;
        this.showHeader = showHeader;
        this.backgroundImageUrl = backgroundImageUrl;
        this.latLong = latLong;
        this.address = address;
        this.imageCaptions = imageCaptions;
    }

    public String getTagId() {
        return tagId;
    }

    public String getCardType() {
        return cardType;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitleIcon() {
        return titleIcon;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public String getShowContent() {
        return showContent;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getYouTubeUrl() {
        return youTubeUrl;
    }

    public String getYouTubeThumbnailUrl() {
        return youTubeThumbnailUrl;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    /**
     * Returns the stored array itself, so writing into it changes this card; the result is null
     * when the JSON had no such key.
     */
    public String[] getImageThumbsUrls() {
        return imageThumbsUrls;
    }

    public String[] getImageUrls() {
        return imageUrls;
    }

    public String getUrl() {
        return url;
    }

    public String getMethod() {
        return method;
    }

    public String getCardsJsonUrl() {
        return cardsJsonUrl;
    }

    public String getShowHeader() {
        return showHeader;
    }

    public void setShowHeader(String showHeader) {
        this.showHeader = showHeader;
    }

    public String getBackgroundImageUrl() {
        return backgroundImageUrl;
    }

    public String getLatLong() {
        return latLong;
    }

    public String getAddress() {
        return address;
    }

    public String[] getImageCaptions() {
        return imageCaptions;
    }

    public InputWidgetDataSource[] getInputWidgetDataSources() {
        return inputWidgetDataSources;
    }

    public void setInputWidgetDataSources(InputWidgetDataSource[] inputWidgetDataSources) {
        this.inputWidgetDataSources = inputWidgetDataSources;
    }

    public int getWid() {
        return wid;
    }

    public void setWid(int wid) {
        this.wid = wid;
    }

    public int getCardId() {
        return cardId;
    }

    public void setCardId(int cardId) {
        this.cardId = cardId;
    }

    public boolean isSaveCardOffline() {
        return saveCardOffline;
    }

    public void setSaveCardOffline(boolean saveCardOffline) {
        this.saveCardOffline = saveCardOffline;
    }

    /**
     * There is no setter: the meta object comes only from the JSON and is null when the key was
     * missing.
     */
    public CardMetaModel getCardMetaModel() {
        return cardMetaModel;
    }

    public String getWfMetaData() {
        return wfMetaData;
    }

    public void setWfMetaData(String wfMetaData) {
        this.wfMetaData = wfMetaData;
    }

    public InputWidgetDataSource[] getImageActions() {
        return imageActions;
    }

    public void setImageActions(InputWidgetDataSource[] imageActions) {
        this.imageActions = imageActions;
    }

    public boolean isShifted() {
        return shifted;
    }

    public void setShifted(boolean shifted) {
        this.shifted = shifted;
    }

    public String getValidity() {
        return validity;
    }

    public void setValidity(String validity) {
        this.validity = validity;
    }

    public boolean isFullWidthCard() {
        return fullWidthCard;
    }

    public void setFullWidthCard(boolean fullWidthCard) {
        this.fullWidthCard = fullWidthCard;
    }

    public String getCardIcon() {
        return cardIcon;
    }

    public void setCardIcon(String cardIcon) {
        this.cardIcon = cardIcon;
    }

    public String getCardColor() {
        return cardColor;
    }

    public void setCardColor(String cardColor) {
        this.cardColor = cardColor;
    }

    public String getCtUrl() {
        return ctUrl;
    }

    public void setCtUrl(String ctUrl) {
        this.ctUrl = ctUrl;
    }

    public String getCtMethod() {
        return ctMethod;
    }

    public void setCtMethod(String ctMethod) {
        this.ctMethod = ctMethod;
    }

    public String getCtJsonData() {
        return ctJsonData;
    }

    public void setCtJsonData(String ctJsonData) {
        this.ctJsonData = ctJsonData;
    }

    public String getMargin() {
        return margin;
    }

    public void setMargin(String margin) {
        this.margin = margin;
    }

    public String getJsonData() {
        return jsonData;
    }

    public void setJsonData(String jsonData) {
        this.jsonData = jsonData;
    }

    public boolean getIsBusiness() {
        return isBusiness;
    }

    public void setIsBusiness(boolean isBusiness) {
        this.isBusiness = isBusiness;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getCardHeaderModel() {
        return cardHeaderModel;
    }

    public void setCardHeaderModel(String cardHeaderModel) {
        this.cardHeaderModel = cardHeaderModel;
    }

    public String getCardFooterModel() {
        return cardFooterModel;
    }

    public void setCardFooterModel(String cardFooterModel) {
        this.cardFooterModel = cardFooterModel;
    }

    public String getCarouselPlaceHolderMessage() {
        return carouselPlaceHolderMessage;
    }

    public void setCarouselPlaceHolderMessage(String carouselPlaceHolderMessage) {
        this.carouselPlaceHolderMessage = carouselPlaceHolderMessage;
    }

    public int getCarouselCardNumberOfVisibleColumns() {
        return carouselCardNumberOfVisibleColumns;
    }

    public void setCarouselCardNumberOfVisibleColumns(int carouselCardNumberOfVisibleColumns) {
        this.carouselCardNumberOfVisibleColumns = carouselCardNumberOfVisibleColumns;
    }

    public int getCardPercentageWidth() {
        return cardPercentageWidth;
    }

    public void setCardPercentageWidth(int cardPercentageWidth) {
        this.cardPercentageWidth = cardPercentageWidth;
    }

    public int getCardPercentageHeight() {
        return cardPercentageHeight;
    }

    public void setCardPercentageHeight(int cardPercentageHeight) {
        this.cardPercentageHeight = cardPercentageHeight;
    }

    public InputWidgetDataSource[] getGroupActions() {
        return groupActions;
    }

    public void setGroupActions(InputWidgetDataSource[] groupActions) {
        this.groupActions = groupActions;
    }

    public String getLayoutType() {
        return layoutType;
    }

    public void setLayoutType(String layoutType) {
        this.layoutType = layoutType;
    }

    public ArrayList<LabelsModel> getLabels() {
        return labels;
    }

    public void setLabels(ArrayList<LabelsModel> labels) {
        this.labels = labels;
    }

    public String getQrData() {
        return qrData;
    }

    public void setQrData(String qrData) {
        this.qrData = qrData;
    }

    public String getCommentsSection() {
        return commentsSection;
    }

    public void setCommentsSection(String commentsSection) {
        this.commentsSection = commentsSection;
    }

    public int getLocTracCheckLastNPoints() {
        return locTracCheckLastNPoints;
    }

    public void setLocTracCheckLastNPoints(int locTracCheckLastNPoints) {
        this.locTracCheckLastNPoints = locTracCheckLastNPoints;
    }

    public String getSections() {
        return sections;
    }

    public void setSections(String sections) {
        this.sections = sections;
    }

    public String getMoreContent() {
        return moreContent;
    }

    public void setMoreContent(String moreContent) {
        this.moreContent = moreContent;
    }

    public InputWidgetDataSource[] getUpperGroupActions() {
        return upperGroupActions;
    }

    public void setUpperGroupActions(InputWidgetDataSource[] upperGroupActions) {
        this.upperGroupActions = upperGroupActions;
    }

    public InputWidgetDataSource[] getLowerGroupActions() {
        return lowerGroupActions;
    }

    public void setLowerGroupActions(InputWidgetDataSource[] lowerGroupActions) {
        this.lowerGroupActions = lowerGroupActions;
    }

    public boolean isTextCardHorizontal() {
        return textCardHorizontal;
    }

    public void setTextCardHorizontal(boolean textCardHorizontal) {
        this.textCardHorizontal = textCardHorizontal;
    }

    public String getlIndicatorColor() {
        return lIndicatorColor;
    }

    public void setlIndicatorColor(String lIndicatorColor) {
        this.lIndicatorColor = lIndicatorColor;
    }

    public String getToplndicatorColor() {
        return toplndicatorColor;
    }

    public void setToplndicatorColor(String toplndicatorColor) {
        this.toplndicatorColor = toplndicatorColor;
    }

    public int getTitleSize() {
        return titleSize;
    }

    public void setTitleSize(int titleSize) {
        this.titleSize = titleSize;
    }

    public ChartModel getChartData() {
        return chartData;
    }

    public void setChartData(ChartModel chartData) {
        this.chartData = chartData;
    }

    public String getCardInteraction() {
        return cardInteraction;
    }

    public void setCardInteraction(String cardInteraction) {
        this.cardInteraction = cardInteraction;
    }

    public InputWidgetDataSource[] getVerticalActions() {
        return verticalActions;
    }

    public void setVerticalActions(InputWidgetDataSource[] verticalActions) {
        this.verticalActions = verticalActions;
    }

    public boolean isVerticalActionsCardType() {
        return verticalActionsCardType;
    }

    public void setVerticalActionsCardType(boolean verticalActionsCardType) {
        this.verticalActionsCardType = verticalActionsCardType;
    }

    public boolean getvActionsDefVisible() {
        return vActionsDefVisible;
    }

    public void setvActionsDefVisible(boolean vActionsDefVisible) {
        this.vActionsDefVisible = vActionsDefVisible;
    }

    public boolean isExpandCollapseType() {
        return expandCollapseType;
    }

    public void setExpandCollapseType(boolean expandCollapseType) {
        this.expandCollapseType = expandCollapseType;
    }

    public boolean isCardExpand() {
        return cardExpand;
    }

    public void setCardExpand(boolean cardExpand) {
        this.cardExpand = cardExpand;
    }

    public boolean getTimeLineActive() {
        return timeLineActive;
    }

    public void setTimeLineActive(boolean timeLineActive) {
        this.timeLineActive = timeLineActive;
    }

    public boolean isShowMoreLessLowerCards() {
        return showMoreLessLowerCards;
    }

    public void setShowMoreLessLowerCards(boolean showMoreLessLowerCards) {
        this.showMoreLessLowerCards = showMoreLessLowerCards;
    }

    /**
     * Returns -1 when neither the JSON nor the setter supplied a value.
     */
    public int getCardInTabTableIndex() {
        return cardInTabTableIndex;
    }

    public void setCardInTabTableIndex(int cardInTabTableIndex) {
        this.cardInTabTableIndex = cardInTabTableIndex;
    }

    public String getExtraData() {
        return extraData;
    }

    public void setExtraData(String extraData) {
        this.extraData = extraData;
    }

    public boolean isWorkflowTaskSubmissionViewAndShowEditAction() {
        return workflowTaskSubmissionViewAndShowEditAction;
    }

    public void setWorkflowTaskSubmissionViewAndShowEditAction(boolean workflowTaskSubmissionViewAndShowEditAction) {
        this.workflowTaskSubmissionViewAndShowEditAction = workflowTaskSubmissionViewAndShowEditAction;
    }

    public SyncDataModel getOfflineUnSyncDataOnCard() {
        return offlineUnSyncDataOnCard;
    }

    public void setOfflineUnSyncDataOnCard(SyncDataModel offlineUnSyncDataOnCard) {
        this.offlineUnSyncDataOnCard = offlineUnSyncDataOnCard;
    }

    public void setInTimeLineView(boolean inTimeLineView) {
        this.inTimeLineView = inTimeLineView;
    }

    public boolean isShowActions() {
        return isShowActions;
    }

    public void setIsShowActions(boolean isShowActions) {
        this.isShowActions = isShowActions;
    }

    public void setColumns(int columns) {
        this.columns = columns;
    }

    public void setSamePage(boolean samePage) {
        this.samePage = samePage;
    }

    public void setRetainState(boolean retainState) {
        this.retainState = retainState;
    }

    public void setWorkflowTaskView(boolean workflowTaskView) {
        this.workflowTaskView = workflowTaskView;
    }

    public void setWorkflowTaskSubmissionView(boolean workflowTaskSubmissionView) {
        this.workflowTaskSubmissionView = workflowTaskSubmissionView;
    }

    public void setReduceChartCardHeight(boolean reduceChartCardHeight) {
        this.reduceChartCardHeight = reduceChartCardHeight;
    }

    public void setTabPageNumber(int tabPageNumber) {
        this.tabPageNumber = tabPageNumber;
    }

    public void setFlatLayout(boolean flatLayout) {
        this.flatLayout = flatLayout;
    }

    public void setShowFlatLayoutWithBorder(boolean showFlatLayoutWithBorder) {
        this.showFlatLayoutWithBorder = showFlatLayoutWithBorder;
    }

    /**
     * Static, so it needs no enclosing CardModel and Gson can build it on its own; Serializable,
     * so it travels inside a serialized card.
     */
    public static class CardMetaModel implements Serializable {
        @SerializedName("status")
        private String status;

        /**
         * Returns null when the meta object had no status key.
         */
        public String getStatus() {
            return status;
        }
    }
}
