/*
 * Draws its image as a filled circle, with an optional border ring, by painting through a
 * BitmapShader instead of the normal ImageView drawing. Each change of size, image or border
 * rebuilds the shader through updateShader. That call scales the bitmap to cover the view, centres
 * it, and redraws. The drawable must be a BitmapDrawable, since updateShader casts it to one.
 */
package com.velvevan.dmt.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

public class CirclePhotoDmt extends AppCompatImageView {
	private Paint fillPaint = new Paint();// 填充画笔
	private Paint borderPaint = new Paint();// 描边画笔
	private float radius;// 半径
	private int bitmapWidth;// 位图宽
	private int bitmapHeight;// 位图高
	private Bitmap bitmap;// 位图
	private BitmapShader shader;// 渲染
	Matrix matrix = new Matrix();// 矩阵
	private int borderWidth = 0;// 边框宽度
	private int borderColor = 0xFFFF0000;// 边框颜色

	public CirclePhotoDmt(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Recomputing here matters because an image set before layout sees a width and height of
		// zero, which gives a zero radius until the real size arrives.
		super.onSizeChanged(w, h, oldw, oldh);
		updateShader();
	}

	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
		updateShader();
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		updateShader();
	}

	public void setBorderWidth(int width) {
		this.borderWidth = width;
		updateShader();
	}

	public void setBorderColor(int borderColor) {
		this.borderColor = borderColor;
		updateShader();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawCircle(getWidth() / 2, getHeight() / 2, radius, fillPaint);// 画背景
		// A stroke is centred on its path, so drawing at the radius minus half the border width
		// keeps the ring inside the fill: with radius 50 and width 4 the ring spans 46 to 50.
		if (borderWidth != 0)
			// 画描边，如果有的话
			canvas.drawCircle(getWidth() / 2, getHeight() / 2, radius - borderWidth / 2, borderPaint);
	}

	private void updateShader() {
		// 有图片时获取位图，否则不处理
		if (this.getDrawable() != null) {
			this.bitmap = ((BitmapDrawable) this.getDrawable()).getBitmap();
		} else {
			return;
		}
		shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		fillPaint.setAntiAlias(true);// 抗锯齿
		fillPaint.setDither(true);// 抗抖动
		fillPaint.setShader(shader);// 使用渲染

		// 描边画笔初始化
		borderPaint.setStyle(Paint.Style.STROKE);// 设置描边
		borderPaint.setAntiAlias(true);// 抗锯齿
		borderPaint.setDither(true);// 抗抖动
		borderPaint.setColor(borderColor);// 设置边框颜色
		borderPaint.setStrokeWidth(borderWidth);// 设置边框宽度

		// 给出位图宽高、显示区域宽高、半径，方便后续操作
		this.bitmapWidth = bitmap.getWidth();
		this.bitmapHeight = bitmap.getHeight();
		// Integer halves of the view size: a 101 by 80 view gives a radius of 40.
		this.radius = Math.min(getWidth() / 2, getHeight() / 2);
		updateMatrix();
		invalidate();
	}

	private void updateMatrix() {
		matrix.set(null);
		float dx = 0;
		float dy = 0;
		float scale = 1.0f;// 缩放的基数
		// Cross-multiplying compares aspect ratios without division. A 200x100 bitmap in a 100x100
		// view gives 20000 > 10000, so scale = 100/100 = 1 and dx = (100 - 200) * 0.5 = -50, which
		// crops 50 pixels from each side.
		if (bitmapWidth * this.getHeight() > this.getWidth() * bitmapHeight) {// 位图比显示区域更宽时，按高度缩放
			scale = (float) this.getHeight() / bitmapHeight;// 缩放的系数
			dx = (this.getWidth() - bitmapWidth * scale) * 0.5f;// 水平居中的偏移
		} else {
			scale = (float) this.getWidth() / bitmapWidth;
			dy = (this.getHeight() - bitmapHeight * scale) * 0.5f;
		}

		// shader的本地矩阵设置缩放
		matrix.setScale(scale, scale);
		// 偏移
		matrix.postTranslate(dx, dy);
		shader.setLocalMatrix(matrix);
	}
}
