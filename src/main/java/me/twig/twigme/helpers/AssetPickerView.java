/*
 * Builds a vertical layout of a button and a hidden image; a tap on the button opens a list dialog
 * of the asset names. The pick, or a matching default, goes through selectAsset, which records the
 * name, writes it on the button and decodes the asset file into the image. initView must run
 * before the listener is set or a value is chosen, since both use the button and image it creates.
 * setAssetArr must come before setDefaultValue, which matches against the array.
 */
package me.twig.twigme.helpers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.IOException;
import java.io.InputStream;

import me.twig.twigme.R;
import me.twig.twigme.logger.Log;

/**
 * Picks one of a set of images that the app ships in its assets: the button lists the asset
 * names, and the chosen one is shown below it. getCurrentSelectedImageName is the form's value.
 */
public class AssetPickerView extends LinearLayout {

    private static final String TAG = "AssetPickerView";

    private final Activity activity;
    /**
     * Empty until setAssetArr, so until then a default matches nothing and the dialog lists no
     * items.
     */
    private String[] assetArr = new String[0];
    /**
     * Null until an asset is picked or a default matches.
     */
    private String currentSelectedImageName;
    private Button assetBtn;
    private ImageView assetImageView;

    public AssetPickerView(Context context, Activity activity) {
        super(context);
        this.activity = activity;
    }

    public void initView() {
        setOrientation(VERTICAL);
        assetBtn = new Button(getContext());
        assetBtn.setText(R.string.selectAsset);
        assetImageView = new ImageView(getContext());
        assetImageView.setAdjustViewBounds(true);
        assetImageView.setVisibility(GONE);
        addView(assetBtn);
        addView(assetImageView);
    }

    public void setAssetArr(String[] assetArr) {
        this.assetArr = assetArr;
    }

    public void setAssetBtnOnClickListener() {
        assetBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(activity)
                        .setTitle(R.string.selectAsset)
                        .setItems(assetArr, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                selectAsset(assetArr[which]);
                            }
                        })
                        .show();
            }
        });
    }

    /**
     * A default that is not one of the assets leaves the picker empty.
     */
    public void setDefaultValue(String value) {
        for (String asset : assetArr) {
            if (asset.equals(value)) {
                selectAsset(asset);
                break;
            }
        }
    }

    public String getCurrentSelectedImageName() {
        return currentSelectedImageName;
    }

    private void selectAsset(String name) {
        // The name is kept even when its image cannot be read, so the form still gets it.
        currentSelectedImageName = name;
        assetBtn.setText(name);
        Bitmap bitmap = null;
        try (InputStream in = getContext().getAssets().open(name)) {
            bitmap = BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            Log.e(TAG, "No asset image " + name);
        }
        assetImageView.setImageBitmap(bitmap);
        assetImageView.setVisibility(bitmap != null ? VISIBLE : GONE);
    }
}
