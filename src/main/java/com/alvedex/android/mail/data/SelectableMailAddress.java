/*
 * Collects every sender address the user can pick when composing, across all stored accounts.
 * getMailAddressList turns the account list into an Observable and flatMaps each account to a
 * one-shot Observable of addresses. Accounts of protocol type HHY ask DataManager.getSetup for
 * their default accounts; any other type yields only its own username and full name. The
 * subscriber merges the lists and hands the total to the listener on completion. Because flatMap
 * merges, the order across accounts follows which inner source emits first, not the order of the
 * account list.
 */
package com.alvedex.android.mail.data;

import android.content.Context;

import com.alvedex.android.mail.model.MailAccountType;
import com.alvedex.android.mail.model.SetupModel;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Func1;

/**
 * 获取邮箱发件人列表
 */
public class SelectableMailAddress {
    public interface OnDataReadyListener {
        void onDataReady(List<SendMailAddress> mailAddresses);
    }

    /**
     * With no accounts the Observable completes at once and the listener gets an empty list
     * synchronously. An error goes to the empty onError, after which onCompleted is not called, so
     * the listener gets no call at all.
     */
    public static void getMailAddressList(final Context context, final OnDataReadyListener
            listener) {
        List<AlvedexAccount> accountList = DataManager.getInstance(context).getAllAccount();
        Observable.from(accountList)
                .flatMap(
                        new Func1<AlvedexAccount, Observable<List<SendMailAddress>>>() {
                            @Override
                            public Observable<List<SendMailAddress>> call(AlvedexAccount alvedexAccount) {
                                if (alvedexAccount.protocolType == MailAccountType.PROTOCOL_TYPE_HHY) {
                                    return getMailAddress(alvedexAccount, context);
                                } else {
                                    return getOtherMail(alvedexAccount);
                                }
                            }
                        })
                .subscribe(new Subscriber<List<SendMailAddress>>() {
                    // Accumulator for this subscription; onNext appends each account's list in
                    // arrival order.
                    List<SendMailAddress> addressList = new ArrayList<>();

                    @Override
                    public void onCompleted() {
                        listener.onDataReady(addressList);
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(List<SendMailAddress> sendMailAddresses) {
                        addressList.addAll(sendMailAddresses);
                    }
                });

    }

    /**
     * Emits one list holding a single entry for the account itself and then completes, all
     * synchronously on subscribe.
     */
    private static Observable<List<SendMailAddress>> getOtherMail(final AlvedexAccount account) {
        return Observable.create(new Observable.OnSubscribe<List<SendMailAddress>>() {
            @Override
            public void call(Subscriber<? super List<SendMailAddress>> subscriber) {
                List<SendMailAddress> sendMailAddressList = new ArrayList<SendMailAddress>();
                SendMailAddress sendMailAddress = new SendMailAddress();
                sendMailAddress.setMailaddress(account.username);
                sendMailAddress.setNickName(account.fullName);
                sendMailAddress.setMainAccount(account);
                sendMailAddressList.add(sendMailAddress);
                subscriber.onNext(sendMailAddressList);
                subscriber.onCompleted();
            }
        });
    }

    /**
     * Completion waits on getSetup. Only onSuccess and onFailed emit and complete, while onStart,
     * onFinish and onCancle do nothing, so the merged stream finishes only after every HHY request
     * reaches one of those two.
     */
    private static Observable<List<SendMailAddress>> getMailAddress(final AlvedexAccount account, final Context context) {
        return Observable.create(new Observable.OnSubscribe<List<SendMailAddress>>() {
            @Override
            public void call(final Subscriber<? super List<SendMailAddress>> subscriber) {

                DataManager.getInstance(context).getSetup(account.username, new IMailHelper.ICallback<SetupModel>() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onFailed(int errCode, String errMsg) {
                        // On failure the account still contributes its own address, so a failed
                        // setup lookup shortens the list rather than dropping the account.
                        List<SendMailAddress> sendMailAddressList = new ArrayList<SendMailAddress>();
                        SendMailAddress sendMailAddress = new SendMailAddress();
                        sendMailAddress.setMailaddress(account.username);
                        sendMailAddress.setNickName(account.fullName);
                        sendMailAddress.setMainAccount(account);
                        sendMailAddressList.add(sendMailAddress);
                        subscriber.onNext(sendMailAddressList);
                        subscriber.onCompleted();
                    }

                    @Override
                    public void onSuccess(SetupModel result) {
                        List<SendMailAddress> sendMailAddressList = new ArrayList<SendMailAddress>();

                        List<SetupModel.Account> accountList = result.getData().getDefaultAccountList();

                        // Entries matching the account's own username are skipped here because the
                        // account is appended after the loop. For example, a@x with defaults [a@x,
                        // b@x] gives [b@x, a@x], with its own address last.
                        for (SetupModel.Account account1 : accountList) {
                            if (!account1.getUsername().equals(account.username)) {
                                SendMailAddress sendMailAddress = new SendMailAddress();
                                sendMailAddress.setMailaddress(account1.getUsername());
                                sendMailAddress.setNickName(account1.getNickname());
                                // Aliases keep the logged-in account as mainAccount, so a chosen
                                // alias still resolves to the account it was listed under.
                                sendMailAddress.setMainAccount(account);
                                sendMailAddressList.add(sendMailAddress);
                            }
                        }

                        SendMailAddress sendMailAddress = new SendMailAddress();
                        sendMailAddress.setMailaddress(account.username);
                        sendMailAddress.setNickName(account.fullName);
                        sendMailAddress.setMainAccount(account);
                        sendMailAddressList.add(sendMailAddress);
                        subscriber.onNext(sendMailAddressList);
                        subscriber.onCompleted();
                    }

                    @Override
                    public void onFinish() {

                    }

                    @Override
                    public void onCancle() {

                    }
                });

            }
        });
    }

    /**
     * One pickable sender: the address shown, its nickname, and the stored account it belongs to.
     */
    public static class SendMailAddress {
        String mailaddress;
        String nickName;
        AlvedexAccount mainAccount;

        public String getMailaddress() {
            return mailaddress;
        }

        public void setMailaddress(String mailaddress) {
            this.mailaddress = mailaddress;
        }

        public String getNickName() {
            return nickName;
        }

        public void setNickName(String nickName) {
            this.nickName = nickName;
        }

        public AlvedexAccount getMainAccount() {
            return mainAccount;
        }

        public void setMainAccount(AlvedexAccount mainAccount) {
            this.mainAccount = mainAccount;
        }
    }
}
