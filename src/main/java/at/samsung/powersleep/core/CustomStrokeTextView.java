package at.samsung.powersleep.core;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView that draws a stroke and shadow behind the text
 */
public class CustomStrokeTextView extends TextView {

	private int mGlowColor=Color.parseColor ("#80000000");
	private int mTextColorFill=Color.WHITE;
	private int mShadowRadius=0;
	private int mStrokeWidth=0;
	private boolean mDrawing=false;

	/**
	 * TextView with a "glow" around the text
	 * @param context application context
	 */
	public CustomStrokeTextView(Context context) {
	
		super(context);
	}

	/**
	 * TextView with a "glow" around the text
	 * @param context application context
	 * @param attrs attribute set
	 */
	
	public CustomStrokeTextView(Context context, AttributeSet attrs) {
	
		super(context, attrs);
	}

	/**
	 * TextView with a "glow" around the text
	 * @param context application context
	 * @param attrs attribute set
	 * @param defStyle default style
	 */
	
	public CustomStrokeTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Sets textcolor with stroke. This way it looks like glowing.
	 * @param canvas canvas
	 */
	
	protected void onDraw(Canvas canvas) {

		TextPaint textPaint = getPaint();
		
		// The text is drawn twice with the same paint: first as a rounded stroke with a shadow,
		// then filled on top. The fill covers the inner half of the stroke, so only the outer edge
		// and the shadow show. The base draw paints in the text colour, so each pass sets that;
		// the redraw it asks for is skipped while drawing.
		mDrawing=true;
		textPaint.setStyle(Paint.Style.STROKE);
		textPaint.setStrokeJoin(Paint.Join.ROUND);
		textPaint.setStrokeMiter(10);
		setTextColor(mGlowColor);
		textPaint.setStrokeWidth(mStrokeWidth);
		textPaint.setShadowLayer(mShadowRadius, 0, 0, Color.parseColor("#377D9D"));
		super.onDraw(canvas);
		
		
		// The shadow layer set for the stroke pass stays on the paint, so the fill pass is drawn
		// with the same shadow.
		textPaint.setStyle(Paint.Style.FILL);
		setTextColor(mTextColorFill);
		super.onDraw(canvas);
		mDrawing=false;
	}

	@Override
	public void invalidate() {
		if(!mDrawing){
			super.invalidate();
		}
	}
	
	/**
	 * Customize the gradient around the text.
	 * @param color of gradient
	 * @param colorText color of text
	 * @param shadowRadius size
	 * @param strokeWidth size
	 */

	public void setTextColorGlow(int color,int colorText,int shadowRadius,int strokeWidth){
		mGlowColor=color;
		mTextColorFill=colorText;
		mShadowRadius=shadowRadius;
		mStrokeWidth=strokeWidth;
		invalidate();
	
	}
}
