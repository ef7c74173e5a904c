/*
 * Turns emoticon text codes into inline images. A static table pairs each code with a large and a
 * small drawable. textWithSmiles scans a string for every code and covers each match with an
 * ImageSpan, using the application stored statically by whichever constructor ran last. An
 * instance bound to an EditText inserts a chosen emoticon at the cursor as its code under an
 * image. As the text watcher, it deletes a whole code when an edit touches any part of its image.
 */
package ru.raldevan.android.Helper;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

import ru.raldevan.android.Api.Model.Emoticon;
import ru.raldevan.android.RaldevanApp;
import ru.raldevan.android.R;

public class EmoticonsHelper implements TextWatcher {

    /**
     * Static and assigned by every constructor, so textWithSmiles shows images only after some
     * helper has been created; before that it returns the text unchanged.
     */
    private static RaldevanApp app;
    public static final String TAG = "EmotionsHelper";
    /**
     * Filled on first use by getEmoticons and shared by every caller.
     */
    private static List<Emoticon> emoticons = new ArrayList<>();

    public EmoticonsHelper(Context context) {
        app = (RaldevanApp) context.getApplicationContext();
    }

    public EmoticonsHelper(EditText editor, Context context) {
        this.app = (RaldevanApp) context.getApplicationContext();
        mEditor = editor;
        mEditor.addTextChangedListener(this);
    }

    /**
     * Spans marked by beforeTextChanged and handled, then cleared, in afterTextChanged.
     */
    final private ArrayList<ImageSpan> mEmoticonsToRemove = new ArrayList<ImageSpan>();

    private EditText mEditor;

    /**
     * Builds the table only while it is empty, so the entries are added once; textWithSmiles
     * handles the codes in this order.
     */
    public static List<Emoticon> getEmoticons() {
        if (emoticons.size() == 0) {
            emoticons.add(new Emoticon(R.drawable.smile_big1, R.drawable.smile1, "8-)"));
            emoticons.add(new Emoticon(R.drawable.smile_big2, R.drawable.smile2, "@--"));
            emoticons.add(new Emoticon(R.drawable.smile_big3, R.drawable.smile3, "!/)"));
            emoticons.add(new Emoticon(R.drawable.smile_big4, R.drawable.smile4, "(:P"));
            emoticons.add(new Emoticon(R.drawable.smile_big5, R.drawable.smile5, "(J)"));
            emoticons.add(new Emoticon(R.drawable.smile_big6, R.drawable.smile6, ":-B"));
            emoticons.add(new Emoticon(R.drawable.smile_big7, R.drawable.smile7, ":))"));
            emoticons.add(new Emoticon(R.drawable.smile_big8, R.drawable.smile8, ":)"));
            emoticons.add(new Emoticon(R.drawable.smile_big9, R.drawable.smile9, "X("));
            emoticons.add(new Emoticon(R.drawable.smile_big10, R.drawable.smile10, "='("));
            emoticons.add(new Emoticon(R.drawable.smile_big11, R.drawable.smile11, "=("));
            emoticons.add(new Emoticon(R.drawable.smile_big12, R.drawable.smile12, ":-/"));
            emoticons.add(new Emoticon(R.drawable.smile_big13, R.drawable.smile13, ":'|"));
            emoticons.add(new Emoticon(R.drawable.smile_big14, R.drawable.smile14, ":X"));
            emoticons.add(new Emoticon(R.drawable.smile_big15, R.drawable.smile15, ";)"));
            emoticons.add(new Emoticon(R.drawable.smile_big16, R.drawable.smile16, ":bd"));
            emoticons.add(new Emoticon(R.drawable.smile_big17, R.drawable.smile17, "0:)"));
            emoticons.add(new Emoticon(R.drawable.smile_big18, R.drawable.smile18, "B-)"));
            emoticons.add(new Emoticon(R.drawable.smile_big19, R.drawable.smile19, "(:)"));
            emoticons.add(new Emoticon(R.drawable.smile_big20, R.drawable.smile20, "(:$"));
        }
        return emoticons;
    }

    /**
     * Codes are searched in list order, and each search resumes right after the previous match, so
     * matches of one code never overlap. Example: "a:)b:)" gets ":)" images over 1-3 and 4-6.
     */
    public static Spannable textWithSmiles(String value) {
        Spannable wordtoSpan = new SpannableString(value);
        if (app == null || app.getResources() == null) {
            return wordtoSpan;
        }
        Resources res = app.getResources();

        for (Emoticon emoticon : getEmoticons()) {
            int index = 0;
            while (index != -1) {
                index = value.indexOf(emoticon.text, index);
                if (index != -1) {
                    // A longer code takes the place of the shorter ones inside it (":)" in "0:)"),
                    // and a code inside or across one already shown is left as text.
                    int end = index + emoticon.text.length();
                    for (ImageSpan inner : wordtoSpan.getSpans(index, end, ImageSpan.class))
                        if (wordtoSpan.getSpanStart(inner) >= index && wordtoSpan.getSpanEnd(inner) <= end) wordtoSpan.removeSpan(inner);
                    if (wordtoSpan.getSpans(index, end, ImageSpan.class).length == 0) {
                        // The small drawable is used inline, and its bounds are set to its
                        // intrinsic size because ImageSpan draws within the drawable's bounds.
                        Drawable d = res.getDrawable(emoticon.resIdSmall);
                        d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
                        ImageSpan span = new ImageSpan(d, ImageSpan.ALIGN_BOTTOM);
                        wordtoSpan.setSpan(span, index, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    index += emoticon.text.length();
                }
            }
        }
        return wordtoSpan;
    }

    /**
     * Replaces the current selection with the code, or inserts it at the cursor when start equals
     * end, then covers exactly those characters with the image, so the underlying text stays the
     * plain code.
     */
    public void insert(String smiley, int resource) {
        Drawable d = mEditor.getResources().getDrawable(resource);
        d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());

        ImageSpan span = new ImageSpan(d, ImageSpan.ALIGN_BOTTOM);
        int startIndexOfNextSmiley = mEditor.getSelectionStart();
        int endIndexOfNextSmiley = mEditor.getSelectionEnd();

        Editable message = mEditor.getEditableText();

        message.replace(startIndexOfNextSmiley, endIndexOfNextSmiley, smiley);
        message.setSpan(span, startIndexOfNextSmiley, startIndexOfNextSmiley + smiley.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * Runs before count characters from start are replaced. A pure insertion has count 0 and marks
     * nothing. Otherwise every image sharing a character with the range is marked, e.g. removing
     * one character of ":-B" marks its span.
     */
    public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
        if (count > 0) {
            final int end = start + count;
            final Editable message = mEditor.getEditableText();
            final ImageSpan list[] = message.getSpans(start, end, ImageSpan.class);

            for (ImageSpan span : list) {
                final int spanStart = message.getSpanStart(span);
                final int spanEnd = message.getSpanEnd(span);
                // getSpans may also return spans that only touch the range edges; this strict test
                // keeps only spans that share at least one character with it.
                if ((spanStart < end) && (spanEnd > start)) {
                    mEmoticonsToRemove.add(span);
                }
            }
        }
    }

    public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
    }

    /**
     * Removes each marked span and deletes what is left of its code, so a partly erased emoticon
     * disappears whole. Example: backspace on ":-B" leaves the span over ":-", and both characters
     * are then deleted. A span whose text is already gone has start equal to end, so nothing is
     * deleted for it.
     */
    public void afterTextChanged(final Editable text) {
        final Editable message = mEditor.getEditableText();

        for (ImageSpan span : mEmoticonsToRemove) {
            final int start = message.getSpanStart(span);
            final int end = message.getSpanEnd(span);

            message.removeSpan(span);

            if (start != end) {
                message.delete(start, end);
            }
        }
        // Emptied so the same spans are not handled again on the next edit.
        mEmoticonsToRemove.clear();
    }

}
