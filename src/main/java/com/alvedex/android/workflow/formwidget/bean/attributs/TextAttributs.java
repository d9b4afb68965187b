/*
 * Holds the settings of a text field: the data type both as the raw string and as DataTypeEnum, a
 * value, a maximum length and a thousands-separator format value. The enum can only be set through
 * setDataType, which keeps the two type fields in step.
 */
package com.alvedex.android.workflow.formwidget.bean.attributs;

public class TextAttributs {

    private final String TAG = this.getClass().getSimpleName();

    //数据类型
    public enum DataTypeEnum {
        NUM,
        CHAR
    }

    private DataTypeEnum dataTypeEnum;
    private String dataType;
    //值
    private String value;
    //文本长度
    private int maxLength;
    //千分位
    private String formatval;


    @Override
    public String toString() {
        return "TextAttributs{" +
                "TAG='" + TAG + '\'' +
                ", dataTypeEnum=" + dataTypeEnum +
                ", dataType='" + dataType + '\'' +
                ", value='" + value + '\'' +
                ", maxLength=" + maxLength +
                ", formatval=" + formatval +
                '}';
    }

    public String getFormatval() {
        return formatval;
    }

    public void setFormatval(String formatval) {
        this.formatval = formatval;
    }

    public DataTypeEnum getDataTypeEnum() {
        return dataTypeEnum;
    }

    /**
     * Private so that the enum can change only together with the dataType string.
     */
    private void setDataTypeEnum(DataTypeEnum dataTypeEnum) {
        this.dataTypeEnum = dataTypeEnum;
    }

    public String getDataType() {
        return dataType;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;

        // Upper-cases before the lookup, so "num" and "Num" both give NUM. A null dataType throws
        // NullPointerException, and any name other than NUM or CHAR throws
        // IllegalArgumentException; in both cases the raw string has already been stored.
        DataTypeEnum dataTypeEnum = Enum.valueOf(DataTypeEnum.class, dataType.toUpperCase());
        this.setDataTypeEnum(dataTypeEnum);
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public int getMaxLength() {
        return maxLength;
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
    }

}
