package com.hs8090.wdl;

/**
 * 代购 (web/goods_daili.php)，与添加收货地址一样加载上一页传递过来的网页地址和标题
 */
public class Goods_DailiActivity extends Addr_AddActivity {
}
