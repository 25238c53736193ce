// Stand-in for LineHeightEditText (com.hanks): a plain EditText; the app uses only EditText API.
package com.hanks.lineheightedittext;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class LineHeightEditText extends EditText {
    public LineHeightEditText(Context context) {
        super(context);
    }

    public LineHeightEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
