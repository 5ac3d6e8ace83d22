/*
 * Text screen with an input, a row of colour swatches built from COLORS and an opacity slider.
 * Done renders the text once into a tightly sized new bitmap in AppState.editBitmap. It passes the
 * slider's raw progress separately in AppState.fillColor, while the bitmap itself is drawn fully
 * opaque.
 */
package platinum.app.diwaliphotoeditor.aa.Activities;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import platinum.app.diwaliphotoeditor.R;
import platinum.app.diwaliphotoeditor.aa.Utilities.AppState;

/**
 * Takes the text, its colour and its opacity. Done draws the text into AppState.editBitmap, puts
 * the opacity (0 to 255) in AppState.fillColor and returns RESULT_OK.
 */
public class AddTextActivity extends Activity implements View.OnClickListener {
    private static final int[] COLORS = {Color.WHITE, Color.YELLOW, 0xFFFF9800, Color.RED, Color.MAGENTA, Color.GREEN, Color.CYAN, Color.BLACK};
    private EditText textInput;
    private SeekBar opacityBar;
    private int textColor = COLORS[0];

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_add_text);
        textInput = (EditText) findViewById(R.id.et_text);
        opacityBar = (SeekBar) findViewById(R.id.seek_opacity);
        textInput.setTextColor(textColor);
        LinearLayout colors = (LinearLayout) findViewById(R.id.ll_colors);
        // Equal weights split the row evenly among the swatches; each tap sets both the colour
        // used for rendering and the input's preview colour.
        for (final int color : COLORS) {
            View swatch = new View(this);
            swatch.setBackgroundColor(color);
            swatch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    textColor = color;
                    textInput.setTextColor(color);
                }
            });
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
            params.setMargins(4, 4, 4, 4);
            colors.addView(swatch, params);
        }
        findViewById(R.id.btn_text_done).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        String text = textInput.getText().toString();
        // Text of only whitespace is rejected too, since it would render nothing visible.
        if (TextUtils.isEmpty(text.trim())) {
            Toast.makeText(this, "Please enter some text", Toast.LENGTH_SHORT).show();
            return;
        }
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(textColor);
        // 40 dp in pixels: at a density of 2 that is 80 px.
        paint.setTextSize(40 * getResources().getDisplayMetrics().density);
        Rect bounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), bounds);
        // Leaves four pixels of margin on each side of the measured glyphs, and max(1, ...) keeps
        // createBitmap from getting a zero size.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, bounds.width() + 8), Math.max(1, bounds.height() + 8), Bitmap.Config.ARGB_8888);
        // drawText takes the baseline and the bounds are measured from it, so shifting by -left
        // and -top puts the glyphs' top-left at (4, 4). For example, bounds left 2, top -30, right
        // 102 and bottom 8 give a 108x46 bitmap and a draw at (2, 34).
        new Canvas(bitmap).drawText(text, 4 - bounds.left, 4 - bounds.top, paint);
        AppState.editBitmap = bitmap;
        AppState.fillColor = opacityBar.getProgress();
        setResult(RESULT_OK);
        finish();
    }
}
