/*
 * Builds a title bar by inflating apptitle_layout into this LinearLayout and keeping its parts in
 * a ViewHolder: a left icon, centre text, and a right area holding an icon and text. Clicks on the
 * left icon and on the whole right area go to listeners that may be set later, and do nothing
 * while none is set. The setters change icons, texts, background and visibility after inflation,
 * which every constructor performs.
 */
package com.velvevan.dmt.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velvevan.dmt.R;

/**
 * @ClassName AppTitle
 * @Description: 标题自定义View，包含左按钮（设置监听后方可响应点击），中间标题文字，右按钮（图标和文字，设置监听后方可响应点击）
 */
public class AppTitle extends LinearLayout {

	/**
	 * The inflated layout root; setTitleBackground colours this view rather than the wrapping
	 * LinearLayout.
	 */
	private View titleView;
	private ViewHolder views;

	private OnLeftButtonClickListener leftListener;
	private OnRightButtonClickListener rightListener;

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public AppTitle(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews();
	}

	public AppTitle(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	public AppTitle(Context context) {
		super(context);
		initViews();
	}

	private void initViews() {
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// Inflating with a null parent and then adding with explicit params makes the bar fill the
		// width and wrap its height, whatever the layout root declares.
		titleView = inflater.inflate(R.layout.apptitle_layout, null);
		addView(titleView, layoutParams);
		// Lookups start from this view, which finds the ids because the inflated layout is its
		// child.
		views = new ViewHolder(this);

		// The listener fields are read at click time, so a listener set after construction still
		// takes effect.
		views.leftIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (leftListener != null) {
					leftListener.onLeftButtonClick(v);
				}
			}
		});
		views.rightLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (rightListener != null) {
					rightListener.onRightButtonClick(v);
				}
			}
		});
	}

	/**
	 * @Description: 设置AppTitle左、中间、右部分可见不可见
	 * <p/>
	 * @param left   左边图标可不可见
	 * @param centre 中间TextView可不可见
	 * @param rIcon  右边图标可不可见
	 * @param rText  右边文字可不可见
	 */
	public void setVisibilities(boolean left, boolean centre, boolean rIcon, boolean rText) {
		views.leftIcon.setVisibility(left ? View.VISIBLE : View.INVISIBLE);
		views.centreText.setVisibility(centre ? View.VISIBLE : View.INVISIBLE);

		// With both right parts hidden, the whole right area turns invisible but keeps its space.
		// Otherwise the icon uses GONE so the text moves into its place, while the text uses
		// INVISIBLE and keeps its width. Example: (false, true, true, false) hides the left icon,
		// shows the title and leaves only the right icon visible.
		if (!rIcon && !rText) {
			views.rightLayout.setVisibility(View.INVISIBLE);
		} else {
			views.rightLayout.setVisibility(View.VISIBLE);
			views.rightIcon.setVisibility(rIcon ? View.VISIBLE : View.GONE);
			views.rightText.setVisibility(rText ? View.VISIBLE : View.INVISIBLE);
		}
	}

	/**
	 * @Description: 修改左按钮的图标
	 * <p/>
	 * @param res 图标Drawable ID
	 */
	public void setLeftIcon(int res) {
		// A zero id is ignored, so passing 0 keeps the current left icon.
		if (res != 0) {
			views.leftIcon.setImageResource(res);
		}
	}

	/**
	 * @Description: 修改标题Title的文字
	 * <p/>
	 * @param id 文字的资源ID
	 */
	public void setCentreText(int id) {
		String centreText = getResources().getString(id);
		// An empty string is skipped and the previous title stays; an id with no string resource
		// makes getString throw.
		if (centreText != null && !TextUtils.isEmpty(centreText)) {
			views.centreText.setText(centreText);
		}
	}

	public void setCentreTextS(String text) {
		if (text != null && !TextUtils.isEmpty(text)) {
			views.centreText.setText(text);
		}
	}

	/**
	 * @Description: 修改右按钮的文字
	 * <p/>
	 * @param id 文字的资源ID
	 */
	public void setRightText(int id) {
		String rightText = getResources().getString(id);
		// The string is looked up only to skip empty ones; the TextView then resolves the same id
		// itself.
		if (rightText != null && !TextUtils.isEmpty(rightText)) {
			views.rightText.setText(id);
		}
	}

	/**
	 * @Description: 修改右按钮的图标
	 * <p/>
	 * @param res Drawable的资源ID
	 */
	public void setRightIcon(int res) {
		views.rightIcon.setImageResource(res);
	}

	/**
	 * @Description: 修改标题的背景色
	 * <p/>
	 * @param color 颜色值
	 */
	public void setTitleBackground(int color) {
		titleView.setBackgroundColor(color);
	}

	/**
	 * @Description: 设置左按钮的点击监听
	 * <p/>
	 * @param leftListener 点击监听
	 */
	public void setOnLeftButtonClickListener(OnLeftButtonClickListener leftListener) {
		this.leftListener = leftListener;
	}

	public interface OnLeftButtonClickListener {
		public void onLeftButtonClick(View v);
	}

	/**
	 * @Description: 设置右按钮的点击监听
	 * <p/>
	 * @param rightListener 点击监听
	 */
	public void setOnRightButtonClickListener(OnRightButtonClickListener rightListener) {
		this.rightListener = rightListener;
	}

	public interface OnRightButtonClickListener {
		public void onRightButtonClick(View v);
	}


	static class ViewHolder {

		ImageView leftIcon;
		TextView centreText;
		LinearLayout rightLayout;
		ImageView rightIcon;
		TextView rightText;

		public ViewHolder(View titleView) {
			leftIcon = (ImageView) titleView.findViewById(R.id.apptitle_left_img);
			centreText = (TextView) titleView.findViewById(R.id.apptitle_centre_tv);
			rightLayout = (LinearLayout) titleView.findViewById(R.id.apptitle_right_llt);
			rightIcon = (ImageView) titleView.findViewById(R.id.apptitle_right_img);
			rightText = (TextView) titleView.findViewById(R.id.apptitle_right_tv);
		}
	}
}
