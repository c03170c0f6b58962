/*
 * Holds one goods row as name, spec, quantity and amount, all kept as display strings with no
 * parsing, and read by GoodsAdapter to fill a list row.
 */
package com.lanrinor.lanrinor;

class Goods {
    private String goodsName;
    private String goodsSpec;
    private String goodsNum;
    private String goodsAmount;

    public Goods(String goodsName,String goodsSpec,String goodsNum,String goodsAmount){
        this.goodsName = goodsName;
        this.goodsSpec = goodsSpec;
        this.goodsNum = goodsNum;
        this.goodsAmount = goodsAmount;
    }

    public String getGoodsName(){
        return goodsName;
    }

    public String getGoodsSpec(){
        return goodsSpec;
    }

    public String getGoodsNum(){
        return goodsNum;
    }

    public String getGoodsAmount(){
        return goodsAmount;
    }
}
