/*
 * Hands out one adapter for each role: charging, activity lifecycle, exit, user login and extra
 * data. Each getter builds its adapter on the first call and returns that same instance on every
 * later call to this factory, so state kept inside an adapter persists across calls.
 */
package com.belsanex.cn.ganga.bajishouyou.stub;

import com.belsanex.cn.ganga.base.IActivityStub;
import com.belsanex.cn.ganga.base.IAdapterFactory;
import com.belsanex.cn.ganga.base.ICharger;
import com.belsanex.cn.ganga.base.IExiter;
import com.belsanex.cn.ganga.base.IExtend;
import com.belsanex.cn.ganga.base.IUserManager;

public class AdapterFactory  implements IAdapterFactory {

	/**
	 * Each field stays null until its getter first runs. Separate factory instances do not share
	 * adapters.
	 */
	private ChargerImpl chargerImpl;
	private ActivityStubImpl activityStubImpl;
	private ExiterImpl exiterImpl;
	private UserManagerImpl userManagerImpl;
	private ExtendImpl extend;
	
	@Override
	public ICharger charger() {

		if(this.chargerImpl==null){
			this.chargerImpl = new  ChargerImpl();
		}
		return chargerImpl;
	}

	
	@Override
	public IActivityStub activityStub() {
		if(this.activityStubImpl==null){
			this.activityStubImpl = new  ActivityStubImpl();
		}
		return activityStubImpl;
	}

	@Override
	public IExiter exiter() {
		if(this.exiterImpl==null){
			this.exiterImpl = new  ExiterImpl();
		}
		return exiterImpl;
	}

	@Override
	public IUserManager userManager() {
		if(this.userManagerImpl==null){
			this.userManagerImpl=new UserManagerImpl();
		}
		return this.userManagerImpl;
	}

	
	@Override
	public IExtend extend() {
		if(this.extend==null){
			this.extend=new ExtendImpl();
		}
		return extend;
	}
	
	
}
