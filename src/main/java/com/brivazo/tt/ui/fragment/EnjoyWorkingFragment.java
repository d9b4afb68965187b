package com.brivazo.tt.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.alvedex.android.bulletin.observable.BulletinUnreadObservable;
import com.alvedex.android.bulletin.ui.activity.BulletinListActivity;
import com.alvedex.android.clouddisk.ui.activity.CloudDiskActivity;
import com.alvedex.android.ioa.observable.CountObservable;
import com.alvedex.android.libs.util.Logger;
import com.alvedex.android.libs.util.ToastUtil;
import com.alvedex.android.mail.activity.AlvedexAccountListActivity;
import com.alvedex.android.mail.observable.MailUnreadObservable;
import com.alvedex.android.workflow.http.interfaces.IOAModel;
import com.alvedex.android.workflow.observable.TodoObservable;
import com.alvedex.android.workflow.ui.activity.ApprovalActivity;
import com.alvedex.android.workflow.ui.adapter.ModuleAdapter;
import com.alvedex.android.workflow.ui.widget.NonScrollGridView;
import com.brivazo.tt.DB.entity.UserEntity;
import com.brivazo.tt.R;
import com.brivazo.tt.imservice.event.LoginEvent;
import com.brivazo.tt.imservice.event.UserEvent;
import com.brivazo.tt.imservice.manager.IMLoginManager;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class EnjoyWorkingFragment extends MainFragment implements AdapterView.OnItemClickListener, Observer {

    private Context mContext;
    private View rootView;
    private NonScrollGridView nsgvModule;

    private Logger logger = Logger.getLogger(EnjoyWorkingFragment.class);
    private IOAModel oaModel;
    private TodoObservable mTodoObservable;
    private MailUnreadObservable mMailUnreadObservable;

    private BulletinUnreadObservable mBulletinUnreadObservable;
    private ModuleAdapter moduleAdapter;


    List<com.alvedex.android.workflow.bean.Module> moduleList = new ArrayList<com.alvedex.android.workflow.bean.Module>();
    List<CountObservable> mObserverList;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mObserverList = new ArrayList<CountObservable>();

        mTodoObservable = TodoObservable.getInstance(mContext);
        mTodoObservable.addObserver(this);
        mObserverList.add(mTodoObservable);

        mMailUnreadObservable = MailUnreadObservable.getInstance(mContext);
        mMailUnreadObservable.addObserver(this);
        mObserverList.add(mMailUnreadObservable);

        mBulletinUnreadObservable = BulletinUnreadObservable.getInstance(mContext);
        mBulletinUnreadObservable.addObserver(this);
        mObserverList.add(mBulletinUnreadObservable);

        EventBus.getDefault().register(this);

    }

    static final long TIME = 10 * 60 * 1000L;

    private long mUpdateTime = System.currentTimeMillis();

    @Override
    public void onResume() {
        super.onResume();

        long ctime = System.currentTimeMillis();
        if (ctime - mUpdateTime > TIME) {
            mUpdateTime = ctime;
            updateRedIcon();
        }
    }

    private void updateRedIcon() {

        if (workflow != null && workflow.isEnabled())
            mTodoObservable.updateCount();

        if (mail != null && mail.isEnabled())
            mMailUnreadObservable.updateCount();

        if (bulletin != null && bulletin.isEnabled())
            mBulletinUnreadObservable.updateCount();
    }

    @Override
    protected void initHandler() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.oa_fragment_enjoy_working, topContentView);
            setTopTitle(getActivity().getString(R.string.main_ioa));
            initView();
            setAdapterInternal();
            initData();
        }
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setListener();
    }

    private void initView() {
        nsgvModule = (NonScrollGridView) rootView.findViewById(R.id.nsgv_enjoy_working_module);
    }

    private void setAdapterInternal() {
        moduleAdapter = new ModuleAdapter(mContext);
        nsgvModule.setAdapter(moduleAdapter);
    }



    public void onEventMainThread(LoginEvent loginEvent) {
        switch (loginEvent.getEvent()) {
            case LOGIN_OK:
                initData();
                break;
            case LOCAL_LOGIN_MSG_SERVICE:
                initData();
                break;
        }
    }

    public void onEventMainThread(UserEvent event) {
        switch (event.getEvent()) {
            case USER_UPDATE:
                if (IMLoginManager.instance().isLoginUser(event.getUserEntity())) {
                    initData();
                }
                break;
        }
    }

    com.alvedex.android.workflow.bean.Module mail;
    com.alvedex.android.workflow.bean.Module more;
    com.alvedex.android.workflow.bean.Module workflow;
    com.alvedex.android.workflow.bean.Module contacts;
    com.alvedex.android.workflow.bean.Module cloudDisk;
    com.alvedex.android.workflow.bean.Module bulletin;

    private void initData() {
        moduleList.clear();

        mail = new com.alvedex.android.workflow.bean.Module(R.drawable.oa_selector_home_mail, R.string.module_mail, false, new Runnable() {
            @Override
            public void run() {

                jumptoMail();
            }
        });
        mail.setCount(mMailUnreadObservable.getCount());
        moduleList.add(mail);

        workflow = new com.alvedex.android.workflow.bean.Module(R.drawable.oa_selector_home_oa, R.string.module_workflow, false, new Runnable() {
            @Override
            public void run() {
                jumpToApprovalPage();
            }
        });

        workflow.setCount(mTodoObservable.getCount());
        moduleList.add(workflow);



        cloudDisk = new com.alvedex.android.workflow.bean.Module(R.drawable.oa_selector_home_cloud, R.string.module_clouddisk, false, new Runnable() {
            @Override
            public void run() {
                startCloudDiskActivity();
            }
        });

        moduleList.add(cloudDisk);

        bulletin = (new com.alvedex.android.workflow.bean.Module(R.drawable.oa_selector_home_bulletin, R.string.module_bulletin, false, new Runnable() {
            @Override
            public void run() {

                jumpToBulletin();
            }
        }));

        bulletin.setCount(mBulletinUnreadObservable.getCount());
        moduleList.add(bulletin);

        contacts = new com.alvedex.android.workflow.bean.Module(R.drawable.oa_selector_home_address, R.string.module_contacts, false, new Runnable() {
            @Override
            public void run() {

            }
        });

        more = new com.alvedex.android.workflow.bean.Module(R.drawable.oa_selector_home_more, R.string.module_more, true, new Runnable() {
            @Override
            public void run() {
                Uri uri = Uri.parse("http://www.vendor.example/Mobile/Product.html");

                Intent it = new Intent(Intent.ACTION_VIEW, uri);

                mContext.startActivity(it);
            }
        });
        moduleList.add(more);

        UserEntity userEntity = IMLoginManager.instance().getLoginInfo();
        if (userEntity != null) {

            logger.d("products = " + userEntity.getBuyproduct());

            if (userEntity.hasWorkflow())
                workflow.setEnabled(true);
            else
                workflow.setEnabled(false);

            if (userEntity.hasMail())
                mail.setEnabled(true);
            else
                mail.setEnabled(false);

            if (userEntity.hasCloudDisk())
                cloudDisk.setEnabled(true);
            else
                cloudDisk.setEnabled(false);

            if (userEntity.hasBulletin())
                bulletin.setEnabled(true);
            else
                bulletin.setEnabled(false);

            if (userEntity.hasContacts())
                contacts.setEnabled(true);
            else
                contacts.setEnabled(false);
        }

        moduleAdapter.setData(moduleList);
        moduleAdapter.notifyDataSetChanged();
    }

    private void setListener() {
        nsgvModule.setOnItemClickListener(this);

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (position < moduleList.size()) {
            com.alvedex.android.workflow.bean.Module module = (com.alvedex.android.workflow.bean.Module) moduleAdapter.getItem(position);
            if (module.isEnabled()) {
                module.doAction();
            } else {
                ToastUtil.show(mContext, R.string.tt_toast_product_not_open_tip);
            }
        }
    }

    private void jumpToApprovalPage() {
        Intent intent = new Intent(mContext, ApprovalActivity.class);
        startActivity(intent);
    }

    private void startCloudDiskActivity() {
        Intent intent = new Intent(mContext, CloudDiskActivity.class);
        startActivity(intent);
    }

    private void jumptoMail() {
        Intent intent = new Intent(mContext, AlvedexAccountListActivity.class);
        startActivity(intent);
    }

    private void jumpToBulletin() {
        Intent intent = new Intent(mContext, BulletinListActivity.class);
        startActivity(intent);
    }

    @Override
    public void update(Observable observable, final Object data) {
        if (observable instanceof TodoObservable) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Integer toDoCount = (Integer) data;
                    workflow.setCount(toDoCount);
                    moduleAdapter.notifyDataSetChanged();
                }
            });
        } else if(observable instanceof  MailUnreadObservable){
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Integer toDoCount = (Integer) data;
                    mail.setCount(toDoCount);
                    moduleAdapter.notifyDataSetChanged();
                }
            });
        }else if(observable instanceof  BulletinUnreadObservable){
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Integer toDoCount = (Integer) data;
                    bulletin.setCount(toDoCount);
                    moduleAdapter.notifyDataSetChanged();
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mTodoObservable.deleteObserver(this);
        mMailUnreadObservable.deleteObserver(this);
        mBulletinUnreadObservable.deleteObserver(this);
        EventBus.getDefault().unregister(this);
    }
}
