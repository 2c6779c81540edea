/*
 * Cordova plugin that lets the web game call into the native activity. initialize keeps the
 * hosting MainActivity in a static field. execute routes each action name to a method that hands
 * the parsed JSON and the callback on to that activity. Every action except logout reads a string
 * from the first argument, and every action except login and logout parses that string as a JSON
 * object.
 */
package com.dx.swzg;

import android.util.Log;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameSdkPlugin extends CordovaPlugin {

	private static final String Tag = "GameSdkPlugin";
	/**
	 * Set in initialize and null before it runs; every forwarding method below dereferences it.
	 */
	public static MainActivity mainActivity;
	@Override
	public void initialize(CordovaInterface cordova, CordovaWebView webView) {
		super.initialize(cordova, webView);
        // Throws ClassCastException if the host activity is not a MainActivity.
        mainActivity = (MainActivity) cordova.getActivity();
	}



    @Override
    public boolean execute(String action, JSONArray args,
                           final CallbackContext callbackContext) throws JSONException {
    	Log.d(Tag, action);

    	if ("commitRoleInfo".equals(action)) {
            String parm = args.getString(0);
            JSONObject json = new JSONObject(parm);
            Log.d("commitRoleInfo:", json.toString());
            commitRoleInfo(json,callbackContext);
        } else if ("login".equals(action)) {
            String parm = args.getString(0);
            login(args, callbackContext);
            // Replies "finish" at once, without waiting for any login result.
            callbackContext.success("finish");
        } else if ("pay".equals(action)) {
            String parm = args.getString(0);
            JSONObject json = new JSONObject(parm);
            pay(json,callbackContext);
        } else if("logout".equals(action)){
            logout();
        } else if ("enterGame".equals(action)) {
			String parm = args.getString(0);
			JSONObject json = new JSONObject(parm);
            EnterGame(json,callbackContext);
			Log.d(Tag, "150");
        }else if ("getGameYuanBao".equals(action)) {
			String parm = args.getString(0);
			JSONObject json = new JSONObject(parm);
            pay(json,callbackContext);
			Log.d(Tag, "000000");
        }

        // Returns true for every action name, including names matched by no branch, which get no
        // reply.
        return true;
    }

	public void login(JSONArray args, CallbackContext callbackContext) {

	}

	public void commitRoleInfo(JSONObject json,CallbackContext callbackContext){
        mainActivity.commitRoleInfo(json,callbackContext);
	}

    public void logout(){
        mainActivity.Logout();
    }

    public void EnterGame(JSONObject json,CallbackContext callbackContext){

        mainActivity.enterGame(json,callbackContext);
    }

	public void pay(JSONObject json,CallbackContext callback){
		mainActivity.pay(json,callback);
	}
}
