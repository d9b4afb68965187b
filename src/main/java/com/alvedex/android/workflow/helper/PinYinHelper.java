/*
 * Decides whether an item that supports pinyin search matches a key, and records the matched span
 * in the item's SearchElement. handlePinYinSearch tries three matchers in order. First the
 * upper-cased key is matched against the token first-letter string. Next the key is matched as
 * successive prefixes of each token's full pinyin. Last the key is matched as a substring of the
 * original name. The first matcher that succeeds leaves its start and end index in the shared
 * SearchElement.
 */
package com.alvedex.android.workflow.helper;

import android.text.TextUtils;

import com.alvedex.android.workflow.interfaces.IPinYinable;
import com.utils.entity.SearchElement;
import com.utils.pinyin.PinYin;

public class PinYinHelper {

    /**
     * 处理拼音和姓名模糊搜索
     * @param key 模糊搜索关键字
     * @return 是否符合搜索条件
     */
    public static boolean handlePinYinSearch(String key, IPinYinable pinYinable) {
        boolean result = false;

        // An empty key or an empty name never matches, and the SearchElement is then left as it
        // was.
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(pinYinable.getOrigName()))
            return result;

        // Cleared before any matcher runs, so indices from an earlier search are not carried over.
        pinYinable.getSearchElement().reset();

        // 依次尝试首字母、全拼、原名匹配
        if(handleTokenFirstCharsSearch(key, pinYinable.getPinYinElement(), pinYinable.getSearchElement())
           || handleTokenPinyinFullSearch(key, pinYinable.getPinYinElement(), pinYinable.getSearchElement())
           || handleNameSearch(pinYinable.getOrigName(), key, pinYinable.getSearchElement())) {
            result = true;
        }

        return result;
    }

    /**
     * 处理中文拼音首字母搜索
     * @param key 搜索关键字
     * @param pinYinElement 已分词汉字及其对应首字母拼音
     * @param searchElement 用户存储搜索结果
     * @return 是否符合条件
     */
    private static boolean handleTokenFirstCharsSearch(String key, PinYin.PinYinElement pinYinElement,
                                                       SearchElement searchElement) {
        // Only the key is upper-cased before the substring search, so tokenFirstChars must be in
        // the same case for a match.
        return handleNameSearch(pinYinElement.tokenFirstChars, key.toUpperCase(), searchElement);
    }

    /**
     * 处理全拼搜索
     * @param key 搜索关键字
     * @param pinYinElement 已分词汉字及其对应全拼
     * @param searchElement 用户存储搜索结果
     * @return 是否符合条件
     */
    private static boolean handleTokenPinyinFullSearch(String key, PinYin.PinYinElement pinYinElement,
                                                       SearchElement searchElement) {
        boolean result = false;

        if (TextUtils.isEmpty(key)) {
            return result;
        }

        key = key.toUpperCase();
        searchElement.reset();

        // Walks the tokens in order and uses up the key as it goes: each token whose pinyin starts
        // with the head of the remaining key consumes up to its own length of it. With tokens
        // ZHANG and SAN and key ZHANGS, ZHANG consumes ZHANG and leaves S. SAN starts with S, so
        // the key becomes empty, giving start 0 and end 2.
        int tokenCnt = pinYinElement.tokenPinyinList.size();
        int startIndex = -1;
        int endIndex = -1;

        for(int i = 0; i < tokenCnt; ++i) {
            String tokenPinyin = pinYinElement.tokenPinyinList.get(i);
            int tokenPinyinSize = tokenPinyin.length();
            int searchKeySize = key.length();
            int keyCnt = Math.min(searchKeySize, tokenPinyinSize);
            String keyPart = key.substring(0, keyCnt);

            // A token that does not match is skipped and the walk goes on, so matched tokens need
            // not be next to each other; endIndex is one past the last matched token.
            if(tokenPinyin.startsWith(keyPart)){
                if(startIndex == -1)
                    startIndex = i;
                endIndex = i + 1;
                if(searchKeySize <= tokenPinyinSize) {
                    key = "";
                    break;
                } else {
                    key = key.substring(keyCnt, searchKeySize);
                }
            }
        }

        // Succeeds only if the whole key was used up; leftover characters mean no match, even when
        // some tokens matched.
        if((key.isEmpty()) && startIndex >= 0 && endIndex > 0) {
            searchElement.startIndex = startIndex;
            searchElement.endIndex = endIndex;
            result = true;
        }

        return result;
    }

    /**
     * 处理姓名搜索
     * @param name 汉字
     * @param key 关键字
     * @param searchElement 用户存储搜索结果
     * @return 是否符合条件
     */
    private static boolean handleNameSearch(String name, String key, SearchElement searchElement) {
        boolean result;

        // Case-sensitive substring search. On a match the span runs from index to index plus the
        // key length, so name ABCD with key BC gives start 1 and end 3.
        int index = name.indexOf(key);
        if(index == -1) {
            result = false;
        } else {
            searchElement.startIndex = index;
            searchElement.endIndex = index + key.length();
            result = true;
        }

        return result;
    }
}
