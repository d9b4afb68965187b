/*
 * Exposes an original name with its search element and pinyin form, for searching by pinyin.
 */
package com.alvedex.android.workflow.interfaces;

import com.utils.entity.SearchElement;
import com.utils.pinyin.PinYin;

public interface IPinYinable {

    String getOrigName();

    SearchElement getSearchElement();

    PinYin.PinYinElement getPinYinElement();

}
