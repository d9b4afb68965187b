/*
 * Shows a computed field whose value comes from a formula over other form fields. The constructor
 * parses the JSON attributes for the formula, decimal digits and unit, and seeds a name-to-value
 * map from the field names in the formula. setNameViewMap must then be called with the form's
 * name-to-view map. It keeps the views whose names occur in the formula, watches their value views
 * and computes once. Each later edit in a linked field runs caculate again, which puts current
 * values into the formula, evaluates it with Operator and writes the rounded text to tvValue.
 */
package com.alvedex.android.workflow.formwidget.widget;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alvedex.android.libs.util.Logger;
import com.alvedex.android.libs.util.ToastUtil;
import com.alvedex.android.workflow.R;
import com.alvedex.android.workflow.formwidget.Operator;
import com.alvedex.android.workflow.formwidget.bean.FormWidgetBean;
import com.alvedex.android.workflow.formwidget.bean.attributs.CalculateAttributs;
import com.alvedex.android.workflow.formwidget.bean.params.FormDataFiledReq;
import com.alvedex.android.workflow.formwidget.helper.MathHelper;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

public class CalculateView extends AbstractFormWidgetView implements TextWatcher {
    private Logger logger = Logger.getLogger(CalculateView.class);

    private Context mContext;
    private LayoutInflater mInflater;
    private View rootView;

    private TextView tvName;
    private TextView tvValue;
    private TextView tvUnit;

    /**
     * Maps each formula field name to the text substituted for it; names without a linked view
     * keep the seeded "0".
     */
    private HashMap<String,String> mCellNameValueMap;
    private CalculateAttributs mCalculateAttributs;
    /**
     * Holds the form views whose names appear in the formula; stays null until setNameViewMap
     * runs.
     */
    private HashMap<String,AbstractFormWidgetView> mCellNameViewMap;

    /**
     * Gives the digits passed to MathHelper.roundOff; stays 0 when formatval is empty or not an
     * integer.
     */
    private int mDecimalDigits = 0;

    public CalculateView(Context context,FormWidgetBean formWidgetBean) {
          super(context, formWidgetBean);
          init(context);

    }

    private void init(Context context) {
        this.mContext=context;
        mInflater = LayoutInflater.from(mContext);
        initView();
        initData();
    }


    private void initView() {
        rootView = mInflater.inflate(R.layout.oa_widget_calculate_view, this, true);
        tvName = (TextView) rootView.findViewById(R.id.tv_widget_calculate_view_name);
        tvValue = (TextView) rootView.findViewById(R.id.tv_widget_calculate_view_value);
        tvUnit = (TextView) rootView.findViewById(R.id.tv_widget_calculate_view_unit);
    }

    private void initData(){
        FormWidgetBean formWidgetBean = getFormWidgetBean();
        tvName.setText(formWidgetBean.getFieldName());

        String attributs = formWidgetBean.getAttributs();
        mCalculateAttributs = JSON.parseObject(attributs,CalculateAttributs.class);
        logger.d("mCalculateAttributs = "+mCalculateAttributs);

        if(!TextUtils.isEmpty(mCalculateAttributs.getFormatval())){
            try {
                mDecimalDigits = Integer.parseInt(mCalculateAttributs.getFormatval());
                logger.d("mDecimalDigits = "+mDecimalDigits);
            }catch (NumberFormatException e){
                logger.e("parse int from formatval get invalid value:"+mCalculateAttributs.getFormatval());
                e.printStackTrace();
            }
        }


        // 匹配出公式中包括的字段名字，解析成 key 和value 的值
        mCellNameValueMap = parseCellNameValueMap(mCalculateAttributs.getFormula());
        logger.d("mCellNameValueMap = " + mCellNameValueMap);

        if(formWidgetBean.isSecrecy()) {
            // Masks only the displayed result; getValueText still returns the real text, because a
            // transformation method changes display alone.
            tvValue.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }

        tvUnit.setText(mCalculateAttributs.getUnit());

        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToastUtil.show(mContext,R.string.toast_calculate_view_tip);
            }
        });
    }

    /**
     * Every non-empty, non-numeric token between + - * / ( ) becomes a key seeded with "0". For example,
     * "a+b*(c-d)" gives a, b, c and d. A repeated name collapses to one key.
     */
    private HashMap<String,String> parseCellNameValueMap(String formula) {
        HashMap<String,String> cellNameValueMap = new HashMap<>();
        if(!TextUtils.isEmpty(formula)){
            String regex = "[\\+\\-\\*/\\(\\)]";
            String[] cellNames = formula.split(regex);
            for(String cellName: cellNames){
                if(!TextUtils.isEmpty(cellName) && !cellName.matches("\\d+(\\.\\d*)?|\\.\\d+")) {
                    cellNameValueMap.put(cellName,"0");
                }
            }
        }
        return cellNameValueMap;
    }

    /**
     * Must run after construction, because it filters against mCellNameValueMap, which initData
     * fills. Form names that the formula does not use are dropped, and formula names with no
     * matching view stay at "0".
     */
    public void setNameViewMap(HashMap<String,AbstractFormWidgetView> nameViewMap) {
        logger.d("getFormWidgetBean() = "+getFormWidgetBean());
        logger.d("nameViewMap = "+nameViewMap);
        mCellNameViewMap = new HashMap<>();
        for(Map.Entry<String,AbstractFormWidgetView> entry: nameViewMap.entrySet()){
            String name = entry.getKey();
            if(mCellNameValueMap.keySet().contains(name)){
                mCellNameViewMap.put(name,entry.getValue());
                logger.d("name = "+name);
            }
        }

        logger.d("mCellNameViewMap = "+mCellNameViewMap);

        initCellSetting();
        caculate(mCalculateAttributs.getFormula(),mCalculateAttributs.getIsBig());
    }

    private void initCellSetting() {
        for (AbstractFormWidgetView abstractFormWidgetView : mCellNameViewMap.values()) {
            FormWidgetBean formWidgetBean = abstractFormWidgetView.getFormWidgetBean();
            logger.d("formWidgetBean = "+formWidgetBean);
            TextView tvValue = abstractFormWidgetView.getValueView();
            // Registering this view as watcher makes any text change in a linked field call
            // afterTextChanged and recalculate.
            tvValue.addTextChangedListener(this);
            // Requests a numeric keyboard that allows decimals for the linked field.
            tvValue.setInputType(InputType.TYPE_CLASS_NUMBER|InputType.TYPE_NUMBER_FLAG_DECIMAL);
        }
    }

    public void caculate(String formula,String isBig) {
        String formulaForCaculate = parseFormula(formula);
        logger.d("formula = "+formula);
        logger.d("formulaForCaculate = "+formulaForCaculate);

        Operator operator = Operator.getInstance();
        Double result = operator.caculate(formulaForCaculate);
        // Infinite or NaN results, such as from dividing by zero, are shown as 0.
        if(result.isInfinite() || result.isNaN()) {
            result = 0.0;
        }
        logger.d("result = "+result);

        String resultStr = MathHelper.roundOff(result,mDecimalDigits);
        // When isBig is "1", the rounded string is parsed back to a double and replaced by its
        // Operator.digitUpperCase form.
        if("1".equals(isBig)){
            resultStr = Operator.digitUpperCase(Double.parseDouble(resultStr));
        }
        logger.d("resultStr "+resultStr);
        tvValue.setText(resultStr);
    }

    /**
     * Builds the expression text for Operator. It returns "0" when the formula is empty, when no
     * field is linked, or when any linked value fails to parse as a BigDecimal, and an empty value
     * counts as 0. It relies on setNameViewMap having set mCellNameViewMap.
     */
    private String parseFormula(String formula) {
        String formulaForCaculate;

        if(TextUtils.isEmpty(formula)){
            formulaForCaculate = "0";
        }else if(mCellNameViewMap.size()>0) {
            for (Map.Entry<String,AbstractFormWidgetView> entry: mCellNameViewMap.entrySet()){
                String name = entry.getKey();
                AbstractFormWidgetView abstractFormWidgetView = entry.getValue();
                String value = abstractFormWidgetView.getValueText().toString().trim();

                //非法时转换写法
                if(TextUtils.isEmpty(value)){
                    value="0";
                }else{
                    try {
                        BigDecimal bigDecimal = new BigDecimal(value);
                        // toPlainString removes exponent notation, so "1E+3" becomes "1000" before
                        // substitution.
                        value = bigDecimal.toPlainString();
                    }catch(NumberFormatException e){
                        e.printStackTrace();
                        return "0";
                    }
                }

                logger.d("value = "+value);
                //负数加括号
                if(Double.parseDouble(value)<0){
                    value = "("+value+")";
                }
                mCellNameValueMap.put(name,value);
            }

            // The outer parentheses put an operator character before a name at the start and after
            // a name at the end, which the replacement pattern needs.
            formulaForCaculate = "("+formula+")";
            for(Map.Entry<String,String> entry: mCellNameValueMap.entrySet()){
                String cellName = entry.getKey();
                String cellValue = entry.getValue();

                // Replaces a name only where one or more operator characters precede it, kept
                // through $1, and another follows it. The lookahead does not consume that
                // character, so adjacent occurrences both match. It also stops a name like a from
                // matching inside ab. Example: (a+b) with a=2 and b=(-3) becomes (2+b), then
                // (2+(-3)).
                formulaForCaculate = formulaForCaculate.replaceAll("([\\+\\-\\*/\\(\\)]+)"+cellName+"(?=[\\+\\-\\*/\\(\\)])","$1"+cellValue);
            }
        }else{
            formulaForCaculate = "0";
        }


        return formulaForCaculate;
    }

    @Override
    public FormDataFiledReq getFormDataFiledReq() {
        // Submits the displayed result, trimmed, under the bean id; with isBig set, the
        // digitUpperCase text is what gets submitted.
        FormDataFiledReq formDataFiledReq = new FormDataFiledReq();
        formDataFiledReq.setName(getFormWidgetBean().getId());
        formDataFiledReq.setValue(getValueText().toString().trim());
        return formDataFiledReq;
    }

    @Override
    public CharSequence getValueText() {
        return tvValue.getText();
    }

    @Override
    public TextView getValueView() {
        return tvValue;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * Runs for edits in any linked field and recomputes from all current values, not only the
     * changed one.
     */
    @Override
    public void afterTextChanged(Editable s) {
        caculate(mCalculateAttributs.getFormula(),mCalculateAttributs.getIsBig());
    }
}
