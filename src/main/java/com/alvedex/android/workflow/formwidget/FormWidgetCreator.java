/*
 * Turns a list of form widget beans into form views and gathers them into a FormWidgetPanel with
 * read-only and writable lists. create records each view by id and by field name, collects
 * FieldReq objects for getFieldParamStr, and records select-to-widget links that getDatalinkList
 * turns into chains. The getters, the result setters and setTableViewData all look views up in
 * mIdViewMap, so they only find what create has registered. A data-link callback set before create
 * is stored and applied again at the end of create, once the links recorded by that call exist.
 */
package com.alvedex.android.workflow.formwidget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.alvedex.android.libs.util.Logger;
import com.alvedex.android.workflow.formwidget.bean.DataLinkData;
import com.alvedex.android.workflow.formwidget.bean.FieldData;
import com.alvedex.android.workflow.formwidget.bean.FormWidgetBean;
import com.alvedex.android.workflow.formwidget.bean.params.DataLinkParam;
import com.alvedex.android.workflow.formwidget.bean.params.FieldReq;
import com.alvedex.android.workflow.formwidget.bean.params.FormWidgetParam;
import com.alvedex.android.workflow.formwidget.interfaces.DataLinkCallback;
import com.alvedex.android.workflow.formwidget.interfaces.IDataLinkWidget;
import com.alvedex.android.workflow.formwidget.interfaces.IFormWidgetReq;
import com.alvedex.android.workflow.formwidget.widget.AbstractFormWidgetView;
import com.alvedex.android.workflow.formwidget.widget.CalculateView;
import com.alvedex.android.workflow.formwidget.widget.CheckBoxView;
import com.alvedex.android.workflow.formwidget.widget.CounterSignView;
import com.alvedex.android.workflow.formwidget.widget.FormWidgetPanel;
import com.alvedex.android.workflow.formwidget.widget.MacrosView;
import com.alvedex.android.workflow.formwidget.widget.ReadOnlyView;
import com.alvedex.android.workflow.formwidget.widget.SelectView;
import com.alvedex.android.workflow.formwidget.widget.SingleChoiceView;
import com.alvedex.android.workflow.formwidget.widget.TableView;
import com.alvedex.android.workflow.formwidget.widget.TextAreaView;
import com.alvedex.android.workflow.formwidget.widget.TextInputView;
import com.alvedex.android.workflow.formwidget.widget.TimeView;
import com.alvedex.android.workflow.table.RecordTable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FormWidgetCreator {
    private Logger logger = Logger.getLogger(FormWidgetCreator.class);
    private Context mContext;
    private String mCaseId;
    private String mInstId;
    private String mStepId;

    /**
     * Passed to TableView and to most writable view constructors; TimeView, CalculateView and
     * ReadOnlyView never receive it.
     */
    private boolean mIsLoadFieldValue = false;
    /**
     * Read only by create, which hands it to the FormWidgetPanel.
     */
    private boolean mIsNeedShowExpand = false;
    private FormWidgetParam mFormWidgetParam; // 表单控件参数
    /**
     * Handed to mFormWidgetParam in the constructor; create appends to this field's list, and
     * getFieldParamStr reads its size back through mFormWidgetParam.getFiledReqArr().
     */
    private List<FieldReq> mFiledReqArr;// 表单控件参数列表
    /**
     * Filled by recordFormWidgetView; a later bean with the same id replaces the earlier view.
     */
    private HashMap<String, AbstractFormWidgetView> mIdViewMap; // 表单控件ID与View列表
    /**
     * Keyed by field name, so two beans sharing a field name leave only the later view here.
     */
    private HashMap<String, AbstractFormWidgetView> mNameViewMap; // 表单控件字段名称与View列表
    /**
     * Ids recorded by getWritableView for CALCULATE beans; create gives each of these views the
     * name map after every bean has been registered.
     */
    private List<String> mCalculateIdList; // 计算公式Id列表

    /**
     * Maps a select's id to the id it links to, so each select contributes at most one link and a
     * repeated id keeps the last target.
     */
    private Map<String, String> mDataLinkIdMap; // 数据关联ID列表
    /**
     * Cache for getDatalinkList; null means the chains must be rebuilt from mDataLinkIdMap.
     */
    private List<List<String>> mDatalinkList; // 表单联动控件二维数组
    /**
     * Kept so create can apply the callback to data-link views it builds later.
     */
    private DataLinkCallback mDataLinkCallback;

    public FormWidgetCreator(Context context, String caseId, String instId) {
        // A null step id reaches ReadOnlyView and CounterSignView unchanged.
        this(context, caseId, instId, null);
    }

    public FormWidgetCreator(Context context, String caseId, String instId, String stepId) {
        mFormWidgetParam = new FormWidgetParam();
        mFiledReqArr = new ArrayList<>();
        mIdViewMap = new HashMap<>();
        mNameViewMap = new HashMap<>();

        mCalculateIdList = new ArrayList<>();
        mDataLinkIdMap = new HashMap<>();

        this.mContext = context;
        this.mCaseId = caseId;
        this.mInstId = instId;
        this.mStepId = stepId;

        // Done once here; create never replaces mFiledReqArr, so later additions go into the list
        // given to mFormWidgetParam.
        mFormWidgetParam.setFiledReqArr(mFiledReqArr);
    }

    /**
     * Returns this for chaining; it must be called before create, which reads the flag while
     * building views.
     */
    public FormWidgetCreator setIsLoadFieldValue(boolean isLoadFieldValue) {
        this.mIsLoadFieldValue = isLoadFieldValue;
        return this;
    }

    /**
     * Returns this for chaining; it only affects panels built by a later create call.
     */
    public FormWidgetCreator setIsNeedShowExpand(boolean isNeedShowExpand) {
        this.mIsNeedShowExpand = isNeedShowExpand;
        return this;
    }

    /**
     * 根据表单控件列表生成可编辑、只读控件列表
     */
    public FormWidgetPanel create(List<FormWidgetBean> formWidgetBeanList) {
        // Declared without a value because each branch either assigns it or skips the bean with
        // continue.
        AbstractFormWidgetView abstractFormWidgetView;
        List<AbstractFormWidgetView> readOnlyViewList = new ArrayList<>();   // 不可编辑视图列表
        List<AbstractFormWidgetView> writableViewList = new ArrayList<>(); // 可编辑视图列表
        for (FormWidgetBean formWidgetBean : formWidgetBeanList) {
            logger.d("formWidgetBean = " + formWidgetBean);

            // Tables are checked before the writable flag, so a table always goes into the
            // writable list. A read-only table is dropped only when its RecordTable reports every
            // value empty.
            if (formWidgetBean.getPluginsEnum() == FormWidgetBean.PluginsEnum.TABLES) {
                TableView tableView = new TableView(mContext, formWidgetBean, mIsLoadFieldValue);
                if (!formWidgetBean.isWriteable()) {
                    RecordTable recordTable = tableView.getRecordTable();
                    if (recordTable.isAllValueEmpty()) {
                        continue;
                    } else {
                        abstractFormWidgetView = tableView;
                    }
                } else {
                    abstractFormWidgetView = tableView;
                }
                writableViewList.add(abstractFormWidgetView);
                recordFormWidgetView(formWidgetBean, abstractFormWidgetView);
            } else if (formWidgetBean.isWriteable()) { // 可编辑
                // Null here means the plugin type has no case in getWritableView; such a bean gets
                // no view and is not registered.
                abstractFormWidgetView = getWritableView(formWidgetBean, mIsLoadFieldValue);
                if (abstractFormWidgetView != null) {
                    writableViewList.add(abstractFormWidgetView);
                    recordFormWidgetView(formWidgetBean, abstractFormWidgetView);
                }
            } else {// 不可编辑
                // A read-only field whose value is null or "" produces no view and is not put in
                // either map, so later lookups by its id return null.
                if (TextUtils.isEmpty(formWidgetBean.getFieldValue())) {
                    continue;
                }

                abstractFormWidgetView = new ReadOnlyView(mContext, formWidgetBean, mInstId, mStepId);
                recordFormWidgetView(formWidgetBean, abstractFormWidgetView);
                readOnlyViewList.add(abstractFormWidgetView);
            }

            // Only views implementing IFormWidgetReq add a request, and a null FieldReq is
            // dropped, so getFieldParamStr sees only non-null requests.
            if (abstractFormWidgetView != null) {
                logger.d("abstractFormWidgetView.getClass() = " + abstractFormWidgetView.getClass());
                if (abstractFormWidgetView instanceof IFormWidgetReq) {
                    logger.d("abstractFormWidgetView instanceof IFormWidgetReq");
                    FieldReq fieldReq = ((IFormWidgetReq) abstractFormWidgetView).getFieldReq();
                    if (fieldReq != null) {
                        mFiledReqArr.add(fieldReq);
                    }
                }
            }
        }

        // 设置计算公式控件的keyNameViewMap
        logger.d("mNameViewMap = " + mNameViewMap);
        logger.d("mNameViewMap.size() = " + mNameViewMap.size());
        // Runs after the loop so a formula can reach fields that appear after the calculate widget
        // in the bean list.
        for (String id : mCalculateIdList) {
            CalculateView view = (CalculateView) mIdViewMap.get(id);
            // The cast relies on every recorded calculate id still mapping to a CalculateView in
            // mIdViewMap.
            view.setNameViewMap(mNameViewMap);
        }

        // Passes a callback set earlier on to the data-link widgets. The chains are built again
        // by getDatalinkList from the links recorded so far.
        mDatalinkList = null;
        if (mDataLinkCallback != null) {
            setDataLinkCallback(mDataLinkCallback);
        }

        // Tables and writable fields share the second list; only ReadOnlyView instances are in the
        // first.
        return new FormWidgetPanel(mContext, mInstId, readOnlyViewList, writableViewList, mIsNeedShowExpand);
    }

    private void recordFormWidgetView(FormWidgetBean formWidgetBean, AbstractFormWidgetView abstractFormWidgetView) {
        // Both puts overwrite, so the maps hold the view of the last bean seen for each id and
        // each field name.
        mIdViewMap.put(formWidgetBean.getId(), abstractFormWidgetView);
        mNameViewMap.put(formWidgetBean.getFieldName(), abstractFormWidgetView);
    }

    /**
     * Besides building the view, records select links and calculate ids as side effects, which
     * create and getDatalinkList depend on.
     */
    private AbstractFormWidgetView getWritableView(FormWidgetBean formWidgetBean, boolean isLoadFieldValue) {
        AbstractFormWidgetView abstractFormWidgetView = null;
        switch (formWidgetBean.getPluginsEnum()) {
            case MACROS:
                abstractFormWidgetView = new MacrosView(mContext, formWidgetBean, isLoadFieldValue, mCaseId);
                break;
            case TEXT:
                abstractFormWidgetView = new TextInputView(mContext, formWidgetBean, isLoadFieldValue);
                break;
            case TEXTAREA:
                abstractFormWidgetView = new TextAreaView(mContext, formWidgetBean, isLoadFieldValue);
                break;
            case TIME:
                abstractFormWidgetView = new TimeView(mContext, formWidgetBean);
                break;
            case SELECT:
                abstractFormWidgetView = new SelectView(mContext, formWidgetBean, isLoadFieldValue);

                // 生成已选数据关联控件
                String linkedWidgetId = ((SelectView) abstractFormWidgetView).getLinkedWidgetId();
                // A null or empty linked id records no link, so that select never appears in a
                // chain.
                if (!TextUtils.isEmpty(linkedWidgetId)) {
                    mDataLinkIdMap.put(formWidgetBean.getId(), linkedWidgetId);
                }
                break;
            case RADIOS:
                abstractFormWidgetView = new SingleChoiceView(mContext, formWidgetBean, isLoadFieldValue);
                break;
            case CHECKBOXS:
                abstractFormWidgetView = new CheckBoxView(mContext, formWidgetBean, isLoadFieldValue);
                break;
            case COUNTERSIGN:
                abstractFormWidgetView = new CounterSignView(mContext, formWidgetBean, isLoadFieldValue, mInstId, mStepId);
                break;
            case CALCULATE:
                abstractFormWidgetView = new CalculateView(mContext, formWidgetBean);
                mCalculateIdList.add(formWidgetBean.getId());
                break;
            default:
                break;
        }
        return abstractFormWidgetView;
    }

    /**
     * 获取可编辑表单控件的FieldParam
     */
    @Nullable
    public String getFieldParamStr() {
        // Null when no writable view produced a FieldReq; otherwise fastjson serializes the whole
        // FormWidgetParam.
        String fieldParamStr = mFormWidgetParam.getFiledReqArr().size() > 0 ? JSON.toJSONString(mFormWidgetParam) : null;
        return fieldParamStr;
    }

    /**
     * 获取数据关联控件的DataLinkParam
     */
    @Nullable
    public String getDataLinkParamStr() {
        List<List<DataLinkParam>> dataLinkParamLists = new ArrayList<>();
        List<List<String>> dataList = getDatalinkList();
        // The first view in a chain that returns a non-null param is asked with its own id; every
        // later view is asked with null. For chain [C, B, A], if C returns null then B is asked
        // with "B", and A with null.
        for (List<String> dataLinkWidgetIdList : dataList) {
            List<DataLinkParam> dataLinkParamList = new ArrayList<>();
            boolean isHeader = true;
            for (String dataLinkWidgetId : dataLinkWidgetIdList) {
                AbstractFormWidgetView abstractFormWidgetView = mIdViewMap.get(dataLinkWidgetId);
                // Ids with no registered view are skipped, so a chain can produce fewer params
                // than it has ids.
                if (abstractFormWidgetView != null) {
                    IDataLinkWidget dataLinkWidget = (IDataLinkWidget) abstractFormWidgetView;
                    DataLinkParam dataLinkParam;
                    if (isHeader) {
                        dataLinkParam = dataLinkWidget.getDataLinkParam(dataLinkWidgetId);
                    } else {
                        dataLinkParam = dataLinkWidget.getDataLinkParam(null);
                    }
                    if (dataLinkParam != null) {
                        dataLinkParamList.add(dataLinkParam);
                        isHeader = false;
                    }
                }
            }
            // Chains that produced no param add no inner list.
            if (dataLinkParamList.size() > 0) {
                dataLinkParamLists.add(dataLinkParamList);
            }
        }
        // DisableCircularReferenceDetect makes fastjson write repeated objects in full instead of
        // as $ref references.
        String dataLinkParamStr = JSON.toJSONString(dataLinkParamLists, SerializerFeature.DisableCircularReferenceDetect);
        // Null when no chain produced any param, even though the empty list was already
        // serialized.
        dataLinkParamStr = dataLinkParamLists.size() > 0 ? dataLinkParamStr : null;
        return dataLinkParamStr;
    }

    /**
     * 获取指定控件的数据关联参数
     */
    @Nullable
    public String getDataLinkParamStr(String id) {
        List<List<DataLinkParam>> dataLinkParamLists = new ArrayList<>();
        List<List<String>> dataList = getDatalinkList();
        for (List<String> dataLinkWidgetIdList : dataList) {
            // Only chains containing id are used. The walk starts at id's position and goes to the
            // end, which holds the selects that link toward it.
            if (dataLinkWidgetIdList.contains(id)) {
                List<DataLinkParam> dataLinkParamList = new ArrayList<>();
                int index = dataLinkWidgetIdList.indexOf(id);
                for (int i = index; i < dataLinkWidgetIdList.size(); i++) {
                    String dataLinkWidgetId = dataLinkWidgetIdList.get(i);
                    AbstractFormWidgetView abstractFormWidgetView = mIdViewMap.get(dataLinkWidgetId);
                    if (abstractFormWidgetView != null) {
                        IDataLinkWidget dataLinkWidget = (IDataLinkWidget) abstractFormWidgetView;
                        // Every view from id onward is asked with the same id. Unlike the other
                        // overload, a null param is kept in the list; for chain [C, B, A] and id
                        // "B", the params of B and A are both requested with "B".
                        DataLinkParam dataLinkParam = dataLinkWidget.getDataLinkParam(id);
                        dataLinkParamList.add(dataLinkParam);
                    }
                }
                if (dataLinkParamList.size() > 0) {
                    dataLinkParamLists.add(dataLinkParamList);
                }
            }
        }
        String dataLinkParamStr = JSON.toJSONString(dataLinkParamLists, SerializerFeature.DisableCircularReferenceDetect);
        dataLinkParamStr = dataLinkParamLists.size() > 0 ? dataLinkParamStr : null;
        return dataLinkParamStr;
    }

    /**
     * 设置可编辑表单控件的ResultData
     */
    public void setFieldDataList(List<FieldData> fieldDataList) {
        for (FieldData fieldData : fieldDataList) {
            // Each FieldData id must belong to a view registered by create that implements
            // IFormWidgetReq.
            IFormWidgetReq formWidgetReq = (IFormWidgetReq) mIdViewMap.get(fieldData.getId());
            formWidgetReq.setFieldResultData(fieldData.getResultData());
        }
    }

    /**
     * 设置数据关联请求结果
     */
    public void setDataLinkDataList(List<DataLinkData> dataLinkDataList) {
        for (DataLinkData dataLinkData : dataLinkDataList) {
            // Each DataLinkData id must belong to a registered view that implements
            // IDataLinkWidget.
            IDataLinkWidget dataLinkWidget = (IDataLinkWidget) mIdViewMap.get(dataLinkData.getId());
            dataLinkWidget.setDataLinkResultData(dataLinkData.getResultData());
        }
    }

    /**
     * 表格编辑完，刷新当前控件
     */
    public void setTableViewData(String widgetId, RecordTable recordTable) {
        // widgetId must be a TableView registered by create.
        TableView tableView = (TableView) mIdViewMap.get(widgetId);
        tableView.setRecordTable(recordTable);
    }

    /**
     * 获取数据关联的二维列表
     */
    public List<List<String>> getDatalinkList() {
        // Builds the chains and caches them until the next create call clears them. Only ids that
        // are no other select's target start a chain, which is
        // followed until the last id has no link of its own and then reversed. With links {A->B,
        // B->C}, only A starts a chain: [A, B, C] becomes [C, B, A].
        if (mDatalinkList == null) {
            mDatalinkList = new ArrayList<>();
            // HashMap iteration order is unspecified, so the chains appear in the result list in
            // no fixed order.
            for (Map.Entry<String, String> entry : mDataLinkIdMap.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();
                if (!mDataLinkIdMap.containsValue(key)) {
                    List<String> link = new ArrayList<>();
                    link.add(key);
                    link.add(value);
                    // The target becomes the next key, so the loop continues from it while that id
                    // is itself a select with a link.
                    key = value;
                    while (mDataLinkIdMap.containsKey(key)) {
                        value = mDataLinkIdMap.get(key);
                        link.add(value);
                        key = value;
                    }
                    Collections.reverse(link);
                    mDatalinkList.add(link);
                }
            }
        }
        logger.d("mDatalinkList = " + mDatalinkList);
        return mDatalinkList;
    }

    /**
     * 设置数据关联的回调函数
     */
    public void setDataLinkCallback(DataLinkCallback dataLinkCallback) {
        // Every id in every chain is visited; ids without a registered view, or whose view is not
        // an IDataLinkWidget, are skipped.
        List<List<String>> dataList = getDatalinkList();
        for (List<String> dataLinkWidgetIdList : dataList) {
            for (String id : dataLinkWidgetIdList) {
                AbstractFormWidgetView abstractFormWidgetView = mIdViewMap.get(id);
                if (abstractFormWidgetView != null && abstractFormWidgetView instanceof IDataLinkWidget) {
                    IDataLinkWidget dataLinkWidget = (IDataLinkWidget) abstractFormWidgetView;
                    dataLinkWidget.setDataLinkCallback(dataLinkCallback);
                }
            }
        }
        // Stored after applying, so the next create call can give the same callback to the views
        // it builds.
        mDataLinkCallback = dataLinkCallback;
    }
}
