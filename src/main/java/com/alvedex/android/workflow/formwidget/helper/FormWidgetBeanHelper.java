/*
 * Builds the ordered list of FormWidgetBean objects for a form from a sponsor, to-do or case
 * detail. Each public parse decodes the JSON field definitions and field settings of its detail,
 * adjusts the settings for its case, and passes them with the field values to the private parse,
 * which merges the three by field id. A null or empty field definition string yields an empty
 * list, not null. No state is kept beyond the logger.
 */
package com.alvedex.android.workflow.formwidget.helper;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alvedex.android.libs.util.Logger;
import com.alvedex.android.workflow.bean.CaseDetail;
import com.alvedex.android.workflow.bean.SponsorDetail;
import com.alvedex.android.workflow.bean.ToDoDetail;
import com.alvedex.android.workflow.formwidget.bean.FieldInfo;
import com.alvedex.android.workflow.formwidget.bean.FieldValue;
import com.alvedex.android.workflow.formwidget.bean.FormFieldSettings;
import com.alvedex.android.workflow.formwidget.bean.FormWidgetBean;
import com.alvedex.android.workflow.formwidget.bean.StepSettings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FormWidgetBeanHelper {

    private static Logger logger = Logger.getLogger(FormWidgetBeanHelper.class);

    public FormWidgetBeanHelper() {
    }

    /**
     * Sponsor path: uses the settings of the single current step and passes isFromSponsor true, so
     * values are filled in only for writable fields. getStepSettings() must be non-null once field
     * info is present.
     */
    public static List<FormWidgetBean> parse(SponsorDetail sponsorDetail) {
        logger.d("sponsorDetail = " + sponsorDetail);
        // The full JSON of the detail is built here before logging, so its serialization cost is
        // paid on each call.
        String sponsorDetailJsonStr = JSON.toJSONString(sponsorDetail);
        logger.d("sponsorDetailJsonStr = " + sponsorDetailJsonStr);

        List<FormWidgetBean> list = null;
        String jsonStrFieldInfo = sponsorDetail.getFieldInfo();
        if (TextUtils.isEmpty(jsonStrFieldInfo)) {
            //禁止空指针异常
            list = new ArrayList<>();
        } else {
            List<FieldInfo> fieldInfoList = JSON.parseArray(jsonStrFieldInfo, FieldInfo.class);

            List<FieldValue> fieldValueList = sponsorDetail.getFieldValue();

            String jsonStrFormFieldSettings = sponsorDetail.getStepSettings().getFormFieldSettings();
            List<FormFieldSettings> formFieldSettingsList = JSON.parseArray(jsonStrFormFieldSettings, FormFieldSettings.class);

            list = parse(fieldInfoList, fieldValueList, formFieldSettingsList, true);
        }
        return list;
    }

    /**
     * To-do path: works like the sponsor path but passes isFromSponsor false, so read-only fields
     * also show their stored values. When isCollaborative is true, every freshly parsed setting is
     * made read-only first; for example, a field marked writable in the step ends with writeable
     * false on its bean.
     */
    public static List<FormWidgetBean> parse(ToDoDetail toDoDetail, boolean isCollaborative) {
        logger.d("toDoDetail = " + toDoDetail);
        String todoDetailJsonStr = JSON.toJSONString(toDoDetail);
        logger.d("todoDetailJsonStr = " + todoDetailJsonStr);

        List<FormWidgetBean> list = null;
        String jsonStrFieldInfo = toDoDetail.getFieldInfo();
        if (TextUtils.isEmpty(jsonStrFieldInfo)) {
            //禁止空指针异常
            list = new ArrayList<>();
        } else {
            List<FieldInfo> fieldInfoList = JSON.parseArray(jsonStrFieldInfo, FieldInfo.class);

            List<FieldValue> fieldValueList = toDoDetail.getFieldValue();

            String jsonStrFormFieldSettings = toDoDetail.getStepSettings().getFormFieldSettings();
            List<FormFieldSettings> formFieldSettingsList = JSON.parseArray(jsonStrFormFieldSettings, FormFieldSettings.class);

            if (isCollaborative) {
                for (FormFieldSettings formFieldSettings : formFieldSettingsList) {
                    formFieldSettings.setWriteable(false);
                }
            }

            list = parse(fieldInfoList, fieldValueList, formFieldSettingsList, false);
        }
        return list;
    }

    /**
     * Case path: gathers settings from every step but keeps only fields marked secret, forced to
     * read-only and not required. Fields never marked secret get no settings at all and keep
     * FormWidgetBean's own defaults for writeable, required and secrecy.
     */
    public static List<FormWidgetBean> parse(CaseDetail caseDetail) {
        logger.d("caseDetail = " + caseDetail);
        String caseDetailJsonStr = JSON.toJSONString(caseDetail);
        logger.d("caseDetailJsonStr = " + caseDetailJsonStr);

        List<FormWidgetBean> list = null;
        String jsonStrFieldInfo = caseDetail.getFieldInfo();
        if (TextUtils.isEmpty(jsonStrFieldInfo)) {
            //禁止空指针异常
            list = new ArrayList<>();
        } else {
            List<FieldInfo> fieldInfoList = JSON.parseArray(jsonStrFieldInfo, FieldInfo.class);

            List<FieldValue> fieldValueList = caseDetail.getFieldValue();

            List<StepSettings> stepSettingsList = caseDetail.getStepSettings();

            Map<String, FormFieldSettings> formFieldSettingsMap = new HashMap<String, FormFieldSettings>();
            for (StepSettings stepSettings : stepSettingsList) {
                String jsonStrFormFieldSettingsTmp = stepSettings.getFormFieldSettings();
                List<FormFieldSettings> formFieldSettingsListTmp = JSON.parseArray(jsonStrFormFieldSettingsTmp, FormFieldSettings.class);
                for (FormFieldSettings formFieldSettings : formFieldSettingsListTmp) {

                    String id = formFieldSettings.getId();
                    // The first secret setting seen for an id wins, and later steps with the same
                    // id are skipped. Example: step 1 marks X secret and writable, and step 2
                    // marks X secret again; only step 1's object is kept, with writeable and
                    // required set to false.
                    if (formFieldSettings.getSecrecy() && formFieldSettingsMap.get(id) == null) {
                        formFieldSettings.setWriteable(false);
                        formFieldSettings.setRequired(false);

                        formFieldSettingsMap.put(id, formFieldSettings);
                    }
                }
            }

            // HashMap order is arbitrary, which does not matter here because the private parse
            // applies settings by id and takes field order from fieldInfoList.
            List<FormFieldSettings> formFieldSettingsList = new ArrayList<FormFieldSettings>();
            for (FormFieldSettings formFieldSettings : formFieldSettingsMap.values()) {
                formFieldSettingsList.add(formFieldSettings);
            }

            list = parse(fieldInfoList, fieldValueList, formFieldSettingsList, false);
        }
        return list;
    }

    /**
     * Merges by id in three passes: it creates one bean per FieldInfo, applies writeable, required
     * and secrecy from matching settings, then copies values and params. Settings or values whose
     * id has no FieldInfo are ignored. fieldInfoList and formFieldSettingsList are iterated
     * without null checks; only fieldValueList may be null.
     */
    private static List<FormWidgetBean> parse(List<FieldInfo> fieldInfoList,
                                              List<FieldValue> fieldValueList,
                                              List<FormFieldSettings> formFieldSettingsList,
                                              boolean isFromSponsor) {

        // LinkedHashMap keeps the FieldInfo order for the result; a repeated id replaces the
        // earlier bean but keeps the first position.
        Map<String, FormWidgetBean> formWidgetBeanMap = new LinkedHashMap<String, FormWidgetBean>();
        for (FieldInfo fieldInfo : fieldInfoList) {
            FormWidgetBean formWidgetBean = new FormWidgetBean();
            formWidgetBean.setId(fieldInfo.getId());
            formWidgetBean.setFieldName(fieldInfo.getFieldName());
            formWidgetBean.setPlugins(fieldInfo.getPlugins());
            formWidgetBean.setAttributs(fieldInfo.getAttributs());

            formWidgetBeanMap.put(formWidgetBean.getId(), formWidgetBean);
        }

        // Must run before the value pass, because that pass reads the isWriteable() set here.
        for (FormFieldSettings formFieldSettings : formFieldSettingsList) {
            FormWidgetBean formWidgetBean = formWidgetBeanMap.get(formFieldSettings.getId());
            if (formWidgetBean != null) {
                formWidgetBean.setWriteable(formFieldSettings.getWriteable());
                formWidgetBean.setRequired(formFieldSettings.getRequired());
                formWidgetBean.setSecrecy(formFieldSettings.getSecrecy());
            }
        }

        if (fieldValueList != null) {
            for (FieldValue fieldValue : fieldValueList) {
                FormWidgetBean formWidgetBean = formWidgetBeanMap.get(fieldValue.getId());
                if (formWidgetBean != null) {
                    //发起时只填入可写字段的值, 其他情况下不可写的字段也同样需要显示.
                    if (formWidgetBean.isWriteable() || !isFromSponsor) {
                        formWidgetBean.setFieldValue(fieldValue.getFieldValue());
                    }
                    //参与人的存储的数据
                    formWidgetBean.setFieldParam(fieldValue.getFieldParam());
                }
            }
        }

        List<FormWidgetBean> formWidgetBeanList = new ArrayList<FormWidgetBean>();
        for (FormWidgetBean formWidgetBean : formWidgetBeanMap.values()) {
            formWidgetBeanList.add(formWidgetBean);
        }

        logger.d("formWidgetBeanList.size() = " + formWidgetBeanList.size());
        return formWidgetBeanList;
    }
}
