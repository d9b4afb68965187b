package com.torrivia.android.basic.plugin.widget.TreeListView;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 唯一标识该Node中的某个成员变量，
 * 该标识用于Node之间构建关系树时所连接的桥梁。
 * 请在需要构建树关系节点中的唯一ID变量口标注该注解。
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface TreeNodeId {
	
}
