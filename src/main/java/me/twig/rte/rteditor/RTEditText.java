/*
 * RTManager sets useRTFormatting and manager when it registers the editor, and it is told of this
 * editor again whenever the editor gains focus. Images travel as one string, the file path.
 * imageDrawable turns the path into a drawable when HTML is loaded or an image is inserted. The
 * ImageSpan keeps it as its source, so toHtml writes it into the img tag and getRichText collects
 * it again.
 */
package me.twig.rte.rteditor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.widget.EditText;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import me.twig.rte.rteditor.api.format.RTFormat;
import me.twig.rte.rteditor.api.format.RTHtml;
import me.twig.rte.rteditor.api.format.RTText;
import me.twig.rte.rteditor.api.media.RTImage;

/**
 * An EditText that holds rich text: with rich-text editing on, its content is read and written as
 * HTML (android.text.Html) and the formatting lives in spans; images are ImageSpans whose source
 * is the image file's path. With it off, the content is plain text.
 */
public class RTEditText extends EditText {

    private static final int MAX_IMAGE_SIDE = 1024;

    /**
     * Package-private so that RTManager can set both on registration. useRTFormatting also decides
     * whether getText(RTFormat) returns HTML.
     */
    boolean useRTFormatting;
    RTManager manager;

    private final Html.ImageGetter imageGetter = new Html.ImageGetter() {
        @Override
        public Drawable getDrawable(String source) {
            // Html.fromHtml calls this with each img tag's src, which this editor treats as a file
            // path.
            return imageDrawable(source);
        }
    };

    public RTEditText(Context context) {
        super(context);
    }

    public RTEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Turns rich-text editing on or off and sets the content: HTML when on, plain text when off.
     */
    public void setRichTextEditing(boolean useRTFormatting, String content) {
        this.useRTFormatting = useRTFormatting;
        if (content == null) {
            setText("");
        } else if (useRTFormatting) {
            SpannableStringBuilder text = new SpannableStringBuilder(Html.fromHtml(content, imageGetter, null));
            // Html ends each block with line breaks; they would pile up on each round trip.
            while (text.length() > 0 && text.charAt(text.length() - 1) == '\n') {
                text.delete(text.length() - 1, text.length());
            }
            setText(text);
        } else {
            setText(content);
        }
    }

    /**
     * The content as HTML when rich-text editing is on, else as plain text.
     */
    public String getText(RTFormat format) {
        Editable text = getText();
        if (!useRTFormatting) {
            return text.toString();
        }
        // Bullet lists are written as ul/li only paragraph by paragraph.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? Html.toHtml(text, Html.TO_HTML_PARAGRAPH_LINES_INDIVIDUAL) : Html.toHtml(text);
    }

    /**
     * The rich text with the image files that it shows; images whose source is no file on the
     * device (a remote address not yet downloaded) are not among them.
     */
    public RTText getRichText(RTFormat format) {
        List<RTImage> images = new ArrayList<>();
        Editable text = getText();
        for (ImageSpan span : text.getSpans(0, text.length(), ImageSpan.class)) {
            // isFile is false for a missing path as well as for a remote address.
            if (span.getSource() != null && new File(span.getSource()).isFile()) {
                images.add(new RTImage(span.getSource()));
            }
        }
        return new RTHtml(images);
    }

    /**
     * Puts the image in place of the selection.
     */
    void insertImage(RTImage image) {
        String path = image.getFilePath(RTFormat.HTML);
        Drawable drawable = imageDrawable(path);
        if (drawable == null) {
            return;
        }
        // The object replacement character is the single character the ImageSpan covers.
        SpannableStringBuilder imageText = new SpannableStringBuilder("\uFFFC");
        imageText.setSpan(new ImageSpan(drawable, path), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // A selection of -1, meaning none, becomes the start of the text.
        int start = Math.max(0, getSelectionStart());
        int end = Math.max(start, getSelectionEnd());
        getText().replace(start, end, imageText);
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        if (focused && manager != null) {
            // This is how toolbar buttons find the editor to work on.
            manager.setActiveEditor(this);
        }
    }

    /**
     * The image file as a drawable no wider than half the screen; null when it can't be read.
     */
    private Drawable imageDrawable(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = 1;
        // Halves until the longest side is at most 1024. For a path that is no image the bounds
        // stay -1, the sample stays 1 and the decode returns null.
        while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_IMAGE_SIDE) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }
        Drawable drawable = new BitmapDrawable(getResources(), bitmap);
        // The width is capped at half the screen and the height keeps the ratio, so 1000x500 on a
        // 1080-pixel screen gives 540x270. Math.max guards the division.
        int width = Math.min(bitmap.getWidth(), getResources().getDisplayMetrics().widthPixels / 2);
        drawable.setBounds(0, 0, width, bitmap.getHeight() * width / Math.max(1, bitmap.getWidth()));
        return drawable;
    }
}
