/*
 * Draws text with an outline: each draw first paints the text in stroke style, using the
 * configured colour and width, then lets the normal text drawing fill it in on top. Stroke colour
 * and width come from the StrokedFontAttr attributes, defaulting to black and 0. A second plain
 * TextView is kept in step, receiving this view's text, layout params, measure specs and bounds.
 */
package com.privador.library.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import com.nanjg.nfgy.R;

public class StrokeTextView extends AppCompatTextView
{


	// 描边颜色
	private int mStrokeColor;
	// 描边宽度
	private int mStrokeWidth;
	private TextPaint strokePaint;
	private TextView outlineTextView = null;

	/**
	 * Skips init, so the stroke colour stays 0, which is fully transparent, and the width stays 0.
	 */
	public StrokeTextView(Context context)
	{
		super(context);
		outlineTextView = new TextView(context);
	}

	public StrokeTextView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(context, attrs,0);
	}

	public StrokeTextView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init(context, attrs, defStyle);
	}

	private void init(Context context, @Nullable AttributeSet attrs, int defStyleAttr)
	{
		outlineTextView = new TextView(context, attrs, defStyleAttr);

		if (attrs != null)
		{
			TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.StrokedFontAttr);
			mStrokeColor = arr.getColor(R.styleable.StrokedFontAttr_StrokeColor, Color.BLACK);
			// Rounded to whole pixels. A width of 0 makes Paint draw a one-pixel hairline.
			mStrokeWidth = arr.getDimensionPixelSize(R.styleable.StrokedFontAttr_StrokeWidth, 0);
			arr.recycle();
		}

	}

	@Override
	public void onDraw(Canvas canvas)
	{
		// Created lazily on the first draw, then reused with its settings overwritten on each
		// draw.
		if (strokePaint == null)
			strokePaint = new TextPaint();

		Paint textPaint = this.getPaint();

		// Copied on every draw so the outline follows later changes to text size, typeface, flags and
		// alpha.
		strokePaint.setTextSize(textPaint.getTextSize());
		strokePaint.setFlags(textPaint.getFlags());
		strokePaint.setAlpha(textPaint.getAlpha());
		strokePaint.setTypeface(textPaint.getTypeface());

		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setColor(mStrokeColor);
		strokePaint.setStrokeWidth(mStrokeWidth);

		String outlineText = this.getText().toString();
		// Centres on the full view width using the stroked text's measure; for a 300 px view and
		// 120 px of text, drawX is 90. Padding and gravity are not used, so the outline lines up
		// with the fill only when the fill is also centred on one line.
		float drawX = (getWidth() - strokePaint.measureText(outlineText)) / 2;
		// Baseline of the first line of the laid-out text.
		float drawY = getBaseline();
		canvas.drawText(outlineText, drawX, drawY, strokePaint); // 描文字边


		// Drawn after the stroke so the fill covers the stroke's inner half, leaving the outer
		// half as the visible outline.
		super.onDraw(canvas);

	}

	@Override

	public void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		outlineTextView.layout(left, top, right, bottom);
	}

	@Override

	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		CharSequence curText = outlineTextView.getText();
		// Compared with equals, so the copy is updated and a redraw posted only when the text has
		// changed.
		if (curText == null || !curText.equals(this.getText())) {
			outlineTextView.setText(this.getText());
			postInvalidate();

		}

		outlineTextView.measure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	public void setLayoutParams(ViewGroup.LayoutParams params) {

		super.setLayoutParams(params);
		outlineTextView.setLayoutParams(params);

	}

}
