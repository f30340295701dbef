/*
 * Extends React Native's text view with a selection menu that offers only Copy and a Share item
 * whose label can be set. Choosing Share sends the selected text to JavaScript as an
 * "onShareClick" event. Whenever the view's size changes, it reports the width and height of its
 * text layout in dp as "onReactSetFrame". The manager sets the share label and switches on
 * initFinished after the first text update.
 */
package com.brivotia.components.textview;

import android.content.Context;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.events.RCTEventEmitter;
import com.facebook.react.views.text.ReactTextUpdate;
import com.facebook.react.views.text.ReactTextView;

public class MyTextView extends ReactTextView {
    private String mShareContent = "Share";
    /**
     * Set to true by the manager after its first text update; font changes send a size report only
     * once this is true.
     */
    public Boolean initFinished = false;
    public MyTextView(Context context) {
        super(context);
        setIncludeFontPadding(false);
        setCustomSelectionActionModeCallback(new ActionMode.Callback() {
            @Override
            public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
                // Returning true lets the selection action mode start.
                return true;
            }

            @Override
            public void onDestroyActionMode(ActionMode actionMode) {}

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                // The menu is rebuilt as two items, the system Copy at order 1 and Share with item
                // id 1 at order 2. Share is labelled with mShareContent as it stands when the mode
                // is prepared.
                menu.clear();
                menu.add(0, android.R.id.copy, 1, android.R.string.copy);
                menu.add(0, 1, 2, mShareContent);
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                // Only the Share item, id 1, is handled here. Returning false for Copy leaves that
                // item to the text view's own handling.
                if(item.getItemId() == 1) {
                    onShareClick(mode);
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public void setText(final ReactTextUpdate reactTextUpdate) {
        super.setText(reactTextUpdate);
    }

    public void setShareContent(final String shareContent) {
        this.mShareContent = shareContent;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        reactSizeChanged();
    }


    /**
     * Reports the layout's size, which excludes padding, not the view's size. If no layout exists
     * yet, onPreDraw builds one before it is read.
     */
    public void reactSizeChanged() {
        if(this.getLayout() == null) {
            onPreDraw();
        }
        WritableMap event = Arguments.createMap();
        float w = this.getLayout().getWidth();
        float h = this.getLayout().getHeight();
        event.putDouble("width", convertPixelsToDp(w));
        event.putDouble("height", convertPixelsToDp(h));
        ((ReactContext)getContext()).getJSModule(RCTEventEmitter.class).receiveEvent(
                getId(),
                "onReactSetFrame",
                event
        );
    }

    private void onShareClick(final ActionMode mode) {
        int min = 0;
        final int selStart = getSelectionStart();
        final int selEnd = getSelectionEnd();

        // The selection can end before it starts when made backwards, and a missing selection
        // gives -1. Ordering and clamping handle both: start 7 and end 3 give subSequence(3, 7),
        // and two -1 values give an empty string.
        min = Math.max(0, Math.min(selStart, selEnd));
        int max = Math.max(0, Math.max(selStart, selEnd));
        CharSequence selectedText = getText().subSequence(min, max);

        // Closes the selection menu before the event is sent to JS.
        mode.finish();

        WritableMap map = Arguments.createMap();
        String string = selectedText.toString();
        map.putString("selected", string);
        ((ReactContext)getContext())
                .getJSModule(RCTEventEmitter.class)
                .receiveEvent(this.getId(), "onShareClick", map);
    }

    public float convertPixelsToDp(float px) {
        // densityDpi / 160 is the number of pixels per dp; at 480 dpi it is 3, so 300 px becomes
        // 100 dp.
        float result = px / (getContext().getResources().getDisplayMetrics().densityDpi / 160f);
        return result;
    }
}
