package com.belmenex.childrensapp.uistytle;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.belmenex.childrensapp.util.RandomUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 验证码视图：把codes中的字逐个画在等宽的格子里
 */
public class CodeView extends View {

	public List<String> codes = new ArrayList<String>();
	/** 当前颜色 */
	public int color = 0;
	/** 固定颜色，0表示每次随机 */
	public int fixedColor = 0;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CodeView(Context context) {
		super(context);
	}

	public CodeView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setCode(List<String> codes) {
		if (fixedColor == 0) {
			color = RandomUtil.randomColor();
		} else {
			color = fixedColor;
		}
		this.codes = codes;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (codes == null || codes.isEmpty()) {
			return;
		}
		float cellWidth = (float) getWidth() / codes.size();
		paint.setColor(color);
		paint.setTextSize(Math.min(cellWidth, getHeight()) * 0.7f);
		paint.setTextAlign(Paint.Align.CENTER);
		// Baseline that centres the glyphs vertically.
		float baseline = getHeight() / 2f - (paint.descent() + paint.ascent()) / 2f;
		for (int i = 0; i < codes.size(); i++) {
			canvas.drawText(codes.get(i), cellWidth * i + cellWidth / 2f, baseline, paint);
		}
	}
}
