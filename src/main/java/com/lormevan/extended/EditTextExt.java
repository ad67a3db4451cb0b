package com.lormevan.extended;

import android.content.Context;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

/**
 * EditText that keeps the TextWatchers added to it, so that setTextIgnoreListener can set the
 * text without firing them. Twin of SpinnerExt.setSelectionIgnoreListener.
 */
public class EditTextExt extends EditText {

    private List<TextWatcher> textWatchers;

    public EditTextExt(Context context) {
        super(context);
    }
    public EditTextExt(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public EditTextExt(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The list is made here, not in a field initialiser, because the super constructor may
     * already add watchers.
     */
    @Override
    public void addTextChangedListener(TextWatcher watcher) {
        if (textWatchers == null) {
            textWatchers = new ArrayList<>();
        }
        textWatchers.add(watcher);
        super.addTextChangedListener(watcher);
    }

    @Override
    public void removeTextChangedListener(TextWatcher watcher) {
        if (textWatchers != null) {
            textWatchers.remove(watcher);
        }
        super.removeTextChangedListener(watcher);
    }

    /**
     * The watchers are detached only for the setText call and then put back in their order.
     */
    public void setTextIgnoreListener(String text) {
        List<TextWatcher> watchers = textWatchers == null ? new ArrayList<TextWatcher>() : new ArrayList<>(textWatchers);
        for (TextWatcher watcher : watchers) {
            super.removeTextChangedListener(watcher);
        }
        setText(text);
        for (TextWatcher watcher : watchers) {
            super.addTextChangedListener(watcher);
        }
    }
}
