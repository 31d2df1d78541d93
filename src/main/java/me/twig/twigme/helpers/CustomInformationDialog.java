/*
 * A full-screen, non-cancelable dialog that shows an HTML-formatted message, with an optional
 * title and an optional top icon. A constructor stores the message, and the title when given. The
 * views are bound and filled only in onCreate, when the dialog is first shown. A tap on the close
 * button or on the root layout dismisses the dialog. The back key does not.
 */
package me.twig.twigme.helpers;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import me.twig.twigme.R;

public class CustomInformationDialog extends Dialog
{
    Activity activity;
    String title;
    String msg;
    TextView txtTitle;
    ImageView imgTopIcon;
    TextView txt_information;
    ImageView btnClose;
    LinearLayout layRoot, layWebView, layTitle;
    /**
     * Read only in onCreate, so setTopIcon must be called before the dialog is first shown. Later
     * changes do not update the view.
     */
    String topIcon;

    public String getTopIcon()
    {
        return topIcon;
    }

    public void setTopIcon(String topIcon)
    {
        this.topIcon = topIcon;
    }

    public CustomInformationDialog(Activity activity, String msg) {
        super(activity, R.style.custom_information_dialog_theme);
        // Marks the dialog as not cancelable, so the back key does nothing and it closes only
        // through dismiss().
        setCancelable(false);
        setOnCancelListener(null);
        this.activity = activity;
        this.msg = msg;
    }
    public CustomInformationDialog(Activity activity, String title,String msg) {
        super(activity, R.style.custom_information_dialog_theme);
        setCancelable(false);
        setOnCancelListener(null);
        this.activity = activity;
        this.title=title;
        this.msg = msg;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Must be called before setContentView, because Android rejects window feature requests
        // once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Both translucent flags let the dialog window draw behind the status and navigation bars.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        setContentView(R.layout.custom_information_dialog);
        layRoot = (LinearLayout) findViewById(R.id.layRoot);
        layTitle = (LinearLayout) findViewById(R.id.layTitle);
        txtTitle = (TextView) findViewById(R.id.txTitle);
        imgTopIcon = (ImageView) findViewById(R.id.imgTopIcon);
        layWebView = (LinearLayout) findViewById(R.id.layWebView);
        txt_information = (TextView) findViewById(R.id.txt_information);
        // Lets a long message scroll inside the TextView instead of being cut off.
        txt_information.setMovementMethod(new ScrollingMovementMethod());
        // A null title hides the whole title row. An empty string still shows it.
        if(title!=null)
        {
            layTitle.setVisibility(View.VISIBLE);
            txtTitle.setText(title);
        }
        else {
            layTitle.setVisibility(View.GONE);
        }
        // The message is parsed as HTML, so tags in msg are rendered and a literal "<" needs
        // escaping.
        txt_information.setText(Html.fromHtml(msg));
        btnClose = (ImageView) findViewById(R.id.btnClose);
        btnClose.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dismiss();
            }
        });
        // Tapping anywhere on the root layout also closes the dialog.
        layRoot.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dismiss();
            }
        });
        if(topIcon!=null)
        {
           // The icon is looked up by name among this package's mipmap resources. getIdentifier
           // returns 0 when no such resource exists, and the image view is then left unchanged.
           int resourceId= activity.getResources().getIdentifier(topIcon, "mipmap", activity.getPackageName());
            if(resourceId!=0)
            {
                Drawable drawable = ContextCompat.getDrawable(activity.getApplicationContext(),resourceId);
                imgTopIcon.setImageDrawable(drawable);
                imgTopIcon.setVisibility(View.VISIBLE);
            }
        }
    }
}
