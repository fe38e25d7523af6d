/*
 * Lazily created singleton that stores login and app state in preferences through DataUtils, one
 * key per value. A user counts as logged in only when a non-empty token and a stored user object
 * are both present. loginOut removes both, so isUserLogin turns false.
 */
package com.gallanor.app.utils;

import com.gallanor.app.demain.UserInfo;

public class UCUtils{
	
    private static UCUtils singleInstance = null;
    /**
     * Created on first call; later calls return the same instance.
     */
    public static UCUtils getInstance() {
        if(singleInstance == null) {
            singleInstance = new UCUtils();
        }
        return singleInstance;
    }

    private UCUtils(){

    }
    
    
    public void savaIsGuide(boolean isGuide){
    	DataUtils.putPreferences("isGuide", isGuide);
    } 
    
    public boolean getIsLogAppInfo(){
    	return DataUtils.getPreferences("isLogAppInfo", false);
    } 

    public void savaIsLogAppInfo(boolean islog){
    	DataUtils.putPreferences("isLogAppInfo", islog);
    } 
    
    public boolean getIsGuide(){
    	return DataUtils.getPreferences("isGuide", false);
    } 
    
    public void savaAppUUID(String uuid){
    	DataUtils.putPreferences("uuid", uuid);
    } 
    
    public String getAppUUID(){
    	// Returns an empty string until a uuid has been saved.
    	return DataUtils.getPreferences("uuid", "");
    } 
    
    public String getRegistrationID(){
    	return DataUtils.getPreferences("registrationID", "");
    }
    
    public void setRegistrationID(String registrationID){
    	DataUtils.putPreferences("registrationID", registrationID);
    }
    
    
    public void savaToken(String token){
    	DataUtils.putPreferences("token", token);
    } 
    
    public String getToken(){
    	return DataUtils.getPreferences("token", "");
    } 
    
    public void savaMobile(String mobile){
    	DataUtils.putPreferences("mobile", mobile);
    } 
    
    public String getMobile(){
    	return DataUtils.getPreferences("mobile", "");
    } 
    public void removeToken(){
    	DataUtils.removePreferences("token");
    }
    
    public void saveLoginUser(UserInfo user){
    	DataUtils.putPreferences("cur_login_user", user);
    }
    
    /**
     * Returns whatever DataUtils yields for the stored user; isUserLogin treats null as logged
     * out.
     */
    public UserInfo getCurLoginUser(){
    	UserInfo curLoginUser = DataUtils.getPreferences("cur_login_user", UserInfo.class);
    	return curLoginUser;
    }
    
    public boolean isUserLogin(){
    	// Both checks must pass, so a token with no saved user, or the reverse, counts as logged
    	// out.
    	return !StringUtils.isEmpty(getToken()) && getCurLoginUser()!=null;
    }
    
    public void loginOut(){
    	DataUtils.removePreferences("cur_login_user");
    	removeToken();
    }

}
