/*
 * Maps each public field to the named column of the auto_complete table through the saf ORM
 * annotations, with longitude and latitude kept as strings rather than numbers.
 */
package com.garmevex.jjzx.domain.db;

import cn.salesuite.saf.orm.DBDomain;
import cn.salesuite.saf.orm.annotation.Column;
import cn.salesuite.saf.orm.annotation.Table;

/**
 * 用来保存用户曾经的搜索记录
 */

@Table(name = "auto_complete")
public class AutoComplete extends DBDomain {

    @Column(length = 20, name = "keyword")
    public String keyword;

    @Column(length = 10, name = "keyword_type")
    public String keyword_type;

    @Column(length = 20, name = "longitude")
    public String longitude;

    @Column(length = 20, name = "latitude")
    public String latitude;

    @Column(length = 20, name = "referid")
    public String referid;

}
