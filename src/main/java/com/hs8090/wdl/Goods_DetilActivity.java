package com.hs8090.wdl;

/**
 * 商品详情 (web/goods_detail.php)，与添加收货地址一样加载上一页传递过来的网页地址和标题
 */
public class Goods_DetilActivity extends Addr_AddActivity {
}
