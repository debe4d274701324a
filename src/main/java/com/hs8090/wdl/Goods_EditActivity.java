package com.hs8090.wdl;

/**
 * 编辑商品 (web/my_goods_edit.php)，加载上一页传递过来的网页地址和标题，
 * 和发布商品一样页面可调用选图(requestImgEvent)
 */
public class Goods_EditActivity extends Addr_AddActivity {
}
