package com.hs8090.wdl.entity;

import com.hs8090.entity.GYSContactEntity;

/**
 * 好友: 与供应商联系人同样的字段(tag_uid, acc, nickName, head_img)
 */
public class FriendsObj extends GYSContactEntity {
}
