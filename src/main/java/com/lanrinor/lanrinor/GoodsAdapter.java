/*
 * Fills list rows from Goods items, reusing row views through a ViewHolder, numbering rows from
 * the top down and highlighting one selected row. setSelectIndex changes the highlighted position
 * and redraws.
 */
package com.lanrinor.lanrinor;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

class GoodsAdapter extends ArrayAdapter<Goods> {
    private int resourceId;
    private int SelectColor;
    /**
     * -1 highlights no row; any position outside the list does the same.
     */
    private int SelectIndex = -1;

    public GoodsAdapter(Context context, int textViewResourceId, List<Goods> objects,int _Selectcolor){
        super(context,textViewResourceId, objects);
        resourceId = textViewResourceId;
        SelectColor = _Selectcolor;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Goods goods = getItem(position);
        View view;
        ViewHolder viewHolder;
        if (convertView == null) {
            // The layout given as textViewResourceId must contain the five goods_* views, which
            // are looked up once and cached in the view's tag.
            view = LayoutInflater.from(getContext()).inflate(resourceId, parent,
                    false);
            viewHolder = new ViewHolder();
            viewHolder.goodsId = view.findViewById(R.id.goods_id);
            viewHolder.goodsName = view.findViewById(R.id.goods_name);
            viewHolder.goodsSpec = view.findViewById(R.id.goods_spec);
            viewHolder.goodsNum = view.findViewById(R.id.goods_num);
            viewHolder.goodsAmount = view.findViewById(R.id.goods_amount);
            view.setTag(viewHolder);
        } else {
            view = convertView;
            viewHolder = (ViewHolder) view.getTag();
        }
        // Numbers count down, e.g. with 5 items position 0 shows "5" and position 4 shows "1".
        viewHolder.goodsId.setText(String.valueOf(getCount()-position));
        viewHolder.goodsName.setText(goods.getGoodsName());
        viewHolder.goodsSpec.setText(goods.getGoodsSpec());
        viewHolder.goodsNum.setText(goods.getGoodsNum());
        viewHolder.goodsAmount.setText(goods.getGoodsAmount());
        // The background must be reset on every bind because recycled views keep the previous
        // highlight.
        view.setBackgroundColor((position == SelectIndex)?SelectColor:Color.TRANSPARENT);
        return view;
    }

    class ViewHolder {
        TextView goodsId;
        TextView goodsName;
        TextView goodsSpec;
        TextView goodsNum;
        TextView goodsAmount;
    }

    public void setSelectIndex(int index){
        SelectIndex = index;
        // notifyDataSetChanged rebinds the visible rows, so the old highlight is cleared and the
        // new one drawn.
        notifyDataSetChanged();
    }
}
