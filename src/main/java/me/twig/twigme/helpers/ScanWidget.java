/*
 * Builds its children only in startCreatingWidget, which reads enable and defaultValue, so those
 * setters must be called before it. setScanButtonText, setScanValueText and getScannedValue all
 * dereference the created views, so they work only after it. setScanValueText keeps the value text
 * and the remove button visible together when there is a value, and hides both when there is none.
 * All sizes are dp values scaled by the display density.
 */
package me.twig.twigme.helpers;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import me.twig.twigme.R;

/**
 * Vertical block of a scan button, a centred selectable scanned value and a remove button. Every
 * constructor stores context, which startCreatingWidget needs.
 */
public class ScanWidget extends LinearLayout {

    /**
     * Display density used to turn dp into pixels. For example, at 2.0 the 15 dp bottom margin
     * becomes 30 px.
     */
    double pixelDensity;

    private Context context = null;
    Button btnScan, btnRemoveFile;
    CustomTextView scanValueTextView;
    /**
     * Read once in startCreatingWidget: false disables the remove button, and changing it
     * afterwards does not touch the existing button.
     */
    boolean enable;
    String defaultValue;
    Activity parentActivity;

    public ScanWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public ScanWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    /**
     * Only this constructor sets its own layout: full width, wrap-content height, a 15 dp bottom
     * margin and vertical orientation. The AttributeSet constructors leave layout to the inflating
     * XML.
     */
    public ScanWidget(Context context) {
        super(context);
        this.context = context;
        this.initVariables();
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lp.setMargins(0, 0, 0, (int) (this.pixelDensity * 15));
        this.setLayoutParams(lp);
        this.setOrientation(LinearLayout.VERTICAL);
    }

    public Button getBtnScan() {
        return btnScan;
    }

    public void setBtnScan(Button btnScan) {
        this.btnScan = btnScan;
    }

    public CustomTextView getScanValueTextView() {
        return scanValueTextView;
    }

    public void setScanValueTextView(CustomTextView scanValueTextView) {
        this.scanValueTextView = scanValueTextView;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    void initVariables() {
        this.pixelDensity = getResources().getDisplayMetrics().density;
    }

    public void setScanButtonText(String scanButtonText) {
        btnScan.setText(scanButtonText);
    }

    /**
     * Each call creates and adds three new children and repoints the fields at them, then shows
     * the default value or hides the value row when there is none.
     */
    public void startCreatingWidget() {
        this.initVariables();


        this.btnScan = new Button(context);
        btnScan.setText(context.getString(R.string.scan));
        btnScan.setTypeface(Typeface.DEFAULT_BOLD);
        btnScan.setAllCaps(false);
        btnScan.setBackgroundResource(R.drawable.button_primary);
        btnScan.setTextColor(ContextCompat.getColor(context, R.color.md_white_1000));
        btnScan.setVisibility(View.VISIBLE);
        // The scan button is 35 dp tall. For example, at density 3 that is 105 px, with 2 dp
        // margins on every side.
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, (int) (this.pixelDensity * 35));
        int twoDpMargin = (int) (this.pixelDensity * 2);
        lp.setMargins(twoDpMargin, twoDpMargin, twoDpMargin, twoDpMargin);
        int pad = (int) (this.pixelDensity * 5);
        btnScan.setPadding(pad, pad, pad, pad);
        btnScan.setLayoutParams(lp);
        btnScan.setClickable(false);
        this.addView(btnScan);

        this.scanValueTextView = new CustomTextView(context);
        scanValueTextView.setTypeface(Typeface.DEFAULT_BOLD);
        scanValueTextView.setLongClickable(true);
        scanValueTextView.setFocusable(true);
        scanValueTextView.setTextIsSelectable(true);
        scanValueTextView.setEnabled(true);
        scanValueTextView.setGravity(Gravity.CENTER);
        LayoutParams tv_lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        tv_lp.setMargins(twoDpMargin, twoDpMargin, twoDpMargin, twoDpMargin);
        tv_lp.gravity = Gravity.CENTER;
        scanValueTextView.setLayoutParams(tv_lp);
        this.addView(scanValueTextView);

        //Button Remove
        btnRemoveFile = new Button(context);
        // When the widget is not enabled, the remove button is still shown for a value but cannot
        // be pressed.
        if (!isEnable())
            btnRemoveFile.setEnabled(false);
        btnRemoveFile.setMinHeight(0);
        btnRemoveFile.setMinWidth(0);
        btnRemoveFile.setMinimumHeight(0);
        btnRemoveFile.setMinimumWidth(0);
        btnRemoveFile.setBackground(ContextCompat.getDrawable(context.getApplicationContext(), R.mipmap.ic_action_close));
        LayoutParams removeBtnLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Multiplying by zero gives a margin of 0 px at any density.
        int margin = (int) (this.pixelDensity * 0);
        removeBtnLp.setMargins(margin, margin, margin, margin);
        btnRemoveFile.setPadding((int) (this.pixelDensity * 5), 0, 0, 0);
        removeBtnLp.gravity = Gravity.CENTER;
        btnRemoveFile.setLayoutParams(removeBtnLp);
        btnRemoveFile.setVisibility(View.GONE);
        this.addView(btnRemoveFile);

        btnRemoveFile.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // clear the scanned value
                setScanValueText("");
            }
        });
        String value = "";
        if (this.getDefaultValue() != null)
            value = this.getDefaultValue();
        setScanValueText(value);
    }

    /**
     * Whitespace-only text counts as empty: "  " clears the text and hides both the value and the
     * remove button.
     */
    public void setScanValueText(String value) {
        if (value != null && value.trim().length() > 0) {
            scanValueTextView.setVisibility(VISIBLE);
            scanValueTextView.setText(value);
            btnRemoveFile.setVisibility(View.VISIBLE);
        } else {
            btnRemoveFile.setVisibility(View.GONE);
            scanValueTextView.setText("");
            scanValueTextView.setVisibility(GONE);
        }
    }

    /**
     * Returns an empty string after the value has been cleared by the remove button.
     */
    public String getScannedValue() {
        return scanValueTextView.getText().toString();
    }
}
