/*
 * Static helpers for styled text: colouring a range of a TextView, building a multi-line meeting
 * invitation with coloured labels, picking avatar initials, and turning a typed "@" in an EditText
 * into an image chip. The chip hides markup built from tag_start, "@", peer id, tag_split,
 * nickname and tag_end behind a drawn "@nickname", and getAtNickName reads a nickname back out of
 * a tagged string. None of the methods keeps state.
 */
package com.alvedex.android.libs.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TextUtil {
    /**
     * 显示选中
     * @param tvText
     * @param text
     * @param start 开始位置
     * @param end 结束位置
     */
    public static void setSelextText(TextView tvText, String text,int start, int end) {
        // start and end are char offsets into text and must satisfy 0 <= start <= end <=
        // text.length(), or setSpan throws; the view is made visible even if it was hidden.
        tvText.setVisibility(View.VISIBLE);
        //设置选中的文字为蓝色
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.parseColor("#1696cf"));
        //start-end代表你需要设置颜色的范围
        builder.setSpan(redSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvText.setText(builder);
    }

    public static void setVerifyEventText(TextView textView, String user,String beginTime,String endTime,String place){
        // Clearing first makes the first formateTextStyle call replace the text and the next three
        // append to it, one line each; in the first line the user name is coloured, in the others
        // the label.
        textView.setText("");
        formateTextStyle(textView, user,"　邀请您参加会议","#666666");
        formateTextStyle(textView, "开始时间：　", beginTime,"#666666");
        formateTextStyle(textView, "结束时间：　", endTime,"#666666");
        formateTextStyle(textView, "会议地点：　", place,"#666666");
    }

    private static void formateTextStyle(TextView textView, String t1,String t2,String color) {
        // Both branches build "\n"+t1; empty text is replaced via setText, and any other text is
        // appended to.
        int textlength = textView.getText().length();
        if (textlength > 0) {
            //追加内容
            SpannableStringBuilder builder = new SpannableStringBuilder("\n"+t1);
            //字体颜色
            ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.parseColor(color));
            // The span starts at 1 to skip the newline: t1 "ab" gives "\nab" with colour on [1,3);
            // t2 is then appended as plain, uncoloured text.
            builder.setSpan(redSpan, 1, t1.length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            textView.append(builder);
            textView.append(t2);
            return;
        }
        //正常初始化内容
        SpannableStringBuilder builder = new SpannableStringBuilder("\n"+t1);
        //字体颜色
        ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.parseColor(color));
        builder.setSpan(redSpan, 1, t1.length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(builder);
        textView.append(t2);
    }
    /**
     * 判断是否包含中文
     * @param string
     */
    public static boolean isChinese(String string) {
        // find() searches anywhere, so any one char in U+4E00 to U+9FA5 is enough: "abc中" gives
        // true, "abc" gives false.
        String  regEx = "[\\u4e00-\\u9fa5]";
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(string);
        return m.find();
    }
    /**
     * 获取头像上的前缀
     *
     * @param name
     */
    public static String getPortraitStr(String name) {
        // Examples: null or "" gives ""; "张三" gives "张"; "alice" gives "Al"; "x" gives "X"; "a张"
        // gives "A", since a Chinese second char is dropped.
        String header = "";
        if (TextUtils.isEmpty(name)) {
            header = "";
        } else {
            header = name.substring(0, 1);
            if(!isChinese(header)){
                header = header.toUpperCase();
                if(name.length()>=2){
                    String name2 = name.substring(1,2);
                    if(!isChinese(name2)){
                        name2 = name2.toLowerCase();
                    }else{
                        return header;
                    }
                    header +=name2;
                }
            }
        }
        return  header;
    }
    /**
     * 遇到@符号，转化成对应用户昵称效果
     * @param context
     * @param edt
     * @param nickname
     * @param peerId
     * @param tag_start
     * @param tag_end
     * @param tag_split
     * @param startPosition
     */
    public static void addDrawable2EditText(Context context,EditText edt, String nickname, int peerId, String tag_start,String tag_end,String tag_split, int startPosition) {
        //文字高度,用于设置图片和文字同高
        float tvHeight = edt.getTextSize();
        //文字画笔
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setTextSize(DensityUtil.sp2px(context, 15));
        p.setAntiAlias(true);
        p.setTextAlign(Paint.Align.CENTER);
        Paint.FontMetricsInt fm = p.getFontMetricsInt();
        // Baseline that centres the text in a box as tall as the EditText text size: half that
        // size, minus the descent, plus half the line height, each half an integer division.
        float mTextCenterVerticalBaselineY = (int) tvHeight / 2 - fm.descent + (fm.bottom - fm.top) / 2;
        //文字宽度
        float textWidth = p.measureText("@"+nickname);
        // Chip width is the measured "@nickname" plus 16sp and its height the EditText text size
        // plus 4sp, while the text itself is drawn at a fixed 15sp.
        int width = (int) (textWidth+DensityUtil.sp2px(context,16));
        int hight = (int) tvHeight + DensityUtil.sp2px(context,4);
        //将要生产的bitmap
        Bitmap bp = Bitmap.createBitmap(width,hight, Bitmap.Config.ARGB_8888);
        //生产bitmap 画布，因为要在画布上画内容
        Canvas mCanvas = new Canvas(bp);
        //绘制图片
        Rect mRect = new Rect(0, 0, width, hight);
        //画笔颜色
        p.setColor(Color.parseColor("#d5e9ff"));
        //bitmap矩形
        RectF mRectF = new RectF(mRect);
        //通过画布画矩形 设置圆角
        mCanvas.drawRoundRect(mRectF, 6, 6, p);
        //画文字颜色
        p.setColor(Color.BLACK);
        //在矩形上画文字，居中显示
        mCanvas.drawText("@"+nickname, (width) / 2, mTextCenterVerticalBaselineY, p);
        //复制出最终的bitmap
        Bitmap pic = Bitmap.createBitmap(bp, 0,0, bp.getWidth(), bp.getHeight(), null, true);
        //使用SpannableString设置将图片添加到TextView指定位置
        String text =tag_start+"@"+peerId+tag_split+nickname+tag_end;
        SpannableString ss = new SpannableString(text);
        ImageSpan span = new ImageSpan(context, pic);
        // One ImageSpan covers the whole markup, so the EditText holds tags, peer id and nickname
        // as its text but shows only the chip.
        ss.setSpan(span, 0, text.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        Editable edit_text  = edt.getText();
        int atLenght = "@".length();
        // Replaces exactly one char, the "@" expected at startPosition, so startPosition must be a
        // valid index in the current text.
        edit_text.replace(startPosition,startPosition + atLenght,ss);
        //在昵称后插入空格，并将光标移到空格之后
        edit_text.insert(startPosition+ss.length()," ");
        // Example: startPosition 5 and a 20-char markup put the space at 25 and the cursor at 26.
        edt.setSelection(startPosition+ss.length()+" ".length());
    }

    /**
     * 获取@符号后面的名字内容
     * @param atContent
     * @param begin_tag
     * @param end_tag
     */
    public static String getAtNickName(String atContent,String begin_tag,String end_tag) {
        // Skips begin_tag's length without checking it, cuts at the first end_tag, then keeps what
        // follows the first '#', or everything if there is none: "<@12#Ann>" with tags "<" and ">"
        // gives "@Ann". A missing end_tag makes indexOf return -1 and substring throw.
        String result =  atContent.substring(begin_tag.length());
        result = result.substring(0,result.indexOf(end_tag));
        result = result.substring(result.indexOf("#")+1,result.length());
        return "@"+result;
    }

}
