/*
 * Holds the logged-in user's name, password, id, User bean and token in one process-wide instance,
 * created on first getInstance. Each field starts null and keeps whatever was last set. Nothing
 * here writes the values anywhere, so they last only as long as the process.
 */
package com.alvedex.android.libs.http;

import com.alvedex.android.libs.http.bean.User;

/**
 * Holds the credentials and session of the user logged in to the products, for relogin.
 */
public class UserRecorder {

    private static UserRecorder mInstance;

    private String userName;
    private String password;
    private String userId;
    private User user;
    private String token;

    private UserRecorder() {
    }

    /**
     * Synchronized so two threads racing on first use still get one shared instance.
     */
    public static synchronized UserRecorder getInstance() {
        if (mInstance == null) {
            mInstance = new UserRecorder();
        }
        return mInstance;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
