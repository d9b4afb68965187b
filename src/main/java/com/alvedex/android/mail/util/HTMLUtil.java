/*
 * Converts mail HTML between forms. stringToDoc wraps a fragment in body, head and html tags as
 * needed and parses it with Jsoup, and htmlToPlainText walks a parsed tree with a PlainTextVisitor
 * to get text. assembleHtml builds a document string from separate head and body parts, and
 * replaceBody wraps body content in a max-width div. setVerifyMailHead writes a sender, time,
 * recipient and subject block into a TextView as label lines with grey values.
 */
package com.alvedex.android.mail.util;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.WindowManager;
import android.widget.TextView;

import com.alvedex.android.mail.data.AlvedexMailDetail;
import com.alvedex.android.mail.model.MailAddress;

import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.parser.Tag;
import org.jsoup.select.NodeTraversor;

public class HTMLUtil {

	private static final String BODY_PREFIX = "<body>";
	private static final String BODY_SUFFIX = "</body>";
	private static final String HTML_PREFIX = "<html>";
	private static final String HTML_SUFFIX = "</html>";
	private static final String HEAD_PREFIX = "<head>";
	private static final String HEAD_SUFFIX = "</head>";
	private static final String URI_DEFAULT = "";

	public static Document stringToDoc(String html) {
		if (null == html) {
			return null;
		}

		String tmp = html;
		// Each check searches the lowercased text, so "</BODY>" counts as present. Missing pieces
		// are added in the order body, head, html: "hi" becomes
		// "<html><body>hi</body><head></head></html>", with the empty head placed after the body.
		if (tmp.toLowerCase().lastIndexOf(BODY_SUFFIX) < 0) {
			tmp = BODY_PREFIX + tmp + BODY_SUFFIX;
		}

		if (tmp.toLowerCase().lastIndexOf(HEAD_SUFFIX) < 0) {
			tmp += HEAD_PREFIX + HEAD_SUFFIX;
		}
		
		if (tmp.toLowerCase().lastIndexOf("</html>") < 0) {
			tmp = HTML_PREFIX + tmp + HTML_SUFFIX;
		}
		
		return Jsoup.parse(tmp);
	}

	public static String assembleHtml(String head, String body) {
		String tmpHead = null;
		String tmpBody = null;

		// A null head or body becomes an empty element.
		if (null == head) {
			tmpHead = HEAD_PREFIX + HEAD_SUFFIX;
		} else {
			tmpHead = head;
		}

		if (null == body) {
			tmpBody = BODY_PREFIX + BODY_SUFFIX;
		} else {
			tmpBody = body;
		}

		// A part whose lowercased text lacks its closing tag gets wrapped, so a null head and body
		// "hi" give "<html><head></head><body>hi</body></html>".
		if (tmpHead.toLowerCase().lastIndexOf(HEAD_SUFFIX) < 0) {
			tmpHead = HEAD_PREFIX + tmpHead + HEAD_SUFFIX;
		}

		if (tmpBody.toLowerCase().lastIndexOf(BODY_SUFFIX) < 0) {
			tmpBody = BODY_PREFIX + tmpBody + BODY_SUFFIX;
		}

		return HTML_PREFIX + tmpHead + tmpBody + HTML_SUFFIX;
	}

	public static String htmlToPlainText(String html) {
		// Going through stringToDoc first means a bare fragment is parsed as a full document
		// before the visitor walks it. The text the visitor gathers is read back through its
		// toString.
		final Document doc = HTMLUtil.stringToDoc(html);
		final PlainTextVisitor plainTextVisitor = new PlainTextVisitor();
		final NodeTraversor nodeTraversor = new NodeTraversor(plainTextVisitor);
		nodeTraversor.traverse(doc);
		return plainTextVisitor.toString();
	}

	/**
	 * Runs the same traversal without any wrapping, on an already parsed element; only that
	 * element's subtree is visited.
	 */
	public static String htmlToPlainText(Element doc) {
		final PlainTextVisitor plainTextVisitor = new PlainTextVisitor();
		final NodeTraversor nodeTraversor = new NodeTraversor(plainTextVisitor);
		nodeTraversor.traverse(doc);
		return plainTextVisitor.toString();
	}

	public static Element createElement(String tagName) {
		// The element is created detached, with an empty base URI.
		return new Element(Tag.valueOf(tagName), URI_DEFAULT);
	}

	/**
	 * 最大自适应图片
	 * 
	 * @param context
	 * @param html
	 * @return
	 */
	public static String replaceBody(Context context, String html) {
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		// The width is the default display's width in pixels, read through the window service.
		int width = wm.getDefaultDisplay().getWidth();
		return replaceBody(html, width);
	}

	public static String replaceBody(String html, int px) {
		String rb = html;
		String replaceStart = "<body><div style=\"max-width:100%\">";// 替换后body
		String replaceEnd = "</div></body>";// 替换后</body>
		if (rb != null) {
			// The first pattern matches an opening body tag with any attributes up to its first
			// ">", and [\s\S] lets it span line breaks. So "<body class="m">" becomes "<body>"
			// plus the max-width div, and the closing tag becomes "</div></body>". Both patterns
			// are case-sensitive, so "<BODY>" is left as is, and a null html is returned as null.
			rb = rb.replaceAll("<\\s*body[\\s\\S]*?>", replaceStart).replaceAll("</body[\\s\\S]*?>", replaceEnd);
		}
		return rb;
	}
	
	
	
	private static boolean isEmptyList(List<?> list){
		if(list == null || list.size() == 0){
			return true;
		}
		return false;
	}

	
	/**
	 * 邮件模版 发件人 时间 收件人
	 * @param mailDetail
	 * @param textView
	 */
	public static void setVerifyMailHead(AlvedexMailDetail mailDetail, TextView textView) {
		/*
		 * 发件人：mailDetail.fromList
		 * 时　间：mailDetail.sendTime
		 * 收件人：mailDetail.toList
		 * 抄　送：mailDetail.ccList
		 * 密　送：mailDetail.bccList
		 * 主　题：mailDetail.subject
		 * */

		textView.setText("");
		 
		// The TextView was cleared just above, so this first line takes formateTextStyle's setText
		// branch and every later line is appended after a newline. The addresses in each list are
		// joined with ";".
		formateTextStyle(textView, "发件人：", MailAddress.toString(mailDetail.fromList, ";"));
		formateTextStyle(textView, "时　间：", mailDetail.sendTime);
		formateTextStyle(textView, "收件人：", MailAddress.toString(mailDetail.toList, ";"));
		// The cc and bcc lines appear only when their lists are non-empty; the other four lines
		// are always written.
		if(!isEmptyList(mailDetail.ccList)){
			formateTextStyle(textView, "抄　送：", MailAddress.toString(mailDetail.ccList, ";"));
		}
		if(!isEmptyList(mailDetail.bccList)){
			formateTextStyle(textView, "密　送：", MailAddress.toString(mailDetail.bccList, ";"));
		}
		formateTextStyle(textView, "主　题：", mailDetail.subject);
	}

	private static void formateTextStyle(TextView textView,String firstContent, String secondContent) {
		// The current text length decides the branch: empty text is replaced by the label, and
		// otherwise a newline and the label are appended. In both cases the value follows in grey
		// (#999999) across its full length. secondContent must not be null, because its length is
		// read.
		int startIndex = textView.getText().length();
		if (startIndex > 0) { //追加
			textView.append("\n"+firstContent);
			SpannableStringBuilder builder = new SpannableStringBuilder(secondContent);
			ForegroundColorSpan greySpan = new ForegroundColorSpan(Color.parseColor("#999999"));
			builder.setSpan(greySpan, 0, secondContent.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			textView.append(builder);
		}else{ //setText
			textView.setText(firstContent);
			SpannableStringBuilder builder = new SpannableStringBuilder(secondContent);
			ForegroundColorSpan greySpan = new ForegroundColorSpan(Color.parseColor("#999999"));
			builder.setSpan(greySpan, 0, secondContent.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			textView.append(builder);
		}
	}
}
