/*
 * Shows a money amount rounded to two decimals with a " 元" unit, the number and unit in separate
 * colors. Each setText call stores the raw text in money and displays what initMoneyText builds
 * from it, either the formatted amount or an empty string. The color, unit color and separator
 * flag are read only then, so changes to them show from the next setText.
 */
package com.brateria.android.toolkit.widget.textView;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import com.brateria.android.java.toolkit.SWVerificationUtil;
import com.brateria.android.toolkit.base.SWLog;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;

public class SMMoneyTextView extends TextView {
	private String money;
	private int color = Color.parseColor("#ff6600");
	private boolean showThousandsSeparator = true;
	private int unitColor = Color.BLACK;

	public SMMoneyTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public SMMoneyTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		SWLog.LogE("SMMoneyTextView : " + money);
		int resourceID = attrs.getAttributeResourceValue(
				"http://schemas.android.com/apk/res/android", "textColor", 0);
		if (resourceID == 0) {
			// A textColor that is not a resource reference yields 0 here and falls back to the
			// default color.
			color = Color.parseColor("#ff6600");
		} else {
			color = context.getResources().getColor(resourceID);
		}

		String text = attrs.getAttributeValue(
				"http://schemas.android.com/apk/res/android", "text");
		if (!SWVerificationUtil.isEmpty(text)
				&& SWVerificationUtil.validateIsAmount(text)) {
			setText(money);
		}
	}

	/**
	 * Unlike the two-argument constructor, reads no textColor attribute, so amounts keep the
	 * default color.
	 */
	public SMMoneyTextView(Context context) {
		super(context);
	}

	@Override
	public void setText(CharSequence text, BufferType type) {
		if (text != null) {
			this.money = text.toString();
		} else {
			this.money = "";
		}
		super.setText(initMoneyText(), type);
	}

	public void setUnitTextColor(int color) {
		this.unitColor = color;
	}

	public void setShowThousandsSeparator(boolean showThousandsSeparator) {
		this.showThousandsSeparator = showThousandsSeparator;
	}

	private CharSequence initMoneyText() {
		SWLog.LogE("this.money is : " + money);
		if (SWVerificationUtil.validateIsAmount(money)) {
			// Rounds half up to two decimals, e.g. "1234.567" becomes "1234.57"; with the
			// separator on, the pattern then gives "1,234.57".
			money = new BigDecimal(money).setScale(2, RoundingMode.HALF_UP).toPlainString();
			BigDecimal bd = new BigDecimal(money);
			if (showThousandsSeparator) {
				DecimalFormat df = new DecimalFormat(",###,##0.00");
				money = df.format(bd);
			}
			String string = money + " 元";

			SpannableString str = new SpannableString(string);

			str.setSpan(new ForegroundColorSpan(unitColor),
					money.length(), string.length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

			str.setSpan(new ForegroundColorSpan(color), 0, money.length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			return str;
		} else {
			// Text that fails the amount check is shown as empty and the stored money is cleared.
			money = "";
			return money;
		}
	}
}
