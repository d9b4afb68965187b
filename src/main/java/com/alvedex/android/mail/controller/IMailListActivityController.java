/*
 * Defines the contract between a mail-list screen and its controller: load-type constants, load,
 * delete and cache-read operations, a cleanup call, and the presenter callbacks the controller
 * drives for loading indicators, list updates and folder selection.
 */
package com.alvedex.android.mail.controller;

import com.alvedex.android.mail.data.AlvedexFolder;
import com.alvedex.android.mail.data.AlvedexMail;
import com.alvedex.android.mail.model.ContactsModel;

import java.util.List;

public interface IMailListActivityController {

    /**
     * Load-type values. AllMailListActivityController treats any value other than PULL_DOWN as a
     * next-page load.
     */
    int PULL_UP = 0;

    int PULL_DOWN = 1;

    public void readMailListFromCache(final AlvedexFolder folder, final boolean isSyncServer);

    public void setContacts(ContactsModel.Contacts contacts);

    public void getMailBoxList(final int loadType, final AlvedexFolder alvedexFolder);

    void doRejectMail(AlvedexFolder folder, List<AlvedexMail> mailList, String mailFromEamils);

    void doDeleteMail(final AlvedexFolder folder, final List<AlvedexMail> mailList);

    void destroy();

    public interface IPresenter {

        public void selectFolder(AlvedexFolder folder, boolean isSync);

        public void showLoading();

        public void setRefresh(boolean isRefreshing);

        public void hideLoading();

        public void stopRefreshListView(boolean isDownPull, boolean isUpPull, boolean isEmpty);

        public void updateMailList(AlvedexFolder folder, List<AlvedexMail> list, int loadType);
    }
}
