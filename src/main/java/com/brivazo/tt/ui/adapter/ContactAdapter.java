package com.brivazo.tt.ui.adapter;

/**
 * 通讯录列表的日志标签：群列表的GroupAdapter以它的名字记日志
 */
public class ContactAdapter {
}
