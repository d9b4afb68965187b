/*
 * Base for login providers that keeps the listener list and passes each login event on to every
 * registered listener. login and logout do nothing here, so a subclass supplies them and calls the
 * notify methods at the right moments.
 */
package com.alvedex.android.loginproducts;

import com.alvedex.android.libs.http.bean.User;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseLoginProduct implements ILoginProduct {

    protected List<LoginListener> mListenrList=new ArrayList<LoginListener>();

    @Override
    public void login(String userName, String password) {

    }

    @Override
    public void logout() {

    }

    @Override
    public void clearListener() {
        mListenrList.clear();
    }

    @Override
    public void registerLoginListener(LoginListener listener) {
        // A repeated registration is ignored, so each listener hears each event once.
        if(!mListenrList.contains(listener)){
            mListenrList.add(listener);
        }
    }

    @Override
    public void unRegisterLoginListener(LoginListener listener) {
        mListenrList.remove(listener);
    }

    public void notifyLoginStart(){
        // Listeners are called in registration order, on whatever thread calls the notify method.
        for(LoginListener listener:mListenrList){
            listener.onLoginStart();
        }
    }

    public void notifyLoginSuccess(User user){
        for(LoginListener listener:mListenrList){
            listener.onLoginSuccess(user);
        }
    }

    public void notifyLoginFailed(){
        for(LoginListener listener:mListenrList){
            listener.onLoginFailed();
        }
    }

    public void notifyLogout(){
        for(LoginListener listener:mListenrList){
            listener.onLogout();
        }
    }

}
