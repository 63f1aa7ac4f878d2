package com.briviza.mobile.weiquan.constants;

/**
 * 页面共用常量. 各页面的任务名、缓存键等都在页面内部定义, 这里暂无共用项.
 */
public interface Constants {
}
