/*
 * Each test lists widget beans through bean, has FormWidgetCreator.create build a FormWidgetPanel
 * from them, then types into the widgets' inputs or hands the creator field, table and link
 * results, and reads each widget's value back from the panel's form data JSON. JUnit makes a new
 * instance for each test, so every test starts with an empty beans list and a fresh activity that
 * only serves as the views' context.
 */
package com.alvedex.android.workflow.formwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.alvedex.android.workflow.formwidget.bean.DataLinkData;
import com.alvedex.android.workflow.formwidget.bean.FieldData;
import com.alvedex.android.workflow.formwidget.bean.FormWidgetBean;
import com.alvedex.android.workflow.formwidget.widget.AbstractFormWidgetView;
import com.alvedex.android.workflow.formwidget.widget.FormWidgetPanel;
import com.alvedex.android.workflow.formwidget.widget.TableView;
import com.alvedex.android.workflow.table.RecordTable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The dynamic form's rules as the creator joins them: calculate, required fields, select options from field and link results. */
@RunWith(RobolectricTestRunner.class)
public class FormRulesTest {
    final Activity activity = Robolectric.buildActivity(android.support.v4.app.FragmentActivity.class).setup().get();
    /**
     * The order of the bean calls is the order the creator receives the widgets in.
     */
    final List<FormWidgetBean> beans = new ArrayList<FormWidgetBean>();

    /**
     * Every bean is made writeable and is added to beans, so it only takes effect if create is
     * called after it.
     */
    FormWidgetBean bean(String id, String name, String plugins, String attributs, boolean required) {
        FormWidgetBean b = new FormWidgetBean();
        b.setId(id);
        b.setFieldName(name);
        b.setPlugins(plugins);
        b.setAttributs(attributs);
        b.setWriteable(true);
        b.setRequired(required);
        beans.add(b);
        return b;
    }

    /**
     * Finds the entry of the panel's "filedReqArr" array whose "name" is the widget id; the value
     * can be null, but a missing entry fails the test.
     */
    static String value(FormWidgetPanel panel, String id) {
        List<?> reqs = JSON.parseObject(panel.getFormDataJsonStr()).getJSONArray("filedReqArr");
        for (Object o : reqs) {
            com.alibaba.fastjson.JSONObject r = (com.alibaba.fastjson.JSONObject) o;
            if (id.equals(r.getString("name"))) return r.getString("value");
        }
        throw new AssertionError("no value for " + id);
    }

    EditText input(FormWidgetPanel panel, String id) {
        // Throws ClassCastException if the matching widget's value view is not an EditText.
        for (AbstractFormWidgetView v : views(panel)) if (id.equals(v.getFormWidgetBean().getId())) return (EditText) v.getValueView();
        throw new AssertionError(id);
    }

    /**
     * Walks the whole view tree depth first, keeping only widget views that carry a bean,
     * including any nested inside another widget.
     */
    static List<AbstractFormWidgetView> views(android.view.View v) {
        List<AbstractFormWidgetView> out = new ArrayList<AbstractFormWidgetView>();
        if (v instanceof AbstractFormWidgetView && ((AbstractFormWidgetView) v).getFormWidgetBean() != null) out.add((AbstractFormWidgetView) v);
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) out.addAll(views(((android.view.ViewGroup) v).getChildAt(i)));
        }
        return out;
    }

    @Test
    public void calculateFollowsTheNamedFields() {
        bean("f1", "天数", "text", "{dataType:'num'}", false);
        bean("f2", "单价", "text", "{dataType:'num'}", false);
        bean("c1", "金额", "calculate", "{formula:'天数*单价',formatval:'2'}", false);
        bean("c2", "大写", "calculate", "{formula:'天数*单价',formatval:'2',isBig:'1'}", false);
        bean("c3", "日均", "calculate", "{formula:'单价/天数',formatval:'1'}", false);
        bean("c4", "加倍", "calculate", "{formula:'天数*2+天数',formatval:'2'}", false); // a number and a repeated name
        // No number is typed yet, and empty counts as 0, so 0*0 shows "0.00" with two decimals.
        FormWidgetPanel panel = new FormWidgetCreator(activity, "case", "inst").create(beans);
        assertEquals("0.00", value(panel, "c1"));

        input(panel, "f1").setText("3");
        input(panel, "f2").setText("12.5");
        // 3*12.5 = 37.5 becomes "37.50"; c3 gives 12.5/3 = 4.1666… shown with one decimal as
        // "4.2"; c4 gives 3*2+3 = 9, so "9.00".
        assertEquals("37.50", value(panel, "c1"));
        assertEquals("叁拾柒元伍角", value(panel, "c2"));
        assertEquals("4.2", value(panel, "c3"));
        assertEquals("9.00", value(panel, "c4"));

        input(panel, "f1").setText("0");
        assertEquals("0.0", value(panel, "c3")); // division by zero shows 0

        input(panel, "f1").setText("-2"); // a number field refuses what is no plain number; empty counts as 0
        // The rejected "-2" leaves the field empty, so c1 is 0*12.5 = "0.00".
        assertEquals("", input(panel, "f1").getText().toString());
        assertEquals("0.00", value(panel, "c1"));
    }

    @Test
    public void requiredCheckStopsAtTheFirstEmptyField() {
        bean("t", "事由", "text", "{dataType:'char'}", true);
        bean("n", "说明", "textarea", "{value:''}", false);
        FormWidgetBean table = bean("tb", "明细", "tables", "{formatval:2,subformula:'1*2',showsubformula:1,totalformula:'1*2',showtotalformula:1,"
                + "theadobjstr:\"[{id:'1',name:'单价'},{id:'2',name:'数量'}]\"}", true);
        // Kept in a local because the table's rows are handed back through this creator later.
        FormWidgetCreator creator = new FormWidgetCreator(activity, "case", "inst");
        FormWidgetPanel panel = creator.create(beans);
        final List<String> missing = new ArrayList<String>();
        FormWidgetPanel.RequiredWidgetCheckCallback cb = new FormWidgetPanel.RequiredWidgetCheckCallback() {
            @Override
            public void onRequiredWidgetUncomplete(AbstractFormWidgetView view, String text) {
                missing.add(text);
            }
        };

        // Each call reports only the first empty required field: here "事由", then after t is filled
        // "明细", giving the two-item list below; the textarea is not required and is never
        // reported.
        assertFalse(panel.checkRequiredWidgetComplete(cb));
        input(panel, "t").setText("出差");
        assertFalse(panel.checkRequiredWidgetComplete(cb));
        assertEquals(Arrays.asList("事由", "明细"), missing);

        // One row with 单价 2 and 数量 3; the row formula 1*2 gives 2*3 = 6, the total is 6, and
        // formatval 2 makes it "6.00".
        table.setFieldParam("{infoTBody:[[{id:'1',val:'2'},{id:'2',val:'3'}]]}");
        RecordTable rows = RecordTable.createTable(table, true);
        rows.setTotalValue(rows.calculateTotalValue()); // as the table editor hands it back
        creator.setTableViewData("tb", rows);
        assertTrue(panel.checkRequiredWidgetComplete(cb));
        assertEquals("6.00", value(panel, "tb"));
    }

    /**
     * Builds a link result: header marks the chain's head, fields are the options offered and
     * values the chosen ones; null lists are passed through unchanged.
     */
    static DataLinkData link(String id, boolean header, List<String> fields, List<String> values) {
        DataLinkData.ResultData r = new DataLinkData.ResultData();
        r.setHeader(header);
        r.setFieldList(fields);
        r.setValueList(values);
        DataLinkData d = new DataLinkData();
        d.setId(id);
        d.setResultData(r);
        return d;
    }

    @Test
    public void selectTakesItsOptionsFromFieldAndLinkResults() {
        bean("p", "省份", "select", "{sourceId:'ds',fieldId:'province'}", false);
        bean("c", "城市", "select", "{sourceId:'ds',fieldId:'city',datalink:'p'}", true);
        bean("m", "部门", "macros", "{orgtype:'org'}", false);
        FormWidgetCreator creator = new FormWidgetCreator(activity, "case", "inst");
        FormWidgetPanel panel = creator.create(beans);
        // c names p in datalink, so the creator forms one chain with p at its head.
        assertEquals(Collections.singletonList(Arrays.asList("p", "c")), creator.getDatalinkList());
        List<FieldData> fields = new ArrayList<FieldData>();
        // p's result is an option list written as a string, m's a plain text that becomes its
        // value.
        for (String[] f : new String[][]{{"p", "['广东','浙江']"}, {"m", "财务部"}}) {
            FieldData d = new FieldData();
            d.setId(f[0]);
            d.setResultData(f[1]);
            fields.add(d);
        }
        creator.setFieldDataList(fields);
        assertEquals("财务部", value(panel, "m"));
        // The link parameters carry 广东, the first of p's options, as p's value.
        assertTrue(creator.getDataLinkParamStr().contains("\"value\":\"广东\""));

        // c gets options but no chosen values, so its first option 广州 becomes its value.
        creator.setDataLinkDataList(Arrays.asList(link("p", true, null, null), link("c", false, Arrays.asList("广州", "深圳"), null)));
        assertEquals(null, value(panel, "p")); // the head keeps its own (unchosen) value
        assertEquals("广州", value(panel, "c"));

        // A chosen value in the list wins over the first option.
        creator.setDataLinkDataList(Collections.singletonList(link("c", false, Arrays.asList("杭州", "宁波"), Collections.singletonList("宁波"))));
        assertEquals("宁波", value(panel, "c"));

        // No options and an empty chosen list clear c to null; being the only required widget
        // here, it alone is reported.
        creator.setDataLinkDataList(Collections.singletonList(link("c", false, null, new ArrayList<String>())));
        assertEquals(null, value(panel, "c"));
        final List<String> missing = new ArrayList<String>();
        panel.checkRequiredWidgetComplete(new FormWidgetPanel.RequiredWidgetCheckCallback() {
            @Override
            public void onRequiredWidgetUncomplete(AbstractFormWidgetView view, String text) {
                missing.add(text);
            }
        });
        assertEquals(Collections.singletonList("城市"), missing);
    }
}
