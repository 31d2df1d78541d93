/*
 * Holds one toolbar container and the current editor for a screen. onEffect edits the spans of the
 * active editor's Editable directly. The image effect instead goes through the RTApi proxy to
 * another activity and inserts the picked file when the result arrives. Register the toolbar
 * before the editors, because registerToolbar hides the container, so a toolbar registered after a
 * rich-text editor stays hidden.
 */
package me.twig.rte.rteditor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.Editable;
import android.text.Spanned;
import android.text.style.BulletSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import me.twig.rte.rteditor.api.RTApi;
import me.twig.rte.rteditor.api.RTProxyImpl;
import me.twig.rte.rteditor.api.media.RTImage;
import me.twig.twigme.R;
import me.twig.twigme.logger.Log;
import me.twig.twigme.util.Utils;

/**
 * Joins the formatting toolbar to the editors of a screen: each toolbar button works on the
 * selection of the editor that had the focus last (or the first registered one). The toolbar's
 * container is hidden until a rich-text editor is registered.
 */
public class RTManager {

    /**
     * Effect codes for onEffect. newSpan and spansOf map the first four to span types.
     */
    static final int BOLD = 0;
    static final int ITALIC = 1;
    static final int UNDERLINE = 2;
    static final int BULLET = 3;
    static final int IMAGE = 4;

    private final RTApi rtApi;
    private ViewGroup toolbarContainer;
    private RTEditText activeEditor;

    public RTManager(RTApi rtApi, Bundle savedInstanceState) {
        this.rtApi = rtApi;
    }

    public void registerToolbar(ViewGroup toolbarContainer, RTToolbar toolbar) {
        this.toolbarContainer = toolbarContainer;
        toolbarContainer.setVisibility(View.GONE);
        toolbar.setManager(this);
    }

    public void registerEditor(RTEditText editor, boolean useRichTextEditing) {
        editor.manager = this;
        editor.useRTFormatting = useRichTextEditing;
        // The first registered editor is the target until another one gains focus.
        if (activeEditor == null) {
            activeEditor = editor;
        }
        if (useRichTextEditing && toolbarContainer != null) {
            toolbarContainer.setVisibility(View.VISIBLE);
        }
    }

    void setActiveEditor(RTEditText editor) {
        activeEditor = editor;
    }

    /**
     * A toolbar button: a style toggles on the selection, a bullet on the selected paragraphs, and
     * the image button opens the pickers.
     */
    void onEffect(int effect) {
        if (activeEditor == null || !activeEditor.useRTFormatting) {
            return;
        }
        if (effect == IMAGE) {
            pickImage(activeEditor);
            return;
        }
        Editable text = activeEditor.getText();
        // The selection may run backwards, so start and end are put in order.
        int start = Math.max(0, Math.min(activeEditor.getSelectionStart(), activeEditor.getSelectionEnd()));
        int end = Math.max(activeEditor.getSelectionStart(), activeEditor.getSelectionEnd());
        // A bullet covers whole paragraphs, and Html writes it as a list item only as such.
        int flags = Spanned.SPAN_EXCLUSIVE_INCLUSIVE;
        if (effect == BULLET) {
            // Widened to whole lines, since SPAN_PARAGRAPH spans must start and end at paragraph
            // boundaries or setSpan throws. In "ab\ncd\nef" with the cursor at 4, start is 3 and
            // end 6, covering "cd" and its line break.
            start = text.toString().lastIndexOf('\n', start - 1) + 1;
            int lineEnd = text.toString().indexOf('\n', end);
            end = lineEnd < 0 ? text.length() : lineEnd + 1;
            flags = Spanned.SPAN_PARAGRAPH;
        } else if (start == end) {
            return;
        }
        List<Object> spans = spansOf(effect, text, start, end);
        // If any span of this effect meets the range, the range loses the effect rather than
        // gaining it, even when only part of it was styled.
        if (spans.isEmpty()) {
            text.setSpan(newSpan(effect), start, end, flags);
            return;
        }
        // Toggled off: the spans keep the parts outside the selection.
        for (Object span : spans) {
            int spanStart = text.getSpanStart(span);
            int spanEnd = text.getSpanEnd(span);
            text.removeSpan(span);
            // Bold over 0 to 10 with 3 to 5 selected becomes bold over 0 to 3 and 5 to 10.
            if (spanStart < start) {
                text.setSpan(newSpan(effect), spanStart, start, flags);
            }
            if (spanEnd > end) {
                text.setSpan(newSpan(effect), end, spanEnd, flags);
            }
        }
    }

    private static Object newSpan(int effect) {
        switch (effect) {
            case BOLD:
                return new StyleSpan(Typeface.BOLD);
            case ITALIC:
                return new StyleSpan(Typeface.ITALIC);
            case UNDERLINE:
                return new UnderlineSpan();
            default:
                return new BulletSpan();
        }
    }

    private static List<Object> spansOf(int effect, Editable text, int start, int end) {
        List<Object> spans = new ArrayList<>();
        Class<?> type = effect == UNDERLINE ? UnderlineSpan.class : effect == BULLET ? BulletSpan.class : StyleSpan.class;
        for (Object span : text.getSpans(start, end, type)) {
            // Bold and italic share StyleSpan, so they are told apart by style. The other span
            // types pass as they are.
            if (!(span instanceof StyleSpan) || ((StyleSpan) span).getStyle() == (effect == BOLD ? Typeface.BOLD : Typeface.ITALIC)) {
                spans.add(span);
            }
        }
        return spans;
    }

    /**
     * Offers the gallery and document apps, and the camera writing into a new image file; the
     * picked image is copied into the editor's images and put in place of the selection.
     */
    private void pickImage(final RTEditText editor) {
        final File cameraFile = rtApi.getMediaFactory().newImageFile("jpg");
        Context context = rtApi.getContext();
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The authority must match a FileProvider declared for this package, or getUriForFile
        // throws. The camera gets a content URI with write permission instead of the file path.
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(context, context.getPackageName() + ".provider", cameraFile));
        cameraIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        Intent galleryIntent = new Intent(Intent.ACTION_GET_CONTENT);
        galleryIntent.setType("image/*");
        galleryIntent.addCategory(Intent.CATEGORY_OPENABLE);
        Intent chooser = Intent.createChooser(galleryIntent, context.getString(R.string.rte_pick_image));
        // Puts the camera beside the apps that answer the gallery intent, in the same chooser.
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{cameraIntent});
        rtApi.getProxy().startActivityForResult(chooser, new RTProxyImpl.ResultListener() {
            @Override
            public void onResult(int resultCode, Intent data) {
                if (resultCode != Activity.RESULT_OK) {
                    // The camera file was made before picking, so it is removed when nothing is
                    // picked.
                    cameraFile.delete();
                    return;
                }
                try {
                    // A picked document comes with a URI, which the media factory turns into an
                    // RTImage, so the unused camera file is removed. A result without a URI is
                    // taken as the camera's photo in cameraFile.
                    if (data != null && data.getData() != null) {
                        cameraFile.delete();
                        editor.insertImage(rtApi.getMediaFactory().createImage(data.getData()));
                    } else {
                        editor.insertImage(new RTImage(cameraFile.getAbsolutePath()));
                    }
                } catch (Exception e) {
                    Log.e("TwigMe", "Rich text image not added: " + e.getMessage());
                    Utils.showToast(editor.getContext(), null);
                }
            }
        });
    }
}
