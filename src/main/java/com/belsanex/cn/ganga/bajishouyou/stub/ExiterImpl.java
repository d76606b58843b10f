/*
 * Has no exit screen of its own: exit only tells a non-null listener through onNoExiterProvide.
 */
package com.belsanex.cn.ganga.bajishouyou.stub;

import android.app.Activity;

import com.belsanex.cn.ganga.base.IExiter;
import com.belsanex.cn.ganga.helper.SFOnlineExitListener;

/**
 * 实现退出的存根，渠道不提供退出界面
 */
public final class ExiterImpl implements IExiter{
	@Override
	public final void exit(Activity ctx, SFOnlineExitListener exitListener){
		if(exitListener!=null){
			exitListener.onNoExiterProvide();
		}
	}
}
