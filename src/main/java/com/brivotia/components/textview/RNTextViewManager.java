/*
 * Registers MyTextView with React Native as "RNTextView". It reuses the stock text view manager
 * but creates MyTextView instances and adds props for text, selectability, alignment, font and the
 * share label. Text updates from the layout pass arrive through updateExtraData. That method keeps
 * the view's current text, takes padding and layout settings from the update, then marks the view
 * initialised so later font changes resend its size. Both custom events are exported as bubbling
 * events under JS prop names matching the event names.
 */
package com.brivotia.components.textview;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.text.SpannableString;
import android.util.Log;
import android.view.View;

import androidx.annotation.Nullable;

import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.facebook.react.views.text.ReactFontManager;
import com.facebook.react.views.text.ReactTextUpdate;
import com.facebook.react.views.text.ReactTextView;
import com.facebook.react.views.text.ReactTextViewManager;
import com.facebook.react.views.text.TextInlineImageSpan;

import java.util.Map;

public class RNTextViewManager extends ReactTextViewManager {
  public static final String REACT_CLASS = "RNTextView";


  @ReactProp(name = "text")
  public void setText(MyTextView view, @Nullable String text) {
    // Sets the plain string straight on the TextView, without a ReactTextUpdate.
    view.setText(text);
  }

  @ReactProp(name = "selectable")
  public void setSelectable(MyTextView view, Boolean selectable) {
    view.setTextIsSelectable(selectable);
  }

  @ReactProp(name = "textAlign")
  public void setTextAlign(MyTextView view, String align) {
    // Alignment is applied only on API 17 and above. "left", and a prop removed or set to null,
    // align to the start again; unknown values leave the current alignment as it is.
    switch (align == null ? "left" : align.toLowerCase()) {
      case "left":
      {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
          // VIEW_START means left in left-to-right layouts and right in right-to-left layouts.
          view.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
        }
      }
      break;
      case "center":
      {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
          view.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        }
      }
      break;
      case "right":
      {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
          // VIEW_END puts text on the right in left-to-right layouts and on the left in
          // right-to-left ones.
          view.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_END);
        }
      }
    }
  }

  @ReactProp(name = "font")
  public void setFont(MyTextView view, ReadableMap font) {
      Log.i("RNTextView", "setFont: " + font);
    if (font.hasKey("fontSize")) {
      // The size is read as an integer, and setTextSize treats it as scaled pixels (sp).
      int fontSize = font.getInt("fontSize");
      view.setTextSize(fontSize);
    }
    if (font.hasKey("fontFamily")) {
      String fontFamily = font.getString("fontFamily");

      // Keeps the current bold or italic style when the family changes, or uses style 0 (normal)
      // if there is no typeface. ReactFontManager then resolves the family in that style from the
      // app's assets.
      int fontStyle = 0;
      if (view.getTypeface() != null) {
        fontStyle = view.getTypeface().getStyle();
      }
      Typeface typeface = ReactFontManager.getInstance().getTypeface(fontFamily, fontStyle, view.getContext().getAssets());
      view.setTypeface(typeface);
    }
    // A size or family change can change the text layout, so its size is sent again. Before the
    // first text update this is skipped. The colour change below does not affect size.
    if(view.initFinished) {
        view.reactSizeChanged();
    }

    if(font.hasKey("color")) {
      String color = font.getString("color");
      // Color.parseColor takes "#RRGGBB", "#AARRGGBB" or a colour name, and throws
      // IllegalArgumentException for anything else.
      int col = Color.parseColor(color);
      view.setTextColor(col);
    }
  }


  @ReactProp(name = "shareContent")
  public void setShareContent(MyTextView view, String shareContent) {
    view.setShareContent(shareContent);
  }

  @Override
  public MyTextView createViewInstance(ThemedReactContext context) {
    // Creating MyTextView here is what lets the prop setters above take MyTextView as their view
    // type.
    MyTextView textView = new MyTextView(context);
    return textView;
  }

  @Override
  public void updateExtraData(ReactTextView view, Object extraData) {
      // The update's own text is not used. The view's current text, set by the "text" prop, is
      // wrapped again so the update only brings the event counter, image flag, padding, alignment,
      // break strategy and justification.
      ReactTextUpdate newReactTextUpdate = (ReactTextUpdate) extraData;
      ReactTextUpdate mReactTextUpdate = new ReactTextUpdate(
              new SpannableString(view.getText()),
              newReactTextUpdate.getJsEventCounter(), // eventCounter
              newReactTextUpdate.containsImages(), // containsImages
              newReactTextUpdate.getPaddingLeft(), // paddingLeft
              newReactTextUpdate.getPaddingTop(), // paddingTop
              newReactTextUpdate.getPaddingRight(), // paddingRight
              newReactTextUpdate.getPaddingBottom(), // paddingBottom
              newReactTextUpdate.getTextAlign(), // textAlign
              newReactTextUpdate.getTextBreakStrategy(),
              newReactTextUpdate.getJustificationMode() // justificationMode
      );


      // Inline image spans are updated against this view before the text is set on it.
      if (mReactTextUpdate.containsImages()) {
          // this is needed to support ImageSpans
          TextInlineImageSpan.possiblyUpdateInlineImageSpans(mReactTextUpdate.getText(), view);
      }

      view.setText(mReactTextUpdate);

      ((MyTextView)view).initFinished = true;
  }

  @Override
  public Map getExportedCustomBubblingEventTypeConstants() {
    // The "bubbled" registration name lets JS listen to each event through a prop of the same
    // name, onReactSetFrame or onShareClick.
    return MapBuilder.builder()
            .put(
                    "onReactSetFrame",
                    MapBuilder.of(
                            "phasedRegistrationNames",
                            MapBuilder.of("bubbled", "onReactSetFrame")))
            .put(
                    "onShareClick",
                    MapBuilder.of(
                            "phasedRegistrationNames",
                            MapBuilder.of("bubbled", "onShareClick")))
            .build();
  }

  @Override
  public String getName() {
    // JavaScript must look the component up by this name.
    return REACT_CLASS;
  }


}
