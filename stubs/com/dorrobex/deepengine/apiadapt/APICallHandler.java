/* Stand-in for the script engine's handler of a script's api calls (see JSReferer). */
package com.dorrobex.deepengine.apiadapt;

public abstract class APICallHandler {
	public abstract Object onApiAttrCall(int attrCode);
	public abstract Object onApiMethodCall(int methodCode, APIParams params);
	public abstract Object onModuleAttrCall(String moduleName, String attrName);
	public abstract Object onModuleMethodCall(String moduleName, String methodName, APIParams params);
	public abstract void onModuleError(String moduleName, String errorMessage);
	public abstract Object requireModule(String moduleName);
	public abstract Frame onCreateFrame(APIParams opts);
	public abstract FrameGroup onCreateFrameGroup(APIParams opts);
	public abstract void destroy();
}
