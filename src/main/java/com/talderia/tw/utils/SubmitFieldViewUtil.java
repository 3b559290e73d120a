/*
 * Builds the Android input widget for one task field by switching on the field's numeric type code
 * and then handing the field to the widget through IformItem.setData. Several codes share
 * ShortTextView and differ only in the input type set on it, and unknown codes yield null.
 */
package com.talderia.tw.utils;

import android.content.Context;
import android.view.View;

import com.talderia.tw.bean.TaskField;
import com.talderia.tw.twinterface.IformItem;
import com.talderia.tw.view.comitformitem.ApproveButtonView;
import com.talderia.tw.view.comitformitem.ApproveTableChooseItemView;
import com.talderia.tw.view.comitformitem.DateInputView;
import com.talderia.tw.view.comitformitem.DateTimeInputView;
import com.talderia.tw.view.comitformitem.HideView;
import com.talderia.tw.view.comitformitem.ImageInputView;
import com.talderia.tw.view.comitformitem.LocationView;
import com.talderia.tw.view.comitformitem.LongTextView;
import com.talderia.tw.view.comitformitem.MultiChooseItemView;
import com.talderia.tw.view.comitformitem.PCDView;
import com.talderia.tw.view.comitformitem.ShortTextView;
import com.talderia.tw.view.comitformitem.SignButtonView;
import com.talderia.tw.view.comitformitem.SingleChooseItemView;
import com.talderia.tw.view.comitformitem.TableChooseItemView;
import com.talderia.tw.view.comitformitem.TimeInputView;

/**
 * 提交表单项的工厂
 * 
 *
 */
public class SubmitFieldViewUtil {
	/* 获取相应的表单项 */
	public static View getFieldView(TaskField fieldData, Context context) {
		// Stays null for any type code without a case, so the caller gets null instead of a
		// widget.
		View view = null;
		switch (fieldData.getType()) {
		// 位置，包含经度、纬度、地址结构
		case 1:
			view = new LocationView(context);
			break;
		// 省市区
		case 2:
			view = new PCDView(context);
			break;
		// 姓名
		case 3:
			view = new ShortTextView(context);
			break;
		// 电话号码
		case 4:
			view = new ShortTextView(context);
			((ShortTextView) view).setInputType(3);
			break;
		// 短文本
		case 5:
			view = new ShortTextView(context);
			break;
		// 时间
		case 6:
			view = new TimeInputView(context);
			break;
		// 日期
		case 7:
			view = new DateInputView(context);
			break;
		// 日期-时间
		case 8:
			view = new DateTimeInputView(context);
			break;
		// 浮点数
		case 9:
			view = new ShortTextView(context);
			((ShortTextView) view).setInputType(ShortTextView.TYPE_FLOAT);
			break;
		// 长整数
		case 10:
			view = new ShortTextView(context);
			((ShortTextView) view).setInputType(ShortTextView.TYPE_LONG);
			break;
		// 金额，也是浮点数
		case 11:
			view = new ShortTextView(context);
			((ShortTextView) view).setInputType(ShortTextView.TYPE_FLOAT);
			break;
		// 长文本
		case 12:
			view = new LongTextView(context);
			break;
		// 多选
		case 13:
			view = new MultiChooseItemView(context);
			break;
		// 单选
		case 14:
			view = new SingleChooseItemView(context);
			break;
		// 图片
		case 15:
			view = new ImageInputView(context);
			break;
		// 表单，包含直属字段和自定义字段
		case 19:
		// Codes 19 and 20 fall through to the same table-choice widget.
		case 20:
			view = new TableChooseItemView(context);
			break;
		case 21:
			view = new ApproveTableChooseItemView(context);
			break;
		case 22:
			view = new HideView(context);
			break;
		case 23:
			view = new SignButtonView(context);
			break;
		case 24:
			view = new ApproveButtonView(context);
			break;
		default:
			break;
		}
		// Every built widget is cast to IformItem, so each class created above must implement it
		// or this cast fails at runtime.
		if (view == null) {
			return null;
		} else {
			((IformItem) view).setData(fieldData);
			return view;
		}
	}
}
