/*
 * TextView that rewrites its own text with explicit line breaks so that each line fits the view's
 * inner width. It breaks at any character rather than at word boundaries. onMeasure runs the
 * rewrite only when both dimensions are exact and the view already has a size, because
 * autoSplitText measures against the current width. setAutoSplitEnabled(false) turns the rewrite
 * off.
 */
package com.pelrerex.hrbrid.common.views;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

public class AutoSplitTextView extends TextView {
  private boolean mEnabled = true;

  public AutoSplitTextView(Context context) {
    super(context);
  }

  public AutoSplitTextView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public AutoSplitTextView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  public void setAutoSplitEnabled(boolean enabled) {
    mEnabled = enabled;
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
    int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
    if (widthSpecMode == MeasureSpec.EXACTLY && heightSpecMode == MeasureSpec.EXACTLY &&
        getWidth() > 0 && getHeight() > 0 &&
        mEnabled) {
      String newText = autoSplitText(this);
      if (!TextUtils.isEmpty(newText)) {
        setText(newText);
      }
    }
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
  }

  private String autoSplitText(TextView textView) {
    String oldText = textView.getText().toString();
    Paint mTextPaint = textView.getPaint();
    float availableWidth = textView.getWidth() - textView.getPaddingLeft() - textView.getPaddingRight();
    StringBuilder newText = new StringBuilder();
    String[] arrLine = oldText.replaceAll("\r", "").split("\n");
    for (String line : arrLine) {
      float width = mTextPaint.measureText(line);
      if (width <= availableWidth) {
        newText.append(line);
      } else {
        width = 0;
        // Example: with 100 px available and each character 30 px wide, abcd adds up to 30, 60 and
        // 90, then 120 at d. A break is inserted there, the width resets, and --i retries d on the
        // new line, giving abc\nd.
        for (int i = 0; i != line.length(); ++i) {
          char ch = line.charAt(i);
          float charWidth = mTextPaint.measureText(String.valueOf(ch));
          width += charWidth;
          // a character wider than the line still goes on a line of its own
          if (width <= availableWidth || width == charWidth) {
            newText.append(ch);
          } else {
            newText.append("\n");
            width = 0;
            --i;
          }
        }
      }
      newText.append("\n");
    }
    // remove the \n
    if (!oldText.endsWith("\n")) {
      newText.deleteCharAt(newText.length() - 1);
    }
    return newText.toString();
  }
}
