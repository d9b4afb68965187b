/*
 * Response shape for the setup request. data wraps defaultAccountList, and each Account pairs a
 * username with a nickname; the getters and setters let a JSON mapper fill it.
 */
package com.alvedex.android.mail.model;

import java.util.List;

/**
 * 邮箱设置 (mailSetupService/getSetup): the sender addresses of the account.
 */
public class SetupModel extends BaseModel {

    /**
     * Stays null if the response carries no data object.
     */
    private Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public static class Data {
        /**
         * Stays null if the response has no defaultAccountList.
         */
        private List<Account> defaultAccountList;

        public List<Account> getDefaultAccountList() {
            return defaultAccountList;
        }

        public void setDefaultAccountList(List<Account> defaultAccountList) {
            this.defaultAccountList = defaultAccountList;
        }
    }

    public static class Account {
        private String username;
        private String nickname;

        public String getUsername() {
            return username;
        }

        public void setUsername(String username) {
            this.username = username;
        }

        public String getNickname() {
            return nickname;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }
    }
}
