/*
 * Plain holder of public string fields describing one product record; fill turns an existing
 * instance into a copy of another without replacing the reference.
 */
package com.minotra.sharedme.bean;

public class AdHuarun {
    public String cqxx;
    public String barcode;
    public String product_id;
    public String product_name;
    public String product_class;
    public String infob_name;
    public String infob_name_en;
    public String gq;
    public String ycg;
    public String ycd;
    public String dt;
    public String zcq;
    public String yl1;
    public String yl2;
    public String yl3;
    public String ylbg;
    public String fw1;
    public String fw2;
    public String fw3;
    public String jjd;
    public String sywd;
    public String xjsj;
    public String zc;
    public String xc;
    public String nl;
    public String wine_searcher;
    public String bg;

    /**
     * Every field is overwritten, nulls included, so nothing of this object's old state survives.
     * The copy is shallow and shares the same String references. A null data throws
     * NullPointerException on the first read.
     */
    public void fill(AdHuarun data){
        this.barcode = data.barcode;
        this.product_id = data.product_id;
        this.product_name = data.product_name;
        this.product_class = data.product_class;
        this.infob_name = data.infob_name;
        this.infob_name_en = data.infob_name_en;
        this.gq = data.gq;
        this.ycg = data.ycg;
        this.ycd = data.ycd;
        this.dt = data.dt;
        this.cqxx = data.cqxx;
        this.zcq = data.zcq;
        this.yl1 = data.yl1;
        this.yl2 = data.yl2;
        this.yl3 = data.yl3;
        this.ylbg = data.ylbg;
        this.fw1 = data.fw1;
        this.fw2 = data.fw2;
        this.fw3 = data.fw3;
        this.jjd = data.jjd;
        this.sywd = data.sywd;
        this.xjsj = data.xjsj;
        this.zc = data.zc;
        this.xc = data.xc;
        this.nl = data.nl;
        this.wine_searcher = data.wine_searcher;
        this.bg = data.bg;
    }
}
