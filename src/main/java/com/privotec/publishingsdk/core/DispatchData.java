/*
 * Records one delegate call: the target, method name and up to two arguments with their classes,
 * as stored by DelegateSyncMgr for later reflective replay.
 */
package com.privotec.publishingsdk.core;

class DispatchData {
	
	final DelegateSyncMgr owner;
	
	Object delegate;
	String method;
	Object param1;
	Class<?> paramCls1;
	Object param2;
	Class<?> paramCls2;
	
	public DispatchData(DelegateSyncMgr owner, Object delegate, String method, Object param1, Class paramCls1, Object param2, Class paramCls2) {
		
		this.owner = owner;
		
		this.delegate = delegate;
		this.method = method;
		this.param1 = param1;
		this.paramCls1 = paramCls1;
		this.param2 = param2;
		this.paramCls2 = paramCls2;
	}
}
