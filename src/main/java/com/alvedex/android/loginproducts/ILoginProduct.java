/*
 * Contract for a login provider: a caller registers a LoginListener before calling login, then
 * learns of start, success (with the User), failure and logout through that listener's callbacks.
 */
package com.alvedex.android.loginproducts;

import com.alvedex.android.libs.http.bean.User;

public interface ILoginProduct {

    /**
     * 先调用 registerLoginListener 注册监听事件
     * @param userName
     * @param password
     */
    void login(String userName,String password);

    /**
     * 退出登录
     */
    void logout();

    void registerLoginListener(LoginListener listener);

    void unRegisterLoginListener(LoginListener listener);

    void clearListener();

    /**
     * Every callback is declared, so an implementer must provide all four, even as empty bodies.
     */
    public interface LoginListener{
        public void onLoginStart();
        public void onLoginSuccess(User user);
        public void onLoginFailed();
        public void onLogout();
    }
}
