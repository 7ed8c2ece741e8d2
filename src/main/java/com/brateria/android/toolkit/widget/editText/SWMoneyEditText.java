/*
 * Limits typed text to a money amount, as MoneyEditText does, with two differing rules: a
 * decimalNum of 0 forbids the point entirely, and a typed zero is blocked only at the very start
 * of a number that has a point. initView installs the one InputFilter, which reads decimalNum and
 * maxLength on each edit, returning "" to reject and null to accept.
 */
package com.brateria.android.toolkit.widget.editText;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.util.AttributeSet;
import android.widget.EditText;

public class SWMoneyEditText extends EditText {

	private int decimalNum = 2;
	private int maxLength = 10;

	public SWMoneyEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public SWMoneyEditText(Context context) {
		super(context);
		initView();
	}

	private void initView() {
		// 数字且允许小数的输入类型
		this.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		if (this.getInputType() == (InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL)) {
			InputFilter[] mFilter = new InputFilter[1];
			mFilter[0] = new InputFilter() {
				@Override
				public CharSequence filter(CharSequence source, int start,
						int end, Spanned dest, int dstart, int dend) {
					/*
					 * 如果小数位数为0时，不允许输入.
					 */
					if (decimalNum == 0 && source.equals(".")) {
						return "";
					}
					/*
					 * 判断原始字符串中是否有".",即判断是"整数"还是"整数.小数"
					 */
					int dianIndex = dest.toString().indexOf(".");
					if (dest.length() >= maxLength) {
						return "";
					}
					if (dstart == 0 && source.equals(".")) {
						return "";
					}
					if (dianIndex != -1) {
						String tem = dest.toString().substring(dianIndex + 1);
						if (tem.length() >= decimalNum && dstart > dianIndex) {
							return "";
						}
						// Blocks a "0" typed at the very start when a point follows an integer
						// part, e.g. "1.5" cannot become "01.5"; zeros typed after the first digit
						// are allowed.
						if (dest.toString().length() > 0 && source.equals("0")
								&& dstart == 0 && dianIndex > 0) {
							return "";
						}
					} else {
						// With no point, rejects a point that would leave more than decimalNum
						// digits after it, e.g. "12345" with 2 allows it only at index 3 or later.
						if (dest.toString().length() > decimalNum + 1
								&& source.equals(".")
								&& dstart < dest.length() - decimalNum) {
							return "";
						}
						// dstart代表光标的位置
						if (dest.toString().startsWith("0")
								&& source.equals("0") && dstart <= 1) {
							return "";
						}
					}

					return null;

				}
			};

			this.setFilters(mFilter);
		}
	}

	public int getDecimalNum() {
		return decimalNum;
	}

	public void setDecimalNum(int decimalNum) {
		this.decimalNum = decimalNum;
	}

	public int getMaxLength() {
		return maxLength;
	}

	public void setMaxLength(int maxLength) {
		this.maxLength = maxLength;
	}

}
